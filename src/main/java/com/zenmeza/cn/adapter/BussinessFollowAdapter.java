/*
 * Supplies rows for a list of business follow records: stage name, follow count, entry time, a
 * done tag and the time spent between entry and leave. getView reuses recycled rows through the
 * ViewHolder kept in the view's tag, then fills it from the record at that position. The time
 * spent is split into days, hours and minutes in the adapter's cost fields and turned into one of
 * several text forms. The done tag depends on both percentage and done.
 */
package com.zenmeza.cn.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.BussinessFollow;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.DateUtils2;
import com.zenmeza.cn.util.StringUtil;

import java.util.List;

public class BussinessFollowAdapter extends BaseAdapter{

	private List<BussinessFollow> follows;
	private Context context;
	/**
	 * Time spent for a row, split into days, hours and minutes. These fields live on the adapter
	 * and are reset by each getView call, then set from the times when it has both.
	 */
	private int costDays, costHours, costMinutes;

	

	static class ViewHolder {
		@Bind(R.id.bussiness_follow_intime)
		TextView bussinessFollowIntime;
		@Bind(R.id.bussiness_follow_chanceStageName)
		TextView bussinessFollowChanceStageName;
		@Bind(R.id.bussiness_follow_done)
		TextView bussinessFollowDone;
		@Bind(R.id.bussiness_follow_record_count)
		TextView bussinessFollowRecordCount;// 跟进
		@Bind(R.id.bussiness_follow_cost_time)
		TextView bussinessFollowCostTime;
		@Bind(R.id.business_follow_tv)
		TextView bussinessFollowTv;

		ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}



	public BussinessFollowAdapter(Context context, List<BussinessFollow> follows){
		this.context = context;
		this.follows = follows;
	}
	@Override
	public int getCount() {
		// The list must not be null, since size() is called on it directly.
		return follows.size();
	}

	@Override
	public Object getItem(int position) {
		return follows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_bussiness_follow, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The follow count is shown with the unit 次 appended.
		viewHolder.bussinessFollowChanceStageName.setText(follows.get(position).chanceStageName);
		viewHolder.bussinessFollowRecordCount.setText(follows.get(position).recordCount + "次");

		String leaveTime = follows.get(position).leaveTime; // 离开时间
		String inTime = follows.get(position).inTime; // 进入时间
		// leaveTime must be non-null here. When it equals inTime, the cost label and its value are
		// hidden; otherwise both are shown again, which a recycled row needs.
		if(leaveTime.equals(inTime)){
			viewHolder.bussinessFollowTv.setVisibility(View.GONE);
			viewHolder.bussinessFollowCostTime.setVisibility(View.GONE);
		}else
		{
			viewHolder.bussinessFollowTv.setVisibility(View.VISIBLE);
			viewHolder.bussinessFollowCostTime.setVisibility(View.VISIBLE);
		}

		costDays = costHours = costMinutes = 0;
		if (StringUtil.isNotEmpty((Object) leaveTime) && StringUtil.isNotEmpty((Object) inTime)) {
			// The minutes between the two parsed times come from DateUtils2. The split only runs
			// when both strings are non-empty; otherwise all three parts stay 0.
			int costTime = DateUtils2.getMinutesBetween(
					DateUtils.parseDateTime(leaveTime),
					DateUtils.parseDateTime(inTime));
			// 相差的分钟数拆分为天、小时、分钟
			costDays = costTime / (60 * 24);
			// For example, 1565 minutes gives 1565 / 1440 = 1 day, then 125 / 60 = 2 hours and 125
			// % 60 = 5 minutes.
			costHours = costTime % (60 * 24) / (60);
			costMinutes = costTime % (60 * 24) % (60);
		}
		// Zero days with nonzero hours and minutes shows hours and minutes, and minutes alone
		// shows only minutes. All zero shows 1分钟内. Days and hours without minutes, or days alone,
		// drop the zero parts. Any other mix, such as the 1565 example, shows every part, as in
		// 1天2小时5分钟.
		if (costDays == 0 && costHours != 0 && costMinutes != 0) {
			viewHolder.bussinessFollowCostTime.setText("" + costHours + "小时" + costMinutes + "分钟");
		} else if (costDays == 0 && costHours == 0 & costMinutes != 0) {
			viewHolder.bussinessFollowCostTime.setText(costMinutes + "分钟");
		} else if (costDays == 0 && costHours == 0 && costMinutes == 0) {
			viewHolder.bussinessFollowCostTime.setText("1分钟内");
		} else if (costDays != 0 && costHours != 0 && costMinutes == 0) {
			viewHolder.bussinessFollowCostTime.setText(costDays + "天" + costHours + "小时");
		} else if (costDays != 0 && costHours == 0 && costMinutes == 0) {
			viewHolder.bussinessFollowCostTime.setText(costDays + "天");
		}
		else {
			viewHolder.bussinessFollowCostTime.setText(costDays + "天" + costHours + "小时" + costMinutes + "分钟");
		}
		// A percentage of 100 or 0 hides the done tag. Otherwise, done 0 shows the tag as 跟进中 in
		// blue and done 1 shows it as 已完成 in green.
		if (100 == follows.get(position).percentage || 0 == follows.get(position).percentage) {
			viewHolder.bussinessFollowDone.setVisibility(View.GONE);
		} else {
			if (follows.get(position).done == 0) {
				viewHolder.bussinessFollowDone.setVisibility(View.VISIBLE);
				viewHolder.bussinessFollowDone.setText("跟进中");
				viewHolder.bussinessFollowDone.setTextColor(context.getResources().getColor(R.color.bule_4099ff));
			} else if (1 == follows.get(position).done) {
				viewHolder.bussinessFollowDone.setVisibility(View.VISIBLE);
				viewHolder.bussinessFollowDone.setText("已完成");
				viewHolder.bussinessFollowDone.setTextColor(context.getResources().getColor(R.color.green));
			}
		}
		// inTime is shown in the short date-and-minute form, or as blank text when empty.
		viewHolder.bussinessFollowIntime.setText(TextUtils.isEmpty(follows.get(position).inTime)?"": DateUtils.formatShortDateMinute(follows.get(position).inTime));
		return convertView;
	}
}
