/*
 * Supplies an AdapterView with reminder rows built from RemindOfficeBean items, using one row
 * layout for four reminder kinds chosen by relationType: 13 and 14 for schedules, 18 and 19 for
 * work reports. getView recycles a row together with its ViewHolder through the view tag. It fills
 * the shared slots (one to four, extra, the work report block and the state label) differently for
 * each kind, and shows an unread marker based on state. A click marks the bean read in place,
 * posts it on the default EventBus, opens a detail screen and then runs a RequestTask.
 */
package com.zenmeza.cn.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.dynamic.WorkReportDynamicDetailActivity;
import com.zenmeza.cn.activity.schedule.ScheduleDetailActivity;
import com.zenmeza.cn.entity.Dynamic;
import com.zenmeza.cn.entity.RemindOfficeBean;
import com.zenmeza.cn.entity.Schedule;
import com.zenmeza.cn.util.RequestTask;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.wukong.screen.DensityUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

public class RemindOfficeAdater extends BaseAdapter {

    Context context;
    /**
     * Holds the list reference that was passed in, so the click handler's state change lands on
     * the caller's own beans; a null list is allowed and counts as empty.
     */
    List<RemindOfficeBean> remindList;
    /**
     * Passed unchanged as the first argument of every RequestTask started by a row click.
     */
    String userId;

    public RemindOfficeAdater(Context context, List<RemindOfficeBean> remindList, String userId) {
        this.context = context;
        this.userId = userId;
        this.remindList = remindList;
    }

    @Override public int getCount() {
        return remindList == null ? 0 : remindList.size();
    }

    /**
     * Returns null for every position; getView reads remindList directly, so anything that asks
     * the adapter for an item gets nothing. Every row also reports id 0 below.
     */
    @Override public Object getItem(int position) {
        return null;
    }

    @Override public long getItemId(int position) {
        return 0;
    }

    /**
     * Binds one row. A recycled view keeps whatever the previous row set, so each relationType
     * branch sets the visibility of the blocks it relies on. Any text or style a branch leaves
     * alone stays as the last row shown in that view left it.
     */
    @Override public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_office_remind, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // No null check is done here; getView is only asked for positions below getCount, which is
        // 0 when remindList is null.
        final RemindOfficeBean remind = remindList.get(position);
        holder.timeTv.setText(remind.createTime);

        //提醒类型，13-日程到点提醒，14-日程参与提醒，18-需我批阅的工作报告,19-我的工作报告
        if (13 == remind.relationType) {
            // Schedule due: the schedule content may wrap to three lines, and slots one to four
            // show participants, type, start and end time, while extraLayout and the work report
            // block are hidden.
            holder.itemClick.setBackgroundResource(R.drawable.bg_arrow5);
            holder.iconIv.setImageResource(R.drawable.icon_remind_sc);
            holder.titleTv.setText("日程到点");
            holder.titleTvCo.setText(remind.scheduleContent);
            holder.titleTvCo.setMaxLines(3);
            holder.twoLayout.setVisibility(View.VISIBLE);
            holder.threeLayout.setVisibility(View.VISIBLE);
            holder.fourLayout.setVisibility(View.VISIBLE);
            holder.stateTv.setVisibility(View.GONE);
            holder.extraLayout.setVisibility(View.GONE);
            holder.workReportLayout.setVisibility(View.GONE);

            // fourLayout is the last visible slot here, so it gets bottom padding of
            // DensityUtil.dpToPx(10.0F). The 14 branch resets this padding to 0, so a recycled row
            // does not carry it over.
            holder.fourLayout.setPadding(0, 0, 0, DensityUtil.dpToPx(10.0F));

            // oneTitle is made visible again because the 14 branch hides it, and this view may be
            // reused from such a row.
            holder.oneTitle.setVisibility(View.VISIBLE);
            holder.oneTitle.setText("参与人：");
            holder.oneContent.setText(StringUtil.nullToDefault(remind.scheduleJoinUserName));
            holder.twoTitle.setText("日程类型：");
            holder.twoContent.setText(remind.scheduleTypeName);
            holder.threeTitle.setText("开始时间：");
            holder.threeContent.setText(remind.scheduleStartDate);
            holder.fourTitle.setText("结束时间：");
            holder.fourContent.setText(remind.scheduleEndDate);

        } else if (14 == remind.relationType) {
            // Schedule participation: compared with 13, every detail moves one slot down because
            // slot one holds the content with its own label, which pushes the end time into
            // extraLayout.
            holder.itemClick.setBackgroundResource(R.drawable.bg_arrow5);
            holder.iconIv.setImageResource(R.drawable.icon_remind_sc);
            holder.titleTv.setText("日程参与");
            holder.titleTvCo.setText(remind.scheduleCreateUserName + remind.title);
            holder.titleTvCo.setMaxLines(1);
            holder.twoLayout.setVisibility(View.VISIBLE);
            holder.threeLayout.setVisibility(View.VISIBLE);
            holder.fourLayout.setVisibility(View.VISIBLE);
            holder.fourLayout.setVisibility(View.VISIBLE);
            holder.extraLayout.setVisibility(View.VISIBLE);
            holder.workReportLayout.setVisibility(View.GONE);
            holder.stateTv.setVisibility(View.GONE); // workreportState
            holder.fourLayout.setPadding(0, 0, 0, 0);

            // Html.fromHtml renders the label in grey #999999 and the content in the view's own
            // colour. oneTitle is hidden because the label already sits inside oneContent.
            String content = "<font color='#999999'>内容：</font>" + remind.scheduleContent;
            holder.oneContent.setText(Html.fromHtml(content));
            // No other branch resets this three-line limit, so a row recycled from a 14 row keeps
            // it on oneContent.
            holder.oneContent.setMaxLines(3);
            holder.oneTitle.setVisibility(View.GONE);
            holder.twoTitle.setText("参与人：");
            holder.twoContent.setText(StringUtil.nullToDefault(remind.scheduleJoinUserName));
            holder.threeTitle.setText("日程类型：");
            holder.threeContent.setText(remind.scheduleTypeName);
            holder.fourTitle.setText("开始时间：");
            holder.fourContent.setText(remind.scheduleStartDate);
            holder.extraTitle.setText("结束时间：");
            holder.extraContent.setText(remind.scheduleEndDate);

        } else if (18 == remind.relationType) {
            // Report awaiting my review: slots two to four and extraLayout are hidden, slot one
            // shows the report kind, and the work report block shows the content while its audit
            // parts stay hidden.
            holder.itemClick.setBackgroundResource(R.drawable.bg_arrow1);
            holder.iconIv.setImageResource(R.drawable.icon_remind_no_wr);
            holder.titleTv.setText("需我批阅的报告");
            holder.titleTvCo.setText(remind.workreportCreateUserName + remind.title);
            holder.titleTvCo.setMaxLines(1);
            holder.oneTitle.setText("类型：");
            holder.oneTitle.setVisibility(View.VISIBLE);
            {
                // workreportType 1, 2 and 3 choose the daily, weekly and monthly label. For
                // example, type 2 with workreportTimeStr "W3" shows "周报 W3"; the empty string adds
                // nothing. Any other type leaves oneContent as the recycled row had it.
                if (1 == remind.workreportType) {
                    holder.oneContent.setText("日报 " + "" + remind.workreportTimeStr);
                } else if (2 == remind.workreportType) {
                    holder.oneContent.setText("周报 " + "" + remind.workreportTimeStr);
                } else if (3 == remind.workreportType) {
                    holder.oneContent.setText("月报 " + "" + remind.workreportTimeStr);
                }
            }

            holder.twoLayout.setVisibility(View.GONE);
            holder.threeLayout.setVisibility(View.GONE);
            holder.fourLayout.setVisibility(View.GONE);
            holder.workReportLayout.setVisibility(View.VISIBLE);
            holder.extraLayout.setVisibility(View.GONE);
            holder.auditState.setVisibility(View.GONE);

            String content = "<font color='#999999'>内容：</font>" + remind.workreportContent;
            holder.content.setText(Html.fromHtml(content));
            holder.auditContent.setVisibility(View.GONE);
            holder.stateTv.setVisibility(View.VISIBLE);
            // stateTv shows 待批阅 in color_47b6f1 for workreportState 2 and 已批阅 in color_7bc254 for
            // 3. Any other value keeps the recycled view's previous text and colour.
            if (2 == remind.workreportState) {
                holder.stateTv.setText("待批阅");
                holder.stateTv.setTextColor(context.getResources().getColor(R.color.color_47b6f1));
            } else if (3 == remind.workreportState) {
                holder.stateTv.setText("已批阅");
                holder.stateTv.setTextColor(context.getResources().getColor(R.color.color_7bc254));
            }
        } else if (19 == remind.relationType) {
            // My own report: laid out like 18, but the title uses the marking user's name, and the
            // audit block with the score and review text replaces stateTv.
            holder.itemClick.setBackgroundResource(R.drawable.bg_arrow4);
            holder.iconIv.setImageResource(R.drawable.icon_remind_has_wr);
            holder.titleTv.setText("我的报告");
            holder.titleTvCo.setText(remind.workreportMarkUserName + remind.title);
            holder.titleTvCo.setMaxLines(1);

            holder.oneTitle.setText("类型：");
            holder.oneTitle.setVisibility(View.VISIBLE);
            if (1 == remind.workreportType) {
                holder.oneContent.setText("日报 " + "" + remind.workreportTimeStr);
            } else if (2 == remind.workreportType) {
                holder.oneContent.setText("周报 " + "" + remind.workreportTimeStr);
            } else if (3 == remind.workreportType) {
                holder.oneContent.setText("月报 " + "" + remind.workreportTimeStr);
            }

            holder.twoLayout.setVisibility(View.GONE);
            holder.threeLayout.setVisibility(View.GONE);
            holder.fourLayout.setVisibility(View.GONE);
            holder.stateTv.setVisibility(View.GONE); // workreportState
            holder.extraLayout.setVisibility(View.GONE);
            holder.workReportLayout.setVisibility(View.VISIBLE);
            // The review label is fixed to 已批阅 for every 19 row, whatever workreportMark holds.
            holder.auditState.setVisibility(View.VISIBLE);

            String content = "<font color='#999999'>内容：</font>" + remind.workreportContent;
            holder.content.setText(Html.fromHtml(content));
            holder.auditContent.setVisibility(View.VISIBLE);
            holder.auditStateTv.setVisibility(View.VISIBLE);

            holder.auditStateTv.setTextColor(context.getResources().getColor(R.color.color_7bc254));
            holder.auditStateTv.setText("已批阅");
            holder.ratingbar.setRating(remind.workreportMark);
            holder.auditContent.setText(remind.workreportMarkContent);
        }

        // Only state 0 hides the unread marker; 1 and any other value show it. INVISIBLE keeps the
        // marker's space, so the row does not shift between read and unread.
        if (remind.state == 1) {
            holder.circle.setVisibility(View.VISIBLE);
        } else if (remind.state == 0) {
            holder.circle.setVisibility(View.INVISIBLE);
        } else {
            holder.circle.setVisibility(View.VISIBLE);
        }

        // A new listener is set on every bind and replaces the one from the row this view showed
        // before, so the captured remind is always the bean at the current position.
        holder.itemClick.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {
                // 当前项设为已读
                remind.state = 0;
                // state is changed on the bean inside remindList, so the marker hides the next
                // time this row is bound; the same bean object is then posted to the default
                // EventBus. Nothing here redraws the list.
                EventBus.getDefault().post(remind);
                //提醒类型，13-日程到点提醒，14-日程参与提醒，18-需我批阅的工作报告,19-我的工作报告
                if (13 == remind.relationType) {
                    // Both 13 and 14 open ScheduleDetailActivity with a Schedule that carries only
                    // relationId as the schedule id and tipsId, passed as the "bean" extra. Only
                    // the 18 branch below adds isFlag.
                    Schedule schedule = new Schedule();
                    schedule.setScheduleId(remind.relationId);
                    schedule.setTipsId(remind.tipsId);
                    Intent intent = new Intent(context, ScheduleDetailActivity.class);
                    intent.putExtra("bean", schedule);
                    context.startActivity(intent);
                } else if (14 == remind.relationType) {
                    Schedule schedule = new Schedule();
                    schedule.setScheduleId(remind.relationId);
                    schedule.setTipsId(remind.tipsId);
                    Intent intent = new Intent(context, ScheduleDetailActivity.class);
                    intent.putExtra("bean", schedule);
                    context.startActivity(intent);
                } else if (18 == remind.relationType) {
                    Dynamic dynamic = new Dynamic();
                    // relationId + "" passes the id as a String; for example, 42 becomes "42".
                    dynamic.setDynId(remind.relationId + "");
                    Intent intent =
                            new Intent(context, WorkReportDynamicDetailActivity.class);
                    intent.putExtra("bean", dynamic);
                    intent.putExtra("isFlag", true);
                    context.startActivity(intent);
                } else if (19 == remind.relationType) {
                    Dynamic dynamic = new Dynamic();
                    dynamic.setDynId(remind.relationId + "");
                    Intent intent =
                            new Intent(context, WorkReportDynamicDetailActivity.class);
                    intent.putExtra("bean", dynamic);
                    context.startActivity(intent);
                }
                // Runs after any detail screen has started, and on every click, even when
                // relationType matches none of the four kinds. All three arguments are Strings;
                // for example, relationType 18 is sent as "18".
                new RequestTask().execute(userId, remind.relationId + "", "" + remind.relationType);
            }
        });
        return convertView;
    }

    /**
     * One instance exists per inflated row and is stored as that row's tag. ButterKnife.bind fills
     * its fields in the constructor, and they stay valid for every later reuse of that row.
     */
    static class ViewHolder {
        @Bind(R.id.time_tv) TextView timeTv;//时间
        @Bind(R.id.icon_iv) ImageView iconIv; //消息图标，不同的提醒类型，图片不同
        @Bind(R.id.circle) ImageView circle; //未读标记
        @Bind(R.id.title_tv) TextView titleTv; //标题
        @Bind(R.id.title_tv_co) TextView titleTvCo; //标题
        @Bind(R.id.one_title) TextView oneTitle; //内容标题，
        @Bind(R.id.one_content) TextView oneContent; //内容值，
        @Bind(R.id.two_title) TextView twoTitle; //内容标题，
        @Bind(R.id.two_content) TextView twoContent; //内容值，
        @Bind(R.id.three_title) TextView threeTitle; //内容标题，
        @Bind(R.id.three_content) TextView threeContent; //内容值，
        @Bind(R.id.four_title) TextView fourTitle; //内容标题，
        @Bind(R.id.four_content) TextView fourContent; //内容值，
        @Bind(R.id.two_layout) LinearLayout twoLayout; //relationType 14，13 显示,18不显示,19不显示
        @Bind(R.id.three_layout) LinearLayout threeLayout; //relationType 14，13 显示, 18不显示,19不显示
        @Bind(R.id.four_layout) LinearLayout fourLayout; //relationType 14，13 显示, 18不显示,19不显示
        @Bind(R.id.extra_layout) LinearLayout extraLayout; //relationType 14 显示
        @Bind(R.id.extra_title) TextView extraTitle;
        @Bind(R.id.extra_content) TextView extraContent;
        @Bind(R.id.state_tv) TextView stateTv; //relationType 18 显示
        @Bind(R.id.item_click) LinearLayout itemClick;
        @Bind(R.id.work_report_layout) LinearLayout workReportLayout;
        @Bind(R.id.audit_state) LinearLayout auditState;//审核信息
        @Bind(R.id.content) TextView content; //内容 relationType18-19 显示
        @Bind(R.id.audit_content) TextView auditContent; //workreportMarkContent relationType 19 显示
        @Bind(R.id.audit_state_tv) TextView auditStateTv; //relationType 19 显示
        @Bind(R.id.ratingbar) RatingBar ratingbar;//workreportMark 评分

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
