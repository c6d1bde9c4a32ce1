/*
 * Lists ActivityCX promotions in a row layout whose fields are reused for other content. The name
 * field shows a labelled promotion number, the money field shows the short start-to-end date range
 * under a date hint, and the time field is hidden. A badge is hidden for state "1" and shows the
 * exec-state text for state "2". For any other state it shows the general state text, and each
 * visible case has its own background. Holders cached as view tags let recycled rows skip view
 * lookups.
 */
package com.zenmeza.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.ActivityCX;
import com.zenmeza.cn.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class HistoryOrderAdapter2 extends BaseAdapter {

    private Context context;

    /**
     * The empty default is replaced by the constructor argument, so passing null leaves this field
     * null.
     */
    private List<ActivityCX> orders = new ArrayList<>();

    HistoryHolder holder = null;

    public HistoryOrderAdapter2(Context context, List<ActivityCX> orders) {
        this.context = context;
        this.orders = orders;
    }


    @Override
    public int getCount() {
        // Both branches of the conditional yield the size; a null list throws here.
        return orders.size() > 0 ? orders.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            holder = new HistoryHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_historyorder, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.order_product_name);
            holder.moneyView = (TextView) convertView.findViewById(R.id.order_money);
            holder.timeView = (TextView) convertView.findViewById(R.id.order_time);
            holder.hintView = (TextView) convertView.findViewById(R.id.tv_money_hint);
            holder.logoView = (TextView) convertView.findViewById(R.id.orderLogo);
            convertView.setTag(holder);
        } else {
            holder = (HistoryHolder) convertView.getTag();
        }
        if (orders != null && orders.size() > 0) {
            holder.nameView.setText("促销编号:" + orders.get(position).getPromoteNo());
            // Text sizes are set in scaled pixels on every bind, so new and recycled rows end up
            // with the same 15sp size.
            holder.nameView.setTextSize(15);
            holder.moneyView.setTextSize(15);
            holder.moneyView.setText(DateUtils.formatShortDate(orders.get(position).getStartTime()) + "至" + DateUtils.formatShortDate(orders.get(position).getEndTime()));
            holder.hintView.setText("促销时间:");
            holder.hintView.setTextSize(15);
            // Promotions have no use for this field, so it is hidden on every bind.
            holder.timeView.setVisibility(View.GONE);
            // Putting the literal first keeps a null state from throwing; a null state reaches the
            // last branch and shows the general state text.
            if ("1".equals(orders.get(position).getState())) {
                holder.logoView.setVisibility(View.GONE);
            }else if ("2".equals(orders.get(position).getState())) {
                holder.logoView.setVisibility(View.VISIBLE);
                holder.logoView.setText(orders.get(position).getExecStateDisplay());
                holder.logoView.setBackgroundResource(R.drawable.ic_audit_frag_is_bg);
            } else {
                // Visibility is restored here and in the "2" branch because a recycled row may
                // have been hidden for an earlier state "1" item.
                holder.logoView.setVisibility(View.VISIBLE);
                holder.logoView.setText(orders.get(position).getStateDisplay());
                holder.logoView.setBackgroundResource(R.drawable.ic_audit_frag_bg);
            }
        }
        return convertView;
    }


    static class HistoryHolder {
        TextView nameView;
        TextView moneyView;
        TextView timeView;
        TextView hintView;
        TextView logoView;
    }
}
