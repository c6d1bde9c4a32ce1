/*
 * Shows Promote records as rows with the customer name, a short start-to-end date range and the
 * state text. The state text stays visible in every row, with no styling that depends on the
 * state. Row views are inflated once and their TextViews are cached in a holder kept as the view's
 * tag. Every getView call rebinds all three fields, so recycled rows never show stale values.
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

public class ChildUserSalesAdapter extends BaseAdapter {

    private Context context;

    private List<Promote> promotes;

    /**
     * Holds only the holder of the row bound by the latest getView call.
     */
    ChildUserHolder holder = null;

    public ChildUserSalesAdapter(Context context, List<Promote> promotes) {
        this.context = context;
        this.promotes = promotes;
    }


    @Override
    public int getCount() {
        // Assumes a non-null list; if it is null this throws before getView's null check can run.
        return promotes.size();
    }

    @Override
    public Object getItem(int position) {
        return promotes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ChildUserHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sales_child_user, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_sales_allchild_title);
            holder.stateView = (TextView) convertView.findViewById(R.id.tv_sales_allchild_state);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_sales_allchild_time);
            convertView.setTag(holder);
        } else {
            holder = (ChildUserHolder) convertView.getTag();
        }

        // With a non-empty list the list view only asks for positions below getCount, so the size
        // check only matters for the empty case.
        if (promotes != null && promotes.size() > 0) {
            holder.titleView.setText(promotes.get(position).getCustName());
            holder.timeView.setText(DateUtils.formatShortDate(promotes.get(position).getStartTime()) + " 至 " + DateUtils.formatShortDate(promotes.get(position).getEndTime()));
            holder.stateView.setText(promotes.get(position).getStateDisplay());
        }
        return convertView;
    }

    private static class ChildUserHolder {
        TextView titleView;
        TextView timeView;
        TextView stateView;
    }
}
