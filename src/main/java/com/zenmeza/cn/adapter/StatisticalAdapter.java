/*
 * Renders one row per StatisticalAnalysis entry, using each entry's statisticalAnalysisId, "1" to
 * "7", to choose an icon, a title, three labels and three values. The list fixes which rows appear
 * and in what order, while all figures come from one shared AnalysisBean supplied later through
 * setAnalysisBean, which triggers a redraw. getView inflates item_statistical once per new view,
 * caches its ViewHolder as the view's tag, and then fills the holder from the section of the bean
 * that matches the row's id.
 */
package com.zenmeza.cn.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.AnalysisBean;
import com.zenmeza.cn.entity.StatisticalAnalysis;
import com.zenmeza.cn.util.NumberFormatUtils;

import java.util.List;

public class StatisticalAdapter extends BaseAdapter {
    /**
     * Used only to obtain the LayoutInflater in getView.
     */
    private Context context;
    /**
     * Row source, held as the same list object that was passed in; a null list gives zero rows
     * through getCount.
     */
    private List<StatisticalAnalysis> analyses;
    /**
     * Shared figures for every row; it stays null until setAnalysisBean is called, and while it is
     * null getView writes nothing into the rows.
     */
    private AnalysisBean analysisBean;

    public StatisticalAdapter(Context context, List<StatisticalAnalysis> analyses){
        this.context = context;
        this.analyses = analyses;
    }

    /**
     * Stores the bean and calls notifyDataSetChanged so the attached list asks getView for its
     * visible rows again, this time with figures available.
     */
    public void setAnalysisBean(AnalysisBean bean){
        this.analysisBean = bean;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list is reported as zero rows, so the list view never calls getView for it.
        return null == analyses ? 0 : analyses.size();
    }

    @Override
    public Object getItem(int position) {
        // Indexes the list directly by position without a range check.
        return analyses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow the row's place in the list rather than
        // the entry itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a new view is inflated and bound; a recycled convertView already carries its holder
        // as its tag, so the id lookups run once per view, not once per row.
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_statistical,null);
            ViewHolder holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        // Reads the holder back from the tag, for new and recycled views alike.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        StatisticalAnalysis analysis = analyses.get(position);
        // When either the entry or the bean is null, nothing is set and the view is returned with
        // whatever content it already holds.
        if (null != analysis && null != analysisBean) {
            // Ids are compared as strings with the literal on the left, so a null id matches no
            // branch instead of throwing.
            if ("1".equals(analysis.statisticalAnalysisId)) {
                holder.itemAnalysisIamge.setBackgroundResource(R.drawable.analysis_kehu);
                holder.itemAnalysisTitle.setText("客户统计");
                holder.itemAnalysisTv1.setText("客户总数量： ");
                holder.itemAnalysisTv2.setText("本周新增客户： ");
                holder.itemAnalysisTv3.setText("昨日新增客户");
                // For this id the title and labels are set before the null check, so they show
                // even when the section is missing; only the values need getCustStatic, e.g. a
                // getAllsum() of 12 makes num1 read 12 followed by the unit.
                AnalysisBean.CustStaticEntity custStatic = analysisBean.getCustStatic();
                if (null != custStatic) {
                    holder.num1.setText(custStatic.getAllsum() + "个");
                    holder.num2.setText(custStatic.getWeeksum() + "个");
                    holder.num3.setText(custStatic.getDaysum() + "个");
                }
            } else if ("2".equals(analysis.statisticalAnalysisId)) {
                holder.itemAnalysisIamge.setBackgroundResource(R.drawable.analysis_order);
                // For ids "2" to "5" the title and labels are set inside the null check, so a
                // missing section leaves all of them untouched.
                AnalysisBean.OrderStaticEntity orderStatic = analysisBean.getOrderStatic();
                if (null != orderStatic) {
                    // Each label is HTML: the count sits inside a font tag, so Html.fromHtml draws
                    // it in its own color, #222222 for the first two and #a0a0a0 for the third; a
                    // getMonthsum() of 3 yields the label text, then 3 and the unit, colored.
                    String str1 = "本月新增： <font color='#222222'>" + orderStatic.getMonthsum() + "笔</font>";
                    String str2 = "本周新增： <font color='#222222'>" + orderStatic.getWeeksum() + "笔</font>";
                    String str3 = "昨日新增<font color='#a0a0a0'>" + orderStatic.getDaysum() + "笔</font>";
                    holder.itemAnalysisTitle.setText("签约统计");
                    holder.itemAnalysisTv1.setText(Html.fromHtml(str1));
                    holder.itemAnalysisTv2.setText(Html.fromHtml(str2));
                    holder.itemAnalysisTv3.setText(Html.fromHtml(str3));
                    // Amounts go through NumberFormatUtils.formatCurrency; the month and week
                    // values are wrapped in parentheses, the day value is not.
                    holder.num1.setText("(" + NumberFormatUtils.formatCurrency(orderStatic.getMonthamount()) + ")");
                    holder.num2.setText("(" + NumberFormatUtils.formatCurrency(orderStatic.getWeekamount()) + ")");
                    holder.num3.setText(NumberFormatUtils.formatCurrency(orderStatic.getDayamount()));
                }
            } else if ("3".equals(analysis.statisticalAnalysisId)) {
                holder.itemAnalysisIamge.setBackgroundResource(R.drawable.analysis_baifang);
                // Same layout as the "2" branch, but the values are per-person averages passed
                // through formatOneDecimal, with parentheses again only on the month and week
                // values.
                AnalysisBean.VisitStaticEntity visitStatic = analysisBean.getVisitStatic();
                if (null != visitStatic) {
                    String str1 = "本月总拜访： <font color='#222222'>" + visitStatic.getMonthsum() + "次</font>";
                    String str2 = "本周总拜访： <font color='#222222'>" + visitStatic.getWeeksum() + "次</font>";
                    String str3 = "昨日拜访<font color='#a0a0a0'>" + visitStatic.getDaysum() + "次</font>";
                    holder.itemAnalysisTitle.setText("拜访统计");
                    holder.itemAnalysisTv1.setText(Html.fromHtml(str1));
                    holder.itemAnalysisTv2.setText(Html.fromHtml(str2));
                    holder.itemAnalysisTv3.setText(Html.fromHtml(str3));
                    holder.num1.setText("(人均" + NumberFormatUtils.formatOneDecimal(visitStatic.getMonthavg()) + "次)");
                    holder.num2.setText("(人均" + NumberFormatUtils.formatOneDecimal(visitStatic.getWeekavg()) + "次)");
                    holder.num3.setText("人均" + NumberFormatUtils.formatOneDecimal(visitStatic.getDayavg()) + "次");
                }
            } else if ("4".equals(analysis.statisticalAnalysisId)) {
                holder.itemAnalysisIamge.setBackgroundResource(R.drawable.analysis_huikuan);
                // Same shape as the "2" branch, reading the proceeds section for counts and
                // currency amounts.
                AnalysisBean.ProceedsStaticEntity proceedsStatic = analysisBean.getProceedsStatic();
                if (null != proceedsStatic) {
                    String str1 = "本月回款： <font color='#222222'>" + proceedsStatic.getMonthsum() + "笔</font>";
                    String str2 = "本周回款： <font color='#222222'>" + proceedsStatic.getWeeksum() + "笔</font>";
                    String str3 = "昨日回款<font color='#a0a0a0'>" + proceedsStatic.getDaysum() + "笔</font>";
                    holder.itemAnalysisTitle.setText("回款统计");
                    holder.itemAnalysisTv1.setText(Html.fromHtml(str1));
                    holder.itemAnalysisTv2.setText(Html.fromHtml(str2));
                    holder.itemAnalysisTv3.setText(Html.fromHtml(str3));
                    holder.num1.setText("(" + NumberFormatUtils.formatCurrency(proceedsStatic.getMonthamount()) + ")");
                    holder.num2.setText("(" + NumberFormatUtils.formatCurrency(proceedsStatic.getWeekamount()) + ")");
                    holder.num3.setText(NumberFormatUtils.formatCurrency(proceedsStatic.getDayamount()));
                }
            } else if ("5".equals(analysis.statisticalAnalysisId)) {
                holder.itemAnalysisIamge.setBackgroundResource(R.drawable.analysis_chance);
                // Same shape as the "2" branch, reading the chance section for counts and currency
                // amounts.
                AnalysisBean.ChanceStaticEntity chanceStatic = analysisBean.getChanceStatic();
                if (null != chanceStatic) {
                    String str1 = "本月商机： <font color='#222222'>" + chanceStatic.getMonthsum() + "个</font>";
                    String str2 = "本周商机： <font color='#222222'>" + chanceStatic.getWeeksum() + "个</font>";
                    String str3 = "昨日商机<font color='#a0a0a0'>" + chanceStatic.getDaysum() + "个</font>";
                    holder.itemAnalysisTitle.setText("商机统计");
                    holder.itemAnalysisTv1.setText(Html.fromHtml(str1));
                    holder.itemAnalysisTv2.setText(Html.fromHtml(str2));
                    holder.itemAnalysisTv3.setText(Html.fromHtml(str3));
                    holder.num1.setText("(" + NumberFormatUtils.formatCurrency(chanceStatic.getMonthamount()) + ")");
                    holder.num2.setText("(" + NumberFormatUtils.formatCurrency(chanceStatic.getWeekamount()) + ")");
                    holder.num3.setText(NumberFormatUtils.formatCurrency(chanceStatic.getDayamount()));
                }
            } else if ("6".equals(analysis.statisticalAnalysisId)) {
                // Like id "1": fixed plain-text labels first, then three counts from
                // getNewWorkReportStatic, each followed by a unit.
                holder.itemAnalysisIamge.setBackgroundResource(R.drawable.analysis_workreport);
                holder.itemAnalysisTitle.setText("工作日报统计");
                holder.itemAnalysisTv1.setText("昨日提交： ");
                holder.itemAnalysisTv2.setText("昨日延后： ");
                holder.itemAnalysisTv3.setText("昨日未提交");
                AnalysisBean.NewWorkReportStatic newWorkReportStatic = analysisBean.getNewWorkReportStatic();
                if (null != newWorkReportStatic) {
                    holder.num1.setText(newWorkReportStatic.getLastdaySummitNum() + "人");
                    holder.num2.setText(newWorkReportStatic.getLastdayDelayNum() + "人");
                    holder.num3.setText(newWorkReportStatic.getLastdayNosummitNum() + "人");
                }
            }  else if ("7".equals(analysis.statisticalAnalysisId)) {
                // Like ids "1" and "6": fixed labels, then three user counts from
                // getAttendsignStatic, each followed by a unit.
                holder.itemAnalysisIamge.setBackgroundResource(R.drawable.analysis_sign_add);
                holder.itemAnalysisTitle.setText("移动签到统计");
                holder.itemAnalysisTv1.setText("本月签到：");
                holder.itemAnalysisTv2.setText("本周签到：");
                holder.itemAnalysisTv3.setText("昨日签到");
                AnalysisBean.AttendsignStatic attendsignStatic = analysisBean.getAttendsignStatic();
                if (null != attendsignStatic) {
                    holder.num1.setText(attendsignStatic.getMonthUserNum() + "人");
                    holder.num2.setText(attendsignStatic.getWeekUserNum() + "人");
                    holder.num3.setText(attendsignStatic.getDayUserNum() + "人");
                }
            }
        }
        // An id outside "1" to "7" matches no branch, so the view is returned unchanged.
        return convertView;
    }

    static class ViewHolder {
        @Bind(R.id.item_analysis_iamge)
        ImageView itemAnalysisIamge;
        @Bind(R.id.item_analysis_title)
        TextView itemAnalysisTitle;
        @Bind(R.id.item_analysis_tv_1)
        TextView itemAnalysisTv1;
        @Bind(R.id.num_1)
        TextView num1;
        @Bind(R.id.item_analysis_tv_2)
        TextView itemAnalysisTv2;
        @Bind(R.id.num_2)
        TextView num2;
        @Bind(R.id.num_3)
        TextView num3;
        @Bind(R.id.item_analysis_tv_3)
        TextView itemAnalysisTv3;

        ViewHolder(View convertView) {  //ButterKnife提供的方法，在ViewHolder构造器中加入ButterKnife
            ButterKnife.bind(this, convertView);  //ButterKnife提供的方法，在ViewHolder构造器中加入ButterKnife
        }
    }
}
