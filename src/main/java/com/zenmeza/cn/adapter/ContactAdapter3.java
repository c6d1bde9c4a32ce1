/*
 * Backs a contact picker list. Each row shows a contact's name, company and check box, and a
 * letter header appears when the first pinyin letter differs from the row above. An empty list
 * shows a single placeholder row instead. Check state lives in mChecked, a Boolean list indexed by
 * the same positions as mContacts. checkContacts sets flags from a comma-separated id string,
 * toggleChecked flips one flag, and getSelectedInfo joins the checked ids and names.
 * getPositionForSection maps a letter code to the first contact whose pinyin starts with it.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 选择联系人 adapter*/
public class ContactAdapter3 extends BaseAdapter implements SectionIndexer {
	Context mContext;
	/**
	 * Replaced wholesale by setContacts, and the list is used as passed in rather than copied.
	 */
	private List<Contact> mContacts = new ArrayList<Contact>();
	/**
	 * Holds one flag per row position. setContacts only grows it and never shrinks it, so it can
	 * be longer than mContacts, and flags follow positions rather than contacts.
	 */
	private List<Boolean> mChecked;
	private int selectedPosition = -1;
	/**
	 * Inflated once in the constructor and returned as the placeholder row whenever there are no
	 * contacts.
	 */
	View emptyView;

	public ContactAdapter3(Context context, List<Contact> contacts) {
		this.mContext = context;
		this.mContacts = contacts;
		// The cast means the context passed in must be an Activity, or the constructor throws
		// ClassCastException.
		emptyView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_contact_search_error, null);

		mChecked = new ArrayList<Boolean>();
		for (int i = 0; i < contacts.size(); i++) {
			mChecked.add(i, false);
		}
	}
	
	/**
	 * Pads mChecked with false up to the new list's size and keeps the old flags by position. With
	 * 5 old flags and 8 new contacts, 3 flags are added. With 2 new contacts, all 5 flags stay and
	 * the extras are ignored.
	 */
	public void setContacts(List<Contact> list){
		this.mContacts = list;
		while (mChecked.size() < list.size()) {
			mChecked.add(false);
		}
		notifyDataSetChanged();
	}
	
	
	/** 根据返回结果去勾选联系人 */
	public void checkContacts(String cid) {
		
		// A null or empty id string changes no flags and triggers no redraw.
		if(cid!=null && !"".equals(cid)) {
			// Each id is compared as text with contactId+"", and only the first contact that
			// matches gets marked. Ids with no match are skipped, and existing flags are never
			// cleared. For example, "12,40" checks the contacts with ids 12 and 40.
			String[] contactIds = cid.split(",");
			for (int i = 0; i < contactIds.length; i++) {
				for (int j = 0; j < mContacts.size(); j++) {
					if (contactIds[i].equals(mContacts.get(j).getContactId()+"") ) {
						mChecked.set(j, true);
						break;
					} 
				}
			}	
			notifyDataSetChanged();
		}

	} 

	@Override
	public int getCount() {
		// Reports one row for an empty list so the placeholder can show. getItem must not be
		// called for that row, because mContacts.get(0) would throw.
		return mContacts.size() > 0 ? mContacts.size() : 1;
	}

	@Override
	public Object getItem(int position) {
		return mContacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (mContacts.size() == 0 && position == 0) {
			view = emptyView;
		} else {
			ContactHolder holder;
			view = convertView;
			// A recycled placeholder has no ContactHolder tag, so it is dropped and a fresh
			// contact row is inflated.
			if (view == emptyView) {
				view = null;
			}
			if (view == null) {
				LayoutInflater mInflater = LayoutInflater.from(mContext);
				view = mInflater.inflate(R.layout.contact_list_item, null);
				holder = new ContactHolder();
				holder.letter = (TextView) view.findViewById(R.id.contact_title_tv1);
				holder.name = (TextView) view.findViewById(R.id.contact_name);
				holder.company = (TextView) view.findViewById(R.id.contact_company_name);
				holder.checkBox = (CheckBox) view.findViewById(R.id.select_up_checkbox);
				holder.selectLayout = (LinearLayout) view.findViewById(R.id.RelativeLayout_selectcontact);
				holder.arrow = view.findViewById(R.id.l_arrowright);
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.selectLayout.setVisibility(View.VISIBLE);

				view.setTag(holder);
			} else {
				holder = (ContactHolder) view.getTag();
			}

			if (mContacts.size() > 0) {

				// A header shows when this row's initial differs from the previous one's, so the
				// list must be sorted by pinyin for headers to group. For "li", "liu", "ma", the
				// header "l" shows at row 0, is hidden at row 1 and "m" shows at row 2.
				String currentStr = getInitial(((Contact) getItem(position)).getPinyin());
				if (position >= 1) {
					String previewStr = getInitial(((Contact) getItem(position - 1)).getPinyin());
					if (currentStr.equals(previewStr)) {
						holder.letter.setVisibility(View.GONE);
						holder.name.setText(((Contact) getItem(position)).getRealName());
					} else {
						holder.letter.setVisibility(View.VISIBLE);
						holder.letter.setText(currentStr);
						holder.name.setText(((Contact) getItem(position)).getRealName());
					}
				} else {
					holder.letter.setVisibility(View.VISIBLE);
					holder.letter.setText(currentStr);
					holder.name.setText(((Contact) getItem(position)).getRealName());
				}

				if (mChecked.size() > 0) {
					// Both branches set the box explicitly, because a recycled row still carries
					// the previous contact's check state.
					if (mChecked.get(position)) {
						holder.checkBox.setChecked(true);
					} else {
						holder.checkBox.setChecked(false);
					}

				}
				holder.company.setText(((Contact) getItem(position)).getCompName());
			}

		}

		return view;
	}

	/**
	 * Returns the first character as it is, without changing case, or "" when StringUtil reports
	 * the pinyin empty.
	 */
	private String getInitial(String pinYinName) {

		if (StringUtil.isNotEmpty((Object) pinYinName)) {
			pinYinName = pinYinName.substring(0, 1);
		} else {
			pinYinName = "";
		}
		return pinYinName;
	}

	@Override
	public int getPositionForSection(int section) {
		// Treats section as a character code and compares it with the upper-cased first pinyin
		// letter. Section 'M' returns the first row whose pinyin starts with m or M. Contacts with
		// no pinyin are skipped, and -1 means no match.
		for (int i = 0; i < mContacts.size(); i++) {
			String l = ((Contact) getItem(i)).getPinyin();
			if (l == null || "".equals(l)) {
				continue;
			}
			char firstChar = l.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;

			}

		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Every position maps to section 0 and no section objects are supplied; only
		// getPositionForSection carries the letter mapping.
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * Cached in each contact row's tag so recycled rows skip the findViewById lookups.
	 */
	public class ContactHolder {
		public TextView letter;
		public TextView name;
		public TextView company;
		public View arrow;
		public CheckBox checkBox;
		private LinearLayout selectLayout;
	}

	/** 选择用户 */
	public void toggleChecked(int position) {
		// The position must be within mChecked, or get throws. The redraw refreshes the check box.
		if (mChecked.get(position) == true) {
			mChecked.set(position, false);
		} else {
			mChecked.set(position, true);
		}
		notifyDataSetChanged();
	}

	/** 获取已选择的联系人 name id */
	public Map<String, String> getSelectedInfo() {
		// Walks only as far as the shorter of the flag and contact lists. Ids and names are joined
		// in row order under "contactId" and "contactName", and both are "" when nothing is
		// checked. With rows 0 and 2 checked, holding ids 5 and 9, contactId is "5,9".
		Map<String, String> resultMap = new HashMap<String, String>();
		String contactIds = "";
		String contactNames = "";
		for (int i = 0; i < mChecked.size() && i < mContacts.size(); i++) {
			if (mChecked.get(i)) {
				if("".equals(contactIds)){
					contactIds += mContacts.get(i).getContactId();
					contactNames += mContacts.get(i).getRealName();
				}else{
					contactIds += "," + mContacts.get(i).getContactId();
					contactNames += "," + mContacts.get(i).getRealName();
				}
			}
		}
		resultMap.put("contactId", contactIds);
		resultMap.put("contactName", contactNames);
		return resultMap;
	}
}
