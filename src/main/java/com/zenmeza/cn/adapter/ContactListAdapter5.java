/*
 * Feeds a ListView of contacts, where each row has a checkbox and a letter title that shows only
 * when the row's first letter differs from the row above. Checkbox state lives in checkedStates, a
 * Boolean list kept index-aligned with contacts. syncChecked copies in a selection by user id, and
 * toggleChecked flips one row; both then ask the list to redraw. getPositionForSection maps a
 * letter to the first row whose name starts with it, so a side index can jump there.
 */
package com.zenmeza.cn.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.Contact;
import com.zenmeza.cn.util.PinyinHelper;

import java.util.ArrayList;
import java.util.List;

public class ContactListAdapter5 extends BaseAdapter implements SectionIndexer {

	/**
	 * The constructor replaces this with the caller's list, which is held by reference, not
	 * copied.
	 */
	private List<Contact> contacts = new ArrayList<Contact>();

	Context context;
	/**
	 * initChecked fills this with one false per contact at construction, so entry i is the
	 * checkbox state of contacts.get(i).
	 */
	List<Boolean> checkedStates;
	/**
	 * Inflated once from item_contact_search_error; getView returns it for position 0 when
	 * contacts is empty, and it never holds a row holder tag.
	 */
	View headerView;

	public ContactListAdapter5(Context context, List<Contact> contacts) {
		this.context = context;
		this.contacts = contacts;
		checkedStates = new ArrayList<Boolean>();
		// The cast means the context passed in must be an Activity, otherwise a ClassCastException
		// is thrown here.
		headerView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_contact_search_error, null);
		initChecked();
	}

	private void initChecked() {
		for (int i = 0; i < contacts.size(); i++) {
			checkedStates.add(false);
		}
	}

	/**
	 * For each contact, scans selectedDeps for an equal user id; a match sets true and ends that
	 * scan. Example: contacts with ids A and B and a selection of [B] give A false and B true. If
	 * selectedDeps is empty the inner loop never runs, so every state keeps its old value.
	 */
	public void syncChecked(List<Contact> selectedDeps) {

		for (int i = 0; i < contacts.size(); i++) {
			for (int j = 0; j < selectedDeps.size(); j++) {
				if (contacts.get(i).getUserId()
						.equals(selectedDeps.get(j).getUserId())) {
					checkedStates.set(i, true);
					break;
				}
				// Runs for each non-matching entry before a match, so a contact ends false only
				// when no entry in selectedDeps matches it.
				checkedStates.set(i, false);
			}
		}

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int value) {
		return contacts.get(value);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if(contacts.size() == 0 && position == 0){
			view = headerView;
		}else{
			view = convertView;
			// A recycled convertView may be the shared headerView, which has no ContactListHolder
			// tag, so it is dropped and a fresh row is inflated.
			if(view == headerView){
				view = null;
			}
			ContactListHolder contactListHolder;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.contact_list_item, null);
				contactListHolder = new ContactListHolder();
				contactListHolder.sectionView = (TextView) view
						.findViewById(R.id.contact_title_tv1);
				contactListHolder.nameView = (TextView) view.findViewById(R.id.contact_name);
				contactListHolder.companyView = (TextView) view
						.findViewById(R.id.contact_company_name);
				contactListHolder.checkBox= (CheckBox)view.findViewById(R.id.select_up_checkbox);
				contactListHolder.selectLayout=(LinearLayout)view.findViewById(R.id.RelativeLayout_selectcontact);
				contactListHolder.arrowView = view.findViewById(R.id.l_arrowright);
				// Visibility is forced only at inflation; rebinding a recycled row never changes
				// it.
				contactListHolder.checkBox.setVisibility(View.VISIBLE);
				contactListHolder.selectLayout.setVisibility(View.VISIBLE);
				view.setTag(contactListHolder);
			} else {
				contactListHolder = (ContactListHolder) view.getTag();
			}

			// The title is hidden when this row's first letter equals the previous row's. Example:
			// names with letters L, L, W give titles on rows 0 and 2, and none on row 1.
			if (contacts.size() > 0) {// 显示字母的分类
				String currentStr = PinyinHelper.getFirstLetter(((Contact) getItem(position)).getRealName());
				if (position >= 1) {
					String previewStr = PinyinHelper.getFirstLetter(((Contact) getItem(position - 1)).getRealName());
					if (currentStr.equals(previewStr)) {
						contactListHolder.sectionView.setVisibility(View.GONE);
						contactListHolder.nameView.setText(((Contact) this.getItem(position)).getRealName());
					} else {
						contactListHolder.sectionView.setVisibility(View.VISIBLE);
						contactListHolder.sectionView.setText(currentStr);
						contactListHolder.nameView.setText(((Contact) this.getItem(position))
								.getRealName());
					}
				} else {
					contactListHolder.sectionView.setVisibility(View.VISIBLE);
					contactListHolder.sectionView.setText(currentStr);
					contactListHolder.nameView.setText(((Contact) this.getItem(position))
							.getRealName());
				}

				// Both states are set explicitly, because a recycled row still carries the
				// checkbox state of the row it showed before.
				if (checkedStates.get(position)) {
					contactListHolder.checkBox.setChecked(true);
				} else {
					contactListHolder.checkBox.setChecked(false);
				}

				contactListHolder.companyView.setText(((Contact) this
						.getItem(position)).getCompName());
			}
		}
		return view;
	}

	/**
	 * 获得指定字母在ListView中的位置
	 */
	@Override
	public int getPositionForSection(int section) {
		if (contacts != null && contacts.size() > 0) {
			// Compares the upper-cased first letter of each real name, starting at index 0.
			// Returns -1 when nothing matches or the list is empty.
			for (int i = 0; i < contacts.size(); i++) {
				// section is compared as a char code, for example 'W' is 87; upper-casing lets
				// lower-case letters from PinyinHelper match.
				char firstChar = PinyinHelper.getFirstLetter(contacts.get(i).getRealName()).toUpperCase().charAt(0);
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
		// Returns null, so the adapter supplies no section labels of its own.
		return null;
	}



	public class ContactListHolder {
		public TextView sectionView, nameView, companyView;
		public CheckBox checkBox;
		public View arrowView;
		private LinearLayout selectLayout;
	}

	/**
	 * Flips the stored state, redraws, and returns the new state so the caller can react to it.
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
