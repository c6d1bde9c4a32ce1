/*
 * Lets the user pick one of three contract states for the AgreementBean passed as "bean" and sends
 * the choice to the server. The list shows fixed names, and the current state is pre-checked by
 * matching the name from getStatusText. A tap checks that row, sets the bean's order state to
 * position + 1, and runs UpdateStateTask. On success the updated bean is posted on the EventBus
 * and the screen closes; otherwise the server message is only toasted.
 */
package com.zenmeza.cn.activity.order;

import de.greenrobot.event.EventBus;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.entity.AgreementBean;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Desc：单选 合同状态选择界面
 */
public class AgreementSingleSelectionActivity extends BaseActivity {
    /**
     * Filled by ButterKnife.bind in onCreate through the generated ViewBinder, and null before
     * that.
     */
    @Bind(R.id.listview)
    ListView listview;
    @Bind(R.id.empty)
    TextView empty;

    public AgreementBean agreement;
    private List<String> statusNames;
    private SelecteAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_slection);
        initBackButton();
        ButterKnife.bind(this);

        agreement = (AgreementBean) getIntent().getSerializableExtra("bean");

        setTitleText("合同状态选择");

        // The order matters: list position + 1 must equal the state codes used in getStatusText
        // (0→1 执行中, 1→2 结束, 2→3 意外中止).
        statusNames = new ArrayList<String>();
        statusNames.add("执行中");
        statusNames.add("结束");
        statusNames.add("意外中止");
        // A state outside 1 to 3 gives an empty name that matches no row, so nothing starts
        // checked.
        adapter = new SelecteAdapter(context, statusNames, getStatusText(agreement.getOrderState()));
        listview.setAdapter(adapter);
    }

    @OnItemClick(R.id.listview)
    void onItemClick(final int position) {
        // The tick moves before the network check, so without a network the row is checked but
        // nothing is sent.
        adapter.toggleSelection(position);
        if (isNetworkAvailable()) {
            int stateCode = position + 1;//因为选项 1-3 与 对应的合同状态不对应  位置0=执行中   1=结束   2=意外中止
            // The bean is updated locally before the request but is posted to subscribers only
            // when the server reports success.
            agreement.setOrderState(stateCode);
            new UpdateStateTask().execute(new String[] {agreement.getOrderId() + "" ,stateCode + ""});
        }
    }

    /**
     * 根据合同状态码 获取 合同状态文字
     */
    public String getStatusText(int stateCode) {
        String text = "";
        switch (stateCode) {
            case 1:
                text = "执行中";
                break;
            case 2:
                text = "结束";
                break;
            case 3:
                text = "意外中止";
                break;

        }
        return text;
    }

    private class UpdateStateTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            return requestUpdate(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleUpdateResult(result);
        }

        /**
         * Request exceptions are logged and yield null, which is then passed to
         * handleResponseCode.
         */
        protected String requestUpdate(String... params) {
            String response = null;
            try {
                response = ApiRequests.updateOrderState(params[0], params[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPreExecute() {
            showLoadingDialog();
        }

        protected void handleUpdateResult(String result) {
            // The dialog is closed before parsing, so it goes away even when parsing throws.
            dismissProgressDialog();
            try {
                if (SessionManager.getInstance().handleResponseCode(context, result)) {
                    JSONObject json = new JSONObject(result);
                    String message = json.getString("msg");
                    ToastUtil.showShortToastNoGravity(context, message);
                    boolean isSuccess = json.getBoolean("result");
                    if (isSuccess) {
                        // Posting the bean itself lets subscribers read the order state set in
                        // onItemClick.
                        EventBus.getDefault().post(agreement);
                        finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class SelecteAdapter extends BaseAdapter{
        private Context context;
        private List<String> items;
        /**
         * Holds one flag per item at the same index as items.
         */
        List<Boolean> selected;


        public SelecteAdapter(Context applicationContext, List<String> items,String statusName) {
            this.context = applicationContext;
            this.items = items;
            selected = new ArrayList<Boolean>();
            initSelection(items,statusName);

        }

        /**
         * Adding in index order keeps flag i aligned with item i. Duplicate names would all start
         * checked.
         */
        private void initSelection(List<String> items,String statusName) {
            for (int i =0; i< items.size() ; i++) {
                if (items.get(i).equals(statusName)) {
                    selected.add(i, true);
                }else {
                    selected.add(i, false);
                }

            }
        }

        /**
         * 切换选中
         */
        public void toggleSelection(int currPosition) {
            // All flags are cleared first, so the test below always sees false and the tapped row
            // ends up checked. Tapping an already checked row leaves it checked.
            for (int i =0 ;i < selected.size(); i++) {
                selected.set(i,false);
            }

            if (selected.get(currPosition) == true) {
                selected.set(currPosition, false);

            }else {
                selected.set(currPosition, true);
            }
            // Redraws the rows so getView applies the new flags.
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

        public String getItemAt(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are recycled. A view is inflated and its ViewHolder stored as the tag only when
            // convertView is null; otherwise the stored holder is reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_expand_muti_form_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv_text.setText(items.get(position));
            // Both checked and unchecked are set explicitly, so a recycled row never keeps the
            // previous row's tick.
            if (selected.size()>0) {
                if (selected.get(position) == true) {
                    holder.checkBox_muti.setChecked(true);
                }else{
                    holder.checkBox_muti.setChecked(false);
                }
            }

            return convertView;
        }

         class ViewHolder {
            @Bind(R.id.checkBox_muti)
            CheckBox checkBox_muti;
            @Bind(R.id.tv_text)
            TextView tv_text;

             ViewHolder(View view) {
                // Fills the two fields through the generated ViewHolder binder.
                ButterKnife.bind(this, view);
            }
        }
    }
}
