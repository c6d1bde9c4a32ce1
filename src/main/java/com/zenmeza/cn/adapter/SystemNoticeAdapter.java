/*
 * Lists system notices with their creation time, title, description and an optional title image.
 * Tapping a notice's read-all view opens a detail screen for it. Each bind reads the notice at the
 * position, fills the recycled row's holder, and sets a fresh click listener that captures that
 * notice. The notice object itself is put into the Intent, so it must be a type putExtra accepts,
 * such as Serializable or Parcelable.
 */
package com.zenmeza.cn.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.SystemNoticeInfoActivity;
import com.zenmeza.cn.entity.SystemNotice;
import com.zenmeza.cn.image.ImageLoaderHelper;

import java.util.List;

public class SystemNoticeAdapter extends BaseAdapter
{
	Context context;

	List<SystemNotice> notices;

	public SystemNoticeAdapter(Context context, List<SystemNotice> notices)
	{
		this.context = context;
		this.notices = notices;
	}

	@Override
	public int getCount()
	{
		return notices.size();
	}

	@Override
	public Object getItem(int position)
	{
		return getNotice(position);
	}

	public SystemNotice getNotice(int position)
	{
		return notices.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			// The context must be an Activity for this cast to succeed. The click handler also
			// starts activities from this context.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			convertView = inflater.inflate(R.layout.item_system_notice, null);
			NoticeViewHolder vh = new NoticeViewHolder();
			vh.timeView = (TextView) convertView.findViewById(R.id.item_notice_time);
			vh.titleView = (TextView) convertView.findViewById(R.id.item_notice_title);
			vh.descView = (TextView) convertView.findViewById(R.id.item_notice_des);
			vh.readAllView = (TextView) convertView.findViewById(R.id.item_notice_read_all);
			vh.imageView = (ImageView) convertView.findViewById(R.id.item_notice_image);
			convertView.setTag(vh);
		}

		final SystemNotice notice = notices.get(position);
		NoticeViewHolder holder = (NoticeViewHolder) convertView.getTag();

		holder.timeView.setText(notice.getCreateTime());
		holder.descView.setText(notice.getDescription());
		holder.titleView.setText(notice.getTitle());

		// A null or empty title image path hides the image view. The explicit VISIBLE branch is
		// needed so a recycled row that was hidden shows the image again.
		if (TextUtils.isEmpty(notice.getTitleImg()))
		{
			holder.imageView.setVisibility(View.GONE);
		}
		else
		{
			holder.imageView.setVisibility(View.VISIBLE);
		}

		// The loader is still called when the image view is hidden. The given drawable is its
		// placeholder.
		ImageLoaderHelper.loadImageWithPlaceholder(context, notice.getTitleImg(), holder.imageView, R.drawable.about_kx_headview);

		// Capturing the final notice rather than the position means the tap opens the notice this
		// row showed when it was last bound.
		holder.readAllView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(context, SystemNoticeInfoActivity.class);
				intent.putExtra("bean", notice);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	private class NoticeViewHolder
	{
		TextView titleView;
		TextView timeView;
		TextView descView;
		TextView readAllView;
		ImageView imageView;
	}
}
