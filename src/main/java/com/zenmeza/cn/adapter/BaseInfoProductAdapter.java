/*
 * Fills order-detail rows for each Product with the name plus specification/model, entered
 * quantity and original unit, unit price, a discounted subtotal and the discount. The discount is
 * shown either as a fixed reduction or as a percentage, and an inventory figure is shown or hidden
 * by the showInventory flag. getView recycles rows through a holder stored in the view tag and
 * hands the subtotal to calculateAmount. Prices and discounts arrive as strings and are parsed
 * again on every bind.
 */
package com.zenmeza.cn.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.MeasureName;
import com.zenmeza.cn.entity.Product;
import com.zenmeza.cn.util.NumberFormatUtils;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.widget.AlwaysMarqueeTextView;

import java.util.List;

public class BaseInfoProductAdapter extends BaseAdapter {

	Context context;
	List<Product> products;
	/**
	 * Only the value "1" shows the inventory label and value; any other value, including null,
	 * hides both.
	 */
	String showInventory;

	public BaseInfoProductAdapter(Context context, List<Product> products,String showInventory) {
		this.context = context;
		this.showInventory = showInventory;
		this.products = products;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so getItem and getView are not reached for it.
		return null == products ? 0 : products.size();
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
		BaseInfoProductHolder holder;
		if (null == convertView) {
			// Passing no parent means the list does not supply layout parameters when the row is
			// inflated.
			convertView = View.inflate(context,R.layout.item_detail_base_info_product, null);
			holder = new BaseInfoProductHolder();
			holder.productName = (AlwaysMarqueeTextView) convertView.findViewById(R.id.item_detail_base_product_name);
			holder.format = (TextView) convertView.findViewById(R.id.item_detail_base_product_format);
			holder.price = (TextView) convertView.findViewById(R.id.item_detail_base_product_price);
			holder.count = (TextView) convertView.findViewById(R.id.item_detail_base_product_count);
			holder.preferential = (TextView) convertView.findViewById(R.id.item_detail_base_product_preferential);
			holder.preferentialLabel = (TextView) convertView.findViewById(R.id.item_detail_base_product_preferential_Label);
			
			holder.inventory =(TextView) convertView.findViewById(R.id.item_detail_base_product_inventory);
			holder.inventoryLabel = (TextView) convertView.findViewById(R.id.item_detail_base_product_inventory_label);
			convertView.setTag(holder);
		}
		holder = (BaseInfoProductHolder) convertView.getTag();
		Product product = products.get(position);
		holder.productName.setText(product.getProName() + " - " + product.getSpecification() + "/" +product.getModel());
		holder.format.setText(product.getInputNum() + " " + product.getOrigMeasureName());
		// The input price is parsed without an empty check, so it must hold a numeric string here
		// and in calculateAmount.
		holder.price.setText(NumberFormatUtils.formatCurrency((Double.parseDouble(product.getInputPrice()))));
		holder.count.setText(calculateAmount(product));
		// isPreferential must be non-null. With "1" a fixed amount is subtracted and shown after a
		// minus label; otherwise the discount is a fraction shown as a percentage.
		if(product.getIsPreferential().equals("1")){
			holder.preferentialLabel.setText("优惠: -");
			holder.preferential.setText(NumberFormatUtils.formatCurrency((Double.parseDouble(product.getDiscountSub()))));
		}else{
			holder.preferentialLabel.setText("折扣: ");
			// A null or empty discountPercent defaults to "1" and shows as 100%. A value of 0.5
			// becomes (int) 50.0 and shows as "50%"; the int cast drops any fractional percent.
			holder.preferential.setText((int)(Double.parseDouble(product.getDiscountPercent() != null
					&& !"".equals(product.getDiscountPercent()) ? product.getDiscountPercent() : "1") * 100) + "%");
		}
		//显示库存量
		if ("1".equals(showInventory)) {
			holder.inventoryLabel.setVisibility(View.VISIBLE);
			holder.inventory.setVisibility(View.VISIBLE);
		} else {
			holder.inventoryLabel.setVisibility(View.GONE);
			holder.inventory.setVisibility(View.GONE);
		}
		
		//显示计量单位和库存量
		if (!product.getOrigMeasureId().equals(product.getOrigMeasureId()) 
				&& !StringUtil.isEmpty((Object) product.getInventory()) && !"0".equals(product.getInventory())) {
			int measureNamesLength = product.getMeasureNames().size();
			for (int i = 0; i < measureNamesLength; i++) {
				MeasureName mn = product.getMeasureNames().get(i);

				// 输入计量单位
				if (product.getOrigMeasureId().equals(mn.getMeasureId())) {
					long ma = Long.parseLong(product.getInventory())
							/ Long.parseLong(mn.getBaseMeasureConvert());
					holder.inventory.setText(ma + mn.getMeasureName());
					break;
				}
			}
		} else {
			holder.inventory.setText(product.getInventory()
					+ product.getMeasureName());
		}
		
		return convertView;
	}
	
	
	// 每行小计总金额
	private String calculateAmount(Product product) {
		// Subtotal is quantity × price × discount fraction, minus the fixed reduction, and is
		// never below 0. For example, 3 × 10.0 × 0.9 = 27.0, and minus 2 gives 25.0, while a
		// reduction of 30 gives 0. An empty fraction means 1 and an empty reduction means 0. Both
		// are applied whatever isPreferential says.
		double total = 0.00;
		double disTotal = 0.00;
		double inputNums = Double.parseDouble(product.getInputNum());
		double inputPrice = Double.parseDouble(product.getInputPrice());
		double pt =  Double.parseDouble(StringUtil.isEmpty((Object) product.getDiscountPercent()) ? "1": product.getDiscountPercent());
		double ps =  Double.parseDouble(StringUtil.isEmpty((Object) product.getDiscountSub()) ? "0": product.getDiscountSub());
    	double totals = inputNums * inputPrice * pt;
    	
    	// 计算优惠金额后的总额
    	if (totals <= 0) {
			disTotal += 0;
		} else {
			totals -= ps;
			if (totals <= 0) {
				disTotal += 0;
			} else {
				disTotal += totals;
			}
		}
    	
    	total += disTotal;
    	
		return NumberFormatUtils.formatCurrency(total);
	}


	/**
	 * Caches the row's child views, including the inventory pair whose visibility getView toggles
	 * on each bind.
	 */
	private class BaseInfoProductHolder {
		AlwaysMarqueeTextView productName;
		TextView format;
		TextView price;
		TextView count;
		TextView preferential;
		TextView preferentialLabel;
		TextView inventory;// 库存量
		TextView inventoryLabel;// 库存量标签
	}
}
