/*
 * Shows a read-only list of Friend rows. Each row has an avatar loaded from the friend's small
 * photo URL, the user name, a head count built from childUserNum, and a department and post line.
 * No selection state is kept, and every field is rebound on each getView call.
 */
package com.zenmeza.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.Friend;
import com.zenmeza.cn.image.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public class FriendListAdapter extends BaseAdapter {

	List<Friend> friends = new ArrayList<Friend>();

	Context context;

	public FriendListAdapter(Context context, List<Friend> friends) {
		this.context = context;
		// Held by reference, so getFriends hands back the very list the adapter reads.
		this.friends = friends;
	}

	/**
	 * Changes made to the returned list appear only after notifyDataSetChanged is called.
	 */
	public List<Friend> getFriends() {
		return friends;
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
	public Object getItem(int value) {
		return getFriend(value);
	}

	private class FriendListHolder {
		ImageView headImage;
		TextView nameView;
		TextView companyView;
		TextView numView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		view = convertView;
		FriendListHolder friendListHolder;
		// A holder is created only with a new row; recycled rows reuse the one in their tag.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.setting_down_userlist_item, null);
			friendListHolder = new FriendListHolder();
			friendListHolder.nameView = (TextView) view
					.findViewById(R.id.setting_down_userlist_item_name);
			friendListHolder.numView = (TextView) view
					.findViewById(R.id.setting_down_userlist_item_num);
			friendListHolder.companyView = (TextView) view
					.findViewById(R.id.setting_down_userlist_item_companyName);
			friendListHolder.headImage = (ImageView) view
					.findViewById(R.id.setting_down_userlist_item_head_iv);

			view.setTag(friendListHolder);
		} else {
			friendListHolder = (FriendListHolder) view.getTag();
		}

		Friend friend = getFriend(position);
		ImageLoaderHelper.loadHeadImage(context, AppConstants.ApiUrlBuilder.buildApiUrl(friend.minPhoto),friendListHolder.headImage);
		friendListHolder.nameView.setText(friend.userName);
		// For example, childUserNum 3 shows "3人".
		friendListHolder.numView
				.setText(String.valueOf(friend.childUserNum) + "人");

		// departName and post must be non-null, since equals is called on them. Both non-empty
		// give "depart-post"; one alone is shown by itself; both empty give a blank line.
		if ((!friend.departName.equals(""))
				&& (!friend.post.equals(""))) {
			friendListHolder.companyView.setText(friend.departName + "-"
					+ friend.post);
		} else if ((!friend.departName.equals(""))
				&& (friend.post.equals(""))) {
			friendListHolder.companyView.setText(friend.departName);
		} else if ((friend.departName.equals(""))
				&& (!friend.post.equals(""))) {
			friendListHolder.companyView.setText(friend.post);
		} else {
			friendListHolder.companyView.setText("");
		}

		return view;
	}

}
