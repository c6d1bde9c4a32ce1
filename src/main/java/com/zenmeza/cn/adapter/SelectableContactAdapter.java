/*
 * Presents users as a letter-grouped list with checkboxes and limits how many can be selected.
 * checkedStates is a Boolean list kept index-aligned with users. The constructor fills it with
 * false and then marks the users whose id matches a preselected list, and toggleSelection flips
 * entries and refreshes the view. getSelectedUsers reads the flags back into users, and
 * getPositionForSection supports jumping to a letter.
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
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.util.PinyinHelper;
import com.zenmeza.cn.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectableContactAdapter extends BaseAdapter implements
		SectionIndexer {
	Context context;
	List<User> users;
	private int maxSelect;
	/**
	 * Must hold one entry per user at the same index, because getView and getSelectedUsers read it
	 * by position.
	 */
	List<Boolean> checkedStates;

	public SelectableContactAdapter(Context context, List<User> users,List<User> usersedit,
			int maxSelect) {
		this.context = context;
		this.users = users;
		this.maxSelect = maxSelect;

		checkedStates = new ArrayList<Boolean>();
		// The flags are created before markChecked runs, because its set calls need every index to
		// exist already.
		initChecked(this.users);
		if(usersedit!=null&&usersedit.size()>0){
			markChecked(usersedit);
		}
	}

	// 对列表数组中的每一个元素进行标记
	private void markChecked(List<User> usersedit) {
		if(usersedit!=null&&usersedit.size()!=0){
			for (int i = 0; i < usersedit.size(); i++) {
				// the scan stops at the first null entry
				for (int j = 0; j < users.size()
						&& usersedit.get(i)!=null&&users.get(j)!=null; j++) {
					// Users are matched by getUserId equality, so preselected users need not be
					// the same objects. Each preselected user marks at most the first matching
					// row, and ids must be non-null.
					if(usersedit.get(i).getUserId().equals(users.get(j).getUserId())){
						checkedStates.set(j, true);
						break;
					}
				}
			}
		}
		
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
		SelectContactViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.select_contact_list_item, null);
			holder = new SelectContactViewHolder();
			holder.titleView = (TextView) convertView
					.findViewById(R.id.contact_title_tv);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.tv_coll_name);
			holder.departView = (TextView) convertView
					.findViewById(R.id.vt_dep_company_name);
			holder.headView = (ImageView) convertView
					.findViewById(R.id.select_iv_per_user_head);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.checkBox_adduser);
			convertView.setTag(holder);
		}
		// The holder is read from the tag on both paths, since a freshly inflated row has just had
		// its holder stored there.
		holder = (SelectContactViewHolder) convertView.getTag();
		User user = users.get(position);
		// Both the current and the previous initial go through PinyinHelper.getFirstLetter before
		// they are compared, and row 0 always gets a header.
		String currentStr = PinyinHelper.getFirstLetter(users.get(position)
				.getPinyin());
		if (position == 0) {
			holder.titleView.setVisibility(View.VISIBLE);
			holder.titleView.setText(currentStr);
		} else {
			String previewStr = PinyinHelper.getFirstLetter(users.get(
					position - 1).getPinyin()).toString().trim();
			if (currentStr.equals(previewStr)) {
				holder.titleView.setVisibility(View.GONE);
				holder.titleView.setText(currentStr);
			} else {
				holder.titleView.setVisibility(View.VISIBLE);
				holder.titleView.setText(currentStr);
			}
		}
		String url = AppConstants.ApiUrlBuilder.buildApiUrl(user.getMinPhoto());
		ImageLoaderHelper.loadHeadImage(context, url, holder.headView);
		holder.nameView.setText(user.getUserName());

		// If both fields are non-empty the line reads department-post, if only one is non-empty it
		// shows that one, and if either is null or both are empty it is blank. Example: department
		// "Sales" with post "" shows Sales, while a null post shows nothing.
		if (user.getDepartName() != null && user.getPost() != null
				&& !user.getDepartName().equals("")
				&& !user.getPost().equals("")) {
			holder.departView
					.setText(user.getDepartName() + "-" + user.getPost());
		} else if (user.getDepartName() != null && user.getPost() != null
				&& !user.getDepartName().equals("")
				&& user.getPost().equals("")) {
			holder.departView.setText(user.getDepartName());
		} else if (user.getDepartName() != null && user.getPost() != null
				&& user.getDepartName().equals("")
				&& !user.getPost().equals("")) {
			holder.departView.setText(user.getPost());
		} else {
			holder.departView.setText("");
		}

		// This is skipped when there are no users. Otherwise the box is set in both branches
		// because a recycled row keeps its previous state.
		if (checkedStates.size() > 0) {
			if (checkedStates.get(position)) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
		}
		return convertView;
	}

	private class SelectContactViewHolder {
		public TextView titleView;
		public TextView nameView;
		public TextView departView;
		public ImageView headView;
		public CheckBox checkBox;
	}

	private void initChecked(List<User> users2) {
		for (int i = 0; i < users2.size(); i++) {
			checkedStates.add(i, false);
		}
	}

	public List<User> getSelectedUsers() {
		List<User> result = new ArrayList<User>();
		for (int i = 0; i < checkedStates.size(); i++) {
			if (checkedStates.get(i)) {
				// contains relies on User.equals to drop repeats, and the result follows list
				// order.
				if (!result.contains(users.get(i))) {
					result.add(users.get(i));
				}
			}
		}
		return result;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < users.size(); i++) {
			// Compares the first character returned by getFirstLetter directly with the section
			// code, without upper-casing.
			if (PinyinHelper.getFirstLetter(users.get(i).getPinyin())
					.charAt(0) == section) {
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
	 * Unchecking is always allowed. Checking is refused with a toast once the selected count
	 * equals maxSelect: with maxSelect 3 and three users checked, a fourth tap shows 最多可以选择3个 and
	 * changes nothing. notifyDataSetChanged runs in every case so the checkboxes redraw.
	 */
	public void toggleSelection(int position) {
		if (checkedStates.get(position)) {
			checkedStates.set(position, false);
		} else {
			if (this.getSelectedUsers().size() == this.maxSelect) {
				ToastUtil.showToast(String.format("最多可以选择%d个", maxSelect));
			} else {
				checkedStates.set(position, true);
			}
		}
		notifyDataSetChanged();
	}


}
