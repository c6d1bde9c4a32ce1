/*
 * Lets the user edit the child work items of a chance stage, each with a name and a percentage,
 * and then save them. The stage bean arrives as the "bean" extra. MyAdapter shows rows over the
 * same list the bean holds. Tapping a row's title or content opens EditInputActivity with request
 * code 0 or 1, and clickedPosition tells onActivityResult which item to update. Save checks the
 * items, and then SubmitTask sends the stage id, the list as JSON and the removed ids off the main
 * thread. On a true result the activity closes and posts the edited bean on EventBus.
 */
package com.zenmeza.cn.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import de.greenrobot.event.EventBus;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.common.EditInputActivity;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.ChanceStateBean;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 编辑机会阶段的子工作项Activity
 */
public class EditChanceStateChildActivity extends BaseActivity {

    private MyAdapter adapter;
    /**
     * This is the same list object as chanceState.childList, so edits here change the bean that is
     * serialized and later posted.
     */
    private List<ChanceStateBean.ChildListBean> childList;

    /**
     * Row click listeners set this just before startActivityForResult, and onActivityResult
     * indexes childList with it.
     */
    private int clickedPosition;//记录被点击的item的index

    ChanceStateBean chanceState;
    @Bind(R.id.listview)
    ListView listview;

    /**
     * It is sent unchanged as the third submit parameter and is never cleared, so removed ids
     * build up across saves.
     */
    private StringBuilder deletedIds = new StringBuilder();// 格式: 11,22,33,
    private String json = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_child_state);
        initBackButton();
        // Binding must follow setContentView, so listview exists before initViews sets its
        // adapter.
        ButterKnife.bind(this);
        initViews();
    }

    private void initViews() {
        // Callers must put a ChanceStateBean under "bean", because its childList is read directly.
        chanceState = (ChanceStateBean) getIntent().getSerializableExtra("bean");
        childList = chanceState.childList;
        // An empty list gets one blank item so the user has a row to fill in. A null list stays
        // null and shows no rows until add creates one.
        if (childList != null && childList.size() == 0) {
            childList.add(new ChanceStateBean.ChildListBean());
        }
        adapter = new MyAdapter(context, childList);
        listview.setAdapter(adapter);
    }

    @Override
    @OnClick({R.id.save, R.id.add})
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.save:
                // The list is serialized and sent only when it passes; validateItems shows its own
                // failure toasts.
                if (validateItems(childList)) {
                    json = new Gson().toJson(childList);
                    SubmitTask submitTask = new SubmitTask();
                    String stageId = chanceState.chanceStageId + "";
                    // The argument order (stage id, JSON, removed ids) must match params[0..2] in
                    // requestSubmit.
                    submitTask.execute(stageId, json, deletedIds.toString());
                }
                break;
            case R.id.add:
                // With no list yet, one new list goes into the bean, this field and the adapter,
                // so all three share it before the add.
                if (childList == null) {
                    chanceState.childList = new ArrayList<ChanceStateBean.ChildListBean>();
                    childList = chanceState.childList;
                    adapter.beans = childList;
                }
                // Adds a blank item, which shows an empty title and empty content until edited.
                childList.add(new ChanceStateBean.ChildListBean());
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * 校验数据
     */
    public boolean validateItems(List<ChanceStateBean.ChildListBean> list) {
        boolean flag = true;
        // A null or empty list passes without any checks.
        if (list == null || list.size() == 0) {
            return true;
        }
        float total_proportion = 0;
        for (int i = 0; i < list.size(); i++) {
            ChanceStateBean.ChildListBean item = list.get(i);
            // Checking stops at the first item missing a name or percentage. The sum check below
            // still runs on the partial total. For example, with items of 60 and empty, the second
            // item raises the first toast and a total of 60 raises a second toast.
            if (TextUtils.isEmpty(item.itemName)) {
                flag = false;
                showToast("工作项名称不能为空");
                break;
            } else if (TextUtils.isEmpty(item.percentage)) {
                flag = false;
                showToast("工作项所占比重不能为空");
                break;
            } else {
                total_proportion += StringUtil.parseFloatSafe(item.percentage);
            }
        }
        // This is an exact float comparison: "50" and "50" pass, but three items of "33.3" sum to
        // about 99.9 and fail.
        if (100 != total_proportion) {
            flag = false;
            showToast("工作项比重之和必须等于100%");
        }
        return flag;
    }

    /**
     * Runs the save request between a loading dialog and result handling, and expects three string
     * parameters in execute order.
     */
    public class SubmitTask extends AsyncTask<String, Void, String> {

        private LoadingDialog loadingDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is kept in a field so handleResult can dismiss it.
            loadingDialog = DialogManager.getInstance().showTipDialog(context, "正在提交请稍后...");

        }

        @Override
        protected String doInBackground(String... params) {
            // This runs on a background thread, so the blocking request happens here.
            return requestSubmit(params);
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the UI thread, which lets handleResult show toasts and finish
            // the activity.
            handleResult(result);
        }

        protected String requestSubmit(String... params) {
            String result = ApiRequests.saveChanceStageItems(userId, params[0], params[1], params[2]);
            return result;
        }

        protected void handleResult(String response) {
            // The dialog is dismissed first so it closes whatever the response holds.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            try {
                // The JSON is read only when handleResponseCode returns true. A bad body or a
                // missing key lands in the catch, which only prints, and the screen stays open.
                if (SessionManager.getInstance().handleResponseCode(context, response)) {
                    JSONObject json = new JSONObject(response);
                    boolean result = json.getBoolean("result");
                    String msg = json.getString("msg");
                    showToast(msg);
                    // Finishes, and makes the call below, only when result is true.
                    if (result) {
                        finish();
                        // Posts the bean whose childList was edited in place, so subscribers
                        // receive the saved items.
                        EventBus.getDefault().post(chanceState);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK leaves the item unchanged. Code 0 writes the returned
        // "flag" as the name and code 1 as the percentage, both at clickedPosition.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    String flag = data.getStringExtra("flag");
                    childList.get(clickedPosition).itemName = flag;
                    adapter.notifyDataSetChanged();
                    break;
                case 1:
                    String flag1 = data.getStringExtra("flag");
                    childList.get(clickedPosition).percentage = flag1;
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows one row per bean. beans may be null, which gives a count of 0, and add in onClick
     * replaces it. getItem and getItemId return placeholders.
     */
    public class MyAdapter extends BaseAdapter {
        private Context context;
        private List<ChanceStateBean.ChildListBean> beans;

        public MyAdapter(Context context, List<ChanceStateBean.ChildListBean> beans) {
            this.context = context;
            this.beans = beans;
        }

        @Override
        public int getCount() {
            return beans == null ? 0 : beans.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row view is inflated and given a ViewHolder tag once; recycled views reuse the
            // holder from their tag.
            if (convertView == null){
                convertView = View.inflate(context, R.layout.item_chance_state_child, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);//viewHolder与view进行绑定
            }else{
                viewHolder = (ViewHolder) convertView.getTag();//取出viewHolder
            }

            //设置数据
            final ChanceStateBean.ChildListBean item = beans.get(position);
            viewHolder.tvTitle.setText(item.itemName);
            // The percentage is shown with a "%" suffix, so "30" shows as "30%". Empty values are
            // set to "" so a recycled row does not keep its old text.
            if (!TextUtils.isEmpty(item.percentage)){
                viewHolder.tvContent.setText(item.percentage+"%");
            }else{
                viewHolder.tvContent.setText("");
            }

            if (!TextUtils.isEmpty(item.itemName)){
                viewHolder.tvTitle.setText(item.itemName);
            }else{
                viewHolder.tvTitle.setText("");
            }

            //设置监听
            viewHolder.ivJian.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the item by identity, then records its itemId so the server can
                    // delete it on save.
                    beans.remove(item);

                    deletedIds.append(item.itemId + ",");

                    notifyDataSetChanged();
                }
            });
            viewHolder.tvTitle.setOnClickListener(new View.OnClickListener() {
                @Override

                public void onClick(View v) {
                    Intent intent = new Intent(EditChanceStateChildActivity.this, EditInputActivity.class);
                    // Passes a title, a length limit of "20", canBeNull and the current name as
                    // "flag". An empty name, or the literal string "null", is sent as "".
                    intent.putExtra("title", "编辑子类");
                    intent.putExtra("limit", "20");
                    intent.putExtra("canBeNull", 1);
                    if (item != null && !TextUtils.isEmpty(item.itemName) && !"null".equals(item.itemName)) {
                        intent.putExtra("flag", "" + item.itemName);
                    } else {
                        intent.putExtra("flag", "");
                    }
                    // The position is recorded just before the launch, because onActivityResult
                    // reads it when the result returns.
                    clickedPosition = position;
                    startActivityForResult(intent, 0);
                }

            });
            viewHolder.tvContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(EditChanceStateChildActivity.this, EditInputActivity.class);
                    intent.putExtra("title", "编辑子类");
                    // This works like the title editor but with limit "3" and type 1, and request
                    // code 1 sends the result to percentage.
                    intent.putExtra("limit", "3");
                    intent.putExtra("canBeNull", 1);
                    intent.putExtra("type", 1);
                    if (item != null && !TextUtils.isEmpty(item.percentage) && !"null".equals(item.percentage)) {
                        intent.putExtra("flag", "" + item.percentage);
                    } else {
                        intent.putExtra("flag", "");
                    }
                    clickedPosition = position;
                    startActivityForResult(intent, 1);
                }
            });

            return convertView;
        }

        public class ViewHolder {
            @Bind(R.id.iv_jian)
            ImageView ivJian;
            @Bind(R.id.tv_title)
            TextView tvTitle;
            @Bind(R.id.tv_content)
            TextView tvContent;

            ViewHolder(View view) {
                // Fills the three annotated fields from the given row view.
                ButterKnife.bind(this, view);
            }

        }
    }

}
