/*
 * Lists the outbound records of the order held by the host OrderDetailActivity and opens a detail
 * screen for a tapped record. onAttach keeps the host, onCreateView inflates the list layout, and
 * onViewCreated then binds the list and installs the click handler, in that order. No network call
 * is made; all data comes from activity.getOrder().
 */
package com.zenmeza.cn.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.order.OrderDetailActivity;
import com.zenmeza.cn.activity.order.OrderOutStorageDetailActivity;
import com.zenmeza.cn.adapter.OrderChuKuAdapter;
import com.zenmeza.cn.entity.Order;
import com.zenmeza.cn.entity.OrderChuKu;

public class OrderChukuFragment extends Fragment {
    private View rootView;
    private TextView errorView;
    private ListView listView;

    OrderChuKuAdapter adapter;
    private Order order;
    private OrderDetailActivity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be an OrderDetailActivity; any other host throws
        // ClassCastException on attach.
        this.activity = (OrderDetailActivity) activity;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_orderdetail_list, null);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // bindList needs rootView from onCreateView and assigns listView, which
        // setItemClickListener then uses, so this order must be kept.
        bindList();
        setItemClickListener();
    }

    private void bindList() {
        errorView = (TextView) rootView.findViewById(R.id.tv_error);
        listView = (ListView) rootView.findViewById(R.id.listview);
        order = activity.getOrder();
        // A null or empty list gets no adapter: the no-data text is shown and the list is hidden.
        if(order.getChukuList() != null && order.getChukuList().size() > 0) {
            adapter = new OrderChuKuAdapter(activity, order.getChukuList());
            listView.setAdapter(adapter);
        } else {
            errorView.setText(R.string.load_no_data);
            errorView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    private void setItemClickListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap can only arrive when bindList showed the list, which it does only for a
                // non-empty record list, so getChukuList is not null here.
                if(order.getChukuList().size() > 0){
                    OrderChuKu bean = (OrderChuKu)(((ListView)parent).getItemAtPosition(position));
                    if(bean != null){
                        Intent orderDetailIntent = new Intent(activity, OrderOutStorageDetailActivity.class);
                        // For this putExtra overload to compile, OrderChuKu must be Serializable
                        // or Parcelable.
                        orderDetailIntent.putExtra("chukuBean",bean);
                        startActivity(orderDetailIntent);
                    }
                }
            }
        });
    }

}
