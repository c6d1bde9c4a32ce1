/*
 * Lists Product entries with a name line, a quantity with its unit, and, outside mode 1, a
 * labelled count time. Row views are inflated once through the Activity's inflater, with their
 * views cached in a ViewHolder2 tag. The mode field decides how the quantity's unit is found and
 * whether the time fields are filled.
 */
package com.zenmeza.cn.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.Product;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.widget.AlwaysMarqueeTextView;

import java.util.List;

/**
 * 订货产品adapter
 *
 */
public class ProductOrderAdapter extends BaseAdapter {

	Context context;
	List<Product> products;
	/**
	 * Starts at -1. Only the value 1 selects the unit-object display; any other value selects the
	 * count-time display.
	 */
	private int mode = -1;
	
	public ProductOrderAdapter(Context context, List<Product> products){
		this.context = context;
		this.products = products;
	}

	@Override
	public int getCount() {
		
		return products.size();
	}

	@Override
	public Object getItem(int position) {
		
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView == null){
			convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.item_history_product_order, null);
			ViewHolder2 holder2 = new ViewHolder2();
			// The view with this id must be an AlwaysMarqueeTextView in the layout, or the cast
			// throws.
			holder2.nameView = (AlwaysMarqueeTextView) convertView.findViewById(R.id.item_product_order_name);
			holder2.formatView = (TextView) convertView.findViewById(R.id.item_product_order_format);
			holder2.priceView = (TextView) convertView.findViewById(R.id.item_product_order_price);
			holder2.tagView = (TextView) convertView.findViewById(R.id.tv_falg);
			
			convertView.setTag(holder2);
		}
		
		ViewHolder2 holder2 = (ViewHolder2) convertView.getTag();
		Product product = products.get(position);
		
		if(mode == 1){
			// In mode 1 the unit comes from getMeasureNameObj when that object is present and
			// otherwise from getMeasureName; input 3 with unit "box" gives "3 box".
			if(product.getMeasureNameObj() != null){
				holder2.formatView.setText(product.getInputNum()+" "+product.getMeasureNameObj().getMeasureName());
			}else{
				holder2.formatView.setText(product.getInputNum()+" "+product.getMeasureName());
			}
		}else{
			// tagView gets the 盘点时间 label. priceView gets the creation time formatted to minutes,
			// or blank when createTime is null or empty.
			holder2.tagView.setText("盘点时间:");
			holder2.priceView.setText(TextUtils.isEmpty(product.getCreateTime()) ? "" : DateUtils.formatTime(DateUtils.parseDateTime(product.getCreateTime()), "yyyy-MM-dd HH:mm"));
			holder2.formatView.setText(product.getInputNum()+" "+product.getMeasureName());
		}
		// Name Tea, specification 500g and model A1 give "Tea - 500g/A1". A null part appears as
		// "null" through string concatenation.
		holder2.nameView.setText(product.getProName()+" - "+product.getSpecification()+"/"+product.getModel());
		
		return convertView;
	}
	
	private class ViewHolder2{
		AlwaysMarqueeTextView nameView; //取名一样，都是nameView，只是原型不同。
		TextView formatView;
		TextView priceView;
		TextView tagView;
	}
}
