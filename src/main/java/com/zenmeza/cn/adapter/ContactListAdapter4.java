/*
 * Lists contacts under first-letter headers taken from each contact's pinyin, with a single-choice
 * checkbox, and shows one shared placeholder row when the list is empty. For an empty list
 * getCount reports one row, and getView returns the prepared emptyView for that row instead of a
 * contact row. A recycled emptyView is thrown away before binding, because it has no holder.
 * getPositionForSection lets an alphabet index jump to the first contact whose pinyin starts with
 * a given letter. setContacts and setSelectedPosition both store their value and then redraw the
 * list.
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
import com.zenmeza.cn.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ContactListAdapter4 extends BaseAdapter implements SectionIndexer{
	 
	Context context;
    /**
     * Inflated once in the constructor and returned for every empty-list render; it carries no
     * ContactViewHolder tag.
     */
    View emptyView;
	
	List<Contact> contacts = new ArrayList<Contact>();
	private int selectedPosition = -1;
	public ContactListAdapter4(Context c, List<Contact> contacts) {
		this.context = c;
		this.contacts = contacts;
		// The context must be an Activity, because the placeholder is inflated with that cast.
		emptyView = ((Activity) context).getLayoutInflater().inflate(
				R.layout.item_contact_search_error, null);
	}
	
	/**
	 * Replaces the whole list and redraws. An empty list switches the view to the placeholder row.
	 */
	public void setContacts(List<Contact> contacts){
		this.contacts = contacts;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// an empty list still shows one placeholder row
		return contacts.size()>0?contacts.size():1;
	}

	@Override
	public Object getItem(int position) {
		// When the list is empty, getCount still reports one row but this method has nothing at
		// index 0. getView checks the size first, so it never calls this for the placeholder.
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(contacts.size()==0&&position==0){
			TextView tv = (TextView)emptyView.findViewById(R.id.null_item_layout_tv);
			tv.setText("暂无联系人，请先新建联系人");
			return emptyView;
		}
		// The placeholder has no holder tag. Setting the view to null forces a fresh contact row
		// to be inflated, so the holder lookup below never casts a null tag.
		if(convertView==emptyView){
			convertView = null;
		}
		ContactViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.contact_list_item, null);
			viewHolder = new ContactViewHolder();

			viewHolder.pinyinTitleText = (TextView) convertView
					.findViewById(R.id.contact_title_tv1);
			viewHolder.nameText = (TextView) convertView
					.findViewById(R.id.contact_name);
			viewHolder.companyNameText = (TextView) convertView
					.findViewById(R.id.contact_company_name);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.select_up_checkbox);
			viewHolder.selectLayout = (LinearLayout) convertView.findViewById(R.id.RelativeLayout_selectcontact);
            viewHolder.arrowIcon = convertView.findViewById(R.id.l_arrowright);
			// The checkbox and its selection area are made visible once, when the row is inflated,
			// so recycled rows keep them visible.
			viewHolder.checkBox.setVisibility(View.VISIBLE);
			viewHolder.selectLayout.setVisibility(View.VISIBLE);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ContactViewHolder) convertView.getTag();
		}
		
		// This guard skips binding if the list is empty when a contact row is drawn, and the row
		// is returned as it stands.
		if(contacts.size()>0){
			// A header is shown on row 0 and wherever the first letter changes from the row above.
			// With pinyin "li", "liu", "ma", rows 0 and 2 show "L" and "M" and row 1 hides its
			// header. Groups are contiguous only if the list is sorted by pinyin.
			String title = firstLetter(((Contact)getItem(position)).getPinyin());
			if(position>=1){
	 		 	if (title.equals(firstLetter(((Contact)getItem(position -1)).getPinyin()))) {
					viewHolder.pinyinTitleText.setVisibility(View.GONE);
					viewHolder.nameText.setText(((Contact)getItem(position)).getRealName());
				} else {
					viewHolder.pinyinTitleText.setVisibility(View.VISIBLE);
					viewHolder.pinyinTitleText.setText(title);
					viewHolder.nameText.setText(((Contact)getItem(position)).getRealName());
				}
			}else { 
			   viewHolder.pinyinTitleText.setVisibility(View.VISIBLE);
			   viewHolder.pinyinTitleText.setText(title);
			   viewHolder.nameText.setText(((Contact)getItem(position)).getRealName());
			}
		    viewHolder.companyNameText.setText(((Contact)getItem(position)).getCompName());

			if (position == selectedPosition) {
				viewHolder.checkBox.setChecked(true);
			} else {
				viewHolder.checkBox.setChecked(false);
			}
		}
		return convertView;
	}
	
	/**
	 * Null or empty pinyin yields "", so such contacts share one group whose header text is empty.
	 */
	private String firstLetter(String pinyin){
		if(StringUtil.isNotEmpty((Object) pinyin)){
			return pinyin.substring(0, 1).toUpperCase();
		}
		return "";
	}
	
	@Override
	public int getSectionForPosition(int arg0) {
		// Returns 0 for every position.
		return 0;
	}

	@Override
	public int getPositionForSection(int arg0) {
		// Scans linearly and compares the upper-cased first character of each pinyin with the
		// section value as a char code. Section 'M' (77) matches "ma" or "Mo". Returns -1 when no
		// contact matches, and skips contacts without pinyin.
		for(int index=0;index < contacts.size(); index++){
			String pinyin = ((Contact) getItem(index)).getPinyin();
			if(pinyin == null || "".equals(pinyin)) continue;
			if(pinyin.toUpperCase().charAt(0) == arg0){
				return index;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		// Returns null, so there is no section array to show.
		return null;
	}
	
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		notifyDataSetChanged();
	}
	
	public class ContactViewHolder {
		public TextView pinyinTitleText;
		public TextView nameText, companyNameText;
		public CheckBox checkBox;
        public View arrowIcon;
		private LinearLayout selectLayout;
	}
	
}
