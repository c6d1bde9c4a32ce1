/*
 * Lists reply records fetched from the dynamicAtMyReplyList endpoint for the user of the host
 * activity's DynamicRange, ten per page, in a pull-to-refresh list. A pull down reloads page 1,
 * and further pages come through onPullUpToRefresh. LoadRepliesTask fetches a page off the UI
 * thread and merges it into the shared replies list on it. The firstPage and hasMoreData flags
 * carry paging state between the listeners and the task. Tapping a reply opens a bottom menu, from
 * which the user can answer its dynamic or open its detail screen after DynamicDetailTask fetches
 * it.
 */
package com.zenmeza.cn.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.dynamic.DynamicDetailActivity;
import com.zenmeza.cn.activity.dynamic.DynamicRangePersonAtmineActivity;
import com.zenmeza.cn.adapter.ReplyAdapter;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.dialog.DynamicReplyDialog;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.dialog.ReplyDialog;
import com.zenmeza.cn.entity.DynReply;
import com.zenmeza.cn.entity.Dynamic;
import com.zenmeza.cn.entity.DynamicRange;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import com.zenmeza.cn.pulltorefresh.ScrollStateCallBack;
import com.zenmeza.cn.upload.UserCache;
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

public class DynamicRangeAtmineFragment extends Fragment implements
		ScrollStateCallBack {

	private PullToRefreshListView pullRefreshListView;
	private ListView listView;
	private TextView errorText;
	DynamicRangePersonAtmineActivity activity;
	
	// 用于监听是否还有更多数据的标识
	private boolean firstPage = true;
	private boolean hasMoreData = true;
	/**
	 * The same size drives the pageNo arithmetic and the end-of-data test: any page shorter than
	 * this marks the end.
	 */
	private final int pageSize = 10;
	private ReplyAdapter adapter = null;
	
	/**
	 * Owned by the fragment and shared with the adapter, so updateList changes it in place and
	 * then only notifies.
	 */
	private List<DynReply> replies = new ArrayList<DynReply>();
	private ReplyDialog replyDialog;
	/**
	 * Created on the first showReplyMenu call and reused after that.
	 */
	DynamicReplyDialog popupDialog;
	
	private DynamicRange dynamicRange;
	
	public void onAttach(Activity activity) {
		this.activity = (DynamicRangePersonAtmineActivity) activity;
		super.onAttach(activity);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.frag_dynamic_range_atmine,
				null);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		initViews(view);
		// Read before the first refresh starts, since both tasks use this range's user id.
		dynamicRange = this.activity.getDynamicRange();
		setListeners();
		// Starts the first refresh so the list loads without a user gesture.
		pullRefreshListView.doPullRefreshing(true, 500);
	}

	private void initViews(View view) {
		errorText = (TextView) view.findViewById(R.id.at_myDynamic_frag_tv_error);
		pullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pulltorefresh);
		pullRefreshListView.setPullRefreshEnabled(true);
		// Pull-up loading is off and scroll loading is on; onPullUpToRefresh is the listener that
		// loads further pages.
		pullRefreshListView.setPullLoadEnabled(false);
		pullRefreshListView.setScrollLoadEnabled(true);
		pullRefreshListView.setListViewScrollStateCallBack(this);
		
		listView = pullRefreshListView.getRefreshableView();
		listView.setDivider(null);
	}

	private void setListeners(){
		
		pullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull down resets paging: firstPage makes the task request page 1 and replace
				// the list, and hasMoreData clears any earlier end-of-data mark.
				firstPage = true;
				hasMoreData = true;
				if(NetworkUtil.getInstance().checkNetworkOrToast(activity)){
					new LoadRepliesTask().execute();
				}else{
					// Offline, the error text takes the list's place and both refresh states are
					// ended so the indicators reset.
					errorText.setText(R.string.net_error);
					errorText.setVisibility(View.VISIBLE);
					pullRefreshListView.setVisibility(View.GONE);
					pullRefreshListView.onPullDownRefreshComplete();
					pullRefreshListView.onPullUpRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Further pages leave hasMoreData as the last task set it.
				firstPage = false;
				if(NetworkUtil.getInstance().checkNetworkOrToast(activity)){
					new LoadRepliesTask().execute();
				}else{
					pullRefreshListView.onPullDownRefreshComplete();
					pullRefreshListView.onPullUpRefreshComplete();
				}
			}
		});
		
		errorText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows the list again and retries the load.
				pullRefreshListView.setVisibility(View.VISIBLE);
				pullRefreshListView.doPullRefreshing(true, 500);
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The menu acts on the reply's dynamic id, not on the reply itself.
				DynReply reply = (DynReply)parent.getItemAtPosition(position);
				// 显示评论菜单
				showReplyMenu(reply.getDynId());
			}
		});
	}
	
	private void showReplyMenu(final String dynId) {
		if (popupDialog == null) {
			popupDialog = new DynamicReplyDialog(activity,
					R.style.popup_dialog_style);
		}
		// Gravity, window manager, outside-touch cancel and animation are applied again on every
		// call, so a reused dialog is set up the same way as a new one.
		Window mDialogWindow = popupDialog.getWindow();
		mDialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		WindowManager windowManager = (WindowManager) activity
				.getSystemService(Activity.WINDOW_SERVICE);
		mDialogWindow.setWindowManager(windowManager, null, null);
		popupDialog.setCanceledOnTouchOutside(true);
		mDialogWindow.setWindowAnimations(R.style.ContactAnimationPreview);
		popupDialog.show();
		// The listener is replaced on every call so that the captured dynId belongs to the most
		// recently tapped item.
		popupDialog.setClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.dynamic_dialog_reply:
					// ReplyDialog is given a fresh Dynamic that holds only the id.
					Dynamic dynamic = new Dynamic();
					dynamic.setDynId(dynId);
					if (replyDialog != null && replyDialog.getDynamic() == dynamic) {
						replyDialog.show();
					} else {
						replyDialog = new ReplyDialog(activity,
								dynamic, R.style.popup_dialog_style);
						replyDialog.show();
					}
					popupDialog.dismiss();
					break;
				case R.id.dynamic_dialog_detail:
					if(NetworkUtil.getInstance().checkNetworkOrToast(activity)){
						// This id becomes params[0] in fetchDetail.
						new DynamicDetailTask().execute(dynId);
					}
					popupDialog.dismiss();
					break;
				case R.id.dynamic_dialog_cancel:
					popupDialog.dismiss();
					break;
				default:
					break;
				}
			}
		});
	}
	
	public class DynamicDetailTask extends AsyncTask<String, Void, String>{
		
		/**
		 * Belongs to this task alone and covers the whole detail request.
		 */
		private LoadingDialog loadingDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog=DialogManager.getInstance().showDialog(DynamicRangeAtmineFragment.this.activity);
		}
		
		@Override
		protected String doInBackground(String... params) {
			
			return fetchDetail(params);
		}

		@Override
		protected void onPostExecute(String result) {
			openDetail(result);
		}
		
		protected String fetchDetail(String... params){
			// Requests the dynamic using the range user's id and the tapped dynamic id.
			return ApiRequests.queryDynamicComments(dynamicRange.getUserId(), params[0]);
		}
		
		protected void openDetail(String result){
			if(loadingDialog != null && loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
			
			if(SessionManager.getInstance().handleResponseCode(activity,result)){
				try {
					JSONObject object = new JSONObject(result);
					Dynamic dynamic = JsonParser.parseDynamicObject(object);
					int type = object.getInt("type");
					// Type 2 means the response also carries refDynamic, a JSON string that is
					// parsed separately and attached; any other type goes straight to the detail
					// screen.
					if(type == 2){
						String json = object.getString("refDynamic");
						Dynamic refDynamic = JsonParser.parseDynamicObject(new JSONObject(json));
						dynamic.setRefDynamic(refDynamic);
					}
					Intent intent = new Intent(activity,DynamicDetailActivity.class);
					intent.putExtra("bean", dynamic);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			super.onPostExecute(result);
		}
		
	}

	/**
	 * Fetches one page in the background, then merges it into replies and refreshes the list on
	 * the UI thread.
	 */
	public class LoadRepliesTask extends AsyncTask<Void, Void, Void>{

		/**
		 * Passes the page from the background step to the UI step; each run replaces it rather
		 * than appending to it.
		 */
		private List<DynReply> loaded = new ArrayList<DynReply>();

		@Override
		protected Void doInBackground(Void... params) {
			return fetchReplies(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			updateList(result);
		}
		
		protected Void fetchReplies(Void...params){
			List<BasicNameValuePair> valuePairs = new ArrayList<BasicNameValuePair>();
			valuePairs.add(new BasicNameValuePair("userId",dynamicRange.getUserId()));
			valuePairs.add(new BasicNameValuePair("loginUserId",UserCache.getUser(activity).getUserId()));
			if(firstPage){
				valuePairs.add(new BasicNameValuePair("pageNo","1"));
			}else{
				// The next page number comes from how many replies are already shown; with 20
				// loaded, 20/10+1 requests page 3.
				valuePairs.add(new BasicNameValuePair("pageNo",String.valueOf(replies.size()/pageSize+1)));
			}
			
			String response = ApiClient.postRequest(ApiUrls.dynamicAtMyReplyList, valuePairs);
			
			List<DynReply> dynReplies = new ArrayList<DynReply>();
			try {
				String json = null;
				// If the session check fails, json stays null and the empty list is kept, which
				// also ends paging below.
				if(SessionManager.getInstance().handleResponseCode(activity,response)){
					json = new JSONObject(response).getString("records");
				}
				
				if(StringUtil.isNotEmpty(json)){
					dynReplies = JsonParser.getInstance().parseReplies(json);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// An empty or short page ends paging, and so does a failed request; for example, 7
			// items against a page size of 10 sets hasMoreData to false.
			if(dynReplies.size() < pageSize){
				hasMoreData = false;
			}
			
			loaded = dynReplies;
			return null;
		}
		
		protected void updateList(Void result){
			// Page 1 replaces the list, and any later page is appended to it.
			if(firstPage){
				replies.clear();
				replies.addAll(loaded);
			}else{
				replies.addAll(loaded);
			}
			errorText.setVisibility(View.GONE);
			pullRefreshListView.setVisibility(View.VISIBLE);
			
			// The adapter is built once around replies, and later loads only notify it.
			if(adapter == null){
				adapter = new ReplyAdapter(activity, replies);
				listView.setAdapter(adapter);
			}else{
				adapter.notifyDataSetChanged();
			}
			
			// Page 1 saves 1, and later pages save the number that follows the list's size; for
			// example, 20 replies give 20/10+1 = 3.
			int currentPageNo = (firstPage ? 0 : replies.size()) / pageSize + 1;
			AppPrefs.saveLongValue(activity, AppConstants.LIST_PAGE_NO_KEY, currentPageNo);
			// The saved count is the size of the whole list after merging.
			AppPrefs.saveLongValue(activity, AppConstants.LIST_COUNT_KEY, replies.size());
			
			pullRefreshListView.onPullDownRefreshComplete();
			pullRefreshListView.onPullUpRefreshComplete();
			
			// Tells the list whether the last page was full, so the list knows whether to ask for
			// more.
			pullRefreshListView.setHasMoreData(hasMoreData);
			updateRefreshTime();
			super.onPostExecute(result);
		}
		
	}
	
	private void updateRefreshTime(){
		// The label shows month-day and 24-hour time, formatted in the default locale.
		String currentTime = new SimpleDateFormat("MM-dd HH:mm").format(new Date(
				System.currentTimeMillis()));
		pullRefreshListView.setLastUpdatedLabel(currentTime);
	}
	
	/**
	 * ScrollStateCallBack requires this method, but scroll states are ignored here.
	 */
	@Override
	public void onScrollState(int state) {
	}
}
