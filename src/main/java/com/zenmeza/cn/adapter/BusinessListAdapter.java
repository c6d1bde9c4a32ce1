/*
 * Lists Business entries as rows showing the chance name, customer name, stage and formatted deal
 * amount. getView reuses recycled rows through a holder kept in each row's tag and fills every
 * field from the business at that position.
 */
package com.zenmeza.cn.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.Business;
import com.zenmeza.cn.util.NumberFormatUtils;

import java.util.List;

public class BusinessListAdapter extends BaseAdapter {
    Context context;
    List<Business> businesses;
    View nullDataView;

    /**
     * The context must be an Activity, because both inflations cast it to one.
     */
    public BusinessListAdapter(Context context,List<Business> businesses) {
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Only newly inflated rows get a holder; recycled rows reuse the one already stored in
            // their tag.
            convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.item_business_manage_list,null);
            BusinessListHolder viewHolder = new BusinessListHolder();
            viewHolder.titleView = (TextView)convertView.findViewById(R.id.item_business_manage_title);
            viewHolder.stageView = (TextView)convertView.findViewById(R.id.item_manager_stage);
            viewHolder.customNameView = (TextView)convertView.findViewById(R.id.item_custom_name);
            viewHolder.dealMoneyView = (TextView)convertView.findViewById(R.id.item_manager_dealmoney);

            convertView.setTag(viewHolder);
        }

        BusinessListHolder holder = (BusinessListHolder) convertView.getTag();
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
            // The amount text is compared with the literal "0". "0" leaves the field blank, while
            // "1500" is parsed to 1500.0 and passed to NumberFormatUtils.formatCurrency. "0.00"
            // does not equal "0", so it is formatted as well.
            if (!(String.valueOf(business.getDealMoney()).equals("0"))) {
                String moneyText = NumberFormatUtils.formatCurrency(Double.parseDouble(business.getDealMoney()));
                holder.dealMoneyView.setText(moneyText);
            } else {
                holder.dealMoneyView.setText("");
            }
        }
        return convertView;
    }

    private class BusinessListHolder {
        TextView titleView;
        TextView stageView;
        TextView customNameView;
        TextView dealMoneyView;

    }
}
