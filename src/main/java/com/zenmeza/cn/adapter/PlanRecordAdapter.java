/*
 * Binds plan records to rows showing the customer name and the customer address prefixed with
 * "地址:" ("address:").
 */
package com.zenmeza.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.MyPlanRecordBean;

import java.util.ArrayList;
import java.util.List;

public class PlanRecordAdapter extends BaseAdapter {
    
    public static int defaultCount = 0;
    /**
     * Static, so it holds the size of the list given to the most recently built instance and is
     * shared by every instance.
     */
    public static int count = 0;

     private Context context;
     /**
      * Reassigned on every getView call to the holder of the row being bound.
      */
     PlanRecordViewHolder holder = null;

     private List<MyPlanRecordBean> records = new ArrayList<MyPlanRecordBean>();
    
    static class PlanRecordViewHolder {
        TextView nameView;
        TextView addressView;
    }

    public PlanRecordAdapter(Context context, List<MyPlanRecordBean> records) {
        super();
        this.context = context;
        this.records = records;
        // The records list must be non-null here because its size is read directly.
        count = records.size();
    }

    @Override
    public int getCount() {
        // Returns 0 for a null or empty list.
        return (records != null && records.size()>0)?records.size():0;
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        
        if(convertView == null){
            holder = new PlanRecordViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_myrecorditem, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.user_name);
            holder.addressView = (TextView) convertView.findViewById(R.id.user_address);
            convertView.setTag(holder);
       }else {
           holder = (PlanRecordViewHolder) convertView.getTag();
       }
        
        if (records != null  && records.size()>0) {
            MyPlanRecordBean bean = records.get(position);
            // A null entry leaves the recycled row's earlier texts in place.
            if(bean != null){
                holder.nameView.setText(bean.getCustName());
                holder.addressView.setText("地址:"+bean.getCustAddress());
            }
        }
        
        return convertView;
    }


}
