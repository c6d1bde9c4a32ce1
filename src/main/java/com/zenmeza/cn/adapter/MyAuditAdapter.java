/*
 * Shows audit entries, each held as a string map, as rows of the item_myaudit layout. getView
 * reuses a recycled row's ViewHolder when there is one, loads a thumbnail from the minphoto path,
 * writes creator plus title and the creation time, and shows a mark for state "1". It then turns
 * auditState into a coloured status label or hides that label. The list passed to the constructor
 * must not be null, because getCount reads its size directly.
 */
package com.zenmeza.cn.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zenmeza.cn.R;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.util.DateUtils;

import java.util.List;
import java.util.Map;

public class MyAuditAdapter extends BaseAdapter{
	
	List<Map<String,String>> audits;
	private Context context;


	public MyAuditAdapter(Context context ,List<Map<String,String>> audits) {
		this.context = context;
		this.audits = audits;
	}

	@Override
	public int getCount() {
		return this.audits.size();
	}

	@Override
	public Object getItem(int position) {
		return this.audits.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A holder is created and tagged only when a row is inflated; recycled rows get it back
		// from the tag.
		if(null == convertView){
			convertView = ((Activity) context).getLayoutInflater().inflate(
					R.layout.item_myaudit, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String,String> m = audits.get(position);
		String minPhoto =  m.get("minphoto");
		// The minphoto value is appended to a fixed server prefix. A missing key becomes the text
		// "null" in the path.
		ImageLoaderHelper.loadHeadImage(context, "https://www.app-server.example:8888/"+minPhoto , holder.audit_info_pic);
		// Creator name and title are joined with no separator. A missing key shows as "null".
		holder.tvTitle.setText(m.get("createUserName")+m.get("title"));
		// An empty or missing createTime shows blank instead of calling the formatter.
		holder.tv_createtime.setText(TextUtils.isEmpty(m.get("createTime"))?"":DateUtils.formatShortDateMinute(m.get("createTime")));
		String state = m.get("state");
		// Only the exact string "1" shows the mark; null or any other value hides it.
		if(state!=null &&state.equals("1")){
			holder.audit_tv_mark.setVisibility(View.VISIBLE);
		}else{
			holder.audit_tv_mark.setVisibility(View.GONE);
		}
		String auditState = m.get("auditState");
		// a recycled row may have hidden the button before
		holder.audit_btn_tv.setVisibility(View.VISIBLE);
		// The values "1", "2" and "3" each choose a label and a background colour. Any other
		// value, or a missing key, hides the button.
		if(auditState!=null){
			if(auditState.equals("1")){
				holder.audit_btn_tv.setText("审批中");
				holder.audit_btn_tv.setBackgroundColor(context.getResources().getColor(R.color.color_47b6f1));
			}else if(auditState.equals("2")){
				holder.audit_btn_tv.setText("已通过");
				holder.audit_btn_tv.setBackgroundColor(context.getResources().getColor(R.color.color_7bc254));
			}else if(auditState.equals("3")){
				holder.audit_btn_tv.setText("未通过");
				holder.audit_btn_tv.setBackgroundColor(context.getResources().getColor(R.color.color_ff9e51));
			}else{
				holder.audit_btn_tv.setVisibility(View.GONE);
			}
		}else{
			holder.audit_btn_tv.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * Holds the five row views that ButterKnife.bind looks up once per inflated row.
	 */
	static class ViewHolder{
		
		@Bind(R.id.audit_info_pic)
		ImageView audit_info_pic;
		@Bind(R.id.audit_tv_mark)
		ImageView audit_tv_mark;
		@Bind(R.id.tv_title)
		TextView tvTitle;
		@Bind(R.id.audit_btn_tv)
		TextView audit_btn_tv;
		@Bind(R.id.tv_createtime)
		TextView tv_createtime;
		
		
		
		
		ViewHolder(View view){
			ButterKnife.bind(this,view);
		}
	}

}
