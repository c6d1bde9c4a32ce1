/*
 * Lists visit records in item_visit_record_list rows. Each row shows a head image loaded from a
 * URL built from minphoto, the user name, the sign-out time and the sign location. New rows get a
 * ButterKnife-bound ViewHolder kept in the row's tag, and recycled rows reuse it. getCount treats
 * a null list as empty.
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

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zenmeza.cn.R;
import com.zenmeza.cn.config.AppConstants.ApiUrlBuilder;
import com.zenmeza.cn.entity.VisitRecordList;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.util.DateUtils;

import java.util.List;

public class VisitRecordAdapter extends BaseAdapter {
	
	private Context context;
	private List<VisitRecordList> records;
	
	public VisitRecordAdapter(Context context,List<VisitRecordList> records){
		super();
		this.context = context;
		this.records = records;
	}

	@Override
	public int getCount() {
		return records == null ? 0 : records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		if (contentView == null) {
			contentView = LayoutInflater.from(context).inflate(R.layout.item_visit_record_list, null);
			contentView.setTag(new ViewHolder(contentView));
		}
		ViewHolder holder = (ViewHolder) contentView.getTag();
		VisitRecordList list = records.get(position);
		// ApiUrlBuilder turns the photo field into a full URL, and ImageLoaderHelper loads it into
		// the head view.
		ImageLoaderHelper.loadHeadImage(context, ApiUrlBuilder.buildApiUrl(list.minphoto), holder.mImageviewUseraddHead);

		holder.mTvUserName.setText(list.userName);
		// An empty or null signout is passed through unchanged. Only a non-empty value goes
		// through DateUtils.formatShortDateMinute.
		holder.mTvCreatTime.setText(TextUtils.isEmpty(list.signout) ? list.signout : DateUtils.formatShortDateMinute(list.signout));
		holder.mSignAddress.setText(list.outlocation);
		return contentView;
	}

	static class ViewHolder {
		@Bind(R.id.imageview_useradd_head)
		ImageView mImageviewUseraddHead;
		@Bind(R.id.tv_userName)
		TextView mTvUserName;
		@Bind(R.id.tv_creatTime)
		TextView mTvCreatTime;
		@Bind(R.id.sign_address)
		TextView mSignAddress;

		ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}
}
