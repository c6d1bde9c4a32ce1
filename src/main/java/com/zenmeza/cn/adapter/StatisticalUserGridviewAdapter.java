/*
 * Shows StatisticalAnalysis entries as grid menu items with a name, an icon chosen by
 * statisticalAnalysisId and an action button. getView reuses recycled views through the ViewHolder
 * stored as their tag, inflating menu_list_item only for new ones, then fills the name and icon
 * for the entry at that position. It matches the hide grid adapter in every step except that the
 * button always gets the delete-button drawable.
 */
package com.zenmeza.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.StatisticalAnalysis;

import java.util.List;

public class StatisticalUserGridviewAdapter extends BaseAdapter {

    private Context context;
    private List<StatisticalAnalysis> analyses;

    public StatisticalUserGridviewAdapter(Context context, List<StatisticalAnalysis> analyses) {
        this.context = context;
        this.analyses = analyses;
    }

    @Override
    public int getCount() {
        // A null list counts as zero items, so getView is never called for it.
        return null == analyses ? 0 : analyses.size();
    }

    @Override
    public Object getItem(int position) {
        return analyses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated and its holder attached as the tag; recycled views skip the id
        // lookups.
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.menu_list_item, null);
            ViewHolder holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        StatisticalAnalysis analysis = analyses.get(position);
        if (null != analysis) {
            // The icon is made visible on every bind, so a reused view always shows it.
            holder.ivIcon.setVisibility(View.VISIBLE);
            holder.menuName.setText(analysis.statisticalAnalysisName);
            // The id picks one of seven drawables; an id outside "1" to "7", or a null id, sets
            // none, and the icon keeps its current image.
            if ("7".equals(analysis.statisticalAnalysisId)) {
                holder.ivIcon.setImageResource(R.drawable.analysis_sign_add);
            } else if ("6".equals(analysis.statisticalAnalysisId)) {
                holder.ivIcon.setImageResource(R.drawable.analysis_workreport);
            } else if ("5".equals(analysis.statisticalAnalysisId)) {
                holder.ivIcon.setImageResource(R.drawable.analysis_chance);
            } else if ("4".equals(analysis.statisticalAnalysisId)) {
                holder.ivIcon.setImageResource(R.drawable.analysis_huikuan);
            } else if ("3".equals(analysis.statisticalAnalysisId)) {
                holder.ivIcon.setImageResource(R.drawable.analysis_baifang);
            } else if ("2".equals(analysis.statisticalAnalysisId)) {
                holder.ivIcon.setImageResource(R.drawable.analysis_order);
            } else if ("1".equals(analysis.statisticalAnalysisId)) {
                holder.ivIcon.setImageResource(R.drawable.analysis_kehu);
            }
        }
        // Applied after the null check, so every item, even one with a null entry, shows the
        // delete drawable.
        holder.menuBtn.setImageResource(R.drawable.menu_btn_delete_bg);
        return convertView;
    }

    static class ViewHolder {
        @Bind(R.id.menu_btn)
        ImageView menuBtn;
        @Bind(R.id.menu_name)
        TextView menuName;
        @Bind(R.id.iv_icon)
        ImageView ivIcon;

        ViewHolder(View convertView) {  //ButterKnife提供的方法，在ViewHolder构造器中加入ButterKnife
            ButterKnife.bind(this, convertView);  //ButterKnife提供的方法，在ViewHolder构造器中加入ButterKnife
        }
    }
}
