/*
 * Runs the work report home screen: a three-page ViewPager of day, week and month report
 * fragments, kept in step with three radio buttons, plus drop-down menus from the title and the
 * add button. onCreate must bind views before setupPager, which creates both popups.
 * setupTitlePopup then needs that title popup to exist. selectedTab holds the current page as "0",
 * "1" or "2" and is written by both the radio listener and the page listener. Bound clicks all
 * arrive in onClick, which opens a popup, the help page or a period picker that starts a search.
 */
package com.zenmeza.cn.activity.workreport;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.common.PublishWebViewActivity;
import com.zenmeza.cn.adapter.FragmentTabPagerAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.fragment.DayWorkReportFragment;
import com.zenmeza.cn.fragment.MonthWorkReportFragment;
import com.zenmeza.cn.fragment.WeekWorkReportFragment;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.timehandler.picker.QuarterMonthPickerPopup;
import com.zenmeza.cn.wukong.screen.DensityUtil;

import java.util.ArrayList;

/**
 * 类描述：工作报告主界面
 */
public class WorkReportActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * These fields are filled by ButterKnife.bind in onCreate and cleared by the binder's unbind.
     */
    @Bind(R.id.radioGroup)
    RadioGroup mRadioGroup;
    @Bind(R.id.pager)
    ViewPager mPager;
    @Bind(R.id.title)
    CheckedTextView mTitle;
    @Bind(R.id.add)
    ImageView mAdd;
    @Bind(R.id.btn1)
    RadioButton mBtn1;
    @Bind(R.id.btn2)
    RadioButton mBtn2;
    @Bind(R.id.btn3)
    RadioButton mBtn3;

    /**
     * Page index kept as a string. setupPager maps null or "0" to page 0, and "1" and "2" to pages
     * 1 and 2; any other value leaves the pager where it is.
     */
    public String selectedTab = "0";// 当前选中的tab页
    /**
     * Order matters: positions 0, 1 and 2 hold day, week and month, matching btn1, btn2 and btn3
     * in onCheckedChanged and onPageSelected.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private DayWorkReportFragment dayFragment;
    private WeekWorkReportFragment weekFragment;
    private MonthWorkReportFragment monthFragment;

    private View addPopupView;
    private PopupWindow addPopup;
    private View titlePopupView;
    private PopupWindow titlePopup;
    /**
     * This view lives inside the add popup's layout and is looked up in setupPager;
     * updateDraftsCount writes to it.
     */
    TextView draftsCountView;//草稿箱数量

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_report);
        // Binding must come before setupPager, which uses mRadioGroup and mPager.
        ButterKnife.bind(this);
        initBackButton();
        setupPager();
        // Must follow setupPager, because titlePopup is only created there.
        setupTitlePopup();
    }

    /**
     * Puts the down arrow back when the menu closes, undoing the up arrow that onClick sets for
     * the title.
     */
    private void setupTitlePopup() {
        titlePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mTitle.setCheckMarkDrawable(R.drawable.ic_angle_down);
            }
        });
    }

    private void setupPager() {
        // Besides the pager, this method builds both popups once; the show methods only reuse
        // them.
        addPopupView = LayoutInflater.from(context).inflate(R.layout.workreport_addpop, null);
        addPopup = new PopupWindow(addPopupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        titlePopupView = LayoutInflater.from(this).inflate(R.layout.workreport_pop, null);
        // The title menu is 100dp wide, converted to pixels for PopupWindow; the add menu wraps
        // its content.
        titlePopup = new PopupWindow(titlePopupView, DensityUtil.dp2px(100.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        draftsCountView = (TextView) addPopupView.findViewById(R.id.drafts_box_count);

        // Registered before any setCurrentItem, so the radio buttons and pager stay linked from
        // the start.
        mRadioGroup.setOnCheckedChangeListener(this);

        dayFragment = new DayWorkReportFragment();
        weekFragment = new WeekWorkReportFragment();
        monthFragment = new MonthWorkReportFragment();

        this.fragments.add(dayFragment);
        this.fragments.add(weekFragment);
        this.fragments.add(monthFragment);

        // 给ViewPager设置适配器
        mPager.setAdapter(new FragmentTabPagerAdapter(
                getSupportFragmentManager(), this.fragments));
        mPager.setOnPageChangeListener(
                new TabPageChangeListener());// 页面变化时的监听器
        // ViewPager raises a limit below 1 to 1, so one neighbouring page stays loaded on each
        // side.
        mPager.setOffscreenPageLimit(0);// 至多缓冲
        // 根据当前选中的tab页定位初始页面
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

    @OnClick({R.id.title, R.id.add, R.id.btn1, R.id.btn2, R.id.btn3, R.id.iv_search, R.id.title_help})
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.title:
                // Shows the up arrow while the menu is open; the dismiss listener from
                // setupTitlePopup restores the down arrow.
                mTitle.setCheckMarkDrawable(R.drawable.ic_angle_up);
                showTitlePopup();
                break;
            case R.id.title_help:
                PublishWebViewActivity.start(context,"工作报告",getResources().getString(R.string.help_workreport));
                break;
            case R.id.add:
                showAddPopup();
                break;
            case R.id.iv_search:
                // The picker returns year and period as strings. The year is passed as is, while
                // quarterOrMonth goes through StringUtil.parseIntSafe into the int extra "month",
                // so "3" becomes 3.
                QuarterMonthPickerPopup.create(context).open(new QuarterMonthPickerPopup.QuarterMonthListener() {
                    @Override
                    public void onPeriodSelected(String year, String quarterOrMonth, String detail) {
                        Logger.logError(tag, year + "==" + quarterOrMonth + "---" + detail);
                        Intent intent = new Intent(context, SearchWorkReportActivity.class);
                        intent.putExtra("year", year);// 年
                        intent.putExtra("month", StringUtil.parseIntSafe(quarterOrMonth));
                        startActivity(intent);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Listeners are set again on every show, so each show replaces the previous ones. A
     * transparent background with focus on lets back presses and outside touches close the menu.
     */
    private void showTitlePopup() {
        titlePopup.setBackgroundDrawable(new ColorDrawable(0));
        titlePopup.setFocusable(true);
        // The popup drops below the title, shifted 30 pixels left.
        titlePopup.showAsDropDown(mTitle, -30, 0);
        // A touch on the menu's empty area, one not taken by an item, closes it and is consumed by
        // returning true.
        titlePopup.getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                titlePopup.dismiss();
                return true;
            }
        });
        // Each item closes the menu before starting its screen, so the menu is gone when the user
        // returns.
        titlePopupView.findViewById(R.id.my_work_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titlePopup.dismiss();
                startActivity(new Intent(context, SubmitToMeWorkReport.class));
            }
        });
        titlePopupView.findViewById(R.id.my_down_work_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titlePopup.dismiss();
                startActivity(new Intent(context, WorkReportDownActivity.class));
            }
        });
    }

    /**
     * Works like showTitlePopup, but anchored under the add icon with a 50 pixel left shift.
     */
    private void showAddPopup() {
        addPopup.setFocusable(true);
        addPopup.setBackgroundDrawable(new ColorDrawable(0));
        addPopup.showAsDropDown(mAdd, -50, 0);
        addPopup.setAnimationStyle(R.style.PopupAnimation);
        addPopup.getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                addPopup.dismiss();
                return true;
            }
        });
        // The three entries pass 1, 2 and 3 to AddWorkReportActivity.start for day, week and month
        // reports.
        addPopupView.findViewById(R.id.add_day_work_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPopup.dismiss();
                AddWorkReportActivity.start(context, 1);
            }
        });
        addPopupView.findViewById(R.id.add_week_work_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPopup.dismiss();
                AddWorkReportActivity.start(context, 2);
            }
        });
        addPopupView.findViewById(R.id.add_month_work_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPopup.dismiss();
                AddWorkReportActivity.start(context, 3);
            }
        });
        addPopupView.findViewById(R.id.drafts_box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPopup.dismiss();
                startActivity(new Intent(context, DraftsBoxActivity.class));
            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkDId) {
        if (checkDId == R.id.btn1) {
            mPager.setCurrentItem(0);
            selectedTab = "0";
        } else if (checkDId == R.id.btn2) {
            mPager.setCurrentItem(1);
            selectedTab = "1";
        } else if (checkDId == R.id.btn3) {
            mPager.setCurrentItem(2);
            selectedTab = "2";
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            selectedTab = "0";
            finish();
        }
        return true;
    }

    /**
     * Keeps the radio buttons in step with swipes. A swipe to page 1 runs mBtn2.performClick,
     * which checks btn2 and calls onCheckedChanged. That sets the pager to page 1, where it
     * already is. The binder's listener also passes the click to onClick, which has no case for
     * the buttons.
     */
    private class TabPageChangeListener implements
            ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int pageIndex) {
            if (pageIndex == 0) {
                mBtn1.performClick();
                selectedTab = "0";
            } else if (pageIndex == 1) {
                mBtn2.performClick();
                selectedTab = "1";
            } else if (pageIndex == 2) {
                mBtn3.performClick();
                selectedTab = "2";
            }
        }
    }

    /**
     * 草稿箱数量
     */
    public void updateDraftsCount(int count) {
        // Shows the count in the add menu's drafts entry; a count of 3 gives "草稿箱(3)".
        draftsCountView.setText("草稿箱(" + count + ")");
    }
}
