/*
 * Lists users who joined as rows with an avatar, a name and a time, from a SecretorderUser list.
 * It inflates item_secret_join only when no recycled view is given and caches its views in a
 * holder tag. Only entries whose state is "1" are filled in; other or null entries keep their row
 * but show it blank.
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

public class SecretJoinAdapter extends BaseAdapter {
	Context context;
	List<SecretorderUser> users;

	private class SecretJoinHolder {
		ImageView icon;
		TextView userName;
		TextView time;
	}

	public SecretJoinAdapter(Context context, List<SecretorderUser> users) {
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
		SecretJoinHolder holder;
		if (convertView == null) {
			holder = new SecretJoinHolder();

			convertView = LayoutInflater.from(context).inflate(R.layout.item_secret_join, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.join_iv_icon);
			holder.userName = (TextView) convertView.findViewById(R.id.join_tv_userName);
			holder.time = (TextView) convertView.findViewById(R.id.join_tv_time);
			convertView.setTag(holder);
		} else {
			holder = (SecretJoinHolder) convertView.getTag();
		}
		SecretorderUser user = users.get(position);
		// Null users and users of another state show an empty row. A non-null user must have a non-null state.
		if (user != null && user.getState().equals("1")) {
			holder.userName.setText(user.getUserName());
			// Keeps the creation time from index 5 to its end, dropping its first five characters;
			// a 16-character value keeps its last 11. The string must have at least five
			// characters or substring throws.
			holder.time.setText(user.getCreatetime().substring(5, user.getCreatetime().length()));
			// The avatar address is the file host prefix plus the user's small photo path.
			ImageLoaderHelper.loadHeadImage(context, "https://files.example:8888/" + user.getMinPhoto(), holder.icon);
		} else {
			holder.userName.setText("");
			holder.time.setText("");
			// Clearing the drawable keeps a recycled row from showing the previous user's avatar.
			holder.icon.setImageDrawable(null);
		}

		return convertView;

	}
}
