/*
 * Supplies an AdapterView with one row per ProceedsRecord, using the item_huikuan_record layout.
 * getView inflates a row only when none is recycled, keeps a ViewHolder in its tag, and fills
 * customer, title, date, period and amount. A missing date or period shows its label followed by a
 * placeholder. The record's state switches the marker circle. A null record list counts as empty.
 */
package com.zenmeza.cn.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.ProceedsRecord;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.StringUtil;

import java.text.NumberFormat;
import java.util.List;

public class HuikuanRecordListAdapter extends BaseAdapter {
	private Context context;
	private List<ProceedsRecord> records;

	public HuikuanRecordListAdapter(Context context, List<ProceedsRecord> records) {
		this.context = context;
		this.records = records;
	}

	@Override
	public int getCount() {
		return null == records ? 0 : records.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// A formatter is built per row in the default locale, capped at two fraction digits. For
		// example, 50.005 rounds to two places before display.
		NumberFormat currency = NumberFormat.getCurrencyInstance();
		currency.setMaximumFractionDigits(2);
		if (convertView == null) {
			// The cast requires the context passed to the constructor to be an Activity.
			convertView = ((Activity) context).getLayoutInflater().inflate(
					R.layout.item_huikuan_record, null);
			convertView.setTag(new ViewHolder(convertView));
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		ProceedsRecord record = records.get(position);
		if (null != record) {
			// Customer and title are set without checks. A null value leaves the TextView empty,
			// which also clears recycled text.
			holder.tvCompany.setText(record.getCustName());
			holder.tvTitle.setText(record.getOrderTitle());
			// Missing values print the label with the 暂无 placeholder rather than nothing, so a
			// recycled row never keeps an old date or period.
			if(StringUtil.isNotEmpty((Object) record.getRecordDate())){
				holder.tvPlanEndTime.setText("回款日期:"+ DateUtils.formatShortDateOnly(record.getRecordDate()));
			}else{
				holder.tvPlanEndTime.setText("回款日期:暂无");
			}
			if(StringUtil.isNotEmpty((Object) record.getBatchNoDisplay())){
				holder.tvPeriod.setText("期次:"+ record.getBatchNoDisplay());
			}else{
				holder.tvPeriod.setText("期次:暂无");
			}
			// A non-numeric amount makes Double.parseDouble throw NumberFormatException. An empty
			// amount displays as a formatted zero.
			if(StringUtil.isNotEmpty((Object) record.getRecordMoney())){
				String moneyStr = "<font color ='#ff9900'>"+currency.format(Double.parseDouble(record.getRecordMoney()))+"</font>";				
				holder.tvPlanMoney.setText(Html.fromHtml(moneyStr));
			}else{
				String moneyStr = "<font color ='#ff9900'>"+currency.format(0.0)+"</font>";
				holder.tvPlanMoney.setText(Html.fromHtml(moneyStr));
			}
			// State 1 shows the marker and 0 hides it; any other state keeps the recycled row's
			// visibility.
			if(1==record.getState()){
				holder.circle1.setVisibility(View.VISIBLE);
			}else if(0==record.getState()){
				holder.circle1.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Holds the six views looked up once per inflated row by ButterKnife.bind.
	 */
	static class ViewHolder {

		@Bind(R.id.tv_company)
		TextView tvCompany;
		@Bind(R.id.circle_1)
		ImageView circle1;
		@Bind(R.id.tv_title)
		TextView tvTitle;
		@Bind(R.id.tv_plan_end_time)
		TextView tvPlanEndTime;
		@Bind(R.id.tv_period)
		TextView tvPeriod;
		@Bind(R.id.tv_plan_money)
		TextView tvPlanMoney;
		ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}
}
