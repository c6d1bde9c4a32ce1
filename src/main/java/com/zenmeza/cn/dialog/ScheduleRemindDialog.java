/*
 * Shows a titled, full-width list of schedule reminder entries, filled by setScheduleReminds, and
 * passes taps to the caller's item listener. It shares the company-product list layout and its ids
 * with other list dialogs. Views and adapter are created in onCreate, so the setters need the
 * dialog shown or created first.
 */
package com.zenmeza.cn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.ScheduleMessageWordAdapter;
import com.zenmeza.cn.entity.ScheduleRemind;

import java.util.ArrayList;
import java.util.List;

public class ScheduleRemindDialog extends Dialog {

	Context context;
	ListView listView;
	TextView titleView;

	private ScheduleMessageWordAdapter adapter;
	private List<ScheduleRemind> scheduleReminds;
	AdapterView.OnItemClickListener onItemClickListener;

	public ScheduleRemindDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_companyproduct);
		// -1 is MATCH_PARENT for the width and -2 is WRAP_CONTENT for the height.
		getWindow().setLayout(-1, -2);
		initViews();
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.product_search_dialog_lv);
		titleView = (TextView) findViewById(R.id.product_search_dialog_title);
		scheduleReminds = new ArrayList<ScheduleRemind>();
		adapter = new ScheduleMessageWordAdapter(context, scheduleReminds);
		listView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
		listView.setOnItemClickListener(this.onItemClickListener);
	}

	/**
	 * Refills the adapter's own list in place with a copy of the given items and redraws; a null
	 * list throws.
	 */
	public void setScheduleReminds(List<ScheduleRemind> scheduleReminds) {
		this.scheduleReminds.clear();
		this.scheduleReminds.addAll(scheduleReminds);
		adapter.notifyDataSetChanged();
	}

	public void setTitleText(String titleText) {
		titleView.setText(titleText);
	}
}
