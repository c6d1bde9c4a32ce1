/*
 * Lists friends with a head image, name, parent user's name, child user count and a
 * department/post line. Each bind looks up the friend by position in the list passed in. It builds
 * the head image URL from the friend's small photo path through ApiUrlBuilder and hands the
 * loading to ImageLoaderHelper. Rows are recycled through a holder stored in the view tag.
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

public class FriendUpDownAdapter extends BaseAdapter
{
	Context context;
	List<Friend> friends;

	public FriendUpDownAdapter(Context context, List<Friend> friends)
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
		FriendUpDownViewHolder holder = null;
		if (convertView == null)
		{
			// Inflating with a null parent means the root layout parameters from the XML are not
			// applied here.
			convertView = LayoutInflater.from(context).inflate(R.layout.setting_updown_item, null);
			holder = new FriendUpDownViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.setting_name);
			holder.upNameView = (TextView) convertView.findViewById(R.id.setting_up_txtName);
			holder.downNameView = (TextView) convertView.findViewById(R.id.setting_down_txtName);
			holder.companyView = (TextView) convertView.findViewById(R.id.setting_updown_txtCompanyName);
			holder.headView = (ImageView) convertView.findViewById(R.id.setting_updown_useradd_head_iv);
			convertView.setTag(holder);
		}
		else
		{
			holder = (FriendUpDownViewHolder) convertView.getTag();
		}
		Friend friend = getFriend(position);
		ImageLoaderHelper.loadHeadImage(context, ApiUrlBuilder.buildApiUrl(friend.minPhoto), holder.headView);
		holder.nameView.setText(friend.userName);
		// The parent name is shown only when parentId is non-empty. A null or empty parentId gives
		// a fixed placeholder text instead, even if parentName is set.
		if (!TextUtils.isEmpty(friend.parentId))
		{
			holder.upNameView.setText(friend.parentName);
		}
		else
		{
			holder.upNameView.setText("无");
		}
		// The count gets a fixed unit suffix, so 3 shows as "3" followed by that suffix.
		holder.downNameView.setText(String.valueOf(friend.childUserNum) + "人");
		// departName and post must be non-null, since equals is called on them. When both are
		// present the line reads "department-post", when one is present it shows just that one,
		// and when neither is present the text is cleared.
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
		return convertView;
	}

	public Friend getFriend(int position)
	{
		return friends.get(position);
	}

	private class FriendUpDownViewHolder
	{
		TextView nameView;
		TextView upNameView;
		TextView downNameView;
		TextView companyView;
		ImageView headView;
	}
}
