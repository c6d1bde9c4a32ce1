/*
 * Shows friends in a list with a head image, name, parent user's name, child user count and a
 * department/post line. Rows are inflated through LayoutInflater.from, so any Context works here,
 * and they are recycled through a holder kept in the view tag. getFriend reads straight from the
 * list passed in, so that list must not be null.
 */
package com.zenmeza.cn.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.config.AppConstants.ApiUrlBuilder;
import com.zenmeza.cn.entity.Friend;
import com.zenmeza.cn.image.ImageLoaderHelper;

import java.util.List;

public class TasteNoticeAdapter extends BaseAdapter
{

	Context context;
	List<Friend> friends;

	public TasteNoticeAdapter(Context context, List<Friend> friends)
	{
		this.context = context;
		this.friends = friends;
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		if (convertView == null)
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			// Inflating with a null parent means the root layout parameters from the XML are not
			// applied here.
			convertView = inflater.inflate(R.layout.taste_notice_item, null);
			TasteNoticeViewHolder vh = new TasteNoticeViewHolder();
			vh.nameView = (TextView) convertView.findViewById(R.id.setting_name);
			vh.upNameView = (TextView) convertView.findViewById(R.id.setting_up_txtName);
			vh.downNameView = (TextView) convertView.findViewById(R.id.setting_down_txtName);
			vh.companyView = (TextView) convertView.findViewById(R.id.setting_updown_txtCompanyName);
			vh.headView = (ImageView) convertView.findViewById(R.id.setting_updown_useradd_head_iv);
			convertView.setTag(vh);
		}

		TasteNoticeViewHolder holder = (TasteNoticeViewHolder) convertView.getTag();
		Friend friend = getFriend(position);


		// The head image URL is built from the friend's small photo path through ApiUrlBuilder,
		// and ImageLoaderHelper loads it into the reused image view.
		ImageLoaderHelper.loadHeadImage(context, ApiUrlBuilder.buildApiUrl(friend.minPhoto), holder.headView);
		holder.nameView.setText(friend.userName);
		// A null or empty parentId shows a fixed placeholder text, even if parentName is set.
		if(!TextUtils.isEmpty(friend.parentId)){
			holder.upNameView.setText(friend.parentName);
		}else{
			holder.upNameView.setText("无");
		}
		// The child count gets a fixed unit suffix, so 4 shows as "4" followed by that suffix.
		holder.downNameView.setText(String.valueOf(friend.childUserNum)+"人");
		// departName and post must be non-null, since equals is called on them. "Sales" and
		// "Manager" give "Sales-Manager", one empty value leaves only the other, and two empty
		// values clear the line.
		if (!friend.departName.equals("")&&!friend.post.equals(""))
		{
			holder.companyView.setText(friend.departName + "-" + friend.post);
		}
		else if (!friend.departName.equals("")&& friend.post.equals(""))
		{
			holder.companyView.setText(friend.departName);
		}
		else if(friend.departName.equals("")&& !friend.post.equals("")){
			holder.companyView.setText(friend.post);
		}
		else
		{
			holder.companyView.setText("");
		}

		return convertView;
	}

	public Friend getFriend(int position)
	{
		return friends.get(position);
	}

	private class TasteNoticeViewHolder
	{
		TextView nameView;
		TextView upNameView;
		TextView downNameView;
		TextView companyView;
		ImageView headView;
	}
}
