/*
 * Lets the user mark departments in a list that shows the DepartDao cache first and is then
 * replaced by a copy fetched from the server. onCreateView registers on EventBus, reads ids passed
 * under departIdList, loads the logged-in user and calls initViews. initViews fills the list, adds
 * a floating label window for the SideBar and starts LoadDepartsTask, which saves the server list
 * to the cache and swaps in a new adapter. A StageStatistic event with count 44 checks the
 * selection and returns it through setResult and finish. onAttach must run first, as every later
 * step reads the activity field.
 */
package com.zenmeza.cn.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.UserSelectActivity;
import com.zenmeza.cn.adapter.DepartSearchAdapter;
import com.zenmeza.cn.database.DepartDao;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.Depart;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.CancelPopupHelper;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.widget.SideBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepartSelectFragment2 extends Fragment {
    ListView departListView;
    /**
     * Stays null when no arguments were given, and is handed as is to each DepartSearchAdapter
     * built here.
     */
    ArrayList<String> departIdList;
    DepartSearchAdapter departAdapter;
    /**
     * Filled from the cache in initViews, then cleared and refilled on a successful server load;
     * its size decides whether the loading dialog appears.
     */
    List<Depart> departs;
    User currentUser;
    UserSelectActivity activity;
    /**
     * Floating label window: the add in initViews and the remove in onDestroy must stay paired.
     */
    TextView positionView;
    WindowManager windowManager;
    LoadingDialog loadingDialog;

    private LinearLayout searchContainer;

    CancelPopupHelper searchBar;
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View rootView = inflater.inflate(
                R.layout.layout_contact_depart_select,
                null
        );
        // Balanced by unregister in onDestroy; without it onEventMainThread never runs.
        de.greenrobot.event.EventBus.getDefault().register(this);
        windowManager = (WindowManager) activity.getSystemService(
                Context.WINDOW_SERVICE
        );
        departs = new ArrayList<>();

        if (getArguments() != null) {
            departIdList = getArguments().getStringArrayList("departIdList");
        }

        currentUser = UserLoginDao.getInstance(activity).getUser();

        initViews(rootView);

        return rootView;
    }

    private void initViews(View rootView) {
        departListView = (ListView) rootView.findViewById(R.id.depart_select_lv);

        searchContainer = (LinearLayout) rootView.findViewById(R.id.l_search);
        searchBar = new CancelPopupHelper(getActivity(),
                R.layout.layout_topsearch, searchContainer);

        SideBar sideBar = (SideBar) rootView.findViewById(R.id.depart_select_sideBar);
        sideBar.setListView(departListView);

        // Cached rows keep the list filled while the request runs.
        departs.addAll(DepartDao.getInstance(activity).getAll());
        departAdapter = new DepartSearchAdapter(activity, departs, departIdList);
        departListView.setAdapter(departAdapter);

        positionView = (TextView) LayoutInflater.from(activity).inflate(R.layout.list_position, null);
        positionView.setVisibility(View.INVISIBLE);
        // The label lives in its own window so it floats over the list; NOT_TOUCHABLE and
        // NOT_FOCUSABLE let touches and keys pass through to the list below.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );
        windowManager.addView(positionView, layoutParams);
        sideBar.setTextView(positionView);

        departListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // A tap only toggles the row; nothing leaves the fragment until the count-44
                // event.
                departAdapter.toggleItem(position);
            }
        });

        new LoadDepartsTask().execute(currentUser.getUserId());
    }

    /**
     * Other counts are ignored. The checks run in order: an empty department id, then a count of
     * 0, then a count over 100, each showing a toast and returning. For example, num "100" passes
     * and "101" is rejected. num must be a decimal integer string, since Integer.parseInt throws
     * otherwise.
     */
    public void onEventMainThread(StageStatistic event) {

        if(event.getCount() == 44) {
            Map<String, String> selectedInfo = departAdapter.getSelectedInfo();
            ArrayList<String> departIdList = departAdapter.getSelectedIds();
            String selectDepartId = selectedInfo.get("value");
            String selectUserNum = selectedInfo.get("num");
            if (StringUtil.isEmpty(selectDepartId)) {
                Toast.makeText(activity, "请选部门", Toast.LENGTH_SHORT).show();
                return;
            }
            if (Integer.parseInt(selectUserNum) == 0) {
                Toast.makeText(activity, "部门下面没有用户, 请重新选择", Toast.LENGTH_SHORT).show();
                return;
            }
            if (Integer.parseInt(selectUserNum) > 100) {
                Toast.makeText(activity, "讨论组创建人数不能大于100人", Toast.LENGTH_SHORT).show();
                return;
            }

            // The ids from getSelectedIds travel under the key departIdList, next to type 2,
            // num and departId.
            Intent data = new Intent();
            data.putExtra("type", 2);
            data.putExtra("num", selectUserNum);
            data.putExtra("departId", selectDepartId);
            data.putStringArrayListExtra("departIdList", departIdList);
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The label window belongs to the window manager, not to the fragment's view tree, so it
        // must be removed by hand.
        windowManager.removeView(positionView);
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    @Override
    public void onAttach(Activity activity) {
        // Assigned before super.onAttach so onCreateView, which runs later, can use it.
        this.activity = (UserSelectActivity) activity;
        super.onAttach(activity);
    }

    /**
     * Calls queryUserItems with the user id off the main thread and hands the raw response to
     * handleDepartsResult on the main thread.
     */
    private class LoadDepartsTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return requestDeparts(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleDepartsResult(result);
        }

        protected String requestDeparts(String... params) {
            return ApiRequests.queryUserItems(params[0]);
        }

        @Override
        protected void onPreExecute() {
            // The dialog only appears when the cache gave no rows.
            if (departs!=null&&departs.size() <= 0) {
                loadingDialog = DialogManager.getInstance().showDialog(activity);
            }
        }

        protected void handleDepartsResult(String result) {
            // Dismissed before any parsing, so the dialog closes whether the response succeeds,
            // fails the code check or fails to parse.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            try {
                // On success the body must be a JSON array whose objects each carry compId, id,
                // name, num, pinyin and levelcode. A missing key throws JSONException before
                // saveAll, so the cache, the list and the adapter all stay as they were.
                boolean isSuc = SessionManager.getInstance().handleResponseCode(activity, result);
                if (isSuc) {
                    List<Depart> changedList = new ArrayList<>();
                    JSONArray resultArray = new JSONArray(result);
                    for (int i = 0; i < resultArray.length(); i++) {
                        JSONObject object = resultArray.getJSONObject(i);
                        Depart depart = new Depart();
                        depart.setCompId(object.getString("compId"));
                        depart.setId(object.getString("id"));
                        depart.setName(object.getString("name"));
                        depart.setNum(object.getString("num"));
                        depart.setPinyin(object.getString("pinyin"));
                        depart.setLevelcode(object.getString("levelcode"));
                        changedList.add(depart);
                    }

                    DepartDao.getInstance(activity).saveAll(changedList);
                    departs.clear();
                    departs.addAll(changedList);
                    // The new adapter wraps changedList with the original departIdList; rows
                    // toggled in the old adapter are not carried over.
                    departAdapter = new DepartSearchAdapter(activity, changedList, departIdList);
                    departListView.setAdapter(departAdapter);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
