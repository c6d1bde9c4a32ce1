/*
 * Lets the user pick departments and starts a group chat with everyone in them. The fragment shows
 * cached departments from DepartDao at once, then refreshes them from the server with
 * LoadDepartTask. An EventBus StageStatistic event reads the adapter's selection and runs
 * CreateGroupTask. That task fetches the member ids, and createGroup then opens an IM conversation
 * and moves to GroupChatActivity. The EventBus registration and the floating letter view are set
 * up in onCreateView and released in onDestroyView, so the two must stay paired.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.ConversationService;
import com.alibaba.wukong.im.IMEngine;
import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.MessageBuilder;
import com.alibaba.wukong.im.utils.Utils;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.GroupUserSelectActivity;
import com.zenmeza.cn.adapter.DepartSelectAdapter;
import com.zenmeza.cn.database.DepartDao;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.Depart;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.CancelPopupHelper;
import com.zenmeza.cn.util.CommonUtil;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.widget.SideBar;
import com.zenmeza.cn.wukong.imkit.chat.controller.GroupChatActivity;
import com.zenmeza.cn.wukong.imkit.session.model.ConversationSession;
import com.zenmeza.cn.wukong.screen.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

public class ChatContactDepartSelectFrag extends Fragment {

    /**
     * Host set in onAttach; the cast means the fragment may only be attached to a
     * GroupUserSelectActivity, or a ClassCastException is thrown.
     */
    GroupUserSelectActivity activity;

    DepartSelectAdapter departAdapter;
    /**
     * Shared list that initViews fills from DepartDao; LoadDepartTask uses it both to decide
     * whether to show the loading dialog and to pick the list or empty layout.
     */
    List<Depart> departs;
    ListView listView;
    LinearLayout nullLayout;
    RelativeLayout listLayout;
    LoadingDialog progressDialog;
    User currentUser;

    /**
     * Floating letter label that SideBar updates while the user scrubs the index; it lives in the
     * WindowManager, not in the fragment's layout.
     */
    TextView positionView;
    WindowManager windowManager;

    private LinearLayout searchLayout;
    CancelPopupHelper searchHelper;

    @Override
    public void onAttach(Activity activity) {
        this.activity = (GroupUserSelectActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_contact_depart_select, null);
        // Registered here and unregistered in onDestroyView, so events reach only a fragment whose
        // view exists.
        EventBus.getDefault().register(this);
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        departs = new ArrayList<Depart>();
        currentUser = UserLoginDao.getInstance(activity).getUser();

        initViews(view);
        return view;
    }

    private void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.depart_select_lv);
        searchLayout = (LinearLayout) view.findViewById(R.id.l_search);
        listLayout = (RelativeLayout) view.findViewById(R.id.depart_select_lv_layout);
        nullLayout = (LinearLayout) view.findViewById(R.id.depart_select_null_layout);

        searchHelper = new CancelPopupHelper(getActivity(), R.layout.layout_topsearch, searchLayout);

        SideBar sideBar = (SideBar) view.findViewById(R.id.depart_select_sideBar);
        sideBar.setListView(listView);

        // Cached departments are shown before the network refresh, so the list is filled even
        // offline.
        departs.addAll(DepartDao.getInstance(activity).getAll());
        departAdapter = new DepartSelectAdapter(activity, departs);
        listView.setAdapter(departAdapter);

        // 右上角字母的初始化
        positionView = (TextView) LayoutInflater.from(activity).inflate(R.layout.list_position, null);
        positionView.setVisibility(View.INVISIBLE);
        // TYPE_APPLICATION with NOT_FOCUSABLE and NOT_TOUCHABLE lets the label float over the
        // window without taking focus or touches from the list below.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        windowManager.addView(positionView, params);
        sideBar.setTextView(positionView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 acts as the select-all entry; every other position toggles that single
                // department in the adapter.
                if (position == 0) {
                    departAdapter.toggleAll();
                } else {
                    departAdapter.toggleItem(position);
                }

            }
        });

        // checkNetworkOrToast shows its own message when offline, so the cached list stays as the
        // only data.
        if (NetworkUtil.getInstance().checkNetworkOrToast(activity)) {
            new LoadDepartTask().execute(currentUser.getUserId());

        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(StageStatistic mStageStatistic) {
        String value;

        // Only events whose count is 44 start group creation; all other StageStatistic events are
        // ignored.
        if (mStageStatistic.getCount() == 44) {
            // The adapter returns its selection as a string map: "value" is passed as the first
            // request argument, "num" is the member total, and "departNames" becomes the group
            // name.
            Map<String, String> result = departAdapter.getSelectedInfo();
            value = result.get("value");
            String num = result.get("num");
            String departNames = result.get("departNames");
            if (StringUtil.isEmpty(value)) {
                Toast.makeText(activity, "请选部门", Toast.LENGTH_SHORT).show();
            } else {
                // num must parse as an integer; for example "0" is rejected as having no users,
                // "250" is over the 200 limit, and "150" goes on to CreateGroupTask with value and
                // the current user id.
                if (Integer.parseInt(num) == 0) {
                    Toast.makeText(activity, "部门下面没有用户, 请重新选择", Toast.LENGTH_SHORT).show();
                } else if (Integer.parseInt(num) > 200) {
                    Toast.makeText(activity, "讨论组创建人数不能大于200人", Toast.LENGTH_SHORT).show();
                } else
                    new CreateGroupTask(departNames).execute(value, currentUser.getUserId());
            }
        }
    }

    private class LoadDepartTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            // The blocking dialog appears only when no cached departments are on screen; with a
            // cached list the refresh runs silently.
            if (departs == null || departs.size() > 0)
                return;
            progressDialog = DialogManager.getInstance().showDialog(activity);
        }

        @Override
        protected String doInBackground(String... params) {
            return requestDeparts(params);
        }

        protected String requestDeparts(String... params) {
            return ApiRequests.queryUserItems(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            handleDeparts(result);
        }

        /**
         * Dismisses the dialog before parsing, so it closes even when the response is rejected or
         * the JSON is malformed.
         */
        protected void handleDeparts(String result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            try {
                // handleResponseCode decides whether the body is a usable department array;
                // otherwise a short retry toast is shown and the current list is kept.
                if (SessionManager.getInstance().handleResponseCode(activity, result)) {

                    List<Depart> list = new ArrayList<Depart>();
                    JSONArray array = new JSONArray(result);
                    for (int i = 0; i < array.length(); i++) {
                        // Each array element must contain compId, id, name, num, pinyin and
                        // levelcode; a missing key throws JSONException, which the catch below
                        // logs, leaving the list unchanged.
                        JSONObject obj = array.getJSONObject(i);
                        Depart depart = new Depart();
                        depart.setCompId(obj.getString("compId"));
                        depart.setId(obj.getString("id"));
                        depart.setName(obj.getString("name"));
                        depart.setNum(obj.getString("num"));
                        depart.setPinyin(obj.getString("pinyin"));
                        depart.setLevelcode(obj.getString("levelcode"));
                        list.add(depart);
                    }
                    // Results are saved first and then read back through DepartDao into departs,
                    // so the field matches what is stored.
                    DepartDao.getInstance(activity).saveAll(list);
                    departs.clear();
                    departs.addAll(DepartDao.getInstance(activity).getAll());
                    // The adapter is rebuilt, so selections made before the refresh are not
                    // carried over.
                    departAdapter = new DepartSelectAdapter(activity, list);
                    listView.setAdapter(departAdapter);
                } else {
                    ToastUtil.showShortToastNoGravity(activity, "数据获取异常, 稍候尝试");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Chooses the empty layout or the list from departs alone, so a failed refresh over a
            // non-empty cache still shows the list.
            if (departs == null || departs.size() == 0) {
                listLayout.setVisibility(View.GONE);
                nullLayout.setVisibility(View.VISIBLE);
            }
            else {
                listLayout.setVisibility(View.VISIBLE);
                nullLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * 创建讨论组服务器请求
     */
    private class CreateGroupTask extends AsyncTask<String, Integer, String> {

        /**
         * This dialog belongs to the task and is separate from the fragment's loading dialog, so
         * the two never dismiss each other.
         */
        LoadingDialog progressDialog;
        String departNames;

        public CreateGroupTask(String departNames) {
            this.departNames = departNames;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = DialogManager.getInstance().showTipDialog(activity, "部门聊天创建中");
        }

        @Override
        protected String doInBackground(String... params) {
            return requestCreate(params);
        }

        /**
         * Any request exception is logged and null is returned, leaving handleResponseCode to
         * judge the null result.
         */
        protected String requestCreate(String... params) {
            String response = null;
            try {
                response = ApiRequests.queryDepartDynamics(params[0], params[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            handleCreateResult(result);
        }

        protected void handleCreateResult(String result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (SessionManager.getInstance().handleResponseCode(activity, result)) {
                try {
                    // userIds is a comma-separated string; for example "12,34" becomes [12, 34]
                    // through Utils.toLong before createGroup runs.
                    String userIds = new JSONObject(result).getString("userIds");
                    String[] array = userIds.split(",");
                    List<Long> list = new ArrayList<Long>();
                    for (int i = 0; i < array.length; i++) {
                        list.add(Utils.toLong(array[i]));

                    }

                    createGroup(departNames, list);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                Toast.makeText(activity, "创建讨论组失败, 请稍候重试", Toast.LENGTH_SHORT).show();
            }

        }
    }

    private void createGroup(final String groupName, List<Long> list) {
        // Holds the group name so the final callback can use it as the chat screen title.
        final StringBuilder sb = new StringBuilder();
        sb.append(groupName);

        String tags = "";
        StringBuilder tagsSb = new StringBuilder();
        // Joins every id with a trailing comma; for ids 5 and 9 the tags string is "5,9,".
        for (Long uid : list) {
            tagsSb.append(uid + ",");
        }

        tags = tagsSb.toString();

        final int size = list.size();
        // An empty id list stops here with a toast, before any progress dialog or IM call.
        if (size == 0) {
            CommonUtil.showToast(getActivity(), "请选择部门");
            return;
        }
        ConfirmDialog.showProgress(getActivity(),
                getString(R.string.chat_create_doing));
        Long[] uids = list.toArray(new Long[size]);

        // The opening message built for the new conversation carries the current user's name.
        String sysMsg = getString(R.string.chat_create_sysmsg, ConfirmDialog.getCurrentUserName());
        Message msg = IMEngine.getIMService(MessageBuilder.class).buildTextMessage(sysMsg);

        IMEngine.getIMService(ConversationService.class).createConversation(new Callback<Conversation>() {
            @Override
            public void onProgress(Conversation data, int progress) {
                this.onProgressUpdate(data, progress);
            }

            @Override
            public void onSuccess(Conversation data) {
                this.onCreated(data);
            }

            public void onProgressUpdate(Conversation data, int progress) {
            }

            // Dismisses the progress first, then returns if the fragment is no longer attached,
            // since startActivity and finish need a host activity.
            public void onCreated(Conversation data) {
                ConfirmDialog.dismissProgress();
                if (getActivity() == null) {
                    return;
                }

                // go to conversation detail activity
                Intent intent = new Intent(getActivity(), GroupChatActivity.class);
                intent.putExtra("session_conversation", new ConversationSession(data));
                intent.putExtra("title", sb.toString());

                startActivity(intent);

                // Finishing the selection activity means that pressing Back in the chat does not
                // return to this screen.
                getActivity().finish();
            }

            @Override
            public void onException(String code, String reason) {
                ConfirmDialog.dismissProgress();
                CommonUtil.showToastById(getActivity(), R.string.chat_create_fail);
            }

        }, groupName, tags,
                msg, size == 1 ? 1 : 2, uids);
    }

    @Override
    public void onDestroyView() {
        // Unregisters from EventBus and removes the overlay label added in initViews; without the
        // removal the label would stay attached to the window after the view is gone.
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        windowManager.removeView(positionView);
    }

}
