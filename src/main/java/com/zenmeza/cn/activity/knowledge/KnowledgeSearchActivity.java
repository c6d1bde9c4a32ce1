/*
 * Searches knowledge folders and files for a keyword and shows the results in a list that loads
 * more pages as the user scrolls. onCreate reads searchKey and knowledgeId from the intent and
 * requests a first refresh, and the search button requests another with the typed key. The refresh
 * listener starts a SearchTask, which fetches one page from ApiRequests on a background thread;
 * handleResult then merges that page into results, the list the adapter shows, and puts the count
 * in the title. The fields isRefresh and hasMoreData are shared by the listener and the task: they
 * decide whether a page replaces or extends results and whether scroll loading goes on. Tapping a
 * folder opens KnowledgeBaseActivity and tapping a file opens NewFileViewerActivity.
 */
package com.zenmeza.cn.activity.knowledge;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.common.NewFileViewerActivity;
import com.zenmeza.cn.adapter.KnowledgeAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.Knowledge;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KnowledgeSearchActivity extends BaseActivity {

    private PullToRefreshListView refreshList;
    private KnowledgeAdapter adapter;
    private ListView listView;
    private Button searchButton;
    private EditText searchInput;

    /**
     * results is the same list object the adapter holds, changed in place so notifyDataSetChanged
     * sees it; pageResults holds only the most recently parsed page.
     */
    private List<Knowledge> results;
    private List<Knowledge> pageResults;

    /**
     * searchKey is sent with every request and is replaced when the search button is pressed;
     * knowledgeId comes from the intent and is passed unchanged as the scope of each request.
     */
    private String searchKey;
    private String knowledgeId;

    /**
     * hasMoreData is reset to true on each refresh and set false by a page with fewer than 20
     * items; isRefresh chooses page 1 and clearing results over appending.
     */
    private boolean hasMoreData = true;
    private boolean isRefresh = true;
    private LinearLayout errorLayout;
    private TextView errorText;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_search);
        initBackButton();

        results = new ArrayList<>();
        pageResults = new ArrayList<>();
        Intent intent = getIntent();
        searchKey = intent.getStringExtra("searchKey");
        knowledgeId = intent.getStringExtra("knowledgeId");
        initViews();
        bindListeners();
        // Runs after initViews and bindListeners so the list and its refresh listener exist when
        // the first search is requested.
        refreshList.doPullRefreshing(true, 500L);
    }

    private void initViews() {
        searchInput = (EditText) findViewById(R.id.product_search_input2);
        searchButton = (Button) findViewById(R.id.product_search_btn2);
        errorLayout = (LinearLayout) findViewById(R.id.contact_content_error);
        errorText = (TextView) findViewById(R.id.tv_error);
        refreshList = (PullToRefreshListView) findViewById(R.id.product_search_content_lv);
        // Pulling by hand is switched off and scroll loading is on, so new searches start only
        // from the doPullRefreshing calls in this class.
        refreshList.setPullRefreshEnabled(false);
        refreshList.setPullLoadEnabled(false);
        refreshList.setScrollLoadEnabled(true);
        listView = refreshList.getRefreshableView();
        // The adapter gets the results list itself, not a copy, which is why handleResult edits
        // results in place.
        adapter = new KnowledgeAdapter(this, results);
        listView.setAdapter(adapter);

    }


    private void bindListeners() {

        searchInput.setHint("按文件或文件夹、文件标签搜索");
        searchInput.setText(searchKey);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Knowledge knowledge = adapter.getKnowledge(position);
                // knowledgeType "0" marks folders built from the "type" array and "1" marks files
                // built from the "list" array in parseResults; any other value does nothing on
                // tap.
                if (knowledge.getKnowledgeType().equals("0")) {
                    // childTypeCount is compared as a string, so a folder whose count is "0" shows
                    // a toast instead of opening.
                    if (!knowledge.getChildTypeCount().equals("0")) {
                        Intent intent = new Intent(KnowledgeSearchActivity.this,KnowledgeBaseActivity.class);
                        intent.putExtra("knowledgeId", knowledge.getTypeId());
                        // For a folder named Docs with 3 children the title passed on is
                        // "Docs(3)".
                        intent.putExtra("knowledgeName",knowledge.getTypeName() + "(" + knowledge.getChildTypeCount() + ")");
                        startActivity(intent);
                    }else{
                        ToastUtil.showLongToast(KnowledgeSearchActivity.this,"暂无子目录");
                    }
                }else if(knowledge.getKnowledgeType().equals("1")){
                    Intent intent = new Intent(KnowledgeSearchActivity.this, NewFileViewerActivity.class);
                    // The whole Knowledge object travels as the "bean" extra, the same key
                    // MyDownLoadKnowledgeActivity uses for the viewer.
                    intent.putExtra("bean", knowledge);
                    startActivity(intent);
                }

            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchKey = searchInput.getText().toString();
                // Empty input only shows a toast; the current results and title stay as they are.
                if (searchKey != null && !"".equals(searchKey)) {
                    errorLayout.setVisibility(View.GONE);
                    refreshList.setVisibility(View.VISIBLE);
                    // The list view stays hidden until handleResult makes it visible again after
                    // the new page arrives.
                    listView.setVisibility(View.GONE);
                    refreshList.doPullRefreshing(true, 500L);
                } else {
                    ToastUtil.showLongToast(KnowledgeSearchActivity.this, "请输入搜索关键字");
                }
            }
        });


        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (NetworkUtil.getInstance().checkNetworkOrToast(KnowledgeSearchActivity.this)) {
                    // A refresh starts over: page 1 is fetched and scroll loading is allowed
                    // again.
                    hasMoreData = true;
                    isRefresh = true;
                    new SearchTask().execute();
                } else {
                    // Without a network the error layout is shown and the refresh is marked
                    // complete so the indicator does not stay active.
                    errorText.setText(R.string.net_error);
                    errorLayout.setVisibility(View.VISIBLE);
                    refreshList.onPullDownRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (NetworkUtil.getInstance().checkNetworkOrToast(KnowledgeSearchActivity.this)) {
                    // With isRefresh false, fetchPage works out the next page from results.size()
                    // and handleResult appends instead of replacing.
                    isRefresh = false;
                    new SearchTask().execute();
                } else {
                    refreshList.onPullUpRefreshComplete();
                }
            }
        });
    }


    private void showResultTitle(String title) {
        // With 12 results the title reads "搜索结果(12)".
        setTitleText("搜索结果(" + title + ")");
    }


    /**
     * 解析result数据
     */
    private List<Knowledge> parseResults(String result) {
        // Folders from "type" are added first, then files from "list". getString and getLong throw
        // on a missing key, and the JSONException ends parsing early, returning whatever entries
        // were added before it, or an empty list if the root or either array is missing.
        List<Knowledge> list = new ArrayList<Knowledge>();
        Knowledge knowledge;
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONArray typeArray = jsonObject.getJSONArray("type");
            JSONArray listArray = jsonObject.getJSONArray("list");


            for (int i = 0; i < typeArray.length(); i++) {
                JSONObject object = typeArray.getJSONObject(i);
                knowledge = new Knowledge();
                String typeId = object.getString("typeId");
                String typeName = object.getString("typeName");
                String typeMemo = object.getString("typeMemo");
                String color = object.getString("color");
                String childTypeCount = object.getString("childTypeCount");
                knowledge.setTypeId(typeId);
                knowledge.setTypeName(typeName);
                knowledge.setTypeMemo(typeMemo);
                knowledge.setColor(color);
                // For folders newColor starts with the same value as color.
                knowledge.setNewColor(color);
                knowledge.setChildTypeCount(childTypeCount);
                knowledge.setKnowledgeType("0");
                list.add(knowledge);
            }

            for (int i = 0; i < listArray.length(); i++) {
                JSONObject object = listArray.getJSONObject(i);
                knowledge = new Knowledge();
                String knowledgeId = object.getString("knowledgeId");
                String color = object.getString("color");
                String descr = object.getString("descr");
                String fileName = object.getString("fileName");
                String filepath = object.getString("filepath");
                // filesize is read as a number and stored as its decimal string, the same form
                // MyDownLoadKnowledgeActivity uses for local files.
                Long filesize = object.getLong("filesize");
                String label = object.getString("label");
                String userName = object.getString("userName");
                String createTime = object.getString("createTime");
                String localFileName = object.getString("localFileName");
                knowledge.setKnowledgeId(knowledgeId);
                knowledge.setColor(color);
                knowledge.setNewColor(color);
                knowledge.setDescr(descr);
                knowledge.setFileName(fileName);
                knowledge.setFilepath(filepath);
                knowledge.setFilesize(String.valueOf(filesize));
                knowledge.setLabel(label);
                knowledge.setKnowledgeType("1");
                knowledge.setUserName(userName);
                knowledge.setCreateTime(createTime);
                knowledge.setLocalFileName(localFileName);
                list.add(knowledge);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }


    /**
     * Each execution fetches and shows one page; the params argument is passed along but fetchPage
     * does not use it, and the task reads the activity's isRefresh, results and searchKey
     * directly.
     */
    public class SearchTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            // Runs on a background thread, so only the network request happens here.
            return fetchPage(params);
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread, which is why handleResult can touch the adapter and views.
            handleResult(result);
        }

        protected String fetchPage(String... params) {
            // 20 items per page
            int offset = isRefresh ? 0 : results.size();
            // With 40 results loaded and isRefresh false, offset is 40 and pageno is 40 / 20 + 1 =
            // 3.
            int pageno = offset / 20 + 1;
            return ApiRequests.searchItems(userId, knowledgeId, searchKey, pageno);
        }

        protected void handleResult(String result) {
            try {
                // pageResults is emptied first and filled only when the session manager accepts the
                // response code, so a refused or failed request adds nothing.
                pageResults.clear();
                if (SessionManager.getInstance().handleResponseCode(KnowledgeSearchActivity.this, result)) {
                    pageResults.addAll(parseResults(result));
                }
                // A refresh replaces the shown results; a scroll load keeps them and adds the new
                // page after them.
                if (isRefresh) {
                    results.clear();
                }

                // A short page, including the empty one left by a refused response, ends scroll
                // loading until the next refresh resets hasMoreData.
                if (pageResults.size() < 20) {
                    hasMoreData = false;
                }
                results.addAll(pageResults);
                adapter.notifyDataSetChanged();
                // Shows the list again after the search button hid it.
                listView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Worked out after the merge, so an append that brings results to 40 saves page 3,
                // and a refresh always saves page 1.
                int offset = isRefresh ? 0 : results.size();
                int pageno = offset / 20 + 1;
                AppPrefs.saveLongValue(KnowledgeSearchActivity.this, AppConstants.LIST_PAGE_NO_KEY,
                        pageno);
                AppPrefs.saveLongValue(KnowledgeSearchActivity.this, AppConstants.LIST_COUNT_KEY,
                        results.size());
                // Both completion calls are made because one handler serves both the first load
                // and scroll loading.
                refreshList.onPullDownRefreshComplete();
                refreshList.onPullUpRefreshComplete();
                refreshList.setHasMoreData(hasMoreData);
                updateRefreshTime();
                showResultTitle("" + results.size());
            }
            // Calls AsyncTask's own onPostExecute with the same result after the page has been
            // handled.
            super.onPostExecute(result);
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void updateRefreshTime() {
        // The label shows month, day, hours and minutes, for example "03-07 14:05".
        SimpleDateFormat formatter1 = new SimpleDateFormat("MM-dd HH:mm");
        Date date = new Date(System.currentTimeMillis());
        String updateTime = formatter1.format(date);
        refreshList.setLastUpdatedLabel(updateTime);
    }

}
