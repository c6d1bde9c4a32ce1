/*
 * Shows a daily work report chart in a WebView for a chosen user, date range and
 * include-subordinates choice. initViews fills the user fields from currentUser, builds the
 * report-type menu, sets up the WebView, defaults the range to the current week and loads the
 * first report. After that, each title-bar filter updates the shared fields startDate, endDate,
 * selectedUserId and includeChildren and calls loadReport, which builds the query from them. The
 * subordinate list is fetched by LoadSubordinatesTask before the user picker can open, and
 * ReportWebViewClient shows a loading dialog during page loads and switches to a local error page
 * with a retry hook when loading fails.
 */
package com.zenmeza.cn.analysischat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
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
import com.zenmeza.cn.interfaces.ChartJsInterface;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.timehandler.picker.ItemPickerPopup;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.WebViewHelper;
import com.zenmeza.cn.wukong.screen.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class NewDayWorkReportChartActivity extends BaseBindActivity {
    @Bind(R.id.checked_title)
    CheckedTextView checkedTitle;

    /**
     * Report-type menu, built once in initViews and reused by showReportTypeMenu; its dismiss
     * listener turns the title arrow back down.
     */
    private PopupWindow popupWindow;

    private View popupContentView;

    @Bind(R.id.title_select_custom)
    LinearLayout title_select_custom;
    @Bind(R.id.title_select_time_tv)
    TextView title_select_time_tv;
    @Bind(R.id.title_select_custom_tv)
    TextView title_select_custom_tv;
    @Bind(R.id.title_select_has_tv)
    TextView title_select_has_tv;

    @Bind(R.id.order_chart_content_error)
    LinearLayout layout_error;
    @Bind(R.id.order_chart_web_view)
    WebView webView;

    /**
     * Start and end of the shown range, set from the current week in initViews and from the time
     * picker afterwards.
     */
    public String startDate;
    public String endDate;
    public String currentUserId;
    public String currentUserName;
    /**
     * Starts as the current user and changes when a subordinate is picked from the list.
     */
    public String selectedUserId;
    /**
     * Parallel to subordinates: index i holds the name of subordinates.get(i), so a list position
     * also selects the matching user id.
     */
    public String[] subordinateNames;
    /**
     * Position 0 maps to includeChildren 1 and position 1 to 0 in showPopupList.
     */
    public String[] yesNoOptions = {"是", "否"};
    public ArrayAdapter adapter;

    private List<User> subordinates = new ArrayList<>();

    /**
     * Sent as isContainChild: 1 includes subordinates, 0 excludes them. The default 1 matches the
     * initial label set in initViews.
     */
    private int includeChildren = 1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_new_day_work_repory_chart;
    }

    @Override
    public void initViews() {
        // currentUser is inherited from the base activity; the selection starts on this user.
        currentUserId = currentUser.getUserId();
        currentUserName = currentUser.getUserName();
        selectedUserId = currentUserId;
        // Inflated with no parent. The popup is 100 dp wide, converted to pixels by DensityUtil,
        // and as tall as its content.
        popupContentView = LayoutInflater.from(this).inflate(
                R.layout.workreport_chart_pop, null);
        popupWindow = new PopupWindow(popupContentView, DensityUtil.toPixels(100.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pairs with onClick, which sets the arrow up before the menu opens.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                checkedTitle.setCheckMarkDrawable(R.drawable.ic_angle_down);
            }
        });

        // JavaScript is enabled so the report page's scripts run and the error page can call the
        // "error" interface added in onReceivedError.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        webView.setWebViewClient(new ReportWebViewClient());
        WebViewHelper.setupWebView(webView);
        title_select_custom_tv.setText(currentUserName);
        title_select_has_tv.setText("包含下属(是)");
        // If no range is returned, the dates stay unset and the time label keeps its layout text.
        DateUtils.DateRange range = DateUtils.getCurrentWeekRange();
        if (range != null) {
            startDate = range.startDate;
            endDate = range.endDate;
            title_select_time_tv.setText(range.label);
        }
        // The last argument becomes the reportType query value; every call in this class passes 1.
        loadReport(selectedUserId, startDate, endDate, includeChildren, 1);
    }

    @Override
    @OnClick({R.id.title_select_time, R.id.title_select_custom, R.id.title_select_has, R.id.checked_title, R.id.custom_type_tips})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_select_time:

                // The picker hands back a DateRange. Both dates and the label are updated before
                // the reload, so the URL pairs the new range with the current user and
                // includeChildren.
                ItemPickerPopup.create(context).open(new ItemPickerPopup.ItemListener() {
                    @Override
                    public void onItemSelected(DateUtils.DateRange range) {
                        startDate = range.startDate;
                        endDate = range.endDate;
                        title_select_time_tv.setText(range.label);
                        loadReport(selectedUserId, startDate, endDate, includeChildren, 1);
                    }
                });

                break;
            case R.id.title_select_custom:

                // Fetches subordinates only while none are cached; the task's onPostExecute opens
                // the list itself, so the first tap shows it after loading and later taps reuse
                // the cached arrays.
                if (subordinates == null || subordinates.size() == 0 || subordinateNames == null) {
                    new LoadSubordinatesTask().execute();
                } else {
                    showPopupList(findViewById(R.id.title_select_custom), 2);
                }

                break;
            case R.id.title_select_has:
                showPopupList(findViewById(R.id.title_select_has), 3);
                break;
            case R.id.checked_title:
                // Set up here and reset to down by the menu's dismiss listener.
                checkedTitle.setCheckMarkDrawable(R.drawable.ic_angle_up);
                showReportTypeMenu();
                break;
            case R.id.custom_type_tips:
                TipsDialog tipsDialog = new TipsDialog(this, getString(R.string.NewWorkReportChartActivity_tips), R.style.popup_dialog_style);
                tipsDialog.show();
                break;
        }
    }

    /**
     * 弹框选择列表
     *
     * @param view 按钮
     * @param type 2、下属用户；3、是否包含下属
     */
    private void showPopupList(View view, final int type) {
        // Builds a new list popup on each call, as wide as the display and a third of its height
        // plus 85 pixels tall; for example, a 1920 pixel display gives 640 + 85 = 725.
        View v = View.inflate(context, R.layout.chart_popup_layout, null);
        final PopupWindow listPopup = new PopupWindow(v);
        listPopup.setOutsideTouchable(false);
        listPopup.setWidth(displayWidth);
        listPopup.setBackgroundDrawable(this.getResources().getDrawable(
                R.color.transparent));
        listPopup.setHeight(displayHeight / 3 + 85);
        ListView listView = (ListView) v.findViewById(R.id.pop_list);
        listView.setSelected(true);
        listView.setSelector(R.drawable.list_item_bg);
        listPopup.setFocusable(true);
        listView.setDividerHeight(1);
        // 显示与消失
        if (listPopup.isShowing()) {
            listPopup.dismiss();
        } else {
            listPopup.showAsDropDown(view);
        }
        // 设置填充值
        switch (type) {
            case 2:
                adapter = new ArrayAdapter(this,
                        R.layout.item_select_pop, subordinateNames);
                break;
            case 3:
                adapter = new ArrayAdapter(this,
                        R.layout.item_select_pop, yesNoOptions);
                break;
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                switch (type) {
                    case 2:
                        // One position indexes both subordinateNames and subordinates, because
                        // both were filled in the same order by the same loop.
                        title_select_custom_tv.setText(subordinateNames[position]);
                        if (subordinates != null && subordinates.size() > 0) {
                            // The user id changes only when the user list is non-empty; the label
                            // above is set either way.
                            selectedUserId = subordinates.get(position).getUserId();
                        }
                        if (listPopup != null && listPopup.isShowing()) {
                            listPopup.dismiss();
                        }
                        loadReport(selectedUserId, startDate, endDate, includeChildren, 1);
                        break;
                    case 3:
                        // Both the position and its text must match for includeChildren to change;
                        // otherwise it keeps its value.
                        if (position == 0 && "是".equals(yesNoOptions[position])) {
                            includeChildren = 1;
                        } else if (position == 1 && "否".equals(yesNoOptions[position])) {
                            includeChildren = 0;
                        }
                        // Built from the chosen option; for example, position 1 gives "包含下属(否)".
                        title_select_has_tv.setText("包含下属(" + yesNoOptions[position] + ")");
                        if (listPopup != null && listPopup.isShowing()) {
                            listPopup.dismiss();
                        }
                        loadReport(selectedUserId, startDate, endDate, includeChildren, 1);
                        break;
                }
            }
        });
    }

    /**
     * Opens the report-type menu 30 pixels left of the title. The week and month entries each
     * start their own chart activity and close the menu, and closing fires the dismiss listener
     * that restores the down arrow. The click listeners are set again on each open and replace the
     * previous ones.
     */
    private void showReportTypeMenu() {
        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(checkedTitle, -30, 0);

        popupContentView.findViewById(
                R.id.week_work_report).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, NewWeekWorkReportChartActivity.class);
                startActivity(intent);
                popupWindow.dismiss();
            }
        });
        popupContentView.findViewById(
                R.id.month_work_report).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, NewMonthWorkReportChartActivity.class);
                startActivity(intent);
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Runs the subordinate request on a background thread, then parses the result and opens the
     * picker on the UI thread.
     */
    private class LoadSubordinatesTask extends AsyncTask<Void, Void, String> {
        LoadingDialog progressDialog;

        @Override
        protected String doInBackground(Void... params) {
            // Any exception leaves the response null, which is still passed to handleResponseCode.
            String reponse = null;
            try {
                // userId here is the inherited field, not currentUserId.
                reponse = ApiRequests
                        .fetchCustomerSortedByName(
                                ApiUrls.userChildUserList,
                                userId,
                                "",
                                "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return reponse;
        }

        @Override
        protected void onPreExecute() {
            // The dialog opens before the request starts and closes first thing in onPostExecute.
            progressDialog = DialogManager.getInstance().showDialog(context);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String response) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The response is parsed only when handleResponseCode accepts it.
            if (SessionManager.getInstance().handleResponseCode(context, response)) {
                try {
                    // addAll appends, but onClick starts this task only while the list is empty.
                    // Parse errors are printed and no message is shown.
                    subordinates.addAll(JsonParser.getInstance().parseUsers(response));
                    if (subordinates != null && subordinates.size() > 0) {
                        // Names are rebuilt in list order, which keeps positions aligned with
                        // subordinates.
                        subordinateNames = new String[subordinates.size()];
                        for (int i = 0; i < subordinates.size(); i++) {
                            User u = subordinates.get(i);
                            subordinateNames[i] = u.getUserName();
                        }
                        // Opens the user picker right away, so the tap that started the fetch ends
                        // with the list open.
                        showPopupList(title_select_custom, 2);
                    } else {
                        // An empty result leaves the cache empty, so the next tap fetches again.
                        showToast("没有下属用户");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public String getReportUrl() {
        return "https://www.reports.example:9999/service/android/report/workReport_v255.do";
    }

    /**
     * Without a network, shows the error layout in place of the WebView. Otherwise it loads the
     * report URL with the values appended in order; for example, user 42 with includeChildren 1
     * and min 1 gives "?userId=42&startDate=…&endDate=…&isContainChild=1&reportType=1". The same
     * URL is logged under tag + "1".
     */
    private void loadReport(String selectedUserId, String startDate, String endDate, int includeChildren, int min) {
        if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
            layout_error.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(getReportUrl() + "?userId=" + selectedUserId + "&startDate=" + startDate + "&endDate=" + endDate + "&isContainChild=" + includeChildren + "&reportType=" + min);
            Logger.logInfo(tag + "1", getReportUrl() + "?userId=" + selectedUserId + "&startDate=" + startDate + "&endDate=" + endDate + "&isContainChild=" + includeChildren + "&reportType=" + min);
        } else {
            layout_error.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }
    }

    /**
     * Ties the loading dialog to page loads and replaces failed loads with a local error page.
     */
    public class ReportWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The base method returns false, so links open inside this WebView.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Also fires for the error page, which is why onReceivedError closes the dialog before
            // loading it.
            showLoadingDialog();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            dismissProgressDialog();
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The dialog is closed here because onPageFinished may not come for the failed page
            // before the error page loads.
            dismissProgressDialog();
            try {
                webView.loadUrl("file:///android_asset/error.html");
                // The error page reaches clickOnAndroid through the name "error". That call runs
                // on a JavaScript thread, so handler.post moves the reload onto the UI thread that
                // WebView requires. The reload uses the current field values with reportType 1.
                webView.addJavascriptInterface(new ChartJsInterface() {

                    @Override
                    @JavascriptInterface
                    public void clickOnAndroid() {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                webView.loadUrl(getReportUrl() + "?userId=" + selectedUserId + "&startDate=" + startDate + "&endDate=" + endDate + "&isContainChild=" + includeChildren + "&reportType=1");
                            }

                        });
                    }
                }, "error");
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

    }
}
