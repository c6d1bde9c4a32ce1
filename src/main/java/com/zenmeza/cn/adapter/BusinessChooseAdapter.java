/*
 * Lists Business entries for picking one. Each row shows the chance name, customer name and stage,
 * with a check box ticked only on the row whose position equals selectedPosition. Callers set the
 * selection through setSelectedPosition; the adapter never changes it itself.
 */
package com.zenmeza.cn.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.Business;

import java.util.List;

public class BusinessChooseAdapter extends BaseAdapter {
    Context context;
    List<Business> businesses;
    /**
     * -1 matches no position, so no row is ticked until a selection is set.
     */
    private int selectedPosition = -1;
    View nullDataView;

    /**
     * The context must be an Activity, because both inflations cast it to one.
     */
    public BusinessChooseAdapter(Context context,List<Business> businesses) {
        this.context = context;
        this.businesses = businesses;
        nullDataView = ((Activity)context).getLayoutInflater().inflate(R.layout.layout_list_null_data,null);
    }

    @Override
    public int getCount() {
        return businesses.size();
    }

    @Override
    public Object getItem(int position) {
        return businesses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only stores the index. Ticks change once the caller calls notifyDataSetChanged and the rows
     * are bound again.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // New rows store their holder as the tag, and the shared code below reads that tag for
            // both new and recycled rows.
            convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.item_business_manage_choose_list,null);
            BusinessChooseHolder viewHolder = new BusinessChooseHolder();
            viewHolder.titleView = (TextView)convertView.findViewById(R.id.item_business_manage_title);
            viewHolder.stageView = (TextView)convertView.findViewById(R.id.item_manager_stage);
            viewHolder.customNameView = (TextView)convertView.findViewById(R.id.item_custom_name);
            viewHolder.checkBox = (CheckBox)convertView.findViewById(R.id.checkBox_adduser);
            convertView.setTag(viewHolder);
        }

        BusinessChooseHolder holder = (BusinessChooseHolder) convertView.getTag();
        Business business = businesses.get(position);
        if (business != null) {
            if (business.getChanceName() != null) {
                holder.titleView.setText(business.getChanceName());
            }
            if (business.getCustName() != null) {
                holder.customNameView.setText(business.getCustName());
            }
            // Stage 0 shows an empty label; any other stage shows its display text.
            if (!(business.getStage() == 0)) {
                holder.stageView.setText(business.getStageDisplay());
            } else {
                holder.stageView.setText("");
            }
            // Both branches set the box, so a recycled row does not keep the tick from the row it
            // showed before.
            if (selectedPosition == position){
                holder.checkBox.setChecked(true);
            }else {
                holder.checkBox.setChecked(false);
            }
        }
        return convertView;
    }

    private class BusinessChooseHolder {
        TextView titleView;
        TextView stageView;
        TextView customNameView;
        CheckBox checkBox;

    }
}
