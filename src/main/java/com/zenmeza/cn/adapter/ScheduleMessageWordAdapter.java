/*
 * Shows the key of each ScheduleRemind as one text row, using the same row layout as
 * RemindDayAdapter. Every call inflates a fresh row, and convertView is ignored.
 */
package com.zenmeza.cn.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.ScheduleRemind;

import java.util.List;

public class ScheduleMessageWordAdapter extends BaseAdapter {
	
	private Context context;
	private List<ScheduleRemind> words;

	public ScheduleMessageWordAdapter(Context context, List<ScheduleRemind> words) {
		this.context = context;
		this.words = words;
	}

	@Override
	public int getCount() {
		return words.size();
	}

	@Override
	public Object getItem(int arg0) {
		return words.get(arg0);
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
		// No null check is made here, so each list element must be non-null.
		wordText.setText(words.get(position).getKey());
		return item;
	}
}
