/*
 * Shows a paged list of replies for the person whose DynamicRange arrives in the "bean" extra. A
 * pull-down reloads page 1 and scrolling to the end appends the next page; both run
 * LoadRepliesTask, whose background step picks the page from refreshing and the size of replies,
 * and whose main-thread step merges that page into replies and ends both pull states. Tapping a
 * row opens a bottom menu that replies to the entry, opens its dynamic after LoadDynamicDetailTask
 * fetches it, or cancels. The listeners and the task share the flags refreshing and hasMore, and
 * every activity result is rebroadcast on the EventBus.
 */
package com.zenmeza.cn.activity.dynamic;

import de.greenrobot.event.EventBus;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.ReplyListAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.dialog.DynamicReplyDialog;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.dialog.ReplyDialog;
import com.zenmeza.cn.entity.DialogEvent;
import com.zenmeza.cn.entity.DynReply;
import com.zenmeza.cn.entity.Dynamic;
import com.zenmeza.cn.entity.DynamicRange;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicPersonReplyActivity extends BaseActivity {
	
	/**
	 * Rows per page the request is expected to return; it sets the next page number, and a shorter
	 * page ends loading more.
	 */
	private final int PAGE_SIZE = 10;
	/**
	 * Kept across taps so tapping the same DynReply again shows the existing dialog instead of
	 * building a new one.
	 */
	private ReplyDialog replyDialog;
	/**
	 * Created lazily on the first tap and reused for every row after that.
	 */
	DynamicReplyDialog menuDialog;
	private TextView errorView;
	private PullToRefreshListView pullListView;
	private ListView listView;
	
	/**
	 * True while the current load is a pull-down; fetchReplies reads it to choose page 1 and
	 * copies it into replaceAll.
	 */
	private boolean refreshing = true;
	/**
	 * Reset to true on each pull-down and cleared when a page comes back short; showReplies passes
	 * it to setHasMoreData.
	 */
	private boolean hasMore = true;
	
	User loginUser;
	DynamicRange range;
	LoadingDialog loadingDialog;
	/**
	 * Stays null when the intent has no "bean" extra.
	 */
	String personUserId;
	
	/**
	 * The same list instance is handed to ReplyListAdapter, so it is only changed in showReplies
	 * on the main thread and then notified.
	 */
	List<DynReply> replies;
	ReplyListAdapter replyAdapter;
	
	DynamicPersonReplyActivity activity = this;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_person_reply);
		initBackButton();
		
		range = (DynamicRange) getIntent().getSerializableExtra("bean");
		if(range!=null){
			personUserId = range.getUserId();
		}
		
		loginUser = UserLoginDao.getInstance(this).getUser();
		
		replies = new ArrayList<DynReply>();
		
		initViews();
		initListeners();
		// The first page is loaded by triggering the view's pull-down refresh, so it takes the
		// same path as a manual pull.
		pullListView.doPullRefreshing(true, 500L);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are rebroadcast as a DialogEvent whatever their request or result code;
		// subscribers on the EventBus pick out the ones they need.
		EventBus.getDefault().post(new DialogEvent(requestCode,resultCode,data));
	}

	private void initViews() {
		errorView = (TextView) findViewById(R.id.dynamic_person_reply_tv_error);
		pullListView = (PullToRefreshListView) findViewById(R.id.person_reply_pulltorefresh);
		pullListView.setPullRefreshEnabled(true);
		pullListView.setPullLoadEnabled(false);
		// More rows load when the list is scrolled to the end, not through a pull-up gesture.
		pullListView.setScrollLoadEnabled(true);
		listView = pullListView.getRefreshableView();
		listView.setDivider(null);
	}

	private void initListeners() {

		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Both flags are reset so the task requests page 1 and works out hasMore again
				// from the new first page.
				refreshing = true;
				hasMore = true;
				if (NetworkUtil.getInstance().checkNetworkOrToast(activity)) {
					new LoadRepliesTask().execute();
				} else {
					// Offline: show the error, keep the list so a later pull can retry, and end
					// both pull states so the header and footer stop loading.
					errorView.setText(R.string.net_error);
					errorView.setVisibility(View.VISIBLE);
					pullListView.setVisibility(View.VISIBLE);
					pullListView.onPullDownRefreshComplete();
					pullListView.onPullUpRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// hasMore is left as it is; the task asks for the page after the rows already
				// held.
				refreshing = false;
				if (NetworkUtil.getInstance().checkNetworkOrToast(activity)) {
					new LoadRepliesTask().execute();
				} else {
					// Offline loading of more rows only stops the loading indicators; the list and
					// the error view stay as they were.
					pullListView.onPullDownRefreshComplete();
					pullListView.onPullUpRefreshComplete();
				}
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DynReply reply = (DynReply) parent.getItemAtPosition(position);
				showReplyMenu(reply);
			}
		});
	}
	
	
	private void showReplyMenu(final DynReply reply) {

		if(menuDialog==null){
			menuDialog = new DynamicReplyDialog(this, R.style.popup_dialog_style);
		}
		
		Window window = menuDialog.getWindow();
		// The window is placed at the bottom centre and set to close on an outside touch before
		// show() is called.
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		window.setWindowManager(wm, null, null);
		menuDialog.setCanceledOnTouchOutside(true);
		window.setWindowAnimations(R.style.ContactAnimationPreview);
		menuDialog.show();

		// The listener is set again on every tap so it captures the reply that was just tapped.
		menuDialog.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.dynamic_dialog_reply:
						// 回复动态
						Dynamic dynamic = new Dynamic();
						dynamic.setDynId(reply.getDynId());

						if (replyDialog != null) {
							// This compares references, not equals, so the old dialog is reused
							// only for the very same DynReply object.
							if(replyDialog.getDynReply()==reply){
								replyDialog.show();
							}else{
								replyDialog = new ReplyDialog(activity, dynamic, reply.getReplyUserName(), R.style.popup_dialog_style);
								replyDialog.setDynReply(reply);
								replyDialog.show();
							}
						}else{
							replyDialog = new ReplyDialog(activity, dynamic, reply.getReplyUserName(), R.style.popup_dialog_style);
							replyDialog.setDynReply(reply);
							replyDialog.show();
						}

						menuDialog.dismiss();
						break;
					case R.id.dynamic_dialog_detail:
						// 查看详情前需要刷新原动态信息
						if (NetworkUtil.getInstance().checkNetworkOrToast(DynamicPersonReplyActivity.this)) {
							new LoadDynamicDetailTask().execute(reply.getDynId());
						}
						// The menu closes even when the network check fails and no detail is
						// loaded.
						menuDialog.dismiss();
						break;
					case R.id.dynamic_dialog_cancel:
						menuDialog.dismiss();
						break;
					default:
						break;
					}
				}
			});
	}
	
	private void updateRefreshTime() {
		// Label in month-day hour:minute form, in the device's default locale and time zone.
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
		Date curDate = new Date(System.currentTimeMillis());
		String timeStr = format.format(curDate);
		pullListView.setLastUpdatedLabel(timeStr);
	}
	
	/**
	 * Always returns null from doInBackground; the page travels to the main thread in the fields
	 * fetched and replaceAll.
	 */
	public class LoadRepliesTask extends AsyncTask<Void,Void,Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return fetchReplies(params);
		}
		
		@Override
		protected void onPostExecute(Void result) {
			showReplies(result);
		}

		private List<DynReply> fetched = new ArrayList<DynReply>();
		/**
		 * A copy of refreshing taken when the fetch ends; it decides whether showReplies replaces
		 * the list or appends to it.
		 */
		private boolean replaceAll;

		/**
		 * Runs on the background thread and keeps the fetched page; showReplies applies it to the
		 * replies list on the main thread.
		 */
		protected Void fetchReplies(Void... params){
			List<BasicNameValuePair> pair = new ArrayList<BasicNameValuePair>();
			pair.add(new BasicNameValuePair("userId", personUserId));
			pair.add(new BasicNameValuePair("loginUserId", loginUser.getUserId()));
			
			String pageNo = "1";
			
			if(refreshing){ // 下拉刷新
				pageNo = "1";
			}else{ // 加载更多
				int size = replies.size();
				// Integer division of rows held: 20 rows gives 20/10+1 = 3, and 25 rows also gives
				// page 3.
				pageNo = String.valueOf(size/PAGE_SIZE+1);
			}
			
			pair.add(new BasicNameValuePair("pageNo", pageNo));
			
			String response = ApiClient.postRequest(ApiUrls.dynamicMyReplyList, pair);
			List<DynReply> temp = new ArrayList<DynReply>();
			try {
				// If handleResponseCode rejects the response, temp stays empty, and the check
				// below treats that as the last page.
				if (SessionManager.getInstance().handleResponseCode(activity, response)) {
					String records = new JSONObject(response).getString("records");
					if(StringUtil.isNotEmpty((Object) records)){
						temp.addAll(JsonParser.getInstance().parseReplies(records));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// A page of 7 rows is less than 10, so hasMore becomes false and scroll loading stops.
			if(temp.size()<PAGE_SIZE){
				hasMore = false;
			}
			
			fetched = temp;
			replaceAll = refreshing;
			return null;
		}
		
		protected void showReplies(Void result){
			if(replaceAll){
				// A pull-down replaces every row; loading more only appends.
				replies.clear();
				replies.addAll(fetched);
			}else{
				replies.addAll(fetched);
			}
			errorView.setVisibility(View.GONE);
			// Derived from the merged size, so 23 rows stores page 3.
			int pageNo = replies.size()/PAGE_SIZE+1;
			// The first result creates the adapter over replies; later results only notify,
			// because the adapter holds the same list.
			if(replyAdapter==null){
				replyAdapter = new ReplyListAdapter(activity, replies);
				listView.setAdapter(replyAdapter);
			}else{
				replyAdapter.notifyDataSetChanged();
			}

			AppPrefs.saveLongValue(DynamicPersonReplyActivity.this, AppConstants.LIST_PAGE_NO_KEY, pageNo);
			AppPrefs.saveLongValue(DynamicPersonReplyActivity.this, AppConstants.LIST_COUNT_KEY, replies.size());
			
			// Both pull states are ended whichever gesture started the load.
			pullListView.onPullDownRefreshComplete();
			pullListView.onPullUpRefreshComplete();
			
			pullListView.setHasMoreData(hasMore);
			updateRefreshTime();
			super.onPostExecute(result);
		}
	}
	
	/**
	 * 查看动态详情时，先刷新动态信息
	 *
	 */
	public class LoadDynamicDetailTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return fetchDetail(params);
		}
		
		@Override
		protected void onPostExecute(String result) {
			showDetail(result);
		}

		protected String fetchDetail(String... params) {
			return ApiRequests.queryDynamicComments(userId, params[0]);
		}
		
		protected void showDetail(String response){
			// The loading dialog is closed before the response is checked, so it closes even when
			// the session check or parsing fails.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}

			if (SessionManager.getInstance().handleResponseCode(DynamicPersonReplyActivity.this, response)) {
				try {
					JSONObject object = new JSONObject(response);
					Dynamic dynamic = JsonParser.parseDynamicObject(object);
					int type = object.getInt("type");
					// For type 2 the "refDynamic" field is a JSON string, parsed into a second
					// Dynamic and attached with setRefDynamic.
					if(type==2){
						String refObj = object.getString("refDynamic");
						Dynamic refDyn = JsonParser.parseDynamicObject(new JSONObject(refObj));
						dynamic.setRefDynamic(refDyn);
					}
					
					Intent intent = new Intent(DynamicPersonReplyActivity.this, DynamicDetailActivity.class);
					intent.putExtra("bean", dynamic);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(response);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Stored in the activity field loadingDialog so that showDetail can close it.
			loadingDialog = DialogManager.getInstance().showDialog(DynamicPersonReplyActivity.this);
		}
	}

}
