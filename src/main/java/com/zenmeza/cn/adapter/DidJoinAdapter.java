/*
 * Shows a SecretorderUser list as avatar-and-name rows. It inflates item_did_join only when no
 * recycled view is given and caches its two child views in a holder tag. Only users whose state is
 * "0" are filled in. Every other position still takes a row but shows it blank, so getCount always
 * equals the list size.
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
import com.zenmeza.cn.entity.SecretorderUser;
import com.zenmeza.cn.image.ImageLoaderHelper;

import java.util.List;

public class DidJoinAdapter extends BaseAdapter {
	/**
	 * Used both for inflation and as the image loader's context.
	 */
	Context context;
	List<SecretorderUser> users;

	private class DidJoinHolder {
		ImageView avatar;
		TextView name;
	}

	public DidJoinAdapter(Context context, List<SecretorderUser> users) {
		this.context = context;
		this.users = users;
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
		// The id is the position, so ids follow list order rather than the user.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DidJoinHolder holder;
		if (convertView == null) {
			holder = new DidJoinHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_did_join, null);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar_iv);
			holder.name = (TextView) convertView.findViewById(R.id.name_tv);
			convertView.setTag(holder);
		} else {
			holder = (DidJoinHolder) convertView.getTag();
		}
		// The list may hold null entries; the check below gives them a blank row.
		SecretorderUser user = users.get(position);
		// Null users and users of another state show an empty row. A non-null user must have a
		// non-null state. The avatar address is the file host prefix plus the user's small photo path.
		if (user != null && user.getState().equals("0")) {
			holder.name.setText(user.getUserName());
			ImageLoaderHelper.loadHeadImage(context, "https://files.example:8888/" + user.getMinPhoto(), holder.avatar);
		} else {
			holder.name.setText("");
			// Clearing the drawable stops a recycled row from keeping the previous user's avatar.
			holder.avatar.setImageDrawable(null);
		}
		return convertView;
	}

}
