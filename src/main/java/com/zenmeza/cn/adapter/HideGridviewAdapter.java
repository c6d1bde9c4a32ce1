/*
 * Shows Office entries in a grid of item_office rows, each with an icon chosen from its officeId,
 * its name and an add image. getView inflates a row only when none is recycled, stores its
 * ViewHolder in the view tag and reads it back before binding. Every row gets the same icon_add
 * image and a hidden mark.
 */
package com.zenmeza.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.Office;

import java.util.List;

public class HideGridviewAdapter extends BaseAdapter {
	private Context context;
	private List<Office> offices;

	public HideGridviewAdapter(Context context, List<Office> offices) {
		this.context = context;
		this.offices = offices;
	}

	@Override
	public int getCount() {
		return offices == null ? 0 : offices.size();
	}

	@Override
	public Object getItem(int arg0) {
		return offices.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View view, ViewGroup arg2) {
		ViewHolder viewHolder = null;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_office, null);
			viewHolder = new ViewHolder(view);
			view.setTag(viewHolder);
		}
		// Reads the holder from the tag for new and recycled rows alike, since a new holder was
		// just stored there.
		viewHolder = (ViewHolder) view.getTag();
		Office office = offices.get(arg0);
		// A null entry skips the icon and name, but the add image and mark below are still set.
		if (office != null) {
			// officeId is compared as a string from "8" down to "1", and each value picks its own
			// icon. A null id or any other value sets no icon and leaves the image the view
			// already had.
			if ("8".equals(office.officeId)) {
				viewHolder.ivOfficeIcon
						.setImageResource(R.drawable.icon_office_survey);
			} else if ("7".equals(office.officeId)) {
				viewHolder.ivOfficeIcon
						.setImageResource(R.drawable.icon_office_knowlege);
			} else if ("6".equals(office.officeId)) {
				viewHolder.ivOfficeIcon
						.setImageResource(R.drawable.icon_office_schedule);
			} else if ("5".equals(office.officeId)) {
				viewHolder.ivOfficeIcon
						.setImageResource(R.drawable.icon_office_attend);
			} else if ("4".equals(office.officeId)) {
				viewHolder.ivOfficeIcon
						.setImageResource(R.drawable.icon_office_secret);
			} else if ("3".equals(office.officeId)) {
				viewHolder.ivOfficeIcon
						.setImageResource(R.drawable.icon_office_affiche);
			} else if ("2".equals(office.officeId)) {
				viewHolder.ivOfficeIcon
						.setImageResource(R.drawable.icon_office_workreport);
			} else if ("1".equals(office.officeId)) {
				viewHolder.ivOfficeIcon
						.setImageResource(R.drawable.icon_office_workcycle);
			}
			viewHolder.tvOfficeName.setText(office.officeName);
		}
		viewHolder.ivDelete.setImageResource(R.drawable.icon_add);
		viewHolder.ivDelete.setVisibility(View.VISIBLE);
		// INVISIBLE hides the mark but keeps its space in the row layout.
		viewHolder.tvMark.setVisibility(View.INVISIBLE);
		return view;
	}

	static class ViewHolder {
		@Bind(R.id.iv_office_icon)
		ImageView ivOfficeIcon;
		@Bind(R.id.iv_delete)
		ImageView ivDelete;
		@Bind(R.id.tv_office_name)
		TextView tvOfficeName;
		@Bind(R.id.iv_mark)
		TextView tvMark;

		ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}

}
