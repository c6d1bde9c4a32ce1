/*
 * Shows the opportunity stages as a single-choice list and saves the one the user taps. onCreate
 * reads the Business passed under the "bean" extra and, when a network is available,
 * LoadStagesTask fetches the stages, fills the shared stages list and attaches a SelecteAdapter
 * that pre-checks the business's current stage. A tap stores selectedStage and either saves at
 * once through SaveStageTask or, for a 100% stage whose deal month is not the current month, first
 * asks whether to move the deal date to today. On a successful save the updated Business is
 * returned under "bean" with RESULT_OK and the activity finishes.
 */
package com.zenmeza.cn.activity.business;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import com.google.gson.JsonSyntaxException;
import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.dialog.NormalDialog;
import com.zenmeza.cn.entity.Business;
import com.zenmeza.cn.entity.CustomTypeAndRank;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.DeviceUtils;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商机阶段选择单列表选择
 */
public class ChanceSingleSelectionActivity extends BaseActivity {
    @Bind(R.id.listview) ListView listview;
    @Bind(R.id.empty) TextView empty;

    private SelecteAdapter adapter; //单选列表
    /**
     * The adapter receives this same list, so a row position indexes both stages and the adapter's
     * items.
     */
    private List<CustomTypeAndRank> stages = new ArrayList<>();
    /**
     * Set on each tap and read later by the dialog callback and by SaveStageTask, which therefore
     * act on the last tapped stage.
     */
    private CustomTypeAndRank selectedStage; //选中的阶段
    /**
     * Its chance id, deal date and stage feed the requests, and it is updated and sent back after
     * a successful save.
     */
    private Business business;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_slection);
        initBackButton();
        ButterKnife.bind(this);

        business = (Business) getIntent().getSerializableExtra("bean");
        setTitleText("商机阶段选择");

        // Without a network no load is started and the empty view shows "暂无记录" instead of a list.
        if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
            // userId comes from BaseActivity and becomes params[0] of the stage query.
            new LoadStagesTask().execute(userId);
        } else {
            empty.setVisibility(View.VISIBLE);
            empty.setText("暂无记录");
        }
    }

    @OnItemClick(R.id.listview)
    void onItemClick(int pos) {
        selectedStage = stages.get(pos);
        adapter.select(pos);

        // Both dates are reduced to yyyy-MM, so only year and month are compared; a deal date on
        // any day of the current month counts as current.
        String currentDate = DateUtils.formatTime(System.currentTimeMillis(),
                "yyyy-MM");
        String dealDate = DateUtils.formatTime(
                DateUtils.parseDateTime(business.getDealDate()), "yyyy-MM");

        // The dialog path is taken only when all four conditions hold: the stage text is
        // non-empty, it contains "100%", the deal month is known, and that month differs from the
        // current one. Otherwise the stage is saved directly with the deal date unchanged.
        if (!TextUtils.isEmpty(selectedStage.getText())
                && selectedStage.getText().toString().contains("100%")
                && !TextUtils.isEmpty(dealDate)
                && !dealDate.equals(currentDate)) {
            confirmDealDateChange(business, stages.get(pos).getKey());
        } else {
            //保存阶段
            if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
                // Argument order must match saveStage: chance id, stage key, deal date, user id,
                // stage text, device model.
                new SaveStageTask().execute(business.getChanceId() + "",
                        selectedStage.getKey(), business.getDealDate(),
                        userId, selectedStage.getText(), DeviceUtils.getDeviceModel());
            }
        }
    }

    /**
     * 100%阶段的商机若预计成交日期不在当前月份，弹出提示询问是否改为当前日期，然后保存阶段
     */
    private void confirmDealDateChange(final Business chance, String stageKey) {
        final NormalDialog dialog = new NormalDialog(this,
                R.style.popup_dialog_style);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setWindowManager(
                (WindowManager) getSystemService(Context.WINDOW_SERVICE), null,
                null);
        // Back presses and outside taps cannot dismiss the dialog, so the user has to press one of
        // its buttons, and each button press ends in a save.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setContentText("当前商机的预计成交日期为 "
                + DateUtils.formatTime(
                DateUtils.parseDateTime(chance.getDealDate()),
                "yyyy-MM-dd") + " , 是否要修改为当前日期?");
        dialog.setTitleText("提示!");
        dialog.setCancelText("否");
        dialog.setDoneText("是");
        dialog.setButtonsClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.normal_dialog_done:
                        //是
                        chance.setDealDate(DateUtils.formatTime(System.currentTimeMillis(),
                                "yyyy-MM-dd") + " 00:00:00");
                        dialog.dismiss();
                        break;
                    case R.id.normal_dialog_cancel:
                        //否
                        chance.setDealDate(chance.getDealDate());
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }
                //保存阶段
                new SaveStageTask().execute(chance.getChanceId() + "",
                        selectedStage.getKey(), chance.getDealDate(),
                        userId, selectedStage.getText(), DeviceUtils.getDeviceModel());
            }
        });

    }

    public class LoadStagesTask extends AsyncTask<String, Void, String> {
        private LoadingDialog loadingDialog;

        protected String loadStages(String... params) {
            // The raw response is passed to handleStagesResult on the main thread through
            // onPostExecute.
            String response = ApiRequests.queryUserBrief(params[0]);
            return response;
        }

        @Override
        protected String doInBackground(String... params) {
            return loadStages(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleStagesResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before the request and dismissed first thing in handleStagesResult, whatever
            // the outcome.
            loadingDialog = DialogManager.getInstance().showDialog(
                    ChanceSingleSelectionActivity.this.context);
        }

        protected void handleStagesResult(String result) {
            super.onPostExecute(result);
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // When handleResponseCode returns false, a failure toast is shown and stages is left
            // as it was.
            if (SessionManager.getInstance().handleResponseCode(context, result)) {
                try {
                    // Expects a JSON array of objects, each with string fields "stageDisplay" and
                    // "stage". Items are collected in a local list first, so if a field is missing
                    // the JSONException means nothing from this response is added.
                    JSONArray stageArr = new JSONArray(result);
                    List<CustomTypeAndRank> list = new ArrayList<CustomTypeAndRank>();

                    for (int i = 0; i < stageArr.length(); i++) {
                        JSONObject jsonObj = stageArr.getJSONObject(i);
                        String stageDisplay = jsonObj.getString("stageDisplay");
                        String stage = jsonObj.getString("stage");
                        CustomTypeAndRank typeItem = new CustomTypeAndRank();
                        typeItem.setText(stageDisplay);
                        typeItem.setKey(stage);
                        list.add(typeItem);
                    }
                    stages.addAll(list);

                    // An empty array hides the list and leaves the empty view visible.
                    if (stages != null && stages.size() > 0) {
                        adapter = new SelecteAdapter(ChanceSingleSelectionActivity.this.context,
                                stages, business.getStage() + "");
                        listview.setAdapter(adapter);
                        empty.setVisibility(View.GONE);
                        listview.setVisibility(View.VISIBLE);
                    } else {
                        empty.setVisibility(View.VISIBLE);
                        listview.setVisibility(View.GONE);
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtil.showLongToast(ChanceSingleSelectionActivity.this.context, "获取商机阶段失败");
            }
        }
    }

    private class SaveStageTask extends AsyncTask<String, Void, String> {
        private LoadingDialog loadingDialog;

        protected String saveStage(String... params) {
            // Parameters are read by position, in the order built by onItemClick and the dialog
            // callback.
            String response = ApiRequests.saveChanceStage(params[0], params[1],
                    params[2], params[3], params[4], params[5]);
            return response;
        }

        @Override
        protected String doInBackground(String... params) {
            return saveStage(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = DialogManager.getInstance().showDialog(
                    ChanceSingleSelectionActivity.this.context);
        }

        protected void handleResult(String result) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // On an accepted response, the server's "msg" is toasted, the business takes the new
            // stage and its display text, and it is returned under "bean" with RESULT_OK before
            // the activity finishes.
            if (SessionManager.getInstance().handleResponseCode(context, result)) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    String msg = jsonObj.getString("msg");
                    ToastUtil.showShortToastNoGravity(context, msg);
                    // The stage key must parse as an integer; if it does not, the exception is
                    // caught, no result is set and the activity stays open.
                    business.setStage(Integer.parseInt(selectedStage.getKey()));
                    business.setStageDisplay(selectedStage.getText());
                    Intent data = new Intent();
                    data.putExtra("bean", business);
                    setResult(RESULT_OK, data);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.onPostExecute(result);
        }
    }

    public class SelecteAdapter extends BaseAdapter {
        private Context context;

        private List<CustomTypeAndRank> items;// 数据源
        /**
         * Holds one flag per item, in the same order as items; after any call to select, exactly
         * one flag is true.
         */
        List<Boolean> checkedStates;// 单选框状态

        // 构造器;
        public SelecteAdapter(Context context, List<CustomTypeAndRank> items, String coustomId) {
            this.context = context;
            this.items = items;
            this.checkedStates = new ArrayList<>();
            initChecked(items, coustomId);
        }

        /**
         * Every item whose key equals coustomId is marked true, so a business stage that matches
         * no key leaves all rows unchecked.
         */
        private void initChecked(List<CustomTypeAndRank> items, String coustomId) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getKey().equals(coustomId)) {
                    checkedStates.add(i, true);
                } else {
                    checkedStates.add(i, false);
                }
            }
        }

        // 更新UI
        public void select(int position) {
            // Because every flag is cleared first, the next test always sees false, so the tapped
            // row always ends up checked and tapping it again does not uncheck it.
            for (int i = 0; i < checkedStates.size(); i++) {
                checkedStates.set(i, false);
            }
            if (checkedStates.get(position)) {
                checkedStates.set(position, false);
            } else {
                checkedStates.set(position, true);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        public CustomTypeAndRank getItemAt(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder = null;
            // Recycled rows reuse the ViewHolder stored in their tag, so the child views are
            // looked up only once per inflated row.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_expand_muti_form_item, null);
                mHolder = new ViewHolder(convertView);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            mHolder.tv_text.setText(items.get(position).getText());
            // Both branches set the check box explicitly, because a recycled row may still show
            // the previous row's checked state.
            if (checkedStates.size() > 0) {
                if (checkedStates.get(position)) {
                    mHolder.checkBox_muti.setChecked(true);
                } else {
                    mHolder.checkBox_muti.setChecked(false);
                }
            }
            return convertView;
        }

        class ViewHolder {
            @Bind(R.id.checkBox_muti) CheckBox checkBox_muti;
            @Bind(R.id.tv_text) TextView tv_text;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }
}
