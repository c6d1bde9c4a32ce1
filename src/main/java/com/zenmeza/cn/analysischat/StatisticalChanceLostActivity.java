/*
 * Lists lost sales opportunities for the chosen period in a plain ListView. queryData passes all
 * six filter values to a LostDataTask. The task posts them to the chance-lost report URL off the
 * UI thread. On the UI thread it parses the JSON array into StatisticalChanceLostBean items and
 * sets a new ChanceLostAdapter on the list. setupViews shows the follow-up filter row labelled
 * 不含跟进人 ("excluding follow-up person").
 */
package com.zenmeza.cn.analysischat;

import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.ChanceLostAdapter;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.dialog.TipsDialog;
import com.zenmeza.cn.entity.StatisticalChanceLostBean;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DialogManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 函数功能描述 商机丢失统计
 *
 */
public class StatisticalChanceLostActivity extends BaseStatisticalActivity {

	@Bind(R.id.listview)
	ListView listview;
	@Bind(R.id.contain_follow_tv)
	TextView mContainFollowTv;
	@Bind(R.id.layout_contain_follow)
	LinearLayout mLayoutContainFollow;

	@Override
	public int getLayoutId() {
		return R.layout.activity_statistical_chance_lost;
	}

	@Override
	public int getStatType() {
		return DateRangeType.CHANCE_LOST;
	}

	@Override
	public String getDefaultTime() {
		return "本月";
	}

	@Override
	public void queryData(String pUserId, String pQueryType, String pIsContainChild, String pYear, String pQueryQuarter, String isFollow) {
		// All six arguments are passed in order, and fetchData reads them back by position: str[0]
		// user, str[1] query type, str[2] child flag, str[3] year, str[4] month, str[5] follow
		// flag.
		new LostDataTask().execute(pUserId, pQueryType, pIsContainChild, pYear, pQueryQuarter, isFollow);
	}

	@OnClick(R.id.custom_type_tips)
	public void onClick() {
		TipsDialog mDialog = new TipsDialog(this, getString(R.string.StatisticalChanceLostActivity_tips),
				R.style.popup_dialog_style);
		mDialog.show();
	}

	@Override
	public void setupViews() {
		mLayoutContainFollow.setVisibility(View.VISIBLE);
		mContainFollowTv.setText("不含跟进人");
	}

	public class LostDataTask extends AsyncTask<String, String, String> {
		/**
		 * Created in onPreExecute and closed by handleResult on every path through it.
		 */
		private LoadingDialog loadingDialog;

		@Override
		protected void onPreExecute() {
			loadingDialog = DialogManager.getInstance().showTipDialog(StatisticalChanceLostActivity.this,
					"正在加载，请稍等...");
		}

		@Override
		protected String doInBackground(String... str) {
			return fetchData(str);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}

		/**
		 * Any exception during the request is printed and swallowed, so a network failure reaches
		 * handleResult as a null result.
		 */
		protected String fetchData(String... str) {
			String response = null;
			try {
				List<BasicNameValuePair> list = new ArrayList<>();
				list.add(new BasicNameValuePair("userId", str[0]));
				list.add(new BasicNameValuePair("queryType", str[1]));
				list.add(new BasicNameValuePair("isContainChild", str[2]));
				// Query type 6 is the custom range; only then are year and queryMonth sent, and
				// for other types the server receives just the type code.
				if ("6".equals(str[1])) {
					list.add(new BasicNameValuePair("year", str[3]));
					list.add(new BasicNameValuePair("queryMonth", str[4]));
				}
				list.add(new BasicNameValuePair("isFollow", str[5]));

				response = ApiClient.postRequest(ApiUrls.reportChanceLostStatic, list);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return response;
		}

		protected void handleResult(String result) {

			// The dialog is dismissed in the finally block, so it closes whether parsing succeeds
			// or throws; when this check fails it is dismissed in the else branch.
			if (SessionManager.getInstance().handleResponseCode(StatisticalChanceLostActivity.this, result)) {
				try {
					// A reply that is not a JSON array of beans throws here. The catch prints it
					// and leaves the list's previous adapter in place.
					List<StatisticalChanceLostBean> firstChanceLost = new Gson().fromJson(result, new TypeToken<List<StatisticalChanceLostBean>>() {
					}.getType());
					// The adapter is built with the base class's context field, and a new adapter
					// replaces the old one on each query.
					ChanceLostAdapter hotAdapter = new ChanceLostAdapter(
							StatisticalChanceLostActivity.this.context, firstChanceLost);

					listview.setAdapter(hotAdapter);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				}
			} else if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	}
}
