/*
 * Lists sign-in points, showing each point's place name, address and allowed sign-in distance.
 * Rows are recycled through a ViewHolder stored as the view's tag. A null or empty point list
 * gives zero rows.
 */
package com.zenmeza.cn.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.SignPointBean;

import java.util.List;

public class SignPointListAdapter extends BaseAdapter {
    Context context;
    List<SignPointBean> points;

    public SignPointListAdapter(Context context, List<SignPointBean> points) {
        this.context = context;
        this.points = points;
    }

    @Override
    public int getCount() {
        return points != null && points.size() > 0 ? points.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return points.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sign_point, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        SignPointBean signPointBean = points.get(position);
        // A null or empty name or address is replaced by placeholder text meaning "no data yet".
        holder.tvTitle.setText(TextUtils.isEmpty(signPointBean.placeName)?"暂无数据":signPointBean.placeName);
        holder.tvAddress.setText(TextUtils.isEmpty(signPointBean.address)?"暂无数据":signPointBean.address);
        // %s accepts any distance value: a distance of 200 yields a label meaning "valid sign-in
        // range: 200 meters", and a null distance prints "null".
        holder.tvDistance.setText(String.format("有效签到范围：%s米",signPointBean.distance));

        return convertView;
    }

    static class ViewHolder {
        @Bind(R.id.tv_title)
        TextView tvTitle;
        @Bind(R.id.tv_address)
        TextView tvAddress;
        @Bind(R.id.tv_distance)
        TextView tvDistance;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
