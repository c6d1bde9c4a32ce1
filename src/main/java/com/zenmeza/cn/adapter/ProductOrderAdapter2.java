/*
 * Shows the products of an order, each with its name, quantity and unit, price, subtotal, discount
 * or deduction, and stock converted to a related unit, plus a delete control. A delete removes the
 * item from the list the caller passed in, reports that same list to the listener and redraws, so
 * the caller sees the removal in its own list. Numeric fields arrive as strings and are parsed on
 * every bind, so price, quantity and conversion factors must hold numbers.
 */
package com.zenmeza.cn.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.MeasureName;
import com.zenmeza.cn.entity.Product;
import com.zenmeza.cn.util.NumberFormatUtils;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.widget.AlwaysMarqueeTextView;

import java.util.List;

public class ProductOrderAdapter2 extends BaseAdapter {

    Context context;
    List<Product> products;

    /**
     * The listener is required, because delete clicks call it without a null check.
     */
    public ProductOrderAdapter2(Context context, List<Product> products, OnProductListChangedListener listener) {
        this.context = context;
        this.products = products;
        onProductListChangedListener = listener;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ProductOrderHolder holder;
        if (convertView == null) {
            // Uses the Activity's inflater, so the context must be an Activity.
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.release_item_product_order, null);
            holder = new ProductOrderHolder();

            holder.delLayout = (LinearLayout) convertView.findViewById(R.id.item_product_order_del_layout);
            holder.nameText = (AlwaysMarqueeTextView) convertView.findViewById(R.id.item_product_order_name);
            holder.formatText = (TextView) convertView.findViewById(R.id.item_product_order_format);
            holder.priceText = (TextView) convertView.findViewById(R.id.item_product_order_price);
            holder.countText = (TextView) convertView.findViewById(R.id.item_product_order_count);
            holder.inventoryText = (TextView) convertView.findViewById(R.id.item_product_order_inventory);
            holder.preferentialText = (TextView) convertView.findViewById(R.id.item_product_order_preferential);

            // The delete area is made visible once, when the row is created; recycled rows keep
            // that state.
            holder.delLayout.setVisibility(View.VISIBLE);
            convertView.setTag(holder);
        } else {
            holder = (ProductOrderHolder) convertView.getTag();
        }

        Product product = products.get(position);
        holder.nameText.setText(product.getProName() + " - " + product.getSpecification() + "/" + product.getModel());
        // Quantity followed by the original unit name, or by the current unit name when no
        // original unit is set.
        holder.formatText.setText(product.getInputNum() + (StringUtil.isEmpty((Object) product.getOrigMeasureName()) ? product.getMeasureName() : product.getOrigMeasureName()));
        holder.priceText.setText(NumberFormatUtils.formatCurrency(Double.parseDouble(product.getInputPrice())));
        holder.countText.setText(formatSubtotal(product));
        // Products flagged "1" show a fixed deduction; all others show a percent, so "0.85" gives
        // "85%" and an empty percent counts as 1, giving "100%". The int cast truncates, so 0.855
        // also shows 85%.
        if (product.getIsPreferential().equals("1")) {
            holder.preferentialText.setText("优惠: -" + NumberFormatUtils.formatCurrency(Double.parseDouble(product.getDiscountSub())));
        } else {
            holder.preferentialText.setText("折扣: " + (int) (Double.parseDouble((StringUtil.isEmpty((Object) product.getDiscountPercent()) ? "1" : product.getDiscountPercent())) * 100) + "%");
        }
        // When the current and original unit ids match, stock is shown with the current unit name.
        // Otherwise the loop finds the unit whose id equals the original unit id and divides stock
        // by that unit's conversion factor; for example, stock 120 with a factor of 12 shows 10
        // and that unit's name.
        if (product.getMeasureId().equals(product.getOrigMeasureId())) {
            holder.inventoryText.setText(product.getInventory() + product.getMeasureName());
        } else {
            for (int i = 0; i < product.getMeasureNames().size(); i++) {
                MeasureName measureName = product.getMeasureNames().get(i);
                if (product.getOrigMeasureId().equals(measureName.getMeasureId())) {
                    // Empty stock counts as zero; the conversion factor has no such default and
                    // must be numeric.
                    Double inventory = StringUtil.isEmpty((Object) product.getInventory()) ? Double.parseDouble("0") : Double.parseDouble(product.getInventory());

                    Double baseMeasureConvert = Double.parseDouble(measureName.getBaseMeasureConvert());

                    Double split = inventory / baseMeasureConvert;

                    holder.inventoryText.setText(NumberFormatUtils.formatTrimmedNumber(split) + measureName.getMeasureName());
                    break;
                }
            }
        }

        // A fresh listener is set on every bind, so it captures the position this row shows now
        // rather than the one it showed when created.
        holder.delLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the item from the caller's list, then tells the listener, then redraws
                // the rows from the shortened list.
                products.remove(position);
                onProductListChangedListener.onListChanged(products);
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    private class ProductOrderHolder {
        LinearLayout delLayout;

        AlwaysMarqueeTextView nameText;
        TextView priceText;
        TextView countText;
        TextView inventoryText;
        TextView formatText;
        TextView preferentialText;
    }

    /**
     * Quantity times price times discount percent, minus the deduction, never below zero.
     */
    private String formatSubtotal(Product product) {
        double quantity = Double.parseDouble(product.getInputNum());

        double price = Double.parseDouble(product.getInputPrice());

        // An empty percent means no discount (1) and an empty deduction means 0; quantity and
        // price are parsed with no such defaults.
        double percent = Double.parseDouble((StringUtil.isEmpty((Object) product.getDiscountPercent()) ? "1" : product.getDiscountPercent()));

        double sub = Double.parseDouble((StringUtil.isEmpty((Object) product.getDiscountSub()) ? "0" : product.getDiscountSub()));

        double origPriceTotal = quantity * price * percent;

        double priceTotal = 0;
        // Example: 2 units at 50.0 with percent 0.9 give 90.0, and a deduction of 100 takes that
        // to -10, which is clamped to 0. A product that is zero or below skips the deduction
        // altogether.
        if (origPriceTotal <= 0) {
            priceTotal += 0;
        } else {
            origPriceTotal -= sub;

            if (origPriceTotal <= 0) {
                priceTotal += 0;
            } else {
                priceTotal += origPriceTotal;
            }
        }

        return NumberFormatUtils.formatCurrency(priceTotal);
    }

    /**
     * Called after a delete with the same list instance the adapter holds, already shortened.
     */
    public interface OnProductListChangedListener {
        void onListChanged(List<Product> products);
    }

    OnProductListChangedListener onProductListChangedListener;
}
