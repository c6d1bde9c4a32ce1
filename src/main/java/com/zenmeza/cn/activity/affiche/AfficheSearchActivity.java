/*
 * Runs a paged keyword search over announcement records and opens a record's full detail when one
 * is tapped. The keyword comes from the launching intent. loadData asks for the page after the
 * records already shown, and LoadAfficheListTask fetches that page off the UI thread. The task
 * then parses it with parseMemorandums and merges it into the shared dataList, setting hasMoreData
 * and the empty view. Tapping an item updates its state locally, lowers the counter stored under
 * internalAnnouncementKey, and has LoadAfficheTask fetch the full record before
 * AfficheInfoActivity is started with it.
 */
package com.zenmeza.cn.activity.affiche;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.zenmeza.cn.R;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.adapter.AfficheAdapter;
import com.zenmeza.cn.base.BasePuToListActivity;
import com.zenmeza.cn.entity.Memorandum;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AfficheSearchActivity extends BasePuToListActivity {
    /**
     * Kept so later loads can call notifyDataSetChanged on the same instance that createAdapter
     * gave to the list.
     */
    private AfficheAdapter adapter;
    /**
     * Search term from the intent extra "keyWord", passed as the third request parameter; it is
     * null when the extra is absent.
     */
    String keyWord;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        keyWord = getIntent().getStringExtra("keyWord");
    }

    @Override
    public void loadData() {
        // Page numbers start at 1 and assume 10 records per page, the same size showAfficheList
        // uses for hasMoreData: with 20 records shown this asks for page 20/10 + 1 = 3, and with 0
        // it asks for page 1.
        new LoadAfficheListTask().execute(UserCache.getUser(context).getUserId(), String.valueOf((dataList.size()/10) + 1),keyWord);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_affiche_search;
    }

    @Override
    public BaseAdapter createAdapter() {
        adapter = new AfficheAdapter(context,dataList);
        return adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without a network a tap does nothing: neither the record state nor the counter changes,
        // and no detail request is sent.
        if(isNetworkAvailable()) {
            Memorandum memorandum = (Memorandum) parent.getItemAtPosition(position);
            // Only a record still in SKIMSTATE_0 is switched to SKIMSTATE_1 and counted down, so
            // tapping the same record again leaves the counter alone.
            if (Memorandum.SKIMSTATE_0.equals(memorandum.getSkimState())) {
                memorandum.setSkimState(Memorandum.SKIMSTATE_1);
                // The counter is stored as a string and never goes below zero: a stored "3"
                // becomes "2", while "0", or the default when nothing is stored, is left as is.
                int affiche =Integer.parseInt(AppPrefs.getConfigPrefs(this.context).getString(AppPrefs.internalAnnouncementKey(this.context),"0"));
                if(affiche > 0){
                    AppPrefs.saveConfigString(this.context,AppPrefs.internalAnnouncementKey(this.context),""+(affiche -1));
                }
                adapter.notifyDataSetChanged();
            }
            new LoadAfficheTask().execute(UserCache.getUser(this.context).getUserId(), memorandum.getAfficheId());
        }

    }

    /**
     * doInBackground runs the search on a worker thread; onPostExecute then parses and applies the
     * result on the UI thread, where dataList and the views may be touched.
     */
    private class LoadAfficheListTask extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... params) {
            return fetchAfficheList(params);
        }


        @Override
        protected void onPostExecute(String result) {
            showAfficheList(result);
        }

        protected String fetchAfficheList(String... params) {
            // params are the user id, the page number as a decimal string and the keyword, in the
            // order loadData passes them.
            return ApiRequests.searchUserPage(params[0], Integer.parseInt(params[1]), params[2]);
        }

        protected void showAfficheList(String s) {
            // Nothing below runs unless handleResponseCode accepts the response, except
            // onLoadComplete, which always runs.
            boolean isOk = SessionManager.getInstance().handleResponseCode(AfficheSearchActivity.this.context, s);
            try {
                if (isOk) {
                    List<Memorandum> list = parseMemorandums(s);

                    // A full page of 10 means more may follow: 10 records set hasMoreData true,
                    // while 7 or 0 set it false.
                    if (list != null && list.size() > 0) {
                        if (list.size() < 10) {
                            hasMoreData = false;
                        } else {
                            hasMoreData = true;
                        }
                    } else {
                        hasMoreData = false;
                    }
                    // On a refresh the fetched page replaces what is shown instead of being
                    // appended.
                    if (isRefresh) {
                        dataList.clear();
                    }
                    // parseMemorandums always returns a list, possibly empty, so addAll never gets
                    // null.
                    dataList.addAll(list);

                    // Visibility depends on the merged total, not on the page just fetched, so an
                    // empty later page keeps earlier results on screen.
                    if (dataList == null || dataList.size() <= 0) {
                        if (tvError != null) {
                            tvError.setText("暂无数据");
                            tvError.setVisibility(View.VISIBLE);
                        }
                        if (baseListview != null) {
                            baseListview.setVisibility(View.GONE);
                        }
                    } else {
                        if (tvError != null) {
                            tvError.setVisibility(View.GONE);
                        }
                        if (baseListview != null) {
                            baseListview.setVisibility(View.VISIBLE);
                        }
                    }
                    // With no adapter yet one is created and attached; otherwise the list redraws
                    // and, on a refresh, scrolls back to the top.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                        if (isRefresh) {
                            listView.setSelection(0);
                        }
                    } else {
                        listView.setAdapter(createAdapter());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                onLoadComplete();
            }
        }
    }



    /**
     * Builds one Memorandum per element of "records", reading each field with getString, so a
     * missing key throws. Any exception is printed and the list built so far is returned: a
     * failure before the loop gives an empty list, and one inside it keeps the earlier records.
     */
    List<Memorandum> parseMemorandums(String json) {
        List<Memorandum> memorandums = null;
        if (memorandums == null) {
            memorandums = new ArrayList<Memorandum>();
        } else {
            memorandums.clear();
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("records");
            final String totalCount = jsonObject.getString("totalCount");
            // The caller is onPostExecute, already on the UI thread, so runOnUiThread runs this at
            // once. The title shows the server's totalCount, e.g. 37 gives 搜索结果(37), not the size
            // of this page.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AfficheSearchActivity.this.setTitleText("搜索结果(" + totalCount + ")");
                }
            });


            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                Memorandum memorandum = new Memorandum();
                memorandum.setAfficheId(jsonObject2.getString("afficheId"));
                memorandum.setAfficheTitle(jsonObject2.getString("afficheTitle"));
                memorandum.setPubTime(jsonObject2.getString("pubTime"));
                memorandum.setCreaterName(jsonObject2.getString("createrName"));
                memorandum.setSkimState(jsonObject2.getString("skimState"));
                memorandum.setTop(jsonObject2.getString("top"));

                memorandum.setAfficheType(jsonObject2.getString("afficheType"));
                memorandum.setAfficheTypeDisplay(jsonObject2.getString("afficheTypeDisplay"));

                memorandums.add(memorandum);
            }

            int size =memorandums.size();
            int allSkimNum= memorandums.get(1).getAllSkimNum();


            Logger.logError("size",""+(allSkimNum+size));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return memorandums;
    }





    /**
     * Fetches one record's full detail in the background, showing a loading dialog first and
     * calling dismissProgressDialog once the result is back.
     */
    public class LoadAfficheTask extends AsyncTask<String, Void, Memorandum> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected Memorandum doInBackground(String... params) {
            return fetchAffiche(params);
        }

        @Override
        protected void onPostExecute(Memorandum result) {
            showAffiche(result);
        }

        /**
         * params are the user id and the afficheId. handleResponseCode is called here on the
         * worker thread, and a rejected response returns null.
         */
        protected Memorandum fetchAffiche(String... params) {
            String result = ApiRequests.queryAfficheDetail(params[0], params[1]);
            boolean isOk = SessionManager.getInstance().handleResponseCode(AfficheSearchActivity.this.context, result);
            Memorandum memorandum = null;
            if (isOk) {

                try {
                    // The object exists before parsing starts, so a JSON error returns it with
                    // only the fields set before the failing key, and showAffiche still opens it.
                    memorandum = new Memorandum();

                    JSONObject jsonObject = new JSONObject(result);

                    memorandum.setAfficheTitle(jsonObject.getString("afficheTitle"));
                    memorandum.setAfficheContent(jsonObject.getString("afficheContent"));
                    memorandum.setPubTime(jsonObject.getString("pubTime"));
                    memorandum.setCreaterName(jsonObject.getString("createrName"));
                    memorandum.setSkimState(jsonObject.getString("skimState"));
                    memorandum.setFileName(jsonObject.getString("fileName"));
                    memorandum.setFilePath(jsonObject.getString("filePath"));
                    // fileSize arrives as a string. A blank or non-numeric value is read as 0.
                    memorandum.setFileSize(jsonObject.optLong("fileSize", 0));


                    memorandum.setAfficheType(jsonObject.getString("afficheType"));
                    memorandum.setAfficheTypeDisplay(jsonObject.getString("afficheTypeDisplay"));
                    memorandum.setAllSkimNum(jsonObject.getInt("allSkimNum"));
                    memorandum.setSkimedNum(jsonObject.getInt("skimedNum"));

                    memorandum.setNoSkimedNum(jsonObject.getInt("noSkimedNum"));

                    memorandum.setAfficheId(jsonObject.getString("afficheId"));
                    memorandum.setViewType(jsonObject.getInt("viewType"));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return memorandum;
        }

        protected void showAffiche(Memorandum result) {
            dismissProgressDialog();
            // Only a null result, from a rejected response, opens nothing; the dialog is closed
            // either way.
            if (result != null) {
                Intent intent = new Intent(AfficheSearchActivity.this.context, AfficheInfoActivity.class);
                // "morandumme" is the same extra key DownLoadActivity reads its Memorandum from.
                intent.putExtra("morandumme", result);
                startActivity(intent);
            }
        }
    }


}
