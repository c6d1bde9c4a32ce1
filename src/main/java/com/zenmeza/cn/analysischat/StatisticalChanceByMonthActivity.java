/*
 * Shows the report built from the deal-date-by-month endpoint as a list of per-month rows holding
 * date, count and amount, plus a tips dialog. queryData, an override of the base class, receives
 * the current filters and starts ChanceByMonthLoadTask. In the background the task posts the user
 * id, the child flag, the year and the follow flag. On the main thread it parses the JSON array
 * into beans and sets a fresh ChanceByMonthAdapter. A loading dialog covers the request and is
 * dismissed once the result has been handled, whichever way it went.
 */
package com.zenmeza.cn.analysischat;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.ChanceByMonthAdapter;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.dialog.TipsDialog;
import com.zenmeza.cn.entity.StatisticalChanceByMonthBean;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DialogManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticalChanceByMonthActivity extends BaseStatisticalActivity {

    @Bind(R.id.listview)
    ListView listview;
    @Bind(R.id.contain_follow_tv)
    TextView mContainFollowTv;
    @Bind(R.id.layout_contain_follow)
    LinearLayout mLayoutContainFollow;

    /**
     * Cleared and refilled on each response; a new adapter is built around it each time rather
     * than notifying the old one.
     */
    List<StatisticalChanceByMonthBean> beans = new ArrayList<>();

    @Override
    public void queryData(String userId, String statType, String isContainChild, String startDate, String timeType, String includeFollow) {
        // Argument order must match the fetchData indexes: 0 userId, 1 isContainChild, 2 year (the
        // start date), 3 isFollow (includeFollow). statType and timeType are not sent.
        new ChanceByMonthLoadTask().execute(userId, isContainChild, startDate,includeFollow);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_statistical_chance;
    }

    @Override
    public int getStatType() {
        return DateRangeType.CHANCE_BY_MONTH;
    }

    @Override
    protected boolean supportsTimeSelection() {
        return true;
    }

    @Override
    public String getDefaultTime() {
        // The default label is the start date followed by the text for "whole year", the same
        // value queryData sends as the year parameter.
        return startDate + " 全年";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        // This report shows the include-follower toggle, with its label first set to the text
        // meaning "excluding follower".
        mLayoutContainFollow.setVisibility(View.VISIBLE);
        mContainFollowTv.setText("不含跟进人");
    }

    public class ChanceByMonthLoadTask extends AsyncTask<String, Void, String> {

        private LoadingDialog progressDialog;

        @Override
        protected void onPreExecute() {
            // Shown on the main thread before the request starts; handleResult must dismiss it on
            // every path.
            progressDialog = DialogManager.getInstance().showTipDialog(StatisticalChanceByMonthActivity.this, "正在加载，请稍等...");
        }

        @Override
        protected String doInBackground(String... params) {
            return this.fetchData(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected String fetchData(String... params) {
            // Stays null if building the request or the call throws; the exception is only printed
            // and null is passed on to handleResult.
            String result = null;
            try {
                List<NameValuePair> ps = new ArrayList<NameValuePair>();
                ps.add(new BasicNameValuePair("userId", params[0]));
                ps.add(new BasicNameValuePair("isContainChild", params[1]));
                ps.add(new BasicNameValuePair("year", params[2]));
                ps.add(new BasicNameValuePair("isFollow", params[3]));
                result = ApiClient.postRequest(ApiUrls.reportChanceDealDateMonthStatic, ps);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * 处理加载结果
         */
        protected void handleResult(String result) {
            // If the session check rejects the result, the dialog is closed and the list keeps the
            // rows from the previous load.
            if (!SessionManager.getInstance().handleResponseCode(StatisticalChanceByMonthActivity.this,
                    result)) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                return;
            }

            try {
                JSONArray jsonarray = new JSONArray(result);
                StatisticalChanceByMonthBean chancemonthbean;
                // Cleared before parsing. If parsing stops partway, beans keeps only the rows read
                // so far, but no new adapter is set to show them.
                beans.clear();
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonobject = (JSONObject) jsonarray.get(i);
                    // amount is kept as a string, while count must be an integer; a missing or
                    // non-numeric field throws JSONException and ends the loop.
                    String amount = jsonobject.getString("amount");
                    int count = jsonobject.getInt("count");
                    String date = jsonobject.getString("date");
                    chancemonthbean = new StatisticalChanceByMonthBean();
                    chancemonthbean.setAmount("" + amount);
                    chancemonthbean.setCount(count);
                    chancemonthbean.setDate(date);
                    beans.add(chancemonthbean);
                }

                ChanceByMonthAdapter adapter = new ChanceByMonthAdapter(context, beans);
                listview.setAdapter(adapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Placed outside the try, so the dialog closes both after a successful parse and after
            // a JSONException.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

    }

    @OnClick(R.id.custom_type_tips)
    public void onClick() {
        // The explanation text comes from a string resource and is shown in a popup-styled dialog
        // each time the tips view is tapped.
        TipsDialog tipsDialog = new TipsDialog(this, getString(R.string.StatisticalChanceByMonthActivity_tips), R.style.popup_dialog_style);
        tipsDialog.show();
    }


}
