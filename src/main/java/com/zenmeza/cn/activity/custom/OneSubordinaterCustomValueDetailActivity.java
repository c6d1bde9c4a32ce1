/*
 * Lists the customers behind one value entry for a given user and type, with the filters passed in
 * as "mSearchData" when present. onCreate reads the extras and initViews builds the list, the side
 * bar and its floating letter hint before starting the load. CustomLoadTask sends eleven strings
 * in a fixed order to drillDownCustomerFunnel, and showCustoms parses the "list" array with Gson
 * into customList and puts "totalCount" in the title. The letter hint is added straight to the
 * WindowManager in initViews and removed in onDestroy. Tapping a customer opens
 * NewCustomManagerDetailActivity.
 */
package com.zenmeza.cn.activity.custom;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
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
 * 按价值查看的客户详情列表
 */
public class OneSubordinaterCustomValueDetailActivity extends BaseActivity {
    ListView listView = null;
    UserListAdapter3 customAdapter;
    SideBar sideBar;
    TextView positionHint;
    /**
     * The adapter is built on this instance, so showCustoms clears and refills it instead of
     * replacing it.
     */
    private List<Custom> customList = new ArrayList<Custom>();
    private LinearLayout errorLayout = null;
    private String value = "";
    private WindowManager windowManager = null;
    private String valueName = "";
    private String type = "";
    private String searchUserId;
    /**
     * Null when no search filters were passed, in which case every filter is sent empty.
     */
    private SearchCustomFragment.SearchParams searchData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kmycustom_valuedetail_activity);
        initBackButton();
        Intent intent = getIntent();
        value = intent.getStringExtra("value");
        valueName = intent.getStringExtra("valueName");
        searchUserId=intent.getStringExtra("userId");
        type=intent.getStringExtra("type");
        searchData = (SearchCustomFragment.SearchParams) intent.getSerializableExtra("mSearchData");
        initViews();
    }

    void initViews() {
        errorLayout = (LinearLayout) findViewById(R.id.contact_content_error);

        sideBar = (SideBar) findViewById(R.id.contact_sideBar);
        listView = (ListView) findViewById(R.id.contact_lv);
        // itemClickListener is a field initialised when the object is built, so it already exists
        // when onCreate reaches this line.
        listView.setOnItemClickListener(itemClickListener);
        listView.setSelector(R.color.transparent);
        customAdapter = new UserListAdapter3(context, customList);
        listView.setAdapter(customAdapter);


        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        sideBar.setListView(listView);
        // A floating label for the letter picked on the side bar; inflated without a parent
        // because it lives in its own window.
        positionHint = (TextView) LayoutInflater.from(context).inflate(R.layout.list_position, null);
        positionHint.setVisibility(View.INVISIBLE);
        // The overlay takes neither focus nor touches, so it never blocks the list beneath it.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        // This view is added to the window here and must be removed in onDestroy.
        windowManager.addView(positionHint, lp);
        sideBar.setTextView(positionHint);


        if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
            loadCustoms();

        } else {
            errorLayout.setVisibility(View.VISIBLE);
            sideBar.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tv_error)).setText("网络连接异常,请检查您的网络连接");
        }


    }

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (customList.size() > 0) {
                Custom custom = (Custom) customAdapter.getItem(position);
                Intent intent = new Intent(context, NewCustomManagerDetailActivity.class);
                intent.putExtra("bean", custom);
                // Along with the bean, the flag "2" and the valueName from this screen's intent go
                // to the detail screen.
                intent.putExtra("flag","2");
                intent.putExtra("valueName",getIntent().getStringExtra("valueName"));
                startActivity(intent);
            }
        }
    };

    /**
     * 加载客户
     */
    protected void loadCustoms() {

   
        // The order is fixed: user id, type, value, then name, type, value, address, follower,
        // industry, start time and end time.
        if (searchData != null) {

            new CustomLoadTask().execute(searchUserId,type,value, searchData.mCustomName,
                    searchData.mCustomTypeStr, searchData.mCustomValueStr,
                    searchData.mCustomAddress, searchData.mCustomFollowUserStr,
                    searchData.mIndustry,searchData.mStartTime,searchData.mEndTime);
        } else {
            // Without search data the eight filter positions are sent as empty strings, keeping
            // the count at eleven.
            new CustomLoadTask().execute(searchUserId,type,value, "",
                    "", "", "", "","","","");
        }

    }


    /**
     * 客户数据加载异步任务
     */
    private class CustomLoadTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return requestCustoms(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showCustoms(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        /**
         * 请求客户
         */
        protected String requestCustoms(String... params) {
            // Reads params[0] to params[10] by position, so any execute call must pass exactly
            // this order and at least eleven values.
            return ApiRequests.drillDownCustomerFunnel(params[0],params[1],params[2], params[3], params[4],
                    params[5], params[6], params[7],params[8],params[9],params[10]);
        }

        /**
         * 展示客户
         */
        @SuppressWarnings("unchecked")
        protected void showCustoms(String result) {
            try {
                if (SessionManager.getInstance().handleResponseCode(context,result)) {
                    // The old rows are cleared before parsing, so a valid response always replaces
                    // the previous list.
                    customList.clear();

                    JSONObject jObject = new JSONObject(result);
                    String list = jObject.getString("list");
                    // Taken as a string and shown as is in the title, for example "valueName(12)".
                    String count = jObject.getString("totalCount");
                    List<Custom> customs = (List<Custom>) JsonUtils.fromJson(list, new TypeToken<List<Custom>>() {
                    }.getType());
                    customList.addAll(customs);
                    setTitleText(valueName + "(" + count + ")");
                    if (customList.size() > 0) {
                        customAdapter.notifyDataSetChanged();
                        listView.setVisibility(View.VISIBLE);
                        sideBar.setVisibility(View.VISIBLE);
                        errorLayout.setVisibility(View.GONE);
                    } else {
                        listView.setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.tv_error)).setText("暂无客户");
                        sideBar.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    ((TextView) findViewById(R.id.title)).setText(valueName);
                    errorLayout.setVisibility(View.VISIBLE);
                    sideBar.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.tv_error)).setText(R.string.connect_server_out_time);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            // Placed after the try so the dialog is closed even when parsing throws.
            dismissProgressDialog();
        }
    }

    @Override
    public void onDestroy() {
        if (windowManager != null) {
            // Removes the overlay added in initViews before the activity goes away.
            windowManager.removeView(positionHint);
        }
        super.onDestroy();
    }


}
