/*
 * Shows a customer statistics report, drawn by a web page inside a WebView, and lets the user
 * filter it by period, by a user picked from their subordinates, and by whether subordinates are
 * included. The filter state lives in fields (queryType, selectedUserId, containChild, reportType,
 * selectedYear, selectedMonth). Each title-bar popup changes one of them and calls loadReport,
 * which builds the query URL from all of them again. The report-tab RadioGroup calls a page script
 * instead, so changing tabs does not reload the page. The page calls back through JavaScript
 * interfaces to open follow-up lists or to retry after a load error, and an AsyncTask fetches the
 * subordinate list the first time the user picker is opened.
 */
package com.zenmeza.cn.analysischat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.dialog.TipsDialog;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.interfaces.ChartJsInterface;
import com.zenmeza.cn.interfaces.CustomerChartTitleJsInterface;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.timehandler.picker.QuarterMonthPickerPopup;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.WebViewHelper;

import java.util.ArrayList;
import java.util.List;

public class NewCustomTypeChartActivity extends BaseActivity {

    @Bind(R.id.title_select_time_tv)
    TextView title_select_time_tv;
    @Bind(R.id.title_select_custom_tv)
    TextView title_select_custom_tv;
    @Bind(R.id.title_select_has_tv)
    TextView title_select_has_tv;
    @Bind(R.id.order_chart_tab_rg)
    RadioGroup rg;

    @Bind(R.id.order_chart_content_error)
    LinearLayout layout_error;

    @Bind(R.id.order_chart_web_view)
    WebView webView;

    public ArrayAdapter popupAdapter;
    public String userId;
    public String userName;
    public String selectedUserId;
    public String dateValue = "";
    /**
     * The order matters because the popup handler checks both the tapped position and the label at
     * that position before picking a DateRangeType. Reordering or renaming an entry makes its tap
     * do nothing.
     */
    public String[] timeOptions = new String[]{"今天", "昨日", "本周", "本月", "上月", "历史"};
    public String[] yesNoOptions = new String[]{"是", "否"};

    /**
     * Stays null until SubordinateLoadTask fills it. onClick uses that null to decide between
     * loading the list and showing the picker. Entry i must match subordinates.get(i).
     */
    public String[] subordinateNames;
    /**
     * The default must match the "昨日" label that initData writes into the time title.
     */
    private int queryType = DateRangeType.YESTERDAY;
    /**
     * 0 or 1, matching the two radio buttons and the argument passed to the page's switchReport.
     * It is stored so that later reloads keep the tab the user chose.
     */
    private int reportType = 0;
    /**
     * Sent as isContainChild. 1 means subordinates are included ("是") and 0 means they are
     * excluded ("否").
     */
    private int containChild = 1;

    /**
     * initData puts the current user first, so position 0 in the user picker selects the user's
     * own data.
     */
    private List<User> subordinates = new ArrayList<>();
    /**
     * Set only by the history period picker. loadReport adds year and queryMonth to the URL only
     * when queryType is 6.
     */
    public String selectedYear;
    public String selectedMonth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_custom_type_chart);
        // The views must be bound before initData runs, because initData reads rg, webView and the
        // title TextViews.
        ButterKnife.bind(this);

        initBackButton();
        initData();
    }

    public String getChartTitle() {
        return "客户统计";
    }

    /**
     * Sets the default filters and title labels, wires the tab group and the WebView, then loads
     * the first report with the default filters.
     */
    public void initData() {

        userId = currentUser.getUserId();
        userName = currentUser.getUserName();
        selectedUserId = userId;

        subordinates.add(currentUser);

        setTitleText(getChartTitle());


        // A tab change only records reportType and asks the loaded page to switch views through
        // script. The page is not fetched again.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.order_chart_rbl:
                        reportType = 0;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("javascript:switchReport(0)");
                            }
                        });

                        break;
                    case R.id.order_chart_rbr:
                        reportType = 1;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("javascript:switchReport(1)");
                            }
                        });
                        break;
                }
            }
        });

        // JavaScript has to be enabled because the report page, the switchReport call and both
        // bridge interfaces depend on it.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);    // 允许JS脚本
        settings.setBuiltInZoomControls(true);
        webView.setWebViewClient(new ChartWebViewClient());

        WebViewHelper.configure(webView);


        // These labels have to agree with the field defaults (YESTERDAY, the current user's name,
        // containChild 1). Otherwise the title bar would show a different filter from the one
        // sent.
        title_select_time_tv.setText("昨日");
        title_select_custom_tv.setText(userName);
        title_select_has_tv.setText("包含下属(是)");

        loadReport(queryType, selectedUserId, containChild, reportType);

        registerJsInterface();
    }

    /**
     * Exposes the object to page script as "demo". The page passes the user id, start and end
     * dates, and the include-subordinates flag, and these are forwarded unchanged as Intent extras
     * with the same names.
     */
    public void registerJsInterface() {
        webView.addJavascriptInterface(new CustomerChartTitleJsInterface() {
            //跟进记录
            @Override
            @JavascriptInterface
            public void clickOnAndroid(final String userId, final String startDate, final String endDate, final String isContainChild) {
                // Bridge methods run on a WebView background thread, so the activity start is
                // posted through handler here.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(context, FollowRecordActivity.class);
                        intent.putExtra("userId", userId);
                        intent.putExtra("startDate", startDate);
                        intent.putExtra("endDate", endDate);
                        intent.putExtra("isContainChild", isContainChild);
                        startActivity(intent);
                    }
                });
            }

            //有跟进的客户
            @Override
            @JavascriptInterface
            public void custNumList(String userId, String startDate, String endDate, String isContainChild) {
                // Unlike clickOnAndroid, this starts FollowCustomerActivity straight from the
                // bridge call without posting through handler.
                Intent intent = new Intent(context, FollowCustomerActivity.class);
                intent.putExtra("userId", userId);
                intent.putExtra("startDate", startDate);
                intent.putExtra("endDate", endDate);
                intent.putExtra("isContainChild", isContainChild);
                startActivity(intent);
            }
        }, "demo");
    }

    /**
     * Popup type codes are 1 for the period, 2 for the user and 3 for the include-subordinates
     * flag.
     */
    @OnClick({R.id.title_select_time, R.id.title_select_custom, R.id.title_select_has})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_select_time:
                showSelectPopup(findViewById(R.id.title_select_time), 1);
                break;
            case R.id.title_select_custom:
                // On the first tap the names are not loaded yet, so the task fetches them and
                // opens the picker itself when it finishes. Later taps open the picker straight
                // away.
                if (subordinates == null || subordinates.size() == 0 || subordinateNames == null)
                    new SubordinateLoadTask().execute();
                else
                    showSelectPopup(findViewById(R.id.title_select_custom), 2);
                break;
            case R.id.title_select_has:
                showSelectPopup(findViewById(R.id.title_select_has), 3);
                break;
        }
    }

    /**
     * Builds a fresh popup on every call, anchored under v, and fills it from the option array
     * that type selects. Choosing an item updates one filter field and its title label, then
     * reloads the report, except for the history entry, which waits for a period choice.
     */
    private void showSelectPopup(View v, final int type) {
        View view = View.inflate(context, R.layout.chart_popup_layout, null);
        final PopupWindow popup = new PopupWindow(view);
        popup.setOutsideTouchable(false);
        popup.setWidth(displayWidth);
        popup.setBackgroundDrawable(
                getResources().getDrawable(R.color.transparent));
        // For example, a displayHeight of 1920 gives a popup 1920 / 3 + 85 = 725 pixels tall.
        popup.setHeight(displayHeight / 3 + 85);
        ListView listView = (ListView) view.findViewById(R.id.pop_list);
        listView.setSelected(true);
        listView.setSelector(R.drawable.list_item_bg);
        popup.setFocusable(true);
        listView.setDividerHeight(1);
        if (popup.isShowing()) {
            popup.dismiss();
        } else {
            popup.showAsDropDown(v);
        }
        // For type 2, subordinateNames must already be filled. onClick ensures this by only
        // calling with type 2 once the names exist.
        switch (type) {
            case 1:
                popupAdapter = new ArrayAdapter<String>(this,
                        R.layout.item_select_pop, timeOptions);
                break;
            case 2:
                popupAdapter = new ArrayAdapter<String>(this,
                        R.layout.item_select_pop, subordinateNames);
                break;
            case 3:
                popupAdapter = new ArrayAdapter<String>(this,
                        R.layout.item_select_pop, yesNoOptions);
                break;
        }

        listView.setAdapter(popupAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                switch (type) {
                    case 1:
                        if (popup != null && popup.isShowing()) {
                            popup.dismiss();
                        }
                        // Each branch needs the position and the expected label to agree. For
                        // example, a tap at position 4 matches "上月", sets LAST_MONTH and reloads
                        // the report.
                        if (position == 0 && "今天".equals(timeOptions[position])) {
                            queryType = DateRangeType.TODAY;
                            title_select_time_tv.setText(timeOptions[position]);
                            loadReport(queryType, selectedUserId, containChild, reportType);
                        } else if (position == 1 && "昨日".equals(timeOptions[position])) {
                            queryType = DateRangeType.YESTERDAY;
                            title_select_time_tv.setText(timeOptions[position]);
                            loadReport(queryType, selectedUserId, containChild, reportType);
                        } else if (position == 2 && "本周".equals(timeOptions[position])) {
                            queryType = DateRangeType.THIS_WEEK;
                            title_select_time_tv.setText(timeOptions[position]);
                            loadReport(queryType, selectedUserId, containChild, reportType);
                        } else if (position == 3 && "本月".equals(timeOptions[position])) {
                            queryType = DateRangeType.THIS_MONTH;
                            title_select_time_tv.setText(timeOptions[position]);
                            loadReport(queryType, selectedUserId, containChild, reportType);
                        } else if (position == 4 && "上月".equals(timeOptions[position])) {
                            queryType = DateRangeType.LAST_MONTH;
                            title_select_time_tv.setText(timeOptions[position]);
                            loadReport(queryType, selectedUserId, containChild, reportType);
                        } else if (position == 5 && "历史".equals(timeOptions[position])) {
                            // For "历史", queryType, the year and month, and the title change only
                            // when a period is picked in the QuarterMonthPickerPopup. The report
                            // then reloads with those values.
                            QuarterMonthPickerPopup.create(context).open(new QuarterMonthPickerPopup.QuarterMonthListener() {
                                @Override
                                public void onPeriodSelected(String year, String month, String displayText) {
                                    queryType = DateRangeType.HISTORY;
                                    selectedYear = year;
                                    selectedMonth = month;
                                    title_select_time_tv.setText(displayText);
                                    loadReport(queryType, selectedUserId, containChild, reportType);
                                }
                            });
                        }
                        break;
                    case 2:
                        // Name and user id come from the same index because subordinateNames was
                        // built from subordinates in list order.
                        title_select_custom_tv.setText(subordinateNames[position]);

                        if (subordinates != null && subordinates.size() > 0)
                            selectedUserId = subordinates.get(position).getUserId();

                        if (popup != null && popup.isShowing()) {
                            popup.dismiss();
                        }

                        loadReport(queryType, selectedUserId, containChild, reportType);
                        break;

                    case 3:
                        // Position 0 ("是") includes subordinates and position 1 ("否") excludes
                        // them. The title becomes, for example, "包含下属(否)".
                        if (position == 0 && "是".equals(yesNoOptions[position])) {
                            containChild = 1;
                        } else if (position == 1 && "否".equals(yesNoOptions[position])) {
                            containChild = 0;
                        }
                        title_select_has_tv.setText("包含下属(" + yesNoOptions[position] + ")");

                        if (popup != null && popup.isShowing()) {
                            popup.dismiss();
                        }
                        loadReport(queryType, selectedUserId, containChild, reportType);
                        break;
                }
            }
        });
    }

    /**
     * The parameters have the same names as the fields they are always called with, so inside this
     * method the parameters are the values used. Without a network connection, the error layout
     * replaces the WebView and nothing is requested.
     */
    private void loadReport(int queryType, String userId, int containChild, int reportType) {
        if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
            layout_error.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);

            // 按年月查询时需带上所选的年份和月份
            if (queryType == 6) {
                webView.loadUrl(getChartUrl() + "?userId=" + userId + "&queryType=" + queryType + "&year=" + selectedYear
                        + "&queryMonth=" + selectedMonth + "&reportType=" + reportType
                        + "&isContainChild=" + containChild + "&channel=android");

                Logger.logInfo(tag + "1", getChartUrl() + "?userId=" + userId + "&queryType=" + queryType + "&year=" + selectedYear
                        + "&queryMonth=" + selectedMonth + "&reportType=" + reportType
                        + "&isContainChild=" + containChild + "&channel=android");

            } else {
                // For example, userId u1, queryType 1, reportType 0 and containChild 1 give
                // getChartUrl() +
                // "?userId=u1&queryType=1&reportType=0&isContainChild=1&channel=android".
                webView.loadUrl(getChartUrl() + "?userId=" + userId + "&queryType=" + queryType + "&reportType=" + reportType
                        + "&isContainChild=" + containChild + "&channel=android");

                Logger.logInfo(tag + "2", getChartUrl() + "?userId=" + userId + "&queryType=" + queryType + "&reportType=" + reportType
                        + "&isContainChild=" + containChild + "&channel=android");
            }
        } else {
            // Showing layout_error here is how the screen reports being offline. The WebView is
            // hidden so a stale report is not left on screen.
            layout_error.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }
    }

    /**
     * Every URL that loadReport requests starts with this base address.
     */
    public String getChartUrl() {
        return ApiUrls.reportCustomer;
    }

    @OnClick(R.id.custom_type_tips)
    public void onClick() {
        TipsDialog dialog = new TipsDialog(this, getString(R.string.NewCustomTypeChartActivity_tips), R.style.popup_dialog_style);
        dialog.setTitle("提示");
        dialog.show();
    }

    /**
     * Ties the loading dialog to page loads and replaces a failed page with the bundled error
     * page.
     */
    public class ChartWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String s) {
            return super.shouldOverrideUrlLoading(webView, s);
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            super.onPageStarted(webView, s, bitmap);
            // Each page load, including the error page and every filter change, shows the loading
            // dialog. It is cleared in onPageFinished or onReceivedError.
            showLoadingDialog();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            dismissProgressDialog();
        }

        /**
         * The progress dialog is dismissed first so that it does not stay on screen over the error
         * page.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            try {
                dismissProgressDialog();
                webView.loadUrl("file:///android_asset/error.html");
                // The bundled error page calls error.clickOnAndroid to retry. The retry reloads
                // the report with the current queryType, user, containChild and reportType.
                webView.addJavascriptInterface(new ChartJsInterface() {
                    @Override
                    @JavascriptInterface
                    public void clickOnAndroid() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadReport(queryType, selectedUserId, containChild, reportType);
                            }
                        });
                    }
                }, "error");

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs after the error page and the retry bridge are set up, even if the try block
            // threw.
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

    }

    /*****************************************获取下属****************************************************************/

    private class SubordinateLoadTask extends AsyncTask<Void, Void, String> {

        /**
         * Created in onPreExecute and dismissed in handleSubordinates once the response arrives.
         */
        LoadingDialog progressDialog;

        @Override
        protected String doInBackground(Void... params) {
            return requestSubordinates(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleSubordinates(result);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = DialogManager.getInstance().showDialog(context);
            super.onPreExecute();
        }

        /**
         * Runs off the UI thread. It returns null if the request throws, and that null is still
         * passed on to handleSubordinates.
         */
        protected String requestSubordinates(Void... params) {
            String response = null;
            try {
                response = ApiRequests.fetchCustomerSortedByName(ApiUrls.userChildUserList, userId, "", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        /**
         * Runs on the UI thread after the request. It closes the dialog, lets SessionManager check
         * the response, then adds the parsed users after the entries already in subordinates.
         */
        protected void handleSubordinates(String result) {

            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            if (SessionManager.getInstance().handleResponseCode(context, result)) {

                try {
                    List<User> subs = JsonParser.getInstance().parseUsers(result);
                    subordinates.addAll(subs);

                    if (subordinates != null && subordinates.size() > 0) {
                        // The names array is rebuilt from the whole list, so index i keeps
                        // matching subordinates.get(i), including the current user at position 0.
                        subordinateNames = new String[subordinates.size()];
                        for (int i = 0; i < subordinates.size(); i++)
                            subordinateNames[i] = subordinates.get(i).getUserName();

                        // Opens the user picker right away, so the tap that started the load ends
                        // with the popup on screen.
                        showSelectPopup(findViewById(R.id.title_select_custom), 2);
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
