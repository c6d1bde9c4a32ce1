/*
 * Renders ScheduleDownUser entries as recycled rows with a head image, a department line and a
 * name line carrying a count. Values are read straight from the entity's public fields. The head
 * image is requested from ImageLoaderHelper with an address that AppConstants.ApiUrlBuilder builds
 * from the user's minphoto field.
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
import com.zenmeza.cn.entity.ScheduleDownUser;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.util.StringUtil;

import java.util.List;

public class ScheduleDownUserAdapter extends BaseAdapter {
	
	Context context;
	List<ScheduleDownUser> users;
	
	
	public ScheduleDownUserAdapter(Context context,List<ScheduleDownUser> users) {
		this.context = context;
		this.users = users;
	}
	
	@Override
	public int getCount() {
		// Both branches give the list size, so an empty list shows no rows.
		return users.size()==0?0:users.size();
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
		ScheduleDownUserViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_scheduledownuser_item, null);
			holder = new ScheduleDownUserViewHolder();
			holder.companyNameText  = (TextView) convertView
					.findViewById(R.id.contect_txtCompanyName);
			holder.userNameText  = (TextView) convertView
					.findViewById(R.id.contect_txtName);
			holder.headIcon = (ImageView)convertView.findViewById(R.id.contect_useradd_head_iv);

			convertView.setTag(holder);
		} else {
			holder = (ScheduleDownUserViewHolder) convertView.getTag();
		}
		ScheduleDownUser user = users.get(position);
		// The label is filled only when the name is present (else cleared), and is written as name
		// followed by the count in brackets, e.g. "name(3)".
		if (StringUtil.isNotEmpty((Object) user.userName)&&StringUtil.isNotEmpty(Integer.valueOf(user.num))){
			holder.userNameText.setText(user.userName+"("+user.num+")");
		} else {
			holder.userNameText.setText("");
		}
		// The image is requested on every bind, so a recycled row's ImageView is pointed at the
		// current user's photo.
		ImageLoaderHelper.loadHeadImage(context, AppConstants.ApiUrlBuilder.buildApiUrl(user.minphoto), holder.headIcon);
		// An empty department name clears the text, so a recycled row never shows the previous
		// user's department.
		if(!StringUtil.isEmpty((Object) user.departName)){
			holder.companyNameText.setText(user.departName);
		} else {
			holder.companyNameText.setText("");
		}
		return convertView;
	}
	/**
	 * Caches the row's child views so findViewById runs once per inflated row.
	 */
	private class ScheduleDownUserViewHolder {
         TextView companyNameText,userNameText;
		 ImageView headIcon;

	}
}
