/*
 * Shows each RemindDay as one text row: the day key, with the hour key appended when the hour
 * value is positive. Every call inflates a fresh row, and convertView is ignored.
 */
package com.zenmeza.cn.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.RemindDay;

import java.util.List;

public class RemindDayAdapter extends BaseAdapter {
	
	private Context context;
	private List<RemindDay> days;

	public RemindDayAdapter(Context context, List<RemindDay> days) {
		this.context = context;
		this.days = days;
	}

	@Override
	public int getCount() {
		return days.size();
	}

	@Override
	public Object getItem(int arg0) {
		return days.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0.
		return 0;
	}

	@Override
    public View getView(int position, View view, ViewGroup parent) {
		// The context must be an Activity, because the inflater is taken from that cast.
		View item = ((Activity) context).getLayoutInflater().inflate(R.layout.item_schedule_message_word, null);
		TextView wordText = (TextView) item.findViewById(R.id.tv_schedule_message_word);
		RemindDay day = days.get(position);
		if (day != null) {
			// An hour value of 0 or less shows only the day key. A positive value shows the day
			// key followed directly by the hour key, with no separator.
			if (day.getHourValue() > 0) {
				wordText.setText(day.getDayKey()+day.getHourKey());
			} else {
				wordText.setText(day.getDayKey());
			}
		}
		return item;
	}
}
