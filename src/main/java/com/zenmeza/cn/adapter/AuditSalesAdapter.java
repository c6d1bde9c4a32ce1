/*
 * Binds a list of Promote records to reusable list rows that show the customer name, a short
 * start-to-end date range and an audit-state badge. getView inflates a row only once and caches
 * its three TextViews in a holder stored as the view's tag. It then rebinds every field on each
 * call. The badge is hidden for STATE_1, gets one background for STATE_3 and another for any other
 * state.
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

public class AuditSalesAdapter extends BaseAdapter {

    private Context context;

    private List<Promote> promotes;

    /**
     * Reassigned by every getView call to the holder of the row being bound, so no state carries
     * over from one row to the next.
     */
    AuditHolder holder = null;

    public AuditSalesAdapter(Context context, List<Promote> promotes) {
        this.context = context;
        this.promotes = promotes;
    }


    @Override
    public int getCount() {
        // The list must be non-null; a null list throws here, before getView's own null check is
        // reached.
        return promotes.size();
    }

    @Override
    public Object getItem(int position) {
        return promotes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever items are inserted, removed or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new AuditHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sales_notcheck, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_sales_notcheck_title);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_sales_notcheck_time);
            holder.stateView = (TextView) convertView.findViewById(R.id.item_sales_btn_state);
            // Storing the holder as the tag lets recycled rows skip the findViewById lookups on
            // later calls.
            convertView.setTag(holder);
        } else {
            holder = (AuditHolder) convertView.getTag();
        }
        if (promotes != null && promotes.size() > 0) {
            holder.titleView.setText(promotes.get(position).getCustName());
            holder.timeView.setText(DateUtils.formatShortDate(promotes.get(position).getStartTime()) + " 至 " + DateUtils.formatShortDate(promotes.get(position).getEndTime()));
            // Reset to visible first because a recycled row may have been hidden for an earlier
            // STATE_1 item; the STATE_3 and default branches rely on this.
            holder.stateView.setVisibility(View.VISIBLE);
            // Putting the constant first keeps a null audit state from throwing; a null state
            // falls through to the default background.
            if (Promote.STATE_3.equals(promotes.get(position).getAuditState())) {
                holder.stateView.setBackgroundResource(R.drawable.ic_audit_frag_is_bg);
            }else if(Promote.STATE_1.equals(promotes.get(position).getAuditState())){
                holder.stateView.setVisibility(View.GONE);
            } else {
                holder.stateView.setBackgroundResource(R.drawable.ic_audit_frag_bg);
            }
            holder.stateView.setText(promotes.get(position).getStateDisplay());
        }
        return convertView;
    }

    private static class AuditHolder {
        TextView titleView;
        TextView timeView;
        TextView stateView;
    }


}
