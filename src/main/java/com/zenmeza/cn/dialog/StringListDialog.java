/*
 * Shows a titled, full-width list of plain strings and reports the tapped row to an item listener
 * the caller supplies. onCreate only finds the views; no adapter exists until setItems builds a
 * StringAdapter over the caller's list and attaches it, so setItems, setItemClickListener and
 * setTitleText must follow show() or create().
 */
package com.zenmeza.cn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:字符串列表
 */
public class StringListDialog extends Dialog {
	Context context;
	ListView listView;
	List<String> items;
	TextView titleView;
	private StringAdapter adapter;

	AdapterView.OnItemClickListener itemClickListener;

	public StringListDialog(Context context, int theme) {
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
		items = new ArrayList<String>();
	}

	public void setItemClickListener(AdapterView.OnItemClickListener itemClickL) {
		itemClickListener = itemClickL;
		listView.setOnItemClickListener(itemClickListener);
	}

	/**
	 * A new adapter is made on every call and takes the caller's list by reference, not the copy
	 * in this.items; setItems on the new adapter sets that same list again before it is attached.
	 */
	public void setItems(List<String> items) {
		this.adapter = new StringAdapter(context, items);
		this.items.clear();
		this.items.addAll(items);
		this.adapter.setItems(items);
		listView.setAdapter(this.adapter);
	}

	public void setTitleText(String text) {
		titleView.setText(text);
	}

	public class StringAdapter<Holder> extends BaseAdapter {

		/**
		 * This empty list is replaced by the constructor's argument, so a null list passed in
		 * stays null and getCount then reports zero rows.
		 */
		private List<String> items = new ArrayList<String>();
		private Context context;

		public StringAdapter(Context context, List<String> items) {
			this.context = context;
			this.items = items;
		}

		public void setItems(List<String> items) {
			this.items = items;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items != null && items.size() > 0 ? items.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates layout_expand_form_item only when no recycled view is given and caches its
		 * TextView in the tag; a recycled row reuses the cached view, and each row shows
		 * items.get(position) as its text.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup group) {
			ViewHolder2 holder2;
			if (convertView == null) {
				holder2 = new ViewHolder2();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.layout_expand_form_item, null);
				holder2.textView = (TextView) convertView
						.findViewById(R.id.tv_text);
				convertView.setTag(holder2);
			} else {
				holder2 = (ViewHolder2) convertView.getTag();
			}
			holder2.textView.setText(items.get(position));
			return convertView;
		}

		private class ViewHolder2 {
			TextView textView;
		}
	}

}
