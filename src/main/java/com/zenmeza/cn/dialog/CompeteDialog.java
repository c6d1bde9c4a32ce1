/*
 * Lists Compete entries in a full-width dialog with a title and passes row taps to an item
 * listener the caller supplies. onCreate builds one CompeteListAdapter over an internal list, so
 * all later updates go through setCompetes, which must follow show() or create().
 */
package com.zenmeza.cn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.CompeteListAdapter;
import com.zenmeza.cn.entity.Compete;

import java.util.ArrayList;
import java.util.List;

public class CompeteDialog extends Dialog {
	Context context;
	ListView listView;
	TextView titleView;
	List<Compete> competes;
	CompeteListAdapter adapter;
	AdapterView.OnItemClickListener itemClickListener;

	public CompeteDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.widget_product_search_result);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		initViews();
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.product_search_dialog_lv);
		titleView = (TextView) findViewById(R.id.product_search_dialog_title);
		// The dialog owns this list and gives it to the adapter once; the list is only ever
		// changed in place, so the adapter keeps seeing the same object.
		competes = new ArrayList<Compete>();
		adapter = new CompeteListAdapter(context, competes);
		listView.setAdapter(adapter);
	}

	public void setItemClickListener(AdapterView.OnItemClickListener itemClickL) {
		itemClickListener = itemClickL;
		listView.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Copies the entries instead of keeping the caller's list, so later edits to that list do not
	 * show until setCompetes is called again; a null argument throws in addAll.
	 */
	public void setCompetes(List<Compete> competes) {
		this.competes.clear();
		this.competes.addAll(competes);
		adapter.notifyDataSetChanged();
	}

	public void setTitleText(String text) {
		titleView.setText(text);
	}

}
