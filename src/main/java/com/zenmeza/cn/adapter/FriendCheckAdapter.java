/*
 * Lists friends with a checkbox, head image, name and a department/post line, and marks at most
 * one row as checked. The checked row is held in a static field, so every instance of the adapter
 * shares it. Each new adapter resets it to -1, which checks no row. Callers set the choice through
 * setSelectedPosition and must then refresh the list, because getView is the only place the
 * checkbox state is written.
 */
package com.zenmeza.cn.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.config.AppConstants.ApiUrlBuilder;
import com.zenmeza.cn.entity.Friend;
import com.zenmeza.cn.image.ImageLoaderHelper;

import java.util.List;

public class FriendCheckAdapter extends BaseAdapter
{
	Context context;
	List<Friend> friends;
	/**
	 * Being static and public, this can be read or changed from outside without an instance. The
	 * value -1 matches no position.
	 */
	public static int selectedPosition = -1;

	public FriendCheckAdapter(Context context, List<Friend> friends)
	{
		this.context = context;
		this.friends = friends;
		selectedPosition = -1;
	}

	@Override
	public int getCount()
	{
		return friends.size();
	}

	@Override
	public Object getItem(int position)
	{
		return getFriend(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			// The context must be an Activity, otherwise this cast fails with a
			// ClassCastException.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			convertView = inflater.inflate(R.layout.setting_up_userlist_item, null);
			FriendCheckViewHolder vh = new FriendCheckViewHolder();
			vh.checkBox = (CheckBox) convertView.findViewById(R.id.select_up_checkbox);
			vh.nameView = (TextView) convertView.findViewById(R.id.setting_name);
			vh.companyView = (TextView) convertView.findViewById(R.id.setting_updown_txtCompanyName);
			vh.headView = (ImageView) convertView.findViewById(R.id.setting_updown_useradd_head_iv);
			convertView.setTag(vh);
		}

		FriendCheckViewHolder holder = (FriendCheckViewHolder) convertView.getTag();
		Friend friend = getFriend(position);

		ImageLoaderHelper.loadHeadImage(context, ApiUrlBuilder.buildApiUrl(friend.minPhoto), holder.headView);
		holder.nameView.setText(friend.userName);

		// departName and post must both be non-null, since equals is called on them. An empty
		// value is left out: "Sales" and "Manager" give "Sales-Manager", "Sales" and "" give
		// "Sales", and two empty values clear the line.
		if (!friend.departName.equals("") && !friend.post.equals(""))
		{
			holder.companyView.setText(friend.departName + "-" + friend.post);
		}
		else if (!friend.departName.equals("") && friend.post.equals(""))
		{
			holder.companyView.setText(friend.departName);
		}
		else if (friend.departName.equals("") && !friend.post.equals(""))
		{
			holder.companyView.setText(friend.post);
		}
		else
		{
			holder.companyView.setText("");
		}

		// Both branches are needed because a recycled row keeps the checked state of the row it
		// last showed.
		if (selectedPosition == position)
		{
			holder.checkBox.setChecked(true);
		}
		else
		{
			holder.checkBox.setChecked(false);
		}
		return convertView;
	}

	public void setSelectedPosition(int position)
	{
		// This does not notify the adapter, so the new check appears only after
		// notifyDataSetChanged or a rebind.
		selectedPosition = position;
	}

	public Friend getFriend(int position)
	{

		return friends.get(position);
	}

	private class FriendCheckViewHolder
	{
		CheckBox checkBox;
		TextView nameView;
		TextView companyView;
		ImageView headView;
	}
}
