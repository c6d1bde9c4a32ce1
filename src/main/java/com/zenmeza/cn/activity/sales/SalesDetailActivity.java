/*
 * Shows one promotion identified by the "PID" intent extra. loadPromote checks the network and
 * runs LoadPromoteTask, which fetches the detail for the current user off the main thread, parses
 * it with Gson into a Promote and fills the views, hiding rows whose values are empty, or hiding
 * the content and showing a hint when validation or parsing fails. The same reload runs after the
 * edit screen returns RESULT_OK and when an EventBus message of type 41 arrives, so the activity
 * registers in onCreate and unregisters in onDestroy. The approval button's text, chosen from
 * audit state and auditor, decides which approval screen a tap opens.
 */
package com.zenmeza.cn.activity.sales;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenmeza.cn.EventMessage;
import com.zenmeza.cn.R;
import com.zenmeza.cn.account.UserSession;
import com.zenmeza.cn.activity.order.OrderExaminationActivity;
import com.zenmeza.cn.activity.order.OrderExaminationLookActivity;
import com.zenmeza.cn.adapter.GoodsListAdapter;
import com.zenmeza.cn.adapter.ProductListAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.dialog.CommonDialog;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.Product;
import com.zenmeza.cn.entity.Promote;
import com.zenmeza.cn.entity.PromoteGood;
import com.zenmeza.cn.network.ApiClient;
import com.zenmeza.cn.utils.DateUtil;
import com.zenmeza.cn.utils.DialogFactory;
import com.zenmeza.cn.utils.EmptyChecker;
import com.zenmeza.cn.utils.ListViewUtils;
import com.zenmeza.cn.utils.NetworkUtil;
import com.zenmeza.cn.utils.NumberFormatter;
import com.zenmeza.cn.utils.ResourceUtils;
import com.zenmeza.cn.utils.ResponseValidator;
import com.zenmeza.cn.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

public class SalesDetailActivity extends BaseActivity {
	private TextView hintView;
	private TextView promoteNoView;
	private ImageView editButton;
	private Button approvalButton;
    TextView stateView;
	private TextView customerView;
	private TextView moneyView;
	private TextView proposerView;
	private TextView principalView;
	private TextView goodSumView;
	LinearLayout scrollLayout;
	private TextView timeView;
	private TextView closeStateView;
	private TextView descriptionView;
	private TextView approverView;
	private TextView approvalMsgView;
	private TextView actualCostView;
	private TextView actualSumView;
	private TextView summaryView;
	private ListView productListView;
	private ListView goodsListView;
	private Button rightButton;
	/**
	 * Reassigned on each response that passes validation (null if Gson yields null); a failed
	 * response leaves the previous value in place.
	 */
	private Promote promote = null;
	private String promoteId = null;
	private CommonDialog commonDialog = null;
	/**
	 * Only used to decide whether back navigation returns a result, and echoed back in that
	 * result.
	 */
	String position;
	View dividerView;

	String orderType = "2";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sales_detail);
		setupBaseViews();
		Intent intent = this.getIntent();
		promoteId = intent.getStringExtra("PID");// 促销PID
		position = intent.getStringExtra("position");
		// Registered before the first load so a type 41 message arriving during loading still
		// triggers a refresh.
		EventBus.getDefault().register(this);
		// bindViews must precede bindListeners and loadPromote, which use the views it assigns.
		bindViews();
		bindListeners();
		loadPromote();
	}

	/**
	 * 綁定View控件
	 */
	private void bindViews() {
		hintView = (TextView) findViewById(R.id.tv_sales_detail_hint);
		promoteNoView = (TextView) findViewById(R.id.tv_sales_detail_no);
		editButton = (ImageView) findViewById(R.id.btn_sales_detail_edit);
		approvalButton = (Button) findViewById(R.id.btn_sales_detail_approval);
		stateView = (TextView) findViewById(R.id.btn_sales_detail_state);
		customerView = (TextView) findViewById(R.id.tv_sales_detail_custom);
		moneyView = (TextView) findViewById(R.id.tv_sales_detail_money);
		proposerView = (TextView) findViewById(R.id.tv_sales_detail_proposer);
		principalView = (TextView) findViewById(R.id.tv_sales_detail_principal);
		timeView = (TextView) findViewById(R.id.tv_sales_detail_time);
		closeStateView = (TextView) findViewById(R.id.tv_sales_detail_dstate);
		descriptionView = (TextView) findViewById(R.id.tv_sales_detail_description);
		approverView = (TextView) findViewById(R.id.tv_sales_detail_approvaltor);
		approvalMsgView = (TextView) findViewById(R.id.tv_sales_detail_approvalmsg);
		productListView = (ListView) findViewById(R.id.lv_sales_detail_product);
		goodsListView = (ListView) findViewById(R.id.lv_sales_detail_goods);
		scrollLayout = (LinearLayout) findViewById(R.id.sv_sales_detail_layout);
		actualCostView = (TextView) findViewById(R.id.tv_sales_detail_actual_cost);
		actualSumView = (TextView) findViewById(R.id.tv_sales_detail_actual_sum);
		summaryView = (TextView) findViewById(R.id.tv_sales_detail_summary);
		goodSumView = (TextView) findViewById(R.id.tv_sales_detail_good_sum);
		rightButton = (Button) findViewById(R.id.sales_detail_right_btn);
		dividerView = findViewById(R.id.sales_dateil_line_view);

	}

	/**
	 * 綁定事件
	 */
	private void bindListeners() {
		editButton.setOnClickListener(this);
		approvalButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
	}

	/**
	 * 接收通知
	 */
	public void onEventMainThread(EventMessage event) {
		// Called on the main thread by EventBus by its method name; only type 41 reloads, all
		// other types are ignored.
		int action = event.getType();
		if (41 == action) {// 接收通知刷新界面
			loadPromote();
		}
	}

	/**
	 * 重写点击回退键的方法
	 */
	@Override
	public void onBackPressed() {
		// A result is only returned when the caller passed a position and a promotion has been
		// loaded; the bundle holds the promotion under "bean" and the position, wrapped under
		// "bundle".
		if (!EmptyChecker.isEmpty((Object) position) && promote != null) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("bean", promote);
			bundle.putString("position", position);
			intent.putExtra("bundle", bundle);
			setResult(RESULT_OK, intent);
		}
		super.onBackPressed();
		finish();
	}

	/**
	 * 單擊事件
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_sales_detail_edit:// 編輯
			Intent intent = new Intent(SalesDetailActivity.this, EditPromotionActivity.class);
			intent.putExtra("salesBean", promote);
			// Request code 1 is the one onActivityResult answers by reloading.
			startActivityForResult(intent, 1);
			break;
		case R.id.sales_detail_right_btn:// 历史促销

			Intent historySales = new Intent(SalesDetailActivity.this, HistorySalesDetailActivity.class);
			historySales.putExtra("id", promote.getPromoteId());
			startActivity(historySales);
			break;
		case R.id.btn_sales_detail_approval:// 審批
			// The button text was set in showPromote, so this branch follows the audit state and
			// auditor of the last loaded promotion; type "3" is passed to either approval screen.
			String approvalText = this.approvalButton.getText().toString().trim();
			if (approvalText.contains("促销审批")) {// 审批
				Intent intent5 = new Intent(context, OrderExaminationActivity.class);
				intent5.putExtra("orderId", promote.getPromoteId());
				intent5.putExtra("type", "3");
				startActivity(intent5);
			} else if (approvalText.contains("审批信息")) {
				Intent intent6 = new Intent(context, OrderExaminationLookActivity.class);
				intent6.putExtra("orderId", promote.getPromoteId());
				intent6.putExtra("type", "3");
				startActivity(intent6);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK from the edit screen (request code 1) reloads; cancelled edits and
		// other codes leave the page as is.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				loadPromote();
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void loadPromote() {
		if (NetworkUtil.getInstance().isNetworkAvailable(this)) {
			UserSession userSession = UserSession.getInstance(SalesDetailActivity.this);
			// Argument order matters: fetchPromote reads the user id from strings[0] and the
			// promotion id from strings[1].
			new LoadPromoteTask().execute(userSession.getUserId(), promoteId);
		} else {
			// Without a network only a toast is shown; the views keep whatever they last
			// displayed.
			ToastUtil.show(SalesDetailActivity.this, ResourceUtils.getInstance().getString(R.string.net_error));
		}
	}

	private class LoadPromoteTask extends AsyncTask<String, Void, String> {
		private LoadingDialog progressDialog = null;

		@Override
		protected String doInBackground(String... strings) {
			return fetchPromote(strings);
		}

		@Override
		protected void onPostExecute(String response) {
			showPromote(response);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = DialogFactory.getInstance().createLoadingDialog(SalesDetailActivity.this);
		}

		protected String fetchPromote(String... strings) {
			return ApiClient.getPromoteDetail(strings[0], strings[1]);
		}

		/**
		 * Runs on the main thread after the fetch, so it may touch views directly.
		 */
		protected void showPromote(String response) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (ResponseValidator.getInstance().check(SalesDetailActivity.this, response)) {// 成功
				promote = new Gson().fromJson(response, Promote.class);
				if (promote != null) {
					hintView.setVisibility(View.GONE);
					scrollLayout.setVisibility(View.VISIBLE);
					// Audit state STATE_3 gets its own badge background; every other state shares
					// the default one.
					if (Promote.STATE_3.equals(promote.getAuditState())) {
						stateView.setBackgroundResource(R.drawable.ic_audit_frag_is_bg);
					} else {
						stateView.setBackgroundResource(R.drawable.ic_audit_frag_bg);
					}
					stateView.setText(promote.getStateDisplay());

					setFieldText(customerView, promote.getCustName());
					setFieldText(promoteNoView, promote.getPromoteNo());
					// An empty sum is treated as "0" before parsing, so the money row shows the
					// formatted zero rather than being hidden.
					setFieldText(moneyView, NumberFormatter.format(Double.parseDouble(EmptyChecker.isEmpty((Object) promote.getSum()) ? "0"
							: promote.getSum())));
					setFieldText(proposerView, promote.getUserName());
					setFieldText(principalView, promote.getLeaderName());
					setFieldText(timeView, DateUtil.formatDate(promote.getStartTime()) + " 至 "
							+ DateUtil.formatDate(promote.getEndTime()));
					setFieldText(closeStateView, promote.getCloseStateDisplay());
					setFieldText(descriptionView, promote.getDesc());
					// A non-empty actual cost must parse as a double; an empty one is passed
					// through unchanged so setFieldText hides its row.
					if (!EmptyChecker.isEmpty((Object) promote.getActualCost())) {
						setFieldText(actualCostView, NumberFormatter.format(Double.parseDouble(promote.getActualCost())));
					} else {
						setFieldText(actualCostView, promote.getActualCost());
					}
					setFieldText(summaryView, promote.getSummary());
					goodSumView.setText("花费总金额: " + sumGoodPrice(promote.getPromoteGoodList(), goodSumView));
					// The actual total is only filled for state PROMOTE_6 with a product list;
					// otherwise the view keeps its earlier content.
					if (Promote.PROMOTE_6.equals(promote.getState()) && promote.getPromoteProductList() != null) {
						setFieldText(actualSumView, sumProductNum(promote.getPromoteProductList()));
					}
					List<Product> products = promote.getPromoteProductList();
					List<PromoteGood> goods = promote.getPromoteGoodList();
					// Adapters are only replaced when the list is non-empty, so an empty list
					// leaves any adapter from an earlier load in place.
					if (products != null && products.size() > 0) {
						ProductListAdapter adapter = new ProductListAdapter(SalesDetailActivity.this, products);
						productListView.setAdapter(adapter);
						ListViewUtils.setListViewHeight(productListView);
					}
					if (goods != null && goods.size() > 0) {
						GoodsListAdapter adapter = new GoodsListAdapter(SalesDetailActivity.this, goods);
						goodsListView.setAdapter(adapter);
						ListViewUtils.setListViewHeight(goodsListView);
						dividerView.setVisibility(View.VISIBLE);
					} else {
						dividerView.setVisibility(View.GONE);
					}
					// 审核按钮
					if (Promote.STATE_1.equals(promote.getAuditState())
							&& UserSession.getInstance(SalesDetailActivity.this).getUserId()
									.equals(promote.getAuditorId())) {
						approvalButton.setText("促销审批");
					} else {
						approvalButton.setText("审批信息");
					}
					updateButtons();// 更新按钮
				} else {
					scrollLayout.setVisibility(View.GONE);
					hintView.setVisibility(View.VISIBLE);
				}
			} else {
				scrollLayout.setVisibility(View.GONE);
				hintView.setVisibility(View.VISIBLE);
			}
			super.onPostExecute(response);
		}
	}

	/**
	 * 設置文本值
	 */
	private void setFieldText(TextView textView, String value) {
		// Visibility is toggled on the parent, so each field must sit directly inside a
		// LinearLayout row, and an empty value hides the whole row, label included.
		if (EmptyChecker.isEmpty((Object) value)) {
			((LinearLayout) textView.getParent()).setVisibility(View.GONE);
		} else {
			((LinearLayout) textView.getParent()).setVisibility(View.VISIBLE);
			textView.setText(value);
		}
	}

	/**
	 * 共同设置按钮
	 */
	private void updateButtons() {
		// The history button is hidden while the audit state is "1" and shown for any other state.
		if ("1".equals(promote.getAuditState())) {
			rightButton.setVisibility(View.GONE);
		} else {
			rightButton.setVisibility(View.VISIBLE);
		}
		// Edit is shown only when the server reports update authority exactly 1.
		if (promote.getUpdateAuthority() == 1) {
			editButton.setVisibility(View.VISIBLE); // 编辑
		} else {
			editButton.setVisibility(View.GONE);
		}
	}

	/**
	 * 求商品量和
	 */
	private String sumProductNum(List<Product> products) {
		double result = 0;
		for (int i = 0; i < products.size(); ++i) {
			Product product = products.get(i);
			// Empty input counts as zero; for inputs "2", "" and "3.5" the sum is 5.5 before
			// formatting.
			result += Double.parseDouble(EmptyChecker.isEmpty((Object) product.getInputNum()) ? "0" : product.getInputNum());
		}
		return NumberFormatter.format(result);
	}

	/**
	 * 求金额和
	 */
	private String sumGoodPrice(List<PromoteGood> products, TextView tv) {
		// A null or empty list hides the total label and yields 0. Each price must parse as a
		// double.
		if (products == null || products.size() <= 0) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setVisibility(View.VISIBLE);
		}
		double result = 0;
		// The null check in the loop condition lets a null list fall through to 0; for prices "10"
		// and "2.5" the result is 12.5 before formatting.
		for (int i = 0; products != null && i < products.size(); ++i) {
			PromoteGood product = products.get(i);
			result += Double.parseDouble(product.getPrice());
		}
		return NumberFormatter.format(result);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate so the bus stops delivering events to a
		// destroyed activity.
		EventBus.getDefault().unregister(this);
	}
}
