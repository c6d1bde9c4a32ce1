/*
 * Shows a paged list of reply items for the logged-in user, first from a local database cache and
 * then from the server. Pull-down reloads page one and scroll loading fetches the next page.
 * ReplyListTask posts the page request and parses the "records" array on a background thread,
 * caching it through cacheJsonDynamics. Its onPostExecute then replaces or extends the shared
 * replies list that the adapter reads. The refreshing flag is set by the listeners before each
 * task starts; it picks page one or the next page, and whether the list is cleared. Tapping a row
 * opens a bottom popup to reply, open the post through DynamicDetailTask, or cancel.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.ReplyAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.database.DynamicDao;
import com.zenmeza.cn.dialog.DynamicReplyDialog;
import com.zenmeza.cn.dialog.ReplyDialog;
import com.zenmeza.cn.entity.DialogEvent;
import com.zenmeza.cn.entity.DynReply;
import com.zenmeza.cn.entity.Dynamic;
import com.zenmeza.cn.entity.NewDynamic;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AtMyReplyActivity extends BaseActivity{

	private PullToRefreshListView refreshList;
	private ListView listView;
	private ProgressBar progressBar;
	private TextView errorText;

	/**
	 * True makes the next ReplyListTask request page one and replace the list, and makes
	 * cacheJsonDynamics pass true to saveAll; false appends the next page.
	 */
	private boolean refreshing = true;
	/**
	 * Cleared by the task when a page comes back shorter than pageSize, reset on pull-down, and
	 * handed to setHasMoreData so scroll loading stops.
	 */
	private boolean hasMoreData = true;
	/**
	 * Serves both as the expected page length and as the divisor that turns the list size into the
	 * next page number.
	 */
	private final int pageSize = 10;

	/**
	 * Created once, over the replies list itself, and afterwards only notified; replies must
	 * therefore be changed in place, never reassigned, or the adapter would show a stale list.
	 */
	private ReplyAdapter adapter = null;
	private ReplyDialog replyDialog; //提醒Dialog
	DynamicReplyDialog popupDialog;  //弹出的Dialog

	private List<DynReply> replies = new ArrayList<>();
	/**
	 * Cache rows of type 4 for this user; reassigned by each cache read and by cacheJsonDynamics.
	 */
	private List<NewDynamic> newDynamics = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_at_my_reply);
		initBackButton();
		initViews();

		// The cache is read before any request so rows show while the network task runs; each
		// row's stored JSON is parsed back into a DynReply.
		newDynamics = DynamicDao.getInstance(this).getByTypeAndUser(4, userId);
		if (newDynamics!=null && newDynamics.size()>0) {
			for (int i=0; i<newDynamics.size(); i++) {
				String json = newDynamics.get(i).getDynJson();
				DynReply dynamic = JsonParser.getInstance().parseReply(json);
				replies.add(dynamic);
			}

			if (adapter == null) {
				adapter = new ReplyAdapter(this, replies);
				listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		}

		//如果网络可用，就从服务器端请求数据；否则，显示缓存数据
		if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
			// The progress bar made visible in initViews stays up until this task's onPostExecute;
			// when offline it is hidden at once and only cached rows show.
			new ReplyListTask().execute();
		} else {
			progressBar.setVisibility(View.GONE);
		}

		setListeners();
	}

	private void initViews() {
		errorText = (TextView) findViewById(R.id.at_my_reply_tv_error);
		refreshList = (PullToRefreshListView) findViewById(R.id.pulltorefresh);
		progressBar = (ProgressBar) findViewById(R.id.at_my_reply_top_progress);
		progressBar.setVisibility(View.VISIBLE);

		// Pull-down reloads and scroll loading fetches further pages; the pull-up gesture is
		// turned off.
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
				// Both flags are set before the task starts, so it asks for page one, replaces the
				// list and re-enables paging.
				refreshing = true;
				hasMoreData = true;
				if (NetworkUtil.getInstance().checkNetworkOrToast(AtMyReplyActivity.this)) {
					new ReplyListTask().execute();
				} else {  //显示缓存数据
					// Offline refresh rebuilds the list from the cache; with no cached rows the
					// network error is shown and the list stays, so a later pull can retry.
					newDynamics.clear();
					// Cleared in place so the adapter, which holds this same list, empties with
					// it.
					replies.clear();

					newDynamics = DynamicDao.getInstance(AtMyReplyActivity.this).getByTypeAndUser(4, userId);
					if (newDynamics!=null && newDynamics.size()>0) {
						for (int i=0; i<newDynamics.size(); i++) {
							String json = newDynamics.get(i).getDynJson();
							DynReply dynamic = new DynReply();
							dynamic = JsonParser.getInstance().parseReply(json);
							replies.add(dynamic);
						}

						if (adapter == null) {
							adapter = new ReplyAdapter(AtMyReplyActivity.this, replies);
							listView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					} else {
						errorText.setText(R.string.net_error);
						errorText.setVisibility(View.VISIBLE);
					}

					// No task runs on this path, so both indicators are ended here.
					refreshList.onPullDownRefreshComplete();
					refreshList.onPullUpRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// With refreshing false the task computes the next page from the current list size
				// and appends.
				refreshing = false;
				if (NetworkUtil.getInstance().checkNetworkOrToast(AtMyReplyActivity.this)) {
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
	}

	/**
	 * 更新刷新的时间
	 */
	private void updateLastUpdatedLabel() {
		// Month-day hour:minute with no year, shown as the last-updated label after each load.
		final SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		final String time = sdf.format(new Date(System.currentTimeMillis()));
		refreshList.setLastUpdatedLabel(time);
	}

	/**
	 * 显示弹出对话框
	 */
	private void showReplyPopup(final DynReply reply) {
		// The popup is built once and reused; each call re-applies its window settings and
		// installs a new click listener bound to the tapped reply.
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
						// The reply dialog is reused only when it was made for this same reply
						// object (identity check); any other reply gets a new dialog.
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
						if (NetworkUtil.getInstance().checkNetworkOrToast(AtMyReplyActivity.this)) {
							// The detail fetch starts only when online; the popup is dismissed
							// either way.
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result is posted to the default EventBus as a DialogEvent, so subscribers
		// on that bus receive it.
		EventBus.getDefault().post(new DialogEvent(requestCode, resultCode, data));
	}

	/**
	 * doInBackground fetches one page and caches it; onPostExecute merges it into replies and
	 * updates the views.
	 */
	public class ReplyListTask extends AsyncTask<Void, Integer, Void> {
		/**
		 * Set only for a refresh task; tells onPostExecute to clear replies before adding this
		 * page.
		 */
		private boolean replace;
		/**
		 * Page parsed on the background thread and handed to onPostExecute on the UI thread.
		 */
		private List<DynReply> fetched = new ArrayList<DynReply>();
		// 后台任务
		@Override
		protected Void doInBackground(Void... params) {
		    List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		        parameters.add(new BasicNameValuePair("loginUserId", String.valueOf(UserCache.getUser(AtMyReplyActivity.this).getUserId())));
		        if (refreshing) {
		        	parameters.add(new BasicNameValuePair("pageNo","1"));
		        }
		        else {
					// Next page is the number of whole pages held plus one: 20 replies give
					// 20/10+1 = 3; 25 replies also give 3.
					parameters.add(new BasicNameValuePair("pageNo",String.valueOf(replies.size() / pageSize + 1)));
		        }
		        String jsonResult = ApiClient.postRequest(ApiUrls.dynamicAtMyReplyList, parameters);

			String records = null;
			List<DynReply> newReplies = new ArrayList<DynReply>();
			try {
				// Parsing runs only when handleResponseCode accepts the response; otherwise
				// records stays null and newReplies stays empty.
				if(SessionManager.getInstance().handleResponseCode(AtMyReplyActivity.this, jsonResult)){
					JSONObject jobj = new JSONObject(jsonResult);
					records = jobj.getString("records");
				}
				if (StringUtil.isNotEmpty((Object) records)) {
					newReplies =JsonParser.getInstance().parseReplies(records);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Any short page, including the empty one left by a rejected response or a JSON error,
			// ends paging: 7 items < 10 sets hasMoreData false.
			if (newReplies.size() < pageSize) {
				hasMoreData = false;
			}
			if (refreshing) {
				replace = true;
				fetched = newReplies;
				//缓存AtMe
                if (StringUtil.isNotEmpty((Object) records)) {
					// Runs on this background thread; the raw records string is cached in both
					// branches, and refreshing decides the flag cacheJsonDynamics passes to
					// saveAll.
					cacheJsonDynamics(records);
                }
			} else {
				fetched = newReplies;
				//缓存AtMe
                if (StringUtil.isNotEmpty((Object) records)) {
					cacheJsonDynamics(records);
                }
			}

			return null;
		}

		// 可以对UI控件的值进行更改
		@Override
		protected void onPostExecute(Void result) {
			// The shared list is only modified here on the UI thread, never in doInBackground.
			if (replace) {
				replies.clear();
			}
			replies.addAll(fetched);

			if (adapter == null) {
				adapter = new ReplyAdapter(AtMyReplyActivity.this, replies);
				listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			// 记录当前读取的pageNo
			int currentPage = replies.size() / pageSize + 1;
			AppPrefs.saveLongValue(AtMyReplyActivity.this,
					AppConstants.LIST_PAGE_NO_KEY, currentPage);
			// 记录当前读取的数量
			AppPrefs.saveLongValue(AtMyReplyActivity.this,
					AppConstants.LIST_COUNT_KEY, replies.size());

			// An empty result hides the list and shows the no-data text in its place.
			if (replies == null || replies.size() <= 0) {
				errorText.setText(R.string.load_no_data);
				errorText.setVisibility(View.VISIBLE);
				refreshList.setVisibility(View.GONE);
			}else{
				errorText.setVisibility(View.GONE);
				refreshList.setVisibility(View.VISIBLE);

			}
			refreshList.onPullDownRefreshComplete();
			refreshList.onPullUpRefreshComplete();
			// Passing hasMoreData lets the view stop scroll loading after a short page.
			refreshList.setHasMoreData(hasMoreData);
			progressBar.setVisibility(View.GONE);
			updateLastUpdatedLabel();

			super.onPostExecute(result);
		}
	}

	public class DynamicDetailTask extends AsyncTask<String, Integer, String> {
		// 后台任务
		@Override
		protected String doInBackground(String... params) {
			// Runs on a background thread; params[0] is the dynId taken from the tapped reply.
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

        /**
         * 根据返回的json跳转界面
         * @param json
         */
		protected void openDetail(String json) {
			// Nothing opens unless the response code is accepted.
			if (SessionManager.getInstance().handleResponseCode(AtMyReplyActivity.this, json)) {
				try {
					JSONObject body = new JSONObject(json);
					Dynamic obj = JsonParser.parseDynamicObject(body);
					int type = body.getInt("type");
					// A type-2 body carries its referenced post as a JSON string in "refDynamic",
					// parsed and attached before navigating.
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
					// Any parse failure, such as a missing key, is printed and nothing opens.
					e.printStackTrace();
				}
			}
			super.onPostExecute(json);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * 缓存动态数据至数据库
	 * @param json
     */
	private void cacheJsonDynamics(String json) {

		try {
			// Each element of the records array becomes a NewDynamic row holding its dynId, its
			// full JSON text and type 4, the type onCreate reads back.
			JSONArray dynamicArray = new JSONArray(json);
			// A fresh list is built; if parsing fails partway, the rows built so far still reach
			// saveAll.
			newDynamics = new ArrayList<>();
			for (int i=0; i<dynamicArray.length(); i++) {
				JSONObject jsonObject = dynamicArray.getJSONObject(i);
				NewDynamic newDynamic = new NewDynamic();
				newDynamic.setDynId(jsonObject.getInt("dynId"));
				newDynamic.setDynJson(jsonObject.toString());
				newDynamic.setType(4);
				newDynamics.add(newDynamic);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Called from doInBackground, so the save runs off the UI thread; the last argument is
		// true for page one and false for later pages.
		if (refreshing) {
			DynamicDao.getInstance(this).saveAll(newDynamics, 4, userId, true);
		} else {
			DynamicDao.getInstance(this).saveAll(newDynamics, 4, userId, false);
		}
	}
}
