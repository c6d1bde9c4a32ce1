/*
 * Binds orders to rows showing customer name, order title, order date and an audit-state label.
 * The label's text comes from the order's state string, and its background is picked by the
 * numeric audit state.
 */
package com.zenmeza.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.Order;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.StringUtil;

import java.util.List;

/**
 * 订单适配器
 */
public class OrderAdapter extends BaseAdapter {
    
    static class OrderViewHolder {
        TextView productView;
        TextView moneyView;
        TextView timeView;
        TextView stateView;
    }

     private Context context;
     /**
      * Reassigned on every getView call to the holder of the row being bound.
      */
     OrderViewHolder holder = null;

     /**
      * Must be non-null, because getCount reads its size without a null check.
      */
     private List<Order> orders;

    public OrderAdapter(Context context, List<Order> orders) {
        super();
        this.context = context;
        this.orders = orders;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        
        if(convertView == null){
            holder = new OrderViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_myordercheck, null);
            holder.productView = (TextView) convertView.findViewById(R.id.order_product_name);
            holder.moneyView = (TextView) convertView.findViewById(R.id.order_money);
            holder.timeView = (TextView) convertView.findViewById(R.id.order_time);
            holder.stateView = (TextView) convertView.findViewById(R.id.orderLogo);
            convertView.setTag(holder);
       }else {
           holder = (OrderViewHolder) convertView.getTag();
       }
        
        // Checks that the list is non-empty before reading by position.
        if (orders != null  && orders.size()>0) {
            Order myOrder = orders.get(position);
            int state = myOrder.getAuditState();
            // The product field shows the customer name, and the money field shows the order
            // title.
            holder.productView.setText(myOrder.getCustName());
            holder.moneyView.setText(myOrder.getOrderTitle());
            // An empty date is passed through unchanged; any other date is formatted by
            // DateUtils.formatShortDateMinute.
            String time =StringUtil.isEmpty(myOrder.getOrderDate())?myOrder.getOrderDate(): DateUtils.formatShortDateMinute(myOrder.getOrderDate());
            holder.timeView.setText(time);
       
            // States 1 and 2 share one background and state 3 gets another. For any other state,
            // the label keeps whatever the recycled row last set.
            if(state ==2 ||state==1){
                holder.stateView.setText(myOrder.getState());
                holder.stateView.setBackgroundResource(R.drawable.ic_audit_frag_bg);
            }else if(state==3)
            {
                holder.stateView.setText(myOrder.getState());
                holder.stateView.setBackgroundResource(R.drawable.ic_audit_frag_is_bg);
            }
        }
        
        return convertView;
    }


}
