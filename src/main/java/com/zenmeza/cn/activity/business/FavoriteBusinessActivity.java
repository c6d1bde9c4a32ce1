/*
 * Lists the business opportunities the current user follows. Each onResume starts LoadFavoriteTask
 * when the network is up, so the list is fetched again whenever the screen returns to the front.
 * Offline, rows already loaded stay visible, and only an empty list is replaced by a network error
 * text. The task shows a loading dialog, reads the reply as a JSON array into favorites, which the
 * adapter wraps, and at the end dismisses the dialog and switches between the list and a no-data
 * text. Tapping a row opens NewBussinessManageDetailActivity with that opportunity.
 */
package com.zenmeza.cn.activity.business;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.adapter.BusinessListAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.Business;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 关注的商机
 */
public class FavoriteBusinessActivity extends BaseActivity {

    List<Business> favorites;
    BusinessListAdapter adapter;
    ListView listView;
    TextView errorText;
    LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_business);
        initBackButton();
        // The adapter wraps this same list, so later clear and addAll calls only need
        // notifyDataSetChanged.
        favorites = new ArrayList<Business>();
        adapter = new BusinessListAdapter(this, favorites);
        initViews();
        // Set only after initViews, which is where listView is looked up.
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                @SuppressWarnings("unchecked")
                Business dayAgendaDetail = (Business) ((ListView) parent).getItemAtPosition(position);
                Intent intent = new Intent(context, NewBussinessManageDetailActivity.class);
                intent.putExtra("bean", dayAgendaDetail);
                startActivity(intent);
            }
        });
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.favorite_business_lv);
        errorText = (TextView) findViewById(R.id.favorite_tv_business_error);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
            LoadFavoriteTask loadFavoriteTask = new LoadFavoriteTask();
            loadFavoriteTask.execute("");
        } else {
            // Offline with rows already shown, they are kept instead of showing the error.
            if (favorites != null && favorites.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                errorText.setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.GONE);
                errorText.setText(R.string.net_error);
                errorText.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * 加载我关注的商机列表的异步请求
     */
    private class LoadFavoriteTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... voids) {
            return requestFavorites(voids);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResponse(result);
        }

        @Override
        protected void onPreExecute() {

            // Kept in a field so handleResponse can dismiss this same dialog.
            loadingDialog = DialogManager.getInstance().showDialog(FavoriteBusinessActivity.this);
        }

        /**
         * 网络请求，获取我关注的商机列表
         */
        protected String requestFavorites(String... strings) {
            // The user id and the fixed argument "3" go to ApiRequests.queryFavorites; the
            // returned string is what handleResponse parses.
            String url = ApiRequests.queryFavorites(UserCache.getUser(FavoriteBusinessActivity.this).getUserId(), "3");
            return url;
        }

        /**
         * 处理网络请求返回的Json错误和异常
         */
        protected void handleResponse(String result) {
            System.out.println("FavoriteBusinessActivity==" + result);
            try {
                boolean success = SessionManager.getInstance().handleResponseCode(
                        FavoriteBusinessActivity.this,
                        result);
                if (success) {
                    // The reply is read as a bare JSON array; if it cannot be parsed, the
                    // exception skips the clear and the previous rows stay.
                    JSONArray jsonArray = new JSONArray(result);
                    favorites.clear();
                    favorites.addAll(JsonParser.getInstance().parseBusinesses(jsonArray));
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DialogManager.getInstance().dismissDialog(loadingDialog);
                if (favorites.size() > 0) {
                    listView.setVisibility(View.VISIBLE);
                    errorText.setVisibility(View.GONE);
                } else {
                    listView.setVisibility(View.GONE);
                    errorText.setText(R.string.load_no_data);
                    errorText.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
