/*
 * Shows each OrderIssue's text as one row of the item_order_huikuan_issue layout. Rows are reused
 * through a holder kept in the view tag.
 */
package com.zenmeza.cn.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.OrderIssue;

import java.util.List;

public class OrderIssueAdapter extends BaseAdapter {

	Context context;
	List<OrderIssue> orders;
	
	public OrderIssueAdapter(Context context, List<OrderIssue> ordersIssues) {
		this.context = context;
		// The list is kept as given and must be non-null, because getCount calls size() on it
		// without a check.
		this.orders = ordersIssues;
		
	}
	
	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	 /**
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderIssueHolder holder = null;
        if (convertView == null) {
        	// The cast requires the adapter to be built with an Activity context.
        	convertView =((Activity)context).getLayoutInflater().inflate(R.layout.item_order_huikuan_issue, null);
        	holder = new OrderIssueHolder();
            holder.text = (TextView) convertView.findViewById(R.id.item_order_issue_tv_text);
            holder.text2 = (TextView) convertView.findViewById(R.id.item_order_issue_tv_text);
            
            convertView.setTag(holder);
        }else{
        	// Only recycled rows read the tag; a new row already has the holder built just above.
        	holder = (OrderIssueHolder) convertView.getTag();
        }
        
        OrderIssue order = orders.get(position);
        holder.text.setText(order.getText());
        return convertView;
    }
    
    private class OrderIssueHolder {

		private TextView text;
		private TextView text2;

	}

}
