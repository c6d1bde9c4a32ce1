/*
 * Shows a paged list of plan entries, titled 回款计划, and opens a plan's detail when a row is tapped.
 * loadData and a StageStatistic event with count 39 both start a PlanEndLoadTask, which fetches
 * one page in the background and then, on the UI thread, parses the records into the shared
 * dataList, sets hasMoreData and the empty-state views, and refreshes the adapter. PlanEndAdapter
 * reads that same dataList, and ViewHolder caches each row's views.
 */
package com.zenmeza.cn.activity.order;

import de.greenrobot.event.EventBus;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BasePuToListActivity;
import com.zenmeza.cn.entity.HuikuanPlanEnd;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.RequestTask;
import com.zenmeza.cn.util.StringUtil;

import java.text.NumberFormat;
import java.util.List;

import org.json.JSONObject;

/**
 * 回款计划结束的列表
 */
public class HuikuanPlanEndActivity extends BasePuToListActivity {
	PlanEndAdapter planAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering here pairs with the unregister in onDestroy; while registered, EventBus
		// delivers StageStatistic posts to onEventMainThread on the UI thread.
		EventBus.getDefault().register(this);
		setTitleText("回款计划");
	}

	public void onEventMainThread(StageStatistic event) {
		// 收到对应事件时重新加载列表
		if (39 == event.getCount()) {
			// Setting isRefresh makes the task request page 1 and clear dataList before adding the
			// new records.
			isRefresh = true;
			new PlanEndLoadTask().execute();
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_cust_sea_list;
	}

	@Override
	public void loadData() {
		new PlanEndLoadTask().execute();
	}

	@Override
	public BaseAdapter createAdapter() {
		planAdapter = new PlanEndAdapter(context, dataList);
		return planAdapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row's object is cast to HuikuanPlanEnd; its relationId goes to the detail screen as
		// planId, and the same id is then sent with userId and a fixed code to RequestTask.
		HuikuanPlanEnd end = (HuikuanPlanEnd) listView.getItemAtPosition(position);
		if (end != null) {
			Intent intent = new Intent(context, HuikuanPlanDetailActivity.class);
			intent.putExtra("planId", end.relationId);
			intent.putExtra("into_flag", "1");
			startActivity(intent);
			new RequestTask().execute(userId, end.relationId, "22");
		}
	}

	public class PlanEndLoadTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return fetchRecords(params);
		}

		@Override
		protected void onPostExecute(String result) {
			showRecords(result);
		}

		protected String fetchRecords(String... params) {
			String responedata = null;
			// The page number comes from the rows already loaded, at ten per page, using integer
			// division: with 25 rows and isRefresh false, 25 / 10 + 1 gives page 3; with isRefresh
			// true it is always page 1.
			responedata = ApiRequests.queryProceedsPlanTips(userId, String
					.valueOf((isRefresh ? 0 : dataList.size()) / 10 + 1));
			return responedata;
		}

		protected void showRecords(String result) {
			super.onPostExecute(result);
			// handleResponseCode decides from the raw response whether to parse it; when it
			// returns false, nothing below runs.
			boolean isOk = SessionManager.getInstance().handleResponseCode(context, result);
			try {
				if (isOk) {
					List<HuikuanPlanEnd> planEnds = null;
					JSONObject jsonObject = new JSONObject(result);
					String goalJson = jsonObject.getString("records");
					Gson gson = new Gson();

					planEnds = gson.fromJson(goalJson, new TypeToken<List<HuikuanPlanEnd>>() {
					}.getType());
					// A full page of ten means more may follow, while a short page, an empty list
					// or null ends paging; for example, 7 records sets hasMoreData to false.
					if (planEnds != null && planEnds.size() > 0) {
						if (planEnds.size() < 10) {
							hasMoreData = false;
						} else {
							hasMoreData = true;
						}
					} else {
						hasMoreData = false;
					}

					// On refresh the old rows are dropped first, so page 1 replaces the list
					// instead of being appended to it.
					if (isRefresh) {
						dataList.clear();
					}
					dataList.addAll(planEnds);

					if (dataList != null && dataList.size() > 0) {
						if (tvError != null)
							tvError.setVisibility(View.GONE);
						if (baseListview != null)
							baseListview.setVisibility(View.VISIBLE);
					} else {
						if (tvError != null) {
							tvError.setText("暂无数据");
							tvError.setVisibility(View.VISIBLE);
						}
						if (baseListview != null)
							baseListview.setVisibility(View.GONE);
					}

					// The adapter keeps a reference to dataList itself, so notifyDataSetChanged
					// shows the rows just added; on refresh the list also scrolls back to the top.
					if (planAdapter != null) {
						planAdapter.notifyDataSetChanged();
						if (isRefresh)
							listView.setSelection(0);
					} else {
						listView.setAdapter(createAdapter());
					}

					// Reached only after a successful, parsed response. A JSON or Gson failure
					// ends the load in the catch below.
					onLoadComplete();
				}
			} catch (Exception e) {
				e.printStackTrace();
				onLoadComplete();
			}
		}
	}

	public class PlanEndAdapter extends BaseAdapter {
		private Context context;
		private List<HuikuanPlanEnd> planEnds;

		public PlanEndAdapter(Context context, List<HuikuanPlanEnd> planEnds) {
			this.context = context;
			this.planEnds = planEnds;
		}

		@Override
		public int getCount() {
			return planEnds == null ? 0 : planEnds.size();
		}

		@Override
		public Object getItem(int position) {
			return planEnds.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Currency formatting follows the device's default locale and is capped at two decimal
			// places.
			NumberFormat format = NumberFormat.getCurrencyInstance();
			format.setMaximumFractionDigits(2);
			ViewHolder h;
			// A new row is inflated and its ViewHolder is stored as the tag; recycled rows reuse
			// the holder that is read back from the tag below.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_huikuan_plan_end, null);
				h = new ViewHolder(convertView);
				convertView.setTag(h);
			}
			h = (ViewHolder) convertView.getTag();
			HuikuanPlanEnd end = planEnds.get(position);
			if (end != null) {
				if (StringUtil.isNotEmpty((Object) end.proceedsDate)) {
					h.tvPlanEndTime.setText("计划日期:" + DateUtils.formatShortDateOnly(end.proceedsDate));
				} else {
					h.tvPlanEndTime.setText("计划日期:暂无");
				}

				h.tvCompany.setText(end.custName);
				// isEnd 0 shows a countdown on a blue background (0 days reads as due today, 5 as
				// due in 5 days); isEnd 1 shows expired on an orange background.
				if (end.isEnd == 0) {// 未结束
					if (end.days == 0) {// 今天到期
						h.tvDes.setText("今天到期");
					} else if (end.days > 0) {
						h.tvDes.setText(end.days + "天后到期");
					}
					h.tvDes.setBackgroundColor(context.getResources().getColor(R.color.color_47b6f1));
				} else if (1 == end.isEnd) {
					h.tvDes.setText("已过期");
					h.tvDes.setBackgroundColor(context.getResources().getColor(R.color.color_ff9e51));
				}
				h.tvTitle.setText(end.relationTitle);
				if (StringUtil.isNotEmpty((Object) end.batchNoDisplay)) {
					h.tvPeriod.setText("期次:" + end.batchNoDisplay);
				} else
					h.tvPeriod.setText("期次:暂无");
				if (StringUtil.isNotEmpty((Object) (end.money + ""))) {
					// The formatted amount is wrapped in a font tag and rendered through
					// Html.fromHtml to colour it.
					String moneys = "<font color ='#ff9900'>" + format.format(end.money) + "</font>";
					h.tvPlanMoney.setText(Html.fromHtml(moneys));
				} else {
					String moneys = "<font color ='#ff9900'>" + format.format(0.0) + "</font>";
					h.tvPlanMoney.setText(Html.fromHtml(moneys));
				}

				// 设置已读未读
				if (end.state == 0) {
					// state 0 hides the unread dot, and state 1 shows it.
					h.circle1.setVisibility(View.GONE);
				} else if (1 == end.state) {
					h.circle1.setVisibility(View.VISIBLE);
				}
			}
			return convertView;
		}
	}

	static class ViewHolder {
		@Bind(R.id.tv_plan_end_time)
		TextView tvPlanEndTime;
		@Bind(R.id.circle_1)
		ImageView circle1;
		@Bind(R.id.tv_company)
		TextView tvCompany;
		@Bind(R.id.tv_title)
		TextView tvTitle;
		@Bind(R.id.tv_des)
		TextView tvDes;
		@Bind(R.id.tv_period)
		TextView tvPeriod;
		@Bind(R.id.tv_plan_money)
		TextView tvPlanMoney;

		ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
