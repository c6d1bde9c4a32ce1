/*
 * Shows the orders and agreements linked to one business opportunity, which arrives as the "bean"
 * extra, in a pull-to-refresh list filled page by page from the server by OrderLoadTask. A
 * pull-down resets paging and replaces the list. Scrolling to the end appends the next page of
 * ten. EventBus events and a successful return from the add screens both start a fresh pull-down.
 * The running count is kept in orderCountText and handed back as the "orderCount" result on back
 * press. The add button opens a popup that launches either the add-order screen or the
 * add-agreement screen.
 */
package com.zenmeza.cn.activity.business;

import de.greenrobot.event.EventBus;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.order.AddAgreementActivity;
import com.zenmeza.cn.activity.order.AddOrderActivity;
import com.zenmeza.cn.activity.order.NewAgreementDetailActivity;
import com.zenmeza.cn.activity.order.NewOrderDetailActivity;
import com.zenmeza.cn.adapter.OrderAgreeHistoryAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.AgreementBean;
import com.zenmeza.cn.entity.Business;
import com.zenmeza.cn.entity.Order;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 商机详情-合同/订单
 */
public class BusinessManageOrderActivity extends BaseActivity {

	private PullToRefreshListView refreshList;
	private ListView listView;
	private OrderAgreeHistoryAdapter adapter = null;
	
	private TextView errorText;
	/**
	 * Shared by reference with the adapter, so showOrders only mutates it and notifies; the task
	 * reads its size to choose the next page.
	 */
	private List<Order> orders = null;
    /**
     * Reset to true on every pull-down and cleared when a page comes back with fewer than ten
     * items; passed to setHasMoreData after each load.
     */
    private boolean hasMore = true;
    /**
     * True for a pull-down (page 1, list replaced), false for a scroll-load (next page, appended);
     * read by both loadOrders and showOrders.
     */
    private boolean refreshing = true;
    /**
     * Only assigned when the intent has "bean", yet initViews and the loader dereference it
     * directly, so callers must always supply it.
     */
    private Business business = null;
    
    private PopupWindow popupWindow;
    private View popupView;
    private ImageView saveView;
    
    /**
     * Server-side total from the "num" field, written on the background thread and shown in the
     * title once the load finishes.
     */
    private int totalCount = 0;
    /**
     * Count handed back to the caller; seeded from the bean, replaced after each load and bumped
     * by one after a successful add.
     */
    private String orderCountText = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_businessmanage_order_list);
        initBackButton();
        // Paired with the unregister in onDestroy; registration happens before initViews, which is
        // why each handler checks refreshList for null.
        EventBus.getDefault().register(this);
        orders = new ArrayList<Order>();
        if(getIntent().hasExtra("bean")) {
			business = (Business) getIntent().getSerializableExtra("bean");
		}
        initViews();
        initListeners();
    }
    
    /**
     * Any posted AgreementBean or Order, whatever it holds, starts the same full reload as the
     * initial load.
     */
    public void onEventMainThread(AgreementBean agr) {
		if (refreshList != null) {
			refreshList.doPullRefreshing(true, 500);
		}
	}
    
    public void onEventMainThread(Order order) {
		if (refreshList != null) {
			refreshList.doPullRefreshing(true, 500);
		}
	}
    public void onEventMainThread(StageStatistic stageStatistic) {
    	// Only statistics whose count is 36 or 37 reload the list; every other count is ignored.
    	if (stageStatistic.getCount()==36 || stageStatistic.getCount()==37) {
			if (refreshList != null) {
				refreshList.doPullRefreshing(true, 500);
			}
		}
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
    
    private void initViews() {
    	saveView = (ImageView) findViewById(R.id.bussniess_order_save);
    	// With no user id on the opportunity, the add button is hidden and the popup can never be
    	// opened.
    	if (TextUtils.isEmpty(business.getUserId())) {
			saveView.setVisibility(View.GONE);
		}
    	errorText = (TextView) findViewById(R.id.bussniess_order_tv_error);
    	refreshList = (PullToRefreshListView) findViewById(R.id.bussniess_order_list);
    	refreshList.setPullRefreshEnabled(true);
    	refreshList.setPullLoadEnabled(false);
    	refreshList.setScrollLoadEnabled(true);
    	listView = refreshList.getRefreshableView();
    	// An empty count from the bean is shown as 0 until the first load replaces it with the
    	// server total.
    	setTitleText("合同/订单("+(TextUtils.isEmpty(business.getOrderCounts())?"0":business.getOrderCounts())+")");
    	orderCountText = business.getOrderCounts();
    	// Built once here; showAddPopup reuses the same window and view on every tap.
    	popupView = LayoutInflater.from(context).inflate(R.layout.myorder_agreement_addpop, null);
    	popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	
    	saveView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showAddPopup();
			}
		});
    }
    
    @Override
    public void onBackPressed() {
    	// Without a known count no result is set, so the caller sees the default cancelled result.
    	if(orderCountText != null) {
    		Intent intent = new Intent();
    		intent.putExtra("orderCount", orderCountText);
    		setResult(RESULT_OK, intent);
    	}
    	super.onBackPressed();
    	finish();
    }
    
    private void initListeners() {
    	refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
    		@Override
    		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    			refreshing = true;
    			hasMore = true;
    			if (NetworkUtil.getInstance().checkNetworkOrToast(BusinessManageOrderActivity.this)) {
    				new OrderLoadTask().execute();
    			} else {
    				setTitleText("合同/订单(0)");
    				refreshList.onPullDownRefreshComplete();
    				refreshList.setVisibility(View.GONE);
    				errorText.setText(R.string.net_error);
    				errorText.setVisibility(View.VISIBLE);
    			}
    		}

    		@Override
    		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
    			// A scroll-load keeps refreshing false so loadOrders requests the next page;
    			// offline, it only restores the title to the number of orders held and closes the
    			// footer.
    			refreshing = false;
    			if (NetworkUtil.getInstance().checkNetworkOrToast(BusinessManageOrderActivity.this)) {
    				new OrderLoadTask().execute();
    			} else {
    				setTitleText("合同/订单("+orders.size()+")");
    				refreshList.onPullUpRefreshComplete();
    			}
    		}
    	});
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(orders != null && orders.size() > 0) {
					Order order = (Order) adapter.getItem(position);
					if(order != null) {
						// Type 1 opens order detail with orderFlag 1 and sets the shared static
						// AppConstants.EMPTY_VALUE_2; type 2 opens agreement detail; any other
						// type does nothing.
						if(order.getOrderType() == 1) {
							String orderId = order.getOrderId();
							Intent intent = new Intent(context,NewOrderDetailActivity.class);
							intent.putExtra("orderId", orderId);
							intent.putExtra("orderFlag", 1);
							startActivity(intent);
							AppConstants.EMPTY_VALUE_2 = "订单详情";
						}else if(order.getOrderType() == 2) {
							String orderId = order.getOrderId();
							Intent intent = new Intent(context,NewAgreementDetailActivity.class);
							intent.putExtra("orderId", orderId);
							startActivity(intent);
						}
					}
				}
				
			}
		});
    	// The first load goes through the pull-down listener, so it runs with refreshing and
    	// hasMore both true.
    	refreshList.doPullRefreshing(true, 500);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (RESULT_OK == resultCode) {
			// Request code 0 is used by both popup entries, so adding an order and adding an
			// agreement are handled the same way.
			if (0 == requestCode) {
				// An empty or missing orderCountText counts as 0. The count is
				// bumped locally ("4" becomes "5") so back navigation reports the new record even
				// before the reload finishes.
				int orderNum = TextUtils.isEmpty(orderCountText) ? 0 : Integer.parseInt(orderCountText);
				orderCountText = "" + (orderNum+1);
				refreshList.doPullRefreshing(true, 500);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * doInBackground fetches and parses a page off the main thread; onPostExecute merges it into
	 * orders on the main thread.
	 */
	public class OrderLoadTask extends AsyncTask<String, Void, List<Order>> {

    	@Override
    	protected void onPostExecute(List<Order> result) {
    		showOrders(result);
    	}

    	@Override
    	protected List<Order> doInBackground(String... params) {
    		return loadOrders(params);
    	}

    	protected List<Order> loadOrders(String... params) {
    		// The list is created before any call that can throw, so an empty list is returned on
    		// a session or parse failure; on a pull-down that empty result clears the shown
    		// orders.
    		List<Order> objArr = null;
    		try {
				objArr = new ArrayList<Order>();
    			// A pull-down refresh asks for page 1; a scroll-load takes the page number from how
    			// many orders are already held, at ten per page: with 20 loaded it asks for page 3.
    			String result = ApiRequests.postUserChancePage(ApiUrls.orderChanceList, userId, String.valueOf(business.getChanceId()), String.valueOf(refreshing ? 1 : orders.size()/10 + 1), String.valueOf(business.getCustId()));
    			if (SessionManager.getInstance().handleResponseCode(BusinessManageOrderActivity.this, result)) {
    				JSONObject pobj = new JSONObject(result);
    				// "num" is the total across all pages; "orderlist" holds only this page,
    				// parsed by Gson into Order objects.
    				totalCount = pobj.getInt("num");
    				objArr.addAll((List<Order>)new Gson().fromJson(pobj.getString("orderlist"), new TypeToken<List<Order>>(){}.getType()));
    				
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		return objArr;
    	}

    	protected void showOrders(List<Order> orderList) {
    		try {
    			if (orderList != null) {
    				if (refreshing) {
    					orders.clear();
    				}
    				// A short page marks the end: 7 items sets hasMore false, while exactly 10
    				// leaves it true, so a further scroll-load asks for one more page.
    				if(orderList.size() < 10) {
    					hasMore = false;
    				}
    				orders.addAll(orderList);
    				if (adapter == null) {
    					adapter = new OrderAgreeHistoryAdapter(BusinessManageOrderActivity.this, orders);
    					listView.setAdapter(adapter);
    				} else {
    					adapter.notifyDataSetChanged();
    				}
    				// The title and the returned count follow the server total, not orders.size().
    				setTitleText("合同/订单("+totalCount+")");
    				orderCountText = ""+totalCount;
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    		} finally {
    			// The finally block runs even after an exception, so the header and footer always
    			// close. With 25 orders held it saves page 3 and count 25.
    			AppPrefs.saveLongValue(BusinessManageOrderActivity.this,AppConstants.LIST_PAGE_NO_KEY, orders.size()/10+1);
    			AppPrefs.saveLongValue(BusinessManageOrderActivity.this,AppConstants.LIST_COUNT_KEY, orders.size());
    			refreshList.onPullDownRefreshComplete();
    			refreshList.onPullUpRefreshComplete();
    			refreshList.setHasMoreData(hasMore);
    		}
    	}
    }
    
	private void showAddPopup(){
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.showAsDropDown(saveView, -50, 0);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				popupWindow.dismiss();
				return true;
			}
		});
		
		// Listeners are reassigned on each show; both entries dismiss the popup first and start
		// their screen with request code 0.
		popupView.findViewById(R.id.add_orders).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				Intent intent = new Intent(BusinessManageOrderActivity.this,AddOrderActivity.class);
				intent.putExtra("flag", "3");
				intent.putExtra("bean", business);
				intent.putExtra("back", "合同/订单");
				intent.putExtra("custId", business.getCustId());
				intent.putExtra("chanceId", business.getChanceId());
				intent.putExtra("custName", business.getCustName());
				intent.putExtra("chanceName", business.getChanceName());
				startActivityForResult(intent, 0);
			}
		});
		popupView.findViewById(R.id.add_agreement).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				Intent intent = new Intent(BusinessManageOrderActivity.this,AddAgreementActivity.class);
				intent.putExtra("flag", "1");
				intent.putExtra("bean", business);
				intent.putExtra("back", "合同/订单");
				startActivityForResult(intent, 0);
			}
		});
	}

}
