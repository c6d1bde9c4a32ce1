/*
 * Shows the business opportunities of one subordinate by reusing the list screen it extends, but
 * with the user id taken from the intent and its search tagged with flag 2. initViews reads the
 * user, then loadBusinesses starts a background task whose 15 positional strings go straight to
 * the advanced search request. applyResult checks the reply, parses it through parseResponse,
 * merges the records into businessList and saves the paging state. Results from the search panel
 * arrive through onEventMainThread, which stores the filter, saves it for this flag and reloads
 * from page 1.
 */
package com.zenmeza.cn.activity.business;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.BusinessListAdapter;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.Business;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.fragment.SearchChanceFragment;
import com.zenmeza.cn.fragment.SearchChanceFragment.SearchParams;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.JsonUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OneSubordinateBusinessListActivity extends AllSubordinateBusinessListActivity {
    User user;
    public final int bizType = 2;//查看一个下属的商机

    @Override
    public void initViews() {
        // The intent must carry a User under "bean", or the next line throws. userId is set here,
        // before super.initViews runs, so anything the parent starts there sees this subordinate's
        // id.
        user = (User) getIntent().getSerializableExtra("bean");
        userId = user.getUserId();
        // The count in the title starts from the user's own number. parseResponse replaces it with
        // the server's totalCount once a page arrives while no filter is active.
        setTitleText(user.getUserName() + "的商机(" + user.getNum() + ")");
        super.initViews();
    }

    @Override
    public void addSearchFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        SearchChanceFragment fragment = new SearchChanceFragment();
        Bundle args = new Bundle();
        // The flag tells the search panel which screen it serves. Results come back carrying the
        // same value, which onEventMainThread checks.
        args.putInt("flag", bizType);
        fragment.setArguments(args);
        ft.replace(R.id.chance_search_fragment, fragment).commit();
    }

    @Override
    public void onEventMainThread(SearchParams searchParams) {
        closeDrawer();
        // Searches carrying another flag belong to other screens and are ignored, although the
        // drawer still closes.
        if (bizType == searchParams.flag) {
            hasFilter = true;
            resetLoadState();
            this.searchFilter = searchParams;
            loadBusinesses(timeFilter, sortType, searchFilter, 1);
            showSearchActive();
            // The filter is stored as JSON under this screen's flag, so it is kept apart from
            // saved searches of other types.
            AppPrefs.setChanceSearchType(context, bizType, JsonUtils.toJson(searchParams));
        }
    }

    @Override
    public void loadBusinesses(String timeType, int orderType, SearchParams filter, int pageNo) {

        if (filter == null) {//没有指定过滤字段
            // Argument order matters because it maps one-to-one, by index, onto
            // advancedSearchChance's parameters: 0 is the user, 9 the sort, 10 the page and 11 the
            // time range. With no filter, every search field is empty, including the start and end
            // times at 13 and 14.
            new BusinessListTask().execute(userId, "", "", "", "", "", "", "", "", orderType + "", pageNo + "", timeType, "", "", "");
        } else {
            // Index 12 is passed empty here too.
            new BusinessListTask().execute(userId, filter.mCustomUserId, filter.mChanceName, filter.mForecastStartMoney,
                    filter.mForecastEndMoney, filter.mChanceSourcesStr, filter.mChanceStagesStr, filter.mChanceFollowUserStr, filter.mChanceDecStr, orderType + "", pageNo + ""
                    , timeType, "", filter.mStartTime, filter.mEndTime);
        }

    }


    private class BusinessListTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            return fetchResponse(params);
        }

        @Override
        protected void onPostExecute(String s) {
            applyResult(s);
        }

        protected String fetchResponse(String... params) {
            return ApiRequests.advancedSearchChance(params[0], params[1], params[2], params[3],
                    params[4], params[5], params[6], params[7], params[8], params[9], params[10]
                    , params[11], params[12], params[13], params[14]);
        }

        protected void applyResult(String result) {
            try {
                // handleResponseWithDialog decides whether the reply is usable. Only then are
                // records parsed; otherwise the error text is set and the list keeps its current
                // rows.
                if (SessionManager.getInstance().handleResponseWithDialog(context, result, progressDialog)) {
                    List<Business> list = parseResponse(result);
                    if (list != null) {
                        // Fewer than 10 records means a short, final page, so pull-up loading
                        // stops. Exactly 10 leaves it enabled, and the next request may come back
                        // empty.
                        if (list.size() < 10) {
                            hasMoreData = false;
                        }
                        // On refresh the old rows are dropped before the new page is added, so
                        // page 1 replaces the list instead of being appended to it.
                        if (isRefreshing) {
                            businessList.clear();
                        }
                        businessList.addAll(list);
                        // The adapter is built once around businessList. Later pages only notify
                        // it, because it holds the same list instance.
                        if (adapter == null) {
                            adapter = new BusinessListAdapter(context, businessList);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    tvError.setVisibility(View.GONE);
                    mPullRefreshListView.setVisibility(View.VISIBLE);
                } else {
                    tvError.setText(R.string.connect_server_out_time);
                    setTitle(R.string.connect_server_out_time);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The finally block runs even after a parse failure, so the pull indicators always
                // stop. The next page comes from the rows shown: with 23 rows and no refresh, 23 /
                // 10 + 1 = 3; during a refresh the count is taken as 0, which gives page 1.
                int listCount = isRefreshing ? 0 : businessList.size();
                int pageNo = listCount / 10 + 1;
                AppPrefs.saveLongValue(context, AppConstants.LIST_PAGE_NO_KEY, pageNo);
                AppPrefs.saveLongValue(context, AppConstants.LIST_COUNT_KEY, businessList.size());
                if (mPullRefreshListView != null) {
                    mPullRefreshListView.onPullDownRefreshComplete();
                    mPullRefreshListView.onPullUpRefreshComplete();
                    mPullRefreshListView.setHasMoreData(hasMoreData);
                }
            }
        }
    }

    /**
     * 打开商机筛选页
     */
    @Override
    public void openCustomFilter() {
        MyBusinessFiltrateActivity.start(context, userId, timeFilter, searchFilter, "");
    }

    /**
     * {"totalCount":74,"records":[]}
     */
    @Override
    public List<Business> parseResponse(String response) throws JSONException {
        JSONObject object = new JSONObject(response);
        // totalCount is read first. A missing key throws JSONException, which applyResult catches
        // and logs.
        searchCount = object.getInt("totalCount");
        // Without a filter, the title shows the server total, for example a totalCount of 74 gives
        // "(74)" after the name. With a filter, the search indicator is shown instead.
        if (!hasFilter && title != null) {
            setTitleText(user.getUserName() + "的商机(" + searchCount + ")");
        } else {
            showSearchActive();
        }
        JSONArray jsonArray = object.getJSONArray("records");
        return JsonParser.getInstance().parseBusinesses(jsonArray);
    }
}
