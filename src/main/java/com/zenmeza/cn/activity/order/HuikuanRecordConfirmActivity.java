/*
 * Presents two pages, pending and confirmed records, in a ViewPager with two tab headers above it.
 * Tapping a tab moves the pager and restyles both headers in onClick; swiping calls performClick
 * on the matching tab, so the same styling code runs. updateCircleBadges shows or hides a badge on
 * each tab from a count.
 */
package com.zenmeza.cn.activity.order;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.FragmentTabPagerAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.fragment.HuikuanConfirmFragment;
import com.zenmeza.cn.fragment.ProceedsConfirmFragment;

import java.util.ArrayList;

public class HuikuanRecordConfirmActivity extends BaseActivity {
    @Bind(R.id.text_1)
    TextView text1;
    @Bind(R.id.text_2)
    TextView text2;
    @Bind(R.id.viewpager_manager)
    ViewPager viewpagerManager;
    @Bind(R.id.layout_1)
    RelativeLayout mLayout1;
    @Bind(R.id.layout_2)
    RelativeLayout mLayout2;
    @Bind(R.id.circle_1)
    ImageView mCircle1;
    @Bind(R.id.circle_2)
    ImageView mCircle2;

    /**
     * Page order matters: index 0 is the pending fragment and index 1 the confirmed one, matching
     * tab 1 and tab 2.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_schedule_list);
        initBackButton();
        // bind must follow setContentView so that the @Bind views exist, and it must precede
        // initViews, which uses them.
        ButterKnife.bind(this);
        initViews();
    }

    public void initViews() {
        setTitleText("回款记录待确认");
        text1.setText("待确认");
        text2.setText("已确认");
        HuikuanConfirmFragment mPendingCfmFm = new HuikuanConfirmFragment();
        ProceedsConfirmFragment mConfirmedFm = new ProceedsConfirmFragment();
        fragments.add(mPendingCfmFm);
        fragments.add(mConfirmedFm);
        viewpagerManager.setAdapter(new FragmentTabPagerAdapter(getSupportFragmentManager(), fragments));
        viewpagerManager.setOnPageChangeListener(new PageChangeListener());
        viewpagerManager.setOffscreenPageLimit(0);
        // Page 0 is already current, so no selection callback restyles tab 1; the two lines below
        // style it directly.
        viewpagerManager.setCurrentItem(0);
        text1.setTextColor(getResources().getColor(R.color.color_47b6f1));
        mLayout1.setBackgroundResource(R.drawable.ic_my_secedu_right_tab_press);
    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // Pages other than 0 and 1 are ignored; the two performClick calls route swipes
            // through onClick, so tab styling lives in one place.
            if (arg0 == 0) {
                mLayout1.performClick();
            } else if (arg0 == 1) {
                mLayout2.performClick();
            }
        }
    }

    /**
     * 根据数量显示或隐藏两个标签上的角标。
     *
     * @param wxCount 第一个标签的数量，大于 0 时显示角标。
     * @param jtCount 第二个标签的数量，大于 0 时显示角标。
     */
    synchronized public void updateCircleBadges(int wxCount, int jtCount) {
        // Zero or negative counts use GONE, so a hidden badge takes no layout space.
        if (wxCount > 0)
            mCircle1.setVisibility(View.VISIBLE);
        else
            mCircle1.setVisibility(View.GONE);

        if (jtCount > 0)
            mCircle2.setVisibility(View.VISIBLE);
        else
            mCircle2.setVisibility(View.GONE);
    }

    @OnClick({R.id.layout_1, R.id.layout_2})
    @Override
    public void onClick(View v) {
        // super.onClick runs first, so BaseActivity's handling of the view happens before the tab
        // switch.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_1: {
                // Each case selects its page, gives its own label the highlight colour, and resets
                // the other label and background, so exactly one tab looks selected.
                viewpagerManager.setCurrentItem(0);
                text1.setTextColor(getResources().getColor(R.color.color_47b6f1));
                mLayout1.setBackgroundResource(R.drawable.ic_my_secedu_right_tab_press);
                text2.setTextColor(getResources().getColor(R.color.session_title));
                mLayout2.setBackgroundResource(R.drawable.ic_my_order_left_tab_normal);
                break;
            }
            case R.id.layout_2: {
                viewpagerManager.setCurrentItem(1);
                text1.setTextColor(getResources().getColor(R.color.session_title));
                mLayout1.setBackgroundResource(R.drawable.ic_my_order_left_tab_normal);
                text2.setTextColor(getResources().getColor(R.color.color_47b6f1));
                mLayout2.setBackgroundResource(R.drawable.ic_my_secedu_right_tab_press);
                break;
            }
            default:
                break;
        }
    }
}
