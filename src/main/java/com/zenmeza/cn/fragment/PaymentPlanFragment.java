/*
 * Shows a pull-to-refresh, paged list of OrderDelivery plans for the order whose id arrives in the
 * fragment arguments. A pull-down reloads from page 1, and a scroll load asks for the next page
 * number, which is derived from how many items are already held. LoadDeliveryPlansTask runs
 * ApiRequests.queryOrderPage off the main thread. On the main thread it reads the
 * "deliveryPlanList" array with Gson, then either replaces or extends the shared list. The
 * listeners and the task share the refreshFromStart and hasMore flags, and EventBus events start a
 * reload while the view exists.
 */
package com.zenmeza.cn.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.order.AgreemnetPayPlanDetailActivity;
import com.zenmeza.cn.adapter.DeliveryPlanAdapter;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.OrderDelivery;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.NetworkUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * 付款计划
 * 
 */
public class PaymentPlanFragment extends Fragment {
	/**
	 * Set in onAttach; used as the Context for the adapter, the network check, the preferences and
	 * the detail Intent.
	 */
	private Activity activity;

	private PullToRefreshListView pullListView;

	ListView listView;
	private TextView errorText;
	TextView countText;
	LinearLayout countLayout;

	DeliveryPlanAdapter adapter;

	/**
	 * The instance handed to DeliveryPlanAdapter; the task only clears and appends to it before
	 * calling notifyDataSetChanged.
	 */
	List<OrderDelivery> deliveries;

	private String orderId;

	/**
	 * Drives both the page-number arithmetic and the end-of-data test in the task.
	 */
	private final int pageSize = 10;

	/**
	 * Written by the refresh listeners and read again when the task finishes, so the parse step
	 * knows whether to replace or append.
	 */
	boolean refreshFromStart = true;

	/**
	 * Turned false when a page comes back shorter than pageSize, then passed to setHasMoreData
	 * after each load.
	 */
	boolean hasMore = true;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		deliveries = new ArrayList<OrderDelivery>();

		View v = inflater.inflate(R.layout.fragment_huikuan_plan, null);

		// getArguments() is null if no arguments were set, which would throw here, so callers must
		// supply an "orderId" bundle.
		orderId = getArguments().getString("orderId");

		initViews(v);
		initListeners();
		// Paired with EventBus.getDefault().unregister(this) in onDestroyView; the two calls must stay matched.
		EventBus.getDefault().register(this);
		return v;
	}

	/**
	 * 收到代码为20或21的事件时刷新列表
	 * 
	 * @param stage
	 */
	public void onEventMainThread(StageStatistic stage) {
		// Counts 20 and 21 start the same refresh, and other counts are ignored; the null check
		// covers events that arrive before initViews has run.
		if (stage.getCount() == 20 && pullListView != null) {
			pullListView.doPullRefreshing(true, 500);

		} else if (stage.getCount() == 21 && pullListView != null) {
			pullListView.doPullRefreshing(true, 500);

		}
	}

	/**
	 * 收到计划事件时刷新列表
	 * 
	 * @param stage
	 */
	public void onEventMainThread(OrderDelivery stage) {
		// Any OrderDelivery event reloads the list; its contents are not read.
		pullListView.doPullRefreshing(true, 500);
	}

	private void initViews(View v) {
		pullListView = (PullToRefreshListView) v
				.findViewById(R.id.huikuan_plan_list);
		pullListView.setPullRefreshEnabled(true);
		pullListView.setPullLoadEnabled(false);
		pullListView.setScrollLoadEnabled(true);

		listView = pullListView.getRefreshableView();
		errorText = (TextView) v.findViewById(R.id.huikuan_plan_error);
		countText = (TextView) v.findViewById(R.id.huikuan_plan_list_count);

		countLayout = (LinearLayout) v.findViewById(R.id.list_count_layout);
		countLayout.setVisibility(View.GONE);

		adapter = new DeliveryPlanAdapter(activity, deliveries);
		listView.setAdapter(adapter);
	}

	private void initListeners() {

		pullListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				// reload from the first page
				refreshFromStart = true;
				hasMore = true;

				if (NetworkUtil.getInstance().checkNetworkOrToast(activity)) {

					// refreshFromStart was just set to true, so the page sent here is always 1.
					new LoadDeliveryPlansTask()
							.execute(UserCache.getUser(getActivity())
									.getUserId(), orderId, String
									.valueOf((refreshFromStart ? 0
											: deliveries.size()) / pageSize + 1));
				} else {

					// Offline, the list is hidden and the error text is shown; completing the
					// pull-down stops the refresh header.
					countText.setText("共有" + 0 + "条数据");
					errorText.setText(R.string.net_error);
					errorText.setVisibility(View.VISIBLE);
					pullListView.setVisibility(View.GONE);
					pullListView.onPullDownRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				// load next page
				refreshFromStart = false;

				if (NetworkUtil.getInstance().checkNetworkOrToast(activity)) {

					// Page example: with 20 plans held, 20 / 10 + 1 = 3 is requested.
					new LoadDeliveryPlansTask()
							.execute(UserCache.getUser(getActivity())
									.getUserId(), orderId, String
									.valueOf((refreshFromStart ? 0
											: deliveries.size()) / pageSize + 1));
				} else {
					pullListView.onPullUpRefreshComplete();
				}
			}

		});

		// item click listener
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Ignores taps while the list is still empty.
				if (deliveries.size() > 0) {

					OrderDelivery bean = (OrderDelivery) ((ListView) parent)
							.getItemAtPosition(position);
					if (bean != null) {

						Intent intent = new Intent(activity,
								AgreemnetPayPlanDetailActivity.class);

						intent.putExtra("bean", bean);
						// Started through the host activity with request code 24, so the result
						// reaches the activity's onActivityResult and not this fragment's.
						getActivity().startActivityForResult(intent, 24);
					}
				}

			}
		});

		// The first load is started by simulating a pull-down refresh.
		pullListView.doPullRefreshing(true, 500);
	}

	/**
	 * Parameters are, in order, user id, order id and the page number as a string; only
	 * onPostExecute touches the list and the views.
	 */
	private class LoadDeliveryPlansTask extends
			AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {

			return requestDeliveryPlans(params);
		}

		@Override
		protected void onPostExecute(String result) {

			parseDeliveryPlans(result);
		}

		protected String requestDeliveryPlans(String... params) {

			return ApiRequests.queryOrderPage(params[0], params[1], params[2]);
		}

		protected void parseDeliveryPlans(String result) {
			// If handleResponseCode rejects the result, the refresh indicators are still closed,
			// but the list and hasMore stay unchanged.
			if (SessionManager.getInstance().handleResponseCode(
					getActivity(), result)) {

				try {
					JSONObject jsonObject = new JSONObject(result);
					Gson gson = new Gson();

					Type type = new TypeToken<List<OrderDelivery>>() {
					}.getType();
					// getString throws JSONException when the key is missing; the catch below lets
					// finally still close the refresh.
					List<OrderDelivery> data = gson.fromJson(jsonObject.getString("deliveryPlanList"), type);

					if (data != null) {

						// A short page marks the end, e.g. 7 items with pageSize 10 stops further
						// loading.
						if (data.size() < pageSize) {
							hasMore = false;
						}

						// A pull-down replaces the held list; a scroll load appends to it.
						if (refreshFromStart) {
							deliveries.clear();
						}

						deliveries.addAll(data);
						adapter.notifyDataSetChanged();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// set last page_No and list_count info
					int pageNo = (refreshFromStart ? 0 : deliveries.size())
							/ pageSize + 1;
					AppPrefs.saveLongValue(activity,
							AppConstants.LIST_PAGE_NO_KEY, pageNo);
					// set last page_No and list_count info
					AppPrefs.saveLongValue(activity,
							AppConstants.LIST_COUNT_KEY, deliveries.size());

					// refresh complete, hide refresh header
					pullListView.onPullUpRefreshComplete();
					pullListView.onPullDownRefreshComplete();
					pullListView.setHasMoreData(hasMore);
				}
			} else {
				pullListView.onPullUpRefreshComplete();
				pullListView.onPullDownRefreshComplete();
			}
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Undoes the call made in onCreateView.
		EventBus.getDefault().unregister(this);

	}

}
