/*
 * Shows one business chance passed in through the "bean" extra and fills the detail views from it,
 * then loads the chance's dynamic form entries in the background. The list `expandForms` is shared
 * by three things: the adapter, the background task and the displayed `Business`. Each refresh
 * empties and refills that same list, then tells the adapter. The display is rebuilt when an
 * EventBus `Business` event arrives or when the edit screen returns a result. Pressing back hands
 * the possibly updated bean and its list position to the caller.
 */
package com.zenmeza.cn.activity.business;

import de.greenrobot.event.EventBus;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.DynamicDetailAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.Business;
import com.zenmeza.cn.entity.DynimacFormBean;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.StringUtil;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class BusinessManageInfoActivity extends BaseActivity {
	private Intent intent = null;

	private Business business = null;
	private String realName = null;

	private int position = -1;
	private ListView expandListView;
	private List<DynimacFormBean> expandForms = new ArrayList<DynimacFormBean>();
	private DynamicDetailAdapter expandAdapter;

	private ImageView editButton;

	/**
	 * Reads the extras and renders first, because the task started next takes the chance id from
	 * `business`. The task's first argument is the `userId` field, which this class inherits.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_info);
		EventBus.getDefault().register(this);
		initBackButton();
		initViews();

		LoadExpandFormsTask loadExpandFormsTask = new LoadExpandFormsTask();
		loadExpandFormsTask.execute(userId, "" + business.getChanceId());
	}

	TextView followTimeView;// 下次跟进时间
	TextView createTimeView;// 创建时间

	/**
	 * The "canEditFlag" extra defaults to 1, so only an explicit 0 hides the edit button. The form
	 * list and the fields are only set up when a bean was passed.
	 */
	void initViews() {
		intent = getIntent();
		business = (Business) intent.getSerializableExtra("bean");
		position = intent.getIntExtra("position", -1);
		editButton = (ImageView) findViewById(R.id.edit);
		editButton.setOnClickListener(this);

		//传过来的参数问0 就隐藏按钮
		int flag = getIntent().getIntExtra("canEditFlag",1);
		if(flag ==0){
			editButton.setVisibility(View.GONE);
		}
		if (business != null) {
			/************************************************************************************************
			 * 加载动态表单数据
			 ************************************************************************************************/
			initExpandList();
			showBusiness(business);
		}
	}

	/**
	 * 接受事件
	 *
	 * @param business
	 */
	public void onEventMainThread(Business business) {
		this.business = business;
		if (this.business != null) {
			/************************************************************************************************
			 * 加载动态表单数据
			 ************************************************************************************************/
			initExpandList();
			showBusiness(this.business);
		}
	}


	/************************************************************************************************
	 * 事件解除
	 ************************************************************************************************/
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * The follow-up and creation times are only written when non-empty, so an empty value leaves
	 * the text the layout already holds.
	 */
	void showBusiness(Business business) {
		realName = business.getRealName();
		TextView userEmailView = (TextView) findViewById(R.id.user_email);
		userEmailView.setText(realName);

		TextView userStageView = (TextView) findViewById(R.id.user_stage);
		userStageView.setText(business.getStageDisplay() + " "
				+ (TextUtils.isEmpty(business.getCloseReasonDisplay()) ? "" : business.getCloseReasonDisplay()));

		TextView userNameView = (TextView) findViewById(R.id.user_name);
		userNameView.setText(business.getCustName());

		TextView userCompanyView = (TextView) findViewById(R.id.user_company);
		userCompanyView.setText(business.getChanceName());

		TextView userMemoView = (TextView) findViewById(R.id.user_memo);
		userMemoView.setText(business.getMemo());

		TextView userPostView = (TextView) findViewById(R.id.make_user_name);
		userPostView.setText(business.getUserName());

		followTimeView = (TextView) findViewById(R.id.tv_follow_time);
		createTimeView = (TextView) findViewById(R.id.tv_creatTime);

		if (StringUtil.isNotEmpty(business.getFollowTime())) {
			followTimeView.setText(business.getFollowTime());
		}

		if (StringUtil.isNotEmpty(business.getCreatetime())) {
			createTimeView.setText(business.getCreatetime());
		}

		TextView userDepartView = (TextView) findViewById(R.id.user_depart);
		userDepartView
				.setText(TextUtils.isEmpty(business.getDealDate()) ? "" : DateUtils.formatShortDateWithPattern(business.getDealDate(), "yyyy-MM-dd"));

		TextView userMoneyView = (TextView) findViewById(R.id.user_post);
		// Uses the currency format of the default locale, capped at two fraction digits, so a deal
		// money of "1234.567" is parsed and shown rounded to two decimals with the locale's
		// currency sign.
		NumberFormat nf = NumberFormat.getCurrencyInstance();
		nf.setMaximumFractionDigits(2);
		userMoneyView
				.setText(StringUtil.isEmpty(business.getDealMoney()) ? "" : nf.format(StringUtil
						.parseDoubleSafe(business.getDealMoney())));

		TextView userSourceView = (TextView) findViewById(R.id.user_addr);
		userSourceView.setText(business.getChanceSourceDisplay());

		TextView userExFollowView = (TextView) findViewById(R.id.user_follow);
		userExFollowView.setText(business.getExUserName());
		findViewById(R.id.l_phone).setOnClickListener(this);

		/************************************************************************************************
		 * 显示加载动态表单数据
		 ************************************************************************************************/
		if (this.business.getExpandForms() != null && this.business.getExpandForms().size() > 0) {
			expandForms.clear();
			expandForms.addAll(this.business.getExpandForms());
			this.business.setExpandForms(expandForms);
			expandAdapter.notifyDataSetChanged();
		}
	}

	/************************************************************************************************
	 * 加载动态表单数据
	 ************************************************************************************************/
	private void initExpandList() {
		expandListView = (ListView) findViewById(R.id.expand_listview);
		if (expandAdapter == null) {
			expandAdapter = new DynamicDetailAdapter(context, expandForms);
		} else {
			expandAdapter.notifyDataSetChanged();
		}
		expandListView.setAdapter(expandAdapter);
	}

	/**
	 * Takes the user id and the chance id as its two string parameters, and returns the raw server
	 * response for `showExpandForms` to parse on the UI thread.
	 */
	private class LoadExpandFormsTask extends AsyncTask<String, Integer, String> {
		private LoadingDialog loadingDialog = null;

		@Override
		protected String doInBackground(String... params) {
			return fetchExpandForms(params);
		}

		@Override
		protected void onPostExecute(String result) {
			showExpandForms(result);
		}

		/************************************************************************************************
		 * doInBackground
		 ************************************************************************************************/
		protected String fetchExpandForms(String... params) {
			return ApiRequests.queryChanceTargets(params[0], params[1]);
		}

		/************************************************************************************************
		 * onPreExecute
		 ************************************************************************************************/
		@Override
		protected void onPreExecute() {
			loadingDialog = DialogManager.getInstance().showTipDialog(context, "正在加载数据, 请稍候...");
		}

		/************************************************************************************************
		 * onPostExecute
		 ************************************************************************************************/
		protected void showExpandForms(String result) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}

			try {
				if (SessionManager.getInstance().handleResponseCode(context, result)) {
					List<DynimacFormBean> lstBeans = new Gson().fromJson(result,
							new TypeToken<List<DynimacFormBean>>() {
							}.getType());
					expandForms.clear();
					expandForms.addAll(lstBeans);
					if (lstBeans != null && lstBeans.size() > 0) {
						findViewById(R.id.expand_tv).setVisibility(View.VISIBLE);
						findViewById(R.id.expand_iv_line).setVisibility(View.VISIBLE);
						business.setExpandForms(expandForms);
						expandAdapter.notifyDataSetChanged();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/************************************************************************************************
	 * OnBackPressed
	 ************************************************************************************************/
	@Override
	public void onBackPressed() {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("bean", business);
		resultIntent.putExtra("position", position);
		setResult(RESULT_OK, resultIntent);
		super.onBackPressed();
		finish();
	}

	/**
	 * The edit screen is opened for result with request code 0, which `onActivityResult` handles.
	 * The state-selection screen is opened without expecting a result and always with "canEdit"
	 * set to 1.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId()==R.id.edit){
			Intent i = new Intent(this, EditBusinessActivity.class);
			i.putExtra("bean", business);
			startActivityForResult(i, 0);
		}else if(v.getId() == R.id.l_phone){
			Intent i = new Intent(this, ChanceStateSelecteActivity.class);
			i.putExtra("bean", business);
			i.putExtra("canEdit", 1);
			startActivity(i);
		}
	}

	/**
	 * Only request 0, the edit screen, is handled. A returned bean replaces the current one and is
	 * redrawn, but the dynamic forms are not fetched again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				business = (Business) data.getSerializableExtra("bean");
				if (business != null) {
					showBusiness(business);
				}
				break;
			}
		}
	}

}
