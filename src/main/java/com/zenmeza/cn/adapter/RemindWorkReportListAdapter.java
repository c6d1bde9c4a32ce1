/*
 * Shows a list of work report reminders, one recycled row per RemindWorkReportList item. Each row
 * shows the author's name and head image, the report kind and period, the creation time and an
 * unread marker. getView keeps a ViewHolder as each row's tag and rewrites its views from the item
 * at that position.
 */
package com.zenmeza.cn.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zenmeza.cn.R;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.RemindWorkReportList;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.util.StringUtil;

import java.util.List;

/**
 * description : 提醒工作报告列表信息
 */
public class RemindWorkReportListAdapter extends BaseAdapter {

    private Context context;
    private List<RemindWorkReportList> workReports;

    public RemindWorkReportListAdapter(Context context, List<RemindWorkReportList> workReports) {
        this.context = context;
        this.workReports = workReports;
    }

    @Override
    public int getCount() {
        return workReports == null ? 0 : workReports.size();
    }

    /**
     * Returns the list entry itself; unlike getCount, it does not guard against a null list.
     */
    @Override
    public Object getItem(int position) {
        return workReports.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // The context must be an Activity because the inflater is taken from it through a
            // cast; any other Context throws ClassCastException here.
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_work_report_list, null);
            convertView.setTag(new ViewHolder(convertView));
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        RemindWorkReportList item = workReports.get(position);
        // A null item leaves the recycled row showing the previous item's content.
        if (item != null) {
            //state  1:未读  0:已读    circle_1  未读样式
            if ("1".equals(item.state)) {
                //未读
                holder.circle1.setVisibility(View.VISIBLE);
            } else if ("0".equals(item.state)) {
                //已读
                holder.circle1.setVisibility(View.GONE);
            }
            //用户名
            holder.tvUsername.setText(item.userName);
            //workType  类型:1，日报;2，周报;3，月报
            if ("1".equals(item.workType)) {
                // workType "1", "2" or "3" puts the daily, weekly or monthly label before dateStr;
                // for example, "2" with dateStr "W3" gives "周报 W3". Any other workType, like any
                // state other than "0" or "1", leaves the previous row's text or marker in place.
                holder.workReportTimeTwo.setText("日报 " + item.dateStr);
            } else if ("2".equals(item.workType)) {
                holder.workReportTimeTwo.setText("周报 " + item.dateStr);
            } else if ("3".equals(item.workType)) {
                holder.workReportTimeTwo.setText("月报 " + item.dateStr);
            }
            String createTime = item.createTime;
            holder.tvCreatetime.setText(StringUtil.isEmpty((Object) createTime) ? "" : createTime);
            //minPhoto  用户头像
            ImageLoaderHelper.loadHeadImage(context, AppConstants.ApiUrlBuilder.buildApiUrl(item.minPhoto), holder.workReportIcon);

        }
        return convertView;
    }

    static class ViewHolder {
        @Bind(R.id.work_report_icon)
        ImageView workReportIcon;
        @Bind(R.id.tv_username)
        TextView tvUsername;
        @Bind(R.id.circle_1)
        ImageView circle1;
        @Bind(R.id.tv_createtime)
        TextView tvCreatetime;
        @Bind(R.id.work_report_time_two)
        TextView workReportTimeTwo;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
