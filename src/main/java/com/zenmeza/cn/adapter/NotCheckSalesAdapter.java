/*
 * Renders Promote records into rows that show the customer name, a start-to-end range built with
 * DateUtils.reformatDate, and an audit-state badge. The badge is gone for STATE_1, shown with one
 * background for STATE_3 and shown with another for any other state. Its text is always the item's
 * state display. Rows are inflated once and their views are kept in a holder stored as the tag, so
 * recycled rows skip the lookups.
 */
package com.zenmeza.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.Promote;
import com.zenmeza.cn.util.DateUtils;

import java.util.List;

public class NotCheckSalesAdapter extends BaseAdapter {

    private Context context;

    private List<Promote> promotes;

    /**
     * Overwritten by each getView call; nothing in it survives from one row to the next.
     */
    NotCheckHolder holder = null;

    public NotCheckSalesAdapter(Context context, List<Promote> promotes) {
        this.context = context;
        this.promotes = promotes;
    }


    @Override
    public int getCount() {
        // Requires a non-null list.
        return promotes.size();
    }

    @Override
    public Object getItem(int position) {
        return promotes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new NotCheckHolder();
            // Inflated without a parent, so the list supplies the row's layout params when it
            // attaches the row.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sales_notcheck, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_sales_notcheck_title);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_sales_notcheck_time);
            holder.stateView = (TextView) convertView.findViewById(R.id.item_sales_btn_state);
            convertView.setTag(holder);
        } else {
            holder = (NotCheckHolder) convertView.getTag();
        }
        if (promotes != null && promotes.size() > 0) {
            holder.titleView.setText(promotes.get(position).getCustName());
            holder.timeView.setText(DateUtils.reformatDate(promotes.get(position).getStartTime()) + " 至 " + DateUtils.reformatDate(promotes.get(position).getEndTime()));
            // equals is called on the audit state itself, so the state must be non-null for any
            // bound item.
            if (promotes.get(position).getAuditState().equals(Promote.STATE_1)) {
                holder.stateView.setVisibility(View.GONE);
            } else if (promotes.get(position).getAuditState().equals(Promote.STATE_3)) {
                // Each visible branch sets visibility explicitly because the row may be recycled
                // from a STATE_1 item that hid the badge.
                holder.stateView.setVisibility(View.VISIBLE);
                holder.stateView.setBackgroundResource(R.drawable.ic_audit_frag_is_bg);
            } else {
                holder.stateView.setVisibility(View.VISIBLE);
                holder.stateView.setBackgroundResource(R.drawable.ic_audit_frag_bg);
            }
            // Set in every branch, so even a hidden badge holds the current item's text.
            holder.stateView.setText(promotes.get(position).getStateDisplay());
        }
        return convertView;
    }

    private static class NotCheckHolder {
        TextView titleView;
        TextView timeView;
        TextView stateView;
    }
}
