/*
 * Single-choice customer list grouped under first-letter headings, with SectionIndexer support. A
 * row shows its heading when its first letter, taken by PinyinHelper.getFirstLetter from the
 * customer's pinyin, differs from the previous row's letter. Headings therefore appear once per
 * group only if the list is ordered by that letter. The one checked row is selectedPosition, set
 * through setSelectedPosition; refreshList swaps in a new list. Both methods trigger a redraw.
 */
package com.zenmeza.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.util.PinyinHelper;

import java.util.List;

public class SelectClientAdapter extends BaseAdapter implements SectionIndexer {

	Context context;
	List<Custom> customs;
	/**
	 * A single field, overwritten on every getView call, that only refers to the row currently
	 * being bound.
	 */
	private ClientViewHolder holder;
	List<String> sectionList;
	/**
	 * -1 matches no position, so no row is checked.
	 */
	int selectedPosition = -1;

	public SelectClientAdapter(Context context, List<Custom> customs) {
		this.context = context;
		this.customs = customs;
	}

	public void refreshList(List<Custom> customs) {
		this.customs = customs;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null or empty list gives zero rows.
		if (customs != null && customs.size() > 0) {
			return customs.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return customs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ClientViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_select_client_user, null);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.select_client_title_tv);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.select_client_user_name);
			holder.addressView = (TextView) convertView
					.findViewById(R.id.select_client_user_address);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.select_client_checkbox);
			holder.chargeView = (TextView) convertView
					.findViewById(R.id.select_charge_);
			convertView.setTag(holder);
		}

		holder = (ClientViewHolder) convertView.getTag();
		if (customs != null && customs.size() > 0) {
			String pinyin = PinyinHelper.getFirstLetter(((Custom) getItem(position))
					.getPinyin());
			Custom custom = (Custom) getItem(position);
			// For example, first letters A, A, B show headings on rows 0 and 2; row 1 hides its
			// heading because it matches row 0.
			if (position == 0) {
				holder.titleView.setVisibility(View.VISIBLE);
				holder.titleView.setText(pinyin);
			} else {
				if (pinyin.trim().equals(PinyinHelper.getFirstLetter(
						((Custom) getItem(position - 1)).getPinyin()).trim())) {
					holder.titleView.setVisibility(View.GONE);
					holder.titleView.setText(pinyin);
				} else {
					holder.titleView.setVisibility(View.VISIBLE);
					holder.titleView.setText(pinyin);
				}

			}
			// The checkbox is set on every bind so a recycled row cannot keep a stale tick.
			if (position == selectedPosition) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
			holder.nameView.setText(custom.getCustName());
			// An empty or null address shows a fixed placeholder text instead.
			if ("".equals(custom.getCustAddr()) || custom.getCustAddr() == null) {
				holder.addressView.setText("暂无客户地址");
			} else {
				holder.addressView.setText(custom.getCustAddr());
			}
			
			holder.chargeView.setText(custom.getUserName());

		}
		return convertView;
	}

	/**
	 * Only one position can be checked at a time; passing -1 clears the check.
	 */
	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
		notifyDataSetChanged();
	}

	private class ClientViewHolder {
		TextView titleView;
		TextView nameView;
		TextView addressView;
		CheckBox checkBox;
		TextView chargeView;
	}

	@Override
	public int getPositionForSection(int section) {
		if (sectionList != null && sectionList.size() > 0) {
			// Scans for the first customer whose upper-cased first letter equals section as a
			// character code; for example, 66 matches 'B'.
			for (int i = 0; i < getCount(); i++) {
				if (PinyinHelper
						.getFirstLetter(((Custom) getItem(i)).getPinyin())
						.toUpperCase().charAt(0) == section) {
					return i;
				}
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Each position is reported as its own section.
		return position;
	}

	@Override
	public Object[] getSections() {
		return sectionList.toArray();
	}

}
