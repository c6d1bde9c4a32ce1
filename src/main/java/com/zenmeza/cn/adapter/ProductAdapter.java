/*
 * Adapts a list of Product entries to rows of an order's product lines, each showing name, stock
 * with its unit, quantity with its unit, unit price and a discount. getView inflates
 * item_order_approve_product only for a null convertView and otherwise takes the holder back from
 * its tag. It then rewrites every field from the product at that position, so no value from a
 * recycled row survives.
 */
package com.zenmeza.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.Product;
import com.zenmeza.cn.util.NumberFormatUtils;

import java.util.List;

public class ProductAdapter extends BaseAdapter {
	
	List<Product> products;
	Context       context;
	
	public ProductAdapter(Context context, List<Product> products) {
		this.products = products;
		this.context  = context;
	}
	
	@Override
	public int getCount() {
		return products == null ? 0: products.size();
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
         ViewHolder holder;
		if (convertView == null) {
		    convertView = LayoutInflater.from(context).inflate(R.layout.item_order_approve_product, null);
		   holder = new ViewHolder(convertView);
		    convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		Product product = products.get(position);
		holder.productName.setText(product.getProName());
		 holder.tvStock.setText(product.getInventory()+product.getMeasureName());
		 holder.tvNumber.setText(product.getInputNum()+" "+product.getOrigMeasureName());
		 // getIsPreferential must not be null here. A value of 1 shows discountSub formatted as
		 // currency; any other value shows discountPercent as a whole percentage.
		 if(product.getIsPreferential().equals("1")){//优惠减免方式
			 holder.tvDiscount.setText("优惠: -");
			 holder.tvDiscount.setText(NumberFormatUtils.formatCurrency(Double.parseDouble(product.getDiscountSub())));
		 }else{
			 holder.tvDiscount.setText("折扣: ");
			 // A null or empty percent counts as 1.0, shown as 100%. The fraction is multiplied by
			 // 100 and truncated toward zero, so 0.875 gives 87.5 and then 87%.
			 double zk=1;
			 if(product.getDiscountPercent()!=null && !"".equals(product.getDiscountPercent())){
				 zk=Double.parseDouble(product.getDiscountPercent());
			 }
			 int discount=(int)(zk*100);
			 holder.tvDiscount.setText(discount+"%");
		 }
		 // inputPrice must be a parseable number, since Double.parseDouble throws on null or
		 // non-numeric text.
		 holder.tvPrice.setText(NumberFormatUtils.formatCurrency(Double.parseDouble(product.getInputPrice())));
		return convertView;
	}
	static class ViewHolder {
        @Bind(R.id.product_name)
        TextView productName;
        @Bind(R.id.tv_stock)
        TextView tvStock;
        @Bind(R.id.tv_number)
        TextView tvNumber;
        @Bind(R.id.tv_price)
        TextView tvPrice;
        @Bind(R.id.tv_discount)
        TextView tvDiscount;
      
        

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
	
}
