/*
 * An Android screen that lists users page by page from the server, filtered by an optional search
 * keyword. Tapping a row opens a bottom dialog that can cancel that user's parent in place, or
 * open other screens to choose a parent or children. Pull-down reloads from page one, and
 * scrolling to the end appends the next page; FriendListTask works out the page number from the
 * current list size. After a successful cancel, the updated Friend comes back through EventBus and
 * replaces the tapped row.
 */
package com.zenmeza.cn.activity.setting;

import de.greenrobot.event.EventBus;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.FriendUpDownAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.dialog.UpDownUserDialog;
import com.zenmeza.cn.entity.Friend;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class SettingUpDownActivity extends BaseActivity {

	/**
	 * Index of the row last tapped. -1 means no row has been chosen yet, so onEventMainThread
	 * ignores posted Friend objects until a row is tapped.
	 */
	int selectedPosition = -1;

	/**
	 * Cleared when a page returns fewer than pageSize items, and set again on every pull-down
	 * refresh.
	 */
	private boolean hasMoreData = true;
	/**
	 * True means the next FriendListTask replaces the list from page 1; false means it appends the
	 * next page.
	 */
	private boolean isRefresh = true;
	final int pageSize = 10;
	LinearLayout searchLayout;
	EditText searchInput;
	Button searchButton;
	LinearLayout contentLayout;
	LinearLayout errorLayout;
	TextView errorText;
	FriendUpDownAdapter friendAdapter;
	List<Friend> friends;
	PullToRefreshListView pullListView;
	ListView listView;
	/**
	 * Sent as the userName parameter on every list request; an empty string requests the
	 * unfiltered list.
	 */
	String searchKeyword = "";
	LoadingDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_updown_layout_activity);
		initBackButton();
		// Registration lets onEventMainThread receive Friend posts, including the one
		// CancelParentTask sends; onDestroy unregisters.
		EventBus.getDefault().register(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		friends = new ArrayList<>();
		initViews();
		// Initial load: this starts a pull-down refresh, which runs onPullDownToRefresh and
		// fetches page 1.
		pullListView.doPullRefreshing(true, 500);
	}

	public void onEventMainThread(Friend friend) {
		if (selectedPosition > -1 && friendAdapter != null) {
			friends.set(selectedPosition, friend);
			friendAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void initViews() {
		searchLayout = (LinearLayout) findViewById(R.id.contact_l_search);
		searchInput = (EditText) findViewById(R.id.contact_search_input);
		searchButton = (Button) findViewById(R.id.contact_search_bt);
		errorLayout = (LinearLayout) findViewById(R.id.contact_content_error);
		contentLayout = (LinearLayout) findViewById(R.id.contact_content);
		errorText = (TextView) findViewById(R.id.tv_error);
		contentLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		searchLayout.setVisibility(View.VISIBLE);
		searchButton.setVisibility(View.GONE);
		searchInput.setText("");
		pullListView = (PullToRefreshListView) findViewById(R.id.base_listview);
		pullListView.setPullRefreshEnabled(true);
		// Pull-up loading is off but scroll loading is on, so onPullUpToRefresh fires when the
		// list is scrolled to its end.
		pullListView.setPullLoadEnabled(false);
		pullListView.setScrollLoadEnabled(true);
		listView = pullListView.getRefreshableView();
		searchInput.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Non-empty text shows the button labelled "搜索" (search). Empty text resets the
			// keyword, reloads the unfiltered list and hides the keyboard. Any exception here is
			// printed and ignored.
			public void afterTextChanged(Editable s) {
				try {
					searchKeyword = searchInput.getText().toString();
					if (searchKeyword.length() > 0) {
						searchButton.setText("搜索");
						searchButton.setVisibility(View.VISIBLE);
					} else {
						searchKeyword = "";
						pullListView.doPullRefreshing(true, 500);
						searchButton.setVisibility(View.GONE);
						InputMethodManager imm = (InputMethodManager) searchInput.getContext().getSystemService(
								INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(SettingUpDownActivity.this.getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The button label doubles as state: "搜索" runs a search. Any other label
				// (handleFriendList sets "取消" after a keyword search) clears the box, which lets
				// afterTextChanged reload the unfiltered list.
				if (searchButton.getText().toString().equals("搜索")) {
					pullListView.doPullRefreshing(true, 500);
				} else {
					searchInput.setText("");
					searchKeyword = "";
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped position is stored only when the network check passes, so a later
				// cancel result updates this row.
				if (NetworkUtil.getInstance().checkNetworkOrToast(SettingUpDownActivity.this)) {
					selectedPosition = position;
					ListView listView = (ListView) parent;
					showFriendDialog((Friend) listView.getItemAtPosition(position));
				}
			}
		});
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resetting both flags makes FriendListTask request page 1 and replace the list.
				hasMoreData = true;
				isRefresh = true;
				if (NetworkUtil.getInstance().checkNetworkOrToast(SettingUpDownActivity.this)) {
					(new FriendListTask()).execute(new String[] {});
				} else {
					// When offline, show the network error in place of the list and end both
					// refresh indicators so the widget does not stay in its loading state.
					errorText.setText(R.string.net_error);
					errorLayout.setVisibility(View.VISIBLE);
					pullListView.setVisibility(View.GONE);
					pullListView.onPullDownRefreshComplete();
					pullListView.onPullUpRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Appends the next page; hasMoreData is left as the last page result set it.
				isRefresh = false;
				if (NetworkUtil.getInstance().checkNetworkOrToast(SettingUpDownActivity.this)) {
					(new FriendListTask()).execute(new String[] {});
				} else {
					pullListView.onPullDownRefreshComplete();
					pullListView.onPullUpRefreshComplete();
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For both request codes (5 from the set-parent screen, 6 from the set-child screen), a
		// successful result clears the search box; through the text watcher, that resets the
		// keyword and reloads the list.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				// 设置上级
				case 5:
					// Request code 5 is handled only when a result intent came back.
					if (data != null) {
						searchInput.setText("");
					}
					break;
				// 设置下级
				case 6:
					searchInput.setText("");
					break;
			}
		}
	}

	UpDownUserDialog friendDialog;

	/**
	 * Shows a bottom-aligned action dialog for one user that closes on an outside touch. Each
	 * action also dismisses the dialog, and request codes 5 and 6 here match the cases in
	 * onActivityResult.
	 */
	private void showFriendDialog(Friend friend) {
		friendDialog = new UpDownUserDialog(this, friend, R.style.popup_dialog_style);
		Window window = friendDialog.getWindow();
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		window.setWindowManager((WindowManager) getSystemService(Context.WINDOW_SERVICE), null, null);
		friendDialog.setCanceledOnTouchOutside(true);
		window.setWindowAnimations(R.style.ContactAnimationPreview);
		friendDialog.show();
		friendDialog.setClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
					// 取消上级
					case R.id.setting_dialog_up_user_cancel:
						// The cancel task starts only when the network check passes; the dialog is
						// dismissed either way.
						if (NetworkUtil.getInstance().checkNetworkOrToast(SettingUpDownActivity.this)) {
							(new CancelParentTask(friend)).execute(new String[] {});
						}
						friendDialog.dismiss();
						break;
					// 设置上级
					case R.id.setting_dialog_up_user:
						if (NetworkUtil.getInstance().checkNetworkOrToast(SettingUpDownActivity.this)) {
							Intent intent = new Intent(SettingUpDownActivity.this, SettingUpUserListActivity.class);
							intent.putExtra("friend", friend);
							startActivityForResult(intent, 5);
						}
						friendDialog.dismiss();
						break;
					// 设置下级
					case R.id.setting_dialog_down_user:
						Intent intent = new Intent(SettingUpDownActivity.this, SettingDownUserListActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("user", friend);
						intent.putExtras(bundle);
						startActivityForResult(intent, 6);
						friendDialog.dismiss();
						break;
					case R.id.setting_dialog_cancel:// 取消
						friendDialog.dismiss();
						break;
				}

			}
		});
	}

	private class FriendListTask extends AsyncTask<String, Object, String> {

		@Override
		protected String doInBackground(String... params) {
			return requestFriendList(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleFriendList(result);
		}

		/**
		 * Runs on the background thread and derives the page from the current list size. On a
		 * refresh, start 0 gives page 1; when appending to 20 items, 20 / 10 + 1 = 3. Integer
		 * division means 25 items also gives page 3.
		 */
		protected String requestFriendList(String... params) {
			List<BasicNameValuePair> paramPair = new ArrayList<BasicNameValuePair>();
			paramPair.add(new BasicNameValuePair("userId", userId));
			int startIndex = isRefresh ? 0 : friends.size();
			int pageNo = startIndex / pageSize + 1;
			paramPair.add(new BasicNameValuePair("pageNo", String.valueOf(pageNo)));
			paramPair.add(new BasicNameValuePair("userName", searchKeyword));
			return ApiClient.postRequest(ApiUrls.userSetParentList, paramPair);
		}

		protected void handleFriendList(String r) {
			// Both indicators end before parsing, so the widget leaves its loading state even if
			// the response is rejected or parsing throws.
			pullListView.onPullDownRefreshComplete();
			pullListView.onPullUpRefreshComplete();
			try {
				// The body is parsed as a JSON array of Friend only when handleResponseCode
				// accepts it.
				if (SessionManager.getInstance().handleResponseCode(SettingUpDownActivity.this, r)) {
					Gson gson = new Gson();
					Type type = new TypeToken<List<Friend>>() {
					}.getType();
					List<Friend> cm = gson.fromJson(r, type);
					// A short page marks the end. For example, 7 results with pageSize 10 sets
					// hasMoreData to false, which setHasMoreData below passes to the list widget.
					if (cm.size() < pageSize) {
						hasMoreData = false;
					}
					if (isRefresh) {
						friends.clear();
					}
					friends.addAll(cm);
					// An empty result shows load_no_data in the error area instead of the list.
					if (friends.size() == 0) {
						contentLayout.setVisibility(View.GONE);
						errorText.setText(R.string.load_no_data);
						errorLayout.setVisibility(View.VISIBLE);
					} else {
						contentLayout.setVisibility(View.VISIBLE);
						pullListView.setVisibility(View.VISIBLE);
						errorLayout.setVisibility(View.GONE);
					}
					// The adapter is created once over the same friends list; after that, changes
					// to the list only need notifyDataSetChanged.
					if (friendAdapter == null) {
						friendAdapter = new FriendUpDownAdapter(SettingUpDownActivity.this, friends);
						listView.setAdapter(friendAdapter);
					} else {
						friendAdapter.notifyDataSetChanged();
					}
					// Recomputed after merging, so a refresh saves page 1, while an append that
					// reaches 20 items saves 20 / 10 + 1 = 3, stored with the current count.
					int startIndex = isRefresh ? 0 : friends.size();
					int pageNo = startIndex / pageSize + 1;
					AppPrefs.saveLongValue(SettingUpDownActivity.this, AppConstants.LIST_PAGE_NO_KEY, pageNo);
					AppPrefs.saveLongValue(SettingUpDownActivity.this, AppConstants.LIST_COUNT_KEY, friends.size());
					pullListView.setHasMoreData(hasMoreData);
					// With a keyword active the label becomes "取消" (cancel), so the next click
					// clears the search instead of repeating it.
					if (!searchKeyword.equals("")) {
						searchButton.setText("取消");
					} else {
						searchButton.setText("搜索");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(r);
		}
	}

	/**
	 * Removes a user's parent by sending an empty parentId for that user's userId, then reports
	 * the change back to the list.
	 */
	class CancelParentTask extends AsyncTask<String, Object, String> {
		Friend friend;

		public CancelParentTask(Friend friend) {
			this.friend = friend;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Kept in the activity field so handleCancelResult can dismiss it once the request
			// finishes.
			progressDialog = DialogManager.getInstance().showTipDialog(SettingUpDownActivity.this, "正在取消上级，请稍候...");
		}

		@Override
		protected String doInBackground(String... params) {
			return requestCancelParent(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleCancelResult(result);
		}

		protected String requestCancelParent(String... params) {
			// Stays null if the request throws, and that null is what handleResponseCode then
			// receives.
			String r = null;
			List<BasicNameValuePair> paramPair = new ArrayList<BasicNameValuePair>();
			paramPair.add(new BasicNameValuePair("parentId", ""));
			paramPair.add(new BasicNameValuePair("userId", friend.userId + ""));
			try {
				r = ApiClient.postRequest(ApiUrls.userSetParent, paramPair);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return r;
		}

		protected void handleCancelResult(String r) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (SessionManager.getInstance().handleResponseCode(SettingUpDownActivity.this, r)) {
				// A body of exactly "1" counts as success. The parent fields on the same Friend
				// object are cleared and the object is posted, so onEventMainThread writes it back
				// at selectedPosition and refreshes the list.
				if (r.equals("1")) {
					ToastUtil.showShortToastNoGravity(SettingUpDownActivity.this, "取消上级成功");
					friend.parentId = "";
					friend.parentName = "";
					EventBus.getDefault().post(friend);
				} else {
					ToastUtil.showShortToastNoGravity(SettingUpDownActivity.this, "取消上级失败");
				}
			}
		}
	}

}
