/*
 * Adapts a list of HistoryAuditList records to rows of an approval history, one row per audit
 * step. getView recycles rows through a ViewHolder kept in the view tag. It then writes the audit
 * time, a status icon, the auditor name with a status suffix and the audit text. Last, it requests
 * the auditor's head image from a URL built by AppConstants.ApiUrlBuilder.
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
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.HistoryAuditList;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.widget.CircleImageView;

import java.util.List;

public class OrderExaminationAdapter extends BaseAdapter {
	
	private List<HistoryAuditList> audits;
	private Context context;
	
	
	public OrderExaminationAdapter(Context context, List<HistoryAuditList> audits) {
		this.context = context;
		this.audits = audits;
	}

	@Override
	public int getCount() {
		return audits == null ? 0 : audits.size();
	}

	@Override
	public Object getItem(int position) {
		return audits.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_order_examination_two, null);
			ViewHolder holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder)convertView.getTag();
		HistoryAuditList audit = audits.get(position);
		holder.tvCreatTime.setText(audit.auditTime);
		// auditResult picks the row state: 3 gets the no-pass icon and a reason prefix, 1 and 2
		// both get the pass icon, and 0 gets the pending icon with the bare text. Any other value
		// writes none of these three views, so a recycled row keeps its previous icon, name and
		// text.
		if (audit.auditResult == 3) {
			holder.ivStatus.setImageResource(R.drawable.icon_nopass);
			holder.tvUsername.setText(audit.auditorName+"(未通过)");
			holder.tvReason.setText("退回理由:"+audit.auditTxt);
		} else if (audit.auditResult == 2 || audit.auditResult == 1) {
			holder.ivStatus.setImageResource(R.drawable.icon_pass);
			holder.tvUsername.setText(audit.auditorName+"(已审批)");
			holder.tvReason.setText("审批信息:"+audit.auditTxt);
		} else if (audit.auditResult==0) {
			holder.ivStatus.setImageResource(R.drawable.icon_no_audit);
			holder.tvUsername.setText(audit.auditorName+"(审批中)");
			holder.tvReason.setText(audit.auditTxt);
		}
		// The head image is requested on every bind, so a recycled row asks for this auditor's
		// photo and not the one it showed last.
		String userpic = AppConstants.ApiUrlBuilder.buildApiUrl(audit.auditorMinphoto);
        ImageLoaderHelper.loadHeadImage(context, userpic, holder.ivUsernameIcon);
		
		return convertView;
	}
	
	static class ViewHolder {
		@Bind(R.id.iv_username_icon)
		CircleImageView ivUsernameIcon;
		
		@Bind(R.id.tv_username)
		TextView tvUsername;
		
		@Bind(R.id.tv_creatTime)
		TextView tvCreatTime;
		
		@Bind(R.id.tv_reason)
		TextView tvReason;
		
		@Bind(R.id.iv_examination_status)
		ImageView ivStatus;
		
		
		ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}
}
