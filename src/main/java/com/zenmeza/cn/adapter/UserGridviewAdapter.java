/*
 * Shows Office entries in a grid, one item_office cell each. The cell gets an icon chosen by
 * officeId, the office name, a visible delete icon and a hidden mark. Each new cell gets a
 * ViewHolder whose constructor binds its fields through ButterKnife, and the holder is kept as the
 * cell's tag for reuse. getCount treats a null list as empty, while getItem and getView read the
 * list directly.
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

public class UserGridviewAdapter extends BaseAdapter {
	
	private Context context;
	private List<Office> offices;
	
	public UserGridviewAdapter(Context context,List<Office> offices){
		super();
		this.context = context;
		this.offices = offices;
	}

	@Override
	public int getCount() {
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
	public View getView(int position, View contentView, ViewGroup parent) {
		if (contentView == null) {
			// Inflating with a null parent means layout params from the parent are not applied to
			// the root of item_office.
			contentView = LayoutInflater.from(context).inflate(R.layout.item_office, null);
			contentView.setTag(new ViewHolder(contentView));
		}
		ViewHolder holder = (ViewHolder) contentView.getTag();
		Office office = offices.get(position);
		// A null entry skips binding, so a recycled cell keeps the icon and name of its previous
		// office.
		if (null != office) {
			
			// officeId is matched as the strings "1" through "8", with the literal on the left so
			// a null id raises no exception. An id outside that range leaves the icon unchanged,
			// so a recycled cell can keep the previous icon.
			if("8".equals(office.officeId)){
				
				holder.ivOfficeIcon.setImageResource(R.drawable.icon_office_survey);
			}
			else if("7".equals(office.officeId)){
				
				holder.ivOfficeIcon.setImageResource(R.drawable.icon_office_knowlege);
			}
			else if("6".equals(office.officeId)){
				
				holder.ivOfficeIcon.setImageResource(R.drawable.icon_office_schedule);
			}

			else if("5".equals(office.officeId)){
				
				holder.ivOfficeIcon.setImageResource(R.drawable.icon_office_attend);
			}
			else if("4".equals(office.officeId)){
				
				holder.ivOfficeIcon.setImageResource(R.drawable.icon_office_secret);
			}
			else if("3".equals(office.officeId)){
				
				holder.ivOfficeIcon.setImageResource(R.drawable.icon_office_affiche);
			}
			else if("2".equals(office.officeId)){
				
				holder.ivOfficeIcon.setImageResource(R.drawable.icon_office_workreport);
			}
			else if("1".equals(office.officeId)){
				
				holder.ivOfficeIcon.setImageResource(R.drawable.icon_office_workcycle);
			}
			
			holder.tvOfficeName.setText(office.officeName);
		}
		// These two are set on every bind, whatever the office.
		holder.ivDelete.setVisibility(View.VISIBLE);
		holder.tvMark.setVisibility(View.INVISIBLE);
		return contentView;
	}

	/**
	 * Static so the holder keeps no reference to the adapter.
	 */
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
