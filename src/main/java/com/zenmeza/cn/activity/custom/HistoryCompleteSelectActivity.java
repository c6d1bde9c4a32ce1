/*
 * Lets the user pick competing products from a server-loaded list and returns the selection to the
 * calling screen. The caller passes a "checkList" extra, which is copied into the working
 * selection before `CompeteListTask(0)` loads the full list. `CompeteListTask(1)` loads keyword
 * search results, and `ScanQueryTask` loads barcode scan results. Both tasks refill the shared
 * `competes` list shown by the adapter, so it always holds whatever the last load returned. Row
 * clicks add to or remove from `checkedCompetes`, and `searchMode` tells the header row whether
 * the full list or a filtered result is showing. Save sends the selection back with the incoming
 * "typeName" and an "allComp" flag derived from `totalCompeteCount`.
 */
package com.zenmeza.cn.activity.custom;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.CompleteSelectAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.Compete;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.zxing.CaptureActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryCompleteSelectActivity extends BaseActivity {

    ListView competeListView;
    Button searchButton, saveButton;
    EditText searchInput;
    ImageView barcodeButton;
    LinearLayout contentLayout;
    LinearLayout errorLayout;
    CompleteSelectAdapter adapter;
    /**
     * The rows currently displayed. This is the same list object given to the adapter at
     * construction, and every load clears and refills it in place before calling
     * `notifyDataSetChanged`.
     */
    List<Compete> competes;
    /**
     * `initialCheckList` is the caller's selection, kept to restore when the search box is
     * emptied. `checkedCompetes` is the working selection returned on save.
     */
    List<Compete> initialCheckList, checkedCompetes;
    LoadingDialog loadingDialog;
    TextView errorText;
    String searchKeyword = "";
    /**
     * Stays -1 until a click or save sets it. Save always overwrites it with 1 or 0 before it is
     * put in the result.
     */
    int allCompFlag = -1;
    /**
     * 0 while the full list is shown and 1 after a keyword search or a barcode scan. It decides
     * how the header row's select-all click sets `allCompFlag`.
     */
    int searchMode = 0;
    /**
     * Size of the last full-list load. It is never updated by search or scan results. Example: the
     * full list had 12 items, so saving 12 selections returns allComp 1 and saving 11 returns 0.
     */
    int totalCompeteCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_select);

        initBackButton();
        competes = new ArrayList<Compete>();
        checkedCompetes = new ArrayList<Compete>();
        checkedCompetes.clear();
        // The caller is expected to supply this extra as a serializable list of `Compete`, because
        // the next line adds all of its elements into the working selection.
        initialCheckList = (List<Compete>) getIntent().getSerializableExtra("checkList");
        checkedCompetes.addAll(initialCheckList);
        initViews();

        // The first load runs only when the network check passes. Otherwise the content is hidden
        // and the error layout shows a retry hint, and no task is started.
        if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
            new CompeteListTask(0).execute();
        } else {
            errorText.setText("请检查您的网络,重新加载");
            contentLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        competeListView = (ListView) findViewById(R.id.complete_select_lv);
        barcodeButton = (ImageView) findViewById(R.id.catalogue_barcode_btn);
        searchButton = (Button) findViewById(R.id.complete_select_search_btn);
        searchInput = (EditText) findViewById(R.id.complete_select_search_input);
        saveButton = (Button) findViewById(R.id.complete_select_title_save);
        errorLayout = (LinearLayout) findViewById(R.id.contact_content_error);
        contentLayout = (LinearLayout) findViewById(R.id.contact_content);
        errorText = (TextView) findViewById(R.id.tv_error);

        // Adapter position 0 is a header row with a select-all checkbox. Real items therefore
        // start at position 1, which is why the click handler subtracts one.
        adapter = new CompleteSelectAdapter(this, competes);
        adapter.setHeaderFlag("1");
        competeListView.setAdapter(adapter);
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty selection cannot be saved; it only shows a toast, and the activity
                // stays open.
                if (checkedCompetes.size() != 0) {
                    Intent saveIntent = new Intent();
                    Bundle savedListBundle = new Bundle();

                    savedListBundle.putSerializable("checkList", (Serializable) checkedCompetes);
                    // "typeName" is passed straight through from the launching intent, defaulting
                    // to -1 when it was not supplied.
                    savedListBundle.putInt("typeName", getIntent().getIntExtra("typeName", -1));
                    if (checkedCompetes.size() == totalCompeteCount) {
                        allCompFlag = 1;
                    } else {
                        allCompFlag = 0;
                    }
                    savedListBundle.putInt("allComp", allCompFlag);
                    saveIntent.putExtras(savedListBundle);
                    setResult(RESULT_OK, saveIntent);
                    finish();
                } else {
                    ToastUtil.showShortToastNoGravity(HistoryCompleteSelectActivity.this, "请选择竞品!");
                }
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emptying the box reloads the full list and restores the incoming selection.
                if (searchInput.getText().toString().length() > 0) {
                    // Typed text swaps the barcode button for the search button. The search itself
                    // starts only when the search button is clicked, not on each keystroke.
                    barcodeButton.setVisibility(View.GONE);
                    searchButton.setVisibility(View.VISIBLE);
                } else {
                    barcodeButton.setVisibility(View.VISIBLE);
                    searchButton.setVisibility(View.GONE);
                    // This branch runs on every change that leaves the box empty, including
                    // deleting the last character, so each such change starts a fresh full-list
                    // load.
                    checkedCompetes.clear();
                    checkedCompetes.addAll(initialCheckList);
                    competes.clear();
                    adapter.notifyDataSetChanged();
                    new CompeteListTask(0).execute();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The keyword is trimmed, so input made only of spaces counts as empty and just
                // shows a toast.
                String keyWord = searchInput.getText().toString().trim();

                if (keyWord.length() > 0) {
                    // A new search discards the current selection, unlike emptying the box, which
                    // restores the caller's selection.
                    checkedCompetes.clear();
                    competes.clear();
                    adapter.notifyDataSetChanged();
                    // Stored in a field because `fetchCompetes` reads it on the background thread
                    // to build the request.
                    searchKeyword = keyWord;
                    new CompeteListTask(1).execute();
                } else {
                    ToastUtil.showShortToastNoGravity(HistoryCompleteSelectActivity.this, "请输入搜索关键字!");
                }
            }
        });
        barcodeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent barcodeIntent = new Intent(HistoryCompleteSelectActivity.this, CaptureActivity.class);
                // Request code 1 is the value `onActivityResult` checks to recognise the scanner's
                // result.
                barcodeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(barcodeIntent, 1);
            }
        });
        competeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Item rows are offset by the header, so a click at position 3 maps to
                // `adapter.getCompete(2)`.
                if (position > 0) {
                    allCompFlag = 0;
                    Compete fetchCompete = adapter.getCompete(position - 1);
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.select_up_checkbox);

                    adapter.toggleItem(position - 1);
                    // The row view's checkbox is read as the state before this click. Unchecked
                    // means the item is being added, and checked means it is being removed from
                    // the selection.
                    if (!checkBox.isChecked()) {
                        checkedCompetes.add(fetchCompete);
                    } else {
                        for (int i = 0; i < checkedCompetes.size(); i++) {
                            System.out.println(checkedCompetes.get(i).getCompeteName() + "==" + adapter.getCompete(position - 1).getCompeteName());
                            // Entries are matched by `competeId`, not by object identity. This
                            // lets an entry that came from the caller's `initialCheckList` be
                            // removed through a freshly parsed row object.
                            if (checkedCompetes.get(i).getCompeteId().equals(fetchCompete.getCompeteId())) {
                                checkedCompetes.remove(i);
                            }
                        }
                    }
                } else {
                    // Header row: select or clear all
                    if (searchMode == 0) {
                        // In full-list mode, selecting all copies every displayed row into the
                        // selection and sets `allCompFlag` to 1. Clearing empties the selection.
                        CheckBox checkBox = (CheckBox) view.findViewById(R.id.select_up_checkbox);
                        if (!checkBox.isChecked()) {
                            checkedCompetes.clear();
                            checkBox.setChecked(true);
                            adapter.selectAll(0);
                            checkedCompetes.addAll(competes);
                            allCompFlag = 1;
                        } else {
                            checkedCompetes.clear();
                            checkBox.setChecked(false);
                            adapter.deselectAll();
                            allCompFlag = 0;
                        }
                    } else {
                        // In search or scan mode, the header selects or clears only the filtered
                        // rows. `allCompFlag` is left at 0 in both branches, since the rows shown
                        // are not the whole list.
                        CheckBox checkBox = (CheckBox) view.findViewById(R.id.select_up_checkbox);
                        if (!checkBox.isChecked()) {
                            checkedCompetes.clear();
                            checkBox.setChecked(true);
                            adapter.selectAll(0);
                            checkedCompetes.addAll(competes);
                            allCompFlag = 0;

                        } else {
                            checkedCompetes.clear();
                            checkBox.setChecked(false);
                            adapter.deselectAll();
                            allCompFlag = 0;
                        }
                    }
                }

                // Keeps the header checkbox consistent with the rows, subtracting one for the
                // header. Example: with 5 items `getCount()` is 6, so the header shows checked
                // only when exactly 5 entries are selected.
                if (checkedCompetes.size() == adapter.getCount() - 1) {
                    adapter.setSelectAllChecked(true);
                } else {
                    adapter.setSelectAllChecked(false);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled, and request code 1 is the barcode scanner started
        // above.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    Bundle bundle = data.getExtras();
                    String scanRlt = bundle.getString("result");

                    if ((scanRlt != null) && (!scanRlt.equals(""))) {
                        // Passes `userId` and the scanned text as the task's `params[0]` and
                        // `params[1]`.
                        new ScanQueryTask().execute(userId, scanRlt);
                    } else {
                        ToastUtil.showShortToastNoGravity(HistoryCompleteSelectActivity.this, "扫描信息加载出错, 请重新扫描");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Loads either the full list (type 0) or keyword results (type 1). It shows the loading dialog
     * first, fetches off the UI thread, then parses and fills the list on the UI thread.
     */
    private class CompeteListTask extends AsyncTask<String, Void, String> {

        int requestType = -1;

        public CompeteListTask(int type) {
            requestType = type;
        }

        @Override
        protected String doInBackground(String... params) {
            return fetchCompetes(params);
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = DialogManager.getInstance().showDialog(HistoryCompleteSelectActivity.this);
        }

        @Override
        protected void onPostExecute(String response) {
            parseCompetes(response);
        }

        protected String fetchCompetes(String... params) {
            String response = null;

            // Any `requestType` other than 0 or 1 sends no request and returns null.
            if (requestType == 0) {
                response = ApiRequests.queryCompetitors(userId);
            } else if (requestType == 1) {
                List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                nvps.add(new BasicNameValuePair("userId", userId));
                nvps.add(new BasicNameValuePair("queryString", searchKeyword));
                nvps.add(new BasicNameValuePair("exclCompeteIds", ""));
                try {
                    response = ApiClient.postRequest(ApiUrls.competeQueryByKey, nvps);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return response;
        }

        protected void parseCompetes(String response) {
            // Reset at the start of parsing; it is set to 1 again below only when keyword results
            // were parsed.
            searchMode = 0;
            try {
                // Parsing and any change to the list happen only when `handleResponseCode` accepts
                // the response. Either way, the dialog is dismissed at the end of this method.
                if (SessionManager.getInstance().handleResponseCode(HistoryCompleteSelectActivity.this, response)) {
                    JSONArray jsonArray = new JSONArray(response);

                    // Cleared before refilling so that repeated loads replace the rows instead of
                    // appending duplicates.
                    competes.clear();
                    if (jsonArray.length() != 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject compObj = jsonArray.getJSONObject(i);
                            Compete category = new Compete();
                            // `getString` throws `JSONException` when a key is missing. That ends
                            // the loop with only the rows parsed so far, and the catch below only
                            // prints the trace.
                            String competeId = compObj.getString("competeId");
                            String competeName = compObj.getString("competeName");
                            String memo = compObj.getString("memo");
                            String brand = compObj.getString("brand");
                            String compId = compObj.getString("compId");
                            String unit = compObj.getString("unit");
                            String spec = compObj.getString("spec");

                            category.setCompeteId(competeId);
                            category.setCompeteName(competeName);
                            category.setCompId(compId);
                            category.setMemo(memo);
                            category.setBrand(brand);
                            category.setUnit(unit);
                            category.setSpec(spec);
                            competes.add(category);
                        }
                        errorLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                        // Check states depend on the caller's selection. If it is empty, the rows
                        // are initialised plainly. If it has the same size as the result, all rows
                        // are marked selected. Otherwise the rows are synced against it, for
                        // example 3 pre-selected out of 10 loaded. Only the sizes are compared to
                        // pick the branch.
                        if (initialCheckList.size() == 0) {
                            adapter.initCheckStates(competes);
                        } else {
                            if (initialCheckList.size() == competes.size()) {
                                adapter.initCheckStates(competes);
                                adapter.selectAll(1);
                            } else {
                                adapter.syncCheckStates(competes, initialCheckList);
                            }
                        }
                        // Search results start with nothing checked and select-all reset.
                        // `totalCompeteCount` is updated only from the full list, so the save
                        // check always compares against the unfiltered total.
                        if (requestType == 1) {
                            searchMode = 1;
                            adapter.deselectAll();
                            adapter.resetSelectAll();
                        } else {
                            searchMode = 0;
                            totalCompeteCount = competes.size();
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        contentLayout.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.VISIBLE);
                        // Empty results show a different message for the full list and for a
                        // keyword search.
                        if (requestType == 0) {
                            errorText.setText("暂无竞品数据, 通过后台录入竞品信息");
                        } else if (requestType == 1) {
                            errorText.setText("暂无该竞品数据");
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs on every path through this method, including after a `JSONException`, so the
            // loading dialog is always closed.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }

    }

    /**
     * Looks up products by a scanned barcode, with `params[0]` as `userId` and `params[1]` as the
     * scanned text. The results replace the displayed rows in search mode.
     */
    private class ScanQueryTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return queryByBarcode(params);
        }

        @Override
        protected void onPostExecute(String response) {
            parseScanResult(response);
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = DialogManager.getInstance().showDialog(HistoryCompleteSelectActivity.this);
        }

        protected String queryByBarcode(String... params) {
            return ApiRequests.queryStockByBarCode(params[0], params[1]);
        }

        protected void parseScanResult(String response) {
            try {
                // Mode, selection and rows are reset before the response is checked. A rejected or
                // malformed response therefore leaves an empty list behind the error layout.
                searchMode = 1;
                checkedCompetes.clear();
                competes.clear();
                if (SessionManager.getInstance().handleResponseCode(HistoryCompleteSelectActivity.this, response)) {
                    JSONArray jsonArray = new JSONArray(response);

                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObj = new JSONObject(jsonArray.get(i).toString());
                            Compete compete = new Compete();
                            String competeId = jsonObj.getString("competeId");
                            String competeName = jsonObj.getString("competeName");
                            String memo = jsonObj.getString("memo");
                            String brand = jsonObj.getString("brand");
                            String compId = jsonObj.getString("compId");
                            String unit = jsonObj.getString("unit");
                            String spec = jsonObj.getString("spec");

                            compete.setCompeteId(competeId);
                            compete.setCompeteName(competeName);
                            compete.setCompId(compId);
                            compete.setMemo(memo);
                            compete.setBrand(brand);
                            compete.setUnit(unit);
                            compete.setSpec(spec);
                            competes.add(compete);
                        }
                        errorLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                        // The adapter's check and select-all state is rebuilt from scratch for the
                        // scanned rows, so nothing from the previous list carries over.
                        adapter.clearCheckStates();
                        adapter.resetSelectAll();
                        adapter.initCheckStates(competes);
                        adapter.notifyDataSetChanged();
                    } else {
                        contentLayout.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.VISIBLE);
                        errorText.setText("暂无该竞数据...");
                    }
                } else {
                    // When `handleResponseCode` rejects the response, the
                    // `connect_server_out_time` string resource is shown in place of the content.
                    contentLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    errorText.setText(R.string.connect_server_out_time);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A JSON parsing failure replaces the content with a generic failure message. The
                // `finally` block still closes the dialog.
                contentLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                errorText.setText("获取数据失败");
            } finally {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        }
    }
}
