/*
 * Lets the user pick one customer from the list loaded for userId, with text search and a side
 * index bar, and returns the pick through setResult. On creation, a LocalCustLoadTask fetches the
 * customers, stores them in allCusts and CustomDao, and shows them. Typing then queries CustomDao
 * and swaps the adapter's rows, and clearing the search puts allCusts back. A floating TextView is
 * added directly to the WindowManager as the side bar's position hint, so it must be removed by
 * hand before the activity leaves; the save handler and onBackPressed both do this. The list and
 * error layouts are toggled so that one of them is visible at a time.
 */
package com.zenmeza.cn.activity.common;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.SelectClientAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.database.CustomDao;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.widget.SideBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 选择客户
 */
public class ClientUserSelectActivity extends BaseActivity {
    TextView titleSave;
    ListView listView;

    TextView positionHint;
    SideBar sideBar;
    List<Custom> allCusts;
    SelectClientAdapter adapter;
    Custom selectedCust;
    RelativeLayout listLayout;
    private WindowManager windowManager;
    private LinearLayout errorLayout = null;
    private EditText searchInput = null;
    private Button searchButton = null;
    List<Custom> searchResults = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_client_user);
        initBackButton();
        // allCusts must exist before initViews, which checks its size and hands it to the adapter.
        allCusts = new ArrayList<Custom>();

        initViews();
    }

    private void initViews() {
        searchButton = (Button) findViewById(R.id.contact_search_cenal);
        searchButton.setOnClickListener(this);
        errorLayout = (LinearLayout) findViewById(R.id.contact_content_error);
        listLayout = (RelativeLayout) findViewById(R.id.select_client_lv_layout);
        searchInput = (EditText) findViewById(R.id.contact_search_input);
        searchInput.addTextChangedListener(searchWatcher);
        titleSave = (TextView) findViewById(R.id.select_client_title_save);
        listView = (ListView) findViewById(R.id.select_client_lv);
        sideBar = (SideBar) findViewById(R.id.select_client_sideBar);


        // allCusts was just created empty in onCreate, so this branch runs on every creation, and
        // the task receives userId as its only argument.
        if (allCusts.size() == 0) {
            new LocalCustLoadTask().execute(new String[]{userId});
        }else{
            listLayout.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
        }

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        sideBar.setListView(listView);
        // Inflated with a null parent because it is attached to the window manager, not to this
        // layout; it starts out invisible.
        positionHint = (TextView) LayoutInflater.from(this).inflate(R.layout.list_position, null);
        positionHint.setVisibility(View.INVISIBLE);
        // A wrap-content, application-level window that ignores touch and focus and allows
        // translucent pixels, so the hint floats over the list without taking input.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        windowManager.addView(positionHint, lp);
        sideBar.setTextView(positionHint);

        adapter = new SelectClientAdapter(this, allCusts);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListView lv = (ListView) parent;
                // getItemAtPosition resolves the position through the list's adapter, so the row
                // comes from whatever the adapter currently holds.
                Custom item = (Custom) lv.getItemAtPosition(position);
                selectedCust = item;

                adapter.setSelectedPosition(position);
            }
        });


        titleSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedCust == null) {
                    ToastUtil.showShortToastNoGravity(ClientUserSelectActivity.this, "请选择客户");
                } else {
                    Intent data = new Intent();
                    data.putExtra("custId", selectedCust.getCustId());
                    data.putExtra("custName", selectedCust.getCustName());
                    data.putExtra("custUserId", selectedCust.getUserId());

                    setResult(RESULT_OK, data);
                    // The hint window is removed before finish because it was added to the
                    // WindowManager directly and is not torn down with the layout.
                    windowManager.removeView(positionHint);
                    finish();
                }
            }
        });
        adapter = new SelectClientAdapter(this, allCusts);
        listView.setAdapter(adapter);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Leaving with the back key must also remove the floating hint.
        windowManager.removeView(positionHint);
    }

    TextWatcher searchWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence userName, int start, int before, int count) {
            // Because of the trim, input made only of spaces counts as empty and restores the full
            // list.
            String userNameStr = userName.toString().trim();
            if (null != userNameStr && userNameStr.length() > 0) {
                errorLayout.setVisibility(View.GONE);
                listLayout.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.VISIBLE);
                searchResults = new ArrayList<Custom>();
                // Matching runs against CustomDao, which handleCusts fills with replaceAllCustoms
                // after each successful load.
                searchResults = CustomDao.getInstance(ClientUserSelectActivity.this).searchCustoms(userNameStr);

                if (searchResults != null && searchResults.size() > 0) {
                    adapter.refreshList(searchResults);
                    errorLayout.setVisibility(View.GONE);
                    listLayout.setVisibility(View.VISIBLE);
                } else {
                    // When nothing matches, the list is hidden and the error layout is shown in
                    // its place.
                    errorLayout.setVisibility(View.VISIBLE);
                    listLayout.setVisibility(View.GONE);
                }

            } else {
                // Empty text hides the clear button and puts every loaded customer back into the
                // adapter.
                searchButton.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                listLayout.setVisibility(View.VISIBLE);
                adapter.refreshList(allCusts);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private void resetSearch() {
        // setText(null) empties the field, which also fires searchWatcher with empty text.
        searchInput.setText(null);
        searchButton.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs for every click before the search button is checked.
        super.onClick(v);

        if (v == searchButton) {
            resetSearch();
            listLayout.setVisibility(View.VISIBLE);

            // Restores the full list after resetSearch, the same result as the watcher's
            // empty-text branch.
            adapter.refreshList(allCusts);
        }
    }



    private class LocalCustLoadTask extends AsyncTask{
        /**
         * Shown in onPreExecute, and dismissed in handleCusts on both the early-return path and
         * the finally path.
         */
        private LoadingDialog loadingDialog = null;

        @Override
        protected Object doInBackground(Object[] params) {
            return loadLocalCusts((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleCusts((String) result);
        }

        protected String loadLocalCusts(String... args) {
            String res = null;

            try {
                // Any exception from the request is printed and swallowed, so handleCusts receives
                // null.
                res = ApiRequests.queryTypeList(args[0], "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = DialogManager.getInstance().showTipDialog(
                    ClientUserSelectActivity.this, "正在加载数据, 请稍候...");
        }

        protected void handleCusts(String response) {
            // Returning here, before the try, skips the finally block, so the loading dialog is
            // dismissed first.
            if (!SessionManager.getInstance().handleResponseCode(ClientUserSelectActivity.this, response)) {
                DialogManager.getInstance().dismissDialog(loadingDialog);
                return;
            }

            try {
                System.out.println(response);

                // This response is parsed as a top-level JSON array, unlike the object with a
                // "list" key used by the finance list screen.
                JSONArray json = new JSONArray(response);
                List<Custom> customs = JsonParser.getInstance().parseCustoms(json);
                // allCusts is cleared only after parsing succeeds, so a JSONException keeps
                // whatever rows it held; on the first load that is none.
                allCusts.clear();
                allCusts.addAll(customs);

                // The rows are saved to CustomDao before they are displayed, so later searches
                // query this newly loaded set.
                CustomDao.getInstance(ClientUserSelectActivity.this).replaceAllCustoms(allCusts);
                adapter.refreshList(allCusts);
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                DialogManager.getInstance().dismissDialog(loadingDialog);
                // Example: an empty array or a parse failure on the first load leaves allCusts at
                // size 0, so the error layout is shown instead of the list.
                if (allCusts.size() > 0) {
                    listLayout.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                } else {
                    listLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                }
            }
        }

    }
}
