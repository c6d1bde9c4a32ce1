/*
 * Supplies an AdapterView with one row per ProceedsRecord. On first use, getView inflates
 * item_huikuan_confirm_list and stores a ViewHolder in the row's tag, so recycled rows reuse the
 * looked-up views. It then fills the row's period, customer, date, title and amount; the amount is
 * formatted as local currency in orange HTML. The caller sets displayMode before rows are drawn,
 * and it decides whether the state marker can appear at all. A null record list counts as empty.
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

public class HuikuanConfirmAdapter extends BaseAdapter {
	private Context context;
	private List<ProceedsRecord> records;
	/**
	 * Only the value "1" changes rendering: it hides circle1 on every row. Any other value, null
	 * included, lets each record's state decide.
	 */
	private String displayMode;
	
	public String getDisplayMode() {
		return displayMode;
	}

	public void setDisplayMode(String displayMode) {
		this.displayMode = displayMode;
	}

	public HuikuanConfirmAdapter(Context context, List<ProceedsRecord> records) {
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
		// The formatter is built per row in the device's default locale and rounds to at most two
		// fraction digits. For example, 1234.567 becomes $1,234.57 under a US locale.
		NumberFormat currency = NumberFormat.getCurrencyInstance();
		currency.setMaximumFractionDigits(2);
		if (convertView == null) {
			// The cast requires the constructor's context to be an Activity. Inflating with a null
			// parent means the row's root ignores the list's layout params.
			convertView = ((Activity) context).getLayoutInflater().inflate(
					R.layout.item_huikuan_confirm_list, null);
			convertView.setTag(new ViewHolder(convertView));
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		ProceedsRecord record = records.get(position);
		if (null != record) {
			if(StringUtil.isNotEmpty(StringUtil.isNotEmpty((Object) record.getBatchNoDisplay()))){
				holder.workReportTimeOne.setText("期次:"+ record.getBatchNoDisplay());
			}
			// The else branches write empty text so a recycled row never keeps the previous
			// record's customer, date or title.
			if(StringUtil.isNotEmpty((Object) record.getCustName())){
				holder.company.setText(record.getCustName());
			}else{
				holder.company.setText("");
			}
			if(StringUtil.isNotEmpty((Object) record.getRecordDate())){
				holder.huikuanTime.setText("回款日期:"+ DateUtils.formatShortDateOnly(record.getRecordDate()));
			}else{
				holder.huikuanTime.setText("");
			}
			if(StringUtil.isNotEmpty((Object) record.getOrderTitle())){
				holder.orderTitle.setText(record.getOrderTitle());
			}else{
				holder.orderTitle.setText("");
			}
			if(StringUtil.isNotEmpty((Object) record.getRecordMoney())){
				// A non-numeric amount makes Double.parseDouble throw NumberFormatException. An
				// empty amount is shown as a formatted zero instead.
				String moneyStr = "<font color='#ff9900'>"+currency.format(Double.parseDouble(record.getRecordMoney()))+"</font>";				
				holder.payMoney.setText(Html.fromHtml(moneyStr));
			}else{
				String moneyStr = "<font color='#ff9900'>"+currency.format(0.0)+"</font>";
				holder.payMoney.setText(Html.fromHtml(moneyStr));
			}
			// Display mode "1" overrides the record: the marker is hidden. Otherwise state 1 shows
			// it and state 0 hides it, while any other state leaves the visibility the recycled
			// row already had.
			if("1".equals(getDisplayMode())){
				holder.circle1.setVisibility(View.GONE);
			}else{
				if(1==record.getState()){
					holder.circle1.setVisibility(View.VISIBLE);
				}else if(0==record.getState()){
					holder.circle1.setVisibility(View.GONE);
				}
			}
		}
		return convertView;
	}
	
	/**
	 * Holds the six row views that ButterKnife.bind looks up once, so getView does no repeated
	 * lookups on recycled rows.
	 */
	static class ViewHolder {

		@Bind(R.id.work_report_time_one)
		TextView workReportTimeOne;
		@Bind(R.id.circle_1)
		ImageView circle1;
		@Bind(R.id.company)
		TextView company;
		@Bind(R.id.huikuan_time)
		TextView huikuanTime;
		@Bind(R.id.order_title)
		TextView orderTitle;
		@Bind(R.id.pay_money)
		TextView payMoney;

		ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}
}
