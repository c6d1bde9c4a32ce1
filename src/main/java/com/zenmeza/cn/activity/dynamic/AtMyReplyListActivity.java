/*
 * Shows the logged-in user's reply list from the network only, with no local cache or progress
 * bar. The first page is requested through a pull-down refresh started at the end of setListeners.
 * Offline, an error text replaces the list, and tapping it starts the refresh again. ReplyListTask
 * posts the page request and parses the "records" array in the background. Its onPostExecute
 * replaces or extends the shared replies list behind the adapter, with the refreshing flag
 * choosing page one or the next page. Tapping a row opens the reply popup. Its detail action runs
 * DynamicDetailTask, which shows a loading dialog before fetching and dismisses it before opening
 * a detail screen.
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
import com.zenmeza.cn.adapter.ReplyAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.dialog.DynamicReplyDialog;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.dialog.ReplyDialog;
import com.zenmeza.cn.entity.DialogEvent;
import com.zenmeza.cn.entity.DynReply;
import com.zenmeza.cn.entity.Dynamic;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  提醒界面
 */
public class AtMyReplyListActivity extends BaseActivity{

	private PullToRefreshListView refreshList;
	private ListView listView;
	private TextView errorText;

	/**
	 * True makes the task request page one and replace the list; false appends the next page.
	 */
	private boolean refreshing = true;
	private boolean hasMoreData = true;
	/**
	 * Both the expected page length and the divisor for the next page number.
	 */
	private final int pageSize = 10;
	/**
	 * Built once over replies and then only notified, so replies is always changed in place.
	 */
	private ReplyAdapter adapter = null;
	/**
	 * Shown by DynamicDetailTask.onPreExecute and dismissed at the start of openDetail.
	 */
	LoadingDialog loadingDialog;
	private ReplyDialog replyDialog; //提醒Dialog
	DynamicReplyDialog popupDialog;  //弹出的Dialog

	private List<DynReply> replies = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_at_my_reply);
		initBackButton();
		initViews();
		// onCreate starts no task itself; the first load comes from the refresh started at the end
		// of setListeners.
		setListeners();
	}

	private void initViews() {
		errorText = (TextView) findViewById(R.id.at_my_reply_tv_error);
		refreshList = (PullToRefreshListView) findViewById(R.id.pulltorefresh);
		// Pull-down reloads and scroll loading fetches further pages; the pull-up gesture is off.
		refreshList.setPullRefreshEnabled(true);
		refreshList.setPullLoadEnabled(false);
		refreshList.setScrollLoadEnabled(true);

		listView = refreshList.getRefreshableView();
		listView.setDivider(null);
	}

	private void setListeners() {
		refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Both flags are set before the task so it fetches page one, replaces the list and
				// re-enables paging.
				refreshing = true;
				hasMoreData = true;
				if (NetworkUtil.getInstance().checkNetworkOrToast(AtMyReplyListActivity.this)) {
					new ReplyListTask().execute();
				} else {
					// Offline there is no cache to fall back on, so the list is hidden behind the
					// network error text.
					errorText.setText(R.string.net_error);
					errorText.setVisibility(View.VISIBLE);
					refreshList.setVisibility(View.GONE);
					refreshList.onPullDownRefreshComplete();
					refreshList.onPullUpRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// refreshing false makes the task append the page after those already held.
				refreshing = false;
				if (NetworkUtil.getInstance().checkNetworkOrToast(AtMyReplyListActivity.this)) {
					new ReplyListTask().execute();
				} else {
					refreshList.onPullDownRefreshComplete();
					refreshList.onPullUpRefreshComplete();
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DynReply dynReply = (DynReply) parent.getItemAtPosition(position);
				showReplyPopup(dynReply);
			}
		});

		// Tapping the error text restores the list and asks the view to run a pull-down refresh
		// again.
		errorText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				errorText.setVisibility(View.GONE);
				refreshList.setVisibility(View.VISIBLE);
				refreshList.doPullRefreshing(true, 500L);
			}
		});

		// The refresh listener is registered above, before this call, so a refresh started here
		// reaches onPullDownToRefresh.
		refreshList.doPullRefreshing(true, 500L);  //初始状态就显示下拉刷新效果
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 更新刷新的时间
	 */
	private void updateLastUpdatedLabel() {
		final SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		final String time = sdf.format(new Date(System.currentTimeMillis()));
		refreshList.setLastUpdatedLabel(time);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result is posted to the default EventBus as a DialogEvent for its
		// subscribers.
		EventBus.getDefault().post(new DialogEvent(requestCode, resultCode, data));
	}

	/**
	 * 显示弹出对话框
	 */
	private void showReplyPopup(final DynReply reply) {
		// The popup is built once and reused; each call re-applies window settings and rebinds the
		// click listener to the tapped reply.
		if(popupDialog == null){
			popupDialog = new DynamicReplyDialog(this, R.style.popup_dialog_style);
		}

		Window replyPopup = popupDialog.getWindow();
		replyPopup.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		replyPopup.setWindowManager(
				(WindowManager) getSystemService(Context.WINDOW_SERVICE), null, null);
		popupDialog.setCanceledOnTouchOutside(true);

		replyPopup.setWindowAnimations(R.style.ContactAnimationPreview);
		popupDialog.show();
		popupDialog.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.dynamic_dialog_reply: { //回复@某用户
						Dynamic dynamic = new Dynamic(); //这里构建新的，仅仅包含dynId
						dynamic.setDynId(reply.getDynId());
						// The reply dialog is reused only for the identical reply object; any
						// other reply builds a new one.
						if(replyDialog != null && replyDialog.getDynReply() == reply){
							replyDialog.show();
						}else {
							replyDialog = new ReplyDialog(context, dynamic, reply.getReplyUserName(), R.style.popup_dialog_style);
							replyDialog.setDynReply(reply);
							replyDialog.show();
						}
						popupDialog.dismiss();
						break;
					}

					case R.id.dynamic_dialog_detail: //查看原文
						if (NetworkUtil.getInstance().checkNetworkOrToast(AtMyReplyListActivity.this)) {
							// The detail fetch starts only when online; the popup closes either
							// way.
							new DynamicDetailTask().execute(reply.getDynId());
						}
						popupDialog.dismiss();
						break;

					case R.id.dynamic_dialog_cancel: //取消
						popupDialog.dismiss();
						break;

					default:
						break;
				}
			}
		});
	}

	/**
	 * doInBackground fetches one page; onPostExecute adds it to replies and updates the views.
	 */
	public class ReplyListTask extends AsyncTask<Void, Integer, Void> {
		/**
		 * Page parsed in the background and handed to onPostExecute.
		 */
		private List<DynReply> loaded = new ArrayList<DynReply>();
		// 后台任务
		@Override
		protected Void doInBackground(Void... params) {
		    List<NameValuePair> parameters = new ArrayList<NameValuePair>();

		        parameters.add(new BasicNameValuePair("loginUserId", String.valueOf(UserCache.getUser(AtMyReplyListActivity.this).getUserId())));
		        if (refreshing) {
		        	parameters.add(new BasicNameValuePair("pageNo","1"));
		        }
		        else {
					// Whole pages held plus one: 30 replies give 30/10+1 = 4.
					parameters.add(new BasicNameValuePair("pageNo",String.valueOf(replies.size() / pageSize + 1)));
		        }
		        String jsonResult = ApiClient.postRequest(ApiUrls.systipsAtMyReplyList, parameters);

			List<DynReply> newReplies = new ArrayList<DynReply>();
			try {
				String records = null;
				// Only an accepted response is parsed; otherwise records stays null and the page
				// is empty.
				if(SessionManager.getInstance().handleResponseCode(AtMyReplyListActivity.this, jsonResult)){
					JSONObject jobj = new JSONObject(jsonResult);
					records = jobj.getString("records");
				}
				if (StringUtil.isNotEmpty((Object) records)) {
					newReplies = JsonParser.getInstance().parseReplies(records);

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A short or empty page, including one after a rejected response, turns paging off: 4
			// items < 10.
			if (newReplies.size() < pageSize) {
				hasMoreData = false;
			}
			loaded = newReplies;

			return null;
		}

		// 可以对UI控件的值进行更改
		@Override
		protected void onPostExecute(Void result) {
			try {
				// refreshing is read as it stands when the task finishes, not as it was when the
				// task started.
				if (refreshing) {
					replies.clear();
					replies.addAll(loaded);
				} else {
					replies.addAll(loaded);
				}
				if (adapter == null) {
					adapter = new ReplyAdapter(AtMyReplyListActivity.this, replies);
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				// 记录当前读取的pageNo
				int currentPage = replies.size() / pageSize + 1;
				AppPrefs.saveLongValue(AtMyReplyListActivity.this,
						AppConstants.LIST_PAGE_NO_KEY, currentPage);
				// 记录当前读取的数量
				AppPrefs.saveLongValue(AtMyReplyListActivity.this,
						AppConstants.LIST_COUNT_KEY, replies.size());

				refreshList.onPullDownRefreshComplete();
				refreshList.onPullUpRefreshComplete();
				refreshList.setHasMoreData(hasMoreData);
				updateLastUpdatedLabel();
			}catch (Exception e){
				e.printStackTrace();
			}

			super.onPostExecute(result);
		}
	}

	public class DynamicDetailTask extends AsyncTask<String, Integer, String> {
		// 后台任务
		@Override
		protected String doInBackground(String... params) {
			return fetchDetailJson(params);
		}

		// 可以对UI控件的值进行更改
		@Override
		protected void onPostExecute(String json) {
			openDetail(json);
		}

		protected String fetchDetailJson(String ...params) {
			return ApiRequests.queryDynamicComments(userId, params[0]);
		}

		protected void openDetail(String json) {
			// The loading dialog is dismissed before the response is checked, whatever the
			// outcome.
			if(loadingDialog != null && loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
			if (SessionManager.getInstance().handleResponseCode(AtMyReplyListActivity.this, json)) {
				try {
					JSONObject body = new JSONObject(json);
					Dynamic obj = JsonParser.parseDynamicObject(body);
					int type = body.getInt("type");
					// A type-2 body holds its referenced post as a JSON string in "refDynamic",
					// which is parsed and attached.
					if (type == 2) {
						String refJson = body.getString("refDynamic");
						Dynamic ref = JsonParser.parseDynamicObject(new JSONObject(refJson));
						obj.setRefDynamic(ref);
					}

					// 8：工作汇报
					if(8 == obj.getType()){
						Intent intent = new Intent(context, WorkReportDynamicDetailActivity.class);
						intent.putExtra("bean", obj);
						startActivity(intent);
					}else{
						Intent intent = new Intent(context, DynamicDetailActivity.class);
						intent.putExtra("bean", obj);
						startActivity(intent);
					}

				} catch (Exception e) {
					// Any parse failure is printed and no screen opens.
					e.printStackTrace();
				}
			}
			super.onPostExecute(json);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground, so the dialog is up for the whole
			// fetch.
			loadingDialog = DialogManager.getInstance().showDialog(AtMyReplyListActivity.this);
		}

	}

}
