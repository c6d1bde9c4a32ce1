/*
 * Lists Depart entries in a full-width dialog with a header text and reports taps to an item
 * listener the caller supplies. The mode string and the int titleView are fixed at construction
 * and given to DepartAdapter when onCreate builds it, so they cannot change afterwards. setDeparts
 * refreshes the adapter's list in place, and getDepart reads rows back through the adapter.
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
import com.zenmeza.cn.adapter.DepartAdapter;
import com.zenmeza.cn.entity.Depart;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:部门列表
 */
public class DepartDialog extends Dialog {
	Context context;
	ListView listView;
	TextView filterText;
	List<Depart> departs;
	DepartAdapter adapter;
	AdapterView.OnItemClickListener itemClickListener;

	// passed on to the adapter
	String mode;
	/**
	 * Held as an int and used only as the last DepartAdapter constructor argument.
	 */
	int titleView;

	public DepartDialog(Context context, int theme, String mode, int titleView) {
		super(context, theme);
		this.context = context;
		this.mode = mode;
		this.titleView = titleView;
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
		filterText = (TextView) findViewById(R.id.product_search_dialog_title);
		departs = new ArrayList<Depart>();
		adapter = new DepartAdapter(context, departs,mode,titleView);
		listView.setAdapter(adapter);
	}

	public void setItemClickListener(
			AdapterView.OnItemClickListener itemClickL) {
		itemClickListener = itemClickL;
		listView.setOnItemClickListener(itemClickListener);
	}

	public void setDeparts(List<Depart> departs) {
		this.departs.clear();
		this.departs.addAll(departs);
		adapter.notifyDataSetChanged();
	}

	public void setTitleText(String text) {
		filterText.setText(text);
	}

	/**
	 * Delegates straight to the adapter, which holds the same list object that setDeparts refills.
	 */
	public Depart getDepart(int position) {
		return adapter.getDepart(position);
	}

}
