/*
 * Builds a swipeable page of eight activity-feed tabs. onCreateView inflates the layout, initViews
 * finds the tab strip and ViewPager, and setupTabs creates one child fragment per tab and hands
 * them, with the titles, to a DynamicPagerAdapter backed by the child fragment manager. The tab
 * strip is then bound to the pager so tab taps and swipes stay in step. Activity results that
 * reach this fragment are rebroadcast on the default EventBus, and on detach the support
 * Fragment's child fragment manager field is cleared by reflection.
 */
package com.zenmeza.cn.activity.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseFragment;
import com.zenmeza.cn.entity.DialogEvent;
import com.zenmeza.cn.fragment.DynamicListFragment;
import com.zenmeza.cn.fragment.DynamicSubTypeThreeFragment;
import com.zenmeza.cn.fragment.DynamicSubTypeFiveFragment;
import com.zenmeza.cn.fragment.DynamicSubTypeSevenFragment;
import com.zenmeza.cn.fragment.DynamicSubTypeFourFragment;
import com.zenmeza.cn.fragment.DynamicAllFragment;
import com.zenmeza.cn.fragment.DynamicSubTypeSixFragment;
import com.zenmeza.cn.fragment.DynamicSubTypeEightFragment;
import com.zenmeza.cn.widget.EasySlidingTabs;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;

public class NewDynamicMainFragment extends BaseFragment {
    private EasySlidingTabs slidingTabs;
    private ViewPager viewPager;
    private DynamicPagerAdapter pagerAdapter;
    /**
     * Eight titles, kept in the same order as the fragments added in setupTabs so that title i and
     * page i describe the same feed; adding a tab means adding to both.
     */
    public final static String[] tabTitles = new String[]{"全部", "分享", "工作报告", "客户记录", "联系人记录", "商机记录", "拜访总结", "知识库"};

    List<Fragment> fragments;

    @Override
    public void onDetach() {
        super.onDetach();
        // Reset the child fragment manager through reflection
        try {
            // Nulls the private child manager field of the support Fragment once detached, so the
            // next attach does not reuse the old manager; if the field cannot be found or set, the
            // checked exception is rethrown unchecked and the detach fails.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(mContext, R.layout.fragment_new_dynamic_main, null);

        // initViews must run first because setupTabs uses the pager and tab strip it assigns.
        initViews(view);
        setupTabs();

        return view;
    }


    private void initViews(View view) {
        slidingTabs = (EasySlidingTabs) view.findViewById(R.id.easy_sliding_tabs);
        viewPager = (ViewPager) view.findViewById(R.id.easy_vp);
        // Keeps one page on each side of the current one loaded.
        viewPager.setOffscreenPageLimit(1);
    }

    private void setupTabs() {
        fragments = new LinkedList<>();

        DynamicListFragment allDynamicFragment = new DynamicListFragment();
        DynamicAllFragment shareFragment = new DynamicAllFragment();//分享
        DynamicSubTypeEightFragment workReportFragment = new DynamicSubTypeEightFragment();//工作报告
        DynamicSubTypeSevenFragment customerRecordFragment = new DynamicSubTypeSevenFragment();//客户记录
        DynamicSubTypeFiveFragment contactRecordFragment = new DynamicSubTypeFiveFragment();//联系人记录
        DynamicSubTypeThreeFragment businessOpportunityFragment = new DynamicSubTypeThreeFragment();//商机记录
        DynamicSubTypeSixFragment visitSummaryFragment = new DynamicSubTypeSixFragment();//拜访总结
        DynamicSubTypeFourFragment knowledgeBaseFragment = new DynamicSubTypeFourFragment();//知识库

        fragments.add(allDynamicFragment);
        fragments.add(shareFragment);//分享
        fragments.add(workReportFragment);//工作报告
        fragments.add(customerRecordFragment);//客户记录
        fragments.add(contactRecordFragment);//联系人记录
        fragments.add(businessOpportunityFragment);//商机记录
        fragments.add(visitSummaryFragment);//拜访总结
        fragments.add(knowledgeBaseFragment);//知识库
        // Using the child fragment manager nests the pages inside this fragment rather than in the
        // host activity.
        pagerAdapter = new DynamicPagerAdapter(getChildFragmentManager(), tabTitles, fragments);
        viewPager.setAdapter(pagerAdapter);
        slidingTabs.setViewPager(viewPager);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is rebroadcast as a DialogEvent carrying the request code, result code and
        // data, so subscribers elsewhere can react without being the fragment that received it.
        EventBus.getDefault().post(new DialogEvent(requestCode, resultCode, data));
    }
}
