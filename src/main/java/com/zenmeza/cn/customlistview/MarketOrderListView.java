/*
 * Builds a table whose first column stays fixed while the other columns sit in a horizontally
 * scrolling area, with a matching title row above. init inflates the layout, finds the four row
 * containers and pairs the title and content scroll views with each other. Callers supply column
 * widths through setmMaxWiths, then call setTitle, then setModel: setTitle sets the column count
 * that setModel loops over, and both read widths from maxWidths. Each of setTitle and setModel
 * builds fresh rows and then replaces whatever its containers held before.
 */
package com.zenmeza.cn.customlistview;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.analysischat.StageStatistic;
import com.zenmeza.cn.entity.Person;
import com.zenmeza.cn.wukong.screen.DensityUtil;

import java.text.DecimalFormat;
import java.util.List;

public class MarketOrderListView extends BaseRelativeLayout {

    private LinearLayout fixTitleLayout;
    private LinearLayout movableTitleLayout;
    private LinearLayout fixContentLayout;
    private LinearLayout movableContentLayout;
    TextView[] titleViews;
    private int titleCount;
    /**
     * Column widths in dp, indexed by column, so the array needs at least as many entries as there
     * are titles; entry 0 has no effect on layout because the first column is always 64dp wide.
     */
    private int maxWidths[];
    /**
     * Only stored and returned by its getter; nothing in this class sizes views from it.
     */
    private int screenWidth = 0;

    public MarketOrderListView(Context context) {
        super(context);
        init(context);
    }

    public MarketOrderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MarketOrderListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    public void setmMaxWiths(int[] maxWiths) {
        this.maxWidths = maxWiths;
    }

    /**
     * Only containers that received rows are attached, so an empty model adds nothing after the
     * clear.
     */
    private void addContentRows(LinearLayout fixRow, LinearLayout movableRow) {
        if (fixRow.getChildCount() > 0) {
            fixContentLayout.addView(fixRow);
        }
        if (movableRow.getChildCount() > 0) {
            movableContentLayout.addView(movableRow);
        }
    }

    private void addTitleRows(LinearLayout fixRow, LinearLayout movableRow) {
        if (fixRow.getChildCount() > 0) {
            fixTitleLayout.addView(fixRow);
        }
        if (movableRow.getChildCount() > 0) {
            movableTitleLayout.addView(movableRow);
        }
    }

    private void clearContentRows() {
        if (fixContentLayout.getChildCount() > 0) {
            fixContentLayout.removeAllViews();
        }
        if (movableContentLayout.getChildCount() > 0) {
            movableContentLayout.removeAllViews();
        }
    }

    private void clearTitleRows() {
        if (fixTitleLayout.getChildCount() > 0) {
            fixTitleLayout.removeAllViews();
        }
        if (movableTitleLayout.getChildCount() > 0) {
            movableTitleLayout.removeAllViews();
        }
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    @Override
    protected void init(Context context) {
        this.context = context;
        // Passing this as root attaches the inflated views to this layout, so the lookups below
        // search this view's children.
        View layout = LayoutInflater.from(context).inflate(R.layout.market_list_view_scrolls, this);
        CustomHorizontalScrollView mTitleScrollView, mContentScrollView;
        mTitleScrollView = (CustomHorizontalScrollView) layout.findViewById(R.id.market_horizontal_moveable_title_scroll);
        mTitleScrollView.setTouchAble(true);
        mContentScrollView = (CustomHorizontalScrollView) layout.findViewById(R.id.market_horizontal_moveable_content_scroll);
        mContentScrollView.setTouchAble(true);
        // Each scroll view is given the other as its linkage partner, so the pairing is set up
        // from both sides rather than only from titles to content.
        mTitleScrollView.setLinkageHorizontalScrollView(mContentScrollView);
        mContentScrollView.setLinkageHorizontalScrollView(mTitleScrollView);
        fixTitleLayout = (LinearLayout) layout.findViewById(R.id.market_title_fix_name);
        movableTitleLayout = (LinearLayout) layout.findViewById(R.id.market_horizontal_moveable_title);
        fixContentLayout = (LinearLayout) layout.findViewById(R.id.market_title_fix_content);
        movableContentLayout = (LinearLayout) layout.findViewById(R.id.market_horizontal_moveable_content);
    }

    /*
     * Fills the rows: the first column stays fixed, the others scroll horizontally.
     * @param list  one row per person
     */
    public void setModel(List<Person> list) {
        // 建立固定的内容,和移动的内容

        LinearLayout fixRowContent = new LinearLayout(context);
        LinearLayout movableRowContent = new LinearLayout(context);
        fixRowContent.setOrientation(LinearLayout.VERTICAL);
        movableRowContent.setOrientation(LinearLayout.VERTICAL);
        fixRowContent.setBackgroundResource(R.drawable.excel_bg_model);
        movableRowContent.setBackgroundResource(R.drawable.excel_bg_model);
        // Size of the fixed name cell: 64dp square, the same width as the fixed title.
        LinearLayout.LayoutParams layoutParamsContent = new LinearLayout.LayoutParams(
                DensityUtil.dpToPx(64.0F), DensityUtil.dpToPx(64.0F));
        layoutParamsContent.topMargin = 0;
        // Wrap-content params shared by the outer containers and by every row added to them.
        LinearLayout.LayoutParams layoutParamsContent2 = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        fixRowContent.setLayoutParams(layoutParamsContent2);
        movableRowContent.setLayoutParams(layoutParamsContent2);
        // A null list skips the loop, so the call only clears the rows shown before.
        for (int i = 0; list != null && i < list.size(); i++) {
            LinearLayout rowfix = new LinearLayout(context);
            LinearLayout rowscroll = new LinearLayout(context);

            TextView col1;
            CustomerTextView col2;

            rowfix.setBackgroundResource(R.drawable.excel_bg_model2);
            rowscroll.setBackgroundResource(R.drawable.excel_bg_model2);
            Person content = list.get(i);
            // Needs setTitle to have run first, since titleViews is null until then.
            for (int j = 0; j < titleViews.length; ++j) {
                rowscroll.setOrientation(LinearLayout.HORIZONTAL);
                col1 = new TextView(context);
                col2 = new CustomerTextView(context, null);
                col2.setBackgroundResource(R.drawable.excel_bg_model);
                col2.setTextSize(13);
                // This replaces the background set two lines above, so the cell ends up with the
                // transparent colour.
                col2.setBackgroundResource(R.color.transparent);
                col1.setGravity(Gravity.CENTER);
                col1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                // Built for every column but applied only from column 1 on; reading maxWidths[j]
                // fails if the array is shorter than the title count.
                LinearLayout.LayoutParams layoutParamsFix = new LinearLayout.LayoutParams(
                        DensityUtil.dpToPx(maxWidths[j]), DensityUtil.dpToPx(64.0F));
                List<StageStatistic> list1 = content.getStageStaticList();
                // Column 0 holds the user name in the fixed row, column 1 the total count and
                // amount, and each later column j shows stage entry j-2; with five titles, columns
                // 2, 3 and 4 read entries 0, 1 and 2, so each person's list needs at least title
                // count minus 2 entries.
                if (j == 0) {
                    col1.setText(content.getUserName());

                } else if (j == 1) {
                    // Always two decimals: an amount of 12.5 shows as 12.50 and 3 as 3.00.
                    DecimalFormat df = new DecimalFormat("0.00");
                    // The unit suffix sits in a grey font tag that Html.fromHtml turns into styled
                    // text.
                    String s1 = content.getAllCount() + "<font color='#666666'>个</font>";
                    String s2 = df.format(Double.valueOf(content.getAllAmount())) + "<font color='#666666'>元</font>";
                    col2.setTextViewText1(Html.fromHtml(s1));
                    col2.setTextViewText2(Html.fromHtml(s2));
                } else {
                    String s1 = list1.get(j - 2).stageName + "<font color='#666666'>个</font>";
                    String s2 = list1.get(j - 2).percentage + "<font color='#666666'>元</font>";
                    col2.setTextViewText1(Html.fromHtml(s1));
                    col2.setTextViewText2(Html.fromHtml(s2));
                }
                // Only column 0 goes into the fixed row; every other column goes into the
                // scrolling row in title order.
                if (j == 0) {
                    rowfix.addView(col1, layoutParamsContent);
                } else {
                    rowscroll.addView(col2, layoutParamsFix);
                }
            }
            fixRowContent.addView(rowfix, layoutParamsContent2);
            movableRowContent.addView(rowscroll, layoutParamsContent2);
        }

        // Old rows are removed only after the new ones are fully built, then swapped in together.
        clearContentRows();
        addContentRows(fixRowContent, movableRowContent);
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }
    public void setTitle(String[] titles) {
        // setModel reads titleViews.length as its column count.
        titleCount = titles.length;
        titleViews = new TextView[titleCount];
        LinearLayout fixRow = new LinearLayout(context);
        LinearLayout movableRow = new LinearLayout(context);
        fixRow.setGravity(Gravity.CENTER);
        movableRow.setGravity(Gravity.CENTER);
        for (int i = 0; i < titleViews.length; i++) {
            TextView col = new TextView(context);
            col.setGravity(Gravity.CENTER);
            col.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            col.setText(titles[i]);
            col.setBackgroundResource(R.drawable.excel_bg_title);
            col.setTextColor(getResources().getColor(R.color.black));
            if (i == 0) {
                // The fixed title is 64dp wide to match the fixed content cell, and 50dp tall like
                // every title.
                fixRow.addView(col, new LinearLayout.LayoutParams(
                        DensityUtil.dpToPx(64.0F), DensityUtil.dpToPx(50.0F)));
            } else {
                // Each scrolling title takes maxWidths[i], the same width setModel gives column i,
                // so headers line up with their cells.
                movableRow.addView(col, new LinearLayout.LayoutParams(
                        DensityUtil.dpToPx(maxWidths[i]), DensityUtil.dpToPx(50.0F)));
            }
        }
        clearTitleRows();
        addTitleRows(fixRow, movableRow);
    }

}
