/*
 * Lists the reasons a chance can be closed in a full-width dialog and reports the tapped row to an
 * item listener the caller supplies. The list view and title are found in onCreate, so setReasons,
 * setItemClickListener and setTitleText must follow show() or create(). Each setReasons call
 * builds a fresh ReasonAdapter over the caller's list and attaches it, while a separate copy is
 * kept in the reasons field.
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
import com.zenmeza.cn.entity.ChanceStateBean;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:关闭机会原因
 */
public class CloseReasonDialog extends Dialog {
	Context context;
	ListView listView;
	TextView titleView;
	List<ChanceStateBean.ChanceCloseReasonList> reasons;
	private ReasonAdapter adapter;

	public CloseReasonDialog(Context context, int theme) {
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
		reasons = new ArrayList<ChanceStateBean.ChanceCloseReasonList>();
	}

	public void setItemClickListener(AdapterView.OnItemClickListener itemClickL) {
		listView.setOnItemClickListener(itemClickL);
	}

	/**
	 * The adapter keeps the caller's list itself, not the copy, so later edits to that list reach
	 * the rows once the adapter is notified; the copy in this.reasons is replaced on every call.
	 */
	public void setReasons(List<ChanceStateBean.ChanceCloseReasonList> reasons) {
		this.adapter = new ReasonAdapter(context, reasons);
		this.reasons.clear();
		this.reasons.addAll(reasons);
		this.adapter.setReasons(reasons);
		listView.setAdapter(this.adapter);
	}

	public void setTitleText(String text) {
		titleView.setText(text);
	}

	public class ReasonAdapter<Holder> extends BaseAdapter {

		private Context context;
		private List<ChanceStateBean.ChanceCloseReasonList> reasons;

		public ReasonAdapter(Context context,
				List<ChanceStateBean.ChanceCloseReasonList> reasons) {
			this.context = context;
			this.reasons = reasons;
		}

		public void setReasons(
				List<ChanceStateBean.ChanceCloseReasonList> reasons) {
			this.reasons = reasons;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Null and empty lists both give zero rows, so the dialog shows an empty list instead
			// of failing.
			return reasons != null && reasons.size() > 0 ? reasons.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return reasons.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled: a new row is inflated and its TextView cached in a ViewHolder2 tag
		 * only when convertView is null; otherwise the tag is reused, which skips another
		 * findViewById.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup group) {
			ViewHolder2 holder2;
			if (convertView == null) {
				holder2 = new ViewHolder2();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.layout_selecte_chance_state_item, null);
				holder2.textView = (TextView) convertView
						.findViewById(R.id.tv_text);
				convertView.setTag(holder2);
			} else {
				holder2 = (ViewHolder2) convertView.getTag();
			}
			holder2.textView.setText(reasons.get(position).text);
			return convertView;
		}

		private class ViewHolder2 {
			TextView textView;
		}
	}

}
