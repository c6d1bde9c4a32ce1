/*
 * Adapts a list of Dynamic items to rows built from the item_dynamic_related layout. On first use,
 * getView inflates a row, looks up its child views once and stores them in a RelatedViewHolder set
 * as the row's tag. A recycled row reads its holder back from the tag and returns the same view.
 */
package com.zenmeza.cn.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.Dynamic;

import java.util.List;

public class DynamicRelatedAdapter extends BaseAdapter {

	/**
	 * Supplies the layout inflater for new rows.
	 */
	private Activity activity;
	private List<Dynamic> dynamics;

	public DynamicRelatedAdapter(Activity activity, List<Dynamic> dynamics) {
		this.activity = activity;
		this.dynamics = dynamics;
	}

	@Override
	public int getCount() {
		// The list must not be null, because size is called without a check.
		return dynamics.size();
	}

	@Override
	public Object getItem(int position) {
		return dynamics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The row is inflated with a null parent, so the root's layout_ attributes from the XML are
	 * not applied; the annotation silences the lint warning about this.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelatedViewHolder holder;
		if (convertView == null) {
			holder = new RelatedViewHolder();
			convertView = activity.getLayoutInflater().inflate(
					R.layout.item_dynamic_related, null);
			holder.userHead = (ImageView) convertView
					.findViewById(R.id.item_related_userHead);
			holder.nowUser = (TextView) convertView
					.findViewById(R.id.item_relate_now_user);
			holder.type = (TextView) convertView
					.findViewById(R.id.item_related_type);
			holder.replay = (TextView) convertView
					.findViewById(R.id.item_related_replay);
			holder.time = (TextView) convertView
					.findViewById(R.id.item_related_time);
			holder.from = (TextView) convertView
					.findViewById(R.id.item_related_from);
			holder.replayContent = (TextView) convertView
					.findViewById(R.id.item_related_replay_content);
			holder.image = (ImageView) convertView
					.findViewById(R.id.item_related_image);
			holder.createName = (TextView) convertView
					.findViewById(R.id.item_related_create_name);
			holder.content = (TextView) convertView
					.findViewById(R.id.item_related_content);
			holder.up = (TextView) convertView
					.findViewById(R.id.item_reated_up);
			holder.replyList = (ListView) convertView
					.findViewById(R.id.item_reated_reply_list);
			convertView.setTag(holder);
		} else {
			// Assumes every recycled view came from this adapter and carries a RelatedViewHolder
			// tag; any other view would cause a ClassCastException.
			holder = (RelatedViewHolder) convertView.getTag();
		}
		return convertView;
	}

	/**
	 * Caches the row's child view references so recycled rows need no further lookups.
	 */
	private class RelatedViewHolder {
		ImageView userHead, image;

		TextView nowUser, type, replay, time, from, replayContent, createName,
				content, up;

		ListView replyList;
	}
}
