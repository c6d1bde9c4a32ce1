/*
 * Lets the user pick one customer and returns it to the caller under the "custom" key. Customers
 * are read first from the local CustomDao. Only when that yields none and the network is up does
 * LoadCustomTask fetch them from the server, rebind the list and replace the local table. Typing
 * in the search box queries the database and swaps the adapter's rows; clearing the text or
 * tapping cancel restores the full customs list. The SideBar is tied to the list and to a floating
 * TextView that is added to the WindowManager in initViews and removed in onDestroy.
 */
package com.zenmeza.cn.activity.schedule;

import android.content.Context;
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
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.widget.SideBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 选择客户
 */
public class ScheduleUserSelectActivity extends BaseActivity {

    /**
     * Added straight to the WindowManager rather than to the layout, so it stays attached until
     * removeView in onDestroy.
     */
    TextView positionPopup;
    private WindowManager windowManager;
    ListView customList;
    /**
     * The full customer list. Search results are shown through refreshList and never copied into
     * it.
     */
    List<Custom> customs;
    SideBar sideBar;
    SelectClientAdapter customAdapter;

    Button confirmButton;

    /**
     * Null until a row is tapped; the confirm button refuses to finish while it is null.
     */
    Custom selectedCustom;
    RelativeLayout listLayout;
    TextView errorText;

    private LinearLayout errorLayout = null;
    private EditText searchInput = null;
    private Button	searchCancelButton = null;
    List<Custom> searchResults = null;

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_client_user);
        initBackButton();

        customs = new ArrayList<Custom>();
        initViews();
    }

    /** {@inheritDoc} */
    @Override
    public void onDestroy() {
        // Both fields are set in initViews, so the null check only matters if that setup failed.
        if(windowManager != null && positionPopup != null) {
            windowManager.removeView(positionPopup);
        }
        super.onDestroy();
    }

    TextWatcher	searchWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Trimming makes whitespace-only input count as empty, which restores the full list.
            String searchString = s.toString().trim();
            if(searchString != null && searchString.length() > 0) {
                errorLayout.setVisibility(View.GONE);
                customList.setVisibility(View.VISIBLE);
                searchCancelButton.setVisibility(View.VISIBLE);

                // 根据searchString从数据库中查找数据
                searchResults = new ArrayList<Custom>();
                CustomDao dao = CustomDao.getInstance(context);
                // A null result and an empty one both lead to the no-result layout below.
                searchResults = dao.searchCustoms(searchString);

                if(searchResults != null && searchResults.size() > 0) {
                    customAdapter.refreshList(searchResults);

                    errorLayout.setVisibility(View.GONE);
                    customList.setVisibility(View.VISIBLE);
                } else {
                    // 显示无搜索结果的布局
                    errorLayout.setVisibility(View.VISIBLE);
                    customList.setVisibility(View.GONE);
                }
            } else {
                // An empty query hides the cancel button and shows the complete customs list
                // again.
                searchCancelButton.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                customList.setVisibility(View.VISIBLE);
                customAdapter.refreshList(customs);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };


    /**
     * 初始化界面
     */
    private void initViews() {
        searchCancelButton = (Button) findViewById(R.id.contact_search_cenal);
        listLayout = (RelativeLayout) findViewById(R.id.select_client_lv_layout);
        errorText = (TextView) findViewById(R.id.tv_error);
        searchCancelButton.setOnClickListener(this);
        errorLayout = (LinearLayout)findViewById(R.id.contact_content_error);
        searchInput = (EditText)findViewById(R.id.contact_search_input);
        searchInput.addTextChangedListener(searchWatcher);
        confirmButton = (Button) findViewById(R.id.select_client_title_save);
        customList = (ListView) findViewById(R.id.select_client_lv);
        sideBar = (SideBar) findViewById(R.id.select_client_sideBar);

        // Local data is tried first; the server is only asked when the table has no rows.
        customs.addAll(CustomDao.getInstance(this).getAllCustoms());
        if(customs.size() == 0) {
            if(NetworkUtil.getInstance().checkNetworkOrToast(this)) {
                // requestCustoms does not read the "" argument.
                new LoadCustomTask().execute("");
            } else {
                // Offline with no local data, the list is hidden and the network error text is
                // shown instead.
                listLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                errorText.setText(R.string.pull_to_refresh_network_error);
            }
        } else {
            listLayout.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
        }

        // context is inherited from BaseActivity, not declared here.
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        sideBar.setListView(customList);
        positionPopup = (TextView) LayoutInflater.from(context).inflate(R.layout.list_position, null);
        positionPopup.setVisibility(View.INVISIBLE);
        // FLAG_NOT_FOCUSABLE and FLAG_NOT_TOUCHABLE keep the popup from taking focus or touches,
        // which pass through to the activity window beneath. TRANSLUCENT allows a transparent
        // background.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        windowManager.addView(positionPopup, lp);
        sideBar.setTextView(positionPopup);

        // LoadCustomTask later replaces this adapter. searchWatcher and onClick read the field at
        // call time, so they use whichever adapter is current.
        customAdapter = new SelectClientAdapter(this, customs);
        customList.setAdapter(customAdapter);
        customList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                ListView lv = (ListView) arg0;
                // Taken from the ListView, so after a search it is an item from the filtered rows.
                Custom custom = (Custom) lv.getItemAtPosition(position);
                selectedCustom = custom;
                customAdapter.setSelectedPosition(position);
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(selectedCustom == null) {
                    ToastUtil.showShortToastNoGravity(context, "请选择客户");
                    return;
                }

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // putSerializable requires Custom to be Serializable; the caller reads it under
                // "custom".
                bundle.putSerializable("custom", selectedCustom);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private class LoadCustomTask extends AsyncTask<String, Void, String> {

        /** {@inheritDoc} */
        @Override
        protected void onPreExecute() {
            // Paired with dismissProgressDialog, which is the first call in onCustomsLoaded.
            showLoadingDialog();
        }

        /** {@inheritDoc} */
        @Override
        protected String doInBackground(String... params) {
            return requestCustoms(params);
        }

        /** {@inheritDoc} */
        @Override
        protected void onPostExecute(String result) {
            onCustomsLoaded(result);
        }

        protected String requestCustoms(String... params) {
            String result = null;

            try {
                // Errors are printed and leave result null, which then goes to handleResponseCode.
                result = ApiRequests.queryTypeList(userId, "");
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        protected void onCustomsLoaded(String result) {
            dismissProgressDialog();

            try {
                boolean isValid = SessionManager.getInstance().handleResponseCode(context, result);
                if(isValid) {
                    // This reply is read as a top-level JSON array, not an object with records.
                    JSONArray array = new JSONArray(result);
                    JsonParser parser = JsonParser.getInstance();
                    List<Custom> newcustoms = parser.parseCustoms(array);

                    // A non-empty reply replaces customs in place and rebinds a new adapter. An
                    // empty reply hides the list and shows the "no customers" text.
                    if (newcustoms.size() != 0) {
                        listLayout.setVisibility(View.VISIBLE);
                        errorLayout.setVisibility(View.GONE);
                        customs.clear();
                        customs.addAll(newcustoms);
                        customAdapter = new SelectClientAdapter(context, customs);
                        customList.setAdapter(customAdapter);

                        // Persisting after the rebind lets the next opening find rows locally and
                        // skip the request.
                        CustomDao.getInstance(context).replaceAllCustoms(customs);
                    } else {
                        listLayout.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.VISIBLE);
                        errorText.setText("暂无客户");
                    }
                } else {
                    // Any response rejected by handleResponseCode shows the connection timeout
                    // text.
                    listLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    errorText.setText(R.string.connect_server_out_time);
                }
            }
            catch (Exception e) {
                // A parse failure leaves the views as they were, with the loading dialog already
                // dismissed.
                e.printStackTrace();
            }
        }
    }

    private void resetSearch() {
        // setText(null) also fires searchWatcher with empty text, which restores the full list.
        searchInput.setText(null);
        searchCancelButton.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        // The button is matched by reference; any other view is handled by super.onClick alone.
        if(view == searchCancelButton) {
            resetSearch();
            customList.setVisibility(View.VISIBLE);
            customAdapter.refreshList(customs);
        }
    }
}
