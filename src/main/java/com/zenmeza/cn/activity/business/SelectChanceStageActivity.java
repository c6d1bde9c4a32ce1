/*
 * Lets the user pick up to five chance stages from a list fetched from the server, then returns
 * the picks to the calling activity. initViews reads the earlier picks from the "bean" extra and
 * starts LoadStagesTask. That task fetches and parses the stages on a background thread, then
 * builds SelecteAdapter on the UI thread. The adapter keeps one checked flag per row, matched by
 * index to the activity's stages list. Row taps toggle those flags through onItemClick, and the
 * save button sends the checked stages back under the same "bean" key.
 */
package com.zenmeza.cn.activity.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.zenmeza.cn.entity.ChanceStateBean;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.JsonUtils;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SelectChanceStageActivity extends BaseBindActivity {

    @Bind(R.id.base_listview)
    ListView listView;

    @Bind(R.id.empty)
    TextView empty;

    /**
     * These are the rows the adapter shows. The adapter holds this same list, so it must not
     * change size once the adapter is built, or checkedStates would no longer line up with it.
     */
    private List<ChanceStateBean> stages = new ArrayList<>();

    private StringBuilder stageNames = new StringBuilder();

    private String stageId, stageName;

    private SelecteAdapter adapter;
    private List<ChanceStateBean.ChanceCloseReasonList> closeReasons;


    /**
     * Holds the stages chosen on an earlier visit, read from the intent. It is null when the extra
     * is missing, so nothing starts checked and the label keeps its layout text.
     */
    List<ChanceStateBean> selectedStages;

    @Bind(R.id.bt_ok)
    Button btOk;

    private ChanceStateBean closeChanceStage;
    private int flag;

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_chance_stage;
    }

    @Override
    public void initViews() {
        super.initViews();
        // The unchecked cast assumes the caller put a List of ChanceStateBean under "bean".
        selectedStages = (List<ChanceStateBean>) getIntent().getSerializableExtra("bean");
        if (selectedStages != null) {
            // The label shows the selected count over the limit of 5; for example, two earlier
            // picks render as (2/5).
            btOk.setText(String.format("保存(%d/%d)", selectedStages.size(), 5));
        }
        flag = getIntent().getIntExtra("flag", 0);
        // Without a network the request is never sent and the empty view shows instead. The
        // adapter then stays null, so the save button does nothing.
        if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
            // Passes userId and two empty strings, which requestStages hands on by position to
            // queryChanceStageEditorCommonData.
            new LoadStagesTask().execute(new String[]{userId, "", ""});
        } else {
            empty.setVisibility(View.VISIBLE);
            empty.setText("暂无记录");
        }
    }

    /**
     * Records the tapped stage's id and name, toggles its checked flag, then refreshes the save
     * label from the adapter's new selection count. Taps can only arrive after the adapter is set,
     * since the list has no rows before then.
     */
    @OnItemClick(R.id.base_listview)
    void onItemClick(int position) {
        ChanceStateBean bean = stages.get(position);
        stageId = bean.chanceStageId + "";
        stageName = bean.chanceStageName;
        adapter.toggle(position);
        if (adapter.getSelectedStages() != null) {
            btOk.setText(String.format("保存(%d/%d)", adapter.getSelectedStages().size(), 5));
        }
    }

    /**
     * Returns the adapter's checked stages under "bean", the same key initViews reads, so the
     * caller can pass the result back in on the next visit. If no adapter exists, the tap is
     * ignored and the screen stays open.
     */
    @Override
    @OnClick({R.id.bt_ok})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_ok:
                if (adapter != null) {
                    List<ChanceStateBean> list = adapter.getSelectedStages();
                    Intent intent = new Intent();
                    // The cast works because getSelectedStages returns an ArrayList, which is
                    // Serializable.
                    intent.putExtra("bean", (Serializable) list);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    /**
     * onPreExecute shows the loading dialog, doInBackground makes the blocking request off the UI
     * thread, and onPostExecute hands the response string to handleResponse back on the UI thread.
     */
    public class LoadStagesTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return requestStages((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResponse((String) o);
        }

        protected String requestStages(String... params) {
            return ApiRequests.queryChanceStageEditorCommonData(params[0], params[1], params[2]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        /**
         * Expects a JSON object with the keys stageList, chanceCloseReasonList and
         * closeChanceStage. The dialog is dismissed first, so it closes whatever the outcome. A
         * rejected response only shows a failure toast.
         */
        protected void handleResponse(String responseBody) {
            super.onPostExecute(responseBody);
            dismissProgressDialog();
            SessionManager sessionManager = SessionManager.getInstance();
            if (sessionManager.handleResponseCode(context, responseBody)) {
                // Any parse failure, such as a missing key, is caught and logged and leaves no
                // adapter. Stages already appended before the failure stay in the list.
                try {
                    JSONObject json = new JSONObject(responseBody);
                    String stageList = json.getString("stageList");
                    List<ChanceStateBean> list = (List<ChanceStateBean>) JsonUtils.fromJson(stageList, new TypeToken<List<ChanceStateBean>>() {
                    }.getType());
                    String reasonList = json.getString("chanceCloseReasonList");

                    closeReasons = new Gson().fromJson(reasonList, new TypeToken<List<ChanceStateBean.ChanceCloseReasonList>>() {
                    }.getType());

                    // Fills the same list object that the adapter will be given below.
                    stages.addAll(list);

                    String chanceState = json.getString("closeChanceStage");
                    closeChanceStage = new Gson().fromJson(chanceState, ChanceStateBean.class);

                    if (stages != null && stages.size() > 0) {
                        empty.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        // The limit of 5 matches the denominator shown in the save label.
                        adapter = new SelecteAdapter(context, stages, selectedStages,5);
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
     * Shows each stage as a checkbox row. It tracks checks in checkedStates, one Boolean per index
     * of chanceStages, and caps how many can be checked at maxSelect.
     */
    public class SelecteAdapter extends BaseAdapter {
        private Context context;
        private List<ChanceStateBean> chanceStages;
        List<Boolean> checkedStates;
        int maxSelect;

        @Override
        public Object getItem(int position) {
            return getStage(position);
        }

        public SelecteAdapter(Context context, List<ChanceStateBean> chanceStages, List<ChanceStateBean> selectedStages, int maxSelect) {
            super();
            this.context = context;
            this.maxSelect = maxSelect;
            this.chanceStages = chanceStages;
            checkedStates = new ArrayList<Boolean>();
            // A flag must exist for every row before markSelected can set any of them.
            initChecked(chanceStages);
            if (selectedStages != null && selectedStages.size() > 0) {
                markSelected(selectedStages);
            }
        }

        private void initChecked(List<ChanceStateBean> stages) {
            for (int i = 0; i < stages.size(); i++) {
                checkedStates.add(i, false);
            }
        }

        /**
         * A checked row always unchecks. An unchecked row checks only when the count of checked
         * rows is not yet maxSelect. With maxSelect 5 and four rows checked, a tap checks a fifth;
         * with five checked, a tap shows a toast and changes nothing.
         */
        public void toggle(int position) {
            if (checkedStates.get(position)) {
                checkedStates.set(position, false);
            } else {
                if (getSelectedStages().size() == maxSelect) {
                    ToastUtil.showToast(String.format("最多可以选择%d个", maxSelect));
                } else {
                    checkedStates.set(position, true);
                }
            }
            notifyDataSetChanged();
        }

        // Checks every stage whose id matches one of the previously selected stages
        private void markSelected(List<ChanceStateBean> selectedStages) {
            if (selectedStages == null || selectedStages.size() == 0) {
                return;
            }
            // For each earlier pick, matching stops at the first row with the same chanceStageId,
            // so each pick checks at most one row.
            for (int i = 0; i < selectedStages.size(); i++) {
                for (int j = 0; j < chanceStages.size(); j++) {
                    if (selectedStages.get(i) == null || chanceStages.get(j) == null) {
                        break;
                    }
                    if (selectedStages.get(i).chanceStageId == chanceStages.get(j).chanceStageId) {
                        checkedStates.set(j, true);
                        break;
                    }
                }
            }
        }

        /**
         * Builds a new list on each call, holding the checked rows in list order and skipping any
         * stage already added by equals. It is empty, not null, when nothing is checked.
         */
        public List<ChanceStateBean> getSelectedStages() {
            List<ChanceStateBean> list = new ArrayList<ChanceStateBean>();
            for (int i = 0; i < checkedStates.size(); i++) {
                if (checkedStates.get(i) && !list.contains(chanceStages.get(i))) {
                    list.add(chanceStages.get(i));
                }
            }
            return list;
        }

        @Override
        public int getCount() {
            return chanceStages == null ? 0 : chanceStages.size();
        }

        public ChanceStateBean getStage(int position) {
            return chanceStages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.layout_expand_muti_form_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The row text is the name followed by the percentage; for example, name Won with
            // percentage 100 shows as Won(100%).
            holder.tv_text.setText(chanceStages.get(position).chanceStageName + "(" + chanceStages.get(position).percentage + "%)");
            if (checkedStates.size() > 0) {

                if (checkedStates.get(position)) {
                    holder.checkBox_muti.setChecked(true);
                } else {
                    holder.checkBox_muti.setChecked(false);
                }
            }
            return convertView;
        }

        /**
         * Holds the row's checkbox and label, which ButterKnife.bind fills through the matching
         * ViewBinder.
         */
        class ViewHolder {
            @Bind(R.id.checkBox_muti)
            CheckBox checkBox_muti;
            @Bind(R.id.tv_text)
            TextView tv_text;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }
}
