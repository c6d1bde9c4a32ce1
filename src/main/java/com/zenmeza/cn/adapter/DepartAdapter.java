/*
 * Lists Depart entries as "name(count)" rows with the count drawn in gray. The row whose name
 * equals rootDepartName is relabelled as all subordinates and shows the subordinateCount given at
 * construction instead of its own child count. buildHighlightedText finds the brackets and colors
 * the text between them.
 */
package com.zenmeza.cn.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.Depart;

import java.util.List;

public class DepartAdapter extends BaseAdapter{
	/** 上下文信息 **/
	Context context;
	/** 部门列表 **/
	List<Depart> departs;
	/** 根节点名称 **/
	String rootDepartName;
	/** 下属总数 **/
	int subordinateCount;

	/**
	* @param context 上下文
	* @param departs 部门列表
	* @param rootDepartName 根节点名称
	* @param subordinateCount 下属总数
	*/
	public DepartAdapter(Context context, List<Depart> departs, String rootDepartName, int subordinateCount) {
		super();
		this.context = context;
		this.departs = departs;
		this.rootDepartName = rootDepartName;
		this.subordinateCount = subordinateCount;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty.
		return (departs != null && departs.size() > 0) ? departs.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getDepart(position);
	}

	/**
	 * Typed access used by getItem; throws for an index outside the list.
	 */
	public Depart getDepart(int position){
		return departs.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		DepartViewHolder mHolder;
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contact_department, null);
            mHolder = new DepartViewHolder();
            mHolder.nameView = (TextView) convertView.findViewById(R.id.userName);
            convertView.setTag(mHolder);
        }else{
        	mHolder = (DepartViewHolder) convertView.getTag();
        }
		
		// Matching is by name, so the name must be non-null, and any entry carrying the root's
		// name gets the total label.
		if(departs.get(position).getName().equals(rootDepartName)) {
			// Example: subordinateCount 12 gives 所有下属(12) with 12 in gray.
			mHolder.nameView.setText(buildHighlightedText("所有下属(" + subordinateCount + ")"));
		} else {
			mHolder.nameView.setText(buildHighlightedText(departs.get(position).getName() + "(" + departs.get(position).getChildUserNum() + ")"));
		}
		
		return convertView;
	}
	
	private class DepartViewHolder{
		TextView nameView;
	}
	
	// 将括号内的数量显示为灰色，没有括号时返回 null
	 SpannableStringBuilder buildHighlightedText(String text) {  
        SpannableStringBuilder highlightedText = new SpannableStringBuilder(text);  
        // Uses the first '(' and the first ')', so a name that contains its own brackets moves the
        // gray span onto that part instead of the count.
        int begin = text.indexOf("(");  
        int end = text.indexOf(")");  
        if (begin != -1 && end != -1) {  
            ForegroundColorSpan highlight = new ForegroundColorSpan(Color.GRAY);  
            // Start is one past '(' and the end is exclusive, so only the text inside is colored;
            // for "Sales(5)" begin is 5, end is 7 and the span covers index 6, the digit 5.
            highlightedText.setSpan(highlight, begin + 1, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
        } else {  
            highlightedText = null;  
        }  
        return highlightedText;  
    }  
	
}
