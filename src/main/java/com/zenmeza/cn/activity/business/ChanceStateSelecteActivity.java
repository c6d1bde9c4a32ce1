/*
 * Lets the user tick the stages and stage items of a business chance, or close the chance with a
 * reason. onCreate starts a background load whose callback fills the shared stages list and builds
 * the expandable adapter. Click listeners then toggle the done flags on those same beans. On save,
 * checkAndCollectStage validates the ticks and derives stageId, stageName, itemIds and
 * overallPercentage. With flag 1 the edited Business goes back to the caller as the activity
 * result. Otherwise it is sent to the server and broadcast on EventBus. The footer button opens a
 * dialog whose chosen reason follows the same two paths.
 */
package com.zenmeza.cn.activity.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.dialog.CloseReasonDialog;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.Business;
import com.zenmeza.cn.entity.ChanceStateBean;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DeviceUtils;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChanceStateSelecteActivity extends BaseActivity {

    /** 阶段集合 */
    private List<ChanceStateBean> stages = new ArrayList<ChanceStateBean>();
    /** 阶段适配器 */
    private StageExpandableAdapter adapter;
    // 关闭理由的集合
    private List<ChanceStateBean.ChanceCloseReasonList> closeReasons;
    /**
     * stageId and stageName are written only by checkAndCollectStage and read by onClick right
     * after it returns true.
     */
    private String stageId;
    private String stageName;
    private CloseReasonDialog reasonDialog;
    /**
     * The stage used for closing the chance. It comes from the load response and supplies the
     * footer label and the stage id sent when a close reason is picked.
     */
    private ChanceStateBean closeStage;
    private Button footerCloseButton;
    @Bind(R.id.exlist)
    ExpandableListView exlist;
    @Bind(R.id.empty)
    TextView empty;
    @Bind(R.id.save)
    Button save;
    private Business business;
    // 标志
    private int flag;
    /**
     * When 1 the screen is read-only: save is hidden, the footer button is disabled, items cannot
     * be selected and childless stages show no checkbox.
     */
    private int canEdit;
    /**
     * Rounded to two decimals by checkAndCollectStage, for example 15.0 for a stage based on 10
     * plus a ticked item worth 5.
     */
    private float overallPercentage;
    /**
     * Comma-separated ids of ticked items in the selected stage, each followed by a comma, e.g.
     * "3,7,".
     */
    private StringBuilder itemIds;
    private TextView reasonTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_state_selecte);
        ButterKnife.bind(this);
        initBackButton();
        // The "bean" extra must be present: its chance id, stage and close reason are read below
        // and in initFooter without a null check.
        business= (Business)getIntent().getSerializableExtra("bean");
        flag=getIntent().getIntExtra("flag",0);
        canEdit=getIntent().getIntExtra("canEdit",0);
        if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
            // Arguments are userId, the chance id (a single space when it is null) and the current
            // stage, in the order callLoadStagesApi passes them on.
            new LoadStagesTask().execute(new String[]{userId, business.getChanceId() == null ? " " : (business.getChanceId()+""), business.getStage()+""});
        } else {
            empty.setVisibility(View.VISIBLE);
            empty.setText("暂无记录");
        }
        if(canEdit==1){
            save.setVisibility(View.GONE);
        }
        // The footer is added here in onCreate. The load result arrives via onPostExecute on the
        // main thread, so it cannot run before onCreate returns and footerCloseButton is always
        // set when the callback writes its text.
        initFooter();
        setupListeners();
    }

    private void setupListeners() {
        // Tapping a stage flips its done flag and redraws. Returning false lets the list still
        // expand or collapse the group as usual.
        exlist.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long groupId) {
                ChanceStateBean chanceStageBean= stages.get(i);
                if (chanceStageBean.done) {
                    chanceStageBean.done = false;
                } else {
                    chanceStageBean.done = true;
                }
                adapter.notifyDataSetChanged();
                return false;
            }
        });
        // Flips the tapped item's done flag. This only fires when isChildSelectable allows it, so
        // not when canEdit is 1.
        exlist.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long childId) {
                ChanceStateBean.ChildListBean childListBean=stages.get(i).childList.get(i1);
                if (childListBean.done) {
                    childListBean.done = false;
                } else {
                    childListBean.done = true;
                }
                adapter.notifyDataSetChanged();
                return false;
            }
        });
    }

    /**
     * Builds the footer with the close button and, if the Business already has one, its close
     * reason text. It is attached to the list before the adapter is set in the load callback.
     */
    public void initFooter() {
        View footerView = View.inflate(context, R.layout.layout_exlist_footer, null);
        footerCloseButton = (Button) footerView.findViewById(R.id.foot_close);
        reasonTextView = (TextView) footerView.findViewById(R.id.tv_reson);
        if(!TextUtils.isEmpty(business.getCloseReasonDisplay())){
            reasonTextView.setVisibility(View.VISIBLE);
            reasonTextView.setText(business.getCloseReasonDisplay());
        }else{
            reasonTextView.setVisibility(View.GONE);
        }
        // Read-only mode leaves the button visible but unresponsive.
        if(canEdit==1){
            footerCloseButton.setEnabled(false);
            footerCloseButton.setClickable(false);
        }
        footerCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCloseReasonDialog(closeReasons, "请选择关闭理由");
            }
        });
        exlist.addFooterView(footerView);
    }

    @Override
    @OnClick({R.id.save})
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.save:
                // Nothing happens unless validation passes. checkAndCollectStage has already shown
                // a toast in that case.
                if(checkAndCollectStage()){
                    if(flag==1){
                        business.setStage(Integer.parseInt(stageId));
                        business.setItemIds(itemIds.toString());
                        business.setOverallPercentage(overallPercentage);
                        // Display text is the stage name with the percentage, e.g. "Stage(15.0%)",
                        // since Float.toString gives 15.0 for 15. Any earlier close reason is
                        // cleared because a stage was chosen instead.
                        business.setStageDisplay(stageName+"("+(Float.toString(overallPercentage)+"%") +")");
                        business.setCloseReason("");
                        business.setCloseReasonDisplay("");
                        Intent intent=new Intent();
                        intent.putExtra("bean",business);
                        setResult(Activity.RESULT_OK,intent);
                        finish();
                    }else{
                        // Arguments follow callUpdateApi's order: userId, chance id, the collected
                        // stage id and the comma-joined item ids.
                        new UpdateStageTask().execute(new String[]{userId,business.getChanceId()+"",stageId,itemIds.toString()});
                    }

                }
                break;
            default:
                break;
        }
    }

    // 阶段校验+相关数据收集
    public boolean checkAndCollectStage() {
        // Returns false after a toast when the ticks break the rules. On success it fills itemIds,
        // stageId, stageName and overallPercentage for onClick. It mutates stages by giving each
        // null childList an empty list.
        boolean flag = true;
        int max = 0;
        int big_sum = 0;
        float small_sum = 0;
        // A stage without a child list counts as a stage with no items.
        for (ChanceStateBean s : stages) {
            if (s.childList == null) {
                s.childList = new ArrayList<ChanceStateBean.ChildListBean>();
            }
        }
        // 逻辑校验
        for (int i = 0; i < stages.size(); i++) {
            ChanceStateBean stage = stages.get(i);
            for (int j = 0; j < stage.childList.size(); j++) {
                if (stage.childList.get(j).done) {
                    if (max < stage.percentage) {
                        max = stage.percentage;
                    }
                }
            }
            // For a stage with items, the stage's own done flag does not count. Only its items do.
            if (stage.done && stage.childList.size() == 0 && max < stage.percentage) {
                max = stage.percentage;
            }
        }
        // 规则
        if (max == 0) {
            flag = false;
            showToast("请选择商机阶段");
        } else {
            flag = true;
            for (int i = 0; i < stages.size(); i++) {
                ChanceStateBean stage = stages.get(i);
                // Every stage below the highest selected one must be complete. A childless stage
                // needs its own tick, and a stage with items needs every item ticked.
                if (stage.percentage < max) {
                    // This case only sets flag false, so the loop carries on and the collection
                    // below still runs before false is returned. An unticked item returns at once.
                    if (stage.childList.size() == 0 && !stage.done) {
                        flag = false;
                        showToast("商机阶段必须按进度一步一步推进");
                    }
                    for (int j = 0; j < stage.childList.size(); j++) {
                        if (!stage.childList.get(j).done) {
                            flag = false;
                            showToast("商机阶段必须按进度一步一步推进");
                            return flag;
                        }
                    }
                }
            }
            // 开始收集数据
            itemIds = new StringBuilder();
            stageId = "";
            stageName = "";
            overallPercentage = 0;
            for (int i = 0; i < stages.size(); i++) {
                ChanceStateBean stage = stages.get(i);
                if (stage.percentage == max) {
                    stageId = "" + stage.chanceStageId;
                    stageName = stage.chanceStageName;
                    // big_sum is the base the item percentages build on: 0 for the first stage,
                    // max for a childless stage, and otherwise the previous stage's percentage.
                    if (i == 0) {
                        big_sum = 0;
                    } else {
                        if (stage.childList.size() == 0) {
                            big_sum = max;
                        } else {
                            big_sum = stages.get(i - 1).percentage;
                        }
                    }
                    boolean de = true;
                    for (int j = 0; j < stage.childList.size(); j++) {
                        ChanceStateBean.ChildListBean item = stage.childList.get(j);
                        if (item.done) {
                            small_sum += StringUtil.parseFloatSafe(item.realPercentage);
                            itemIds.append(item.itemId + "").append(",");
                        } else {
                            de = false;
                        }
                    }
                    // When every item of the stage is ticked, or it has none, the result is the
                    // stage's full percentage.
                    if (de) {
                        overallPercentage = max;
                    } else {
                        // Example: stages at 10 (no items, ticked) and 30 (items worth 5 ticked
                        // and 10 unticked) give max 30, big_sum 10, small_sum 5 and
                        // overallPercentage 15.
                        overallPercentage = ((float) big_sum + small_sum);
                    }
                }
            }
            BigDecimal b = new BigDecimal(overallPercentage);
            // Rounding mode 4 is BigDecimal.ROUND_HALF_UP, so 12.345 becomes 12.35.
            overallPercentage = b.setScale(2, 4).floatValue();
            Logger.logError(tag,"max="+max+"  big_sum="+big_sum+"  small_sum="+small_sum+"  overallPercentage="+overallPercentage);
        }
        return flag;
    }
    // 商机阶段列表
    public class LoadStagesTask extends AsyncTask {
        /**
         * Shown in onPreExecute and dismissed in handleStagesResult, both on the main thread.
         */
        private LoadingDialog progressDialog;

        @Override
        protected Object doInBackground(Object[] params) {
            String[] args = (String[]) params;
            // The params array is the String[] built in onCreate, which is why the cast holds.
            return callLoadStagesApi(args);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleStagesResult((String) result);
        }
        protected String callLoadStagesApi(String... args) {
            return ApiRequests.queryChanceStageEditorData(args[0], args[1], args[2]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = DialogManager.getInstance().showDialog(context);
        }
        protected void handleStagesResult(String result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (SessionManager.getInstance().handleResponseCode(context, result)) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The response needs stageList, chanceCloseReasonList and closeChanceStage. A
                    // missing key throws JSONException and leaves the list empty and the adapter
                    // unset.
                    List<ChanceStateBean> stageList = new Gson().fromJson(jsonObject.getString("stageList"),
                            new TypeToken<List<ChanceStateBean>>() {}.getType());
                    closeReasons = new Gson().fromJson(jsonObject.getString("chanceCloseReasonList"),
                            new TypeToken<List<ChanceStateBean.ChanceCloseReasonList>>() {}.getType());
                    // Appends to the list the activity already holds, so the listeners and
                    // checkAndCollectStage see the same beans the adapter shows.
                    stages.addAll(stageList);
                    closeStage = new Gson().fromJson(jsonObject.getString("closeChanceStage"),ChanceStateBean.class);
                    // The footer button takes the close stage's name as its label.
                    footerCloseButton.setText(closeStage.chanceStageName);
                    if (stages != null && stages.size() > 0) {
                        empty.setVisibility(View.GONE);
                        exlist.setVisibility(View.VISIBLE);
                        adapter = new StageExpandableAdapter(context, stages);
                        exlist.setAdapter(adapter);
                        // Groups whose bean has expand set start opened.
                        for(int i=0;i<stages.size();i++){
                            if(stages.get(i).expand){
                                exlist.expandGroup(i);
                            }
                        }
                    } else {
                        empty.setVisibility(View.VISIBLE);
                        exlist.setVisibility(View.GONE);
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // handleResponseCode decides whether the response is usable. Otherwise a long
                // failure toast is shown.
                ToastUtil.showLongToast(context, "获取商机阶段失败");
            }
        }
    }


    /**
     * 可展开列表的适配器
     */
    public class StageExpandableAdapter extends BaseExpandableListAdapter {
        /**
         * The adapter keeps the activity's stages list itself, so notifyDataSetChanged after a
         * toggle redraws from the changed beans.
         */
        private Context context;
        private List<ChanceStateBean> stages;

        public StageExpandableAdapter(Context context, List<ChanceStateBean> celueList) {
            this.context = context;
            stages = celueList;
        }

        @Override
        public int getGroupCount() {
            // A childless stage counts as zero children rather than failing.
            return stages == null ? 0 : stages.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return stages.get(groupPosition).childList == null ? 0 : stages.get(groupPosition).childList.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Row ids come from the stage and item ids of the beans.
            return stages.get(groupPosition).chanceStageId;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return stages.get(groupPosition).childList.get(childPosition).itemId;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ChanceStateBean groupItem = stages.get(groupPosition);
            // A fresh row is inflated on every call instead of reusing convertView, so every
            // visible state is set again from the bean below.
            convertView = View.inflate(context, R.layout.layout_chance_state_group_cb_item, null);
            TextView nameText = (TextView) convertView.findViewById(R.id.name_tv);
            CheckBox cb = (CheckBox) convertView.findViewById(R.id.group_cb);
            ImageView ivType = (ImageView) convertView.findViewById(R.id.iv);
            nameText.setText(groupItem.chanceStageName + "(" + groupItem.percentage + "%" + ")");
            //商机阶段是否编辑
            //canEdit =1  无法编辑  ==>隐藏选择框
            //canEdit =0  可以编辑
            if (groupItem.childList == null || (groupItem.childList.size() == 0 && canEdit != 1)) {
                cb.setVisibility(View.VISIBLE);
                ivType.setVisibility(View.INVISIBLE);
            } else {
                cb.setVisibility(View.GONE);
                ivType.setVisibility(View.VISIBLE);
            }
            // The arrow uses one of two drawables depending on whether the group is open.
            if (isExpanded) {
                ivType.setBackgroundResource(R.drawable.icon_class_xia);
            } else {
                ivType.setBackgroundResource(R.drawable.icon_class_you);
            }
            if (groupItem.done) {
                cb.setChecked(true);
            } else {
                cb.setChecked(false);
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Each item row shows the item name and its realPercentage, with a checkbox mirroring
            // its done flag.
            ChanceStateBean.ChildListBean childListBean = stages.get(groupPosition).childList.get(childPosition);
            convertView = View.inflate(context, R.layout.layout_chance_state_child_cb_item, null);
            TextView ivType = (TextView) convertView.findViewById(R.id.name_tv);
            CheckBox cb = (CheckBox) convertView.findViewById(R.id.child_cb);
            ivType.setText(childListBean.itemName + "(" + childListBean.realPercentage + "%" + ")");
            if (childListBean.done) {
                cb.setChecked(true);
            } else {
                cb.setChecked(false);
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Items can only be tapped, and so toggled, when canEdit is not 1.
            return  (canEdit != 1);
        }

    }

    private void showCloseReasonDialog(final List<ChanceStateBean.ChanceCloseReasonList> reasons, String title) {
        // One dialog is created lazily and reused. Its window position, animation and reasons are
        // set again on each opening.
        if (reasonDialog == null) {
            reasonDialog = new CloseReasonDialog(this, R.style.popup_dialog_style);
        }
        Window window = reasonDialog.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setWindowManager((WindowManager) getSystemService(Context.WINDOW_SERVICE), null, null);
        reasonDialog.setCanceledOnTouchOutside(true);
        window.setWindowAnimations(R.style.ContactAnimationPreview);// 设置窗口弹出动画
        reasonDialog.show();
        reasonDialog.setReasons(reasons);
        reasonDialog.setTitleText(title);
        // Picking a reason either returns the Business to the caller (flag 1) or asks the server
        // to close the chance with that reason's key.
        reasonDialog.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
                if(flag==1){
                    business.setStage(Integer.parseInt(closeStage.chanceStageId+""));
                    business.setItemIds("");
                    business.setCloseReason(reasons.get(position).key);
                    business.setStageDisplay("");
                    // The display becomes the close stage name, a colon and the reason text. The
                    // stage display and item ids are cleared because the chance is now closed.
                    business.setCloseReasonDisplay(closeStage.chanceStageName+":"+reasons.get(position).text);
                    Intent intent=new Intent();
                    intent.putExtra("bean",business);
                    setResult(Activity.RESULT_OK,intent);
                    finish();
                }else{
                    new CloseChanceTask().execute(new String[]{userId, business.getChanceId() + "",reasons.get(position).key});
                }

            }
        });
    }

    //更新商机阶段
    private class UpdateStageTask extends AsyncTask {
        /**
         * Shown in onPreExecute and dismissed in handleUpdateResult.
         */
        private LoadingDialog progressDialog;

        @Override
        protected Object doInBackground(Object[] params) {
            String[] args = (String[]) params;
            return callUpdateApi(args);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleUpdateResult((String) result);
        }
        protected String callUpdateApi(String... args) {
            // The device model is sent as a fifth argument after the four strings from onClick.
            return ApiRequests.changeChanceStage(args[0], args[1], args[2], args[3], DeviceUtils.getDeviceModel());
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = DialogManager.getInstance().showDialog(context);
        }
        protected void handleUpdateResult(String result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The response message is always toasted. The result boolean decides whether the
            // activity broadcasts the Business on the default EventBus and finishes, or stays
            // open.
            if (SessionManager.getInstance().handleResponseCode(context, result)) {
                JSONObject jso;
                try {
                    jso = new JSONObject(result);
                    String msg = jso.getString("msg");
                    ToastUtil.showShortToastNoGravity(context, msg);
                    boolean isSucess = jso.getBoolean("result");
                    if (isSucess) {
                        EventBus.getDefault().post(business);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    //关闭商机
    private class CloseChanceTask extends AsyncTask {
        /**
         * Same flow as UpdateStageTask, but it sends the close reason key instead of the stage and
         * items.
         */
        private LoadingDialog progressDialog;
        @Override
        protected Object doInBackground(Object[] params) {
            String[] args = (String[]) params;
            return callCloseApi(args);
        }
        @Override
        protected void onPostExecute(Object result) {
            handleCloseResult((String) result);
        }
        protected String callCloseApi(String... args) {
            // Arguments are userId, chance id and reason key, followed by the device model.
            return ApiRequests.closeChance(args[0], args[1], args[2], DeviceUtils.getDeviceModel());
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = DialogManager.getInstance().showDialog(context);
        }
        protected void handleCloseResult(String result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (SessionManager.getInstance().handleResponseCode(context, result)) {
                JSONObject jso;
                try {
                    jso = new JSONObject(result);
                    String msg = jso.getString("msg");
                    ToastUtil.showShortToastNoGravity(context, msg);
                    boolean isSucess = jso.getBoolean("result");
                    // The Business is posted on EventBus so subscribers can refresh before this
                    // screen finishes.
                    if (isSucess) {
                        EventBus.getDefault().post(business);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
