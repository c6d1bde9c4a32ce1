/*
 * Supplies the rows of a work report list, where each row shows the writer's name and head image,
 * two time texts and a review status tag. getView inflates a row only when no recycled view is
 * given and keeps the row's ViewHolder in the view's tag. It then refills the holder from the
 * report at that position. The adapter keeps the caller's list by reference, and the public
 * hideStatus flag turns off the status tag for every row.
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
import com.zenmeza.cn.entity.WorkReportList;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.config.AppConstants.ApiUrlBuilder;
import com.zenmeza.cn.util.StringUtil;

import java.util.List;

public class AllWorkReportListAdapter extends BaseAdapter {

    private Context context;
    private List<WorkReportList> reports;
    /**
     * Read on each getView call, so a change shows only once the rows are drawn again.
     */
    public boolean hideStatus = false;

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
        @Bind(R.id.work_report_status)
        TextView workReportStatus;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    public AllWorkReportListAdapter(Context context, List<WorkReportList> reports) {
        this.context = context;
        this.reports = reports;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list asks for no item or view.
        return (reports == null) ? 0 : reports.size();
    }

    @Override
    public Object getItem(int position) {
        return reports.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // The context is cast to Activity to reach its layout inflater, so the adapter must be
            // built with an Activity. With a null parent, the root's layout params are not
            // applied.
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_work_report_list,
                    null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        WorkReportList report = reports.get(position);
        if (report != null) {
            // The tag is made visible first because a recycled row may still be GONE from an
            // earlier report.
            viewHolder.workReportStatus.setVisibility(View.VISIBLE);
            // Only these two status strings show the tag, each with its own background colour. Any
            // other or null status, or hideStatus being set, hides the tag.
            if ("已批阅".equals(report.status) && !hideStatus) {
                viewHolder.workReportStatus.setText(report.status);
                viewHolder.workReportStatus.setBackgroundColor(context.getResources().getColor(R.color.color_7bc254));
            } else if ("待批阅".equals(report.status) && !hideStatus) {
                viewHolder.workReportStatus.setText(report.status);
                viewHolder.workReportStatus.setBackgroundColor(context.getResources().getColor(R.color.color_47b6f1));
            } else {
                viewHolder.workReportStatus.setVisibility(View.GONE);
            }
            viewHolder.circle1.setVisibility(View.GONE);
            viewHolder.tvUsername.setText(report.userName);
            viewHolder.workReportTimeTwo.setText(report.dateStr);
            String createtime = report.createTime;
            // An empty creation time shows as blank text.
            viewHolder.tvCreatetime.setText(
                    (StringUtil.isEmpty((Object) createtime)) ? "" : createtime);

            // 加载头像
            ImageLoaderHelper.loadHeadImage(context,
                    ApiUrlBuilder.buildApiUrl(report.minPhoto),
                    viewHolder.workReportIcon);
        }
        return convertView;
    }
}
