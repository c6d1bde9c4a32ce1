/*
 * Lets the user pick one open-sea pool and move the customer named by the custId extra into it.
 * onCreate checks the network and starts FetchSeaListTask, whose JSON result is parsed into
 * seaList and shown through CustSeaAdapter. Item clicks record selectedEntity and update the
 * adapter's single-selection flags. Save asks for confirmation in a CommonDialog, and then
 * TransferSeaTask sends the move. On a true result it posts a StageStatistic event, deletes the
 * local customer record and finishes.
 */
package com.zenmeza.cn.activity.custom;

import de.greenrobot.event.EventBus;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.database.CustomDao;
import com.zenmeza.cn.dialog.CommonDialog;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.CustSeaEntity;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 功能说明：选择公海
 */
public class SelectCustomSeaActivity extends BaseActivity {
    @Bind(R.id.listview)
    ListView listview;
    @Bind(R.id.tv_error)
    TextView tv_error;

    private String custId;
    private List<CustSeaEntity> seaList;
    private CustSeaAdapter adapter;
    private CustSeaEntity selectedEntity;

    /**
     * The id is stored under the "custId" extra, which onCreate reads back and which is later sent
     * unchanged as the customer argument of the move.
     */
    public static void start(Context context, String id) {
        Intent intent = new Intent(context, SelectCustomSeaActivity.class);
        intent.putExtra("custId", id);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_custsea);
        ButterKnife.bind(this);
        initBackButton();

        custId = getIntent().getStringExtra("custId");
        if (NetworkUtil.getInstance().checkNetworkOrToast(SelectCustomSeaActivity.this)) {
            // The list request needs only userId, which this class uses but does not declare;
            // custId is kept for the later move request.
            new FetchSeaListTask().execute(new String[]{userId});

        } else {
            // With no network no request is made, so the list stays without an adapter and only
            // the error text is shown.
            tv_error.setVisibility(View.VISIBLE);
        }


    }

    @OnItemClick(R.id.listview)
    void onItemClick(int position) {
        // seaList is the same list the adapter was built from, so the clicked position indexes
        // both the same way.
        selectedEntity = seaList.get(position);
        adapter.toggleSelection(position);
    }

    @OnClick(R.id.save)
    public void onClick() {
        // Save only warns until a row has been clicked, because the move request needs
        // selectedEntity's openSeaId.
        if (selectedEntity == null) {
            showToast("请选择要将客户移入的公海");
            return;
        }
        String str = "移入公海后，您所负责的与客户关联的订单、合同、联系人、商机也将被暂时移入公海，商机跟进人只能浏览商机，不能操作。\n这些数据会在客户被领取后，归属到领取人名下。您确认移入公海吗？\n";
        showTransferDialog(context, str);
    }


    /**
     * Builds a centred confirmation dialog that can be closed by touching outside it; clicks on
     * its buttons are dispatched by view id.
     */
    private void showTransferDialog(Context mContext, String talk) {
        final CommonDialog dialog = new CommonDialog(mContext,
                R.style.popup_dialog_style, talk);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        window.setWindowManager(wm, null, null);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.order_audit_dialog_cancel:
                        dialog.dismiss();
                        break;
                    case R.id.order_audit_dialog_done:
                        // The order userId, custId, openSeaId matches strings[0], strings[1] and
                        // strings[2] in transfer; for example, an openSeaId of 7 is sent as "7".
                        new TransferSeaTask().execute(new String[]{userId, custId, selectedEntity.openSeaId + ""});
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the bound view fields once the activity is being destroyed.
        ButterKnife.unbind(this);
    }

    /**
     * Works without type arguments: execute receives the String[] itself as its varargs array, so
     * the cast in doInBackground holds. The String result reaches onPostExecute as an Object.
     */
    private class FetchSeaListTask extends AsyncTask {
        private LoadingDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is shown on the UI thread before the request starts and is dismissed in
            // showList once the response arrives.
            progressDialog = DialogManager.getInstance().showTipDialog(context,
                    "正在加载数据, 请稍候...");
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchList((String[]) params);
        }

        @Override
        protected void onPostExecute(Object list) {
            showList((String) list);
        }

        protected String fetchList(String... strings) {
            // 获取服务器数据
            return ApiRequests.queryOpenSeaList(strings[0]);
        }

        protected void showList(String json) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // The list is parsed only when handleResponseCode accepts the response; otherwise the
            // dialog still closes and the screen stays empty.
            if (SessionManager.getInstance().handleResponseCode(context, json)) {
                Gson gson = new Gson();
                // The response body must be a JSON array of CustSeaEntity objects.
                seaList = gson.fromJson(json,
                        new TypeToken<List<CustSeaEntity>>() {
                        }.getType());
                if (seaList.size() > 0) {

                    // Passing 0 as current means only a pool with openSeaId 0 starts checked; with
                    // ids 3 and 5, every row starts unchecked.
                    adapter = new CustSeaAdapter(context, seaList, 0);
                    listview.setAdapter(adapter);


                } else {
                    // When the array is empty, the error text takes the list's place.
                    listview.setVisibility(View.GONE);
                    tv_error.setVisibility(View.VISIBLE);
                }

            }
        }
    }

    private class TransferSeaTask extends AsyncTask {
        private LoadingDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = DialogManager.getInstance().showTipDialog(context,
                    "请稍候...");
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return transfer((String[]) params);
        }

        @Override
        protected void onPostExecute(Object object) {
            // Works the same way as FetchSeaListTask: the response string is cast back from
            // Object.
            onTransferResult((String) object);
        }

        protected String transfer(String... strings) {
            // 获取服务器数据
            return ApiRequests.moveToOpenSea(strings[0], strings[1], strings[2]);
        }

        protected void onTransferResult(String json) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (SessionManager.getInstance().handleResponseCode(context, json)) {
                try {
                    JSONObject object = new JSONObject(json);
                    // The server's "msg" text is shown whether or not the move succeeded. If "msg"
                    // or "result" is missing, the JSONException is caught and the screen stays
                    // open.
                    ToastUtil.showToast(object.getString("msg"));
                    if (object.getBoolean("result")) {
                        // Posts event code 31, with tag appended to the message, so that listeners
                        // elsewhere refresh their customer lists.
                        EventBus.getDefault().post(new StageStatistic(31, "把客户移入公海，刷新列表" + tag));
                        // The moved customer is removed from the local database before the screen
                        // closes.
                        CustomDao.getInstance(context).deleteCustom(custId);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }


    /**
     * Keeps a Boolean flag list parallel to entities, one flag per position, to show a single
     * checked row.
     */
    public class CustSeaAdapter extends BaseAdapter {
        Context context;
        List<CustSeaEntity> entities;
        List<Boolean> checked;

        /**
         * current is the openSeaId whose row should start checked.
         */
        public CustSeaAdapter(Context context, List<CustSeaEntity> lsResult, long current) {
            this.context = context;
            this.entities = lsResult;
            this.checked = new ArrayList<>();
            initChecked(lsResult, current);
        }

        private void initChecked(List<CustSeaEntity> lsResult, long current) {
            for (int i = 0; i < lsResult.size(); i++) {
                if (lsResult.get(i).openSeaId == current) {
                    // Inserting at index i is the same as appending here, because i counts up from
                    // 0 and checked starts empty.
                    checked.add(i, true);
                } else {
                    checked.add(i, false);
                }
            }
        }

        @Override
        public int getCount() {
            return entities == null ? 0 : entities.size();
        }

        @Override
        public Object getItem(int position) {
            return getEntity(position);
        }

        public CustSeaEntity getEntity(int position) {
            return entities.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, since entities carry no stable id used here.
            return position;
        }

        /**
         * 单选选中效果
         */
        public void toggleSelection(int position) {
            //先把所有选中置为未选中，然后设置当前为选中
            for (int i = 0; i < checked.size(); i++) {
                checked.set(i, false);
            }
            // The loop has just cleared every flag, so this test always finds false and the
            // clicked row always ends up checked; clicking it again keeps it checked.
            if (checked.get(position)) {
                checked.set(position, false);
            } else {
                checked.set(position, true);
            }
            // Redraws the visible rows so each check box follows the new flags.
            notifyDataSetChanged();
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Row views are inflated only when none is recycled; the holder travels in the view's
            // tag so reused rows skip the id lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_select_custsea, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final CustSeaEntity item = entities.get(position);
            holder.name.setText(item.openSeaName);
            // A claimLimit of 5 shows as "认领上限:5个", and a backTime of 30 shows as "回收期限:30天".
            holder.shangxian.setText(String.format("认领上限:%d个", item.claimLimit));
            holder.gcQx.setText(String.format("回收期限:%d天", item.backTime));
            // The check box is set in both branches so a recycled row does not keep the previous
            // row's state.
            if (checked.size() > 0) {
                if (checked.get(position)) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
            }


            return convertView;
        }

        /**
         * The fields are filled by ButterKnife.bind in the constructor, which looks each one up by
         * id in the row view.
         */
        class ViewHolder {
            @Bind(R.id.name)
            TextView name;
            @Bind(R.id.shangxian)
            TextView shangxian;
            @Bind(R.id.gc_qx)
            TextView gcQx;
            @Bind(R.id.checkBox)
            CheckBox checkBox;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }

    }
}
