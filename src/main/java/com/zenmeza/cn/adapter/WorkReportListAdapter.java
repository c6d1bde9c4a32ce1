/*
 * Lists work reports in item_work_report_list rows. Each row shows a status badge coloured by
 * status, the user name, the date string, the create time and a head image. The context must be an
 * Activity, because its layout inflater is used. Rows are recycled through a ButterKnife-bound
 * ViewHolder kept in the tag. getCount returns 0 for a null list.
 */
package com.zenmeza.cn.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zenmeza.cn.R;
import com.zenmeza.cn.config.AppConstants.ApiUrlBuilder;
import com.zenmeza.cn.entity.WorkReportList;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.util.StringUtil;

import java.util.List;

public class WorkReportListAdapter extends BaseAdapter {
	
	private List<WorkReportList> reports;
	private Context context;
	
	public WorkReportListAdapter(Context context,List<WorkReportList> reports){
		super();
		this.context = context;
		this.reports = reports;
	}

	@Override
	public int getCount() {
		return reports == null ? 0 : reports.size();
	}

	@Override
	public Object getItem(int position) {
		return reports.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		if (contentView == null) {
			contentView = ((Activity)context).getLayoutInflater().inflate(R.layout.item_work_report_list, null);
			contentView.setTag(new ViewHolder(contentView));
		}
		ViewHolder holder = (ViewHolder) contentView.getTag();
		WorkReportList list = reports.get(position);
		// A null entry skips all binding, so a recycled row keeps its previous content.
		if(null != list){	
			// The badge is made visible first, because a recycled row may have hidden it in the
			// last branch below.
			holder.workReportStatus.setVisibility(View.VISIBLE);
			// Only the two exact status strings show the badge, each with its own background
			// colour. Any other value, including null, hides it.
			if("已批阅".equals(list.status)){
				
				holder.workReportStatus.setText(list.status);
				holder.workReportStatus.setBackgroundColor(context.getResources().getColor(R.color.color_7bc254));
			}
			else if("待批阅".equals(list.status)){

				holder.workReportStatus.setText(list.status);
				holder.workReportStatus.setBackgroundColor(context.getResources().getColor(R.color.color_47b6f1));
			}
			else{

				holder.workReportStatus.setVisibility(View.GONE);
			}
			// circle1 is hidden on every bind.
			holder.circle1.setVisibility(View.GONE);
			holder.tvUsername.setText(list.userName);
			holder.workReportTimeTwo.setText(list.dateStr);
            String createTime = list.createTime;
			// A null or empty createTime is shown as an empty string.
			holder.tvCreatetime.setText(StringUtil.isEmpty((Object) createTime) ? "" :createTime);
			ImageLoaderHelper.loadHeadImage(context, ApiUrlBuilder.buildApiUrl(list.minPhoto), holder.workReportIcon);
		}
		return contentView;
	}

	static class ViewHolder {
		@Bind(R.id.work_report_icon)
		ImageView workReportIcon;
		@Bind(R.id.tv_username)
		TextView tvUsername;
		@Bind(R.id.circle_1)
		ImageView circle1;
		@Bind(R.id.tv_createtime)
		TextView tvCreatetime;
		@Bind(R.id.work_report_time_two)
		TextView workReportTimeTwo;
		@Bind(R.id.work_report_status)
		TextView workReportStatus;

		ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}
}
