/*
 * Binds Business records to rows with a single-choice checkbox, showing each record's chance name,
 * customer name, stage label and a formatted deal amount. The caller picks a row through
 * setSelectedPosition, which stores the index and redraws the list, and getView then ticks only
 * the row whose position equals that index. Rows are recycled through a view holder kept as each
 * row's tag.
 */
package com.zenmeza.cn.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.Business;
import com.zenmeza.cn.util.NumberFormatUtils;

import java.util.List;

public class BusinessSelectAdapter extends BaseAdapter{

	Context context;
	List<Business> businesses;
	/**
	 * -1 means no row is selected: positions start at 0, so no row matches until
	 * setSelectedPosition is called.
	 */
	private int selectedPosition = -1;
	
	public BusinessSelectAdapter(Context c, List<Business> businesses) {
		this.context = c;
		this.businesses = businesses;
	}
	
	@Override
	public int getCount() {
		return businesses.size();
	}

	@Override
	public Object getItem(int position) {
		return businesses.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the list position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		// A layout is inflated only when no recycled row is offered; a recycled row already
		// carries its holder as its tag.
		if (convertView == null) {
			// The context must be an Activity, because the inflater is taken from that cast.
			convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_schedule_select_business,
					null);
			BusinessSelectViewHolder viewHolder = new BusinessSelectViewHolder();
			viewHolder.titleText = (TextView) convertView.findViewById(R.id.item_business_manage_title);
			viewHolder.stageText = (TextView) convertView
					.findViewById(R.id.item_manager_stage);
			viewHolder.customNameText = (TextView) convertView
					.findViewById(R.id.item_custom_name);
			viewHolder.moneyText = (TextView) convertView
					.findViewById(R.id.item_manager_dealmoney);
			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.select_up_checkbox);
			
			convertView.setTag(viewHolder);
		}
		
		BusinessSelectViewHolder viewHolder = (BusinessSelectViewHolder) convertView.getTag();
		Business business = businesses.get(position);
		
		if (business != null) {
			if (business.getChanceName() != null) {
				viewHolder.titleText.setText(business.getChanceName());
			}
			if (business.getCustName() != null) {
				viewHolder.customNameText.setText(business.getCustName());
			}
			// A stage of 0 counts as no stage, so the label is blanked and a recycled row cannot
			// keep an old stage.
			if (business.getStage() != 0) {
				viewHolder.stageText.setText(business.getStageDisplay());
			} else {
				viewHolder.stageText.setText("");
			}
			// Only an amount whose text is exactly "0" is blanked. Any other value is parsed as a
			// double and formatted.
			String moneyStr = String.valueOf(business.getDealMoney());
			if (!moneyStr.equals("0")) {
				
				String s = NumberFormatUtils.formatCurrency(Double.parseDouble(business.getDealMoney()));
				// A formatted amount ending in ".00" loses those three characters, so "1200.00" is
				// shown as "1200", while "1200.50" stays as it is.
				if(s!=null&&s.endsWith(".00")){
					viewHolder.moneyText.setText((s.subSequence(0, s.length()-3)));
				}else{
					viewHolder.moneyText.setText(s);
				}
			} else {
				viewHolder.moneyText.setText("");
			}
		}
		// The checkbox is set in both branches so a recycled row never keeps the tick from the row
		// it showed before.
		if (position == selectedPosition) {
			viewHolder.checkBox.setChecked(true);
		} else {
			viewHolder.checkBox.setChecked(false);
		}
		
		return convertView;
	}
	
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		// The redraw makes every visible row re-check its position, which clears the old tick and
		// sets the new one.
		notifyDataSetChanged();
	}
	
	/**
	 * Caches the row's child views so findViewById runs once per inflated row rather than on every
	 * bind.
	 */
	private class BusinessSelectViewHolder {
		TextView titleText;
		TextView stageText;
		TextView moneyText,customNameText;
		CheckBox checkBox;

	}
}
