/*
 * Runs a friend picker that keeps checkbox state in checkedMap keyed by userId, so a state follows
 * the friend rather than the row position. The constructor stores false for each non-null friend.
 * toggleChecked looks up the friend at a position and flips its entry. getView reads the entry and
 * treats a missing key as unchecked.
 */
package com.zenmeza.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.Friend;
import com.zenmeza.cn.image.ImageLoaderHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendSelectAdapter extends BaseAdapter {
	Context context;
	List<Friend> friends;
	/**
	 * Friends sharing a userId share a single checked state.
	 */
	Map<Long, Boolean> checkedMap;

	public FriendSelectAdapter(Context context, List<Friend> friends) {
		this.context = context;
		this.friends = friends;
		checkedMap = new HashMap<Long, Boolean>();
		checkedMap.clear();
		initCheckedMap(friends);
	}

	/**
	 * Puts false for every non-null friend in friendList, so calling it again with friends already
	 * present unchecks them.
	 */
	public void initCheckedMap(List<Friend> friendList) {
		for (int i = 0; i < friendList.size(); i++) {
			Friend f = friendList.get(i);
			if (f != null) {
				checkedMap.put(f.userId, false);
			}
		}
		// Prints the map size and list size to standard output; they differ when the list has null
		// entries or repeated userIds.
		System.out.println(checkedMap.size() + " : list = " + friends.size()
				+ " : ");
	}

	private class FriendSelectHolder {
		ImageView headImage;
		TextView nameView;
		TextView companyView;
		CheckBox checkBox;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;

			view = convertView;
			FriendSelectHolder friendSelectHolder;
			// Only a newly inflated row gets a holder; recycled rows reuse the tagged one.
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.setting_add_down_userlist_item, null);
				friendSelectHolder = new FriendSelectHolder();
				friendSelectHolder.checkBox = (CheckBox) view
						.findViewById(R.id.select_up_checkbox);
				friendSelectHolder.nameView = (TextView) view
						.findViewById(R.id.setting_name);
				friendSelectHolder.companyView = (TextView) view
						.findViewById(R.id.setting_updown_txtCompanyName);
				friendSelectHolder.headImage = (ImageView) view
						.findViewById(R.id.setting_updown_useradd_head_iv);

				view.setTag(friendSelectHolder);
			} else {
				friendSelectHolder = (FriendSelectHolder) view.getTag();
			}

			Friend friend = getFriend(position);
			ImageLoaderHelper.loadHeadImage(context, AppConstants.ApiUrlBuilder.buildApiUrl(friend.minPhoto),friendSelectHolder.headImage);
			friendSelectHolder.nameView.setText(friend.userName);
			// departName and post must be non-null. Both non-empty give "depart-post", one alone
			// is shown by itself, and both empty leave the line blank.
			if ((!friend.departName.equals(""))
					&& (!friend.post.equals(""))) {
				friendSelectHolder.companyView.setText(friend.departName
						+ "-" + friend.post);
			} else if ((!friend.departName.equals(""))
					&& (friend.post.equals(""))) {
				friendSelectHolder.companyView.setText(friend.departName);
			} else if ((friend.departName.equals(""))
					&& (!friend.post.equals(""))) {
				friendSelectHolder.companyView.setText(friend.post);
			} else {
				friendSelectHolder.companyView.setText("");
			}
			if (checkedMap != null) {
				// A friend missing from the map shows unchecked, and the box is set both ways so
				// recycled rows don't keep old state.
				if (checkedMap.get(friend.userId) != null) {
					friendSelectHolder.checkBox.setChecked(checkedMap
							.get(friend.userId));
				} else {
					friendSelectHolder.checkBox.setChecked(false);
				}
			}

		return view;
	}

	/**
	 * A null friend at position changes nothing and causes no redraw. A missing key counts as
	 * unchecked and becomes true.
	 */
	public void toggleChecked(int position) {
		Friend f = this.friends.get(position);
		if (f != null) {
			Boolean b = checkedMap.get(f.userId);
			if (b == null) {
				checkedMap.put(f.userId, true);
			} else {
				if (b.booleanValue()) {
					checkedMap.put(f.userId, false);
				} else {
					checkedMap.put(f.userId, true);
				}
			}
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return friends.size();
	}

	public Friend getFriend(int position) {
		return friends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return getFriend(position);
	}

}
