/*
 * Adapts a list of Office entries to grid cells, each showing an icon chosen by officeId, the
 * office name and an optional count badge. getView inflates item_office only when there is no view
 * to recycle, binds a ViewHolder through ButterKnife and stores it as the view's tag so later
 * calls reuse it. setMarks stores four count strings and calls notifyDataSetChanged, so the grid
 * redraws and every visible cell re-evaluates its badge.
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
import com.zenmeza.cn.util.StringUtil;

import java.util.List;

public class OfficeGridviewAdapter extends BaseAdapter {
	private Context   context;
	private List<Office> offices;
	
	/**
	 * Badge counts kept as strings, for officeId 3, 8, 4 and 6 in that order; each is shown only
	 * when StringUtil.isNotEmpty accepts it and it parses to a positive integer.
	 */
	private	String afficheMark;
	private	String surveyMark;
	private	String secretMark;
	private	String scheduleMark;
	
	public OfficeGridviewAdapter(Context context, List<Office> offices) {
		this.context = context;
		this.offices = offices;
	}
	
	public void setMarks(String afficheMark,String surveyMark,String secretMark,String scheduleMark){
		this.afficheMark=afficheMark;
		this.surveyMark=surveyMark;
		this.secretMark=secretMark;
		this.scheduleMark=scheduleMark;
		notifyDataSetChanged();
	
	}
	
	
	@Override
	public int getCount() {
		// A null list counts as zero items, so the grid shows nothing instead of failing.
		return offices == null ? 0 : offices.size();
	}

	@Override
	public Object getItem(int position) {
		return offices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is stored in the tag so a recycled convertView skips the view lookups and
		// just takes the holder back at the next line.
		if (convertView == null) {
		    convertView = LayoutInflater.from(context).inflate(R.layout.item_office, null);
		    ViewHolder holder = new ViewHolder(convertView);
		    convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder)convertView.getTag();
		Office office = offices.get(position);
        if (office != null) {
            // An officeId outside 1 to 8 sets no icon, so a recycled cell keeps whatever icon it
            // showed before.
            if ("8".equals(office.officeId)) {
                holder.ivOfficeIcon.setImageResource(R.drawable.icon_office_survey);
            } else if ("7".equals(office.officeId)) {
                holder.ivOfficeIcon.setImageResource(R.drawable.icon_office_knowlege);
            } else if ("6".equals(office.officeId)) {
                holder.ivOfficeIcon.setImageResource(R.drawable.icon_office_schedule);
            } else if ("5".equals(office.officeId)) {
                holder.ivOfficeIcon.setImageResource(R.drawable.icon_office_attend);
            } else if ("4".equals(office.officeId)) {
                holder.ivOfficeIcon.setImageResource(R.drawable.icon_office_secret);
            } else if ("3".equals(office.officeId)) {
                holder.ivOfficeIcon.setImageResource(R.drawable.icon_office_affiche);
            } else if ("2".equals(office.officeId)) {
                holder.ivOfficeIcon.setImageResource(R.drawable.icon_office_workreport);
            } else if ("1".equals(office.officeId)) {
                holder.ivOfficeIcon.setImageResource(R.drawable.icon_office_workcycle);
            }
            
            holder.tvOfficeName.setText(office.officeName);
	          // The badge is hidden first on every bind so a recycled cell never keeps another
	          // office's count; at most one check below can match, since each needs a different
	          // officeId.
	          holder.tvMark.setVisibility(View.INVISIBLE);
            
            // The mark must be a decimal integer string or parseInt throws. 1 to 99 is shown as is
            // and 100 or more as 99+, so 57 shows 57 and 150 shows 99+; zero or less keeps the
            // badge hidden.
            if (StringUtil.isNotEmpty((Object) afficheMark) && "3".equals(office.officeId) && Integer.parseInt(afficheMark) > 0) {
            	  holder.tvMark.setVisibility(View.VISIBLE);
            	  if(Integer.parseInt(afficheMark)<100){
            	      holder.tvMark.setText(afficheMark);
            	  }else{
            		  holder.tvMark.setText("99+");
            	  }
            }
            if (StringUtil.isNotEmpty((Object) surveyMark) && "8".equals(office.officeId) && Integer.parseInt(surveyMark) > 0) {
            	  holder.tvMark.setVisibility(View.VISIBLE);
            	  if(Integer.parseInt(surveyMark)<100){
            	      holder.tvMark.setText(surveyMark);
            	  }else{
            		  holder.tvMark.setText("99+");
            	  }
            }
            if (StringUtil.isNotEmpty((Object) secretMark) && "4".equals(office.officeId) && Integer.parseInt(secretMark) > 0) {
            	  holder.tvMark.setVisibility(View.VISIBLE);
            	  if(Integer.parseInt(secretMark)<100){
            	      holder.tvMark.setText(secretMark);
            	  }else{
            		  holder.tvMark.setText("99+");
            	  }
            }
            if (StringUtil.isNotEmpty((Object) scheduleMark) && "6".equals(office.officeId) && Integer.parseInt(scheduleMark) > 0) {
            	  holder.tvMark.setVisibility(View.VISIBLE);
            	  if(Integer.parseInt(scheduleMark)<100){
            	      holder.tvMark.setText(scheduleMark);
            	  }else{
            		  holder.tvMark.setText("99+");
            	  }
            }
        }
		return convertView;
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
