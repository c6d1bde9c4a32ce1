/*
 * Lists past agreements, one row per AgreementBean, showing customer name, order title, order date
 * and a state badge. One holder field is reassigned on each getView call, while the per-row holder
 * lives in the view tag.
 */
package com.zenmeza.cn.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.AgreementBean;
import com.zenmeza.cn.util.DateUtils;

import java.util.List;

public class OrderHistoryAdapter extends BaseAdapter {

	OrderHistoryHolder holder = null;
	private Context context;
    private List<AgreementBean> agreements;
    
	public OrderHistoryAdapter(Context context, List<AgreementBean> agreements){
		this.context = context;
		this.agreements = agreements;
	}
	
	@Override
	public int getCount() {
		return agreements.size();
	}

	@Override
	public Object getItem(int position) {
		return agreements.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			holder = new OrderHistoryHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_historyorder, null);
			holder.productNameView = (TextView) convertView.findViewById(R.id.order_product_name);
			holder.amountView = (TextView) convertView.findViewById(R.id.order_money);
			holder.timeView = (TextView) convertView.findViewById(R.id.order_time);
			holder.stateView = (TextView) convertView.findViewById(R.id.orderLogo);
			holder.signView = (TextView) convertView.findViewById(R.id.order_sign);
			
			convertView.setTag(holder);
		}else{
			holder = (OrderHistoryHolder) convertView.getTag();
		}
		AgreementBean agreement = agreements.get(position);
		// productNameView receives the customer name and amountView the order title.
		holder.productNameView.setText(agreement.getCustName());
		holder.amountView.setText(agreement.getOrderTitle());
		// An empty or null order date leaves the time blank.
		holder.timeView.setText(TextUtils.isEmpty(agreement.getOrderDate()) ? "" : DateUtils.formatShortDateOnly(agreement.getOrderDate()));
		// State 2 selects ic_audit_frag_is_bg; every other state value falls back to
		// ic_audit_frag_bg, and the badge text always comes from getStateDisplay.
		if(agreement.getState() == 2){
			holder.stateView.setBackgroundResource(R.drawable.ic_audit_frag_is_bg);
		}else{
			holder.stateView.setBackgroundResource(R.drawable.ic_audit_frag_bg);
		}
		holder.stateView.setText(agreement.getStateDisplay());
		return convertView;
	}

	class OrderHistoryHolder{
		TextView productNameView;
		TextView amountView;
		TextView timeView;
		TextView stateView;
		TextView signView;
	}
}
