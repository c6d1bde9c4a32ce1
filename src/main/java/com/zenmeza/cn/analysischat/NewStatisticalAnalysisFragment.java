/*
 * Shows a dashboard of seven statistics cards (customers, signed orders, visits, payments,
 * opportunities, work reports, sign-ins) inside a pull-to-refresh scroll view. onCreateView
 * inflates the layout, and initViews adds the card container to the inner ScrollView, caches each
 * card's root view and fills in titles, icons, labels, units and colours. Whenever the fragment
 * resumes or becomes visible while the network is available, LoadAnalysisTask fetches JSON for
 * localUserId off the main thread and parses it into an AnalysisBean, and showAnalysis writes the
 * figures into the cached cards. Tapping a card opens its chart activity through onClick.
 */
package com.zenmeza.cn.analysischat;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;

import com.google.gson.Gson;
import com.zenmeza.cn.R;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.base.BaseFragment;
import com.zenmeza.cn.entity.AnalysisBean;
import com.zenmeza.cn.pulltorefresh.PullToRefreshScrollView;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.NumberFormatUtils;
import com.zenmeza.cn.net.SessionManager;

/**
 * The fragment itself is the click listener for every card, and showAnalysis relies on initViews
 * having already cached the seven card roots.
 */
public class NewStatisticalAnalysisFragment extends BaseFragment {

	/**
	 * Inner scrollable child of pullToRefreshScrollView, assigned in initViews; it holds the
	 * single card container.
	 */
	ScrollView scrollView;
	/**
	 * Annotated for ButterKnife, but onCreateView also assigns it directly by findViewById, so it
	 * is set before initViews and setupRefresh use it.
	 */
	@Bind(R.id.dynamic_detail_content) PullToRefreshScrollView pullToRefreshScrollView;

	/**
	 * Root views of the seven cards, cached in initViews; every card shares the same inner ids, so
	 * later lookups must start from these roots.
	 */
	private View customerLayout;		// 客户统计
	private View orderLayout;			// 签约统计
	private View visitLayout;			// 拜访统计
	private View paymentLayout;			// 回款统计
	private View opportunityLayout;		// 商机统计
	private View reportLayout;			// 工作报告统计
	private View signLayout;            // 移动签到签到统计

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The layout is inflated with no parent, so it is not attached here and its root layout
		// parameters are not applied; the returned view is attached by the fragment framework.
		View view = View.inflate(mContext, R.layout.fragment_new_statistical_analysis, null);
		// Assigned here so that initViews and setupRefresh, which both dereference it, can run
		// right after.
		pullToRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.dynamic_detail_content);
		// initViews must run before any load completes, because showAnalysis writes into the card
		// roots it caches.
		initViews();
		setupRefresh();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Data is reloaded on every resume; when no network is available nothing is requested and
		// the cards keep whatever they last showed.
		if (NetworkUtil.getInstance().isNetworkAvailable(mContext)) {
			// A fresh task is created each time because an AsyncTask instance can be executed only
			// once; localUserId is inherited from BaseFragment.
			new LoadAnalysisTask().execute(localUserId);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		Logger.logDebug(TAG, hidden + "");
		// Becoming visible again through hide/show switching does not call onResume, so the same
		// reload is triggered here.
		if (!hidden) {
			if (NetworkUtil.getInstance().isNetworkAvailable(mContext)) {
				new LoadAnalysisTask().execute(localUserId);
			}
		}
	}
	
	private void setupRefresh() {
		// The listener is built around this fragment; the end of every load is signalled back to
		// the view in handleResult.
		pullToRefreshScrollView.setOnRefreshListener(new PullRefreshListener(this));
	}

	public void initViews() {
		// Card container inflated without a parent; it becomes the ScrollView's content below.
		LinearLayout analysisLayout = (LinearLayout) View.inflate(mContext, R.layout.layout_statistical_analysis_analysis, null);
		
		// getRefreshableView returns the ScrollView wrapped by the pull-to-refresh view; the cards
		// go into that, not into the wrapper.
		scrollView = pullToRefreshScrollView.getRefreshableView();
		// Resets the position to the top before content is added.
		scrollView.smoothScrollTo(0, 0);
		scrollView.setVerticalScrollBarEnabled(false);
		
		pullToRefreshScrollView.setPullRefreshEnabled(true);
		
		// A ScrollView accepts only one direct child, so initViews can run only once per inflated
		// view; a second call on the same view would throw.
		scrollView.addView(analysisLayout);
		
		// Each id names one card inside analysisLayout; these seven roots are the only handles
		// later code keeps.
		customerLayout = analysisLayout.findViewById(R.id.layout_kehu);
		orderLayout = analysisLayout.findViewById(R.id.layout_order);
		visitLayout = analysisLayout.findViewById(R.id.layout_baifang);
		paymentLayout = analysisLayout.findViewById(R.id.layout_huikuan);
		opportunityLayout = analysisLayout.findViewById(R.id.layout_chance);
		reportLayout = analysisLayout.findViewById(R.id.layout_workreport);
		signLayout = analysisLayout.findViewById(R.id.layout_sign_add);
		
		// All seven cards route taps to this fragment's onClick, which tells them apart by the id
		// of the clicked card root.
		customerLayout.setOnClickListener(this);
		orderLayout.setOnClickListener(this);
		visitLayout.setOnClickListener(this);
		paymentLayout.setOnClickListener(this);
		opportunityLayout.setOnClickListener(this);
		reportLayout.setOnClickListener(this);
		signLayout.setOnClickListener(this);
		

		/*********************** 统计分析 *************************/
		/*********************** 客户统计 *************************/
		TextView tv_typename = (TextView) customerLayout.findViewById(R.id.item_analysis_title);
		// Every card repeats the same inner ids (item_analysis_title, item_analysis_tv_1..3,
		// num_1..3, unit_1..3), so each lookup starts from that card's root; starting from
		// analysisLayout would resolve to whichever card comes first. The customer card keeps
		// these labels and gets its counts in num_1 to num_3.
		tv_typename.setText("客户统计");
		View iv_typeicon = customerLayout.findViewById(R.id.item_analysis_iamge);
		iv_typeicon.setBackgroundResource(R.drawable.analysis_kehu);
		TextView tv_customer1 = (TextView) customerLayout.findViewById(R.id.item_analysis_tv_1);
		tv_customer1.setText("客户总数量: ");
		TextView tv_customer2 = (TextView) customerLayout.findViewById(R.id.item_analysis_tv_2);
		tv_customer2.setText("本周新增客户: ");
		TextView tv_customer3 = (TextView) customerLayout.findViewById(R.id.item_analysis_tv_3);
		tv_customer3.setText("昨日新增客户");
		TextView tv_customer3_num = (TextView) customerLayout.findViewById(R.id.num_3);
		// Yesterday's figure in num_3 gets a colour of its own on every card; num_1 and num_2 keep
		// whatever colour the layout gives them.
		tv_customer3_num.setTextColor(mContext.getResources().getColor(R.color.color_5fc8d8));
		TextView tv_customer1_unit = (TextView) customerLayout.findViewById(R.id.unit_1);
		tv_customer1_unit.setText("个");
		TextView tv_customer2_unit = (TextView) customerLayout.findViewById(R.id.unit_2);
		tv_customer2_unit.setText("个");
		TextView tv_customer3_unit = (TextView) customerLayout.findViewById(R.id.unit_3);
		tv_customer3_unit.setText("个");
		
		/*********************** 签约统计 *************************/
		TextView tv_typename1 = (TextView) orderLayout.findViewById(R.id.item_analysis_title);
		// The order card's three labels set here are placeholders: showAnalysis replaces them with
		// label plus count and puts amounts into num_1 to num_3, and no unit labels are set for
		// this card.
		tv_typename1.setText("签约统计");
		View iv_typeicon1 = orderLayout.findViewById(R.id.item_analysis_iamge);
		iv_typeicon1.setBackgroundResource(R.drawable.analysis_order);
		TextView tv_order1 = (TextView) orderLayout.findViewById(R.id.item_analysis_tv_1);
		tv_order1.setText("本月新增: ");
		TextView tv_order2 = (TextView) orderLayout.findViewById(R.id.item_analysis_tv_2);
		tv_order2.setText("本周新增: ");
		TextView tv_order3 = (TextView) orderLayout.findViewById(R.id.item_analysis_tv_3);
		tv_order3.setText("昨日新增: ");
		TextView tv_order3_num = (TextView) orderLayout.findViewById(R.id.num_3);
		tv_order3_num.setTextColor(mContext.getResources().getColor(R.color.color_cc3432));
		
		
		/*********************** 拜访统计 *************************/
		TextView tv_typename2 = (TextView) visitLayout.findViewById(R.id.item_analysis_title);
		// The visit card's labels are likewise replaced once data arrives, while its units stay as
		// set here and num_1 to num_3 carry per-person averages.
		tv_typename2.setText("客户拜访统计");
		View iv_typeicon2 = visitLayout.findViewById(R.id.item_analysis_iamge);
		iv_typeicon2.setBackgroundResource(R.drawable.analysis_baifang);
		TextView tv_visit1 = (TextView) visitLayout.findViewById(R.id.item_analysis_tv_1);
		tv_visit1.setText("本月总拜访: ");
		TextView tv_visit2 = (TextView) visitLayout.findViewById(R.id.item_analysis_tv_2);
		tv_visit2.setText("本周总拜访: ");
		TextView tv_visit3 = (TextView) visitLayout.findViewById(R.id.item_analysis_tv_3);
		tv_visit3.setText("昨日拜访: ");
		TextView tv_visit3_num = (TextView) visitLayout.findViewById(R.id.num_3);
		tv_visit3_num.setTextColor(mContext.getResources().getColor(R.color.color_7792d3));

		TextView tv_visit1_unit = (TextView) visitLayout.findViewById(R.id.unit_1);
		tv_visit1_unit.setText("次");
		TextView tv_visit2_unit = (TextView) visitLayout.findViewById(R.id.unit_2);
		tv_visit2_unit.setText("次");
		TextView tv_visit3_unit = (TextView) visitLayout.findViewById(R.id.unit_3);
		tv_visit3_unit.setText("次");
		
		/*********************** 回款统计 *************************/
		TextView tv_typename3 = (TextView) paymentLayout.findViewById(R.id.item_analysis_title);
		// Payment labels are rewritten by showAnalysis with a count appended; num_1 to num_3
		// receive formatted amounts.
		tv_typename3.setText("回款统计");
		View iv_typeicon3 = paymentLayout.findViewById(R.id.item_analysis_iamge);
		iv_typeicon3.setBackgroundResource(R.drawable.analysis_huikuan);
		TextView tv_proceeds1 = (TextView) paymentLayout.findViewById(R.id.item_analysis_tv_1);
		tv_proceeds1.setText("本月回款: ");
		TextView tv_proceeds2 = (TextView) paymentLayout.findViewById(R.id.item_analysis_tv_2);
		tv_proceeds2.setText("本周回款: ");
		TextView tv_proceeds3 = (TextView) paymentLayout.findViewById(R.id.item_analysis_tv_3);
		tv_proceeds3.setText("昨日回款: ");
		TextView tv_proceeds3_num = (TextView) paymentLayout.findViewById(R.id.num_3);
		tv_proceeds3_num.setTextColor(mContext.getResources().getColor(R.color.color_e9b14d));
		
		/*********************** 商机统计 *************************/
		TextView tv_typename4 = (TextView) opportunityLayout.findViewById(R.id.item_analysis_title);
		// The opportunity card follows the payment pattern: labels get counts, numbers get
		// amounts.
		tv_typename4.setText("商机统计");
		View iv_typeicon4 = opportunityLayout.findViewById(R.id.item_analysis_iamge);
		iv_typeicon4.setBackgroundResource(R.drawable.analysis_chance);
		TextView tv_chance1 = (TextView) opportunityLayout.findViewById(R.id.item_analysis_tv_1);
		tv_chance1.setText("本月商机总量: ");
		TextView tv_chance2 = (TextView) opportunityLayout.findViewById(R.id.item_analysis_tv_2);
		tv_chance2.setText("本周商机: ");
		TextView tv_chance3 = (TextView) opportunityLayout.findViewById(R.id.item_analysis_tv_3);
		tv_chance3.setText("昨日商机: ");
		TextView tv_chance3_num = (TextView) opportunityLayout.findViewById(R.id.num_3);
		tv_chance3_num.setTextColor(mContext.getResources().getColor(R.color.color_98b848));
		
		/*********************** 工作报告统计 *************************/
		TextView tv_typename6 = (TextView) reportLayout.findViewById(R.id.item_analysis_title);
		// Like the customer card, the work report card keeps these labels and shows bare counts in
		// num_1 to num_3 with fixed units.
		tv_typename6.setText("工作报告统计");
		View iv_typeicon6 = reportLayout.findViewById(R.id.item_analysis_iamge);
		iv_typeicon6.setBackgroundResource(R.drawable.analysis_workreport);
		TextView tv_work_report1 = (TextView) reportLayout.findViewById(R.id.item_analysis_tv_1);
		tv_work_report1.setText("本月报告: ");
		TextView tv_work_report2 = (TextView) reportLayout.findViewById(R.id.item_analysis_tv_2);
		tv_work_report2.setText("本周报告: ");
		TextView tv_work_report3 = (TextView) reportLayout.findViewById(R.id.item_analysis_tv_3);
		tv_work_report3.setText("昨日报告: ");
		TextView tv_work_report3_num = (TextView) reportLayout.findViewById(R.id.num_3);
		tv_work_report3_num.setTextColor(mContext.getResources().getColor(R.color.color_10cbd8));
		TextView tv_work_report1_unit = (TextView) reportLayout.findViewById(R.id.unit_1);
		tv_work_report1_unit.setText("个");
		TextView tv_work_report2_unit = (TextView) reportLayout.findViewById(R.id.unit_2);
		tv_work_report2_unit.setText("个");
		TextView tv_work_report3_unit = (TextView) reportLayout.findViewById(R.id.unit_3);
		tv_work_report3_unit.setText("个");
		
		/*********************** 移动签到统计 *************************/
        TextView tv_sign_add_typename = (TextView) signLayout.findViewById(R.id.item_analysis_title);
        // The sign-in card follows the same fixed-label pattern, with counts in num_1 to num_3.
        tv_sign_add_typename.setText("移动签到统计");
        View iv_sign_add_typeicon = signLayout.findViewById(R.id.item_analysis_iamge);
        iv_sign_add_typeicon.setBackgroundResource(R.drawable.analysis_sign_add);
        TextView tv_sign_add1 = (TextView) signLayout.findViewById(R.id.item_analysis_tv_1);
        tv_sign_add1.setText("本月签到: ");
        TextView tv_sign_add2 = (TextView) signLayout.findViewById(R.id.item_analysis_tv_2);
        tv_sign_add2.setText("本周签到: ");
        TextView tv_sign_add3 = (TextView) signLayout.findViewById(R.id.item_analysis_tv_3);
        tv_sign_add3.setText("昨日签到: ");
        TextView tv_sign_add3_num = (TextView) signLayout.findViewById(R.id.num_3);
        tv_sign_add3_num.setTextColor(mContext.getResources().getColor(R.color.color_7fb830));
        TextView sign_add1_unit = (TextView) signLayout.findViewById(R.id.unit_1);
        sign_add1_unit.setText("次");
        TextView sign_add2_unit = (TextView) signLayout.findViewById(R.id.unit_2);
        sign_add2_unit.setText("次");
        TextView sign_add3_unit = (TextView) signLayout.findViewById(R.id.unit_3);
        sign_add3_unit.setText("次");
		
	}
	
	/**
	 * Writes one AnalysisBean into the cached cards; it must run on the main thread after
	 * initViews. Every nested statistics object is dereferenced directly, so each must be present
	 * in the parsed JSON. Appending an empty string makes each count a String, so the CharSequence
	 * overload of setText is used. Cards with amounts put the count into the label and the amount
	 * into num_n: an order month sum of 3 makes item_analysis_tv_1 read the month label followed
	 * by "3 笔", num_1 and num_2 wrap formatted amounts in parentheses, and num_3 shows yesterday's
	 * amount bare.
	 */
	public void showAnalysis(AnalysisBean analysisBean) {
		// 客户统计
		((TextView)customerLayout.findViewById(R.id.num_1)).setText(analysisBean.getCustStatic().getAllsum() + "");
		((TextView)customerLayout.findViewById(R.id.num_2)).setText(analysisBean.getCustStatic().getWeeksum() + "");
		((TextView)customerLayout.findViewById(R.id.num_3)).setText(analysisBean.getCustStatic().getDaysum() + "");
		
		// 签约统计
		((TextView)orderLayout.findViewById(R.id.item_analysis_tv_1)).setText("本月新增: " + analysisBean.getOrderStatic().getMonthsum() + " 笔");
		((TextView)orderLayout.findViewById(R.id.item_analysis_tv_2)).setText("本周新增: " + analysisBean.getOrderStatic().getWeeksum() + " 笔");
		((TextView)orderLayout.findViewById(R.id.item_analysis_tv_3)).setText("昨日新增: " + analysisBean.getOrderStatic().getDaysum() + " 笔");
		((TextView)orderLayout.findViewById(R.id.num_1)).setText("(" + NumberFormatUtils.formatCurrency(analysisBean.getOrderStatic().getMonthamount()) + ")");
		((TextView)orderLayout.findViewById(R.id.num_2)).setText("(" + NumberFormatUtils.formatCurrency(analysisBean.getOrderStatic().getWeekamount()) + ")");
		((TextView)orderLayout.findViewById(R.id.num_3)).setText(NumberFormatUtils.formatCurrency(analysisBean.getOrderStatic().getDayamount()));
		
		// 客户拜访
		((TextView)visitLayout.findViewById(R.id.item_analysis_tv_1)).setText("本月总拜访: " + analysisBean.getVisitStatic().getMonthsum() + " 次");
		((TextView)visitLayout.findViewById(R.id.item_analysis_tv_2)).setText("本周总拜访: " + analysisBean.getVisitStatic().getWeeksum() + " 次");
		((TextView)visitLayout.findViewById(R.id.item_analysis_tv_3)).setText("昨日拜访: " + analysisBean.getVisitStatic().getDaysum() + " 次");
		((TextView)visitLayout.findViewById(R.id.num_1)).setText("(人均" + NumberFormatUtils.formatOneDecimal(analysisBean.getVisitStatic().getMonthavg()) + ")");
		((TextView)visitLayout.findViewById(R.id.num_2)).setText("(人均" + NumberFormatUtils.formatOneDecimal(analysisBean.getVisitStatic().getWeekavg()) + ")");
		// Only yesterday's visit average is rendered as HTML, so its per-person prefix shows in
		// grey #8a8c8e before the one-decimal value; the monthly and weekly averages are plain
		// text in parentheses.
		final String texts = "<font color='#8a8c8e'>人均</font>" + NumberFormatUtils.formatOneDecimal(analysisBean.getVisitStatic().getDayavg());
		((TextView)visitLayout.findViewById(R.id.num_3)).setText(Html.fromHtml(texts));
		
		// 回款统计
		((TextView)paymentLayout.findViewById(R.id.item_analysis_tv_1)).setText("本月回款: " + analysisBean.getProceedsStatic().getMonthsum() + " 笔");
		((TextView)paymentLayout.findViewById(R.id.item_analysis_tv_2)).setText("本周回款: " + analysisBean.getProceedsStatic().getWeeksum() + " 笔");
		((TextView)paymentLayout.findViewById(R.id.item_analysis_tv_3)).setText("昨日回款: " + analysisBean.getProceedsStatic().getDaysum() + " 笔");
		((TextView)paymentLayout.findViewById(R.id.num_1)).setText("(" + NumberFormatUtils.formatCurrency(analysisBean.getProceedsStatic().getMonthamount()) + ")");
		((TextView)paymentLayout.findViewById(R.id.num_2)).setText("(" + NumberFormatUtils.formatCurrency(analysisBean.getProceedsStatic().getWeekamount()) + ")");
		((TextView)paymentLayout.findViewById(R.id.num_3)).setText(NumberFormatUtils.formatCurrency(analysisBean.getProceedsStatic().getDayamount()));
		
		// 商机统计
		((TextView)opportunityLayout.findViewById(R.id.item_analysis_tv_1)).setText("本月商机: " + analysisBean.getChanceStatic().getMonthsum() + " 个");
		((TextView)opportunityLayout.findViewById(R.id.item_analysis_tv_2)).setText("本周商机: " + analysisBean.getChanceStatic().getWeeksum() + " 个");
		((TextView)opportunityLayout.findViewById(R.id.item_analysis_tv_3)).setText("昨日商机: " + analysisBean.getChanceStatic().getDaysum() + " 个");
		((TextView)opportunityLayout.findViewById(R.id.num_1)).setText("(" + NumberFormatUtils.formatCurrency(analysisBean.getChanceStatic().getMonthamount()) + ")");
		((TextView)opportunityLayout.findViewById(R.id.num_2)).setText("(" + NumberFormatUtils.formatCurrency(analysisBean.getChanceStatic().getWeekamount()) + ")");
		((TextView)opportunityLayout.findViewById(R.id.num_3)).setText(NumberFormatUtils.formatCurrency(analysisBean.getChanceStatic().getDayamount()));
		
		// 工作报告统计
		((TextView)reportLayout.findViewById(R.id.num_1)).setText(analysisBean.getWorkReportStatic().getAllsum() + "");
		((TextView)reportLayout.findViewById(R.id.num_2)).setText(analysisBean.getWorkReportStatic().getWeeksum() + "");
		((TextView)reportLayout.findViewById(R.id.num_3)).setText(analysisBean.getWorkReportStatic().getDaysum() + "");

        // 移动签到统计
        ((TextView)signLayout.findViewById(R.id.num_1)).setText(analysisBean.getAttendsignStatic().getAllsum() + "");
        ((TextView)signLayout.findViewById(R.id.num_2)).setText(analysisBean.getAttendsignStatic().getWeeksum() + "");
        ((TextView)signLayout.findViewById(R.id.num_3)).setText(analysisBean.getAttendsignStatic().getDaysum() + "");
	}

	@Override
	public void onClick(View arg0) {
		// The base class handling runs first for every click; the checks below only add
		// navigation.
		super.onClick(arg0);
		// Each card root id maps to one chart activity; a click on any other view gets only the
		// base handling.
		if (arg0.getId() == R.id.layout_kehu) {
			// No extras are put on the intent, so the chart activity receives nothing from this
			// fragment.
			Intent intent = new Intent(mContext, NewCustomTypeChartActivity.class);
			startActivity(intent);
		} else if (arg0.getId() == R.id.layout_order) {
			Intent intent = new Intent(mContext, NewOrderTypeChartActivity.class);
			startActivity(intent);
		} else if (arg0.getId() == R.id.layout_baifang) {
			Intent intent = new Intent(mContext, NewVisitTypeChartActivity.class);
			startActivity(intent);
		} else if (arg0.getId() == R.id.layout_huikuan) {
			Intent intent = new Intent(mContext, NewHuikuanTypeChartActivity.class);
			startActivity(intent);
		} else if (arg0.getId() == R.id.layout_chance) {
			Intent intent = new Intent(mContext, NewChanceTypeChartActivity.class);
			startActivity(intent);
		} else if (arg0.getId() == R.id.layout_workreport) {
			Intent intent = new Intent(mContext, NewWorkReportChartActivity.class);
			startActivity(intent);
		} else if (arg0.getId() == R.id.layout_sign_add) {
            Intent intent = new Intent(mContext, NewSignAddChartActivity.class);
            startActivity(intent);
        }
	}
	
	/************************************ 加载统计分析数据 *****************************************/
	class LoadAnalysisTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			// Runs on a worker thread; the raw response string is passed unchanged to
			// onPostExecute.
			return fetchAnalysis(params);
		}

		/**
		 * Runs on the main thread, which is why every view update happens in handleResult.
		 */
		protected void onPostExecute(String result) {
			handleResult(result);
		}
		
		protected String fetchAnalysis(String... params) {
			// Only the first argument is read, so execute must be given at least one value; both
			// callers pass localUserId.
			String userId = params[0];
			return ApiRequests.queryUserCalendar(userId);
		}
		
		protected void handleResult(String result) {
			super.onPostExecute(result);
			// The response is parsed and shown only when SessionManager accepts its response code;
			// otherwise the cards keep their previous values.
			if (SessionManager.getInstance().handleResponseCode(mContext, result)) {
				AnalysisBean bean = new Gson().fromJson(result, AnalysisBean.class);
				showAnalysis(bean);
			}
			// Both refresh indicators are reset whether or not the response was accepted, so a
			// pull gesture ends once any reply is handled.
			pullToRefreshScrollView.onPullDownRefreshComplete();
			pullToRefreshScrollView.onPullUpRefreshComplete();
		}
	}
	
}
