/*
 * Keeps a row of TextViews in step with a ViewPager. setViewPager stores the pager, listens for
 * page changes and builds one tab per page. notifyDataSetChanged rebuilds the row from the
 * adapter, and updateTabs recolours the tabs and scrolls the chosen one into view. An adapter that
 * also implements TabStyleProvider supplies titles, colours and left padding. The pager must have
 * its adapter before setViewPager is called, and notifyDataSetChanged must not run before
 * setViewPager.
 */
package com.zenmeza.cn.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip over a ViewPager: one title per page, the current one highlighted; a click on a
 * title turns the pager to that page. The pager's adapter may style the tabs through
 * TabStyleProvider (a colour of 0 keeps the default).
 */
public class EasySlidingTabs extends HorizontalScrollView {

    public interface TabStyleProvider {
        SpannableString getSpannedTitle(int position);

        int getIndicatorColor(int position);

        int getDividerColor(int position);

        int getUnderlineColor(int position);

        int getTabPaddingLeft(int position);
    }

    private static final int DEFAULT_INDICATOR_COLOR = 0xFF2D9BE8;

    private LinearLayout tabsContainer;
    private ViewPager viewPager;

    public EasySlidingTabs(Context context) {
        this(context, null);
    }

    public EasySlidingTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setViewPager(ViewPager pager) {
        this.viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabs(position);
            }
        });
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // This is 10 dp in pixels (20 px at density 2), used on every side unless the provider
        // gives a positive left padding.
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            CharSequence title = adapter instanceof TabStyleProvider
                    ? ((TabStyleProvider) adapter).getSpannedTitle(i) : adapter.getPageTitle(i);
            tab.setText(title);
            tab.setGravity(Gravity.CENTER);
            int left = adapter instanceof TabStyleProvider ? ((TabStyleProvider) adapter).getTabPaddingLeft(i) : 0;
            tab.setPadding(left > 0 ? left : padding, padding, padding, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Turning the pager fires onPageSelected, which recolours the tabs through
                    // updateTabs.
                    viewPager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab);
        }
        updateTabs(viewPager.getCurrentItem());
    }

    private void updateTabs(int selected) {
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            int color = adapter instanceof TabStyleProvider ? ((TabStyleProvider) adapter).getIndicatorColor(i) : 0;
            // The selected tab takes the provider's colour, or DEFAULT_INDICATOR_COLOR when that
            // colour is 0 or there is no provider; every other tab is dark grey.
            tab.setTextColor(i == selected ? (color != 0 ? color : DEFAULT_INDICATOR_COLOR) : Color.DKGRAY);
            tab.setSelected(i == selected);
        }
        View current = tabsContainer.getChildAt(selected);
        if (current != null) {
            // Scrolls so the tab starts one tab width from the left edge: a tab at left 300 and
            // width 100 scrolls to 200. Just after a rebuild the new tabs are not yet laid out, so
            // this scrolls to 0.
            smoothScrollTo(current.getLeft() - current.getWidth(), 0);
        }
    }
}
