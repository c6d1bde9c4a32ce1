/*
 * Uses the same row layout as the count list but shows only the user's name, avatar and
 * department/post line. Rows are recycled through a holder stored in the view tag, and each avatar
 * is loaded from a URL built from the user's small photo path.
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

public class UserListAdapter extends BaseAdapter {
	Context context;
	List<User> users;
	private int selectedIndex = 0;

	public UserListAdapter(Context context, List<User> users) {
		super();
		this.context = context;
		this.users = users;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, and getItem and getView are called only when the count
		// is above zero.
		return users == null ? 0 : users.size();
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
		UserViewHolder holder = null;
		// Holder pattern: a new row has its child views looked up once and cached in the tag, and
		// recycled rows read them back.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_childuserlistwithcontact, null);
			holder = new UserViewHolder();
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
			holder = (UserViewHolder) convertView.getTag();
		}
		User user = users.get(position);
		holder.nameView.setText(user.getUserName());

		// buildApiUrl turns the stored photo path into the address that ImageLoaderHelper uses to
		// fill the head view.
		String url = AppConstants.ApiUrlBuilder.buildApiUrl(user.getMinPhoto());
		ImageLoaderHelper.loadHeadImage(context, url, holder.headView);
		// Department and post are joined only when both are non-empty. Example: department Sales
		// with post Manager gives Sales-Manager, and an empty post gives Sales alone.
		if (!StringUtil.isEmpty((Object) user.getDepartName())
				&& !StringUtil.isEmpty((Object) user.getPost())) {
			holder.companyView.setText(user.getDepartName() + "-"
					+ user.getPost());
		} else {
			holder.companyView.setText(user.getDepartName());
		}

		return convertView;
	}

	private class UserViewHolder {
		public TextView nameView;
		public ImageView headView;
		public TextView companyView;
		public TextView countView;
	}
}
