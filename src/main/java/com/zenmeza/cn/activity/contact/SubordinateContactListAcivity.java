/*
 * Screen listing either one user's contacts (flag "1", using targetUserId) or all subordinates'
 * contacts (any other flag). onResume, a search event from the drawer fragment and a sort choice
 * all call loadContacts, which starts SearchContactTask or SubordinateContactTask. These fetch
 * JSON off the main thread, parse it into Contact objects and, by sortMode, put them in either the
 * sorted adapter with its index bar or the unsorted adapter. Tapping a row runs ContactDetailTask,
 * which queries the contact's records and then opens the detail screen for the contact at
 * selectedPosition. EventBus delivery starts in onCreate and stops in onDestroy.
 */
package com.zenmeza.cn.activity.contact;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.ContactListAdapter2;
import com.zenmeza.cn.adapter.ContactListNoSortAdapter;
import com.zenmeza.cn.base.BaseBindActivity;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.Contact;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.fragment.SearchContactFragment;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.JsonUtils;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.widget.SideBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubordinateContactListAcivity extends BaseBindActivity{
	/**
	 * Floating letter label handed to indexBar; it is added to the window in initView and must be
	 * removed in onDestroy.
	 */
	TextView letterHint;
	/**
	 * Both adapters are built over the same contacts list; the result handlers choose which one
	 * sits on lv.
	 */
	ContactListAdapter2 contactAdapter;
	/**
	 * Intent extra choosing the query path: "1" queries one user's contacts, anything else queries
	 * all subordinates; "0" also sets the title and the fragment's flag 1.
	 */
	String flag;
	@Bind(R.id.drawer_layout)
	DrawerLayout drawerLayout;
	ContactListNoSortAdapter noSortAdapter;
	/**
	 * Stays null until the first search event; while null, loadContacts sends empty strings for
	 * every filter.
	 */
	SearchContactFragment.ContactSearchParams searchCondition;

	@Bind(R.id.contact_sideBar) SideBar indexBar;
	private List<Contact> contacts;
	@Bind(R.id.layout_sort)
	LinearLayout layoutSort;
	@Bind(R.id.contact_lv) ListView lv;
	/**
	 * Set true by the first search event and never cleared in this class, so later result counts
	 * go to the search label instead of the stored totals.
	 */
	private boolean isSearching;
	@Bind(R.id.search_image) ImageView searchImage;
	@Bind(R.id.select_layout)
	LinearLayout selectLayout;
	@Bind(R.id.tv_search)
	TextView tvSearch;
	@Bind(R.id.tv_sort)TextView tvSort;
	@Bind(R.id.tv_contact_error) TextView tv_contact_error;
	/**
	 * Read from the "userId" extra and used only on the flag "1" path.
	 */
	private String targetUserId = null;
	private String userName = null;
	private WindowManager windowManager = null;
	private Contact selectedContact = null;
	/**
	 * Row position saved at tap time and read again when ContactDetailTask finishes.
	 */
	int selectedPosition = 0;
	/**
	 * Index i of this array maps to sortMode i + 1 in showSortPopup.
	 */
	String[] sortOptions = {"名称排序", "最新创建", "最近跟进"};
	int sortMode = 1;//1:名称排序  //2:按创建时间排序  //3:按最后跟进排序
	/**
	 * Last totalCount from a non-search subordinate query; it stays in the title while search
	 * results are shown.
	 */
	int subordinateCount = 0;
	/**
	 * Last totalCount from a non-search single-user query, used in that path's title.
	 */
	int searchCount = 0;
	private final int searchTypeAll = 1;
	private final int searchTypeUser = 2;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must exist before initView, because both adapters are constructed over this list.
		contacts =new ArrayList<Contact>();
		EventBus.getDefault().register(this);
		initView();
	}

	@Override
	public int getLayoutId() {
		return R.layout.layout_custom_child_user;
	}
	private void initView() {
		// Extras are read first because addSearchFragment branches on flag.
		flag = getIntent().getStringExtra("flag");
		targetUserId = getIntent().getStringExtra("userId");
		userName = getIntent().getStringExtra("userName");
		addSearchFragment();
		// Inflated with no parent because it is attached directly to the WindowManager below, not
		// to the activity's layout.
		letterHint = (TextView) LayoutInflater.from(context).inflate(
				R.layout.list_position, null);
		windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		contactAdapter = new ContactListAdapter2(context, contacts);
		noSortAdapter = new ContactListNoSortAdapter(context, contacts);
		lv.setAdapter(contactAdapter);
		indexBar.setListView(lv);
		letterHint.setVisibility(View.INVISIBLE);
		// Not touchable and not focusable, so the overlay never takes touches or key focus from
		// the list beneath it.
		int flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				flags, PixelFormat.TRANSLUCENT);
		windowManager.addView(letterHint, lp);
		indexBar.setTextView(letterHint);
		selectLayout.setVisibility(View.VISIBLE);
		if (flag != null && "0".equals(flag)) {
		    setTitleText("下属所有联系人");
        }
		// Locked closed so a swipe cannot open the drawer; only the search button opens it, the
		// open listener unlocks it so it can be swiped shut, and closing locks it again.
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				// A clickable drawer panel consumes touches, so taps on it do not reach the list
				// behind it.
				drawerView.setClickable(true);
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			}

			@Override
			public void onDrawerStateChanged(int newState) {
			}
		});
	}

	/**
	 * Search parameters from the drawer fragment: the drawer closes on every event, and only flag
	 * 1 or 2 stores the condition, reloads with the current sortMode and saves the parameters as
	 * JSON under that type.
	 */
	public void onEventMainThread(SearchContactFragment.ContactSearchParams searchParams) {
		closeSearchDrawer();
		if (1 == searchParams.flag) {
			this.searchCondition = searchParams;
			isSearching = true;
			loadContacts(sortMode);
			// The load started above runs asynchronously, so saving the search afterwards does not
			// delay it.
			AppPrefs.setContactSearchType(context, 1, JsonUtils.toJson(searchParams));
		} else if (2 == searchParams.flag) {
			this.searchCondition = searchParams;
			isSearching = true;
			loadContacts(sortMode);
			AppPrefs.setContactSearchType(context, 2, JsonUtils.toJson(searchParams));
		}
	}

	/**
	 * Only a StageStatistic whose count is 46 closes the drawer; other counts are ignored.
	 */
	public void onEventMainThread(StageStatistic stage) {
		if(46==stage.getCount()) {
			closeSearchDrawer();
		}
	}

	/**
	 * Maps this screen's flag to the fragment's: "0" gives 1, "1" gives 2, and any other value
	 * leaves the bundle empty.
	 */
	public void addSearchFragment() {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		SearchContactFragment contactFragment = new SearchContactFragment();
		Bundle bundle = new Bundle();
		if ("0".equals(flag)) {
			bundle.putInt("flag", 1);
		} else if ("1".equals(flag)) {
			bundle.putInt("flag", 2);
		}
		contactFragment.setArguments(bundle);
		transaction.replace(R.id.search_contact_fragment, contactFragment).commit();
	}

	@OnItemClick(R.id.contact_lv)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter read must match the one the result handlers set on lv for this sortMode, or
		// the position would point at a different contact.
		if (sortMode != 1) {
			Contact contact = (Contact) noSortAdapter.getItem(position);
			selectedPosition = position;
			ContactDetailTask cdt = new ContactDetailTask();
			// Passing an explicit String[] makes it the task's varargs array itself, so the
			// (String[]) cast in doInBackground holds; execute("id") would pass an Object[] and
			// that cast would throw.
			cdt.execute(new String[]{String.valueOf(contact.getContactId())});
		} else {
			Contact contact = contactAdapter.getContact(position);
			selectedPosition = position;
			ContactDetailTask cdt = new ContactDetailTask();
			cdt.execute(new String[]{String.valueOf(contact.getContactId())});
		}
	}

	@Override
	protected void onResume() {
		// Runs on every return to this screen, including coming back from the detail screen, so
		// the list is refetched each time; offline, the list and index bar are hidden behind the
		// network error text.
		if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
			if (flag != null && !"1".equals(flag)) {
				loadContacts(sortMode);
			} else {
				loadContacts(sortMode);
			}
		} else {
			lv.setVisibility(View.GONE);
			indexBar.setVisibility(View.GONE);
			tv_contact_error.setVisibility(View.VISIBLE);
			tv_contact_error.setText(R.string.net_error);
		}
		super.onResume();
	}

	@Override
	@OnClick({R.id.layout_sort, R.id.layout_search})
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.layout_sort:
				showSortPopup(layoutSort);
				break;
			case R.id.layout_search:
				drawerLayout.openDrawer(Gravity.RIGHT);
				// Opening the drawer also posts a StageStatistic with count 48 and a text label.
				EventBus.getDefault().post(new StageStatistic(48,"记录上次搜索结果"));
				break;
		}
	}

	public void closeSearchDrawer(){
		// Guarded so a call with no bound drawer does nothing.
		if (drawerLayout != null) {
			drawerLayout.closeDrawer(Gravity.RIGHT);
		}
	}

	/****
	 * @desc 排序
	 * @param view
	 */
	private void showSortPopup(View view) {
		// A new popup is built on every call, sized to the full display width and a third of the
		// height plus 85 px; with a 1920 px display that gives 640 + 85 = 725 px.
		View contentView = View.inflate(context, R.layout.chart_popup_layout,null);
		final PopupWindow pop = new PopupWindow(contentView);
		pop.setOutsideTouchable(false);
		pop.setWidth(displayWidth);
		// A background drawable plus setFocusable(true) below let the back key and outside touches
		// dismiss the popup.
		pop.setBackgroundDrawable(getResources().getDrawable	(R.color.transparent));
		pop.setHeight(displayHeight / 3 + 85);
		ListView popList = (ListView) contentView.findViewById(R.id.pop_list);
		popList.setSelected(true);
		popList.setSelector(R.drawable.list_item_bg);
		pop.setFocusable(true);
		popList.setDividerHeight(1);
		if (pop.isShowing()) {
			pop.dismiss();
		} else {
			pop.showAsDropDown(view);
		}
		// The adapter is set after the popup is shown, and the list fills when the adapter
		// arrives.
		popList.setAdapter(new ArrayAdapter<String>(this, R.layout.item_select_pop, sortOptions));
		popList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			  String text =  sortOptions[position];
			  tvSort.setText(text);
			  // Position 0, 1 or 2 becomes sortMode 1, 2 or 3, and the list is reloaded in that
			  // order before the popup is dismissed.
			  switch (position){
				  case 0:
					  sortMode = 1;
					  loadContacts(sortMode);
					  break;
				  case 1:
					  sortMode = 2;
					  loadContacts(sortMode);
					  break;
				  case 2:
					  sortMode = 3;
					  loadContacts(sortMode);
					  break;
			  }
				if (pop != null && pop.isShowing()) {
					pop.dismiss();
				}
			}
		});
	}

	/**
	 * The parameter shadows the field; every caller passes the field, so both hold the same value.
	 * Both tasks take ten strings in order: user id, name, phone, company, department, profession,
	 * sex code, start time, end time and sort mode.
	 */
	private void loadContacts(final int sortMode) {
		if ("1".equals(flag)) {// 指定用户的联系人
			if (searchCondition != null) {
				SearchContactTask cdt = new SearchContactTask();
				// Queries the contacts of the user named by the intent, not the logged-in user.
				cdt.execute(targetUserId,
						searchCondition.customName, searchCondition.phone,
						searchCondition.company, searchCondition.depart,
						searchCondition.profession, searchCondition.sexCode,
						searchCondition.startTimeValue, searchCondition.endTimeValue,""+sortMode);
			} else {
				SearchContactTask cdt = new SearchContactTask();
				cdt.execute(targetUserId, "", "", "", "", "", "", "", "",""+sortMode);
			}
		} else { // 下属所有联系人
			if (searchCondition != null) {
				SubordinateContactTask sct = new SubordinateContactTask();
				// This branch passes userId, not the targetUserId read from the intent.
				sct.execute(userId, searchCondition.customName,
						searchCondition.phone, searchCondition.company,
						searchCondition.depart, searchCondition.profession,
						searchCondition.sexCode, searchCondition.startTimeValue,
						searchCondition.endTimeValue,""+sortMode);
			} else {

				SubordinateContactTask sct = new SubordinateContactTask();
				sct.execute(userId, "", "", "", "", "", "", "", "",""+sortMode);
			}
		}
	}
	/**
	 * Shows a loading dialog, asks the server for the tapped contact's records and, if the
	 * response says result true, opens NewLinkManDetailActivity for result with request code 1;
	 * otherwise it toasts the response's msg.
	 */
	private class ContactDetailTask extends AsyncTask<Object, Object, Object> {
		private LoadingDialog progressDialog;

		@Override
		protected Object doInBackground(Object... params) {

			// Relies on the String[] passed by onItemClick; see the note there.
			return getContactRecord((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {

			processData((String) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = DialogManager.getInstance().showDialog(context);
		}

		protected String getContactRecord(String... params) {
			// Queries as the logged-in user from UserCache, with params[0] as the contact id.
			String flag = ApiRequests.queryContactRecords(UserCache.getUser(context).getUserId(),
					params[0]);
			return flag;
		}

		protected void processData(String result) {
			// The dialog is dismissed first, so it closes even when the response is rejected or
			// unreadable.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// When the session manager rejects the response code, nothing else runs.
			boolean flag = SessionManager.getInstance().handleResponseCode(
					context, result);
			if (flag) {
				// A JSON or lookup failure is caught and leaves the screen as it is, with no
				// navigation.
				try {
					JSONObject json = new JSONObject(result);
					Boolean resultFlag = json.getBoolean("result");
					if (resultFlag) {
						// The contact is taken from the adapter again by selectedPosition, using
						// the same adapter rule as onItemClick.
						if (sortMode != 1) {
							selectedContact = (Contact) noSortAdapter.getItem(selectedPosition);
							Intent intent = new Intent(context, NewLinkManDetailActivity.class);
							intent.putExtra("bean", selectedContact);
							SubordinateContactListAcivity.this.startActivityForResult(intent, 1);
						} else {
							selectedContact = contactAdapter.getContact(selectedPosition);
							Intent intent = new Intent(context, NewLinkManDetailActivity.class);
							intent.putExtra("bean", selectedContact);
							SubordinateContactListAcivity.this.startActivityForResult(intent, 1);
						}
					} else {
						String msg = json.getString("msg");
						ToastUtil.showShortToastNoGravity(context, msg);
					}
				} catch (Exception e) {
				}
			}
			super.onPostExecute(result);
		}

	}

	@Override
	public void onDestroy() {

		// The overlay added in initView must be removed here, or the window would still hold the
		// view after the activity is gone.
		if (windowManager != null) {
			windowManager.removeView(letterHint);
		}
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
				closeSearchDrawer();
				flag = true;
			} else {
				flag = super.onKeyDown(keyCode, event);
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/***
	 * @desc 下属所有联系人检索
	 *
	 */
	private class SubordinateContactTask extends
			AsyncTask<Object, Object, Object> {

		/**
		 * Unpacks the ten strings in loadContacts' order; any failure leaves result null, which
		 * then goes to the response check in showSubordinateResult.
		 */
		@Override
		protected Object doInBackground(Object... arg0) {
			String result = null;
			try {
				String userId = (String) arg0[0];
				String cusName = (String) arg0[1];
				String phone = (String) arg0[2];
				String company = (String) arg0[3];
				String department = (String) arg0[4];
				String profession = (String) arg0[5];
				String gender = (String) arg0[6];
				String startDate = (String) arg0[7];
				String endDate = (String) arg0[8];
				String sortType = (String)arg0[9];
				result = ApiRequests.advancedSearchContactAllChildren(userId,cusName, phone, company,department, profession, gender,startDate, endDate,sortType);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			showSubordinateResult((String) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
		}

		/**
		 * Builds a fresh list of contacts with id, name, company, phone and pinyin; a missing key
		 * throws, is caught below, and leaves the screen unchanged.
		 */
		protected void showSubordinateResult(String result) {
			super.onPostExecute(result);
			dismissProgressDialog();
			boolean flag = SessionManager.getInstance().handleResponseCode(
					context, result);
			try {
				if (flag) {
					JSONObject jsonObject = new JSONObject(result);
					JSONArray array = jsonObject.getJSONArray("list");
					int totalCount = jsonObject.getInt("totalCount");
					List<Contact> _contacts = new ArrayList<Contact>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = (JSONObject) array.get(i);
						Contact c = new Contact();
						c.setContactId(obj.getInt("contactId"));
						c.setRealName(obj.getString("realName"));
						c.setCompName(obj.getString("compName"));
						c.setPhone(obj.getString("phone"));
						c.setPinyin(obj.getString("pinyin"));
						_contacts.add(c);
					}
					// While searching, the count goes only to the search label and the title keeps
					// the stored total. For example, a plain load with totalCount 120 gives a
					// title count of 120; a later search with 5 hits shows 5 in the label while
					// the title still shows 120.
					if (isSearching) {
						searchImage.setImageResource(R.drawable.icon_search_x_s);
						tvSearch.setTextColor(getResources().getColor(R.color.color_47b6f1));
						tvSearch.setText(String.format("搜索(%s)", totalCount));
					}else{
						subordinateCount = totalCount;
					}
					setTitleText("下属所有联系人(" + subordinateCount + ")");
					// The list is never null here, so only emptiness decides between the list and
					// the no-results text.
					if (_contacts != null && _contacts.size() > 0) {
						tv_contact_error.setVisibility(View.GONE);
						lv.setVisibility(View.VISIBLE);
					} else {
						tv_contact_error.setVisibility(View.VISIBLE);
						tv_contact_error.setText("暂无搜索结果");
						lv.setVisibility(View.GONE);
					}
					// Non-name modes use the unsorted adapter and hide the index bar; name mode
					// uses the sorted adapter with the bar shown, the same split onItemClick reads
					// from.
					if (sortMode != 1) {
						noSortAdapter.setContacts(_contacts);
						lv.setAdapter(noSortAdapter);
						indexBar.setVisibility(View.GONE);
					} else {
						contactAdapter.setContacts(_contacts);
						lv.setAdapter(contactAdapter);
						indexBar.setVisibility(View.VISIBLE);

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}


	/**
	 * Queries the contacts of the single user targetUserId, with the same ten arguments in the same
	 * order as SubordinateContactTask.
	 */
	public class SearchContactTask extends AsyncTask<Object, Object, Object> {

		/**
		 * Same ten arguments and failure handling as SubordinateContactTask, but calls
		 * advancedSearchContact for the single user.
		 */
		@Override
		protected Object doInBackground(Object... arg0) {
			String result = null;
			try {
				String queryUserId = (String) arg0[0];
				String cusName = (String) arg0[1];
				String phone = (String) arg0[2];
				String company = (String) arg0[3];
				String depart = (String) arg0[4];
				String profession = (String) arg0[5];
				String sex = (String) arg0[6];
				String startTime = (String) arg0[7];
				String endTime = (String)arg0[8];
				String sortType = (String)arg0[9];
				result = ApiRequests.advancedSearchContact(queryUserId, cusName,phone, company, depart, profession, sex, startTime,endTime,sortType);
				return result;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			showSearchResult((String) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
		}

		/**
		 * Parses like showSubordinateResult, but the title is built from userName and searchCount.
		 */
		protected void showSearchResult(String result) {
			super.onPostExecute(result);
			dismissProgressDialog();
			boolean flag = SessionManager.getInstance().handleResponseCode(
					context, result);
			try {
				if (flag) {
					JSONObject jsonObject = new JSONObject(result);
					JSONArray array = jsonObject.getJSONArray("list");
					int totalCount = jsonObject.getInt("totalCount");
					List<Contact> _contacts = new ArrayList<Contact>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = (JSONObject) array.get(i);
						Contact c = new Contact();
						c.setContactId(obj.getInt("contactId"));
						c.setRealName(obj.getString("realName"));
						c.setCompName(obj.getString("compName"));
						c.setPhone(obj.getString("phone"));
						c.setPinyin(obj.getString("pinyin"));
						_contacts.add(c);
					}
					// As in the subordinate handler, a search updates only the label, and
					// searchCount keeps the last non-search total.
					if (isSearching) {
						searchImage.setImageResource(R.drawable.icon_search_x_s);
						tvSearch.setTextColor(getResources().getColor(R.color.color_47b6f1));
						tvSearch.setText(String.format("搜索(%s)", totalCount));
					}else{
						searchCount = totalCount;
					}
					setTitleText(userName+"的联系人("+searchCount+")");
					if (_contacts != null && _contacts.size() > 0) {
						tv_contact_error.setVisibility(View.GONE);
						lv.setVisibility(View.VISIBLE);
					} else {
						tv_contact_error.setVisibility(View.VISIBLE);
						tv_contact_error.setText("暂无搜索结果");
						lv.setVisibility(View.GONE);
					}
					// Same adapter and index bar split as in showSubordinateResult, so onItemClick
					// reads the same adapter on both paths.
					if (sortMode != 1) {
						noSortAdapter.setContacts(_contacts);
						lv.setAdapter(noSortAdapter);
						indexBar.setVisibility(View.GONE);
					} else {
						contactAdapter.setContacts(_contacts);
						lv.setAdapter(contactAdapter);
						indexBar.setVisibility(View.VISIBLE);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
