/*
 * Turns a list of RemindBean approval reminders into rows of item_my_remind. getView reuses a
 * recycled row through the ViewHolder kept in its tag, then sets icon, labels and colors from
 * auditType and auditState. It shows the action area only for pending items the user may approve,
 * and a dot for unread items. Both tap handlers change the bean they display: they mark it read,
 * post it on the default EventBus, open a screen chosen by auditType, and then start a RequestTask
 * for userId and the reminder's relation.
 */
package com.zenmeza.cn.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.order.AgreementApproveActivity;
import com.zenmeza.cn.activity.order.OrderExaminationActivity;
import com.zenmeza.cn.activity.order.OrderNoApproveActivity;
import com.zenmeza.cn.activity.sales.NewSalesDetailActivity;
import com.zenmeza.cn.entity.RemindBean;
import com.zenmeza.cn.util.RequestTask;
import com.zenmeza.cn.util.StringUtil;

import java.util.List;

import de.greenrobot.event.EventBus;

public class RemindAdater extends BaseAdapter {


    Context context;

    /**
     * Assigned by reference in the constructor; a null list is treated as empty by getCount.
     */
    List<RemindBean> reminds;
    /**
     * Sent as the first argument of the RequestTask started by either tap handler.
     */
    String userId;

    public RemindAdater(Context context, List<RemindBean> reminds, String userId) {
        this.context = context;
        this.userId = userId;
        this.reminds = reminds;
    }

    @Override
    public int getCount() {
        return reminds == null ? 0 : reminds.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a freshly inflated row gets a new holder; a recycled convertView already carries
        // one in its tag, which skips repeated id lookups.
        if (convertView == null) {
            convertView = View.inflate(context,
                    R.layout.item_my_remind, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Final so both click listeners capture this exact bean; setting its state from a listener
        // changes the element inside reminds itself.
        final RemindBean remind = reminds.get(position);
        holder.titleTvCo.setText(remind.createUserName + remind.title);
        holder.timeTv.setText(remind.createTime);

        // auditType selects the row style: 1 contract, 2 order, 3 promotion. Contracts and orders
        // show the order title as the first value, while promotions show the customer name
        // instead. In all three branches the second value is the number, and nullToDefault
        // substitutes a default for missing text.
        if (1 == remind.auditType) {//合同审核
            holder.itemClick.setBackgroundResource(R.drawable.bg_arrow3);
            holder.iconIv.setImageResource(R.drawable.icon_remind_agreement);
            holder.titleTv.setText("合同审批");
            holder.oneTitle.setText("合同标题：");
            holder.oneContent.setText(StringUtil.nullToDefault(remind.orderTitle));
            holder.twoTitle.setText("合同编号：");
            holder.twoContent.setText(StringUtil.nullToDefault(remind.no));
        } else if (2 == remind.auditType) {//订单审核
            holder.itemClick.setBackgroundResource(R.drawable.bg_arrow2);
            holder.iconIv.setImageResource(R.drawable.icon_remind_order);
            holder.titleTv.setText("订单审批");
            holder.oneTitle.setText("订单标题：");
            holder.oneContent.setText(StringUtil.nullToDefault(remind.orderTitle));
            holder.twoTitle.setText("订单编号：");
            holder.twoContent.setText(StringUtil.nullToDefault(remind.no));
        } else if (3 == remind.auditType) {//促销审核
            holder.itemClick.setBackgroundResource(R.drawable.bg_arrow1);
            holder.iconIv.setImageResource(R.drawable.icon_remind_cuxiao);
            holder.titleTv.setText("促销审批");
            holder.oneTitle.setText("所属客户：");
            holder.oneContent.setText(StringUtil.nullToDefault(remind.custName));
            holder.twoTitle.setText("促销编号：");
            holder.twoContent.setText(StringUtil.nullToDefault(remind.no));
        }
        // auditState maps to a status text with its own color resource: 1 pending, 2 approved, 3
        // rejected.
        if (remind.auditState == 1) {
            holder.stateTv.setText("审批中");
            holder.stateTv.setTextColor(context.getResources().getColor(R.color.color_47b6f1));
        } else if (remind.auditState == 2) {
            holder.stateTv.setText("已通过");
            holder.stateTv.setTextColor(context.getResources().getColor(R.color.color_7bc254));
        } else if (remind.auditState == 3) {
            holder.stateTv.setText("未通过");
            holder.stateTv.setTextColor(context.getResources().getColor(R.color.color_ff2222));
        }
        // The approve action is offered only when auditAuthority is 1 and the item is still
        // pending (auditState 1); for example, an approved item with authority 1 hides it with
        // GONE, freeing its space.
        if (remind.auditAuthority == 1 && remind.auditState == 1) {
            holder.clickLayout.setVisibility(View.VISIBLE);
        } else {
            holder.clickLayout.setVisibility(View.GONE);
        }
        //新旧消息的显示
        if (remind.state == 0) {
            // Only state 1 shows the dot; 0 and any other value use INVISIBLE, so the row layout
            // keeps the same shape whether read or unread.
            holder.circle.setVisibility(View.INVISIBLE);
        } else if (remind.state == 1) {
            holder.circle.setVisibility(View.VISIBLE);
        } else {
            holder.circle.setVisibility(View.INVISIBLE);
        }
        holder.itemClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //消息已读，通知刷新已读数据
                remind.state = 0;
                // state is cleared before posting, so subscribers receiving the bean already see
                // it as read.
                EventBus.getDefault().post(remind);
                if (1 == remind.auditType) {//合同审核
                    AgreementApproveActivity.launch(context, remind.relationId);
                } else if (2 == remind.auditType) {//订单审核
                    OrderNoApproveActivity.start(context, remind.relationId);
                } else if (3 == remind.auditType) {//促销审核
                    NewSalesDetailActivity.start(context, remind.relationId);
                }
                // Runs after the launch branch on every row tap, even for an auditType with no
                // matching screen.
                new RequestTask().execute(userId, remind.relationId, remind.relationType);
            }
        });
        // The action area opens OrderExaminationActivity for each type, but its type code differs
        // from auditType: contract (1) passes "2", order (2) passes "1", and promotion (3) passes
        // "3".
        holder.clickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remind.state = 0;
                EventBus.getDefault().post(remind);
                if (1 == remind.auditType) {//合同审核
                    OrderExaminationActivity.start(context, remind.relationId, "2");
                } else if (2 == remind.auditType) {//订单审核
                    OrderExaminationActivity.start(context, remind.relationId, "1");
                } else if (3 == remind.auditType) {//促销审核
                    OrderExaminationActivity.start(context, remind.relationId, "3");
                }
                new RequestTask().execute(userId, remind.relationId, remind.relationType);
            }
        });

        return convertView;
    }

    static class ViewHolder {
        @Bind(R.id.time_tv)
        TextView timeTv;
        @Bind(R.id.icon_iv)
        ImageView iconIv;
        @Bind(R.id.circle)
        ImageView circle;
        @Bind(R.id.title_tv)
        TextView titleTv;
        @Bind(R.id.title_tv_co)
        TextView titleTvCo;
        @Bind(R.id.one_title)
        TextView oneTitle;
        @Bind(R.id.one_content)
        TextView oneContent;
        @Bind(R.id.two_title)
        TextView twoTitle;
        @Bind(R.id.two_content)
        TextView twoContent;
        @Bind(R.id.state_tv)
        TextView stateTv;
        @Bind(R.id.click_layout)
        LinearLayout clickLayout;
        @Bind(R.id.item_click)
        LinearLayout itemClick;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
