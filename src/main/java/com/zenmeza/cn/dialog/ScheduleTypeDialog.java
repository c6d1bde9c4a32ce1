/*
 * Shows a titled, full-width list of schedule types, filled by setScheduleTypes, and passes taps
 * to the caller's item listener. Views and adapter are created in onCreate, so all setters need
 * the dialog shown or created first.
 */
package com.zenmeza.cn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.ScheduleTypeAdapter;
import com.zenmeza.cn.entity.ScheduleType;

import java.util.ArrayList;
import java.util.List;

public class ScheduleTypeDialog extends Dialog {
	
	Context context;
	ListView listView;
	TextView titleView;
	
	ScheduleTypeAdapter adapter;
	List<ScheduleType> scheduleTypes;
	AdapterView.OnItemClickListener onItemClickListener;

	public ScheduleTypeDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_scheduletype_dialog);
		getWindow().setLayout( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		initViews();
	} 
	
	private void initViews() {
		listView = (ListView) findViewById(R.id.scheduletype_search_dialog_lv);
		// The list has its own id, but the title reuses the product_search_dialog_title id.
		titleView = (TextView) findViewById(R.id.product_search_dialog_title);
		// The adapter is bound to this list once, and setScheduleTypes clears and refills it so
		// that reference stays valid.
		scheduleTypes = new ArrayList<ScheduleType>();
		adapter = new ScheduleTypeAdapter(context, scheduleTypes);
		listView.setAdapter(adapter);
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
		this.onItemClickListener = itemClickListener;
		listView.setOnItemClickListener(onItemClickListener);
	}

	/**
	 * Copies the given items in and redraws. An empty list empties the view, and null throws from
	 * addAll.
	 */
	public void setScheduleTypes(List<ScheduleType> scheduleTypes) {
		this.scheduleTypes.clear();
		this.scheduleTypes.addAll(scheduleTypes);
		adapter.notifyDataSetChanged();
	}
	
	public void setTitleText(String titleText) {
		titleView.setText(titleText);
	}

}
