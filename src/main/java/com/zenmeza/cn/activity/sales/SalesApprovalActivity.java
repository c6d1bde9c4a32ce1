/*
 * Shows two approval list fragments in a ViewPager, with a RadioGroup of two buttons kept in step
 * with the pager. onCreate has to bind the views before setupPager and setupTabListener use them.
 * Checking a button moves the pager to page 0 or 1, and swiping clicks the matching button. That
 * click checks the button and calls setCurrentItem with the page already showing, so the two
 * listeners do not bounce back and forth.
 */
package com.zenmeza.cn.activity.sales;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.FragmentTabPagerAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.fragment.SalesApprovalStateTwoFragment;
import com.zenmeza.cn.fragment.SalesApprovalStateOneFragment;

import java.util.ArrayList;

public class SalesApprovalActivity extends BaseActivity {
    private ViewPager viewPager = null;
    private RadioGroup radioGroup = null;
    private RadioButton firstTabButton;
    private RadioButton secondTabButton;
    /**
     * Page index comes from the order fragments are added: index 0 is the first tab and index 1
     * the second.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_approval);
        initBackButton();
        bindViews();
        setupPager();
        setupTabListener();
    }

    private void bindViews() {
        viewPager = (ViewPager) findViewById(R.id.vp_sales_approval);
        radioGroup = (RadioGroup) findViewById(R.id.rg_sales_approval);
        firstTabButton = (RadioButton) findViewById(R.id.rb_sales_approval1);
        secondTabButton = (RadioButton) findViewById(R.id.rb_sales_approval2);
    }

    private void setupTabListener() {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the two tab ids move the pager; any other checked id is ignored.
                switch (checkedId) {
                    case R.id.rb_sales_approval1:
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.rb_sales_approval2:
                        viewPager.setCurrentItem(1);
                        break;
                }
            }
        });
    }

    private void setupPager() {
        SalesApprovalStateOneFragment oneFragment = new SalesApprovalStateOneFragment();
        SalesApprovalStateTwoFragment twoFragment = new SalesApprovalStateTwoFragment();

        // Both listeners hard-code this order: oneFragment is page 0 and twoFragment is page 1.
        fragments.add(oneFragment);
        fragments.add(twoFragment);

        viewPager.setAdapter(new FragmentTabPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.setOnPageChangeListener(new PageChangeListener());
        viewPager.setOffscreenPageLimit(0);
        viewPager.setCurrentItem(0);
    }

    /**
     * Only onPageSelected does anything; the two scroll callbacks are left empty.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int position) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Positions other than 0 and 1 click no button. Clicking a button that is already
            // checked does not fire the group's listener again.
            if (position == 0) {
                firstTabButton.performClick();
            } else if (position == 1) {
                secondTabButton.performClick();
            }
        }
    }
}
