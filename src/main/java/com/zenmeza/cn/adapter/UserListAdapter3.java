/*
 * Customer list grouped by the first pinyin letter and shown on the shared user-row layout. A
 * row's heading is visible when its letter, from PinyinHelper.getFirstLetter, differs from the
 * previous row's letter, so the grouping relies on the list being ordered by letter.
 * getPositionForSection finds the first row with a given letter for fast scrolling, and
 * getSectionForPosition treats each position as its own section. refreshList swaps in a new list
 * and redraws.
 */
package com.zenmeza.cn.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.util.PinyinHelper;

import java.util.ArrayList;
import java.util.List;

public class UserListAdapter3 extends BaseAdapter implements SectionIndexer {

	Context context;
	UserViewHolder holder = null;
	List<Custom> customs = new ArrayList<Custom>();

	public UserListAdapter3(Context context, List<Custom> customs) {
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
			holder = new UserViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_userlistitem, null);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.contact_title_tv);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.user_name);
			holder.addressView = (TextView) convertView
					.findViewById(R.id.user_address);
			holder.chargeView = (TextView) convertView
					.findViewById(R.id.user_charge);
			convertView.setTag(holder);
		} else {
			holder = (UserViewHolder) convertView.getTag();
		}

		if (customs != null && customs.size() > 0) {
			holder.titleView.setVisibility(View.VISIBLE);
			String pinyin = PinyinHelper.getFirstLetter(((Custom) getItem(position))
					.getPinyin());
			Custom custom = (Custom) getItem(position);
			// Row 0 always shows its heading because it has no previous row to compare with.
			if (position == 0) {
				holder.titleView.setVisibility(View.VISIBLE);
				holder.titleView.setText(pinyin);
			} else {
				// Both letters are trimmed before comparing. For example, letters C, C, D show
				// headings on rows 0 and 2 only.
				if (pinyin
						.toString()
						.trim()
						.equals(PinyinHelper.getFirstLetter(
								((Custom) getItem(position - 1)).getPinyin()).toString()
								.trim())) {
					holder.titleView.setVisibility(View.GONE);
					holder.titleView.setText(pinyin);
				} else {
					holder.titleView.setVisibility(View.VISIBLE);
					holder.titleView.setText(pinyin);
				}

			}

			holder.nameView.setText(custom.getCustName());
			// A null or empty address shows the placeholder text.
			holder.addressView
					.setText(TextUtils.isEmpty(custom.getCustAddr()) ? "暂无客户地址"
							: custom.getCustAddr());
			holder.chargeView.setText(custom.getUserName());

		}
		return convertView;
	}

	private class UserViewHolder {
		TextView titleView;
		TextView nameView;
		TextView addressView;
		TextView chargeView;
	}

	@Override
	public int getPositionForSection(int section) {
		// Returns the first row whose upper-cased letter equals section as a character code, or -1
		// if no row matches or the list is empty.
		if (customs != null && customs.size() > 0) {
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
		return null;
	}
}
