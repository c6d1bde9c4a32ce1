/*
 * Lists schedule reminders. Each row shows the content, a start-to-end time range, an attachment
 * icon when an attachment is present, an unread dot, and a type label colored by a numeric code.
 * Rows read from the Schedule list passed to the constructor. markRead sets an entry's state to 0
 * and refreshes, so its dot disappears. Rows are recycled through the ViewHolder tag that is set
 * when a layout is first inflated.
 */
package com.zenmeza.cn.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.Schedule;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.StringUtil;

import java.util.List;

public class ScheduleListWarnAdapter extends BaseAdapter {
    private List<Schedule> schedules;
    private Context context;

    public ScheduleListWarnAdapter(Context context, List<Schedule> schedules) {
        this.context = context;
        this.schedules = schedules;
    }

    @Override
    public int getCount() {
        return schedules.size();
    }

    @Override
    public Object getItem(int position) {
        return schedules.get(position);
    }

    /**
     * Sets state 0, which getView maps to a hidden unread dot; position must be within the list.
     */
    public void markRead(int position){
        schedules.get(position).setState(0);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // The context is cast to Activity to reach its layout inflater, so this adapter must
            // be built with an Activity context.
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_schedule_warn_main, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        Schedule dataInfo = schedules.get(position);
        if(dataInfo !=null){
            holder.itemScheduleContent.setText(dataInfo.getContent());
            // Both ends are formatted with DateUtils.formatShortDateMinute and joined with " ~ ",
            // giving "start ~ end" on one line.
            holder.itemScheduleTime.setText(DateUtils.formatShortDateMinute(dataInfo.getStartTime())
                    +" ~ "+DateUtils.formatShortDateMinute(dataInfo.getEndTime()));
            if (!StringUtil.isEmpty(dataInfo.getContentAttach())) {
                holder.itemScheduleAttach.setVisibility(View.VISIBLE);
            } else {
                holder.itemScheduleAttach.setVisibility(View.GONE);
            }
            // State 1 shows the unread dot and state 0 hides it; any other value leaves the
            // visibility the recycled view already had.
            if (dataInfo.getState() == 1) {
                holder.circle1.setVisibility(View.VISIBLE);
            } else if (dataInfo.getState() == 0) {
                holder.circle1.setVisibility(View.GONE);
            }

            holder.scheduleType.setText(dataInfo.getScheduleTypeName());
            setTypeColor(dataInfo.getScheduleTypecolor(),holder.scheduleType);
        }

        return convertView;
    }

    /**
     * Maps color codes "1" to "7" to fixed color resources. An empty code, or a number outside 1
     * to 7, leaves the text color unchanged. A non-numeric code makes Integer.parseInt throw
     * NumberFormatException.
     */
    private void setTypeColor(String color,TextView scheduleType) {
        if(!StringUtil.isEmpty(color)){
            switch(Integer.parseInt(color)){
                case 1:
                    scheduleType.setTextColor(context.getResources().getColor(R.color.color_1badf8));
                    break;
                case 2:
                    scheduleType.setTextColor(context.getResources().getColor(R.color.color_a2845e));
                    break;
                case 3:
                    scheduleType.setTextColor(context.getResources().getColor(R.color.color_63da38));
                    break;
                case 4:
                    scheduleType.setTextColor(context.getResources().getColor(R.color.color_ff9900));
                    break;
                case 5:
                    scheduleType.setTextColor(context.getResources().getColor(R.color.color_cc73e1));
                    break;
                case 6:
                    scheduleType.setTextColor(context.getResources().getColor(R.color.color_ff2968));
                    break;
                case 7:
                    scheduleType.setTextColor(context.getResources().getColor(R.color.color_ffff00));
                    break;
            }
        }
    }

    static class ViewHolder {
        @Bind(R.id.item_schedule_content)
        TextView itemScheduleContent;
        @Bind(R.id.circle_1)
        ImageView circle1;
        @Bind(R.id.item_schedule_time)
        TextView itemScheduleTime;
        @Bind(R.id.item_schedule_attach)
        ImageView itemScheduleAttach;
        @Bind(R.id.schedule_type)
        TextView scheduleType;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
