/*
 * Hosts two pages in a ViewPager that stays in step with a two-button RadioGroup. The first page
 * is a DynamicRangeFragment and the second a DynamicRangeAtmineFragment. The pages are only
 * created when the network check passes; otherwise the pager is left without an adapter.
 * getDynamicRange exposes the person passed in the intent. setDynamicList stores a list and
 * adapter, which onActivityResult later edits for request codes 1 and 2; other codes are forwarded
 * over EventBus.
 */
package com.zenmeza.cn.activity.dynamic;

import de.greenrobot.event.EventBus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.DynamicListAdapter;
import com.zenmeza.cn.adapter.FragmentListPagerAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.entity.DialogEvent;
import com.zenmeza.cn.entity.Dynamic;
import com.zenmeza.cn.entity.DynamicRange;
import com.zenmeza.cn.fragment.DynamicRangeAtmineFragment;
import com.zenmeza.cn.fragment.DynamicRangeFragment;
import com.zenmeza.cn.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 朋友圈 @我的是
 */
public class DynamicRangePersonAtmineActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private RadioGroup tabGroup = null;
    private RadioButton firstTabButton;
    private RadioButton secondTabButton;
    private ViewPager viewPager = null;
    private DynamicRange dynamicRange;
    /**
     * The order of this list sets the page index: 0 is the first fragment and 1 is the at-me
     * fragment.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Stays null until setDynamicList supplies a list and its adapter.
     */
    private List<Dynamic> dynamics = null;
    private DynamicListAdapter adapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_range_person_atmine);
        initBackButton();
        // Reads the person from the "bean" extra, the same key the person page puts.
        dynamicRange = (DynamicRange) getIntent().getSerializableExtra("bean");
        initViews();
    }

    void initViews() {
        tabGroup = (RadioGroup) findViewById(R.id.radioGroup);
        tabGroup.setOnCheckedChangeListener(this);
        firstTabButton = (RadioButton) findViewById(R.id.btn1);
        secondTabButton = (RadioButton) findViewById(R.id.btn2);
        viewPager = (ViewPager) findViewById(R.id.pager);
        if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
            Fragment dynamicFragment = new DynamicRangeFragment();
            Fragment dynamicAtmineFragment = new DynamicRangeAtmineFragment();
            fragments.add(dynamicFragment);
            fragments.add(dynamicAtmineFragment);
            viewPager.setAdapter(new FragmentListPagerAdapter(getSupportFragmentManager(), fragments));
            viewPager.setOnPageChangeListener(new PageChangeListener());
            // With only two pages, a limit of 1 keeps the page that is not shown alive.
            viewPager.setOffscreenPageLimit(1);
            viewPager.setCurrentItem(0);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Same update as the person page: the post with a matching dynId is replaced, then
            // removed when "isDelete" is true, and the stored adapter redraws.
            if (requestCode == 1 || requestCode == 2) {
                Dynamic dynamics = (Dynamic) data.getSerializableExtra("bean");
                if (dynamics != null) {
                    for (int i = 0; i < this.dynamics.size(); i++) {
                        if (this.dynamics.get(i).getDynId().equals(dynamics.getDynId())) {
                            this.dynamics.set(i, dynamics);
                            break;
                        }
                    }
                    //判断是否需要删除
                    boolean isDelete = data.getBooleanExtra("isDelete", false);
                    if (isDelete) {
                        for (int i = 0; i < this.dynamics.size(); i++) {
                            if (this.dynamics.get(i).getDynId().equals(dynamics.getDynId())) {
                                this.dynamics.remove(i);
                                break;
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            } else {
                EventBus.getDefault().post(new DialogEvent(requestCode, resultCode, data));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each call replaces the stored list and adapter, so the last caller's list is the one edited.
     */
    public void setDynamicList(List<Dynamic> dynamics, DynamicListAdapter adapter) {
        this.dynamics = dynamics;
        this.adapter = adapter;
    }

    public DynamicRange getDynamicRange() {
        return dynamicRange;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Button btn1 selects page 0 and btn2 selects page 1.
        if (checkedId == R.id.btn1) {
            viewPager.setCurrentItem(0);
        } else if (checkedId == R.id.btn2) {
            viewPager.setCurrentItem(1);
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // performClick checks the matching button, which calls onCheckedChanged back with the
            // page already current, keeping tab and page in step after a swipe.
            if (position == 0) {
                firstTabButton.performClick();
            } else if (position == 1) {
                secondTabButton.performClick();
            }
        }
    }
}
