/*
 * Lists Custom records, each row showing a name, an address, a checkbox and a pinyin-letter title.
 * The title is hidden when the row's first pinyin character matches the row above. Checkbox state
 * is a Boolean list read by position. The constructor presets it from customMap, keyed by custId,
 * so a customer already in the map starts checked. toggleChecked flips one position and redraws,
 * and getPositionForSection finds the first row for a letter.
 */
package com.zenmeza.cn.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.Custom;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CustomSelectAdapter extends BaseAdapter implements SectionIndexer {

	/**
	 * Held by reference from the constructor; may be null as far as getCount is concerned.
	 */
	private List<Custom> customs;

	Context context;
	List<Boolean> checkedStates;
	/**
	 * Keyed by custId; it is read only in the constructor to decide which rows start checked.
	 */
	Map<String, Custom> customMap;
	
	public CustomSelectAdapter(Context context, List<Custom> customs, Map<String, Custom> customMap) {
		this.context = context;
		this.customs = customs;
		checkedStates = new ArrayList<Boolean>();
		this.customMap = customMap;
		initChecked();
		// For each customer, inserts at position i a state that is true when customMap has an
		// entry for its custId, and false otherwise.
		for(int i=0;i<customs.size();i++){
			Custom custom = customMap.get(customs.get(i).getCustId());
			if(custom != null){
				checkedStates.add(i,true);
			}else{
				checkedStates.add(i,false);
			}
		}
	}

	private void initChecked() {
		for (int i = 0; i < customs.size(); i++) {
			checkedStates.add(false);
		}
	}

	@Override
	public int getCount() {
		// A null list yields zero rows instead of an exception.
		return customs == null?0:customs.size();
	}

	@Override
	public Object getItem(int value) {
		return customs.get(value);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		view = convertView;
		// Only a freshly inflated row gets a new holder; recycled rows keep theirs in the tag.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.select_custom_more_item, null);
			CustomSelectHolder customSelectHolder = new CustomSelectHolder();
			customSelectHolder.titleView = (TextView) view
					.findViewById(R.id.contact_title_tv);
			customSelectHolder.nameView = (TextView) view.findViewById(R.id.tv_custom_name);
			customSelectHolder.addressView = (TextView) view
					.findViewById(R.id.tv_custom_address);
			customSelectHolder.checkBox = (CheckBox) view
					.findViewById(R.id.checkBox_adduser);

			view.setTag(customSelectHolder);
		}
		CustomSelectHolder customSelectHolder = (CustomSelectHolder) view
				.getTag();

		Custom custom = customs.get(position);
		if (customs.size() > 0) {// 显示字母的分类
			customSelectHolder.titleView.setVisibility(View.VISIBLE);
			// Rows with empty pinyin skip the letter logic entirely, so their title text is not
			// rewritten.
			if (!TextUtils.isEmpty(custom.getPinyin())) {
				String currentStr = "" + custom.getPinyin().charAt(0);
				// The first row always shows its letter, since there is no row above it to compare
				// with.
				if (position == 0) {
					customSelectHolder.titleView.setVisibility(View.VISIBLE);
					customSelectHolder.titleView.setText(currentStr);
				} else {
					Custom custom1 = customs.get(position - 1);
					// A previous row with empty pinyin never hides the header.
					if (custom1 != null && !TextUtils.isEmpty(custom1.getPinyin())
							&& currentStr.toString().trim().equals(("" + custom1.getPinyin().charAt(0)).toString().trim())) {
						customSelectHolder.titleView.setVisibility(View.GONE);
						customSelectHolder.titleView.setText(currentStr);
					} else {
						customSelectHolder.titleView.setVisibility(View.VISIBLE);
						customSelectHolder.titleView.setText(currentStr);
					}
				}
			}
		}
		// Name and address are rebound on every call, so recycled rows never show stale text.
		customSelectHolder.nameView.setText(custom.getCustName());
		customSelectHolder.addressView.setText(custom.getCustAddr() );
		
		// Set both ways so a recycled row doesn't keep the previous row's checkbox.
		if (checkedStates.get(position)) {
			customSelectHolder.checkBox.setChecked(true);
		} else {
			customSelectHolder.checkBox.setChecked(false);
		}
		
		return view;
	}

	/**
	 * 获得指定字母在ListView中的位置
	 */
	@Override
	public int getPositionForSection(int section) {
		// Starts at index 0 and returns the first row whose upper-cased first pinyin character
		// equals section, or -1.
		if (customs != null && customs.size() > 0) {
			for (int i = 0; i < customs.size(); i++) {
				// Rows with empty pinyin are skipped, so they can never be a jump target.
				Custom v = (Custom)getItem(i);
				if (TextUtils.isEmpty(v.getPinyin())) {
					continue;
				}
				char firstChar = v.getPinyin().toUpperCase()
						.charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
			return -1;
		} else {
			return -1;
		}
	}

	/**
	 * 根据ListView位置获取分类字母号匹配的位置
	 */
	@Override
	public int getSectionForPosition(int sectionPosition) {
		// The position is returned unchanged; no section mapping is done.
		return sectionPosition;
	}

	@Override
	public Object[] getSections() {
		return null;
	}



	public class CustomSelectHolder {
		public TextView titleView, nameView, addressView;
		public CheckBox checkBox;
	}

	/**
	 * Flips the state at position, redraws, and returns the new state.
	 */
	public boolean toggleChecked(int position) {
		if (checkedStates.get(position)) {
			checkedStates.set(position, false);
		} else {
			checkedStates.set(position, true);
		}
		notifyDataSetChanged();
		return checkedStates.get(position);
		
	}

}
