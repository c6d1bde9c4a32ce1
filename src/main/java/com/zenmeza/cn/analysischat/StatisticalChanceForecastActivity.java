/*
 * Shows a month-by-month forecast of sales opportunities as a table for the whole year. The base
 * statistics activity drives the query through queryData, which starts a ForecastDataTask that
 * posts the filter values off the UI thread. The task then parses the JSON reply into Month rows
 * on the UI thread. Non-empty rows go through bindTable, which sizes the columns with
 * computeColumnWidths before it hands titles and rows to the custom list view. An empty reply
 * hides the table and shows a toast.
 */
package com.zenmeza.cn.analysischat;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.customlistview.MarketMonthListView;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.dialog.TipsDialog;
import com.zenmeza.cn.entity.Month;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DialogManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 函数功能描述 商机预测统计
 *
 */
public class StatisticalChanceForecastActivity extends BaseStatisticalActivity {

	@Bind(R.id.market_month_list_view)
	MarketMonthListView marketMonthListView;
	@Bind(R.id.linearLayout)
	LinearLayout linearLayout;
	@Bind(R.id.contain_follow_tv)
	TextView mContainFollowTv;
	@Bind(R.id.layout_contain_follow)
	LinearLayout mLayoutContainFollow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills the @Bind fields; the next two lines dereference mLayoutContainFollow and
		// mContainFollowTv, so they must come after this call.
		ButterKnife.bind(StatisticalChanceForecastActivity.this);
		mLayoutContainFollow.setVisibility(View.VISIBLE);
		mContainFollowTv.setText("不含跟进人");
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_statistical_chance_by_month;
	}

	@Override
	public int getStatType() {
		return DateRangeType.CHANCE_FORECAST;
	}

	@Override
	public String getDefaultTime() {
		// Labels the default range as the inherited startDate followed by 全年 ("whole year"),
		// matching the yearly scope of this report.
		return startDate + " 全年";
	}

	@Override
	protected boolean supportsTimeSelection() {
		return true;
	}

	@Override
	protected boolean supportsCustomRange() {
		return true;
	}

	@Override
	public void queryData(String pUserId, String pQueryType, String pIsContainChild, String pYear, String pQueryQuarter, String isFollow) {
		// pQueryType is not forwarded, and the argument order here sets fetchData's indexes:
		// str[0] user, str[1] child flag, str[2] year, str[3] quarter, str[4] follow flag.
		new ForecastDataTask().execute(pUserId, pIsContainChild, pYear, pQueryQuarter, isFollow);
	}

	/**
	 * 绑定数据
	 */
	private void bindTable(String[] headers, List<Month> forecastList) {
		if (marketMonthListView != null) {
			// Widths are set before the titles and rows, so the list view has them ready when it
			// lays out its cells.
			marketMonthListView.setmMaxWiths(computeColumnWidths(headers, forecastList));
			marketMonthListView.setTitle(headers);
			// With no rows the model is left untouched, so whatever the view showed before stays
			// in place.
			if (forecastList != null && forecastList.size() > 0) {
				marketMonthListView.setModel(forecastList);
			}
		}
	}

	/**
	 * Returns one width per title. Each column gets the character count of its longest value (with
	 * 元 appended) or of its title, whichever is larger, times 10 and with a floor of 64. Index 0,
	 * the month column, is never written and stays 0.
	 */
	public int[] computeColumnWidths(String[] mTitle, List<Month> dataList) {
		int[] columnWidths = new int[mTitle.length];
		// Only columns 1 to 4 are measured, so mTitle needs at least five entries or the writes
		// below go out of bounds.
		for (int i = 0; i < dataList.size(); i++) {
			Month item = dataList.get(i);

			// The 元 suffix is counted because it is displayed with the amount, so a value of
			// 12345.6 measures 8 characters.
			String xsld = item.xsld + "元";
			int xsldLength = xsld.length();
			String yd = item.yd + "元";
			int ydLength = yd.length();
			String yc = item.jsqz + "元";
			int ycLength = yc.length();
			String zyc = item.zyc + "元";
			int zycLength = zyc.length();

			if (xsldLength > columnWidths[1]) {
				columnWidths[1] = xsldLength;
			}
			if (ydLength > columnWidths[2]) {
				columnWidths[2] = ydLength;
			}
			if (ycLength > columnWidths[3]) {
				columnWidths[3] = ycLength;
			}
			if (zycLength > columnWidths[4]) {
				columnWidths[4] = zycLength;
			}
		}

		for (int i = 1; i < mTitle.length; i++) {
			if (mTitle[i].length() > columnWidths[i]) {
				columnWidths[i] = mTitle[i].length();
			}
			// Example: 销售漏斗 (4 chars) against a longest value of 8 chars gives 8 × 10 = 80; 赢单 (2
			// chars) with 0元 (2 chars) gives 20, which the floor raises to 64.
			columnWidths[i] = columnWidths[i] * 10;
			if (columnWidths[i] < 64) {
				columnWidths[i] = 64;
			}
		}
		return columnWidths;
	}

	@OnClick(R.id.custom_type_tips)
	public void onClick() {
		TipsDialog mDialog = new TipsDialog(this, getString(R.string.StatisticalChanceForecastActivity_tips),
				R.style.popup_dialog_style);
		mDialog.show();
	}

	/**
	 * 自定义查询
	 */
	public class ForecastDataTask extends AsyncTask<String, String, String> {
		/**
		 * Assigned in onPreExecute on the UI thread and dismissed in handleResult, so the dialog
		 * spans the whole request.
		 */
		public LoadingDialog loadingDialog;

		@Override
		protected String doInBackground(String... str) {
			return fetchData(str);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}

		/**
		 * Runs on the background thread; the keys here are the names the server reads, filled from
		 * the fixed positions queryData passes.
		 */
		protected String fetchData(String... str) {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("userId", str[0]));
			list.add(new BasicNameValuePair("isContainChild", str[1]));
			list.add(new BasicNameValuePair("year", str[2]));
			list.add(new BasicNameValuePair("searchQuarter", str[3]));
			list.add(new BasicNameValuePair("isFollow", str[4]));

			return ApiRequests.postRawParams(list);
		}

		protected void handleResult(String result) {
			super.onPostExecute(result);
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}

			// Rows are parsed and shown only when the session check accepts the response.
			// Otherwise the method ends with the dialog already dismissed and the table left as it
			// was.
			if (SessionManager.getInstance().handleResponseSilently(StatisticalChanceForecastActivity.this, result)) {
				Gson gson = new Gson();
				List<Month> forecastList = gson.fromJson(result, new TypeToken<List<Month>>() {
				}.getType());

				if (forecastList.size() > 0) {
					// Five titles, matching the five width slots that computeColumnWidths fills
					// and the fields it measures.
					String[] mTitle = new String[] { "月份", "销售漏斗", "赢单", "计算权重", "总预测" };
					bindTable(mTitle, forecastList);

					if (linearLayout != null) {
						linearLayout.setVisibility(View.VISIBLE);
					}
				} else {
					showToast("暂无统计数据");
					if (linearLayout != null) {
						// INVISIBLE keeps the table's space in the layout, so the surrounding
						// controls do not shift when no data comes back.
						linearLayout.setVisibility(View.INVISIBLE);
					}
				}
			}
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = DialogManager.getInstance().showTipDialog(StatisticalChanceForecastActivity.this,
					"正在加载，请稍等...");
		}
	}
}
