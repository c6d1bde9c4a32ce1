/*
 * Turns a list of approval reminders into list rows and makes each row open the matching approval
 * screen. getView reuses recycled rows through a ViewHolder kept in the row's tag. It sets the
 * type-specific labels, icon and background from auditType (1 contract, 2 order, 3 promotion), the
 * status text and colour from auditState, and the unread dot from state. A click sets the
 * reminder's state to 0 in place and posts the same bean on the default EventBus. It then starts
 * the detail activity for its type and runs a RequestTask with userId, relationId and
 * relationType.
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
import com.zenmeza.cn.activity.order.OrderNoApproveActivity;
import com.zenmeza.cn.activity.sales.NewSalesDetailActivity;
import com.zenmeza.cn.entity.RemindBean;
import com.zenmeza.cn.util.RequestTask;
import com.zenmeza.cn.util.StringUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

public class RemindMyAdater extends BaseAdapter {
	
	Context context;
	
	/**
	 * Kept by reference, not copied, so later changes the caller makes to this list are what
	 * getCount and getView read.
	 */
	List<RemindBean> reminds;

	/**
	 * Only used as the first argument of the RequestTask started on each click.
	 */
	String userId;
	
	public RemindMyAdater(Context context,List<RemindBean> reminds,String userId){
		this.context = context;
		this.userId = userId;
		this.reminds = reminds;
	}
	
	@Override
	public int getCount() {
		// A null list gives an empty list instead of an exception.
		return reminds == null?0:reminds.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position and getItemId returns 0; getView reads reminds directly,
		// so these are not used for binding.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a new row inflates the layout and binds a holder; a recycled row gets its holder
		// back from the tag.
		if(convertView == null){
			convertView = View.inflate(context, R.layout.item_my_remind_with_content, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		final RemindBean remind = reminds.get(position);
		holder.titleTvCo.setText(remind.createUserName +remind.title);
		holder.timeTv.setText(remind.createTime);
		
		// Because rows are recycled, an auditType other than 1, 2 or 3 leaves the icon, labels and
		// background this view last showed.
		if(1 == remind.auditType){
			holder.itemClick.setBackgroundResource(R.drawable.bg_arrow3);
			holder.iconIv.setImageResource(R.drawable.icon_remind_agreement);
			holder.titleTv.setText("合同审批");
			holder.oneTitle.setText("合同标题：");
			holder.oneContent.setText(StringUtil.nullToDefault(remind.orderTitle));
			holder.twoTitle.setText("合同编号：");
			holder.twoContent.setText(StringUtil.nullToDefault(remind.no));
		}else if(2 == remind.auditType){
			holder.itemClick.setBackgroundResource(R.drawable.bg_arrow2);
			holder.iconIv.setImageResource(R.drawable.icon_remind_order);
			holder.titleTv.setText("订单审批");
			holder.oneTitle.setText("订单标题：");
			holder.oneContent.setText(StringUtil.nullToDefault(remind.orderTitle));
			holder.twoTitle.setText("订单编号：");
			holder.twoContent.setText(StringUtil.nullToDefault(remind.no));
		}else if(3 == remind.auditType){
			holder.itemClick.setBackgroundResource(R.drawable.bg_arrow1);
			holder.iconIv.setImageResource(R.drawable.icon_remind_cuxiao);
			holder.titleTv.setText("促销审批");
			holder.oneTitle.setText("所属客户：");
			holder.oneContent.setText(StringUtil.nullToDefault(remind.custName));
			holder.twoTitle.setText("促销编号：");
			holder.twoContent.setText(StringUtil.nullToDefault(remind.no));
		}
		
		// State 1 hides the audit text, while states 2 and 3 show it; any other value keeps the
		// colour and visibility from the recycled row.
		if(remind.auditState == 1){
			holder.stateTv.setText("审批中");
			
			holder.stateTv.setTextColor(context.getResources().getColor(R.color.color_47b6f1));
			
			holder.auditContent.setVisibility(View.GONE);
		}else if(remind.auditState == 2){
			holder.stateTv.setText("已通过");
			
			holder.stateTv.setTextColor(context.getResources().getColor(R.color.color_7bc254));
			holder.auditContent.setVisibility(View.VISIBLE);
		}else if(remind.auditState == 3){
			holder.stateTv.setText("未通过");
			
			holder.stateTv.setTextColor(context.getResources().getColor(R.color.color_ff2222));
			holder.auditContent.setVisibility(View.VISIBLE);
		}
		
		// Set on every bind, even when hidden, so a recycled row never keeps another reminder's
		// audit text.
		holder.auditContent.setText(remind.audittxt);
		
		// Zero hides the dot but keeps its space; every nonzero state shows it, since both inner
		// branches do the same.
		if(remind.state == 0){
			holder.circle.setVisibility(View.INVISIBLE);
		}else{
			if(remind.state == 1){
				holder.circle.setVisibility(View.VISIBLE);
			}else{
				holder.circle.setVisibility(View.VISIBLE);
			}
		}
		
		// A new listener is set on each bind so the captured remind is the one now at this
		// position, not the reminder the recycled row showed before.
		holder.itemClick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mark as read, then open the matching approval detail
				remind.state = 0;
				// Subscribers receive this same object with state already 0.
				EventBus.getDefault().post(remind);
				
				if(1 == remind.auditType){
					AgreementApproveActivity.launch(context, remind.relationId);
				}else if(2 == remind.auditType){
					OrderNoApproveActivity.start(context, remind.relationId);
				}else if(3 == remind.auditType){
					NewSalesDetailActivity.start(context, remind.relationId);
				}
				
				new RequestTask().execute(userId,remind.relationId,remind.relationType);
				
			}
		});
		return convertView;
	}
	

	/**
	 * Holds a row's child views so getView does not search for them again. The holder is stored as
	 * the row's tag.
	 */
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
		@Bind(R.id.audit_content)
		TextView auditContent;
		
		@Bind(R.id.item_click)
		LinearLayout itemClick;
		
		ViewHolder(View view) {
			// Every @Bind id must exist in item_my_remind_with_content, because the binder uses
			// findRequiredView for each field.
			ButterKnife.bind(this, view);
		}
	}
}
