/*
 * Lists the customers that belong to one value, which arrives through the "value" and "valueName"
 * intent extras. Both AsyncTasks post to the same endpoint: LoadCustomTask sends userId and
 * custValue, while SearchCustomTask adds the typed name as custName. Each task validates the
 * response, parses it as a JSON array, and refills the shared customList in place. It then shows
 * the count in the title and switches between the list with its side bar and the error layout. A
 * floating letter view is added to the WindowManager as an overlay that the SideBar drives, and it
 * is removed in onDestroy.
 */
package com.zenmeza.cn.activity.custom;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.CustomListAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.network.HttpClientUtil;
import com.zenmeza.cn.utils.BusinessParser;
import com.zenmeza.cn.utils.DialogFactory;
import com.zenmeza.cn.utils.NetworkUtil;
import com.zenmeza.cn.utils.ResponseValidator;
import com.zenmeza.cn.widget.SideBar;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class AllSubordinaterCustomValueDetail extends BaseActivity {
	ListView listView = null;
	/**
	 * The adapter wraps this exact list instance, so the tasks only clear and refill it and never
	 * reassign it.
	 */
	List<Custom> customList = new ArrayList<Custom>();
	CustomListAdapter adapter;
	LinearLayout errorLayout = null;
	private WindowManager windowManager = null;
	SideBar sideBar;
	TextView floatingLetter;
	String customValue;
	EditText searchInput;
	Button searchButton;

	/**
	 * This dialog is shared by both tasks: it is set in onPreExecute and dismissed at the end of
	 * showCustoms or showSearchResult.
	 */
	private LoadingDialog progressDialog;
	private String valueName = null;
	private Intent intent = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kmycustom_valuedetail_activity);
		initTitleBar();

		intent = getIntent();
		customValue = intent.getStringExtra("value");
		valueName = intent.getStringExtra("valueName");

		initViews();
	}

	void initViews() {
		errorLayout = (LinearLayout) findViewById(R.id.contact_content_error);
		searchInput = (EditText) findViewById(R.id.contact_search_input);
		searchButton = (Button) findViewById(R.id.contact_search_cenal);
		// The button starts with the search label. showSearchResult flips it to "取消", and
		// showCustoms flips it back to "搜索".
		searchButton.setText("搜索");
		searchButton.setVisibility(View.VISIBLE);
		sideBar = (SideBar) findViewById(R.id.contact_sideBar);
		listView = (ListView) findViewById(R.id.contact_lv);
		listView.setOnItemClickListener(itemClickListener);
		listView.setSelector(R.color.transparent);
		// The list is cleared before the adapter wraps it, so the adapter starts empty until a
		// task fills it.
		customList.clear();
		adapter = new CustomListAdapter(this, customList);
		listView.setAdapter(adapter);

		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		sideBar.setListView(listView);

		// The view is inflated with a null parent because it goes into its own window rather than
		// into this layout.
		floatingLetter = (TextView) LayoutInflater.from(this).inflate(
				R.layout.list_position, null);
		floatingLetter.setVisibility(View.INVISIBLE);
		// The not-focusable and not-touchable flags keep the overlay from taking any input, so
		// touches reach the list underneath.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		// The overlay window lives outside the activity layout, which is why onDestroy removes it
		// explicitly.
		windowManager.addView(floatingLetter, lp);

		// The SideBar gets both the list it scrolls and the letter view it updates.
		sideBar.setTextView(floatingLetter);

		searchInput.addTextChangedListener(new CustomValueSearchWatcher(this));
		
		searchButton.setOnClickListener(new CustomValueSearchClickListener(this));
	}

	@Override
	public void onDestroy() {
		// 隐藏可视化组件
		if (windowManager != null) {
			// windowManager is set just before addView in initViews, so a non-null value means the
			// overlay was added.
			windowManager.removeView(floatingLetter);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 判断网络连线
		if (NetworkUtil.getInstance().isNetworkAvailable(this)) {
			// The fetch runs on every resume, so coming back to this screen reloads the full list
			// and replaces any search results.
			new LoadCustomTask().execute();
		} else {
			// 显示错误提示
			errorLayout.setVisibility(View.VISIBLE);
			// With no network the side bar is hidden but the list keeps its previous contents and
			// visibility.
			sideBar.setVisibility(View.GONE);
			((TextView) findViewById(R.id.tv_error))
					.setText(R.string.network_connect_error);
		}

	}

	/**
	 * This field initializer runs during construction, before onCreate. initViews later attaches
	 * the listener to the list.
	 */
	public AdapterView.OnItemClickListener itemClickListener = new CustomValueItemClickListener(
			this);

	// 搜索客户
	class SearchCustomTask extends AsyncTask<String, Void, String> {
		/**
		 * onPreExecute runs on the UI thread, so the loading dialog appears before the request
		 * starts.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = DialogFactory.getInstance().showLoadingDialog(
					AllSubordinaterCustomValueDetail.this);
		}

		@Override
		protected String doInBackground(String... params) {
			// 根据搜索关键字查询
			return fetchSearch(params);
		}

		@Override
		protected void onPostExecute(String result) {
			// onPostExecute runs on the UI thread, so showSearchResult may update the views
			// directly.
			showSearchResult(result);
		}

		// 按条件搜索
		protected String fetchSearch(String... params) {
			// If the request throws, the stack trace is printed and null is returned, and that
			// null goes to ResponseValidator.
			String retJson = null;
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("userId", loginUserId));
			param.add(new BasicNameValuePair("custValue",
					customValue));
			// The keyword must be passed as the first execute argument. params[0] is read outside
			// the try, so an empty call throws in the background.
			param.add(new BasicNameValuePair("custName", params[0]));

			try {
				retJson = HttpClientUtil.request(ApiUrls.SUBORDINATE_CUSTOM_VALUE_DETAIL,
						param);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return retJson;
		}

		protected void showSearchResult(String result) {
			try {
				// The label flips to cancel before validation, so it reads "取消" even when the
				// search fails.
				searchButton.setText("取消");
				if (ResponseValidator.getInstance().isValid(
						AllSubordinaterCustomValueDetail.this,
						result)) {

					// A JSON parse failure jumps to the outer catch and leaves the views as they
					// were. The dialog below is still dismissed.
					JSONArray resultArray = new JSONArray(result);
					List<Custom> tmpCustomList = BusinessParser
							.getInstance().parseCustomList(resultArray);
					customList.clear();
					customList.addAll(tmpCustomList);
					((TextView) findViewById(R.id.title))
							.setText(valueName
									+ "("
									+ customList.size()
									+ ")");
					
					
					// For example, valueName "A" with 3 parsed customers sets the title to "A(3)"
					// and shows the list. With 0 customers the title becomes "A(0)" and the
					// empty-result text is shown.
					if (customList.size() > 0) {
						adapter.notifyDataSetChanged();
						listView.setVisibility(View.VISIBLE);
						sideBar.setVisibility(View.VISIBLE);
						errorLayout.setVisibility(View.GONE);
					} else {
						// 显示错误提示
						listView.setVisibility(View.GONE);
						((TextView) findViewById(R.id.tv_error))
								.setText(R.string.search_no_data);
						sideBar.setVisibility(View.GONE);
						errorLayout.setVisibility(View.VISIBLE);
					}

				} else {
					// 显示错误提示
					errorLayout.setVisibility(View.VISIBLE);
					sideBar.setVisibility(View.GONE);
					listView.setVisibility(View.GONE);
					((TextView) findViewById(R.id.tv_error))
							.setText(R.string.connect_server_out_time);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The dismiss sits after the try/catch, so the dialog closes whether parsing succeeded
			// or threw.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	// 加载客户列表
	class LoadCustomTask
			extends AsyncTask<String, Void, String> {
		/**
		 * onPreExecute overwrites progressDialog, so the last task started owns the reference.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = DialogFactory.getInstance().showLoadingDialog(
					AllSubordinaterCustomValueDetail.this);
		}

		@Override
		protected String doInBackground(String... params) {
			// 加载全部客户
			return fetchCustoms(params);
		}

		@Override
		protected void onPostExecute(String result) {
			showCustoms(result);
		}

		// 查询客户列表
		protected String fetchCustoms(String... params) {
			// The request is the same as in the search task without custName, so the server
			// returns every customer for the value.
			String retJson = null;
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("userId", loginUserId));
			param.add(new BasicNameValuePair("custValue",
					customValue));

			try {
				retJson = HttpClientUtil.request(ApiUrls.SUBORDINATE_CUSTOM_VALUE_DETAIL,
						param);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return retJson;
		}

		protected void showCustoms(String result) {
			try {
				// The label is restored to search because this result is the unfiltered list.
				searchButton.setText("搜索");
				if (ResponseValidator.getInstance().isValid(
						AllSubordinaterCustomValueDetail.this,
						result)) {

					JSONArray resultArray = new JSONArray(result);
					List<Custom> tmpCustomList = BusinessParser
							.getInstance().parseCustomList(resultArray);
					customList.clear();
					customList.addAll(tmpCustomList);
					((TextView) findViewById(R.id.title))
							.setText(valueName
									+ "("
									+ customList.size()
									+ ")");
					// An empty but valid result shows the load_no_data text, unlike the
					// search_no_data text that an empty search shows.
					if (customList.size() > 0) {
						adapter.notifyDataSetChanged();
						listView.setVisibility(View.VISIBLE);
						sideBar.setVisibility(View.VISIBLE);
						errorLayout.setVisibility(View.GONE);
					} else {
						// 显示错误提示
						listView.setVisibility(View.GONE);
						((TextView) findViewById(R.id.tv_error))
								.setText(R.string.load_no_data);
						sideBar.setVisibility(View.GONE);
						errorLayout.setVisibility(View.VISIBLE);
					}

				} else {
						((TextView) findViewById(R.id.title))
								.setText(valueName);
					// 显示错误提示
					errorLayout.setVisibility(View.VISIBLE);
					// On failure the title drops the count and shows only valueName. Unlike a
					// failed search, the list visibility is not changed here.
					sideBar.setVisibility(View.GONE);
					((TextView) findViewById(R.id.tv_error))
							.setText(R.string.connect_server_out_time);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

}
