/*
 * Shows the leads that match the criteria picked on the search form, paging ten at a time through
 * the base pull-to-refresh list. start packs the criteria into the intent, and initViews reads
 * them back. loadData sends the criteria together with a page number and the last item's distance.
 * SearchListTask merges the reply into dataList and toggles the empty message.
 */
package com.zenmeza.cn.activity.custom.source;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.CustomSourceAdapter;
import com.zenmeza.cn.base.BasePuToListActivity;
import com.zenmeza.cn.entity.CustomSourceEntity;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.JsonUtils;
import com.zenmeza.cn.widget.SearchView;

import java.util.List;

/**
 * Result list of the customer source search form (CustomSourceSearchActivity): the leads that
 * match the chosen industry, province, city and company name, in the chosen order. Loads ten per
 * page; each request carries the distance of the last loaded item, as the main lead list does.
 */
public class CustomSourceSearchListActivity extends BasePuToListActivity {

    CheckedTextView title;
    ImageView search;
    SearchView searchView;

    private CustomSourceAdapter adapter;
    private String province;
    private String city;
    private String industry;
    private String companyName;
    private String sortType;
    private String longitude;
    private String latitude;
    /**
     * Distance of the last loaded lead, sent with every request; it goes back to "0" on each
     * refresh.
     */
    private String lastDistance = "0";

    /**
     * All values are passed as strings and any of them may be null.
     */
    public static void start(Context context, String province, String city, String industry,
                             String companyName, String sortType, String longitude, String latitude) {
        Intent intent = new Intent(context, CustomSourceSearchListActivity.class);
        intent.putExtra("province", province);
        intent.putExtra("city", city);
        intent.putExtra("industry", industry);
        intent.putExtra("companyName", companyName);
        intent.putExtra("sortType", sortType);
        intent.putExtra("longitude", longitude);
        intent.putExtra("latitude", latitude);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_custom_source;
    }

    @Override
    public void initViews() {
        Intent intent = getIntent();
        // Missing extras become empty strings, so the request never carries null for a criterion.
        province = nullToEmpty(intent.getStringExtra("province"));
        city = nullToEmpty(intent.getStringExtra("city"));
        industry = nullToEmpty(intent.getStringExtra("industry"));
        companyName = nullToEmpty(intent.getStringExtra("companyName"));
        sortType = nullToEmpty(intent.getStringExtra("sortType"));
        longitude = nullToEmpty(intent.getStringExtra("longitude"));
        latitude = nullToEmpty(intent.getStringExtra("latitude"));
        super.initViews();
        title = (CheckedTextView) findViewById(R.id.title);
        search = (ImageView) findViewById(R.id.search);
        searchView = (SearchView) findViewById(R.id.search_view);
        setTitleText("搜索结果");
        // The criteria come from the search form, so this list has no search of its own.
        search.setVisibility(View.GONE);
        searchView.setVisibility(View.GONE);
        // Disabling the title and removing its check mark stop it from acting as a selector on
        // this screen.
        title.setEnabled(false);
        title.setCheckMarkDrawable(null);
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    @Override
    public void loadData() {
        // A refresh restarts at page 1, so the distance returns to its starting value as well.
        if (isRefresh) {
            lastDistance = "0";
        }
        // The page number is derived from what is already loaded: with 20 items the next request
        // asks for page 20 / 10 + 1 = 3, while a refresh always asks for page 1. The order of
        // these arguments must match the indexes read in doInBackground.
        new SearchListTask().execute(userId, (isRefresh ? 1 : dataList.size() / 10 + 1) + "", "10",
                industry, province, city, companyName, sortType, longitude, latitude, lastDistance);
    }

    @Override
    public BaseAdapter createAdapter() {
        adapter = new CustomSourceAdapter(context, dataList);
        return adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CustomSourceEntity source = (CustomSourceEntity) parent.getItemAtPosition(position);
        CustomSourceInfoActivity.start(context, source, 0);
    }

    private class SearchListTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... param) {
            // The eleven values arrive in loadData's order: userId, page, page size, industry,
            // province, city, company name, sort type, longitude, latitude, last distance.
            return ApiRequests.queryLeads(param[0], param[1], param[2], param[3], param[4],
                    param[5], param[6], param[7], param[8], param[9], param[10]);
        }

        @Override
        protected void onPostExecute(String response) {
            // Runs on the main thread; the progress dialog is closed first, whatever the outcome.
            dismissProgressDialog();
            try {
                // If the session check rejects the reply, the list is left unchanged, but
                // onLoadComplete still runs in the finally block.
                if (SessionManager.getInstance().handleResponseCode(context, response)) {
                    List<CustomSourceEntity> list = (List<CustomSourceEntity>) JsonUtils.fromJson(
                            response, new TypeToken<List<CustomSourceEntity>>() {
                            }.getType());
                    // A page of ten or more means another page may follow; a null list or fewer
                    // than ten items stops further loading.
                    hasMoreData = list != null && list.size() >= 10;
                    if (isRefresh) {
                        // Cleared only after a successful reply, so a failed refresh keeps the old
                        // rows.
                        dataList.clear();
                    }
                    if (list != null) {
                        dataList.addAll(list);
                    }
                    if (dataList.size() > 0) {
                        // The next request sends the distance of the last row overall, not just of
                        // this page.
                        lastDistance = ((CustomSourceEntity) dataList.get(dataList.size() - 1)).dis;
                        tvError.setVisibility(View.GONE);
                        baseListview.setVisibility(View.VISIBLE);
                    } else {
                        tvError.setText(R.string.load_no_data);
                        tvError.setVisibility(View.VISIBLE);
                        baseListview.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                    if (isRefresh) {
                        // Returns to the top after a refresh.
                        listView.setSelection(0);
                    }
                }
            } catch (Exception e) {
                // A parse failure leaves the list as it was before this reply, and the finally
                // block still ends the loading state.
                e.printStackTrace();
            } finally {
                onLoadComplete();
            }
        }
    }
}
