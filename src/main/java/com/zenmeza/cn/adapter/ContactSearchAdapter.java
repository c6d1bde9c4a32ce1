/*
 * Backs a contact search result list with letter headers, names, company names and optional
 * checkboxes. When the list is empty it shows a single placeholder row instead. checkedStates
 * holds one flag per contact for multi-select mode "1", and selectedPosition marks the single row
 * in mode "2". setContacts and toggleChecked keep that state in step with the contact list.
 * getView reads the state when it binds rows.
 */
package com.zenmeza.cn.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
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

/**
 * 通讯录列表的适配器
 * 
 */
public class ContactSearchAdapter extends BaseAdapter implements SectionIndexer {

	Context context;
	private List<Contact> contacts = new ArrayList<Contact>();
	String mode;// 模式

	/**
	 * Invariant: one flag per contact, in the same order; the constructor and setContacts keep
	 * both lists the same size, because getView and toggleChecked index it without a bounds check.
	 */
	private List<Boolean> checkedStates;// 保存checkbox的状态

	private int selectedPosition = -1;// 选中的位置

	/**
	 * A single placeholder view that is inflated once and returned whenever the list is empty.
	 */
	View emptyView;

	/**
	 * The context must be an Activity, since the placeholder is inflated through its layout
	 * inflater, and contacts must be non-null; every flag starts false.
	 */
	public ContactSearchAdapter(Context context, List<Contact> contacts, String mode) {
		this.context = context;
		this.contacts = contacts;
		this.mode = mode;
		checkedStates = new ArrayList<Boolean>();
		for (int i = 0; i < contacts.size(); i++) {
			// 初始化每一项都是没有被选中的
			checkedStates.add(i, false);
		}

		emptyView = ((Activity) this.context).getLayoutInflater().inflate(R.layout.item_contact_search_error, null);
	}

	/**
	 * Flags are matched through indexOf, which uses Contact equality: old [A, B] with B checked
	 * and new list [B, C] gives flags [true, false], and a contact missing from the old list
	 * starts unchecked.
	 */
	public void setContacts(List<Contact> list) {
		// 按新列表重建checkbox状态,保留原列表中仍存在的联系人的选中状态
		List<Boolean> states = new ArrayList<Boolean>();
		for (int i = 0; i < list.size(); i++) {
			int old = contacts.indexOf(list.get(i));
			states.add(old >= 0 && old < checkedStates.size() && checkedStates.get(old));
		}
		checkedStates = states;
		this.contacts = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		// Reports one row when there are no contacts, so that the placeholder row is still drawn.
		return contacts.size() > 0 ? contacts.size() : 1;
	}

	public Object getItem(int position) {
		return contacts.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// The placeholder is returned before any getItem call, which would fail on an empty list.
		if (contacts.size() == 0 && position == 0) {

			TextView none = (TextView) emptyView.findViewById(R.id.null_item_layout_tv);
			none.setText("暂无联系人，请先新建联系人");
			return emptyView;
		}
		// A recycled placeholder has no ContactSearchHolder tag, so it is dropped and a real row
		// is inflated instead.
		if (convertView == emptyView)
			convertView = null;

		ContactSearchHolder holder = null;

		if (convertView == null) {

			convertView = LayoutInflater.from(this.context).inflate(R.layout.contact_list_item, null);
			holder = new ContactSearchHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.contact_title_tv1);
			holder.nameView = (TextView) convertView.findViewById(R.id.contact_name);
			holder.companyView = (TextView) convertView.findViewById(R.id.contact_company_name);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.select_up_checkbox);
			holder.selectLayout = (LinearLayout) convertView.findViewById(R.id.RelativeLayout_selectcontact);
			holder.arrowView = convertView.findViewById(R.id.l_arrowright);

			// In modes other than "1" and "2", the arrow is shown and the selection area is
			// hidden; like the checkbox, this is applied only on inflation.
			if (mode != null && "1".equals(mode)) {
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.selectLayout.setVisibility(View.VISIBLE);
			} else if (mode != null && "2".equals(mode)) {
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.selectLayout.setVisibility(View.VISIBLE);
			} else {
				holder.arrowView.setVisibility(View.VISIBLE);
				holder.selectLayout.setVisibility(View.GONE);
			}

			convertView.setTag(holder);
		} else {
			holder = (ContactSearchHolder) convertView.getTag();
		}

		// Headers appear where the first letter changes from the previous row, which groups rows
		// by letter only when the list is sorted by pinyin.
		if (contacts.size() > 0) {
			String title = PinyinHelper.getFirstLetter(((Contact) getItem(position)).getPinyin());
			if (position >= 1) {
				String lastTitle = PinyinHelper.getFirstLetter(((Contact) getItem(position - 1)).getPinyin());
				if (title.equals(lastTitle)) {
					holder.titleView.setVisibility(View.GONE);
					holder.nameView.setText(((Contact) getItem(position)).getRealName());
				} else {

					holder.titleView.setVisibility(View.VISIBLE);
					holder.titleView.setText(title);
					holder.nameView.setText(((Contact) getItem(position)).getRealName());
				}
			} else {
				holder.titleView.setVisibility(View.VISIBLE);
				holder.titleView.setText(title);
				holder.nameView.setText(((Contact) getItem(position)).getRealName());
			}
			
			//为公司名称赋值在这里
            String compName = (TextUtils.isEmpty(((Contact) getItem(position)).getCompName()))? "暂无" :((Contact) getItem(position)).getCompName();
			holder.companyView.setText(compName);

			// mode为1时为多选
			if (mode != null && "1".equals(mode)) {
				// 需要判断当前的checkedState状态
				if (checkedStates.get(position)) {
					holder.checkBox.setChecked(true);// 需要设置checkbox的checked属性为true否则划动几下就恢复了
				} else {
					holder.checkBox.setChecked(false);
				}
			}
			if (mode != null && "2".equals(mode)) {// mode为2时为单选
				if (selectedPosition == position) {
					holder.checkBox.setChecked(true);
				} else {
					holder.checkBox.setChecked(false);
				}
			}
		}

		return convertView;
	}

	/**
	 * 需要实现的方法 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section ) {
		for (int i = 0; i < contacts.size(); i++) {
			String l = PinyinHelper.getFirstLetter(((Contact) getItem(i)).getPinyin());
			if (l != null && !"".equals(l)) {
				char firstChar = l.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
		}
		return -1;
	}

	public int getSectionForPosition(int position) {
		return 0;
	}

	public Object[] getSections() {
		return null;
	}

	/**
	 * Does not call notifyDataSetChanged, so the new selection shows only after the caller
	 * refreshes or the rows are rebound.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	/**
	 * The position must be below the contact count; it flips that flag.
	 */
	public void toggleChecked(int position) {

		if (checkedStates.get(position)) {
			checkedStates.set(position, false);
		} else {
			checkedStates.set(position, true);
		}

		// 一定要记得更新,否则划几下UI就不一致了
		notifyDataSetChanged();
	}


	public class ContactSearchHolder {
		public TextView titleView;
		public TextView nameView;
		public TextView companyView;
		public CheckBox checkBox;
		private LinearLayout selectLayout;
		public View arrowView;
	}

}
