/*
 * Lets the user pick a new stage for one business opportunity, or close it with a reason.
 * initViews reads the Business and a mode flag, starts LoadStagesTask to fetch the stages, close
 * reasons and close stage, and adds a footer close button. Row taps update the Business and the
 * single checked row in SelecteAdapter; the save button or the close-reason dialog then finishes.
 * In mode 1 the Business is returned through setResult with no request. Otherwise SaveStageTask or
 * CloseReasonTask sends the change and, on success, posts the Business on EventBus.
 */
package com.zenmeza.cn.activity.business;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseBindActivity;
import com.zenmeza.cn.dialog.CloseReasonDialog;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.Business;
import com.zenmeza.cn.entity.ChanceStateBean;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DeviceUtils;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.JsonUtils;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NormalChanceStateSelecteActivity extends BaseBindActivity {
    @Bind(R.id.listview)
    ListView listView;
    @Bind(R.id.empty)
    TextView empty;

    private SelecteAdapter adapter;
    /**
     * Percentage of the selected stage. initChecked sets it for the preselected stage and
     * onItemClick for a tapped one; SaveStageTask writes it into the Business.
     */
    private float overallPercentage;
    private String stageName;
    /**
     * Stage id as decimal text, such as "3" for chanceStageId 3, so Integer.parseInt can turn it
     * back into the Business stage.
     */
    private String stageId;
    /**
     * Rows shown by the adapter. LoadStagesTask appends to this same list, and onItemClick indexes
     * it by row position.
     */
    private List<ChanceStateBean> stages = new ArrayList<>();
    private CloseReasonDialog reasonDialog;
    private List<ChanceStateBean.ChanceCloseReasonList> closeReasons;
    private StringBuilder itemIds = new StringBuilder();
    /**
     * Stage used for closing, parsed from closeChanceStage. Its name labels the footer button, and
     * its id becomes the Business stage when closing in mode 1.
     */
    private ChanceStateBean closeStage;
    private Button closeButton;
    private Business business;
    /**
     * Value of the "flag" extra, 0 when absent. A value of 1 only returns edits to the caller; any
     * other value sends them to the server.
     */
    private int mode;

    @Override
    public int getLayoutId() {
        return R.layout.activity_normal_state_selecte;
    }

    @Override
    public void initViews() {
        super.initViews();
        business = (Business) getIntent().getSerializableExtra("bean");
        mode = getIntent().getIntExtra("flag", 0);
        if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
            // The "bean" extra is required, because business is dereferenced here. The task
            // arguments are userId, the chance id (a single space when getChanceId() is null) and
            // the current stage as text; that stage text later preselects the matching row.
            new LoadStagesTask().execute(userId, business.getChanceId() == null ? " " : business.getChanceId() + "", business.getStage() + "");
        } else {
            empty.setVisibility(View.VISIBLE);
            empty.setText("暂无记录");
        }
        // Runs even when offline. handleStages writes closeButton's text, which relies on this
        // having run; initViews returns before any onPostExecute can run on the main thread.
        initFooter();
    }

    @OnClick({R.id.save})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.save:
                // In mode 1, onItemClick has already changed the Business, so saving only returns
                // it to the caller. Otherwise SaveStageTask sends the chosen stageId.
                if (mode == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("bean", business);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    new SaveStageTask().execute(userId,
                            business.getChanceId() + "", stageId, itemIds.toString());
                }
                break;
        }
    }

    @OnItemClick({R.id.listview})
    void onItemClick(int position) {
        // The Business is updated at once, before any save, so mode 1 can return it directly. For
        // example, chanceStageId 4 gives stageId "4" and Business stage 4.
        ChanceStateBean bean = stages.get(position);
        stageId = bean.chanceStageId + "";
        stageName = bean.chanceStageName;
        adapter.select(position);
        business.setStage(Integer.parseInt(stageId));
        overallPercentage = (float) bean.percentage;
        business.setOverallPercentage(bean.percentage);
        business.setStageDisplay(stageName);
    }

    public void initFooter() {
        View footerView = View.inflate(context, R.layout.layout_exlist_footer, null);
        closeButton = (Button) footerView.findViewById(R.id.foot_close);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showCloseReasonDialog(closeReasons, "请选择关闭理由");
            }
        });
        listView.addFooterView(footerView);
    }

    /**
     * Single-choice adapter over the stage list. checked holds one flag per item at the same
     * index, and getView reads it to set each row's checkbox.
     */
    public class SelecteAdapter extends BaseAdapter {

        private List<ChanceStateBean> items;
        private Context context;
        List<Boolean> checked;

        public SelecteAdapter(Context context, List<ChanceStateBean> items, String type) {
            this.context = context;
            this.items = items;
            checked = new ArrayList<Boolean>();
            initChecked(items, type);
        }

        /**
         * @function:根据type的值初始化所有状态
         * @param items
         * @param type
         */
        private void initChecked(List<ChanceStateBean> items, String type) {
            // Compares each stage id, as text, with type. The matching row starts checked and also
            // sets the activity's stageId, stageName and overallPercentage, so a save with no tap
            // keeps the current stage. Example: type "2" checks the item whose chanceStageId is 2.
            for (int i = 0; i < items.size(); i++) {
                if (("" + items.get(i).chanceStageId).equals(type)) {
                    checked.add(i, true);
                    stageId = type;
                    stageName = items.get(i).chanceStageName;
                    overallPercentage = (float) items.get(i).percentage;
                } else {
                    checked.add(i, false);
                }
            }
        }

        /**
         * @function:点击时单选某一个item
         * @param position
         */
        public void select(int position) {
            // Every flag is cleared first, so the check below always sees false and the tapped row
            // ends up checked. Tapping a row that is already checked leaves it checked.
            for (int i = 0; i < checked.size(); i++) {
                checked.set(i, false);
            }
            if (checked.get(position)) {
                checked.set(position, false);
            } else {
                checked.set(position, true);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return getBean(position);
        }

        public ChanceStateBean getBean(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled through the view tag. The checkbox is therefore set both ways on
            // every call, which clears state left over from the row's previous position.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_expand_muti_form_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_text.setText((items.get(position).chanceStageName) + "(" + items.get(position).percentage + "%)");
            if (checked.size() > 0) {
                if (checked.get(position)) {
                    holder.checkBox_muti.setChecked(true);
                } else {
                    holder.checkBox_muti.setChecked(false);
                }
            }
            return convertView;
        }

        class ViewHolder {
            @Bind(R.id.tv_text)
            TextView tv_text;
            @Bind(R.id.checkBox_muti)
            CheckBox checkBox_muti;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }

    }

    /**
     * Fetches the stage data off the main thread. onPreExecute shows a dialog, and onPostExecute,
     * on the main thread, passes the raw response to handleStages.
     */
    public class LoadStagesTask extends AsyncTask<String, Void, String> {

        private LoadingDialog loadingDialog;

        @Override
        protected String doInBackground(String... params) {
            return requestStages(params);
        }

        protected String requestStages(String... params) {
            return ApiRequests.queryChanceStageEditorCommonData(params[0], params[1], params[2]);
        }

        @Override
        protected void onPostExecute(String result) {
            handleStages(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = DialogManager.getInstance().showDialog(context);
        }

        @SuppressWarnings("unchecked")
        protected void handleStages(String result) {
            // Calls AsyncTask's base onPostExecute, not this class's override, so it does not loop
            // back into handleStages.
            super.onPostExecute(result);
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // Parsing happens only when SessionManager accepts the response; otherwise a toast
            // reports that loading the stages failed.
            if (SessionManager.getInstance().handleResponseCode(context, result)) {
                try {
                    JSONObject object = new JSONObject(result);
                    // The response must carry stageList, chanceCloseReasonList and
                    // closeChanceStage. A missing key or bad JSON throws, and the catch skips
                    // every remaining step, so a failure after addAll leaves the rows without an
                    // adapter.
                    List<ChanceStateBean> stageList = JsonUtils.fromJson(object.getString("stageList"), new TypeToken<List<ChanceStateBean>>() {
                    }.getType());
                    closeReasons = new Gson().fromJson(object.getString("chanceCloseReasonList"),
                            new TypeToken<List<ChanceStateBean.ChanceCloseReasonList>>() {
                            }.getType());
                    stages.addAll(stageList);
                    closeStage = new Gson().fromJson( object.getString("closeChanceStage"), ChanceStateBean.class);
                    closeButton.setText(closeStage.chanceStageName);
                    if (stages != null && stages.size() > 0) {
                        empty.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        // The adapter wraps the same stages list and preselects the Business's
                        // current stage.
                        adapter = new SelecteAdapter(context, stages, business.getStage() + "");
                        listView.setAdapter(adapter);
                    } else {
                        empty.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtil.showLongToast(context, "获取商机阶段失败");
            }
        }
    }

    /**
     * Sends userId, the chance id, stageId and itemIds, plus the device model. The server's "msg"
     * is toasted whether or not "result" is true. When it is true, the selection is copied into
     * the Business, closeReason and chanceSourceDisplay are cleared, the Business is posted on
     * EventBus and the screen finishes.
     */
    private class SaveStageTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return requestSave(params);
        }

        protected String requestSave(String... params) {
            return ApiRequests.changeChanceStage(params[0], params[1], params[2],
                    params[3], DeviceUtils.getDeviceModel());
        }

        @Override
        protected void onPostExecute(String result) {
            handleSaveResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        protected void handleSaveResult(String result) {
            super.onPostExecute(result);
            dismissProgressDialog();
            if (SessionManager.getInstance().handleResponseCode(context, result)) {
                try {
                    JSONObject object = new JSONObject(result);
                    String msg = object.getString("msg");
                    ToastUtil.showShortToastNoGravity(context, msg);
                    if (object.getBoolean("result")) {
                        business.setStage(Integer.parseInt(stageId));
                        business.setItemIds(itemIds.toString());
                        business.setOverallPercentage(overallPercentage);
                        business.setStageDisplay(stageName);
                        business.setCloseReason("");
                        business.setChanceSourceDisplay("");
                        EventBus.getDefault().post(business);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


    }

    /**
     * Closes the chance with the chosen reason key. When "result" is true, it posts the Business
     * on EventBus without changing its fields, then finishes.
     */
    private class CloseReasonTask extends AsyncTask<String, Void, String> {

        private LoadingDialog loadingDialog;

        @Override
        protected String doInBackground(String... params) {
            return requestClose(params);
        }

        protected String requestClose(String... params) {
            return ApiRequests.closeChance(params[0], params[1], params[2],
                    DeviceUtils.getDeviceModel());
        }

        @Override
        protected void onPostExecute(String result) {
            handleCloseResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = DialogManager.getInstance().showDialog(context);
        }

        @SuppressWarnings("unchecked")
        protected void handleCloseResult(String result) {
            super.onPostExecute(result);
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if (SessionManager.getInstance().handleResponseCode(context, result)) {
                try {
                    JSONObject object = new JSONObject(result);
                    String msg = object.getString("msg");
                    ToastUtil.showShortToastNoGravity(context, msg);
                    if (object.getBoolean("result")) {
                        EventBus.getDefault().post(business);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The dialog is created once and reused. Each call reapplies its window settings, shows it,
     * then fills in the reasons and title.
     */
    private void showCloseReasonDialog(final List<ChanceStateBean.ChanceCloseReasonList> reasons, String title) {
        if (reasonDialog == null) {
            reasonDialog = new CloseReasonDialog(this, R.style.popup_dialog_style);
        }
        Window dialogWindow = reasonDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager m = (WindowManager) getSystemService(WINDOW_SERVICE);
        dialogWindow.setWindowManager(m, null, null);
        reasonDialog.setCanceledOnTouchOutside(true);
        dialogWindow.setWindowAnimations(R.style.ContactAnimationPreview);
        reasonDialog.show();
        reasonDialog.setReasons(reasons);
        reasonDialog.setTitleText(title);
        reasonDialog.setItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In mode 1 the close is recorded locally: the stage becomes the close stage, item
                // ids are cleared, the reason key is stored, and the display reads
                // "closeStageName:reasonText". The Business then goes back to the caller.
                // Otherwise only the reason key is sent, by CloseReasonTask.
                if (mode == 1) {
                    business.setStage(Integer.parseInt(closeStage.chanceStageId+""));
                    business.setItemIds("");
                    business.setCloseReason(reasons.get(position).key);
                    business.setCloseReasonDisplay(closeStage.chanceStageName+":"+reasons.get(position).text);
                    Intent intent = new Intent();
                    intent.putExtra("bean", business);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    new CloseReasonTask().execute(userId, business.getChanceId()+"", reasons.get(position).key);
                }
            }
        });
    }
}
