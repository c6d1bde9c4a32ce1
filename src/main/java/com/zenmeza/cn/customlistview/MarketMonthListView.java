/*
 * Builds a monthly table in the same split layout as MarketListView: a fixed first column plus
 * linked, horizontally scrolling title and body strips. After setmMaxWiths and setTitle, setModel
 * adds one row per Month. The month label goes in the fixed column, and four amounts,
 * right-aligned with a currency unit, go in the scrolling part. Each rebuild constructs new rows
 * first, clears the old containers, then attaches the new rows.
 */
package com.zenmeza.cn.customlistview;

import android.annotation.TargetApi;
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
import com.zenmeza.cn.entity.Month;
import com.zenmeza.cn.wukong.screen.DensityUtil;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 按月统计
 */
public class MarketMonthListView extends BaseRelativeLayout{

	private LinearLayout fixedTitle;      //固定标题
    private LinearLayout fixedContent;    //固定内容
    private LinearLayout scrollTitle;     //滚动标题
    private LinearLayout scrollContent;   //内容
    
    /**
     * Sized in setTitle but never filled. Its length is the column count that setModel loops over.
     */
    TextView[] titleViews;
    private int titleCount;
    /**
     * Widths in dp per column. setTitle and setModel index it by column, so it must be at least as
     * long as the titles.
     */
    private int[] maxWidths;
	
	public MarketMonthListView(Context context) {
		super(context);
		init(context);
	}
	
	public MarketMonthListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MarketMonthListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Skips empty tables, so an empty month list leaves no content after the clear.
     */
    private void addContentRows(LinearLayout fixedBody, LinearLayout normalBody){
        if(fixedBody.getChildCount()>0){
			fixedContent.addView(fixedBody);
        }
        if(normalBody.getChildCount()>0){
			scrollContent.addView(normalBody);
        }
    }
    
    private void addTitleRows(LinearLayout fixedTitceHeader, LinearLayout scroolTitleHeader){
        if(fixedTitceHeader.getChildCount()>0){
			fixedTitle.addView(fixedTitceHeader);
        }
        if(scroolTitleHeader.getChildCount()>0){
			scrollTitle.addView(scroolTitleHeader);
        }
    }
    
	private void clearContentRows(){
		if(fixedContent.getChildCount()>0){
			fixedContent.removeAllViews();
		}
		if(scrollContent.getChildCount()>0){
			scrollContent.removeAllViews();
		}
	}
	
	private void clearTitleRows(){
		if(fixedTitle.getChildCount()>0){
			fixedTitle.removeAllViews();
		}
		if(scrollTitle.getChildCount()>0){
			scrollTitle.removeAllViews();
		}
	}
    
    /**
     * Kept for callers through the getter and setter; nothing in this class reads it.
     */
    private int screenWidth = 0;
    public int getScreenWidth() {
		return screenWidth;
	}
    
    public void setmMaxWiths(int[] maxWiths){
    	this.maxWidths = maxWiths;
    }
    
    /**
     * Called by every constructor. It stores the context itself and does not apply the base
     * class's background.
     */
    @Override
    protected void init(Context context) {
        this.context = context;
        View root = LayoutInflater.from(context).inflate(R.layout.market_list_view_scrolls, this);
        CustomHorizontalScrollView titleHorizontalScrollView = (CustomHorizontalScrollView)root.findViewById(R.id.market_horizontal_moveable_title_scroll);
        titleHorizontalScrollView.setTouchAble(true);
        CustomHorizontalScrollView contentHorizontalScrollView = (CustomHorizontalScrollView)root.findViewById(R.id.market_horizontal_moveable_content_scroll);
        contentHorizontalScrollView.setTouchAble(true);
        // The two scroll views point at each other, so dragging either the header or the body
        // moves both.
        titleHorizontalScrollView.setLinkageHorizontalScrollView(contentHorizontalScrollView);
        contentHorizontalScrollView.setLinkageHorizontalScrollView(titleHorizontalScrollView);
        fixedTitle = (LinearLayout)root.findViewById(R.id.market_title_fix_name);
        scrollTitle = (LinearLayout)root.findViewById(R.id.market_horizontal_moveable_title);
        fixedContent = (LinearLayout)root.findViewById(R.id.market_title_fix_content);
        scrollContent = (LinearLayout)root.findViewById(R.id.market_horizontal_moveable_content);
    }
    
    public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}
    
    /**
     * setBackground exists from API 16, which the annotation declares to lint. A null list gives
     * no rows, while a missing setTitle call leaves titleViews null and throws on its length.
     */
    @TargetApi(16)
    public void setModel(List<Month> months){
    	DecimalFormat df = new DecimalFormat("0.00");
    	
    	LinearLayout fixedContentTable = new LinearLayout(context);
		LinearLayout noraml_body_Content = new LinearLayout(context);
		fixedContentTable.setOrientation(LinearLayout.VERTICAL);
		noraml_body_Content.setOrientation(LinearLayout.VERTICAL);
		fixedContentTable.setBackgroundResource(R.drawable.excel_bg_model);
		noraml_body_Content.setBackgroundResource(R.drawable.excel_bg_model);
		
		// Column 0 cells are 64 by 50 dp, matching the 50 dp scrolling cells and headers so the
		// strips stay aligned.
		LinearLayout.LayoutParams fix_w = new LinearLayout.LayoutParams(DensityUtil.dp2px(64), DensityUtil.dp2px(50));
		fix_w.topMargin = 0;
		
		LinearLayout.LayoutParams fix_h = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		fixedContentTable.setLayoutParams(fix_h);
		noraml_body_Content.setLayoutParams(fix_h);
		for (int i = 0; months!=null && i < months.size(); i++) {
			Month m = months.get(i);
			LinearLayout fixedBodyRow = new LinearLayout(context);
			LinearLayout normalBodyRow = new LinearLayout(context);
			fixedBodyRow.setBackgroundResource(R.drawable.excel_bg_model2);
			normalBodyRow.setBackgroundResource(R.drawable.excel_bg_model2);
			// Columns past 4 fall through every branch and get an empty orange cell.
			for (int j = 0; j < titleViews.length; j++) {
				normalBodyRow.setOrientation(LinearLayout.HORIZONTAL);
				TextView tv = new TextView(context);
				tv.setMaxWidth(DensityUtil.dp2px(120));
				tv.setMinWidth(DensityUtil.dp2px(64));
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				// Orange is the default text colour for the amount columns; column 0 switches to
				// black below.
				tv.setTextColor(getResources().getColor(R.color.orange_ff9900));
				tv.setBackground(getResources().getDrawable(R.drawable.excel_bg_model2));
				// Built for every column, including column 0, where fix_w is used instead.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dp2px(maxWidths[j]), DensityUtil.dp2px(50));
				
				if(j==0){
					tv.setText(m.month);
					tv.setTextColor(getResources().getColor(R.color.black));
					tv.setGravity(Gravity.CENTER);
				}else if(j==1){
					// Each amount uses the 0.00 pattern, so 12.5 shows as 12.50 followed by the
					// grey unit.
					tv.setText(Html.fromHtml(df.format(m.xsld)+"<font color='#666666'>元</font>"));
					// Single line, right gravity and a 5 dp right padding keep each amount on one
					// line, flush against the cell's right edge.
					tv.setSingleLine(true);
					tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					tv.setPadding(0, 0, DensityUtil.dp2px(5), 0);
				}else if(j==2){
					tv.setText(Html.fromHtml(df.format(m.yd)+"<font color='#666666'>元</font>"));
					tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					tv.setPadding(0, 0, DensityUtil.dp2px(5), 0);
					tv.setSingleLine(true);
				}else if(j==3){
					tv.setText(Html.fromHtml(df.format(m.jsqz)+"<font color='#666666'>元</font>"));
					tv.setPadding(0, 0, DensityUtil.dp2px(5), 0);
					tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					tv.setSingleLine(true);
				}else if(j==4){
					tv.setText(Html.fromHtml(df.format(m.zyc)+"<font color='#666666'>元</font>"));
					tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					tv.setPadding(0, 0, DensityUtil.dp2px(5), 0);
					tv.setSingleLine(true);
				}
				if (j == 0) {
					fixedBodyRow.addView(tv, fix_w);
				} else {
					normalBodyRow.addView(tv, params);
				}				
			}
			fixedContentTable.addView(fixedBodyRow, fix_h);
			noraml_body_Content.addView(normalBodyRow, fix_h);
		}
		// Clearing after building keeps the old rows until the replacements are ready.
		clearContentRows();
		addContentRows(fixedContentTable, noraml_body_Content);
    }

    /**
     * Records the column count for setModel and lays out 50 dp headers: 64 dp wide for column 0
     * and maxWidths[i] dp for the rest. Titles are single-line, so long names do not wrap.
     */
    public void setTitle(String[] titleNames){
    	titleCount = titleNames.length;
    	titleViews = new TextView[titleCount];
    	LinearLayout fixedHeader = new LinearLayout(context);
    	LinearLayout scrollHeader = new LinearLayout(context);
    	fixedHeader.setGravity(Gravity.CENTER);
    	scrollHeader.setGravity(Gravity.CENTER);
    	for (int i = 0; i < titleViews.length; i++) {
    		TextView titleView = new TextView(context);
    		titleView.setGravity(Gravity.CENTER);
    		titleView.setText(titleNames[i]);
    		titleView.setBackgroundResource(R.drawable.excel_bg_title);
    		titleView.setTextColor(getResources().getColor(R.color.black));
    		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
    		titleView.setSingleLine(true);
    		if(i==0){
    			fixedHeader.addView(titleView, new LinearLayout.LayoutParams(DensityUtil.dp2px(64), DensityUtil.dp2px(50)));
    		}else{
    			scrollHeader.addView(titleView, new LinearLayout.LayoutParams(DensityUtil.dp2px(maxWidths[i]), DensityUtil.dp2px(50)));
    		}
    	}
    	clearTitleRows();
    	addTitleRows(fixedHeader, scrollHeader);
    }
    
}
