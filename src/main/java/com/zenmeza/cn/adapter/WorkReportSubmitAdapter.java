/*
 * Shows WorkReportSubmit entries in layout_childuserlistwithcontact rows, each with a head image
 * loaded from minPhoto, the user name and the department name. New rows get a ButterKnife-bound
 * ViewHolder kept as the tag, and recycled rows reuse it.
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
import com.zenmeza.cn.config.AppConstants.ApiUrlBuilder;
import com.zenmeza.cn.entity.WorkReportSubmit;
import com.zenmeza.cn.image.ImageLoaderHelper;

import java.util.List;

public class WorkReportSubmitAdapter extends BaseAdapter {
	private Context context;
	private List<WorkReportSubmit> items;
	/**
	 * The constructor assigns neither context nor items, so getCount returns 0 while items stays
	 * null.
	 */
	public WorkReportSubmitAdapter() {

	}
	@Override
	public int getCount() {
		// A null list counts as empty.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		WorkReportSubmitAdapter.ViewHolder holder;
		if (contentView == null) {
			contentView = LayoutInflater.from(context).inflate(
					R.layout.layout_childuserlistwithcontact, null);
			contentView.setTag(new WorkReportSubmitAdapter.ViewHolder(contentView));
		}

		holder = (WorkReportSubmitAdapter.ViewHolder) contentView.getTag();

        // The entry is fetched again for each field, so all three reads must see the same list
        // position.
        holder.contectTxtName.setText(items.get(position).userName);
        holder.contectTxtCompanyName.setText(items.get(position).departName);
		ImageLoaderHelper.loadHeadImage(context, ApiUrlBuilder.buildApiUrl(items.get(position).minPhoto), holder.contectUseraddHeadIv);
		return contentView;
	}

	static class ViewHolder {
		@Bind(R.id.contect_useradd_head_iv)
		ImageView contectUseraddHeadIv;
		@Bind(R.id.contect_txtName)
		TextView contectTxtName;
		@Bind(R.id.contect_txtCompanyName)
		TextView contectTxtCompanyName;

		ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}
}
