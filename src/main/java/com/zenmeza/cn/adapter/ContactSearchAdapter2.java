/*
 * Lists contact search results with a pinyin letter header above the first row of each initial,
 * the contact's company and a checkbox. Initial check states come from a caller-supplied map keyed
 * by contact id as a string, and a contact found in it starts checked. When the result list is
 * empty, the adapter reports one row and returns a prebuilt "no contacts" view instead of a normal
 * row. toggleChecked flips a row's flag and redraws, and getPositionForSection maps a letter to
 * the first matching row.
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
import java.util.Map;

public class ContactSearchAdapter2 extends BaseAdapter implements SectionIndexer {
    Context context;
	private List<Contact> contacts = new ArrayList<Contact>();
	private int selectedPosition = -1;
    Map<String, Contact> contactMap;
    /**
     * One flag per contact, in the same order as contacts.
     */
    private List<Boolean> checked;	
    
	public ContactSearchAdapter2(Context context, List<Contact> contacts, Map<String, Contact> contactMap) {
		super();
		this.context = context;
		this.contacts = contacts;
		this.contactMap = contactMap;
        checked = new ArrayList<Boolean>();
        
        for(int i=0; i< contacts.size(); i++){
        	// A contact counts as selected when its id, turned into a string, is a key in
        	// contactMap.
        	if(contactMap.get(String.valueOf(contacts.get(i).getContactId()))!=null){
        		checked.add(i, true);
        	}else{
        		checked.add(i, false);
        	}
        }
        // Inflated once here, so the empty-result row reuses the same view each time.
        emptyView =  ((Activity)context).getLayoutInflater().inflate(R.layout.item_contact_search_error, null);
	}

	@Override
	public int getCount() {
		// Reports one row for an empty list so that the empty view at position 0 can be shown.
		return contacts.size()>0?contacts.size():1;
	}

	public Object getItem(int arg0) {
		return contacts.get(arg0);
	}

	public long getItemId(int arg0) {
		return arg0;
	}

    View emptyView;

    public View getView(int position, View convertView, ViewGroup arg2) {
        // With no contacts, position 0 is the only row and gets the empty view.
        if(contacts.size() == 0 && position ==0){
            TextView null_view = (TextView)emptyView.findViewById( R.id.null_item_layout_tv);
            null_view.setText("暂无联系人");
            convertView = emptyView;
            return convertView;
        }
         // The empty view carries no SearchViewHolder tag. It is dropped here so that a fresh row
         // is inflated instead of its tag being cast.
         if(convertView == emptyView){
            convertView = null;
        }

		SearchViewHolder viewHolder;
		View view = convertView;
		if (view == null) {
		    view = LayoutInflater.from(context).inflate(R.layout.item_more_contact, null);
			viewHolder = new SearchViewHolder();
			viewHolder.initialView = (TextView) view.findViewById(R.id.item_more_contact_title_tv1);
			viewHolder.nameView = (TextView) view.findViewById(R.id.item_more_contact_name);
            viewHolder.companyView = (TextView) view.findViewById(R.id.item_more_contact_company_name);
            viewHolder.checkBox = (CheckBox) view.findViewById(R.id.item_more_contact_up_checkbox);
            viewHolder.contentLayout = (LinearLayout) view.findViewById(R.id.item_more_contact_content_layout);
            viewHolder.arrowView = view.findViewById(R.id.item_more_contact_l_arrowright);
			view.setTag(viewHolder);
		} else {
			viewHolder = (SearchViewHolder) view.getTag();
		}
		if(contacts.size()>0){
            // Rows are expected in pinyin order. The header shows only when this row's initial
            // differs from the previous row's; for example, "li" after "liu" shares "L" and hides
            // it.
            String initial = getInitial(((Contact) getItem(position)).getPinyin());
            if (position >= 1) {
                if (initial.equals(getInitial(((Contact) getItem(position - 1)).getPinyin()))) {
                    viewHolder.initialView.setVisibility(View.GONE);
                    viewHolder.nameView.setText(((Contact) getItem(position)).getRealName());

                } else {
                    viewHolder.initialView.setVisibility(View.VISIBLE);
                    viewHolder.initialView.setText(initial);
                    viewHolder.nameView.setText(((Contact) getItem(position)).getRealName());

                }
            } else {
                viewHolder.initialView.setVisibility(View.VISIBLE);
                viewHolder.initialView.setText(initial);
                viewHolder.nameView.setText(((Contact) getItem(position)).getRealName());

            }


		        viewHolder.companyView.setText(((Contact) getItem(position)).getCompName());
		        // Set in both branches because a recycled row keeps the previous row's check.
		        if(checked.get(position))
		    	{
		    		viewHolder.checkBox.setChecked(true);
		    	}else{
		    		viewHolder.checkBox.setChecked(false);
		    	 }
            }
		
		return view;
	}

	
	public class SearchViewHolder {
		public CheckBox checkBox;
		public TextView initialView;
        public TextView nameView;
        public TextView companyView;
        public View arrowView;
        private LinearLayout contentLayout;
	}

	/**
	 * 文字转大写
	 * @param pinyin
	 * @return
	 */
	private String getInitial(String pinyin) {
		// Returns the upper-cased first pinyin letter, so "wang" gives "W". A null or empty pinyin
		// gives an empty string.
		return StringUtil.isNotEmpty(pinyin)?pinyin.substring(0, 1).toUpperCase():"";
	}

    /**
     * 获取选择位置
     *
     * @param section
     * @return int position
     */
	@Override
	public int getPositionForSection(int section) {
		//如果当前位置等于传过来的值就返回当前位置  

		for (int i = 0; i < contacts.size(); i++) {  
		    //根据当前i值取首字母  
		    String l = ((Contact) getItem(i)).getPinyin();
		    // Contacts without pinyin are skipped so that charAt(0) is never called on an empty
		    // string.
		    if (l==null || "".equals(l))
		        continue;  
		    char firstChar = l.toUpperCase().charAt(0);  
		    // The section is compared as a character code; for example, 'W' is 87. The first
		    // matching row wins, and -1 means none matched.
		    if (firstChar == section) {  
	           return i;  
		    }  
		}  
		return -1;
	}

    /**
     * 获取item位置
     *
     * @param position
     * @return int position
     */
	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	} 
	
	/**
	 * 切换勾选
	 * @param index
	 */
	public void toggleChecked(int index){
		// Flips the flag and redraws so the row's checkbox matches.
		if(checked.get(index)){
			checked.set(index, false);
		}else{
			checked.set(index, true);
		}
		
		this.notifyDataSetChanged();
	}
	
}
