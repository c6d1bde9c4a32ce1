/*
 * Lists a customer's past promotions, each showing its number, date range and state, by reusing a
 * row layout whose fields are named for money and time. getView recycles rows through
 * HistoryPromoteHolder and relabels and resizes those fields on every bind.
 */
package com.zenmeza.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.HistoryPromote;
import com.zenmeza.cn.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class HistoryPromoteAdapter extends BaseAdapter {
	
	/**
	 * A single holder field shared by every getView call; it is reassigned each time and points at
	 * the row currently being bound.
	 */
	HistoryPromoteHolder holder = null;
	
    private List<HistoryPromote> promotes = new ArrayList<HistoryPromote>();
    
	private Context context;
	 
	public HistoryPromoteAdapter(Context context, List<HistoryPromote> promotes) {
		this.context = context;
		this.promotes=promotes;
	}

	@Override
	public int getCount() {
		// Gives the same result as promotes.size(); a null list would throw here.
		return promotes.size() > 0 ? promotes.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return promotes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if(convertView ==null){
			holder = new HistoryPromoteHolder();  
            convertView = LayoutInflater.from(this.context).inflate(
                    R.layout.item_customhistorypromote, null);  
		    holder.nameView = (TextView) convertView.findViewById(R.id.custom_history_promote_name);
		    holder.moneyView = (TextView) convertView.findViewById(R.id.custom_history_promote_money);
		    holder.timeView = (TextView) convertView.findViewById(R.id.custom_history_promote_time);
		    holder.moneyHintView = (TextView) convertView.findViewById(R.id.custom_history_promote_money_hint);
		    holder.logoView = (TextView) convertView.findViewById(R.id.custom_history_promote_logo);
		    convertView.setTag(holder);
		}else{
			holder = (HistoryPromoteHolder) convertView.getTag();
		}
		
		

		// The money field holds the date range, such as formatted start, then "至", then formatted
		// end, and the money hint becomes the promotion time label.
		if(promotes != null && promotes.size()>0){
			holder.nameView.setText("促销编号:"+promotes.get(position).getPromoteNo());
			// Text sizes are set on every bind, not only on inflation, so every row shows the same
			// size whether or not it was recycled.
			holder.nameView.setTextSize(15);
			holder.moneyView.setTextSize(15);
			holder.moneyView.setText(DateUtils.formatShortDate(promotes.get(position).getStartTime())+"至"+DateUtils.formatShortDate(promotes.get(position).getEndTime()));
			holder.moneyHintView.setText("促销时间:");
			holder.moneyHintView.setTextSize(15);
			holder.timeView.setVisibility(View.VISIBLE);
			holder.logoView.setText(promotes.get(position).getStateDisplay());
		}


		return convertView;
	}
	
	
	  static class HistoryPromoteHolder{
	
	    	TextView nameView;
	    	TextView moneyView;
	    	TextView timeView;
	    	TextView moneyHintView;
	    	TextView logoView;
	    }



}
