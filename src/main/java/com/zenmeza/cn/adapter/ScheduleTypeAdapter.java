/*
 * Lists schedule types as a color swatch beside the type name. The constructor fills a map from
 * the color codes "1" to "7" to drawable resources, and getView looks up each type's color code in
 * it. Each call inflates a new item_schedule_type view, and convertView is not reused.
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
import com.zenmeza.cn.entity.ScheduleType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 日程类型列表
 */
public class ScheduleTypeAdapter extends BaseAdapter {

	/**
	 * Keys are the color codes a ScheduleType may carry; values are drawable resource ids.
	 */
	private Map<String, Integer> colorResources = new HashMap<String, Integer>();
	private Context context;
	private List<ScheduleType> scheduleTypes;

	@Override
	public int getCount() {
		return scheduleTypes.size();
	}

	public ScheduleTypeAdapter(Context context, List<ScheduleType> scheduleTypes) {
		this.context = context;
		this.scheduleTypes = scheduleTypes;
		colorResources.put("1", R.drawable.image_blue);
		colorResources.put("2", R.drawable.image_gray);
		colorResources.put("3", R.drawable.image_green);
		colorResources.put("4", R.drawable.image_orange);
		colorResources.put("5", R.drawable.image_purple);
		colorResources.put("6", R.drawable.image_red);
		colorResources.put("7", R.drawable.image_yellow);
	}

	@Override
	public Object getItem(int position) {
		return scheduleTypes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// All items report id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The context must be an Activity for this cast.
		View view = ((Activity) context).getLayoutInflater().inflate(R.layout.item_schedule_type, null);

		ImageView illustrationImageView=(ImageView)view.findViewById(R.id.iv_schedule_type_color);
		TextView illustrationDescriptionTextView = (TextView) view
				.findViewById(R.id.tv_schedule_type_value);

		// The color must be one of the map's keys, because the looked-up Integer is unboxed to an
		// int. For example, color "3" selects image_green.
		illustrationImageView.setImageResource(colorResources.get(scheduleTypes.get(position).getColor()));
		illustrationDescriptionTextView.setText(scheduleTypes.get(position).getScheduleTypeName());
		return view;
	}

}
