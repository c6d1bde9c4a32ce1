/*
 * Lists departments grouped under initial-letter headers. Each row shows the department name, its
 * member count and a button that opens that department's user list. A header appears when a
 * department's pinyin initial differs from the previous row's, and getPositionForSection lets a
 * letter index jump to the first department with a given initial.
 */
package com.zenmeza.cn.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.DepartUserListActivity;
import com.zenmeza.cn.entity.Depart;
import com.zenmeza.cn.util.PinyinHelper;

import java.util.List;

public class DepartListAdapter extends BaseAdapter implements SectionIndexer {
	Context context;
	List<Depart> departs;

	@Override
	public Object getItem(int position) {
		return getDepart(position);
	}

	public DepartListAdapter(Context context, List<Depart> departs) {
		super();
		this.context = context;
		this.departs = departs;
	}

	@Override
	public int getCount() {
		return departs.size();
	}

	public Depart getDepart(int index) {
		return departs.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DepartViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_contact_depart, null);
			holder = new DepartViewHolder();
			holder.titleView = (TextView) convertView
					.findViewById(R.id.contact_depart_title_tv);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.contect_depart_txtName);
			holder.countView = (TextView) convertView
					.findViewById(R.id.contect_depart_txtName_num);
			holder.actionButton = (ImageButton) convertView
					.findViewById(R.id.contect_depart_btn);
			convertView.setTag(holder);
		} else {
			holder = (DepartViewHolder) convertView.getTag();
		}
		// Every department needs a non-empty pinyin, because charAt(0) is read both here and for
		// the row before. Row 0 always shows its header; a later row shows one only when its
		// initial differs from the previous row's.
		final Depart depart = departs.get(position);
		String currentStr = "" + depart.getPinyin().charAt(0);
		if (position == 0) {
			holder.titleView.setVisibility(View.VISIBLE);
			holder.titleView.setText(currentStr);
		} else {
			String previewStr = PinyinHelper.getFirstLetter(""
					+ departs.get(position - 1).getPinyin().charAt(0));
			if (currentStr.equals(previewStr)) {
				holder.titleView.setVisibility(View.GONE);
				holder.titleView.setText(currentStr);
			} else {
				holder.titleView.setVisibility(View.VISIBLE);
				holder.titleView.setText(currentStr);
			}
		}
		holder.nameView.setText(depart.getName());
		// A null count shows 0. Any other value goes through Integer.parseInt, which throws
		// NumberFormatException for text that is not a whole number. Example: "12" displays as
		// (12人).
		int count = depart.getNum() == null ? 0 : Integer.parseInt(depart
				.getNum());
		holder.countView.setText("(" + count + "人)");
		// The click opens DepartUserListActivity with the department name as the title extra and
		// the department itself under "bean".
		holder.actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, DepartUserListActivity.class);
				intent.putExtra("titleName", depart.getName());
				intent.putExtra("bean", depart);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	private class DepartViewHolder {
		TextView titleView;
		TextView nameView;
		TextView countView;
		ImageButton actionButton;
	}

	/**
	 * No section labels are supplied and every position maps to section 0; only
	 * getPositionForSection returns real data.
	 */
	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < departs.size(); i++) {
			if (departs.get(i).getPinyin().toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}
}
