/*
 * Shows two audit lists as pages of a ViewPager, with a two-tab header above them that acts as the
 * page switcher. Tapping a tab header changes the page, and swiping the pager clicks the matching
 * header, so both paths run through onClick. currentTab and the two unread strings are shared
 * state: onClick and the start-up code set currentTab, while setUnreadCounts and updateUnreadCount
 * change the counts and then restyle the header for the current tab. Each restyle shows a badge
 * circle for any count other than "0".
 */
package com.zenmeza.cn.activity.home;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.FragmentListPagerAdapter;
import com.zenmeza.cn.base.BaseBindActivity;
import com.zenmeza.cn.fragment.MyAuditFragment;
import com.zenmeza.cn.fragment.MyAuditFragment2;
import com.zenmeza.cn.util.NotificationHelper;

import java.util.ArrayList;

public class MyAuditActivity extends BaseBindActivity {
    @Bind(R.id.text_1) TextView text_1;
    @Bind(R.id.circle_1) ImageView circle_1;
    @Bind(R.id.layout_1) RelativeLayout layout_1;
    @Bind(R.id.text_2) TextView text_2;
    @Bind(R.id.circle_2) ImageView circle_2;
    @Bind(R.id.layout_2) RelativeLayout layout_2;
    @Bind(R.id.pager) ViewPager mViewPager;
    /**
     * Holds the pager's pages in order, so index 0 is the first tab and index 1 is the second.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Records the visible tab: 0 or 1. The unread-count setters read it to decide which header
     * styling to reapply.
     */
    int currentTab = 0;
    /**
     * Counts are kept as strings and compared only against "0". Any other value shows that tab's
     * badge, including "00" or null.
     */
    private String unreadCount1 = "0";
    private String unreadCount2 = "0";
    @Override
    public int getLayoutId() {
        return R.layout.activity_myaudit;
    }

    @Override
    public void initViews() {
        // Clears the pending notification with id 19 through the helper when this screen opens.
        NotificationHelper.getInstance().cancelNotification(this, 19);
        // An "item" extra of exactly "1" opens the second tab. Anything else opens the first,
        // including a missing extra or a value such as "2".
        String item = getIntent().getStringExtra("item");
        MyAuditFragment fragment1 = new MyAuditFragment();
        MyAuditFragment2 fragment2 = new MyAuditFragment2();

        fragments.add(fragment1);
        fragments.add(fragment2);

        mViewPager.setAdapter(new FragmentListPagerAdapter(getSupportFragmentManager(), fragments));
        // The listener turns swipes into header clicks, which keeps currentTab and the header
        // styling in step with the page on screen.
        mViewPager.setOnPageChangeListener(new PageChangeListener());
        mViewPager.setOffscreenPageLimit(0);

        if(item!=null&&"1".equals(item)){
            mViewPager.setCurrentItem(1);
            currentTab = 1;
            selectSecondTab();
        }else{
            mViewPager.setCurrentItem(0);
            currentTab = 0;
            selectFirstTab();
        }
    }

    @OnClick({R.id.layout_1,R.id.layout_2})
    @Override
    public void onClick(View v) {
        // Ids other than the two tab layouts are ignored.
        switch (v.getId()) {
            case R.id.layout_1: {
                mViewPager.setCurrentItem(0);
                currentTab = 0;
                selectFirstTab();
                break;
            }
            case R.id.layout_2: {
                mViewPager.setCurrentItem(1);
                currentTab = 1;
                selectSecondTab();
                break;
            }
        }
    }

    /**
     * Both badges are refreshed whichever tab is chosen. Only the text colour and background swap
     * between the two tabs: the chosen tab gets the pressed background and accent colour, and the
     * other gets the normal background.
     */
    private void selectFirstTab() {
        if("0".equals(unreadCount1)){
            circle_1.setVisibility(View.GONE);
        }else{
            circle_1.setVisibility(View.VISIBLE);
        }
        if("0".equals(unreadCount2)){
            circle_2.setVisibility(View.GONE);
        }else{
            circle_2.setVisibility(View.VISIBLE);
        }
        text_1.setTextColor(getResources().getColor(R.color.color_47b6f1));
        layout_1.setBackgroundResource(R.drawable.ic_my_secedu_right_tab_press);
        text_2.setTextColor(getResources().getColor(R.color.session_title));
        layout_2.setBackgroundResource(R.drawable.ic_my_order_left_tab_normal);
    }

    private void selectSecondTab() {
        if("0".equals(unreadCount1)){
            circle_1.setVisibility(View.GONE);
        }else{
            circle_1.setVisibility(View.VISIBLE);
        }
        if("0".equals(unreadCount2)){
            circle_2.setVisibility(View.GONE);
        }else{
            circle_2.setVisibility(View.VISIBLE);
        }
        text_1.setTextColor(getResources().getColor(R.color.session_title));
        layout_1.setBackgroundResource(R.drawable.ic_my_order_left_tab_normal);
        text_2.setTextColor(getResources().getColor(R.color.color_47b6f1));
        layout_2.setBackgroundResource(R.drawable.ic_my_secedu_right_tab_press);
    }

    /**
     * Replaces both counts, then restyles the current tab so both badges reflect the new values.
     */
    public void setUnreadCounts(String count1,String count2){
        unreadCount1 = count1;
        unreadCount2 = count2;
        if(currentTab == 0){
            selectFirstTab();
        }else if(currentTab == 1){
            selectSecondTab();
        }
    }

    /**
     * Only the count belonging to the visible tab is stored. For example, with currentTab 1 the
     * value in count1 is dropped and only unreadCount2 changes.
     */
    public void updateUnreadCount(String count1,String count2){
        if(currentTab == 0){
            unreadCount1 = count1;
            selectFirstTab();
        }else if(currentTab == 1){
            unreadCount2 = count2;
            selectSecondTab();
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * performClick runs the tab's click listener and so reaches onClick. There, setCurrentItem
         * targets the page already selected, and the real work is updating currentTab and
         * restyling the header.
         */
        @Override
        public void onPageSelected(int position) {
            if(position == 0){
                layout_1.performClick();;
            }else if(position == 1){
                layout_2.performClick();
            }
        }

    }
}
