/*
 * Shows the customers of all subordinates that fall into one funnel stage, fetched once when the
 * screen opens. onCreate reads the stage id, stage name, type and optional search filters from the
 * launching intent. initViews then wires the list, adapter and side bar, and either starts
 * LoadSubordinatesTask or shows an offline message. The task refills customList, which the adapter
 * reads directly, and switches between the list and the error layout. A floating position
 * indicator is added to the window manager in initViews and removed in onDestroy.
 */
package com.zenmeza.cn.activity.custom;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.UserListAdapter3;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.fragment.SearchCustomFragment;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.JsonUtils;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.widget.SideBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 功能描述：下属客户漏斗详情
 */
public class AllSubordinaterCustomValueDetailActivity extends BaseActivity {

    ListView listView = null;
    /**
     * This same instance is handed to UserListAdapter3 in initViews, and handleResult clears and
     * refills it in place. Assigning a new list here would leave the adapter showing the old one.
     */
    private List<Custom> customList = new ArrayList<>();
    private LinearLayout errorLayout = null;
    private WindowManager windowManager = null;
    private Intent intent = null;

    private String searchUserId;
    UserListAdapter3 adapter;
    String valueId;
    private String valueName = "";
    private String type = "";
    private SearchCustomFragment.SearchParams searchData;
    TextView positionIndicator;
    SideBar sideBar;

    /**
     * Item点击监听
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Taps are ignored while the list is empty. The clicked Custom comes from the adapter,
            // and the stage name is read again from the launching intent rather than from the
            // valueName field.
            if (customList.size() > 0) {
                Custom custom = (Custom) adapter.getItem(position);
                Intent intent = new Intent(context, NewCustomManagerDetailActivity.class);
                intent.putExtra("bean", custom);
                intent.putExtra("flag", "2");
                intent.putExtra("valueName", AllSubordinaterCustomValueDetailActivity.this.getIntent().getStringExtra("valueName"));
                startActivity(intent);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kmycustom_valuedetail_activity);

        initBackButton();
        // Extras are read before initViews because loadList, reached from there, sends valueId,
        // type and searchData.
        intent = getIntent();
        valueId = intent.getStringExtra("value");
        valueName = intent.getStringExtra("valueName");
        searchUserId = intent.getStringExtra("userId");
        type = intent.getStringExtra("type");
        searchData = (SearchCustomFragment.SearchParams) intent.getSerializableExtra("mSearchData");
        initViews();
    }

    void initViews() {
        errorLayout = (LinearLayout) findViewById(R.id.contact_content_error);
        sideBar = (SideBar) findViewById(R.id.contact_sideBar);
        listView = (ListView) findViewById(R.id.contact_lv);
        listView.setOnItemClickListener(itemClickListener);
        listView.setSelector(R.color.transparent);
        // The list is emptied before the adapter wraps it, so the adapter never starts with stale
        // rows.
        customList.clear();
        adapter = new UserListAdapter3(context, customList);

        listView.setAdapter(adapter);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        sideBar.setListView(listView);

        // The indicator is inflated without a parent and attached as a separate window so it
        // floats above the list. It is then handed to the side bar below.
        positionIndicator = (TextView) LayoutInflater.from(context).inflate(R.layout.list_position, null);
        positionIndicator.setVisibility(View.INVISIBLE);
        // Not focusable and not touchable, so the overlay never takes key focus or touches away
        // from the list underneath. The translucent pixel format lets it draw with transparency.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        windowManager.addView(positionIndicator, params);
        sideBar.setTextView(positionIndicator);

        // When offline, no request is made: the error layout replaces the side bar, shows a
        // network message, and the list stays empty.
        if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
            loadList();
        } else {
            errorLayout.setVisibility(View.VISIBLE);
            sideBar.setVisibility(View.GONE);
            TextView tv = (TextView) this.findViewById(R.id.tv_error);
            tv.setText("网络连接异常,请检查您的网络连接");
        }
    }

    /**
     * 加载下属客户漏斗列表
     */
    protected void loadList() {
        // Both arrays hold eleven strings in the positional order requestList passes to
        // drillDownCustomerFunnelAllChildren. Without search data, the eight filter slots are
        // empty strings.
        if (searchData != null) {
            new LoadSubordinatesTask().execute(new String[]{userId, type, valueId, searchData.mCustomName, searchData.mCustomTypeStr, searchData.mCustomValueStr,
                    searchData.mCustomAddress, searchData.mCustomFollowUserStr, searchData.mIndustry, searchData.mStartTime, searchData.mEndTime});
        } else {
            new LoadSubordinatesTask().execute(new String[]{userId, type, valueId, "", "", "", "", "", "", "", ""});
        }
    }

    /**
     * 请求客户漏斗列表
     *
     */
    private class LoadSubordinatesTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected Object doInBackground(Object... arg0) {
            // execute received the String[] itself as its varargs array, so this cast back to
            // String[] succeeds.
            return requestList((String[]) arg0);
        }

        protected String requestList(String... params) {
            String result = ApiRequests.drillDownCustomerFunnelAllChildren(params[0], params[1], params[2], params[3], params[4], params[5], params[6], params[7], params[8], params[9], params[10]);
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            String resultStr = (String) result;
            handleResult(resultStr);
        }

        protected void handleResult(String result) {
            try {
                // Only a response accepted by SessionManager is parsed. A rejected one puts the
                // bare stage name in the title and shows a server timeout message.
                boolean isTrue = SessionManager.getInstance().handleResponseCode(context, result);
                if (isTrue) {
                    customList.clear();
                    JSONObject object = new JSONObject(result);
                    // Both keys are required: a missing one throws JSONException, which the catch
                    // below prints after customList has already been cleared.
                    String listJson = object.getString("list");
                    String totalCount = object.getString("totalCount");
                    List<Custom> customs = (List<Custom>) JsonUtils.fromJson(listJson,
                            new TypeToken<List<Custom>>() {
                            }.getType());
                    customList.addAll(customs);
                    // The title shows the server total, so a stage named A with totalCount 12
                    // reads A(12) even if the parsed list is shorter.
                    setTitleText(valueName + "(" + totalCount + ")");
                    if (customList.size() > 0) {
                        adapter.notifyDataSetChanged();
                        listView.setVisibility(View.VISIBLE);
                        sideBar.setVisibility(View.VISIBLE);
                        errorLayout.setVisibility(View.GONE);
                    } else {
                        listView.setVisibility(View.GONE);
                        TextView tv = (TextView) AllSubordinaterCustomValueDetailActivity.this.findViewById(R.id.tv_error);
                        tv.setText(R.string.load_no_data);
                        sideBar.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    TextView title = (TextView) AllSubordinaterCustomValueDetailActivity.this.findViewById(R.id.title);
                    title.setText(valueName);
                    errorLayout.setVisibility(View.VISIBLE);
                    sideBar.setVisibility(View.GONE);

                    TextView tv = (TextView) AllSubordinaterCustomValueDetailActivity.this.findViewById(R.id.tv_error);
                    tv.setText(R.string.connect_server_out_time);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached after the try block whether parsing succeeded or threw.
            dismissProgressDialog();
        }
    }

    @Override
    public void onDestroy() {
        // windowManager is only set once initViews runs, so this check skips removal when it never
        // did. The indicator attached there is detached before the activity is destroyed.
        if (windowManager != null) {
            windowManager.removeView(positionIndicator);
        }
        super.onDestroy();
    }
}
