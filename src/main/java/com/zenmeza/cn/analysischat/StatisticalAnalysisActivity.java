/*
 * Shows a statistics page of seven cards (customers, signings, visits, payments, opportunities,
 * work reports and mobile sign-ins) inside a pull-to-refresh scroll container, and opens a chart
 * screen for whichever card is tapped. onCreate inflates the page, and initViews builds the cards
 * and fills in their fixed labels, icons, colours and units. If the network is available it then
 * asks the container to refresh and attaches the refresh listener. LoadAnalysisTask fetches a JSON
 * string off the UI thread, validates it, parses it into an AnalysisBean and passes it to
 * bindAnalysisData, which writes the figures into the cards built by initViews.
 */
package com.zenmeza.cn.analysischat;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.entity.AnalysisBean;
import com.zenmeza.cn.network.ApiClient;
import com.zenmeza.cn.pulltorefresh.PullToRefreshScrollView;
import com.zenmeza.cn.utils.NetworkUtil;
import com.zenmeza.cn.utils.NumberFormatter;
import com.zenmeza.cn.utils.ResponseValidator;

/**
 * 统计分析
 */

public class StatisticalAnalysisActivity extends BaseActivity {

	// 下拉刷新加载控制器
	PullToRefreshScrollView refreshScrollContainer;

	/**
	 * The seven card roots. Each card uses the same child IDs (item_analysis_title,
	 * item_analysis_tv_1..3, num_1..3, unit_1..3), so every child lookup must go through its own
	 * card view rather than the activity.
	 */
	private View orderLayout;
	private View customerLayout;
	private View visitLayout;
	private View paymentLayout;
	private View chanceLayout;
	private View workReportLayout;
	private View signAddLayout;

	/**
	 * The inner view of refreshScrollContainer, which hosts the inflated card list.
	 */
	ScrollView scrollView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set before initBaseViews and initViews, because both look up
		// views in it.
		setContentView(getLayoutId());
		initBaseViews();
		// Assigns refreshScrollContainer and the card fields, so it must run before the refresh
		// below and before any call to bindAnalysisData.
		initViews();

		// 判断网络,如果有网络,则直接刷新
		if (NetworkUtil.getInstance().isNetworkAvailable(this)) {
			// Starts a refresh only when a network is reported. Without one, the cards keep the
			// placeholder labels from initViews until the user pulls.
			refreshScrollContainer.doPullRefreshing(true, 500L);
		}

		// The listener is attached after the automatic refresh has been requested, and only once
		// per onCreate.
		setupRefreshListener();

	}
	/**
	 * Hands this activity to PullRefreshListener2, which runs whenever the container reports a
	 * pull.
	 */
	private void setupRefreshListener() {
		// 设置下拉加载回调
		refreshScrollContainer
				.setOnRefreshListener(new PullRefreshListener2(this));
	}

	/**
	 * Layout that onCreate passes to setContentView, and that must contain R.id.content and
	 * R.id.title_add_more.
	 */
	public int getLayoutId() {
		return R.layout.activity_new_statistical_analysis;
	}

	/**
	 * Builds the static part of every card. The signing, visit, payment and opportunity cards have
	 * their tv_1..3 labels replaced later by bindAnalysisData. The customer, work report and
	 * sign-in cards keep these labels, and only their num_* values change.
	 */
	public void initViews() {
		// The refreshable container declared in the activity layout. The inner ScrollView is
		// obtained from it.
		refreshScrollContainer = ((PullToRefreshScrollView) findViewById(R.id.content));
		findViewById(R.id.title_add_more).setOnClickListener(
				new AddMoreClickListener(this));

		// Inflated with no parent, so the card list is attached only by the addView call below.
		LinearLayout baseLinearLayout = (LinearLayout) View.inflate(context,
				R.layout.layout_statistical_analysis_analysis, null);
		// getRefreshableView returns a generic view, and the cast relies on this container
		// wrapping a ScrollView.
		scrollView = (ScrollView) this.refreshScrollContainer
				.getRefreshableView();
		// Resets the scroll position to the top and hides the scrollbar before the content is
		// attached.
		scrollView.smoothScrollTo(0, 0);
		scrollView.setVerticalScrollBarEnabled(false);
		refreshScrollContainer.setPullRefreshEnabled(true);
		// A ScrollView takes only one direct child, so every card has to live inside this one
		// LinearLayout.
		scrollView.addView(baseLinearLayout);

		// The cards are found inside the inflated list, not the activity layout, because that is
		// where the layout_* IDs are declared.
		customerLayout = baseLinearLayout.findViewById(R.id.layout_kehu);
		orderLayout = baseLinearLayout.findViewById(R.id.layout_order);
		visitLayout = baseLinearLayout.findViewById(R.id.layout_baifang);
		paymentLayout = baseLinearLayout.findViewById(R.id.layout_huikuan);
		chanceLayout = baseLinearLayout.findViewById(R.id.layout_chance);
		workReportLayout = baseLinearLayout.findViewById(R.id.layout_workreport);
		signAddLayout = baseLinearLayout.findViewById(R.id.layout_sign_add);

		// All seven cards route their taps to this activity's onClick, which dispatches on the
		// card's ID.
		customerLayout.setOnClickListener(this);
		orderLayout.setOnClickListener(this);
		visitLayout.setOnClickListener(this);
		paymentLayout.setOnClickListener(this);
		chanceLayout.setOnClickListener(this);
		workReportLayout.setOnClickListener(this);
		signAddLayout.setOnClickListener(this);

		((TextView) customerLayout.findViewById(R.id.item_analysis_title))
				.setText("客户统计");
		// Each card's icon is set as a background drawable, one drawable per card.
		customerLayout.findViewById(R.id.item_analysis_iamge)
		.setBackgroundResource(R.drawable.analysis_kehu);
		((TextView) customerLayout.findViewById(R.id.item_analysis_tv_1))
				.setText("客户总数量: ");
		((TextView) customerLayout.findViewById(R.id.item_analysis_tv_2))
				.setText("本周新增客户: ");
		((TextView) customerLayout.findViewById(R.id.item_analysis_tv_3))
				.setText("昨日新增客户");
		((TextView) customerLayout.findViewById(R.id.num_3)).setTextColor(context
				.getResources().getColor(R.color.color_5fc8d8));
		((TextView) customerLayout.findViewById(R.id.unit_1)).setText("个");
		((TextView) customerLayout.findViewById(R.id.unit_2)).setText("个");
		((TextView) customerLayout.findViewById(R.id.unit_3)).setText("个");

		((TextView) orderLayout.findViewById(R.id.item_analysis_title))
				.setText("签约统计");
		// The signing card gets no unit labels. Its unit ("笔") is appended to the tv_* text in
		// bindAnalysisData, and num_* hold formatted amounts.
		orderLayout.findViewById(R.id.item_analysis_iamge)
		.setBackgroundResource(R.drawable.analysis_order);
		((TextView) orderLayout.findViewById(R.id.item_analysis_tv_1))
				.setText("本月新增: ");
		((TextView) orderLayout.findViewById(R.id.item_analysis_tv_2))
				.setText("本周新增: ");
		((TextView) orderLayout.findViewById(R.id.item_analysis_tv_3))
				.setText("昨日新增: ");
		((TextView) orderLayout.findViewById(R.id.num_3)).setTextColor(context
				.getResources().getColor(R.color.color_cc3432));

		((TextView) visitLayout.findViewById(R.id.item_analysis_title))
				.setText("客户拜访统计");
		// Visit card. Its counts are in 次, and in bindAnalysisData its num_* fields hold
		// per-person averages.
		visitLayout.findViewById(R.id.item_analysis_iamge)
		.setBackgroundResource(R.drawable.analysis_baifang);
		((TextView) visitLayout.findViewById(R.id.item_analysis_tv_1))
				.setText("本月总拜访: ");
		((TextView) visitLayout.findViewById(R.id.item_analysis_tv_2))
				.setText("本周总拜访: ");
		((TextView) visitLayout.findViewById(R.id.item_analysis_tv_3))
				.setText("昨日拜访: ");
		((TextView) visitLayout.findViewById(R.id.num_3)).setTextColor(context
				.getResources().getColor(R.color.color_7792d3));
		((TextView) visitLayout.findViewById(R.id.unit_1)).setText("次");
		((TextView) visitLayout.findViewById(R.id.unit_2)).setText("次");
		((TextView) visitLayout.findViewById(R.id.unit_3)).setText("次");

		((TextView) paymentLayout.findViewById(R.id.item_analysis_title))
				.setText("回款统计");
		// Payment card. It follows the same count-plus-amount pattern as the signing card.
		paymentLayout.findViewById(R.id.item_analysis_iamge)
		.setBackgroundResource(R.drawable.analysis_huikuan);
		((TextView) paymentLayout.findViewById(R.id.item_analysis_tv_1))
				.setText("本月回款: ");
		((TextView) paymentLayout.findViewById(R.id.item_analysis_tv_2))
				.setText("本周回款: ");
		((TextView) paymentLayout.findViewById(R.id.item_analysis_tv_3))
				.setText("昨日回款: ");
		((TextView) paymentLayout.findViewById(R.id.num_3)).setTextColor(context
				.getResources().getColor(R.color.color_e9b14d));

		((TextView) chanceLayout.findViewById(R.id.item_analysis_title))
				.setText("商机统计");
		// Opportunity card. Its tv_* labels are replaced in bindAnalysisData with "本月商机", which
		// differs from the placeholder text set here.
		chanceLayout.findViewById(R.id.item_analysis_iamge)
		.setBackgroundResource(R.drawable.analysis_chance);
		((TextView) chanceLayout.findViewById(R.id.item_analysis_tv_1))
				.setText("本月商机总量: ");
		((TextView) chanceLayout.findViewById(R.id.item_analysis_tv_2))
				.setText("本周商机: ");
		((TextView) chanceLayout.findViewById(R.id.item_analysis_tv_3))
				.setText("昨日商机: ");
		((TextView) chanceLayout.findViewById(R.id.num_3)).setTextColor(context
				.getResources().getColor(R.color.color_98b848));

		((TextView) workReportLayout.findViewById(R.id.item_analysis_title))
				.setText("工作报告统计");
		// Work report card. Like the customer card, only its num_* values change after loading.
		workReportLayout.findViewById(R.id.item_analysis_iamge)
		.setBackgroundResource(R.drawable.analysis_workreport);
		((TextView) workReportLayout.findViewById(R.id.item_analysis_tv_1))
				.setText("本月报告: ");
		((TextView) workReportLayout.findViewById(R.id.item_analysis_tv_2))
				.setText("本周报告: ");
		((TextView) workReportLayout.findViewById(R.id.item_analysis_tv_3))
				.setText("昨日报告 ");
		((TextView) workReportLayout.findViewById(R.id.num_3)).setTextColor(context
				.getResources().getColor(R.color.color_10cbd8));
		((TextView) workReportLayout.findViewById(R.id.unit_1)).setText("个");
		((TextView) workReportLayout.findViewById(R.id.unit_2)).setText("个");
		((TextView) workReportLayout.findViewById(R.id.unit_3)).setText("个");
		
		((TextView) signAddLayout.findViewById(R.id.item_analysis_title))
		.setText("移动签到统计");
		// Mobile sign-in card. num_1 later shows getAllsum, although its label reads "本月签到".
		signAddLayout.findViewById(R.id.item_analysis_iamge)
		.setBackgroundResource(R.drawable.analysis_sign_add);
		((TextView) signAddLayout.findViewById(R.id.item_analysis_tv_1))
				.setText("本月签到: ");
		((TextView) signAddLayout.findViewById(R.id.item_analysis_tv_2))
				.setText("本周签到: ");
		((TextView) signAddLayout.findViewById(R.id.item_analysis_tv_3))
				.setText("昨日签到 ");
		((TextView) signAddLayout.findViewById(R.id.num_3)).setTextColor(context
				.getResources().getColor(R.color.color_7fb830));
		((TextView) signAddLayout.findViewById(R.id.unit_1)).setText("次");
		((TextView) signAddLayout.findViewById(R.id.unit_2)).setText("次");
		((TextView) signAddLayout.findViewById(R.id.unit_3)).setText("次");
	}

	/**
	 * Writes one response into the cards. It dereferences every section getter directly, so it
	 * expects all seven sections to be present in the bean. Plain counts are turned into text by
	 * concatenating with "": a customer allsum of 12 shows as "12". For the count-plus-amount
	 * cards, a monthsum of 5 sets tv_1 to "本月新增: 5 笔". num_1 and num_2 wrap
	 * NumberFormatter.formatAmount output in parentheses, and num_3 shows the day amount without
	 * them.
	 */
	public void bindAnalysisData(AnalysisBean bean) {
		((TextView) customerLayout.findViewById(R.id.num_1)).setText(bean
				.getCustStatic().getAllsum()
				+ "");
		((TextView) customerLayout.findViewById(R.id.num_2)).setText(bean
				.getCustStatic().getWeeksum()
				+ "");
		((TextView) customerLayout.findViewById(R.id.num_3)).setText(bean
				.getCustStatic().getDaysum()
				+ "");

		((TextView) orderLayout.findViewById(R.id.item_analysis_tv_1))
				.setText("本月新增: " + bean.getOrderStatic().getMonthsum()
						+ " 笔");
		((TextView) orderLayout.findViewById(R.id.item_analysis_tv_2))
				.setText("本周新增: " + bean.getOrderStatic().getWeeksum()
						+ " 笔");
		((TextView) orderLayout.findViewById(R.id.item_analysis_tv_3))
				.setText("昨日新增: " + bean.getOrderStatic().getDaysum()
						+ " 笔");
		((TextView) orderLayout.findViewById(R.id.num_1))
				.setText("("
						+ NumberFormatter.formatAmount(bean.getOrderStatic()
								.getMonthamount()) + ")");
		((TextView) orderLayout.findViewById(R.id.num_2))
				.setText("("
						+ NumberFormatter.formatAmount(bean.getOrderStatic()
								.getWeekamount()) + ")");
		((TextView) orderLayout.findViewById(R.id.num_3)).setText(NumberFormatter.formatAmount(bean
				.getOrderStatic().getDayamount()));

		((TextView) visitLayout.findViewById(R.id.item_analysis_tv_1))
				.setText("本月总拜访: " + bean.getVisitStatic().getMonthsum()
						+ " 次");
		((TextView) visitLayout.findViewById(R.id.item_analysis_tv_2))
				.setText("本周总拜访: " + bean.getVisitStatic().getWeeksum()
						+ " 次");
		((TextView) visitLayout.findViewById(R.id.item_analysis_tv_3))
				.setText("昨日拜访: " + bean.getVisitStatic().getDaysum()
						+ " 次");
		((TextView) visitLayout.findViewById(R.id.num_1)).setText("(人均"
				+ NumberFormatter.formatAverage(bean.getVisitStatic().getMonthavg())
				+ ")");
		((TextView) visitLayout.findViewById(R.id.num_2)).setText("(人均"
				+ NumberFormatter.formatAverage(bean.getVisitStatic().getWeekavg())
				+ ")");
		// Builds a grey "人均" prefix followed by the formatted daily average. Html.fromHtml turns
		// the font tag into a coloured span, so num_3's own text colour from initViews applies
		// only to the number.
		String html = "<font color='#8a8c8e'>人均</font>"
				+ NumberFormatter.formatAverage(bean.getVisitStatic().getDayavg());
		((TextView) visitLayout.findViewById(R.id.num_3))
				.setText(Html.fromHtml(html));

		((TextView) paymentLayout.findViewById(R.id.item_analysis_tv_1))
				.setText("本月回款: "
						+ bean.getProceedsStatic().getMonthsum() + " 笔");
		((TextView) paymentLayout.findViewById(R.id.item_analysis_tv_2))
				.setText("本周回款: "
						+ bean.getProceedsStatic().getWeeksum() + " 笔");
		((TextView) paymentLayout.findViewById(R.id.item_analysis_tv_3))
				.setText("昨日回款: "
						+ bean.getProceedsStatic().getDaysum() + " 笔");
		((TextView) paymentLayout.findViewById(R.id.num_1))
				.setText("("
						+ NumberFormatter.formatAmount(bean.getProceedsStatic()
								.getMonthamount()) + ")");
		((TextView) paymentLayout.findViewById(R.id.num_2))
				.setText("("
						+ NumberFormatter.formatAmount(bean.getProceedsStatic()
								.getWeekamount()) + ")");
		((TextView) paymentLayout.findViewById(R.id.num_3)).setText(NumberFormatter.formatAmount(bean
				.getProceedsStatic().getDayamount()));

		((TextView) chanceLayout.findViewById(R.id.item_analysis_tv_1))
				.setText("本月商机: "
						+ bean.getChanceStatic().getMonthsum() + " 个");
		((TextView) chanceLayout.findViewById(R.id.item_analysis_tv_2))
				.setText("本周商机: "
						+ bean.getChanceStatic().getWeeksum() + " 个");
		((TextView) chanceLayout.findViewById(R.id.item_analysis_tv_3))
				.setText("昨日商机: "
						+ bean.getChanceStatic().getDaysum() + " 个");
		((TextView) chanceLayout.findViewById(R.id.num_1))
				.setText("("
						+ NumberFormatter.formatAmount(bean.getChanceStatic()
								.getMonthamount()) + ")");
		((TextView) chanceLayout.findViewById(R.id.num_2))
				.setText("("
						+ NumberFormatter.formatAmount(bean.getChanceStatic()
								.getWeekamount()) + ")");
		((TextView) chanceLayout.findViewById(R.id.num_3)).setText(NumberFormatter.formatAmount(bean
				.getChanceStatic().getDayamount()));

		((TextView) workReportLayout.findViewById(R.id.num_1)).setText(bean
				.getWorkReportStatic().getAllsum()
				+ "");
		((TextView) workReportLayout.findViewById(R.id.num_2)).setText(bean
				.getWorkReportStatic().getWeeksum()
				+ "");
		((TextView) workReportLayout.findViewById(R.id.num_3)).setText(bean
				.getWorkReportStatic().getDaysum()
				+ "");
		((TextView) signAddLayout.findViewById(R.id.num_1)).setText(bean
				.getAttendsignStatic().getAllsum()
				+ "");
		((TextView) signAddLayout.findViewById(R.id.num_2)).setText(bean
				.getAttendsignStatic().getWeeksum()
				+ "");
		((TextView) signAddLayout.findViewById(R.id.num_3)).setText(bean
				.getAttendsignStatic().getDaysum()
				+ "");
	}

	/**
	 * Calls the base handler first, then opens the chart activity that matches the tapped card.
	 * Any other ID does nothing further here.
	 */
	@Override
	public void onClick(View view) {
		super.onClick(view);

		if (view.getId() == R.id.layout_kehu) {// 客户统计
			startActivity(new Intent(StatisticalAnalysisActivity.this,
					NewCustomTypeChartActivity.class));
		} else if (view.getId() == R.id.layout_order) {// 订单统计
			startActivity(new Intent(StatisticalAnalysisActivity.this,
					NewOrderTypeChartActivity.class));
		}

		else if (view.getId() == R.id.layout_baifang) {// 拜访统计
			startActivity(new Intent(StatisticalAnalysisActivity.this,
					NewVisitTypeChartActivity.class));
		}

		else if (view.getId() == R.id.layout_huikuan) {// 回款统计
			startActivity(new Intent(StatisticalAnalysisActivity.this,
					NewHuikuanTypeChartActivity.class));
		}

		else if (view.getId() == R.id.layout_chance) {// 商机统计
			startActivity(new Intent(StatisticalAnalysisActivity.this,
					NewChanceTypeChartActivity.class));
		}

		else if (view.getId() == R.id.layout_workreport) {// 工作报告
			startActivity(new Intent(StatisticalAnalysisActivity.this,
					NewWorkReportChartActivity.class));

		} else if (view.getId() == R.id.layout_sign_add) {// 移动签到
			startActivity(new Intent(StatisticalAnalysisActivity.this,
					NewSignAddChartActivity.class));
		}
	}

	/**
	 * 拉取数据
	 */
	class LoadAnalysisTask extends AsyncTask<String, Integer, String> {
		/**
		 * Adds nothing before the request runs.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Runs on a worker thread, so it must not touch views. Everything that reads the result
		 * happens in onPostExecute.
		 */
		@Override
		protected String doInBackground(String... params) {
			return fetchAnalysis(params);
		}

		/**
		 * Runs on the UI thread, which is where bindAnalysisData and the refresh-complete calls
		 * have to happen.
		 */
		@Override
		protected void onPostExecute(String result) {
			handleAnalysisResult(result);
		}

		/**
		 * Only params[0] is used, so the task has to be executed with at least one argument.
		 */
		protected String fetchAnalysis(String... params) {
			return ApiClient.getAnalysisData(params[0]);
		}

		protected void handleAnalysisResult(String result) {
			// ResponseValidator decides whether the raw string is usable. If it returns false,
			// nothing is parsed and the cards keep their previous values.
			if (ResponseValidator.getInstance().isValid(context, result)) {
				Gson gson = new Gson();
				// Gson maps the JSON onto AnalysisBean by field name. Sections missing from the
				// JSON stay null and would then fail inside bindAnalysisData.
				AnalysisBean indexResult = gson.fromJson(result, AnalysisBean.class);
				bindAnalysisData(indexResult);
			}

			// Both the pull-down and pull-up states are ended whether or not the data was valid,
			// so the refresh indicator also stops after a failed request.
			refreshScrollContainer.onPullDownRefreshComplete();
			refreshScrollContainer.onPullUpRefreshComplete();
			super.onPostExecute(result);
		}
	}
}
