/*
 * Shows the user's opportunity stages as an expandable list, with each stage as a group and its
 * childList entries as children. onCreate binds the views, registers with EventBus and starts
 * LoadChanceStateTask. That task fetches the list for userId off the main thread, parses it with
 * Gson and installs a fresh adapter. A group's edit button opens a bottom dialog for editing,
 * editing children or deleting, and the stage's percentage limits which options appear. Any
 * ChanceStateBean posted on EventBus between onCreate and onDestroy reloads the whole list; a
 * successful save or delete posts such an event.
 */
package com.zenmeza.cn.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.dialog.SysdictChanceDialog;
import com.zenmeza.cn.entity.ChanceStateBean;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.NetworkUtil;

import java.util.List;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

public class ChanceStateActivity extends BaseActivity {
    /**
     * Reached through the binder's listener on the add view. It opens ChanceStateSaveActivity
     * without a "bean" extra, so that screen starts in create mode.
     */
    @Override
    @OnClick(R.id.add)
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.add:
                Intent intent = new Intent();
                intent.setClass(ChanceStateActivity.this, ChanceStateSaveActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Set by ButterKnife.bind in onCreate and cleared by the binder's unbind.
     */
    @Bind(R.id.exlist)
    ExpandableListView exlist;
    /**
     * Holds the first stage of the latest non-empty load and keeps its old value when a load
     * returns an empty list. After a delete it is posted only as the event that triggers a reload,
     * and it can still be null if no load has filled it.
     */
    ChanceStateBean chanceState;

    /**
     * ButterKnife.bind must run after setContentView so that exlist exists before the load result
     * arrives. The inherited userId is the task's only argument.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chance_state);
        initBackButton();
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        new LoadChanceStateTask().execute(userId);
    }

    /**
     * EventBus delivers each posted ChanceStateBean here on the main thread. The payload is
     * ignored and every event starts a new full load, so back-to-back posts start overlapping
     * loads.
     */
    public void onEventMainThread(ChanceStateBean bean) {
        new LoadChanceStateTask().execute(userId);
    }

    /**
     * Created on the first tap and reused afterwards, so its option visibility and click listener
     * are reset on every show.
     */
    SysdictChanceDialog actionDialog;

    /**
     * Calls showDeleteAndEditChild and showDelete first, because a reused dialog may still carry
     * hidden options from the last stage shown. For example, percentage 50 keeps every option, 100
     * calls hideDelete, and 0 calls hideDeleteAndEditChild.
     */
    private void showActionDialog(final ChanceStateBean bean) {
        if (actionDialog == null)
            actionDialog = new SysdictChanceDialog(this, R.style.popup_dialog_style);
        Window window = actionDialog.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        window.setWindowManager(windowManager, null, null);
        actionDialog.setCanceledOnTouchOutside(true);
        window.setWindowAnimations(R.style.ContactAnimationPreview);
        actionDialog.show();
        actionDialog.showDeleteAndEditChild();
        actionDialog.showDelete();
        if (bean.percentage == 100) {
            actionDialog.hideDelete();
        } else if (bean.percentage == 0) {
            actionDialog.hideDeleteAndEditChild();
        }
        // A new listener replaces the old one on each show, so the captured bean is always the
        // stage that was just tapped.
        actionDialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.dialog_edit_child:
                        Intent intent = new Intent(ChanceStateActivity.this, EditChanceStateChildActivity.class);
                        // ChanceStateSaveActivity reads this extra with getSerializableExtra, so
                        // the bean travels serialized and the other screen works on a copy.
                        intent.putExtra("bean", bean);
                        startActivity(intent);
                        actionDialog.dismiss();
                        break;
                    case R.id.dialog_cancle:
                        actionDialog.dismiss();
                        break;
                    case R.id.dialog_edit:
                        actionDialog.dismiss();
                        Intent intent1 = new Intent(ChanceStateActivity.this, ChanceStateSaveActivity.class);
                        intent1.putExtra("bean", bean);
                        startActivity(intent1);
                        break;
                    case R.id.dialog_delete:
                        actionDialog.dismiss();
                        // If the network check fails, no request is sent and the dialog stays
                        // dismissed. The id goes to the task as a string.
                        if (NetworkUtil.getInstance().checkNetworkOrToast(ChanceStateActivity.this)) {
                            new DeleteChanceStateTask().execute(bean.chanceStageId + "");
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Unregistering ends event delivery, so a post arriving later does not start a load against a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Loads every stage for the id given as the single argument. The progress dialog is opened in
     * onPreExecute and closed in handleListResult, both on the main thread.
     */
    public class LoadChanceStateTask extends AsyncTask<String, Object, String> {
        private LoadingDialog progressDialog;

        @Override
        protected String doInBackground(String... params) {
            return requestList(params);
        }

        @Override
        protected void onPostExecute(String response) {
            handleListResult(response);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = DialogManager.getInstance().showTipDialog(context, "正在处理请稍后...");
        }

        protected String requestList(String... args) {
            return ApiRequests.queryChanceStages(args[0]);
        }

        /**
         * The progress dialog is dismissed before the response check, so it closes even when
         * handleResponseCode rejects the result. On success the body is read as a JSON array of
         * stages, and a new adapter replaces the old one on each load.
         */
        protected void handleListResult(String result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (SessionManager.getInstance().handleResponseCode(ChanceStateActivity.this, result)) {
                Gson gson = new Gson();
                List<ChanceStateBean> list = gson.fromJson(result, new TypeToken<List<ChanceStateBean>>() {
                }.getType());
                // When the list is empty, chanceState keeps its previous value, and the adapter
                // simply shows no groups.
                if (!list.isEmpty()) {
                    chanceState = list.get(0);
                }
                ChanceStateAdapter adapter = new ChanceStateAdapter(context, list);
                exlist.setAdapter(adapter);
            }
        }
    }

    /**
     * Maps each list element to one group and its childList to that group's children. A null items
     * list or childList counts as zero rows.
     */
    public class ChanceStateAdapter extends BaseExpandableListAdapter {
        List<ChanceStateBean> items;
        Context context;

        public ChanceStateAdapter(Context context, List<ChanceStateBean> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getGroupCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public int getChildrenCount(int i) {
            // A null childList is reported as zero children, so the list view never asks
            // getChildItem or getChildId for rows of that group.
            return items.get(i).childList == null ? 0 : items.get(i).childList.size();
        }

        @Override
        public Object getGroup(int i) {
            return getGroupItem(i);
        }

        public ChanceStateBean getGroupItem(int i) {
            return items.get(i);
        }

        @Override
        public Object getChild(int i, int i1) {
            return getChildItem(i,i1);
        }

        public ChanceStateBean.ChildListBean getChildItem(int i, int i1) {
            return items.get(i).childList.get(i1);
        }

        /**
         * Group ids come from the stage's chanceStageId and child ids from the item's itemId, but
         * hasStableIds returns false.
         */
        @Override
        public long getGroupId(int i) {
            return items.get(i).chanceStageId;
        }

        @Override
        public long getChildId(int i, int i1) {
            return items.get(i).childList.get(i1).itemId;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Inflates a new row on every call and ignores convertView. For example, a stage named
         * "Lead" at percentage 20 is shown as "Lead(20%)".
         */
        @Override
        public View getGroupView(int i, boolean b, View convertView, ViewGroup viewGroup) {
            final ChanceStateBean bean = items.get(i);
            convertView = View.inflate(context, R.layout.layout_chance_state_group_item, null);
            TextView nameTv = (TextView) convertView.findViewById(R.id.name_tv);
            TextView editTv = (TextView) convertView.findViewById(R.id.btn_edit);
            nameTv.setText(bean.chanceStageName + "(" + bean.percentage + "%)");
            editTv.setOnClickListener(new ActionClickListener(bean));
            return convertView;
        }

        /**
         * The first line shows the item's realPercentage and the second line its percentage within
         * the stage. For example, itemName "Call" with realPercentage 10 and percentage 50 shows
         * "Call(10%)" above "本阶段所占比重:50%".
         */
        @Override
        public View getChildView(int i, int i1, boolean b, View convertView, ViewGroup viewGroup) {
            ChanceStateBean.ChildListBean bean = items.get(i).childList.get(i1);
            convertView = View.inflate(context, R.layout.layout_chance_state_child_item, null);
            TextView nameTv = (TextView) convertView.findViewById(R.id.name_tv);
            TextView editTv = (TextView) convertView.findViewById(R.id.name_conten);
            nameTv.setText(bean.itemName + "(" + bean.realPercentage + "%)");
            editTv.setText("本阶段所占比重:" + bean.percentage + "%");
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int i, int i1) {
            return true;
        }

    }


    /**
     * Each group row gets its own listener bound to that row's stage, so the dialog always acts on
     * the row that was tapped.
     */
    public class ActionClickListener implements View.OnClickListener {
        ChanceStateBean bean;

        public ActionClickListener(ChanceStateBean bean) {
            this.bean = bean;
        }

        @Override
        public void onClick(View v) {
            showActionDialog(bean);
        }
    }


    /**
     * Deletes the stage whose id string is the single argument, on behalf of userId.
     */
    public class DeleteChanceStateTask extends AsyncTask<String, Object, String> {
        private LoadingDialog progressDialog;

        @Override
        protected String doInBackground(String... params) {
            return requestDelete(params);
        }

        @Override
        protected void onPostExecute(String response) {
            handleDeleteResult(response);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = DialogManager.getInstance().showTipDialog(context, "正在处理请稍后...");
        }

        protected String requestDelete(String... params) {
            return ApiRequests.deleteChanceStage(userId, params[0]);
        }

        /**
         * The response must be a JSON object with a boolean "result" and a "msg". The msg is
         * toasted whether or not the delete succeeded. Malformed JSON or a missing key throws an
         * exception that is caught and printed, so the list is not reloaded.
         */
        protected void handleDeleteResult(String result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            try {
                if (SessionManager.getInstance().handleResponseCode(context, result)) {
                    JSONObject jsonObj = new JSONObject(result);
                    boolean flag = jsonObj.getBoolean("result");
                    showToast(jsonObj.getString("msg"));
                    if (flag) {
                        // triggers onEventMainThread, which reloads the list
                        EventBus.getDefault().post(chanceState);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

            }

        }

    }


}
