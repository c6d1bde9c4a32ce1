/*
 * Lists map search points of interest, each with a title, an address line and a mark on the single
 * selected row. The selection is kept as one position. setSelectedPosition stores it and redraws,
 * so getView shows the mark only on that row.
 */
package com.zenmeza.cn.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.zenmeza.cn.R;

import java.util.List;

/**
 * Poi列表适配器
 */
public class PoiListAdapter extends BaseAdapter {
    
    private class PoiViewHolder {
        TextView titleView;
        TextView detailView;
        ImageView selectIcon;
    }
    
    private Context context;
    /**
     * Used as the address prefix when a point has no snippet.
     */
    private String city;
    private List<PoiItem> poiList = null;
    /**
     * A value of -1 means no row is selected, since no position equals it.
     */
    private int selectedPosition = -1;

    public PoiListAdapter(Context context, String city, List<PoiItem> poiList) {
        this.context = context;
        this.city = city;
        this.poiList = poiList;
    }

    @Override
    public int getCount() {
        return poiList.size();
    }

    @Override
    public Object getItem(int position) {
        return getPoi(position);
    }

    public PoiItem getPoi(int position) {
        return poiList.get(position);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        // Local to each call, so each bind uses the holder of the view it returns.
        PoiViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_location_poi, null);
            holder = new PoiViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.location_name_tv);
            holder.detailView = (TextView) convertView.findViewById(R.id.location_detail_tv);
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_select);
            
            convertView.setTag(holder);
        } else {
            holder = (PoiViewHolder) convertView.getTag();
        }

        PoiItem poiItem = poiList.get(position);
        // 设置位置信息名称
        holder.titleView.setText(poiItem.getTitle());
        // 设置详细地址
        if (!TextUtils.isEmpty(poiItem.getSnippet())) {
            holder.detailView.setText(poiItem.getSnippet() + poiItem.getTitle());
        } else {
            holder.detailView.setText(city + poiItem.getTitle());
        }
        if (position == selectedPosition) {
            holder.selectIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so rows do not shift when the
            // selection changes.
            holder.selectIcon.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }
    
    /**
     * 设置选择位置
     * @param position
     */
    public void setSelectedPosition(int position) {
        // The previously selected row loses its mark on the redraw, because only this position
        // matches.
        selectedPosition = position; 
        notifyDataSetChanged();
    }

}
