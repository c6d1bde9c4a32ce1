/*
 * Shows a per-user table of stage statistics fetched from the server. queryData starts a
 * StageQueryTask, which posts the user, query type and child flag, plus a year and month when the
 * query type is "6". The response's stage list becomes the column headers, and its user list
 * becomes Person rows, each holding per-stage values formatted to two decimals. showTable sizes
 * the columns with computeColumnWidths and then hands the headers and rows to the MarketListView.
 * A loading dialog is shown from onPreExecute until the response has been handled.
 */
package com.zenmeza.cn.analysischat;

import android.os.AsyncTask;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenmeza.cn.R;
import com.zenmeza.cn.customlistview.MarketListView;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.dialog.TipsDialog;
import com.zenmeza.cn.entity.Person;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.StringUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticalSubActivity extends BaseStatisticalActivity {
    private MarketListView marketListView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_statistcal_sub;
    }

    @Override
    public int getStatType() {
        return DateRangeType.STAT_TYPE_SUB;
    }

    @Override
    public String getDefaultTime() {
        return "本月";
    }

    @Override
    public void queryData(String userId, String queryType, String isContainChild, String year, String month,
                          String extra) {
        // Only the first five arguments are packed, and extra is not sent. The array order fixes
        // the params indexes that requestStages reads.
        new StageQueryTask().execute(new String[]{userId, queryType, isContainChild, year, month});
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding here attaches the tips click listener through the generated ViewBinder.
        ButterKnife.bind(this);
    }

    @OnClick(R.id.custom_type_tips)
    public void onClick() {
        new TipsDialog(this, getString(R.string.StatisticalSubActivity_tips), R.style.popup_dialog_style).show();
    }

    private void showTable(String[] heads, List<Person> persons) {
        // The view is looked up again on each call, so it works whenever the response arrives.
        marketListView = (MarketListView) findViewById(R.id.market_list_view);
        int[] maxWidths = computeColumnWidths(heads, persons);
        marketListView.setmMaxWiths(maxWidths);
        marketListView.setTitle(heads);
        if (persons != null) {
            marketListView.setModel(persons);
        }
    }

    /**
     * Column widths: text length of the widest cell or header times 10, at least 64.
     */
    public int[] computeColumnWidths(String[] columnNames,List<Person> dataList) {
        // Every entry starts at zero. Column 0 is for the user name, column 1 for the total
        // amount, and column i+2 for the person's i-th stage. Each person's stage list must be no
        // longer than the header count minus two, or the index runs past the array.
        int[] maxWiths = new int[columnNames.length];
        for (int k = 0; k < dataList.size(); k++) {
            Person person = dataList.get(k);
            List<StageStatistic> stageList = person.getStageStaticList();
            // Width counts characters of the amount with "元" appended. For example, "1234.5"
            // becomes "1234.5元", which is 7 characters.
            int withCount = (person.getAllAmount()+"元").length();
            if(withCount>maxWiths[1]){
                maxWiths[1]=withCount;
            }
            for(int i=0;i<stageList.size();i++){
                StageStatistic stageStatistic = stageList.get(i);
                withCount = (stageStatistic.percentage+"元").length();
                if(withCount>maxWiths[i+2]){
                    maxWiths[i+2]=withCount;
                }
            }

        }

        // A header that is longer than the widest cell wins. The count is then scaled by 10 with a
        // floor of 64. For example, max(7, "全部" = 2) gives 7, which becomes 70. A stage cell
        // "12.50元" (6) under the header "A(30%)" (6) gives 60, which is raised to 64.
        for(int i=1;i<maxWiths.length;i++){
            if((columnNames[i]).length()>maxWiths[i]){
                maxWiths[i]=columnNames[i].length();
            }
            maxWiths[i] *= 10;
            if (maxWiths[i] < 64) {
                maxWiths[i] = 64;
            }
        }
        // Column 0 skips the loop and is fixed at 64 whatever its content.
        maxWiths[0]=64;
        return maxWiths;
    }

    /**
     * doInBackground runs off the UI thread. onPreExecute and onPostExecute run on the UI thread,
     * so the dialog and the table are touched only there.
     */
    public class StageQueryTask extends AsyncTask {
        public LoadingDialog progressDialog;

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds because queryData always passes a String array.
            return requestStages((String[])params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResponse((String) result);
        }

        protected String requestStages(String... params) {
            // Stays null if the request throws, and that null is passed on to handleResponse.
            String response = null;
            try {
                List<NameValuePair> parameters = new ArrayList<NameValuePair>();
                parameters.add(new BasicNameValuePair("userId", params[0]));
                parameters.add(new BasicNameValuePair("queryType", params[1]));
                parameters.add(new BasicNameValuePair("isContainChild", params[2]));
                // Year and queryMonth are sent only for query type "6". Other types send just the
                // first three fields.
                if ("6".equals(params[1])) {
                    parameters.add(new BasicNameValuePair("year", params[3]));
                    parameters.add(new BasicNameValuePair("queryMonth", params[4]));
                }

                response = ApiClient.postRequest(
                        "https://crm.example:9999/service/android/report/chance/chanceStageUserStatic.do", parameters);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPreExecute() {
            // Kept in a field so that handleResponse can dismiss it when loading ends.
            progressDialog = DialogManager.getInstance().showTipDialog(StatisticalSubActivity.this, "正在加载，请稍等...");
        }

        protected void handleResponse(String response) {
            // The JSON is parsed only when the session manager accepts the response. The dialog is
            // closed below either way.
            if (SessionManager.getInstance().handleResponseCode(StatisticalSubActivity.this, response)) {
                try {

                    JSONObject jsonObj0 = new JSONObject(response);
                    JSONArray jarr = jsonObj0.optJSONArray("chanceStageList");
                    String stageName = "";
                    String percentage = "";
                    // Two fixed columns, the user name and the total, come first, followed by one
                    // column per stage in server order.
                    String[] heads = new String[jarr.length()+2];
                    heads[0]="用户名";
                    heads[1]="全部";
                    for (int i = 0; i < jarr.length(); i++) {

                        JSONObject jsonObj = jarr.getJSONObject(i);
                        stageName = jsonObj.getString("chance_stage_name");
                        percentage = jsonObj.getString("percentage");
                        // A stage named "X" at 25 percent gives the header "X(25%)".
                        heads[i+2]=stageName + "(" + percentage + "%)";
                    }

                    // Two fixed decimals are used, so 3.5 becomes "3.50" and 0 becomes "0.00".
                    DecimalFormat df = new DecimalFormat("0.00");

                    JSONArray jarr1 = jsonObj0.optJSONArray("userList");
                    List<Person> list = new ArrayList<Person>();
                    Person person;
                    for (int i = 0; i < jarr1.length(); i++) {
                        JSONObject jsonObj1 = jarr1.getJSONObject(i);
                        person = new Person();
                        person.setAllAmount(jsonObj1.getString("allAmount"));
                        person.setAllCount(jsonObj1.getInt("allCount"));
                        person.setUserId(jsonObj1.getLong("userId"));
                        person.setUserName(jsonObj1.getString("userName"));

                        JSONArray jsonArr2 = jsonObj1.getJSONArray("stageStaticList");
                        List<StageStatistic> stageList = new ArrayList<StageStatistic>();
                        StageStatistic stage;
                        for (int j = 0; j < jsonArr2.length(); j++) {
                            stage = new StageStatistic();
                            // Each stage entry is an array whose index 0 is the name and index 1
                            // the value.
                            JSONArray jsonArr3 = jsonArr2.getJSONArray(j);
                            stage.stageName = jsonArr3.get(0).toString();
                            stage.percentage = df.format(StringUtil.parseDoubleSafe(jsonArr3.get(1).toString()));
                            stageList.add(stage);
                        }

                        person.setStageStaticList(stageList);

                        list.add(person);
                    }

                    // Reached only when the whole response parsed. Any JSONException skips the
                    // table entirely.
                    showTable(heads,list);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Runs after success, rejection or a parse failure, so the loading dialog never stays
            // open.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
