/*
 * Lets the user pick one CustomTypeAndRank entry from a titled, full-width list dialog and reports
 * the tapped row to an item listener the caller supplies. The list and title come from onCreate,
 * so setTypes, setItemClickListener and setTitleText must follow show() or create().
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
import com.zenmeza.cn.adapter.CustomTypeRankAdapter;
import com.zenmeza.cn.entity.CustomTypeAndRank;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:选择自定义类型Dialog
 */
public class CustomTypeDialog extends Dialog {
	Context context;
	ListView listView;
	TextView titleView;
	List<CustomTypeAndRank> types;
	private CustomTypeRankAdapter adapter;

	AdapterView.OnItemClickListener itemClickListener;

	public CustomTypeDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.widget_companyproduct);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		initViews();
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.product_search_dialog_lv);
		titleView = (TextView) findViewById(R.id.product_search_dialog_title);
		types = new ArrayList<CustomTypeAndRank>();
	}

	public void setItemClickListener(AdapterView.OnItemClickListener itemClickL) {
		itemClickListener = itemClickL;
		listView.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Each call builds a new CustomTypeRankAdapter over the caller's list, hands it that list
	 * again together with mode through setData, and then attaches it, replacing any earlier
	 * adapter; mode is passed through unchanged, and the copy kept in this.types is refreshed
	 * alongside.
	 */
	public void setTypes(List<CustomTypeAndRank> types, int mode) {
		this.adapter = new CustomTypeRankAdapter(context, types);
		this.types.clear();
		this.types.addAll(types);
		this.adapter.setData(types, mode);
		listView.setAdapter(this.adapter);
	}

	public void setTitleText(String text) {
		titleView.setText(text);
	}

}
