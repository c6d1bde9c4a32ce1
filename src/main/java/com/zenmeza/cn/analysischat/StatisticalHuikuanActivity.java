/*
 * Shows a per-person table for one year. queryData starts an AsyncTask that posts the user, the
 * include-children flag and the year to a report endpoint. Back on the main thread, the task
 * parses the JSON into header titles and Person rows and hands them to the list view with computed
 * column widths. personList and headerTitles are activity fields that each successful response
 * clears and refills. The tips view opens an explanation dialog.
 */
package com.zenmeza.cn.analysischat;

import android.content.res.Configuration;
import android.os.AsyncTask;

import butterknife.Bind;
import butterknife.OnClick;

import com.zenmeza.cn.R;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.customlistview.MarketOrderListView;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.dialog.TipsDialog;
import com.zenmeza.cn.entity.Person;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.util.StringUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回款分析
 *
 */

public class StatisticalHuikuanActivity extends BaseStatisticalActivity {
    @Bind(R.id.market_order_list_view)
    MarketOrderListView marketOrderListView;
    List<Person> personList = new ArrayList<>();
    List<String> headerTitles = new ArrayList<>();
    @Override
    protected boolean supportsTimeSelection() {
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation changes are only logged, and the table is not rebuilt here.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Logger.logError(tag, "Configuration.ORIENTATION_PORTRAIT1");
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Logger.logError(tag, "Configuration.ORIENTATION_LANDSCAPE2");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_statistical_huikuan;
    }

    @Override
    public int getStatType() {
        return DateRangeType.YEARLY;
    }

    @Override
    public String getDefaultTime() {
        // The default label is the base screen's startDate followed by the full-year suffix.
        return startDate + " 全年";
    }

    @Override
    public void queryData(String userId, String queryType, String isContainChild, String year, String queryMonth, String isFollow) {
        // Only three values go to the task, and fetchData reads them by index 0 to 2, so the order
        // here must match.
        new HuikuanLoadTask().execute(userId,isContainChild,year);
    }

    @OnClick(R.id.custom_type_tips)
    public void onClick() {
        TipsDialog tipsDialog = new TipsDialog(this, getString(R.string.StatisticalHuikuanActivity_tips), R.style.popup_dialog_style);
        tipsDialog.show();
    }
    public class HuikuanLoadTask extends AsyncTask<String, Integer, String> {
        private LoadingDialog loadingDialog;

        protected String doInBackground(String... params) {
            return fetchData(params);
        }

        protected void onPostExecute(String result) {
            handleResult(result);
        }

        /**
         * Any exception, a failed request included, leaves the result null, and that null still
         * goes to handleResult.
         */
        protected String fetchData(String... params) {
            String s = null;
            try {
                List<NameValuePair> nvps = new ArrayList<>();
                nvps.add(new BasicNameValuePair("userId", params[0]));
                nvps.add(new BasicNameValuePair("isContainChild", params[1]));
                nvps.add(new BasicNameValuePair("year",  params[2]));
                s = ApiClient.postRequest(ApiUrls.reportYearProceedsUserStatic, nvps);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return s;
        }
        protected void onPreExecute() {
            // The dialog reference is kept so handleResult can dismiss it before parsing.
            loadingDialog = DialogManager.getInstance().showTipDialog(StatisticalHuikuanActivity.this, "正在加载，请稍等...");
        }

        protected void handleResult(String s) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // Parsing happens only when the session manager accepts the response, and its criteria
            // live outside this class.
            if (SessionManager.getInstance().handleResponseCode(StatisticalHuikuanActivity.this, s)) {
                try {
                    DecimalFormat df = new DecimalFormat("0.00");//格式化小数
                    JSONObject jsonObject = new JSONObject(s);
                    JSONArray monthList = jsonObject.getJSONArray("monthList");
                    JSONArray userList = jsonObject.getJSONArray("userList");
                    // Headers are a name column, a total column, then one column per monthList
                    // entry, so months ["1月","2月"] give four titles.
                    headerTitles.clear();
                    headerTitles.add("姓名");
                    headerTitles.add("全部");
                    for (int i = 0; i < monthList.length(); i++) {
                        String s1 = monthList.getString(i);
                        headerTitles.add(s1);
                    }
                    personList.clear();

                    for (int j = 0; j < userList.length(); j++) {
                        JSONObject object = userList.getJSONObject(j);
                        Person person = new Person();
                        person.setAllAmount(object.getString("allAmount"));
                        person.setAllCount(object.getInt("allCount"));
                        person.setUserId(object.getLong("userId"));
                        person.setUserName(object.getString("userName"));
                        // Each entry is a two-element array of label and value. The value goes
                        // through parseDoubleSafe and is formatted to two decimals, so 1234.5
                        // becomes "1234.50", which is stored in percentage.
                        JSONArray mongthStaticList = object.getJSONArray("mongthStaticList");
                        List<StageStatistic> stageStatisticList = new ArrayList<>();
                        for (int n = 0; n < mongthStaticList.length(); n++) {
                            StageStatistic stageStatistic = new StageStatistic();
                            JSONArray jsonArray = mongthStaticList.getJSONArray(n);
                            stageStatistic.stageName = jsonArray.get(0).toString();
                            double v = StringUtil.parseDoubleSafe(jsonArray.get(1).toString());
                            stageStatistic.percentage = df.format(v);
                            stageStatisticList.add(stageStatistic);
                        }
                        person.setStageStaticList(stageStatisticList);
                        personList.add(person);
                    }
                    String[] title = new String[headerTitles.size()];
                    title = headerTitles.toArray(title);
                    //设置数据
                    showTable(title, personList);
                } catch (JSONException e) {
                    // A malformed response leaves the lists partly refilled and the table
                    // unchanged, because showTable is never reached.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The widths are set before the titles and rows, so the list view can lay out columns from the
     * widths.
     */
    public void showTable(String[] headers, List<Person> persons) {
        //自定义宽度，最好用一个map保存每一栏对应的宽度
        marketOrderListView.setmMaxWiths(computeColumnWidths(headers, persons));
        marketOrderListView.setTitle(headers);
        if (persons != null) {
            marketOrderListView.setModel(persons);
        }
    }

    /**
     * Column 1 takes the longest allAmount plus "元", and column j+2 takes the longest j-th month
     * value plus "元". Each column then takes the larger of that and its title length, multiplied
     * by 10, with a floor of 64. For example, "12345.00元" is 9 characters, giving 90, while
     * "0.00元" gives 50 and is raised to 64. Each person's month list must be no longer than the
     * titles minus two, or indexing fails.
     */
    public int[] computeColumnWidths(String[] titles, List<Person> persons) {
        int[] widths = new int[titles.length];
        for (int i = 0; i < persons.size(); i++) {
            Person model = persons.get(i);
            List<StageStatistic> stageStaticList = model.getStageStaticList();
            int allAmountWidth = (model.getAllAmount() + "元").length();
            if (allAmountWidth > widths[1]) {
                widths[1] = allAmountWidth;
            }
            for (int j = 0; j < stageStaticList.size(); j++) {
                int stageStatichWidth = (stageStaticList.get(j).percentage + "元").length();
                if (stageStatichWidth > widths[j + 2]) {
                    widths[j + 2] = stageStatichWidth;
                }
            }
        }
        for (int i = 1; i < widths.length; i++) {
            if (titles[i].length() > widths[i]) {
                widths[i] = titles[i].length();
            }
            widths[i] = widths[i] * 10;
            if (widths[i] < 64) {
                widths[i] = 64;
            }
        }
        // The name column is fixed at 64 whatever the names are, since the loops never measure it.
        widths[0] = 64;
        return widths;
    }

}
