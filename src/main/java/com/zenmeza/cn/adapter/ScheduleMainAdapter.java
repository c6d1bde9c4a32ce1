/*
 * Lists schedules as recycled rows that show a coloured circle chosen by the schedule's type
 * colour code, the content, a start–end time range and an attachment marker. setSchedules swaps
 * the backing list and redraws. The time format depends on remindId: a missing, empty or zero
 * remindId uses DateUtils.formatShortDateTime, and any other value uses formatShortDateMinute.
 */
package com.zenmeza.cn.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.Schedule;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.StringUtil;

import java.util.List;

public class ScheduleMainAdapter extends BaseAdapter {
	
	private Context context;
	private List<Schedule> schedules;
	
	public ScheduleMainAdapter(Context context, List<Schedule> schedules) {
		this.context = context;
		this.schedules = schedules;
	}
	
	@Override
	public int getCount() {
		return schedules.size();
	}

	@Override
	public Object getItem(int arg0) {
		return schedules.get(arg0);
	}

	public void setSchedules(List<Schedule> schedules) {
		this.schedules = schedules;
		notifyDataSetChanged();
	}
	
	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0.
		return 0;
	}
	
	@Override
    public View getView(int position, View view, ViewGroup parent) {
		ScheduleMainViewHolder holder;
		if (view == null) {
			holder = new ScheduleMainViewHolder();
			// The context must be an Activity, because the inflater is taken from that cast.
			view = ((Activity) context).getLayoutInflater().inflate(R.layout.item_schedule_main, null);
			holder.contentText = (TextView) view.findViewById(R.id.item_schedule_content);
			holder.attachIcon = (ImageView) view.findViewById(R.id.item_schedule_attach);
			holder.timeText = (TextView) view.findViewById(R.id.item_schedule_time);
			holder.colorText = (TextView) view.findViewById(R.id.item_colork);
			holder.circleIcon = (ImageView) view.findViewById(R.id.iv_schedule_cirle);
			view.setTag(holder);
		} else {
			holder =(ScheduleMainViewHolder)view.getTag();
		}
		Schedule schedule = schedules.get(position);
		setColorIcon(schedule.getScheduleTypecolor(), holder.circleIcon);
		holder.contentText.setText(schedule.getContent());
		// Null and empty are checked first, so parseInt never sees them. Because the value is
		// parsed as a number, "00" also counts as zero, while non-numeric text throws
		// NumberFormatException.
		if(schedule.getRemindId() == null || schedule.getRemindId().equals("") || Integer.parseInt(schedule.getRemindId()) == 0 ){
			holder.timeText.setText(DateUtils.formatShortDateTime(schedule.getStartTime())+" - "+DateUtils.formatShortDateTime(schedule.getEndTime()));
		}else {
			holder.timeText.setText(DateUtils.formatShortDateMinute(schedule.getStartTime())+" - "+DateUtils.formatShortDateMinute(schedule.getEndTime()));
		}
		// The attachment icon is set in both branches so a recycled row does not keep the previous
		// row's icon state.
		if (!StringUtil.isEmpty((Object) schedule.getContentAttach())) {
			holder.attachIcon.setVisibility(View.VISIBLE);
		} else {
			holder.attachIcon.setVisibility(View.GONE);
		}
		return view;
	}
	
	private class ScheduleMainViewHolder {
        TextView contentText, timeText, colorText;
		ImageView attachIcon, circleIcon;
	}
	
	/**
	 * Codes 1 to 7 pick one of seven circle drawables. An empty code, or any number outside 1–7,
	 * leaves the image as it was, and non-numeric text throws NumberFormatException.
	 */
	private void setColorIcon(String scheduleTypeColor, ImageView iconTv){
		if(!StringUtil.isEmpty((Object) scheduleTypeColor)){
			switch (Integer.parseInt(scheduleTypeColor)) {
			case 1:
				iconTv.setImageResource(R.drawable.image_blue);
				break;
			case 2:
				iconTv.setImageResource(R.drawable.image_gray);
				break;
			case 3:
				iconTv.setImageResource(R.drawable.image_green);
				break;
			case 4:
				iconTv.setImageResource(R.drawable.image_orange);
				break;
			case 5:
				iconTv.setImageResource(R.drawable.image_purple);
				break;
			case 6:
				iconTv.setImageResource(R.drawable.image_red);
				break;
			case 7:
				iconTv.setImageResource(R.drawable.image_yellow);
				break;
			}
		}
	}
}
