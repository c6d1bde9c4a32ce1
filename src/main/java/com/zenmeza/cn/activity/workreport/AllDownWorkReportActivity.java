/*
 * Shows one user's work reports in three swipeable tabs: day, week and month fragments. All three
 * get the same userId argument taken from the launching intent. The radio buttons and the pager
 * are kept in step: checking a button moves the pager, selecting a page clicks the matching
 * button, and both record the index in selectedTab. A search icon added to the title bar opens a
 * year/month picker. It then launches SearchWorkReportActivity with the chosen period, the report
 * user's id and name, and flag.
 */
package com.zenmeza.cn.activity.workreport;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.FragmentTabPagerAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.fragment.DayDownWorkReportFragment;
import com.zenmeza.cn.fragment.MonthDownWorkReportFragment;
import com.zenmeza.cn.fragment.WeekDownWorkReportFragment;
import com.zenmeza.cn.timehandler.picker.QuarterMonthPickerPopup;
import com.zenmeza.cn.util.StringUtil;

import java.util.ArrayList;

public class AllDownWorkReportActivity extends BaseActivity
        implements RadioGroup.OnCheckedChangeListener {
    /**
     * Tab index as "0", "1" or "2". It is read once to choose the starting page and kept current
     * by both listeners.
     */
    public String selectedTab = "0";
    @Bind(R.id.btn1)
    RadioButton mBtn1;
    @Bind(R.id.btn2)
    RadioButton mBtn2;
    @Bind(R.id.btn3)
    RadioButton mBtn3;
    @Bind(R.id.radioGroup)
    RadioGroup mRadioGroup;
    @Bind(R.id.pager)
    ViewPager mPager;
    @Bind(R.id.title)
    CheckedTextView mTitle;
    @Bind(R.id.iv_search)
    ImageView mIvSearch;
    @Bind(R.id.add)
    ImageView mAdd;
    @Bind(R.id.titleBar)
    RelativeLayout mTitleBar;
    @Bind(R.id.title_help)
    ImageView titleHelp;
    String year;
    private String reportUserId;
    /**
     * Stays null unless the viewed user is the inherited userId, in which case it is "1". It is
     * forwarded to the search screen.
     */
    String flag;
    int month;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private String userName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_report);
        // Binding must precede setUpViews, which dereferences the bound fields at once.
        ButterKnife.bind(this);
        initBackButton();
        setUpViews();
    }

    private void setUpViews() {
        userName = getIntent().getStringExtra("userName");
        // The intent must carry userId, because equals is called on this value below.
        reportUserId = getIntent().getStringExtra("userId");
        titleHelp.setVisibility(View.GONE);
        mAdd.setVisibility(View.GONE);
        mIvSearch.setVisibility(View.GONE);
        // A new search icon is pinned to the title bar's right edge in place of the built-in one
        // hidden above.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ImageView v = new ImageView(this);
        v.setImageResource(R.drawable.title_search);
        mTitleBar.addView(v, lp);
        v.setVisibility(View.VISIBLE);
        if (reportUserId.equals(userId)) {
            flag = "1";
        }

        v.setVisibility(View.VISIBLE);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            QuarterMonthPickerPopup quarterMonthPickerPopup = QuarterMonthPickerPopup.create(context);
            quarterMonthPickerPopup.open(new QuarterMonthPickerPopup.QuarterMonthListener() {
                @Override
                public void onPeriodSelected(String curYear, String curMonth, String date) {
                    // Year and month are kept in fields and sent to the search screen together
                    // with who is being viewed.
                    year = curYear;
                    month = StringUtil.parseIntSafe(curMonth);
                    Intent intent = new Intent(context, SearchWorkReportActivity.class);
                    intent.putExtra("year", year);
                    intent.putExtra("month", month);
                    intent.putExtra("userId", reportUserId);
                    intent.putExtra("flag", flag);
                    intent.putExtra("userName", userName);
                    startActivity(intent);
                }
            });
        }
    });

    // With no user name the generic subordinates title is shown instead.
    if (StringUtil.isNotEmpty(userName)) {
        setTitleText(userName + "的工作报告");
    } else {
        setTitleText("下属的所有报告");
    }


    mTitle.setCheckMarkDrawable(null);
    mRadioGroup.setOnCheckedChangeListener(this);
    // One Bundle is shared by all three fragments, so each receives the same userId.
    Bundle args = new Bundle();
    args.putString("userId", reportUserId);
    DayDownWorkReportFragment dayFg = new DayDownWorkReportFragment();
    dayFg.setArguments(args);
    WeekDownWorkReportFragment weekFg = new WeekDownWorkReportFragment();
    weekFg.setArguments(args);
    MonthDownWorkReportFragment monthFg = new MonthDownWorkReportFragment();
    monthFg.setArguments(args);

    fragments.add(dayFg);
    fragments.add(weekFg);
    fragments.add(monthFg);

    // 设置适配器
    mPager.setAdapter(new FragmentTabPagerAdapter(getSupportFragmentManager(), fragments));
    // 设置监听器
    mPager.setOnPageChangeListener(new PageChangeListener());
    // 设置缓存Fragment数量
    mPager.setOffscreenPageLimit(0);

    // Values other than null, "0", "1" or "2" leave the pager on whatever item it already shows.
    if (selectedTab == null) {
        mPager.setCurrentItem(0);
    } else if ("0".equals(selectedTab)) {
        mPager.setCurrentItem(0);
    } else if ("1".equals(selectedTab)) {
        mPager.setCurrentItem(1);
    } else if ("2".equals(selectedTab)) {
        mPager.setCurrentItem(2);
    }
}

@Override
public void onCheckedChanged(RadioGroup group, int checkedId) {
    // Button ids map to pages 0, 1 and 2 in that order, matching the order the fragments were
    // added.
    if (checkedId == R.id.btn1) {
        mPager.setCurrentItem(0);
        selectedTab = "0";
    } else if (checkedId == R.id.btn2) {
        mPager.setCurrentItem(1);
        selectedTab = "1";
    } else if (checkedId == R.id.btn3) {
        mPager.setCurrentItem(2);
        selectedTab = "2";
    }
}

private class PageChangeListener implements ViewPager.OnPageChangeListener {
    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        // performClick checks the button, which runs onCheckedChanged. That call sets the pager to
        // the page it already shows and records the same index.
        if (position == 0) {
            mBtn1.performClick();
            selectedTab = "0";
        } else if (position == 1) {
            mBtn2.performClick();
            selectedTab = "1";
        } else if (position == 2) {
            mBtn3.performClick();
            selectedTab = "2";
        }
    }
}
}
