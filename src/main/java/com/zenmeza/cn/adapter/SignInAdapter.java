/*
 * Lists signed-in users with avatar, name, sign time and location. It inflates
 * item_secret_did_join_yes through the Activity's inflater and caches the views in a holder tag.
 * Rows are filled only for entries whose signState is "1"; other or null entries keep their
 * position but show blank text and no avatar.
 */
package com.zenmeza.cn.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.SecretorderUser;
import com.zenmeza.cn.image.ImageLoaderHelper;

import java.util.List;

/**
 * 签到人
 */
public class SignInAdapter extends BaseAdapter {
	/**
	 * Must be an Activity; getView casts it to reach the layout inflater.
	 */
	Context context;
	List<SecretorderUser> users;

	private class SignInHolder {
		ImageView addressIcon;
		ImageView icon;
		TextView userName;
		TextView time;
		TextView address;
	}

	public SignInAdapter(Context context, List<SecretorderUser> users) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SignInHolder holder;
		if (convertView == null) {
			convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_secret_did_join_yes, null);
			holder = new SignInHolder();
			holder.addressIcon = (ImageView) convertView.findViewById(R.id.iv_sign_address);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_sign_icon);
			holder.address = (TextView) convertView.findViewById(R.id.tv_sign_address);
			holder.userName = (TextView) convertView.findViewById(R.id.tv_sign_username);
			holder.time = (TextView) convertView.findViewById(R.id.tv_sign_time);
			convertView.setTag(holder);
		} else {
			holder = (SignInHolder) convertView.getTag();
		}

		SecretorderUser user = users.get(position);
		// Null users and users not signed in show an empty row. A non-null user must have a non-null
		// signState. Location and sign time are shown exactly as stored.
		if (user != null && user.getSignState().equals("1")) {
			holder.address.setText(user.getLocation());
			holder.time.setText(user.getSigntime());
			holder.userName.setText(user.getUserName());
			// The avatar address is the file host prefix plus the user's small photo path.
			ImageLoaderHelper.loadHeadImage(context, "https://files.example:8888/" + user.getMinPhoto(), holder.icon);
		} else {
			holder.address.setText("");
			holder.time.setText("");
			holder.userName.setText("");
			// All four views are reset so a recycled row shows nothing from an earlier user.
			holder.icon.setImageDrawable(null);
		}

		return convertView;

	}
}
