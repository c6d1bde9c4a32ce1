/*
 * Shows a yearly work report chart in a WebView for a chosen user, with filters for the year, the
 * user and whether subordinates are included. initViews seeds the shared filter fields (current
 * user, current calendar year, subordinates included) and loads the first report. Each filter
 * change, made through onClick or the popup list, updates selectedUserId, startDate, endDate or
 * containChildFlag and calls loadReport again with report type 3. UserLoadTask fetches the
 * subordinate list when none is cached, and later popups reuse it. ChartWebViewClient shows a
 * loading dialog during page loads and, on error, swaps in a local page whose retry reloads with
 * the current filter values.
 */
package com.zenmeza.cn.analysischat;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseBindActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.dialog.TipsDialog;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.timehandler.picker.DateTimePickerPopup;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.WebViewHelper;
import com.zenmeza.cn.interfaces.ChartJsInterface;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NewMonthWorkReportChartActivity extends BaseBindActivity {

    @Bind(R.id.title_select_has)
    LinearLayout title_select_has;
    @Bind(R.id.title_select_time_tv)
    TextView title_select_time_tv;
    @Bind(R.id.title_select_has_tv)
    TextView title_select_has_tv;
    @Bind(R.id.order_chart_content_error)
    LinearLayout layout_error;
    @Bind(R.id.order_chart_web_view)
    WebView webView;
    @Bind(R.id.title_select_custom)
    LinearLayout title_select_custom;
    @Bind(R.id.title_select_custom_tv)
    TextView title_select_custom_tv;
    /**
     * Display names parallel to subordinateUsers by index; null until UserLoadTask builds it from
     * a non-empty result.
     */
    public String[] userNames;
    /**
     * Order matters: the popup maps position 0 to containChildFlag 1 and position 1 to 0, and the
     * chosen text is also shown in the title label.
     */
    public String[] yesNoOptions = {"是", "否"};



    public ArrayAdapter adapter;
    public String userName;
    public String currentUserId;
    /**
     * UserLoadTask appends parsed users here, and userNames[i] is built from entry i, so a popup
     * position selects the matching user id.
     */
    private List<User> subordinateUsers = new ArrayList<>();
    /**
     * User whose report is shown; it starts as the logged-in user and changes only when a name is
     * picked in the user popup.
     */
    public String selectedUserId;
    /**
     * Together with endDate, this always spans one whole year: year Y gives Y-01-01 to Y-12-31.
     */
    public String startDate;
    public String endDate;
    public String yearText;
    /**
     * Sent as isContainChild: 1 includes subordinates and 0 excludes them. It starts at 1 to match
     * the initial label set in initViews.
     */
    private int containChildFlag = 1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_new_month_work_repory_chart;
    }

    @Override
    public void initViews() {
        // Reads currentUser from the base activity, so it must already be set when initViews runs.
        currentUserId = currentUser.getUserId();
        userName = currentUser.getUserName();
        selectedUserId = currentUserId;

        WebSettings settings = webView.getSettings();
        // JavaScript is needed for the error page's retry, which calls the "error" object added in
        // onReceivedError.
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        webView.setWebViewClient(new ChartWebViewClient());
        WebViewHelper.setupWebView(webView);

        //默认显示当前用户的工作日志
        title_select_custom_tv.setText(userName);
        title_select_has_tv.setText("包含下属(是)");

        // Year of the device clock as text. In the next two lines the int 31 is concatenated,
        // which yields the same text as "31".
        yearText = Calendar.getInstance().get(Calendar.YEAR) + "";
        startDate = yearText + "-" + "01" + "-" + "01";
        endDate = yearText + "-" + "12" + "-" + 31;
        title_select_time_tv.setText(yearText + "全年");


        //加载当前用户的工作日志
        loadReport(selectedUserId, startDate, endDate, containChildFlag, 3);
    }

    /**
     * Base address only; loadReport and the retry in onReceivedError both append the same five
     * query parameters to it.
     */
    public String getReportUrl() {
        return "https://www.reports.example:9999/service/android/report/workReport_v255.do";
    }

    @Override
    @OnClick({R.id.title_select_custom, R.id.custom_type_tips, R.id.title_select_time, R.id.title_select_has})
    public void onClick(View v) {
        // Dispatches on the clicked view's id. The tips and year items act directly, while the
        // user item may need to fetch its list first.
        switch (v.getId()) {
            case R.id.custom_type_tips:
                new TipsDialog(this, getString(R.string.NewWorkReportChartActivity_tips), R.style.popup_dialog_style).show();
                break;
            case R.id.title_select_time: // 选择时间
                // Opened in "yyyy" mode, so only the year is used. Month, day and time are
                // ignored, and the current user and subordinate flag are kept on reload.
                DateTimePickerPopup.create(this.context).open("yyyy", new DateTimePickerPopup.DateTimeListener() {

                    @Override
                    public void onDateTimeSelected(String year, String month, String day, String time) {
                        startDate = year + "-" + "01" + "-" + "01";
                        endDate = year + "-" + "12" + "-" + 31;
                        title_select_time_tv.setText(year + "全年");

                        //按时间筛选
                        loadReport(selectedUserId, startDate, endDate, containChildFlag, 3);
                    }
                });
                break;

            case R.id.title_select_custom:
                // With no cached users or names, the task fetches them and opens the popup itself
                // in onUsersLoaded. Either path therefore ends with the user popup when
                // subordinates exist.
                if (subordinateUsers == null || subordinateUsers.size() == 0 ||
                        this.userNames == null)
                    new UserLoadTask().execute();
                else
                    showPopup(title_select_custom, 2);
                break;
            case R.id.title_select_has: // 是否包含下属
                showPopup(title_select_has, 3);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a new popup list on each call under v. Type 2 lists userNames and type 3 lists
     * yesNoOptions, and picking a row updates the matching filter field and reloads the report.
     */
    @SuppressWarnings("deprecation")
    private void showPopup(View v, final int type) {
        View view = View.inflate(context, R.layout.chart_popup_layout, null);
        final PopupWindow pw = new PopupWindow(view);
        pw.setOutsideTouchable(false);
        // Full display width; height is a third of the display height plus 85 px, e.g. a display
        // height of 1920 gives 640 + 85 = 725.
        pw.setWidth(displayWidth);
        pw.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
        pw.setHeight(displayHeight / 3 + 85);
        ListView lv = (ListView) view.findViewById(R.id.pop_list);
        lv.setSelected(true);
        lv.setSelector(R.drawable.list_item_bg);
        pw.setFocusable(true);
        lv.setDividerHeight(1);
        if (pw.isShowing()) {
            pw.dismiss();
        } else {
            pw.showAsDropDown(v);
        }
        switch (type) {
            case 2:
                // Callers pass type 2 only after userNames has been built, so the adapter never
                // gets a null array from here.
                adapter = new ArrayAdapter<String>(this, R.layout.item_select_pop, userNames);
                break;
            case 3:
                adapter = new ArrayAdapter<String>(this, R.layout.item_select_pop, yesNoOptions);
                break;

            default:
                break;
        }
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                switch (type) {
                    case 2:
                        // The position indexes both userNames and subordinateUsers, which were
                        // filled in the same order.
                        title_select_custom_tv.setText(userNames[position]);
                        if (subordinateUsers != null && subordinateUsers.size() > 0) {
                            selectedUserId = subordinateUsers.get(position).getUserId();
                        }
                        if (pw != null && pw.isShowing()) {
                            pw.dismiss();
                        }
                        loadReport(selectedUserId, startDate, endDate, containChildFlag, 3);
                        break;
                    case 3:
                        // Both the position and the option text must match for the flag to change,
                        // so reordering yesNoOptions would leave the flag untouched.
                        if (position == 0 && "是".equals((yesNoOptions[position]))) {
                            containChildFlag = 1;
                        } else if (position == 1 && "否".equals((yesNoOptions[position]))) {
                            containChildFlag = 0;
                        }
                        title_select_has_tv.setText("包含下属(" + yesNoOptions[position] + ")");
                        if (pw != null && pw.isShowing()) {
                            pw.dismiss();
                        }
                        loadReport(selectedUserId, startDate, endDate, containChildFlag, 3);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * With a network connection, it hides the error layout and loads the report URL with five
     * query parameters. For example, userId u1 with flag 1 and type 3 ends in
     * ?userId=u1&startDate=…&endDate=…&isContainChild=1&reportType=3. Without a connection, it
     * shows the error layout and hides the WebView.
     */
    private void loadReport(String userId, String startDate, String endDate, int isFlag, int reportType) {
        if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
            // 有网络加载
            layout_error.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(getReportUrl() + "?userId=" + userId + "&startDate=" + startDate + "&endDate=" + endDate + "&isContainChild=" + isFlag + "&reportType=" + reportType);
            // Logs exactly the URL just loaded, under the activity tag plus "1".
            Logger.logInfo(tag + "1", getReportUrl() + "?userId=" + userId + "&startDate=" + startDate + "&endDate=" + endDate + "&isContainChild=" + isFlag + "&reportType=" + reportType);
        } else {
            // 没网络显示异常页面
            layout_error.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }
    }

    //--------------------WebViewClient 监听页面加载---------------------//

    public class ChartWebViewClient extends WebViewClient {

        private LoadingDialog pageLoadingDialog = null;

        /**
         * Delegates to the default, which returns false, so links open inside this WebView.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // Each page start, including loading the local error page, shows the loading dialog;
            // onPageFinished or onReceivedError dismisses it.
            showLoadingDialog();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            dismissProgressDialog();
            super.onPageFinished(view, url);
        }

        /**
         * Replaces the failed page with the bundled error page and exposes an "error" object to
         * it. The object's clickOnAndroid rebuilds the report URL from the fields at click time,
         * so filter changes made after the error are used.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {

            try {
                dismissProgressDialog();

                webView.loadUrl("file:///android_asset/error.html");
                // Registering under the same name on each error replaces the previous object
                // instead of adding another.
                webView.addJavascriptInterface(new ChartJsInterface() {
                    @Override
                    @JavascriptInterface
                    public void clickOnAndroid() {
                        // 加载错误点击重新加载
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Unlike loadReport, this retry skips the network check and always
                                // uses report type 3.
                                webView.loadUrl(getReportUrl() + "?userId=" + selectedUserId + "&startDate=" + startDate + "&endDate=" +
                                        endDate + "&isContainChild=" + containChildFlag + "&reportType=3");
                            }
                        });
                    }
                }, "error");
            } catch (Exception e) {
                // Failures here are only printed, so the default error handling below still runs.
                e.printStackTrace();
            }

            super.onReceivedError(view, errorCode, description, failingUrl);
        }

    }


    /**
     * Loads the current user's subordinates off the main thread. It shows a loading dialog before
     * the call and handles the JSON result back on the main thread.
     */
    private class UserLoadTask extends AsyncTask<Void, Void, String> {

        LoadingDialog loadingDialog;

        @Override
        protected String doInBackground(Void... params) {
            String res = null;
            try {
                // Any exception leaves res null, and that null is then passed on to onUsersLoaded.
                res = ApiRequests.fetchCustomerSortedByName(ApiUrls.userChildUserList, userId, "", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String s) {
            onUsersLoaded(s);
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = DialogManager.getInstance().showDialog(context);
            super.onPreExecute();
        }

        /**
         * Dismisses the dialog first, so it closes whatever the outcome. The body is parsed only
         * when SessionManager accepts the response; a non-empty list opens the user popup and an
         * empty one shows a toast.
         */
        protected void onUsersLoaded(String res) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if (SessionManager.getInstance().handleResponseCode(context, res)) {
                try {
                    subordinateUsers.addAll(JsonParser.getInstance().parseUsers(res));
                    if (subordinateUsers != null && subordinateUsers.size() > 0) {
                        // Rebuilt from the whole list, so userNames[i] always names
                        // subordinateUsers[i].
                        userNames = new String[subordinateUsers.size()];
                        for (int i = 0; i < subordinateUsers.size(); i++) {
                            userNames[i] = subordinateUsers.get(i).getUserName();
                        }
                        showPopup(title_select_custom, 2);
                    } else {
                        showToast("没有下属用户");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
