/*
 * Shows Product items as rows with a marquee name, a currency-formatted price and the expected
 * sales followed by the measure name. Rows are inflated once through the Activity's inflater, and
 * their views are cached in a holder kept as the tag. Every getView call rebinds the row from the
 * product at that position.
 */
package com.zenmeza.cn.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.Product;
import com.zenmeza.cn.util.NumberFormatUtils;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.widget.AlwaysMarqueeTextView;

import java.util.List;

public class PromoteProductAdapter extends BaseAdapter {

    /**
     * Must be an Activity, because getView casts it to reach the layout inflater; any other
     * Context throws ClassCastException.
     */
    Context context;

    List<Product> products;

    public PromoteProductAdapter(Context context, List<Product> products) {
        this.context = context;
        this.products = products;
    }

    @Override
    public int getCount() {
        // products must be non-null.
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
        if (convertView == null) {
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_sales_detail_product, null);
            ProductHolder holder = new ProductHolder();
            holder.titleView = (AlwaysMarqueeTextView) convertView.findViewById(R.id.item_sales_detail_ptitle);
            holder.priceView = (TextView) convertView.findViewById(R.id.item_sales_detail_cprice);
            holder.salesView = (TextView) convertView.findViewById(R.id.item_sales_detail_sc);
            convertView.setTag(holder);
        }
        // The holder comes from the tag whether the row was just inflated or recycled, so one
        // block binds both cases.
        ProductHolder holder = (ProductHolder) convertView.getTag();
        Product product = products.get(position);
        // A null product leaves a recycled row showing the previous item's values.
        if (product != null) {
            holder.titleView.setText(product.getProName());
            // An empty price is treated as "0". Any other value must parse as a double, or
            // parseDouble throws NumberFormatException.
            holder.priceView.setText(NumberFormatUtils.formatCurrency(Double.parseDouble(StringUtil.isEmpty((Object) product.getPrice()) ? "0" : product.getPrice())));
            // The two values are joined with no separator, so a value of 30 and a measure name of
            // kg show as 30kg.
            holder.salesView.setText(product.getExpectedSales() + product.getMeasureName());
        }
        return convertView;
    }

    private class ProductHolder {
        TextView priceView;
        TextView salesView;
        AlwaysMarqueeTextView titleView;
    }
}
