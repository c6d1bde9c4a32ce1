/*
 * Shows two schedule lists as pages of a swipeable pager, with a pair of custom tab headers above
 * it. The first page and tab one are selected at start. Tapping a tab moves the pager and restyles
 * both headers, and swiping to a page fires a click on the matching header, so both paths run the
 * same styling code. Each tab carries a dot that updateCircles shows or hides from a count.
 */
package com.zenmeza.cn.activity.schedule;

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

import java.util.ArrayList;

/**
 * 我的日程列表页面
 */
public class MyScheduleListActivity extends BaseActivity {

    @Bind(R.id.viewpager_manager)
    ViewPager viewpagerManager;
    @Bind({R.id.text_1})
    TextView text1;
    @Bind({R.id.circle_1})
    ImageView circle1;
    @Bind({R.id.layout_1})
    RelativeLayout layout1;
    @Bind({R.id.text_2})
    TextView text2;
    @Bind({R.id.circle_2})
    ImageView circle2;
    @Bind({R.id.layout_2})
    RelativeLayout layout2;

    /**
     * The order of this list fixes the page indexes: 0 is ScheduleListFragment and 1 is
     * ScheduleJoinListFragment, matching the tab cases in onClick and onPageSelected.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, which looks the views up in it, and bind
        // must run before setupViewPager, which uses the bound fields.
        setContentView(R.layout.activity_my_schedule_list);
        initBackButton();
        ButterKnife.bind(this);
        setupViewPager();
    }

    /**
     * A count above zero shows that tab's dot and zero or less hides it; for example (3, 0) shows
     * the first dot and removes the second from the layout.
     */
    public synchronized void updateCircles(int count1, int count2) {
        if (count1 > 0) {
            circle1.setVisibility(View.VISIBLE);
        } else {
            circle1.setVisibility(View.GONE);
        }
        if (count2 > 0) {
            circle2.setVisibility(View.VISIBLE);
        } else {
            circle2.setVisibility(View.GONE);
        }
    }

    @Override
    @OnClick({R.id.layout_1, R.id.layout_2}) public void onClick(View v) {
        super.onClick(v);
        // Each case gives the chosen tab the pressed colour and background and resets the other
        // one, so only one header looks selected.
        switch (v.getId()) {
            case R.id.layout_1:
                viewpagerManager.setCurrentItem(0);
                text1.setTextColor(getResources().getColor(R.color.color_47b6f1));
                layout1.setBackgroundResource(R.drawable.ic_my_secedu_right_tab_press);
                text2.setTextColor(getResources().getColor(R.color.session_title));
                layout2.setBackgroundResource(R.drawable.ic_my_order_left_tab_normal);
                break;
            case R.id.layout_2:
                viewpagerManager.setCurrentItem(1);
                text1.setTextColor(getResources().getColor(R.color.session_title));
                layout1.setBackgroundResource(R.drawable.ic_my_order_left_tab_normal);
                text2.setTextColor(getResources().getColor(R.color.color_47b6f1));
                layout2.setBackgroundResource(R.drawable.ic_my_secedu_right_tab_press);
                break;
            default:
        }
    }

    private void setupViewPager() {
        ScheduleListFragment fragment1 = new ScheduleListFragment();
        ScheduleJoinListFragment fragment2 = new ScheduleJoinListFragment();

        fragments.add(fragment1);
        fragments.add(fragment2);
        viewpagerManager.setAdapter(new FragmentTabPagerAdapter(getSupportFragmentManager(), fragments));
        viewpagerManager.setOnPageChangeListener(new PageChangeListener());
        viewpagerManager.setOffscreenPageLimit(0);// 非当前页是否缓存 默认位移1
        viewpagerManager.setCurrentItem(0);

        // Only tab one is styled here, because onClick does not run for the initial page.
        text1.setTextColor(getResources().getColor(R.color.color_47b6f1));
        layout1.setBackgroundResource(R.drawable.ic_my_secedu_right_tab_press);
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * performClick sends a swipe through onClick, which keeps header styling in one place;
         * indexes other than 0 and 1 are ignored.
         */
        @Override
        public void onPageSelected(int index) {
            if (index == 0) {
                layout1.performClick();
            } else if (index == 1) {
                layout2.performClick();
            }
        }
    }

}
