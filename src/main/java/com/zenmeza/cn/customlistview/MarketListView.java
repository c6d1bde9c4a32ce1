/*
 * Builds a two-part table: column 0 sits in a fixed strip, and the other columns sit in
 * horizontally scrolling title and body strips linked both ways so they pan together. Callers set
 * widths with setmMaxWiths, then call setTitle to fix the column count, then setModel to add one
 * row per Person. Each rebuild builds new rows off-screen, clears the old ones, then attaches the
 * new ones. Column 0 shows the user name, column 1 the total count and amount, and later columns
 * the person's stage statistics.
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
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.wukong.screen.DensityUtil;

import java.text.DecimalFormat;
import java.util.List;

public class MarketListView extends BaseRelativeLayout{
	
	private LinearLayout fixedTitle;      //固定标题
    private LinearLayout fixedContent;    //固定内容
    private LinearLayout scrollTitle;     //滚动标题
    private LinearLayout scrollContent;   //内容
    
    /**
     * Created in setTitle with empty slots. Only its length is read, as the column count for
     * setModel.
     */
    TextView[] titleViews;
    private int titleCount;
    /**
     * Per-column widths in dp, indexed like the titles. Entries from 1 up become cell widths, so
     * the array needs at least as many entries as there are titles.
     */
    private int[] maxWidths;
    
    public void setmMaxWiths(int[] maxWiths){
    	this.maxWidths = maxWiths;
    }
	
	public MarketListView(Context context) {
		super(context);
		init(context);
	}
	
	public MarketListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MarketListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    /**
     * An empty table is not attached, so a model with no persons leaves the content area empty
     * after clearContentRows.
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
     * Runs from every constructor. It sets the context itself and skips setDefaultBackground, so
     * the base class's light background is not applied here.
     */
    @Override
    protected void init(Context context) {
        this.context = context;
        View root = LayoutInflater.from(context).inflate(R.layout.market_list_view_scrolls, this);
        CustomHorizontalScrollView titleHorizontalScrollView = (CustomHorizontalScrollView)root.findViewById(R.id.market_horizontal_moveable_title_scroll);
        titleHorizontalScrollView.setTouchAble(true);
        CustomHorizontalScrollView contentHorizontalScrollView = (CustomHorizontalScrollView)root.findViewById(R.id.market_horizontal_moveable_content_scroll);
        contentHorizontalScrollView.setTouchAble(true);
        // Linking in both directions lets a drag on either the title strip or the body scroll the
        // other.
        titleHorizontalScrollView.setLinkageHorizontalScrollView(contentHorizontalScrollView);
        contentHorizontalScrollView.setLinkageHorizontalScrollView(titleHorizontalScrollView);
        fixedTitle = (LinearLayout)root.findViewById(R.id.market_title_fix_name);
        scrollTitle = (LinearLayout)root.findViewById(R.id.market_horizontal_moveable_title);
        fixedContent = (LinearLayout)root.findViewById(R.id.market_title_fix_content);
        scrollContent = (LinearLayout)root.findViewById(R.id.market_horizontal_moveable_content);
    }
    
    private int screenWidth = 0;
    public int getScreenWidth() {
		return screenWidth;
	}
    
    public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}
    
    /**
     * Needs setTitle first, because titleViews.length sets the column count and a null titleViews
     * throws. A null or empty list yields no rows. With four titles, each person gets a name
     * TextView in the fixed row and three CustomerTextViews in the scrolling row, the last two
     * taken from stage statistics 0 and 1.
     */
    public void setModel(List<Person> persons){
    	DecimalFormat df = new DecimalFormat("0.00");
    	
    	LinearLayout fixedContentTable = new LinearLayout(context);
		LinearLayout noraml_body_Content = new LinearLayout(context);
		fixedContentTable.setOrientation(LinearLayout.VERTICAL);
		noraml_body_Content.setOrientation(LinearLayout.VERTICAL);
		fixedContentTable.setBackgroundResource(R.drawable.excel_bg_model);
		noraml_body_Content.setBackgroundResource(R.drawable.excel_bg_model);
		
		// Column 0 cells are 64 by 64 dp, the same height as the scrolling cells, so fixed and
		// scrolling rows line up.
		LinearLayout.LayoutParams fix_w = new LinearLayout.LayoutParams(DensityUtil.dp2px(64), DensityUtil.dp2px(64));
		fix_w.topMargin = 0;
		
		LinearLayout.LayoutParams fix_h = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		fixedContentTable.setLayoutParams(fix_h);
		noraml_body_Content.setLayoutParams(fix_h);
		for (int i = 0; persons!=null && i < persons.size(); i++) {
			Person p = persons.get(i);
			LinearLayout fixedBodyRow = new LinearLayout(context);
			fixedBodyRow.setBackgroundResource(R.drawable.excel_bg_model2);
			LinearLayout normalBodyRow = new LinearLayout(context);
			normalBodyRow.setOrientation(LinearLayout.HORIZONTAL);
			normalBodyRow.setBackgroundResource(R.drawable.excel_bg_model2);
			for (int j = 0; j < titleViews.length; j++) {
				TextView tv = new TextView(context);
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				// A TextView and a CustomerTextView are created for every column, but only tv is
				// added for column 0 and only ctv for the other columns.
				CustomerTextView ctv= new CustomerTextView(context, null);
				ctv.setBackgroundResource(R.drawable.excel_bg_model);
				ctv.setTextSize(13);
				ctv.setBackgroundResource(R.color.transparent);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dp2px(maxWidths[j]), DensityUtil.dp2px(64));
				
				// Fetched for every column but read only from column 2 on. The list must hold at
				// least the title count minus two entries.
				List<StageStatistic> list = p.getStageStaticList();
				if(j==0){
					tv.setText(p.getUserName());
				}else if(j==1){
					String numberStr = p.getAllCount()+"<font color='#666666'>个</font>";
					// The 0.00 pattern always gives two decimals, so an amount of 1234.5 shows as
					// 1234.50 followed by the grey unit.
					String valueStr = df.format(StringUtil.parseDoubleSafe(p.getAllAmount()))+"<font color='#666666'>元</font>";
					ctv.setTextViewText1(Html.fromHtml(numberStr));
					ctv.setTextViewText2(Html.fromHtml(valueStr));
				}else{
					// Column j shows stage j-2, so column 2 reads entry 0: its stageName on the
					// first line and its percentage to two decimals on the second.
					String numberStr = list.get(j-2).stageName+"<font color='#666666'>个</font>";
					String valueStr = df.format(StringUtil.parseDoubleSafe(list.get(j-2).percentage))+"<font color='#666666'>元</font>";
					ctv.setTextViewText1(Html.fromHtml(numberStr));
					ctv.setTextViewText2(Html.fromHtml(valueStr));
				}
				
				if (j == 0) {
					fixedBodyRow.addView(tv, fix_w);
				} else {
					normalBodyRow.addView(ctv, params);
				}
			}
			fixedContentTable.addView(fixedBodyRow, fix_h);
			noraml_body_Content.addView(normalBodyRow, fix_h);
		}
		// Old rows are removed only after the new tables are complete, and the new tables replace
		// them in the same call.
		clearContentRows();
		addContentRows(fixedContentTable, noraml_body_Content);
    }

    /**
     * Sets the column count that setModel relies on and builds headers 50 dp high. Column 0 is 64
     * dp wide and each other column is maxWidths[i] dp, so maxWidths must be set first whenever
     * there is more than one title.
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
    		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
    		titleView.setText(titleNames[i]);
    		titleView.setBackgroundResource(R.drawable.excel_bg_title);
    		titleView.setTextColor(getResources().getColor(R.color.black));
			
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
