/*
 * Lists delivery-plan rows, each showing product with quantity and unit, customer name, delivery
 * date and a computed line total. The holder is an instance field reassigned on each getView call,
 * created for new rows and read back from the tag for recycled ones.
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
import com.zenmeza.cn.entity.OrderDelivery;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.NumberFormatUtils;

import java.util.List;

public class DeliveryPlanAdapter extends BaseAdapter {

	DeliveryPlanHolder holder = null;
	private Context context;
    private List<OrderDelivery> deliveries;
    
	public DeliveryPlanAdapter(Context context, List<OrderDelivery> deliveries){
		this.context = context;
		this.deliveries = deliveries;
	}
	
	@Override
	public int getCount() {
		return deliveries.size();
	}

	@Override
	public Object getItem(int position) {
		return deliveries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			holder = new DeliveryPlanHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_agreement_pay_plan, null);
			holder.productNameView = (TextView) convertView.findViewById(R.id.order_product_name);
			holder.customerView = (TextView) convertView.findViewById(R.id.order_money);
			holder.timeView = (TextView) convertView.findViewById(R.id.order_time);
			holder.totalView = (TextView) convertView.findViewById(R.id.order_all_);
			convertView.setTag(holder);
		}else{
			holder = (DeliveryPlanHolder) convertView.getTag();
		}
		OrderDelivery delivery = deliveries.get(position);
		// Name, quantity and unit are joined with no separator, e.g. "Cement", "20", "bags" gives
		// "Cement20bags".
		holder.productNameView.setText(delivery.getProName() + delivery.getOrigMeasureNum() + delivery.getOrigMeasureName());
		holder.customerView.setText(delivery.getCustName());
		// An empty or null delivery date shows nothing instead of being formatted.
		holder.timeView.setText(TextUtils.isEmpty(delivery.getDeliveryDate()) ? "" : DateUtils.formatShortDateOnly(delivery.getDeliveryDate()));
		// The total is price times original quantity, both parsed from strings: "12.5" and "4"
		// give 50.0 before currency formatting; Double.parseDouble throws on null or non-numeric
		// text.
		holder.totalView.setText(""+NumberFormatUtils.formatCurrency(Double.parseDouble(delivery.getPrice()) * Double.parseDouble(delivery.getOrigMeasureNum())));
		return convertView;
	}

	class DeliveryPlanHolder{
		TextView productNameView;
		TextView customerView;
		TextView timeView;
		TextView totalView;
	}
}
