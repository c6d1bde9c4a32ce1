/*
 * Lists users with an avatar, a name followed by a count in parentheses, and a department/post
 * line. Each bind builds the avatar URL from the user's small photo path through
 * AppConstants.ApiUrlBuilder and passes it to ImageLoaderHelper with the row's image view.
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
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.util.StringUtil;

import java.util.List;

public class UserCountAdapter extends BaseAdapter {
	Context context;
	List<User> users;
	private int selectedIndex = 0;

	public UserCountAdapter(Context context, List<User> users) {
		super();
		this.context = context;
		this.users = users;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	@Override
	public int getCount() {
		// Both branches give users.size(), so an empty list yields 0 rows.
		return users.size() == 0 ? 0 : users.size();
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
		UserCountViewHolder holder = null;
		// Holder pattern: views are looked up once per inflated row and cached in the tag for
		// recycled rows.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_childuserlistwithcontact, null);
			holder = new UserCountViewHolder();
			holder.companyView = (TextView) convertView
					.findViewById(R.id.contect_txtCompanyName);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.contect_txtName);
			holder.headView = (ImageView) convertView
					.findViewById(R.id.contect_useradd_head_iv);
			holder.countView = (TextView) convertView
					.findViewById(R.id.contect_count);
			convertView.setTag(holder);
		} else {
			holder = (UserCountViewHolder) convertView.getTag();
		}
		User user = users.get(position);
		// getNum is appended as it is, so a user named A with count 5 reads A(5).
		holder.nameView.setText(user.getUserName() + "(" + user.getNum() + ")");
		String url = AppConstants.ApiUrlBuilder.buildApiUrl(user.getMinPhoto());
		ImageLoaderHelper.loadHeadImage(context, url, holder.headView);
		// Department and post are joined with a hyphen only when StringUtil.isEmpty reports both
		// as filled. Otherwise the department is shown alone, whatever it holds.
		if (!StringUtil.isEmpty((Object) user.getDepartName())
				&& !StringUtil.isEmpty((Object) user.getPost())) {
			holder.companyView.setText(user.getDepartName() + "-"
					+ user.getPost());
		} else {
			holder.companyView.setText(user.getDepartName());
		}

		return convertView;
	}

	private class UserCountViewHolder {
		public TextView nameView;
		public ImageView headView;
		public TextView companyView;
		public TextView countView;
	}
}
