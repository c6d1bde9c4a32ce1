/*
 * Shows one customer's detail screen: a header with name, owner, follow state, counts and actions,
 * above a paged list of follow-up records, plus two popups that open related screens. The Custom
 * from the launching intent is drawn at once, then CustomDetailLoadTask refreshes it from the
 * server and rewrites the header, while DynamicRecordLoadTask fetches records page by page into
 * the dynamics list that DynamicAdapter shows. Child screens are started with request codes, and
 * onActivityResult copies the returned Custom back and updates the matching count label. EventBus
 * events can reload the details, replace a record or close the screen, and finish hands the
 * current Custom and its position back when the caller supplied a position.
 */
package com.zenmeza.cn.activity.custom;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.DynamicAdapter;
import com.zenmeza.cn.activity.business.AddBusinessActivity;
import com.zenmeza.cn.activity.business.CustomBusinessActivity;
import com.zenmeza.cn.activity.contact.AddContactActivity;
import com.zenmeza.cn.activity.contact.ContactListActivity;
import com.zenmeza.cn.activity.order.AddAgreementActivity;
import com.zenmeza.cn.activity.order.AddOrderActivity;
import com.zenmeza.cn.activity.order.OrderHistoryActivity;
import com.zenmeza.cn.activity.visit.MyPlanActivity;
import com.zenmeza.cn.activity.visit.SeeCustomHitoryList;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.database.CustomDao;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.entity.CustomSourceDetailEntity;
import com.zenmeza.cn.entity.CustomValueBean;
import com.zenmeza.cn.entity.DialogEvent;
import com.zenmeza.cn.entity.Dynamic;
import com.zenmeza.cn.entity.ResultMessage;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.entity.Visitrecord;
import com.zenmeza.cn.entity.Visitsummary;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.JsonUtils;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.widget.CustomHeaderView;
import com.zenmeza.cn.widget.HeaderListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects the launching intent to carry a non-null Custom under "bean", because initViews reads it
 * without a check; an optional "position" int is echoed back by finish. userId, context and the
 * dialog helpers used below are inherited, not declared here.
 */
public class CustomManageDetailActivity extends BaseActivity {

	/**
	 * Holds the launching intent at first; the header's info click later reassigns it to the
	 * intent it starts.
	 */
	private Intent intent = null;
	private Custom custom = null;
	private RelativeLayout guideLayout;

	private LoadingDialog loadingDialog = null;

	/**
	 * DynamicAdapter is built on this same list object, so it is only changed in place (clear,
	 * addAll, set, remove) and each change is followed by notifyDataSetChanged rather than a new
	 * list.
	 */
	private List<Dynamic> dynamics = new ArrayList<Dynamic>();
	private HeaderListView listView = null;
	private DynamicAdapter adapter = null;
	private View footerView = null;
	/**
	 * Set on every scroll to totalItemCount minus 2, the row count without the header and footer;
	 * the scroll listener compares it with adapter.getCount() to decide whether the end of the
	 * list is reached.
	 */
	private int lastFirstVisible = 0;

	/**
	 * Last page requested from the server. DynamicRecordLoadTask increments it before each
	 * request, so resetting it to 0 makes the next load ask for page 1 and replace the list.
	 */
	private int pageIndex = 0;

	private CustomHeaderView headerView = null;
	private TextView custNameView, chargeView, favoriteText, linkmanView,
			recordCountView, scheduleView, followCountView, emptyHintView,
			stateView;
	private TextView orderView, saleView, lookView, reserveView, fastSellView,
			matchView;
	private ImageView backButton, addButton, customSeaButton,
			favoriteFlagImage, headImage;
	/**
	 * Total reported by the server; decremented locally when a record is deleted so the header
	 * count stays in step without a reload.
	 */
	private int totalRecords = 0;
	/**
	 * Stays -1 when the caller passed no position; finish returns the Custom only when it is set.
	 */
	private int position = -1;
	/**
	 * When equal to "1", leaving the screen reopens MyPlanActivity with FLAG_ACTIVITY_CLEAR_TOP
	 * instead of only finishing.
	 */
	private String fromPlanFlag = null;
	private PopupWindow recordPopup;
	private PopupWindow addPopup;
	private View recordPopupView;
	private View addPopupView;
	private TextView moreView;
	private TextView chanceView;
	private String custTypeDisplay;
	private String custValueDisplay;

	/**
	 * Passed to CustomVisitActivity together with visitRecord each time a visit is started.
	 */
	Visitsummary visitSummary = new Visitsummary();
	Visitrecord visitRecord = new Visitrecord();
	/**
	 * Filled by CustomValueLoadTask; each run appends and nothing here clears it.
	 */
	private List<CustomValueBean> customValues = new ArrayList<CustomValueBean>();

	/**
	 * Owner of the customer, compared with the current userId to decide whether the customer-sea
	 * and visit buttons are shown.
	 */
	String ownerUserId;
	/**
	 * Taken from the detail reply and forwarded to CustomVisitActivity under "area".
	 */
	private double distance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_custom_manage_infos);
		initBackButton();
		intent = getIntent();
		// Registered here and unregistered in onDestroy, so the onEventMainThread handlers receive
		// events for the activity's whole life.
		EventBus.getDefault().register(this);
		// Must be non-null: initViews dereferences it directly.
		custom = (Custom) intent.getSerializableExtra("bean");
		position = intent.getIntExtra("position", -1);
		// Views must exist before initListeners, which binds the Custom into them and triggers the
		// first record load.
		initViews();
		initListeners();
		// The guide overlay stays visible until tapped; the tap clears the preference, so it is
		// not shown on later visits.
		if (AppPrefs.isBusDetail(context)) {
			guideLayout.setVisibility(View.VISIBLE);
		} else {
			guideLayout.setVisibility(View.GONE);
		}

		// Both server loads start only when the network check passes; otherwise the header keeps
		// the data that came with the intent.
		if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
			// userId is the single parameter that requestCustomValues reads as params[0].
			new CustomValueLoadTask().execute(userId);
			new CustomDetailLoadTask().execute();
		}
		// Opens the full detail screen with request code 22; the lead-source data goes along only
		// after a detail load has filled customSourceDetail.
		headerView.findViewById(R.id.tv_info).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						intent = new Intent(context, CustomDetailActivity.class);
						intent.putExtra("bean", custom);
						if (customSourceDetail != null)
							intent.putExtra("customsource", customSourceDetail);
						startActivityForResult(intent, 22);
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Any Custom posted on the bus triggers a full reload from the server; the posted object
	 * itself is not read.
	 */
	public void onEventMainThread(Custom mCustom) {
		new CustomDetailLoadTask().execute();
	}

	/**
	 * 接受最新动态添加成功的时间，用于实时更新动态
	 * 
	 * @param dynamic
	 */
	public void onEventMainThread(Dynamic dynamic) {
		Logger.logInfo("onEventMainThread", " ------" + dynamic.getReplyNum());
		// The list entry equal to the posted Dynamic is replaced by it, so reply counts refresh
		// without a reload; a dynamic not in the list is ignored.
		if (dynamics.contains(dynamic)) {
			dynamics.set(dynamics.indexOf(dynamic), dynamic);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * A count of 31 closes the screen and 45 reloads the details; any other count is only logged.
	 */
	public void onEventMainThread(com.zenmeza.cn.event.StageStatistic stage) {
		Logger.logInfo("onEventMainThread", " ------" + stage.getAmount());
		if (31 == stage.getCount()) {
			finish();
		} else if (45 == stage.getCount()) {
			new CustomDetailLoadTask().execute();
		}
	}

	/**
	 * Looks up the views, builds the list header and footer and both popups, and sets the back,
	 * add, customer-sea and visit handlers. The favorite and owner checks read custom directly, so
	 * it must already be set.
	 */
	private void initViews() {
		backButton = (ImageView) findViewById(R.id.back);
		addButton = (ImageView) findViewById(R.id.add);
		customSeaButton = (ImageView) findViewById(R.id.customsea);
		guideLayout = (RelativeLayout) findViewById(R.id.custom_manage_guide);
		listView = (HeaderListView) findViewById(R.id.custom_manage_lv);

		headerView = (CustomHeaderView) LayoutInflater.from(this).inflate(
				R.layout.layout_custom_manager_header, null);
		stateView = (TextView) headerView.findViewById(R.id.bm_state);
		custNameView = (TextView) headerView.findViewById(R.id.tv_userName);
		chargeView = (TextView) headerView.findViewById(R.id.tv_charge);
		favoriteFlagImage = (ImageView) headerView
				.findViewById(R.id.custom_favoriteFlag);
		favoriteText = (TextView) headerView.findViewById(R.id.tv_favoriteFlag);
		headImage = (ImageView) headerView.findViewById(R.id.ic_userHead);
		followCountView = (TextView) headerView.findViewById(R.id.tv_people_count);
		emptyHintView = (TextView) headerView.findViewById(R.id.no_data_hint);
		recordCountView = (TextView) headerView.findViewById(R.id.bm_record);
		linkmanView = (TextView) headerView.findViewById(R.id.bm_linkman);
		chanceView = (TextView) headerView.findViewById(R.id.tv_chance);
		scheduleView = (TextView) headerView.findViewById(R.id.bm_schedule);
		moreView = (TextView) headerView.findViewById(R.id.bm_more);
		footerView = LayoutInflater.from(this).inflate(R.layout.listview_footer, null);

		// Header and footer are added before setAdapter, so the list counts them as two extra
		// rows; this is why the scroll listener subtracts two.
		listView.addHeaderView(headerView);
		listView.addFooterView(footerView);

		adapter = new DynamicAdapter(this, dynamics);
		listView.setAdapter(adapter);

		// Both popup content views are inflated once here and reused by showMorePopup and
		// showAddPopup on every opening.
		recordPopupView = LayoutInflater.from(context).inflate(R.layout.custom_manage_pop, null);
		addPopupView = LayoutInflater.from(context).inflate(R.layout.custom_manage_addpop, null);
		orderView = (TextView) recordPopupView.findViewById(R.id.pop_order);
		saleView = (TextView) recordPopupView.findViewById(R.id.pop_sale);
		reserveView = (TextView) recordPopupView.findViewById(R.id.pop_reserve);
		lookView = (TextView) recordPopupView.findViewById(R.id.pop_look);
		fastSellView = (TextView) recordPopupView.findViewById(R.id.pop_fast_sell);
		matchView = (TextView) recordPopupView.findViewById(R.id.pop_match);

		recordPopup = new PopupWindow(recordPopupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		addPopup = new PopupWindow(addPopupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same as the first branch of onKeyDown: with fromPlanFlag "1" it reopens
				// MyPlanActivity, clearing activities above an existing instance, then finishes
				// with the slide-right animation.
				if (fromPlanFlag != null && fromPlanFlag.equals("1")) {
					Intent intent = new Intent(context, MyPlanActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
					overridePendingTransition(
							R.anim.activity_slide_right_in,
							R.anim.activity_slide_right_out);
				} else {
					finish();
					overridePendingTransition(
							R.anim.activity_slide_right_in,
							R.anim.activity_slide_right_out);
				}
			}
		});

		// "1" means followed; any other value, null included, shows the unfollowed text and grey
		// heart.
		if ("1".equals(custom.getFavoriteFlag())) {
			favoriteText.setText("已关注");
			favoriteFlagImage.setBackgroundResource(R.drawable.icon_heart_red);
		} else {
			favoriteText.setText(" 关 注 ");
			favoriteFlagImage.setBackgroundResource(R.drawable.icon_heart_gray);
		}

		ownerUserId = custom.getUserId();
		// Shown only to the owner; an empty owner id hides the button.
		if (StringUtil.isNotEmpty(ownerUserId) && ownerUserId.equals(userId)) {
			customSeaButton.setVisibility(View.VISIBLE);
		} else {
			customSeaButton.setVisibility(View.GONE);
		}

		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAddPopup();
			}
		});

		customSeaButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Started through SelectCustomSeaActivity's static helper with only the customer
				// id.
				SelectCustomSeaActivity.start(context, custom.getCustId());
			}
		});

		headerView.findViewById(R.id.tv_start_viste).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// 如果签到地址为空，禁止签到
						if (custom != null
								&& (StringUtil.isEmpty(custom.getCustAddr())
								|| StringUtil.isEmpty(custom.getLatitude())
								|| StringUtil.isEmpty(custom.getLongitude()))) {
							ToastUtil.showToastRes(context,
									R.string.custom_no_address);
							return;
						}
						// The visit screen gets the customer, the shared record and summary
						// objects and the last distance; its OK result (request 3) reloads all
						// details from the server.
						Intent visitIntent = new Intent(context,
								CustomVisitActivity.class);
						visitIntent.putExtra("custom", custom);
						visitIntent.putExtra("visitrecord", visitRecord);
						visitIntent.putExtra("visitsummary", visitSummary);
						visitIntent.putExtra("area", distance);// 距离
						startActivityForResult(visitIntent, 3);
					}

				});

	}

	/**
	 * Shows the start-visit button only when the current user owns the customer or appears in its
	 * comma-separated exUserId; for example "12,34" lets users "12" and "34" start a visit. Pieces
	 * are not trimmed, so "12, 34" yields " 34". Also refreshes ownerUserId from the given Custom.
	 */
	private void updateVisitButton(Custom custom) {
		ownerUserId = custom.getUserId();
		List<String> exusetIds = new ArrayList<String>();
		if (!TextUtils.isEmpty(custom.getExUserId())) {
			exusetIds.clear();
			try {
				exusetIds.addAll(Arrays.asList(custom.getExUserId().split(",")));
			} catch (Exception e) {

			}
		}
		if (userId.equals(ownerUserId)
				|| exusetIds.contains(userId)) {
			headerView.findViewById(R.id.tv_start_viste)
					.setVisibility(View.VISIBLE);
		} else {
			headerView.findViewById(R.id.tv_start_viste)
					.setVisibility(View.GONE);
		}

	}

	/**
	 * Binds the intent's Custom, starts the first record load and wires the guide, paging scroll
	 * and follow toggles; it must run after initViews because it uses the views created there.
	 */
	private void initListeners() {
		this.bindCustom(custom);

		// performClick runs the record view's click handling; in this class's onClick the
		// bm_record branch resets pageIndex and loads page 1, or shows the empty hint when
		// offline.
		this.recordCountView.performClick();

		guideLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AppPrefs.setBusDetail(context, false);
				guideLayout.setVisibility(View.GONE);
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// No paging while nothing is loaded, so an empty list never requests page 2.
				if (dynamics.size() == 0 || dynamics.isEmpty()) {
					return;
				}
				boolean bottom = false;
				// bottom is true only when the footer row is the last visible position; any
				// exception leaves it false. Once the footer has been removed its position no
				// longer matches, so no further page is requested.
				try {
					bottom = view.getPositionForView(footerView) == view
							.getLastVisiblePosition();
				} catch (Exception e) {

				}
				// A page loads only when scrolling has stopped, the footer is on screen and the
				// row count without header and footer equals adapter.getCount(). Example: header,
				// 10 records and footer give totalItemCount 12, so lastFirstVisible is 10.
				if (lastFirstVisible == adapter.getCount()
						&& scrollState == SCROLL_STATE_IDLE && bottom) {
					new DynamicRecordLoadTask().execute();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastFirstVisible = totalItemCount - 2;
			}
		});

		// 关注或取消关注
		View.OnClickListener onCKListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The current flag picks the task: "1" runs UnfavoriteTask, anything else
				// FavoriteTask. Appending "" turns the id into the String parameter the tasks
				// expect.
				if ("1".equals(custom.getFavoriteFlag())) {
					new UnfavoriteTask().execute(custom.getCustId() + "");
				} else {
					new FavoriteTask().execute(custom.getCustId() + "");
				}
			}
		};

		// The text, the heart and the ll_gaunzhu container share one handler, so tapping any of
		// them toggles.
		favoriteText.setOnClickListener(onCKListener);
		favoriteFlagImage.setOnClickListener(onCKListener);

		headerView.findViewById(R.id.ll_gaunzhu).setOnClickListener(
				onCKListener);
	}

	/**
	 * Runs while the customer is followed. Shows a DialogManager dialog before the request, sends
	 * it in the background, then on the main thread updates the flag, heart, CustomDao row and
	 * toast; the dialog is dismissed in finally whatever the outcome.
	 */
	private class UnfavoriteTask extends AsyncTask<String, Integer, String> {
		private LoadingDialog progressDialog = null;

		@Override
		protected String doInBackground(String... params) {

			return requestUnfavorite(params);
		}

		@Override
		protected void onPostExecute(String result) {

			handleUnfavoriteResult(result);
		}

		protected String requestUnfavorite(String... params) {
			String result = "";
			// Calls ApiRequests.addFavorite with the current user id, "1" and the customer id from
			// params[0].
			result = ApiRequests.addFavorite(
					UserCache.getUser(context).getUserId(), "1", params[0]);
			return result;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = DialogManager.getInstance().showDialog(context);
		}

		protected void handleUnfavoriteResult(String jsonData) {
			try {
				if (SessionManager.getInstance().handleResponseCode(context,
						jsonData)) {
					JSONObject jsonObject = new JSONObject(jsonData);
					// A true result sets the flag to "0" in memory and in CustomDao; a false
					// result restores the followed state in memory and in the views.
					if (jsonObject.getBoolean("result")) // 不是收藏客户
					{
						custom.setFavoriteFlag("0");
						favoriteText.setText(" 关 注 ");
						favoriteFlagImage
								.setBackgroundResource(R.drawable.icon_heart_gray);
						// 更新数据库标记取消收藏
						CustomDao.getInstance(context);
						CustomDao.setCustomFavorite("0", custom.getCustId());
						// msg is read after the flag and database are already updated, so a
						// missing "msg" key only loses the toast.
						String msg = jsonObject.getString("msg");
						ToastUtil.showLongToast(context, msg);

					} else {
						custom.setFavoriteFlag("1");
						favoriteText.setText("已关注");
						favoriteFlagImage
								.setBackgroundResource(R.drawable.icon_heart_red);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				DialogManager.getInstance().dismissDialog(progressDialog);
			}
		}

	}

	/**
	 * Runs while the customer is not followed. Uses the activity's
	 * showProgressDialog/dismissProgressDialog pair rather than DialogManager, and maps the reply
	 * into ResultMessage with JsonUtils.
	 */
	private class FavoriteTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {

			return requestFavorite(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleFavoriteResult(result);
		}

		protected String requestFavorite(String... params) {
			String result = null;
			try {
				// Calls ApiRequests.removeFavorite with the user id, "1" and the customer id; any
				// exception is logged and null goes on to handleFavoriteResult.
				result = ApiRequests.removeFavorite(
						UserCache.getUser(context).getUserId(), "1", params[0]);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog("正在操作,请稍后...");
			super.onPreExecute();
		}

		protected void handleFavoriteResult(String jsonData) {
			try {
				if (SessionManager.getInstance().handleResponseCode(context,
						jsonData)) {

					ResultMessage result = JsonUtils.fromJson(jsonData,
							ResultMessage.class);
					// true marks the customer followed in memory, in the views and in CustomDao;
					// false shows the unfollowed state. The server's msg is toasted either way.
					if (result.result) {
						custom.setFavoriteFlag("1");
						favoriteText.setText("已关注");
						favoriteFlagImage
								.setBackgroundResource(R.drawable.icon_heart_red);
						CustomDao.getInstance(context);
						CustomDao.setCustomFavorite("1", custom.getCustId());
					} else {
						custom.setFavoriteFlag("0");
						favoriteText.setText(" 关 注 ");
						favoriteFlagImage
								.setBackgroundResource(R.drawable.icon_heart_gray);
					}
					ToastUtil.showLongToast(context, result.msg);
				} else {
					ToastUtil.showLongToast(context, "关注失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Closes the progress dialog even when parsing threw.
				dismissProgressDialog();
			}
		}
	}

	/**
	 * Fills the header from a Custom with no network call; a null Custom leaves every view
	 * untouched. Counts are not set here; applyDetail writes them after the server reply.
	 */
	public void bindCustom(Custom custom) {
		if (custom != null) {
			custNameView.setText(custom.getCustName());
			chargeView.setText(custom.getUserName());
			if ((custom.getFavoriteFlag() != null)
					&& ("1".equals(custom.getFavoriteFlag()))) {
				favoriteText.setText("已关注");
				favoriteFlagImage
						.setBackgroundResource(R.drawable.icon_heart_red);
			} else {
				favoriteFlagImage
						.setBackgroundResource(R.drawable.icon_heart_gray);
				favoriteText.setText(" 关 注 ");
			}

			// Five trailing spaces follow the value label; an empty value shows only the spaces.
			stateView
					.setText(TextUtils.isEmpty(custom.getCustValueDisplay()) ? "     "
							: custom.getCustValueDisplay() + "     ");
			moreView.setText("更多");

			// Shows the follow list size plus one, so a null list shows 1 and three followers show
			// 4.
			int followSize = custom.getFollowUser() == null ? 1 : custom
					.getFollowUser().size() + 1;
			followCountView.setText(followSize + "");

			// The photo path is turned into a full URL before ImageLoaderHelper loads it into the
			// head image.
			ImageLoaderHelper.loadHeadImage(CustomManageDetailActivity.this,
					AppConstants.ApiUrlBuilder.buildApiUrl(custom
							.getMinPhoto()), headImage);

		}
	}

	/**
	 * Handles header clicks by view id after the base class's own handling. Each child screen gets
	 * the Custom under "bean" and a request code that onActivityResult uses to choose which label
	 * to update.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.bm_record) {// 记录
			if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
				// Starting again from 0 makes DynamicRecordLoadTask request page 1 and replace the
				// list.
				pageIndex = 0;
				new DynamicRecordLoadTask().execute();
			} else {
				// Offline: the footer is removed so paging cannot fire, and the empty hint appears
				// only when nothing is loaded yet.
				listView.removeFooterView(footerView);
				if (adapter.getCount() != 0) {
					emptyHintView.setVisibility(View.GONE);
				} else {
					emptyHintView.setVisibility(View.VISIBLE);
					emptyHintView.setText("暂无记录");
				}
			}
		} else if (v.getId() == R.id.bm_order) {// 订单
			// Uses code 17, the same as the chance view, so its OK result updates the chance
			// count.
			Intent intent = new Intent(context, AddBusinessActivity.class);
			intent.putExtra("bean", custom);
			startActivityForResult(intent, 17);
		} else if (v.getId() == R.id.bm_linkman) {// 联系人
			if (custom != null) {
				Intent intent = new Intent(context, ContactListActivity.class);
				intent.putExtra("bean", custom);
				// The contact list receives the owner's user id, not the current user's.
				intent.putExtra("userId", custom.getUserId());
				startActivityForResult(intent, 10);
			}
		} else if (v.getId() == R.id.bm_schedule) {// 日历
			Intent intent = new Intent(context, SeeCustomHitoryList.class);
			intent.putExtra("bean", custom);
			startActivityForResult(intent, 21);
		} else if (v.getId() == R.id.tv_chance) {// 机会
			Intent intent = new Intent(context, CustomBusinessActivity.class);
			intent.putExtra("bean", custom);
			intent.putExtra("backflag", "1");
			intent.putExtra("result_name", "客户详情");
			startActivityForResult(intent, 17);

		} else if (v.getId() == R.id.follow) { // 跟进人
			Intent intent = new Intent(context,
					EditCustomFollowPeoActivity.class);
			intent.putExtra("bean", custom);
			startActivityForResult(intent, 12);// 更换跟进人
		} else if (v.getId() == R.id.bm_more) {// 更多
			showMorePopup();
		} else if (v.getId() == R.id.bm_state) {// 客户状态
			Intent intent = new Intent(context,
					CustomSingleSelectionActivity.class);
			intent.putExtra("bean", custom);
			startActivityForResult(intent, 24);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK (-1) is handled here; other results only reach super. For the codes that
		// read "bean", data must carry a Custom there, and it replaces custom wholesale before one
		// count label is refreshed.
		if (-1 == resultCode) {
			if (requestCode == 2 || requestCode == 1) {
				// Codes 1 and 2 return an edited Dynamic: the entry with the same dynId is
				// replaced, and with isDelete true it is removed and the total drops by one, e.g.
				// 25 records become "24\n记录".
				Dynamic dynamic = (Dynamic) data.getSerializableExtra("bean");
				if (dynamic != null) {
					for (int i = 0; i < dynamics.size(); i++) {
						if (dynamics.get(i).getDynId().equals(dynamic.getDynId())) {
							dynamics.set(i, dynamic);
							break;
						}
					}
					boolean isDelete = data.getBooleanExtra("isDelete", false);
					if (isDelete) {
						for (int i = 0; i < dynamics.size(); i++) {
							if (dynamics.get(i).getDynId()
									.equals(dynamic.getDynId())) {
								dynamics.remove(i);
								totalRecords = totalRecords - 1;
								break;
							}
						}

						recordCountView.setText(totalRecords + "\n记录");
					}
					adapter.notifyDataSetChanged();
				}
			} else if (requestCode == 3) {
				// Code 3 (visit or new record) reloads every detail from the server instead of
				// patching one label.
				new CustomDetailLoadTask().execute();
			} else if (requestCode == 10) {
				custom = (Custom) data.getSerializableExtra("bean");
				linkmanView.setText(custom.getContactNum() + "\n" + "联系人");
			} else if (requestCode == 18) {
				custom = (Custom) data.getSerializableExtra("bean");

				orderView.setText(custom.getOrderNum() + "\n"
						+ getString(R.string.c_history_order));
			} else if (requestCode == 17) {
				custom = (Custom) data.getSerializableExtra("bean");

				chanceView.setText(custom.getChanceNum() + "\n"
						+ getString(R.string.c_history_chance));
			} else if (requestCode == 19) {
				custom = (Custom) data.getSerializableExtra("bean");

				reserveView.setText(custom.getStoreNum() + "\n"
						+ getString(R.string.c_history_stock));
			} else if (requestCode == 20) {
				custom = (Custom) data.getSerializableExtra("bean");

				saleView.setText(custom.getSaleNum() + "\n"
						+ getString(R.string.c_history_report));
			} else if (requestCode == 12) {// 跟进人
				custom = (Custom) data.getSerializableExtra("bean");
				// Same plus-one rule as bindCustom: a null follow list shows 1.
				int followSize = custom.getFollowUser() == null ? 0 : custom
						.getFollowUser().size();
				followCountView.setText((followSize + 1) + "");
			} else if (requestCode == 21) {// 日程
				custom = (Custom) data.getSerializableExtra("bean");
				scheduleView.setText(custom.getVisitNum() + "\n"
						+ getString(R.string.c_history_visit));
			} else if (requestCode == 22) {// 详情
				custom = (Custom) data.getSerializableExtra("bean");
				int followSize = custom.getFollowUser() == null ? 1 : custom
						.getFollowUser().size() + 1;
				followCountView.setText(followSize + "");
			} else if (requestCode == 23) {// 合同
				custom = (Custom) data.getSerializableExtra("bean");
				orderView.setText(custom.getOrderNum() + "\n"
						+ getString(R.string.c_history_order));
			} else if (requestCode == 24) { // 客户状态
				// Code 24 stores the new status label and reloads the record list from page 1.
				custom = (Custom) data.getSerializableExtra("bean");
				stateView.setText(custom.getCustValueDisplay() + "    ");
				pageIndex = 0;// 重新查询
				new DynamicRecordLoadTask().execute();
			} else {
				// Any other OK result is posted on EventBus as a DialogEvent for other
				// subscribers.
				EventBus.getDefault().post(
						new DialogEvent(requestCode, resultCode, data));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void finish() {

		// Always reports RESULT_OK; the Custom, with any changes made on this screen, and its
		// position are added only when the caller supplied a position.
		Intent mIntent = new Intent();
		if (position != -1) {
			mIntent.putExtra("bean", custom);
			mIntent.putExtra("position", position);
		}
		setResult(RESULT_OK, mIntent);
		super.finish();
	}

	/**
	 * 一个客户6个页面
	 */
	private void showMorePopup() {

		// Focusable with a background drawable lets the popup close on an outside tap or the back
		// key; the fully transparent color keeps that background invisible.
		recordPopup.setFocusable(true);
		recordPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
		// Anchored below the more view and shifted 50 pixels left.
		recordPopup.showAsDropDown(moreView, -50, 0);
		recordPopup.setAnimationStyle(R.style.PopupAnimation);
		// Touches on the popup that no item handles dismiss it; returning true consumes them.
		recordPopup.getContentView().setOnTouchListener(
				new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						recordPopup.dismiss();
						return true;
					}
				});

		// Item listeners are set again each time the popup opens, replacing the earlier ones.
		// These items use startActivity, so nothing comes back to onActivityResult.
		orderView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recordPopup.dismiss();
				// 订单
				Intent intent = new Intent(context,
						OrderHistoryActivity.class);
				intent.putExtra("bean", custom);
				startActivity(intent);
			}
		});

		saleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recordPopup.dismiss();
				// 销售简报
				Intent intent = new Intent(context,
						MyHistoryReportActivity.class);
				intent.putExtra("bean", custom);
				startActivity(intent);
			}
		});

		// 库存盘点
		reserveView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recordPopup.dismiss();
				// 历史库存盘点列表
				Intent intent = new Intent(context,
						HitoryCheckListActivity.class);
				intent.putExtra("bean", custom);
				startActivity(intent);
			}
		});

		lookView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recordPopup.dismiss();
				// 历史陈列盘点列表
				Intent intent = new Intent(context,
						HistoryExhibitCheckListActivity.class);
				intent.putExtra("bean", custom);
				startActivity(intent);
			}
		});

		fastSellView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recordPopup.dismiss();
				// 销售促销
				Intent intent = new Intent(context,
						CustomRelationActivity.class);
				intent.putExtra("bean", custom);
				intent.putExtra("backflag", "1");
				startActivity(intent);
			}
		});

		matchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recordPopup.dismiss();
				// 走访竞品
				Intent intent = new Intent(context,
						HitoryRecordListActivity.class);
				intent.putExtra("bean", custom);
				startActivity(intent);

			}
		});
	}

	/**
	 * 弹出添加菜单
	 */
	private void showAddPopup() {

		// Built like the more popup; each item dismisses it and starts a screen for a result, and
		// the code chooses the refresh: 3 reloads details, 10 contacts, 18 and 23 orders, 19
		// stock, 20 sales, 17 chances.
		addPopup.setFocusable(true);
		addPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
		addPopup.showAsDropDown(addButton, -50, 0);
		addPopup.setAnimationStyle(R.style.PopupAnimation);
		addPopup.getContentView().setOnTouchListener(
				new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						addPopup.dismiss();
						return true;
					}
				});

		// 记录
		addPopupView.findViewById(R.id.add_bm_record).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						addPopup.dismiss();
						Intent intent = new Intent(context,
								AddCustomRecordActivity.class);
						intent.putExtra("bean", custom);
						intent.putExtra("limit", "500");
						startActivityForResult(intent, 3);
					}
				});

		// 联系人
		addPopupView.findViewById(R.id.add_bm_linkman).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						addPopup.dismiss();
						Intent contactIntent = new Intent(context,
								AddContactActivity.class);
						contactIntent.putExtra("bean", custom);
						contactIntent.putExtra("flag", "1");
						// Adding a contact passes the current user's id, whereas the contact list
						// passes the owner's.
						contactIntent.putExtra("userId", userId);
						startActivityForResult(contactIntent, 10);
					}
				});

		// 订单
		addPopupView.findViewById(R.id.add_bm_order).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						addPopup.dismiss();
						Intent intent = new Intent(context,
								AddOrderActivity.class);
						intent.putExtra("flag", "1");
						intent.putExtra("back", "客户详情");
						intent.putExtra("bean", custom);
						startActivityForResult(intent, 18);

					}
				});

		// 合同
		addPopupView.findViewById(R.id.add_bm_agreement).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						addPopup.dismiss();
						Intent intent = new Intent(context,
								AddAgreementActivity.class);
						intent.putExtra("flag", "2");
						intent.putExtra("back", "客户详情");
						intent.putExtra("bean", custom);
						startActivityForResult(intent, 23);

					}
				});

		addPopupView.findViewById(R.id.add_bm_reserve).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						addPopup.dismiss();
						Intent intent = new Intent(context,
								CustomStocktakingActivity.class);
						intent.putExtra("bean", custom);
						startActivityForResult(intent, 19);
					}
				});
		addPopupView.findViewById(R.id.add_bm_sale).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						addPopup.dismiss();
						Intent intent = new Intent(context,
								CustomReportDataActivity.class);
						intent.putExtra("bean", custom);
						startActivityForResult(intent, 20);
					}
				});

		addPopupView.findViewById(R.id.add_bm_chance).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						addPopup.dismiss();
						Intent intent = new Intent(context,
								AddBusinessActivity.class);
						intent.putExtra("bean", custom);
						startActivityForResult(intent, 17);
					}
				});

		addPopupView.findViewById(R.id.add_bm_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						addPopup.dismiss();
					}
				});
	}

	/**
	 * Parses a JSON array of users; each element needs minPhoto, userName and userId. A parse
	 * error stops the loop and returns the users read so far, so an invalid string gives an empty
	 * list rather than null.
	 */
	private List<User> parseFollowUsers(String mString) {
		List<User> users = new ArrayList<User>();

		try {
			JSONArray jsonArray = new JSONArray(mString);
			for (int i = 0; i < jsonArray.length(); i++) {
				User mUser = new User();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				mUser.setMinPhoto(jsonObject.getString("minPhoto"));
				mUser.setUserName(jsonObject.getString("userName"));
				mUser.setUserId(jsonObject.getString("userId"));
				users.add(mUser);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return users;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back key-down is acted on; held-key repeats fall through to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (fromPlanFlag != null && fromPlanFlag.equals("1")) {
				Intent intent = new Intent(context, MyPlanActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.activity_slide_right_in,
						R.anim.activity_slide_right_out);
				return true;
			}
			// While loadingDialog is showing, the screen finishes with the slide animation and the
			// key is still passed on to super.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				finish();
				overridePendingTransition(R.anim.activity_slide_right_in,
						R.anim.activity_slide_right_out);
				return super.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Filled only when a detail reply has inputFrom "3"; stays null otherwise, and the info click
	 * then omits it.
	 */
	CustomSourceDetailEntity customSourceDetail;

	/**
	 * Fetches the full customer record, copies it into the shared custom object, then redraws the
	 * header and the popup counts. Its parameters are ignored; the customer id comes from custom.
	 */
	private class CustomDetailLoadTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {

			return requestDetail(params);
		}

		@Override
		protected void onPostExecute(String result) {

			applyDetail(result);
		}

		protected String requestDetail(String... params) {
			String result = null;
			try {
				// Sends ApiUrls.customerStaticNum, the current user id and the customer id.
				result = ApiRequests.queryCustomerDetailByUser(
						ApiUrls.customerStaticNum, UserCache.getUser(context)
								.getUserId(), custom.getCustId());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPreExecute() {

			showLoadingDialog();
		}

		protected void applyDetail(String result) {
			// The dialog is dismissed first, so it closes even when the reply is rejected or
			// cannot be parsed.
			dismissProgressDialog();
			try {
				if (SessionManager.getInstance().handleResponseCode(context,
						result)) {
					// Keys are read in order and each getString/getInt throws when a key is
					// missing, so one absent key stops the update part-way: earlier setters have
					// run, but the views below are not refreshed and distance is not updated.
					JSONObject jsonObject = new JSONObject(result);
					custTypeDisplay = jsonObject.getString("custTypeDisplay");
					custValueDisplay = jsonObject
							.getString("custValueDisplay");
					custom.setCustTypeDisplay(custTypeDisplay);
					custom.setCustValueDisplay(custValueDisplay);

					custom.setCustName(jsonObject.getString("custName"));
					custom.setCustAddr(jsonObject.getString("custAddr"));
					custom.setCustPhone(jsonObject.getString("custPhone"));
					custom.setCustType(jsonObject.getString("custType"));
					custom.setCustValue(jsonObject.getString("custValue"));
					custom.setMinPhoto(jsonObject.getString("minPhoto"));
					custom.setUserName(jsonObject.getString("userName"));
					String longitude = jsonObject.getString("longitude");
					String latitude = jsonObject.getString("latitude");

					custom.setLatitude(latitude);
					custom.setLongitude(longitude);
					// customerUserList arrives as a JSON string parsed on its own; a bad list
					// becomes an empty list instead of failing the whole update.
					custom.setFollowUser(parseFollowUsers(jsonObject
							.getString("customerUserList")));
					custom.setExUserName(jsonObject.getString("exUserName"));
					custom.setExUserId(jsonObject.getString("exUserId"));
					custom.setVisitStateStr(jsonObject
							.getString("visitStateStr"));
					custom.setContactNum(jsonObject.getInt("contactNum"));
					custom.setChanceNum(jsonObject.getInt("chanceNum"));
					custom.setOrderNum(jsonObject.getInt("orderNum"));
					custom.setSaleNum(jsonObject.getInt("saleNum"));
					custom.setStoreNum(jsonObject.getInt("storeNum"));
					custom.setExhibitNum(jsonObject.getInt("exhibitNum"));
					custom.setPromotenum(jsonObject.getInt("promotenum"));
					custom.setCompleteNum(jsonObject.getInt("completeNum"));
					custom.setVisitNum(jsonObject.getInt("visitNum"));
					custom.setFavoriteFlag(jsonObject.getString("favoriteFlag"));
					custom.setUserId(jsonObject.getString("userId"));
					custom.setIndustry(jsonObject.getString("industry"));
					custom.setFollowTime(jsonObject
							.getString("lastCustRecordTime"));
					custom.setVisitTime(jsonObject
							.getString("lastVisitRecordTime"));
					custom.setCreatTime(jsonObject.getString("createTime"));
					custom.setCustAuditNum(jsonObject.getInt("custAuditNum"));
					custom.setCity(jsonObject.getString("city"));
					custom.setProvince(jsonObject.getString("province"));
					custom.setCustAuditNum(jsonObject.getInt("custAuditNum"));

					// Customers with inputFrom "3" carry leadInfo, a nested JSON string parsed
					// into customSourceDetail for the detail screen; every listed key must be
					// present.
					if ("3".equals(jsonObject.getString("inputFrom"))) {
						JSONObject leadInfo = new JSONObject(
								jsonObject.getString("leadInfo"));
						customSourceDetail = new CustomSourceDetailEntity();
						customSourceDetail.regNo = leadInfo
								.getString("regNo");
						customSourceDetail.legalPerson = leadInfo
								.getString("legalPerson");
						customSourceDetail.opscope = leadInfo
								.getString("opscope");
						customSourceDetail.dom = leadInfo.getString("dom");
						customSourceDetail.category = leadInfo
								.getString("category");
						customSourceDetail.website = leadInfo
								.getString("website");
						customSourceDetail.regStatus = leadInfo
								.getString("regStatus");
						customSourceDetail.regcap = leadInfo
								.getString("regcap");
						customSourceDetail.registerDate = leadInfo
								.getString("registerDate");
						customSourceDetail.opbegin = leadInfo
								.getString("opbegin");

						customSourceDetail.contact = leadInfo
								.getString("contact");
						customSourceDetail.phone = leadInfo.getString("phone");
						customSourceDetail.title = leadInfo
								.getString("title");
						customSourceDetail.province = leadInfo
								.getString("province");
						customSourceDetail.city = leadInfo
								.getString("city");
						customSourceDetail.companyName = leadInfo
								.getString("companyName");
					}
					// The header is redrawn from the updated custom, following the same favorite
					// rule as bindCustom.
					custNameView.setText(custom.getCustName());
					chargeView.setText(custom.getUserName());
					if ("1".equals(custom.getFavoriteFlag())) {
						favoriteText.setText("已关注");
						favoriteFlagImage
								.setBackgroundResource(R.drawable.icon_heart_red);
					} else {
						favoriteText.setText(" 关 注 ");
						favoriteFlagImage
								.setBackgroundResource(R.drawable.icon_heart_gray);
					}

					// Runs after exUserId and userId are stored, so the visit button reflects the
					// fresh owner and shared users.
					updateVisitButton(custom);

					// Counts are read again from the JSON rather than from custom; they match the
					// values just stored.
					linkmanView.setText(jsonObject.getInt("contactNum") + "\n"
							+ getString(R.string.c_history_contact));
					scheduleView.setText(jsonObject.getInt("visitNum") + "\n"
							+ getString(R.string.c_history_visit));

					orderView.setText(jsonObject.getInt("orderNum") + "\n"
							+ getString(R.string.c_history_order));
					saleView.setText(jsonObject.getInt("saleNum") + "\n"
							+ getString(R.string.c_history_report));
					matchView.setText(jsonObject.getInt("completeNum") + "\n"
							+ getString(R.string.c_history_jp));
					reserveView.setText(jsonObject.getInt("storeNum") + "\n"
							+ getString(R.string.c_history_stock));
					lookView.setText(jsonObject.getInt("exhibitNum") + "\n"
							+ getString(R.string.c_history_jc));
					fastSellView.setText(jsonObject.getInt("promotenum") + "\n"
							+ getString(R.string.c_history_sale));
					stateView.setText(custom.getCustValueDisplay() + "    ");
					chanceView.setText(jsonObject.getInt("chanceNum") + "\n"
							+ getString(R.string.c_history_chance));
					ImageLoaderHelper.loadHeadImage(CustomManageDetailActivity.this,
							AppConstants.ApiUrlBuilder.buildApiUrl(custom
									.getMinPhoto()), headImage);

					// Same plus-one rule as bindCustom: a null follow list shows 1.
					int followSize = custom.getFollowUser() == null ? 1
							: custom.getFollowUser().size() + 1;
					followCountView.setText(followSize + "");

					// getInt truncates a fractional value, e.g. 12.7 becomes 12, before it is kept
					// as a double.
					distance = jsonObject.getInt("distance");// 距离
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loads customer value options for the user id in params[0] and appends one CustomValueBean
	 * per array element; an exception ends the loop, so elements after a malformed one are not
	 * added.
	 */
	private class CustomValueLoadTask extends
			AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {

			return requestCustomValues(params);
		}

		@Override
		protected void onPostExecute(String result) {
			applyCustomValues(result);
			super.onPostExecute(result);
		}

		protected String requestCustomValues(String... params) {

			// Whatever the request returns goes straight to applyCustomValues on the main thread.
			return ApiRequests.queryFollowUpSummary(params[0]);
		}

		protected void applyCustomValues(String result) {
			if (SessionManager.getInstance().handleResponseCode(context, result)) {
				try {
					JSONArray array = new JSONArray(result);
					CustomValueBean customValue;
					JSONObject jsonObject;
					for (int i = 0; i < array.length(); i++) {
						customValue = new CustomValueBean();
						jsonObject = array.getJSONObject(i);
						customValue.setCompId(jsonObject.getInt("compId"));
						customValue.setCustValueId(jsonObject
								.getInt("custValueId"));
						customValue.setCustValueName(jsonObject
								.getString("custValueName"));
						customValue.setOrderBy(jsonObject.getInt("orderBy"));
						customValue.setParamNotCustValueId(jsonObject
								.getInt("paramNotCustValueId"));
						customValue.setScale(jsonObject.getInt("scale"));
						customValues.add(customValue);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Loads one page of follow-up records for this customer into dynamics. pageIndex is shared
	 * with onClick, onActivityResult and the scroll listener: onPreExecute advances it on the main
	 * thread before doInBackground reads it.
	 */
	private class DynamicRecordLoadTask extends
			AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {

			return requestRecords(params);
		}

		@Override
		protected void onPostExecute(String result) {

			applyRecords(result);
		}

		protected String requestRecords(String... params) {
			return ApiRequests.queryCustomerFollowUps(userId,
					custom.getCustId(), pageIndex + "");
		}

		@Override
		protected void onPreExecute() {
			// Example: after a reset to 0 this makes 1, page "1" is requested and applyRecords
			// clears the list; a later scroll load requests "2" and appends.
			pageIndex = pageIndex + 1;
			super.onPreExecute();
		}

		protected void applyRecords(String result) {
			// The footer is removed first so it is never added twice; it returns below only when a
			// page is full.
			listView.removeFooterView(footerView);

			if (SessionManager.getInstance().handleResponseCode(context, result)) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String data = jsonObject.getString("records");
					totalRecords = jsonObject.getInt("totalCounts");
					// An empty records string keeps the current list but still updates the total
					// from totalCounts.
					if (StringUtil.isNotEmpty(data)) {
						List<Dynamic> loads = JsonParser.getInstance()
								.parseDynamics(data);

						if (pageIndex == 1) {
							dynamics.clear();
						}
						dynamics.addAll(loads);

						// A page with fewer than 10 records is taken as the last one, so the
						// footer stays off and the scroll listener stops paging; 10 or more puts
						// the footer back so another page can load.
						if (loads.size() < 10) {
							listView.removeFooterView(footerView);
						} else {
							listView.removeFooterView(footerView);
							footerView.setVisibility(View.VISIBLE);
							listView.addFooterView(footerView);
						}
						adapter.notifyDataSetChanged();
					}
					recordCountView.setText(totalRecords + "\n记录");
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs even after a parse error, so the hint always matches what dynamics
					// holds; it is skipped only when handleResponseCode rejected the reply.
					if (dynamics.size() > 0) {
						listView.setVisibility(View.VISIBLE);
						emptyHintView.setVisibility(View.GONE);
					} else {
						emptyHintView.setVisibility(View.VISIBLE);
						emptyHintView.setText("暂无记录");
					}
				}
			}
			super.onPostExecute(result);
		}
	}

}
