/*
 * Fetches the return records of one order and lists them, opening a return detail screen when one
 * is tapped. The order comes from the "bean" argument. onViewCreated empties tuihuoList before
 * initViews binds the adapter over it, installs the click handler and starts LoadTuihuoTask if the
 * network check passes. The task queries the order log with the stored user id and the order id.
 * It parses the body as a JSON array and appends the records on the UI thread, or shows a no-data
 * message when none arrive.
 */
package com.zenmeza.cn.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.order.OrderDetailTuihuoActivity;
import com.zenmeza.cn.adapter.OrderTuihuoAdapter;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.entity.Order;
import com.zenmeza.cn.entity.OrderTuihuo;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderTuihuoFragment extends Fragment {
    private Context context;
    private View rootView;
    private TextView errorView;
    ListView listView;

    private List<OrderTuihuo> tuihuoList = new ArrayList<>();

    OrderTuihuoAdapter adapter;

    private Order order;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // context is the host activity, used for the adapter, the network check, the user lookup
        // and the detail intent.
        context = getActivity();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_orderdetail_list, null);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The arguments must hold a serialized Order under "bean"; without arguments getArguments
        // returns null and this line throws.
        order = (Order) getArguments().getSerializable("bean");
        // Emptying the list before the adapter is built means each new view starts from an empty
        // list rather than one filled by an earlier view.
        tuihuoList.clear();
        initViews();
    }

    private void initViews() {
        errorView = (TextView) rootView.findViewById(R.id.tv_error);
        listView = (ListView) rootView.findViewById(R.id.listview);
        adapter = new OrderTuihuoAdapter(context, tuihuoList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Taps made before any record has loaded do nothing; the record is resolved
                // through the adapter that wraps tuihuoList.
                if(tuihuoList.size() > 0){
                    OrderTuihuo bean = (OrderTuihuo)(((ListView)parent).getItemAtPosition(position));
                    if(bean != null){
                        Intent orderDetailIntent = new Intent(context, OrderDetailTuihuoActivity.class);
                        // For this putExtra overload to compile, OrderTuihuo must be Serializable
                        // or Parcelable.
                        orderDetailIntent.putExtra("tuihuoBean",bean);
                        startActivity(orderDetailIntent);
                    }
                }
            }
        });
        // Offline, no task runs, and the network error replaces the list until the view is created
        // again.
        if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
            new LoadTuihuoTask().execute();
        } else {
            errorView.setText(R.string.net_error);
            errorView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    public class LoadTuihuoTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            String result = null;
            // Runs on the background thread, using the stored user and the order read in
            // onViewCreated.
            String userId = UserLoginDao.getInstance(context).getUser().getUserId();
            result = ApiRequests.queryOrderLog(userId, order.getOrderId());

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            handleResponse(result);
        }

        protected void handleResponse(String result) {
            try {
                if (!SessionManager.getInstance().handleResponseCode(context, result)) {
                    return;
                }
                // The body is parsed directly as a JSON array of records.
                List<OrderTuihuo> list = new Gson().fromJson(result, new TypeToken<List<OrderTuihuo>>() {
                }.getType());
                if (list != null && list.size() > 0) {
                    // Results are appended. The list is cleared only when the view is created.
                    tuihuoList.addAll(list);
                    if (null == adapter) {
                        adapter = new OrderTuihuoAdapter(context, tuihuoList);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // A null or empty result hides the list and shows a fixed text message rather
                    // than a string resource.
                    errorView.setText("暂无数据");
                    errorView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // Parse failures from Gson also land here and leave the list and the view
                // unchanged.
                e.printStackTrace();
            }
        }
    }
}
