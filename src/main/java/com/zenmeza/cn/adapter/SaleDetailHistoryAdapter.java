/*
 * Shows the line items of a past sale with name, quantity and unit, unit price, and a line total
 * of quantity times price. Rows are inflated through the Activity's inflater and recycled through
 * a holder tag; the list is only read.
 */
package com.zenmeza.cn.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.SaleDetail;
import com.zenmeza.cn.widget.AlwaysMarqueeTextView;

import java.text.DecimalFormat;
import java.util.List;

public class SaleDetailHistoryAdapter extends BaseAdapter {

    private Context context;
    private List<SaleDetail> details;

    public SaleDetailHistoryAdapter(Context context, List<SaleDetail> details) {
        this.context = context;
        this.details = details;
    }

    @Override
    public int getCount() {
        return details.size();
    }

    @Override
    public Object getItem(int position) {
        return details.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SaleDetailHolder holder;
        if (convertView == null) {
            // The context must be an Activity for this cast to succeed.
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_report_history_product_order, null);
            holder = new SaleDetailHolder();

            holder.nameText = (AlwaysMarqueeTextView) convertView.findViewById(R.id.item_product_order_name);
            holder.formatText = (TextView) convertView.findViewById(R.id.item_product_order_format);
            holder.priceText = (TextView) convertView.findViewById(R.id.item_product_order_price);
            holder.amountText = (TextView) convertView.findViewById(R.id.item_product_order_count);

            convertView.setTag(holder);
        } else {
            holder = (SaleDetailHolder) convertView.getTag();
        }

        SaleDetail detail = details.get(position);
        holder.nameText.setText(detail.getProName() + " - " + detail.getSpecification() + "/" + detail.getModel());
        holder.formatText.setText(detail.getNum() + " " + detail.getMeasureName());
        // The price string is shown as stored, followed by the currency label.
        holder.priceText.setText(detail.getPrice() + "元");

        // Both strings must be numeric, or Double.parseDouble throws.
        double numD = Double.parseDouble(detail.getNum());
        double priceD = Double.parseDouble(detail.getPrice());
        // "##.00" always prints two decimals but no leading zero for totals below 1: 2 × 0.25
        // gives ".50", while 3 × 12.5 gives "37.50". DecimalFormat rounds HALF_EVEN by default.
        DecimalFormat format = new DecimalFormat("##.00");

        holder.amountText.setText("￥ " + format.format(numD * priceD) + "元");

        return convertView;
    }

    private class SaleDetailHolder {
        TextView formatText;
        TextView priceText;
        TextView amountText;
        AlwaysMarqueeTextView nameText;
    }
}
