/*
 * Fetches the shipment records of one order from the server and lists them, opening a shipment
 * detail screen when one is tapped. The order arrives as a Serializable under the "bean" argument;
 * onViewCreated reads it and calls initViews. initViews empties fahuoList, binds an adapter over
 * it and starts LoadFahuoTask when the network check passes. The task queries with the stored
 * user's id and the order id in the background. On the UI thread it then appends the parsed
 * records to fahuoList and refreshes the adapter, or shows the no-data text when nothing comes
 * back.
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
import com.zenmeza.cn.activity.order.OrderShipmentsDetailActivitv;
import com.zenmeza.cn.adapter.OrderFaHuoAdapter;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.entity.Order;
import com.zenmeza.cn.entity.OrderFaHuo;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderFahuoFragment extends Fragment {
    private View rootView;
    private Context context;
    private TextView errorView;
    private ListView listView;
    OrderFaHuoAdapter adapter;
    private Order order;
    private List<OrderFaHuo> fahuoList = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // context is the host activity from getActivity; it is used for the adapter, the network
        // check, the user lookup and the detail intent.
        context = getActivity();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_orderdetail_list, null);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments must hold an Order under "bean"; if no arguments were set, getArguments
        // returns null and this line throws.
        order = (Order) getArguments().getSerializable("bean");
        initViews();
    }

    private void initViews() {
        errorView = (TextView) rootView.findViewById(R.id.tv_error);
        listView = (ListView) rootView.findViewById(R.id.listview);
        // fahuoList is a field that outlives the view, so it is emptied here; otherwise records
        // from an earlier view would be listed twice once the task appends again.
        fahuoList.clear();
        adapter = new OrderFaHuoAdapter(context, fahuoList);
        listView.setAdapter(adapter);

        // Offline, no task runs and the list stays hidden until the view is created again.
        if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
            new LoadFahuoTask().execute();
        } else {
            errorView.setText(R.string.net_error);
            errorView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores taps while nothing is loaded; the record comes from the adapter, which
                // wraps fahuoList.
                if(fahuoList.size() > 0){
                    OrderFaHuo bean = (OrderFaHuo)(((ListView)parent).getItemAtPosition(position));
                    if(bean != null){
                        Intent orderDetailIntent = new Intent(context, OrderShipmentsDetailActivitv.class);
                        orderDetailIntent.putExtra("fahuoBean",bean);
                        startActivity(orderDetailIntent);
                    }
                }
            }
        });
    }

    public class LoadFahuoTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            String result = null;
            // Runs on the background thread and reads the stored user and the order set in
            // onViewCreated.
            String userId = UserLoginDao.getInstance(context).getUser().getUserId();
            result = ApiRequests.queryOrderNotes(userId,order.getOrderId());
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
                // The whole body is parsed as a JSON array of records, with no wrapping object.
                List<OrderFaHuo> list = new Gson().fromJson(result, new TypeToken<List<OrderFaHuo>>() {
                }.getType());
                // A null or empty result hides the list and shows the no-data text in its place.
                if (list != null && list.size() > 0) {
                    fahuoList.addAll(list);
                    if (null == adapter) {
                        adapter = new OrderFaHuoAdapter(context, fahuoList);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    errorView.setText(R.string.load_no_data);
                    errorView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
