/*
 * Shows a list of Custom entries with the customer name, address and a user name, plus a letter
 * header above the first entry of each letter group. The letter comes from
 * PinyinHelper.getFirstLetter on the customer name, and a header is shown when it differs from the
 * previous entry's letter, so the grouping only holds if the list is already ordered by that
 * letter. getPositionForSection lets an index bar jump to the first entry of a given letter.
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

public class CustomAdapter2 extends BaseAdapter implements SectionIndexer {

	Context context;
	private TextView headerView = null;
	private List<Custom> customs = new ArrayList<Custom>();

	public static List<Boolean> selections = null;
	
	public CustomAdapter2(Context context, List<Custom> customs) {
		this.context = context;
		this.customs = customs;
	}

	/**
	 * Keeps the given list reference and asks the attached view to rebind.
	 */
	public void setCustoms(List<Custom> customs) {
		this.customs = customs;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The list must be non-null here; null is not treated as empty.
		return customs.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		CustomViewHolder mHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_userlistitem, null);
			mHolder = new CustomViewHolder();
			mHolder.titleView = (TextView) convertView
					.findViewById(R.id.contact_title_tv);
			
			mHolder.nameView = (TextView) convertView
					.findViewById(R.id.user_name);
			mHolder.addressView = (TextView) convertView
					.findViewById(R.id.user_address);
			mHolder.chargeView = (TextView) convertView
					.findViewById(R.id.user_charge);
			
			convertView.setTag(mHolder);
		} else {
			mHolder = (CustomViewHolder) convertView.getTag();
		}

		Custom ctm = customs.get(position);
		String headerName = PinyinHelper.getFirstLetter(ctm
				.getCustName());
		
		// Example with letters A, A, B: position 0 shows A, position 1 matches its predecessor and
		// hides the header, position 2 differs and shows B.
		if (position == 0) {
			mHolder.titleView.setVisibility(View.VISIBLE);
			mHolder.titleView.setText(headerName);
		} else {
			String preHeaderName = PinyinHelper
					.getFirstLetter(customs.get(
							position - 1).getCustName());
			if (headerName.equals(preHeaderName)) {
				mHolder.titleView.setVisibility(View.GONE);
				mHolder.titleView.setText(headerName);
			} else {
				mHolder.titleView.setVisibility(View.VISIBLE);
				mHolder.titleView.setText(headerName);
			}
		}
		ctm.getPromoting();
		
		mHolder.nameView.setText(ctm.getCustName());
		// TextUtils.isEmpty is true for null or zero-length, so both cases get the placeholder
		// text.
		mHolder.addressView
				.setText(TextUtils.isEmpty(ctm.getCustAddr()) ? "暂无客户地址"
						: ctm.getCustAddr());
		mHolder.chargeView.setText(ctm.getUserName());
		
		return convertView;
	}

	public class CustomViewHolder {
		public TextView titleView;
		public TextView nameView;
		public TextView addressView;
		public TextView chargeView;
	}

	/**
	 * Scans from the top and returns the first index whose upper-cased first letter equals the
	 * section as a char code, e.g. section 'B' (66) finds the first B customer; -1 when none
	 * matches. Assumes getFirstLetter returns at least one character.
	 */
	@Override
	public int getPositionForSection(int section) {
		int position = -1;
		for (int i = 0; i < customs.size(); i++) {
			String letter = PinyinHelper.getFirstLetter(
					customs.get(i).getCustName()).toUpperCase();
			if (letter.charAt(0) == section) {
				position = i;
				break;
			}
		}
		return position;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
