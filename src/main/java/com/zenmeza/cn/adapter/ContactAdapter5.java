/*
 * Backs a selectable contact list whose rows are grouped under first-letter headers taken from
 * each user's pinyin. Headers only group correctly if users are ordered by pinyin. The constructor
 * builds checkedStates, a list of flags parallel to users, from the ids in selectedUsers; getView
 * reads those flags for each row's check box and toggleChecked flips them. getPositionForSection
 * lets a fast-scroll index jump to the first user whose pinyin starts with a given letter.
 */
package com.zenmeza.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.config.AppConstants;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter5 extends BaseAdapter implements SectionIndexer {
	Context context;
	List<User> users;
	List<Boolean> checkedStates;
	List<User> selectedUsers;

	public ContactAdapter5(Context context, List<User> users, List<User> selectedUsers){
		this.context = context;
		this.users = new ArrayList<User>();
		checkedStates = new ArrayList<Boolean>();
		// The list passed in replaces the empty one created above, so the adapter works on the
		// caller's list rather than a copy.
		this.users = users;
		this.selectedUsers = selectedUsers;
		this.initCheckedStates(this.users, selectedUsers);
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.select_contact_list_item, null);

			ContactHolder holder=new ContactHolder();
			holder.sectionTitle = (TextView) convertView.findViewById(R.id.contact_title_tv);
			holder.nameView=(TextView) convertView.findViewById(R.id.tv_coll_name);
			holder.departView=(TextView) convertView.findViewById(R.id.vt_dep_company_name);
			holder.headView=(ImageView) convertView.findViewById(R.id.select_iv_per_user_head);
			holder.checkBox=(CheckBox) convertView.findViewById(R.id.checkBox_adduser);

			convertView.setTag(holder);
		}

		ContactHolder holder = (ContactHolder) convertView.getTag();
		User item = users.get(position);
		//布局的处理
		holder.sectionTitle.setVisibility(View.VISIBLE);
		// Every user's pinyin must be non-empty, since its first character is the section letter.
		String tvSectionPinyin = "" + item.getPinyin().charAt(0);

		//获取当前节目的首个字母
		if(position == 0){
			holder.sectionTitle.setVisibility(View.VISIBLE);
			holder.sectionTitle.setText(tvSectionPinyin);
		}
		else{

			//上一个条目的首字母
			String previewSectionPinyin = "" + ((User) getItem(position - 1)).getPinyin().charAt(0);

			//判断俩个首字母是否相同
			if (tvSectionPinyin.toString().trim().equals(previewSectionPinyin.toString().trim())) {
				// Sharing the previous row's first letter hides the header; for pinyin "li",
				// "liu", "ma" the headers are "l" shown, hidden, "m" shown. The comparison is
				// case-sensitive on the raw character.
				holder.sectionTitle.setVisibility(View.GONE);
				holder.sectionTitle.setText(tvSectionPinyin);
			}
			else{
				holder.sectionTitle.setVisibility(View.VISIBLE);
				holder.sectionTitle.setText(tvSectionPinyin);
			}
		
		}
		ImageLoaderHelper.loadHeadImage(context, AppConstants.ApiUrlBuilder.buildApiUrl(item.getMinPhoto()),  holder.headView);
			
		holder.nameView.setText(item.getUserName());
		// Department and post are combined only when both are non-null; if either is null the line
		// is cleared, e.g. "Sales" with a null post shows nothing.
		if(item.getDepartName()!=null&&item.getPost()!=null&&(!item.getDepartName().equals(""))&&(!item.getPost().equals(""))){
			holder.departView.setText(item.getDepartName()+"-"+item.getPost());
		}else if(item.getDepartName()!=null&&item.getPost()!=null&&(!item.getDepartName().equals(""))&&(item.getPost().equals(""))){
			holder.departView.setText(item.getDepartName());
		}else if(item.getDepartName()!=null&&item.getPost()!=null&&(item.getDepartName().equals(""))&&(!item.getPost().equals(""))){
			holder.departView.setText(item.getPost());
		}else{
			holder.departView.setText("");
		}
		// The check box is set from checkedStates on every bind, so a recycled row never keeps
		// another user's tick.
		if (checkedStates.get(position)) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}
		return convertView;
	}

	public class ContactHolder{
		public TextView sectionTitle;
		public TextView nameView;
		public TextView departView;
		public ImageView headView;
		public CheckBox checkBox;
	}

	// marks each user that also appears in the selected list
	private void initCheckedStates(List<User> users, List<User> selectedUsers) {
		for(int i=0; i<users.size(); i++){
			// With no selected users, every flag is false.
			if(selectedUsers != null && selectedUsers.size() != 0){
				boolean isChecked = false;
				for(int j=0;j<selectedUsers.size(); j++){
					// Users match by getUserId equality, not by object identity.
					if(users.get(i).getUserId().equals(selectedUsers.get(j).getUserId())){
						checkedStates.add(i, true);
						isChecked = true;
					}
				}

				if(!isChecked){
					checkedStates.add(i, false);
				}
			}
			else{
				checkedStates.add(i, false);
			}
		}
	}


	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getPositionForSection(int section) {
		// Scans linearly and compares the upper-cased first pinyin character with section as a
		// char code, so section 'B' returns the first index whose pinyin starts with "b" or "B";
		// -1 means no user has that letter.
		for (int i = 0; i < users.size(); i++) {
			char firstChar = users.get(i).getPinyin().toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	/**
	 * Flips the flag at position and calls notifyDataSetChanged so the list redraws and getView
	 * shows the new check state.
	 */
	public void toggleChecked(int position) {
		if (checkedStates.get(position)) {
			checkedStates.set(position, false);
		} else {
			checkedStates.set(position, true);
		}
		this.notifyDataSetChanged();
	}
}
