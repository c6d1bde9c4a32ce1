/*
 * Lists the open seas available to the user and opens one on tap. onCreate binds the views,
 * registers with EventBus and, when online, starts LoadCustSeaTask. The task shows a loading
 * dialog, fetches the list with userId in the background, then on the main thread parses it into
 * custSeas, puts the count in the title and attaches a CustSeaAdapter. A StageStatistic event with
 * a count of 30 starts the same load again. A row tap passes that sea's openSeaId to
 * CustSeaListActivity.
 */
package com.zenmeza.cn.activity.custom;

import de.greenrobot.event.EventBus;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.common.PublishWebViewActivity;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.entity.CustSeaEntity;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.util.NetworkUtil;

import java.util.List;

/**
 * 客户公海activity
 */
public class CustomSeaActivity extends BaseActivity {
    @Bind(R.id.listview)
    ListView listview;

    @Bind(R.id.tv_error)
    TextView tv_error;

    /**
     * Replaced by each load; the adapter and onItemClick both index this list by row position.
     */
    private List<CustSeaEntity> custSeas;

    private CustSeaAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custsea);
        // Must come before any use of listview or tv_error, including the offline branch just
        // below.
        ButterKnife.bind(this);
        // onDestroy undoes this; without unregistering, the bus would keep delivering events to
        // this activity after it is gone.
        EventBus.getDefault().register(this);
        initBackButton();
        if(NetworkUtil.getInstance().checkNetworkOrToast(this)){
            new LoadCustSeaTask().execute(userId);//加载客户公海
        } else {
            // When offline, only the error text appears; a later qualifying StageStatistic event
            // can still start a load.
            tv_error.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.title_help)
    @Override
    public void onClick(View v) {
        // Opens the help page with a fixed title and the help text taken from resources.
        PublishWebViewActivity.start(context,"客户公海",getResources().getString(R.string.help_customsea));
    }

    /**
     * EventBus calls this method on the main thread because of its name, so starting a task and
     * touching views here is allowed.
     */
    public void onEventMainThread(StageStatistic stat) {
        Logger.logInfo(tag, stat.getAmount() + "");
        // Only a count of exactly 30 reloads the list; other events are just logged with their
        // amount.
        if(30==stat.getCount()){
            new LoadCustSeaTask().execute(userId);//加载客户公海
        }
    }

    @OnItemClick(R.id.listview)
    void onItemClick(int position) {
        Intent intent = new Intent(context,CustSeaListActivity.class);
        // openSeaId is sent as a string, and position maps straight into custSeas because the
        // adapter shows that same list.
        intent.putExtra("openSeaId",custSeas.get(position).openSeaId+"");
        startActivity(intent);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the bound fields, which is why showCustSeas checks listview and tv_error for null
        // when a task finishes late.
        ButterKnife.unbind(this);
        EventBus.getDefault().unregister(this);
    }

    private class LoadCustSeaTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            return fetchCustSeas(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showCustSeas(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is dismissed first thing in showCustSeas, whatever the response.
            showLoadingDialog();
        }

        protected String fetchCustSeas(String... params) {
            return ApiRequests.queryOpenSeaList(params[0]);
        }

        protected void showCustSeas(String json) {
            dismissProgressDialog();
            // When handleResponseCode returns false, the list and the title are left as they were.
            if (SessionManager.getInstance().handleResponseCode(context, json)) {
                    Gson gson = new Gson();
                    // The TypeToken lets Gson build a list of CustSeaEntity objects; the parsed
                    // list replaces the previous one.
                    custSeas = gson.fromJson(json,new TypeToken<List<CustSeaEntity>>(){}.getType());
                    // A non-empty list puts the count in the title, so three seas give 客户公海(3). An
                    // empty list resets the title and shows the error text.
                    if(custSeas.size()>0&&listview!=null){
                            setTitleText("客户公海("+custSeas.size()+")");
                            adapter = new CustSeaAdapter(context,custSeas);
                            if(listview!=null&&tv_error!=null){
                                listview.setVisibility(View.VISIBLE);
                                tv_error.setVisibility(View.GONE);
                                listview.setAdapter(adapter);
                            }
                    }else {
                        setTitleText("客户公海");
                        if(listview!=null&&tv_error!=null){
                            listview.setVisibility(View.GONE);
                            tv_error.setVisibility(View.VISIBLE);
                        }
                    }
            }
        }
    }

    /**
     * 客户公海适配器
     */
    public class CustSeaAdapter extends BaseAdapter {

        Context context;
        List<CustSeaEntity> custSeas;

        public CustSeaAdapter(Context context, List<CustSeaEntity> custSeas) {
            super();
            this.context = context;
            this.custSeas = custSeas;
        }

        @Override
        public int getCount() {
            return custSeas == null ? 0 : custSeas.size();
        }

        @Override
        public Object getItem(int i) {
            return getEntity(i);
        }

        public CustSeaEntity getEntity(int position) {
            return custSeas.get(position);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {

            ViewHolder viewHolder;

            // A row is inflated and bound only when no recycled view is offered; a recycled view
            // carries its holder in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_custsea, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            CustSeaEntity custSeaEntity = custSeas.get(position);

            // Shows the name with its customer count in brackets, so a custNum of 12 yields
            // name(12).
            viewHolder.name.setText(custSeaEntity.openSeaName+"("+custSeaEntity.custNum+")");
            // %d renders the number as a plain integer, so a claimLimit of 5 reads 认领上限:5个 and a
            // backTime of 7 reads 回收期限:7天.
            viewHolder.shangxian.setText(String.format("认领上限:%d个",custSeaEntity.claimLimit));
            viewHolder.gcQx.setText(String.format("回收期限:%d天", custSeaEntity.backTime));

            return convertView;
        }

        class ViewHolder {
            @Bind(R.id.name)
            TextView name;

            @Bind(R.id.shangxian)
            TextView shangxian;

            @Bind(R.id.gc_qx)
            TextView gcQx;

            ViewHolder(View view) {
                // Fills name, shangxian and gcQx through the holder's binder.
                ButterKnife.bind(this, view);
            }

        }
    }

}
