/*
 * Shows CRM reminders as list rows and routes a tap on a row to a matching detail screen. getView
 * reuses rows through ViewHolder, picks a layout by relationType (15 to 17, 20, 21, 22 or 23) and
 * fills or hides the numbered title/content rows. A tap clears the reminder's state and posts it
 * on the default EventBus. It then opens a screen, either directly or, for type 23, after
 * DynamicDetailLoader fetches the record in the background. Finally it runs a RequestTask with the
 * session token.
 */
package com.zenmeza.cn.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.dynamic.DynamicDetailActivity;
import com.zenmeza.cn.activity.order.HuikuanPlanDetailActivity;
import com.zenmeza.cn.activity.order.HuikuanRecordDetailActivity;
import com.zenmeza.cn.activity.order.NewOrderDetailActivity;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.CRMRemind;
import com.zenmeza.cn.entity.Dynamic;
import com.zenmeza.cn.entity.ProceedsRecord;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.NumberFormatUtils;
import com.zenmeza.cn.util.RequestTask;
import com.zenmeza.cn.util.StringUtil;

import java.util.List;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * 提醒CRM
 */
public class RemindCRMAdater extends BaseAdapter {

	/**
	 * Inflates rows, resolves colors and starts the detail activities; each tap's
	 * DynamicDetailLoader receives this same context.
	 */
	Context context;
	/**
	 * Sent as the first parameter of both background tasks a tap can start.
	 */
	String token;
	/**
	 * Kept by reference rather than copied, so rows read whatever the caller's list holds when
	 * getView runs.
	 */
	List<CRMRemind> reminds;
	
	public RemindCRMAdater(Context context, List<CRMRemind> reminds,String token) {
		super();
		this.context = context;
		this.token = token;
		this.reminds = reminds;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView, whose reminds.get has no null check, is never
		// asked for a row from it.
		return reminds == null ? 0 : reminds.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for any position; getView reads rows straight from reminds, and the click
		// handler holds its own reference to the entry.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated and given a holder only when there is no view to recycle; otherwise
		// the holder kept as the tag is reused. Every branch below must therefore set each view it
		// relies on, because anything left unset keeps the previous item's value.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_crm_remind, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final CRMRemind remind = reminds.get(position);
		holder.timeTv.setText(remind.createTime);
		// Only states 1 and 0 change the dot; any other value leaves whatever visibility the
		// recycled row had. Example: state 1 shows it, and after a tap sets state to 0 the next
		// bind hides it.
		if(1 == remind.state){
			holder.circle.setVisibility(View.VISIBLE);
		} else if(remind.state == 0){
			holder.circle.setVisibility(View.INVISIBLE);
		}
		
		//==================================订单跟踪===================================================
		if(remind.relationType==15||remind.relationType==16||remind.relationType==17){
			holder.titleTvCo.setText(remind.orderTitle);
			
			holder.itemClick.setBackgroundResource(R.drawable.bg_arrow3);
            holder.iconIv.setImageResource(R.drawable.icon_remind_order_pro);
            
			holder.titleTv.setText("订单跟踪");
			holder.oneTitle.setText("客户名称：");
			holder.oneContent.setText(StringUtil.nullToDefault(remind.custName));
			
			holder.twoTitle.setText("订单编号：");
			holder.twoContent.setText(StringUtil.nullToDefault(remind.orderNo));
			holder.twoLayout.setVisibility(View.VISIBLE);
			
			holder.threeLayout.setVisibility(View.GONE);
			holder.fourLayout.setVisibility(View.GONE);
			holder.fiveLayout.setVisibility(View.GONE);
			holder.stateTv.setVisibility(View.VISIBLE);
			if ("15".equals(remind.orderState)) {
				holder.stateTv.setText("已出库");
				holder.stateTv.setTextColor(context.getResources().getColor(R.color.color_7bc254));
			} else if ("16".equals(remind.orderState)) {
				holder.stateTv.setText("已发货");
				holder.stateTv.setTextColor(context.getResources().getColor(R.color.color_47b6f1));
			} else if ("17".equals(remind.orderState)) {
				holder.stateTv.setText("已退货");
				holder.stateTv.setTextColor(context.getResources().getColor(R.color.color_ff2222));
			}
			
			holder.otherLayout.setVisibility(View.GONE);
			
		//==================================回款记录处理===================================================
		}else if(remind.relationType == 20){
			//回款记录-待确认
			holder.itemClick.setBackgroundResource(R.drawable.bg_arrow1);
            holder.iconIv.setImageResource(R.drawable.icon_pro_hk_e);
            
            holder.titleTvCo.setText(remind.custName);
            holder.titleTv.setText("待确认的回款记录");
			holder.oneTitle.setText("合同/订单：");
			holder.oneContent.setText(StringUtil.nullToDefault(remind.orderTitle));
			
			holder.twoTitle.setText("金额：");
			holder.twoContent.setText(NumberFormatUtils.formatCurrencyFromString(remind.money));
			
			holder.twoLayout.setVisibility(View.VISIBLE);
			holder.threeLayout.setVisibility(View.VISIBLE);
			holder.fourLayout.setVisibility(View.VISIBLE);
			holder.fiveLayout.setVisibility(View.VISIBLE);
			holder.threeTitle.setText("回款日期：");
			holder.threeContent.setText(StringUtil.nullToDefault(remind.date));
			
			holder.fourTitle.setText("期次：");
			holder.fourContent.setText(StringUtil.nullToDefault(remind.batchNo));
			// This hides row five again after it was made visible a few lines up, so type 20 ends
			// with rows one to four only.
			holder.fiveLayout.setVisibility(View.GONE);
			
            //1 已确认，0 待确认
            holder.stateTv.setVisibility(View.VISIBLE);
            // auditState is compared as a string: "1" gives 已确认 and "0" gives 待确认. Any other value
            // keeps the recycled label text while still showing the label.
            if("1".equals(remind.auditState)){
            	//已确认
            	holder.stateTv.setText("已确认");
            	holder.stateTv.setTextColor(context.getResources().getColor(R.color.color_7bc254));
            }else if("0".equals(remind.auditState)){
            	holder.stateTv.setText("待确认");
            	holder.stateTv.setTextColor(context.getResources().getColor(R.color.color_47b6f1));
            }
            holder.otherLayout.setVisibility(View.GONE);
			
		//==================================回款记录处理===================================================
		}else if(remind.relationType == 21){
			//我的回款记录
			holder.itemClick.setBackgroundResource(R.drawable.bg_arrow4);
            holder.iconIv.setImageResource(R.drawable.icon_pro_yqr);
			holder.titleTvCo.setText(remind.title);
            holder.titleTv.setText("我的回款记录");
			holder.oneTitle.setText("客户：");
			holder.oneContent.setText(StringUtil.nullToDefault(remind.custName));
			
			holder.twoTitle.setText("合同/订单：");
			holder.twoContent.setText(StringUtil.nullToDefault(remind.orderTitle));
			
			holder.twoLayout.setVisibility(View.VISIBLE);
			holder.threeLayout.setVisibility(View.VISIBLE);
			holder.fourLayout.setVisibility(View.VISIBLE);
			holder.fiveLayout.setVisibility(View.VISIBLE);
			holder.threeTitle.setText("金额：");
			holder.threeContent.setText(NumberFormatUtils.formatCurrencyFromString(remind.money));
			
			holder.fourTitle.setText("回款日期：");
			holder.fourContent.setText(StringUtil.nullToDefault(remind.date));
			
			holder.fiveTitle.setText("期次：");
			holder.fiveContent.setText(StringUtil.nullToDefault(remind.batchNo));
            
            holder.stateTv.setVisibility(View.GONE);
            holder.otherLayout.setVisibility(View.GONE);
        }
		//==================================回款计划处理===================================================
		else if(remind.relationType == 22){
			//回款计划
			holder.itemClick.setBackgroundResource(R.drawable.bg_arrow2);
            holder.iconIv.setImageResource(R.drawable.icon_pro_hkplan);
			holder.titleTvCo.setText(remind.custName);
            holder.titleTv.setText("回款计划");
			holder.oneTitle.setText("合同/订单：");
			holder.oneContent.setText(StringUtil.nullToDefault(remind.orderTitle));
			
			holder.twoTitle.setText("金额：");
			holder.twoContent.setText(NumberFormatUtils.formatCurrencyFromString(remind.money));
			
			holder.twoLayout.setVisibility(View.VISIBLE);
			holder.threeLayout.setVisibility(View.VISIBLE);
			holder.fourLayout.setVisibility(View.VISIBLE);
			holder.threeTitle.setText("计划日期：");
			holder.threeContent.setText(StringUtil.nullToDefault(remind.date));
			
			holder.fourTitle.setText("期次：");
			holder.fourContent.setText(StringUtil.nullToDefault(remind.batchNo));
			holder.fiveLayout.setVisibility(View.GONE);
			holder.otherLayout.setVisibility(View.GONE);
            
            holder.stateTv.setVisibility(View.VISIBLE);
            // The label text comes straight from remindTxt; only its color depends on isOut, with
            // one color for 1 and another for every other value.
            holder.stateTv.setText(remind.remindTxt);
			if(1 == remind.isOut){
				holder.stateTv.setTextColor(context.getResources().getColor(R.color.color_ff9e51));
			}else{
				holder.stateTv.setTextColor(context.getResources().getColor(R.color.color_47b6f1));
			}
        }
		//==================================回访处理===================================================
		else if(remind.relationType == 23){
			// 回访
			holder.itemClick.setBackgroundResource(R.drawable.bg_arrow6);
			holder.iconIv.setImageResource(R.drawable.icon_remind_hf_y);
			
			// 标题
			holder.titleTv.setText("回访时间");  
			holder.titleTvCo.setText(remind.remindValue);
			holder.oneTitle.setText("回访时间：");
			holder.oneContent.setText(remind.followTime);
			
			holder.twoLayout.setVisibility(View.VISIBLE);
			holder.threeLayout.setVisibility(View.VISIBLE);
			holder.fourLayout.setVisibility(View.VISIBLE);
			holder.fiveLayout.setVisibility(View.GONE);
			holder.otherLayout.setVisibility(View.VISIBLE);
			
			// Rows two and three were made visible above and are hidden here only when their value
			// is empty. Example: with no linked contact but a linked customer, rows one, three and
			// four show.
			if(StringUtil.isEmpty((Object) remind.relationContact)){
				holder.twoLayout.setVisibility(View.GONE);
			}else{
				holder.twoTitle.setText("关联联系人：");
				holder.twoContent.setText(StringUtil.nullToDefault(remind.relationContact));
			}
			
			if(StringUtil.isEmpty((Object) remind.relationCustName)){
				holder.threeLayout.setVisibility(View.GONE);
			}else {
				holder.threeTitle.setText("关联客户：");
				holder.threeContent.setText(StringUtil.nullToDefault(remind.relationCustName));
			}
			
			holder.fourTitle.setText("记录类型：");
			holder.fourContent.setText(remind.recordType);
			
			// String concatenation turns a null lastRecordContent into the literal text null.
			// Html.fromHtml renders the prefix in the color set by its font tag.
			String text = "<font color='#999999'>上次回访内容：</font>"+remind.lastRecordContent;
			holder.sixContent.setText(Html.fromHtml(text));
			holder.sixTitle.setVisibility(View.GONE);
			
			holder.sevenTitle.setText("上次回访时间：");
			holder.sevenContent.setText(StringUtil.nullToDefault(remind.lastRecordTime));
			 // followType values 7, 6, 5 and 3 pick the label; any other value keeps the recycled
			 // text, though the label is still shown.
			 if("7".equals(remind.followType)){
		        	holder.stateTv.setText("客户记录");  
		        }else if("6".equals(remind.followType)){
		        	holder.stateTv.setText("客户拜访");  
		        }else if("5".equals(remind.followType)){
		        	holder.stateTv.setText("联系人记录");  
		        }else if("3".equals(remind.followType)){
		        	holder.stateTv.setText("商机记录"); 
		        }
			holder.stateTv.setVisibility(View.VISIBLE);
			holder.stateTv.setTextColor(context.getResources().getColor(R.color.color_ff9e51));
		}
		
		// A new listener is set on every bind, replacing the one left by the row's previous item;
		// it captures the final remind, so a tap acts on the item currently shown.
		holder.itemClick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing state on the shared entity hides the dot the next time this row is
				// bound. It is set before the object is handed to EventBus.getDefault().post, so that call receives
				// the cleared state.
				remind.state = 0;  
				EventBus.getDefault().post(remind);
				
				if(remind.relationType==15||remind.relationType==16||remind.relationType==17){
					Intent intent = new Intent(context, NewOrderDetailActivity.class);
					// relationId is appended to an empty string, so a null relationId would be
					// sent as the text null.
					intent.putExtra("orderId", remind.relationId + "");
					context.startActivity(intent);
					
				}else{
					if(remind.relationType == 20){
						// 回款记录
						ProceedsRecord bean = new ProceedsRecord();
						bean.setAuditState(StringUtil.parseIntSafe(remind.auditState));
						bean.setRecordId(remind.relationId + "");
						Intent intent = new Intent(context,HuikuanRecordDetailActivity.class);
                        intent.putExtra("bean", bean);
                        // Types 20 and 21 open the same screen with the same kind of bean; only
                        // type 20 adds flag "1".
                        intent.putExtra("flag", "1");
                        context.startActivity(intent);
						
					}else if(remind.relationType == 21){
						ProceedsRecord bean = new ProceedsRecord();
						bean.setAuditState(StringUtil.parseIntSafe(remind.auditState));
						bean.setRecordId(remind.relationId + "");
						Intent intent = new Intent(context, HuikuanRecordDetailActivity.class);
						intent.putExtra("bean", bean);
						context.startActivity(intent);
						
					}else if(remind.relationType == 22){
						Intent intent = new Intent(context, HuikuanPlanDetailActivity.class);
						intent.putExtra("planId", remind.relationId + "");
						intent.putExtra("into_flag", "1");
						context.startActivity(intent);
						
					}else if(remind.relationType == 23){
						(new DynamicDetailLoader(context)).execute(new String[]{token, remind.relationId});
						
					}
				}
				
				// Runs after the navigation step on every tap, whatever the relationType, with id
				// and type as strings; for example {token, "123", "22"} for a plan.
				new RequestTask().execute(new String[]{token, remind.relationId + "", remind.relationType + ""});
			}
		});
		return convertView;
	}
	
	@SuppressWarnings("rawtypes")
	public class DynamicDetailLoader extends AsyncTask {
		private Context context;
		private LoadingDialog dialog;

		public DynamicDetailLoader(Context context) {
			this.context = context;
		}

		@Override
		protected String doInBackground(Object... params) {
			// execute received a String[] through the raw Object... parameter, which passes that
			// array itself rather than wrapping it, so the cast back to String[] holds.
			return fetchDetail((String[])params);
		}

		@Override
		protected void onPostExecute(Object result) {
			String res = (String)result;
			showResult(res);
		}

		protected String fetchDetail(String... params) {
			// params[0] is the token and params[1] the relationId, in the order the click handler
			// builds the array.
			return ApiRequests.queryDynamicComments(params[0], params[1]);
		}

		protected void showResult(String result) {
			// The dialog is closed first, so it goes away even when handleResponseCode rejects the
			// response or parsing fails.
			if(dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			
			if(SessionManager.getInstance().handleResponseCode(context, result)) {
				try {
					JSONObject jb = new JSONObject(result);
					Dynamic bean = JsonParser.parseDynamicObject(jb);
					
					// For type 2, refDynamic holds the referenced record as a JSON string, which
					// is parsed separately and attached to the bean. getInt and getString throw on
					// missing keys; the catch below only prints the trace, so no screen opens.
					if (jb.getInt("type") == 2) {
						String refJson = jb.getString("refDynamic");
						bean.setRefDynamic(JsonParser.parseDynamicObject(new JSONObject(refJson)));
					}
					
					Intent intent = new Intent(context, DynamicDetailActivity.class);
					intent.putExtra("bean", bean);
					context.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
			    }
			}
			super.onPostExecute(result);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = DialogManager.getInstance().showDialog(context);
		}
	}
	
	/**
	 * The fields are package-private because the binder class in this package assigns them
	 * directly; a private field would break that binder.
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
		@Bind(R.id.item_click)
		LinearLayout itemClick;
		@Bind(R.id.three_title)
		TextView threeTitle;
		@Bind(R.id.three_content)
		TextView threeContent;
		@Bind(R.id.four_title)
		TextView fourTitle;
		@Bind(R.id.four_content)
		TextView fourContent;
		@Bind(R.id.three_layout)
		LinearLayout threeLayout;
		@Bind(R.id.four_layout)
		LinearLayout fourLayout;
		@Bind(R.id.five_layout)
		LinearLayout fiveLayout;
		@Bind(R.id.five_title)
		TextView fiveTitle;
		@Bind(R.id.five_content)
		TextView fiveContent;
		@Bind(R.id.other_layout)
		LinearLayout otherLayout;
		@Bind(R.id.two_layout)
		LinearLayout twoLayout;
		@Bind(R.id.six_title)
		TextView sixTitle;
		@Bind(R.id.six_content)
		TextView sixContent;
		@Bind(R.id.seven_title)
		TextView sevenTitle;
		@Bind(R.id.seven_content)
		TextView sevenContent;

		/**
		 * Runs once per inflated row; recycled rows reuse the holder from the view tag and skip
		 * this binding.
		 */
		ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}
}
