/*
 * Lists measurement units, treating the first entry as the default unit. Every other row shows how
 * many default units it equals, using that entry's base conversion value. The order of the list
 * therefore decides which unit is the base.
 */
package com.zenmeza.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.MeasureName;

import java.util.ArrayList;
import java.util.List;

/**
 * 计量单位适配器
 */
public class MeasureNameAdapter extends BaseAdapter {
    
     private Context context;
     /**
      * Reassigned on every getView call to the holder of the row being bound.
      */
     MeasureViewHolder holder = null;

    static class MeasureViewHolder {
        TextView nameView;
        TextView unitView;
     }
    
    private List<MeasureName> measureNames = new ArrayList<MeasureName>();
    private int selectedPosition = 0; //选中的位置
    
    public MeasureNameAdapter(Context context, List<MeasureName> measureNames) {
        super();
        this.context = context;
        this.measureNames = measureNames;
    }

    /**
     * Replaces the list and redraws. getCount reads the new list, so passing null shows no rows.
     */
    public void setMeasureNames(List<MeasureName> list) {
        this.measureNames = list;
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Returns 0 for a null or empty list, so getView is never asked for a row.
        return (measureNames != null && measureNames.size()>0)?measureNames.size():0;
    }

    @Override
    public Object getItem(int position) {
        return measureNames.get(position);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        
        if(convertView == null){
            holder = new MeasureViewHolder();
            convertView  = LayoutInflater.from(context).inflate(R.layout.layout_mesurename_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_text);
            holder.unitView = (TextView) convertView.findViewById(R.id.tv_text_two);
            convertView.setTag(holder);
       }else {
           holder = (MeasureViewHolder) convertView.getTag();
       }
        
        if (measureNames != null  && measureNames.size()>0) {
            holder.nameView.setText(measureNames.get(position).getMeasureName());
            // Row 0 is labelled as the default unit instead of showing a conversion.
            if(position == 0){
                holder.unitView.setText("(默认计量单位)");
            }else {
                // A whole number such as 12.0 prints as "12" once the trailing ".0" is cut, while
                // 2.5 stays "2.5".
                String str = String.valueOf(measureNames.get(position).getBaseMeasureConvert());
                if(str.endsWith(".0")){
                    str =str.substring(0, str.length()-2);
                }
                // For a unit "box" worth 12 of a default unit "piece", this reads "(1box =
                // 12piece)". The right-hand unit is always row 0's name.
                holder.unitView.setText("(1"+measureNames.get(position).getMeasureName()+" = "+str+measureNames.get(0).getMeasureName()+")");
            }
        }
       
        return convertView;
    }
}
