/*
 * Shows dictionary entries as text rows, with a rating area on each row when mode is 1. updateData
 * swaps in a new list and mode together and redraws, so the rating area follows the latest mode.
 */
package com.zenmeza.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.SysdictList;

import java.util.ArrayList;
import java.util.List;

/**
 * 字典类型的通用适配器
 */
public class SysdictAdapter<Holder> extends BaseAdapter {
    
     private Context context;
     
     private class SysdictViewHolder {
         TextView textView;
         ImageView barView;
         LinearLayout ratingLayout;
     }

     private List<SysdictList> items = new ArrayList<SysdictList>();
     /**
      * Starts at 0, which hides the rating area until updateData sets it to 1.
      */
     private int mode = 0; // 为1时显示评级布局

    public SysdictAdapter(Context context, List<SysdictList> items) {
        super();
        this.context = context;
        this.items = items;

    }

    /**
     * The list may be null, in which case getCount reports no rows.
     */
    public void updateData(List<SysdictList> items,int mode){
        this.items=items;
        this.mode = mode;
        this.notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return (items != null && items.size()>0)?items.size():0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // Local to each call, so each bind uses the holder of the view it returns.
        SysdictViewHolder holder = null;

        if(convertView == null){
            holder = new SysdictViewHolder();
            convertView  = LayoutInflater.from(context).inflate(R.layout.layout_addusertypeandrank_item, null);
            holder.textView = (TextView) convertView.findViewById(R.id.tv_text);
            holder.barView = (ImageView) convertView.findViewById(R.id.bar);
            holder.ratingLayout = (LinearLayout) convertView.findViewById(R.id.ll_rating);
            convertView.setTag(holder);
       }

       // The holder is read back from the tag whether the row was just inflated or recycled, since
       // both paths store it there.
       holder  = (SysdictViewHolder) convertView.getTag();

        if (items != null  && items.size()>0) {
            // Only mode 1 shows the rating layout, and any other value hides it. It is set on
            // every bind because rows are recycled.
            if(mode == 1) {
                // convertView.VISIBLE is the View constant, reached through an instance.
                holder.ratingLayout.setVisibility(convertView.VISIBLE);
            }else {
                holder.ratingLayout.setVisibility(convertView.GONE);
            }
            holder.textView.setText(items.get(position).getText());
        }
       
        return convertView;
    }
}
