/*
 * Lists the contacts linked to one business chance and lets the user add contacts or remove them.
 * The list is loaded by `LoadContactsTask` through the pull-to-refresh control, which is started
 * in code rather than by the user pulling. The add button opens a popup: "add" starts the contact
 * chooser for a result, and "delete" switches the adapter into edit mode. In edit mode a tapped
 * item is removed through `RemoveContactTask`; otherwise `ContactInfoTask` checks the contact on
 * the server before opening its detail screen. A removal posts the changed `Business` over
 * EventBus, which makes this screen reload, and back returns the latest contact count.
 */
package com.zenmeza.cn.activity.business;

import de.greenrobot.event.EventBus;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.contact.ContactInfoActivity;
import com.zenmeza.cn.adapter.ContactListAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.database.ContactDao;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.Business;
import com.zenmeza.cn.entity.Contact;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.DeleteDialogUtils;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself is passed to `ContactListAdapter` as its listener.
 */
public class BusinessManageLinkManActivity extends BaseActivity implements ContactListAdapter.AdapterListener {
	private PullToRefreshListView pullRefreshList;
	private ListView listView;
	private TextView errorView;
	private User currentUser;
	private PopupWindow popupWindow;
	private View popupView;
	private View addLinkManView, deleteLinkManView;

	private ImageView addButton; // 添加按钮
	private LoadingDialog loadingDialog;

	private List<Contact> contacts = null;
	private Business business = null;
	private ContactListAdapter contactAdapter = null;
	/**
	 * Starts at -1 to mean "not known yet"; `initViews` sets it from the bean and each successful
	 * load resets it to the list size.
	 */
	private int linkManCount = -1;// 可能会移除联系人，这里记录之
	private boolean editMode = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_contactlist);
		initBackButton();

		EventBus.getDefault().register(this);
		contacts = new ArrayList<Contact>();
		currentUser = UserLoginDao.getInstance(this).getUser();
		if (getIntent().hasExtra("bean")) {
			business = (Business) getIntent().getSerializableExtra("bean");
		}

		initViews();
		initListeners();
	}
	/**
	 *
	 * @param stage 刷新列表
	 */
	public void onEventMainThread(StageStatistic stage) {
		if(17 == stage.getCount()){
			Logger.logError(tag, stage.getAmount());
			pullRefreshList.doPullRefreshing(true, 500);
		}
	}

	/**
	 * Any posted `Business` reloads the list, including the one `RemoveContactTask` posts. This is
	 * how the list and the title catch up after a removal.
	 */
	public void onEventMainThread(Business business) {
		pullRefreshList.doPullRefreshing(true, 500);
	}


	/**
	 * The add button is hidden when the bean has no user id. Manual pull-down and pull-up are
	 * disabled, so loads only happen through `doPullRefreshing`.
	 */
	private void initViews() {
		errorView = (TextView) findViewById(R.id.business_contact_tv_error);
		addButton = (ImageView) findViewById(R.id.business_contact_add_btn);
		if(TextUtils.isEmpty(business.getUserId())){
			addButton.setVisibility(View.GONE);
		}
		addButton.setOnClickListener(BusinessManageLinkManActivity.this);
		popupView = LayoutInflater.from(BusinessManageLinkManActivity.this).inflate(R.layout.business_linkman_pop,
				null);
		addLinkManView = popupView.findViewById(R.id.bm_linkman_add);
		deleteLinkManView = popupView.findViewById(R.id.bm_linkman_delete);
		popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pullRefreshList = (PullToRefreshListView) findViewById(R.id.business_contact_list);
		pullRefreshList.setPullRefreshEnabled(false);
		pullRefreshList.setPullLoadEnabled(false);
		pullRefreshList.setScrollLoadEnabled(true);

		listView = pullRefreshList.getRefreshableView();

		// The title shows the raw count string, while `linkManCount` treats a null count as 0; for
		// example "3" becomes 3.
		setTitleText("商机联系人(" + business.getLinkManCounts() + ")");
		linkManCount = business.getLinkManCounts() == null ? 0 : Integer.parseInt(business.getLinkManCounts());
	}

	@Override
	public void onBackPressed() {
		if (linkManCount != -1) {
			business.setLinkManCounts(linkManCount + "");

			Intent resultIntent = new Intent();
			resultIntent.putExtra("linkManNum", linkManCount);
			resultIntent.putExtra("bean", business);
			setResult(RESULT_OK, resultIntent);
		}

		super.onBackPressed();

		finish();
	}

	private void initListeners() {
		pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (NetworkUtil.getInstance().checkNetworkOrToast(BusinessManageLinkManActivity.this)) {
					new LoadContactsTask().execute();
				} else {
					pullRefreshList.onPullDownRefreshComplete();
					pullRefreshList.setVisibility(View.GONE);
					errorView.setText(R.string.net_error);
					errorView.setVisibility(View.VISIBLE);
				}
			}

			// Left empty because paging is off: `showContacts` always marks that there is no more
			// data.
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In edit mode a tap asks for confirmation and then removes the contact. Otherwise
				// the position is stored in `selectedIndex`, because `ContactInfoTask` looks the
				// contact up again by that index when its response arrives.
				final Contact contact = (Contact) contactAdapter.getItem(position);
				if (editMode) {
					DeleteDialogUtils.showDeleteConfirmDialog(context, new DeleteDialogUtils.DeleteConfirmListener() {

						@Override
						public void onClick() {
							RemoveContactTask removeContactTask = new RemoveContactTask(contact);
							removeContactTask.execute();

						}
					});
				} else {

					selectedIndex = position;
					ContactInfoTask contactInfoTask = new ContactInfoTask();
					contactInfoTask.execute(String.valueOf(contact.getContactId()));
				}
			}
		});
		// Starts the first load through the same refresh listener as a user pull, including its
		// network check.
		pullRefreshList.doPullRefreshing(true, 500);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 0) {
			business = (Business) data.getSerializableExtra("bean");
			linkManCount = Integer.parseInt(business.getLinkManCounts());
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.business_contact_add_btn) {
			showAddMenu();
		}
	}

	private void showAddMenu() {
		// Making the popup focusable and giving it a transparent background drawable lets a touch
		// outside it dismiss it. Touching the content itself also dismisses it, through the
		// listener below.
		popupWindow.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.showAsDropDown(addButton, -50, 0);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		// 设置popupWindow消失事件
		popupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				popupWindow.dismiss();
				return true;
			}
		});
		// The click listeners are set again on every show. Each set call replaces the earlier
		// listener, so the handlers do not pile up.
		addLinkManView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				Intent i = new Intent(BusinessManageLinkManActivity.this, BusinessChooseContactActivity.class);
				i.putExtra("bean", business);
				i.putExtra("back", "商机联系人");
				startActivityForResult(i, 0);
			}
		});
		deleteLinkManView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// Edit mode is only entered when at least one contact is loaded. It also hides the
				// add button so the menu cannot be opened again.
				if (contacts.size() == 0) {
					ToastUtil.showShortToastNoGravity(BusinessManageLinkManActivity.this, "暂无数据可编辑");
				} else {
					editMode = true;
					addButton.setVisibility(View.GONE);
					contactAdapter.setEditMode(true);
					contactAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/************************************************************************************************
	 * 事件解除
	 ************************************************************************************************/
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Runs with no parameters: the user id and the chance id come from the activity's fields.
	 */
	public class LoadContactsTask extends AsyncTask<String, Integer, List<Contact>> {

		@Override
		protected List<Contact> doInBackground(String... params) {
			return fetchContacts(params);
		}

		@Override
		protected void onPostExecute(List<Contact> result) {
			showContacts(result);
		}

		protected List<Contact> fetchContacts(String... params) {
			// Returns null when the session check fails or anything throws, so a failed load
			// leaves the shown list and count as they were.
			List<Contact> contacts = null;
			try {
				String response = ApiRequests
						.queryChanceDetail(currentUser.getUserId(), String.valueOf(business.getChanceId()));

				if (SessionManager.getInstance().handleResponseCode(BusinessManageLinkManActivity.this, response)) {
					Type type = new TypeToken<LinkedList<Contact>>() {
					}.getType();
					// Gson parses the response into a `LinkedList`, which is then copied into an
					// `ArrayList`. This local variable hides the activity's `contacts` field.
					contacts = new ArrayList<Contact>();
					contacts.addAll((LinkedList<Contact>) new Gson().fromJson(response, type));
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				contacts = null;
			}

			return contacts;
		}

		/**
		 * The field list's contents are replaced in place because the adapter holds that same list
		 * instance. The adapter is only created on the first successful load. The finally block
		 * runs even when the result is null: it saves page number 1 and the current list size to
		 * preferences, completes both refresh states and marks that there is no more data.
		 */
		protected void showContacts(List<Contact> result) {
			try {
				if (result != null) {
					BusinessManageLinkManActivity.this.contacts.clear();
					BusinessManageLinkManActivity.this.contacts.addAll(result);
					if (contactAdapter == null) {
						contactAdapter = new ContactListAdapter(BusinessManageLinkManActivity.this, contacts,
								BusinessManageLinkManActivity.this);
						listView.setAdapter(contactAdapter);
					} else {
						contactAdapter.notifyDataSetChanged();
					}

					setTitleText("商机联系人(" + result.size() + ")");
					linkManCount = result.size();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				AppPrefs.saveLongValue(BusinessManageLinkManActivity.this, AppConstants.LIST_PAGE_NO_KEY, 1);
				AppPrefs.saveLongValue(BusinessManageLinkManActivity.this, AppConstants.LIST_COUNT_KEY,
						BusinessManageLinkManActivity.this.contacts.size());

				pullRefreshList.onPullDownRefreshComplete();
				pullRefreshList.onPullUpRefreshComplete();
				pullRefreshList.setHasMoreData(false);
			}
		}
	}

	/**
	 * Sends the current user id and the contact id to the server. It only opens the contact screen
	 * when the reply's "result" is true; otherwise the reply's "msg" is shown as a toast.
	 */
	private class ContactInfoTask extends AsyncTask<String, Integer, String> {
		private LoadingDialog loadingDialog;

		@Override
		protected String doInBackground(String... params) {
			return fetchContactInfo(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onContactInfoResult(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog = DialogManager.getInstance().showDialog(BusinessManageLinkManActivity.this);
		}

		protected String fetchContactInfo(String... params) {
			return ApiRequests.queryContactRecords(UserCache.getUser(BusinessManageLinkManActivity.this).getUserId(), params[0]);
		}

		protected void onContactInfoResult(String result) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			if (SessionManager.getInstance().handleResponseCode(BusinessManageLinkManActivity.this, result)) {
				try {
					JSONObject object = null;
					Intent i;
					object = new JSONObject(result);
					Boolean opResult = object.getBoolean("result");
					if (opResult) {
						// The contact is taken from the adapter at `selectedIndex` as it stands
						// when the reply arrives, and the chance id is passed along as text.
						Contact contact = (Contact) contactAdapter.getItem(selectedIndex);
						i = new Intent(BusinessManageLinkManActivity.this, ContactInfoActivity.class);
						i.putExtra("bean", contact);
						i.putExtra("chanceId", business.getChanceId() + "");
						startActivity(i);
					} else {
						String errorMsg = object.getString("msg");
						ToastUtil.showShortToastNoGravity(BusinessManageLinkManActivity.this, errorMsg);
					}
				} catch (Exception e) {
				}
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Holds the contact chosen at construction and asks the server to unlink it from the current
	 * chance. The response is interpreted on the UI thread.
	 */
	private class RemoveContactTask extends AsyncTask<String, Integer, String> {
		private Contact contact;

		@Override
		protected String doInBackground(String... params) {
			return removeContact(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onRemoveContactResult(result);
		}

		public RemoveContactTask(Contact contact) {
			super();
			this.contact = contact;
		}

		protected String removeContact(String... param) {
			String response = null;

			try {
				response = ApiRequests.queryContactChance(contact.getContactId() + "",
						business.getChanceId().toString());
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return response;
		}

		/**
		 * Stores the dialog in the activity's own `loadingDialog` field, which
		 * `onRemoveContactResult` dismisses.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog = DialogManager.getInstance().showDialog(BusinessManageLinkManActivity.this);
		}

		protected void onRemoveContactResult(String result) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}

			if (SessionManager.getInstance().handleResponseCode(BusinessManageLinkManActivity.this, result)) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					boolean operationResult = jsonObject.getBoolean("result");
					String msg = jsonObject.getString("msg");
					if (operationResult) {
						// On success, the contact id from the reply's "data" is deleted from the
						// local contact store.
						String contactId = jsonObject.getString("data");
						ContactDao.getInstance(BusinessManageLinkManActivity.this).deleteContact(contactId);
						// Rebuilds the bean's comma-separated id list without the removed contact.
						// For example, "11,12,13" minus 12 becomes "11,13", and removing the only
						// id leaves "".
						String[] contactIdList = business.getContactId().split(",");
						String[] realNameList = business.getRealName().split(",");
						String newContactId = "";
						for (int i = 0; i < contactIdList.length; i++) {
							if (!contactIdList[i].equals(contact.getContactId() + "")) {
								if ("".equals(newContactId)) {
									newContactId += contactIdList[i];
								} else {
									newContactId += "," + contactIdList[i];
								}

							}
						}
						// Names are dropped by equality, so every entry equal to the contact's
						// real name is removed.
						String newRealName = "";
						for (int i = 0; i < realNameList.length; i++) {
							if (!realNameList[i].equals(contact.getRealName() + "")) {
								if ("".equals(newRealName)) {
									newRealName += realNameList[i];
								} else {
									newRealName += "," + realNameList[i];
								}
							}
						}
						business.setContactId(newContactId);
						business.setRealName(newRealName);


						// At this point `contacts` has not been reloaded, so this uses the size
						// from before the removal. Posting the bean right after triggers
						// `onEventMainThread(Business)`, whose reload sets the title and count
						// from the fresh list.
						setTitleText("商机联系人(" + contacts.size() + ")");
						EventBus.getDefault().post(business);
						ToastUtil.showShortToastNoGravity(BusinessManageLinkManActivity.this, msg);
					} else {
						ToastUtil.showShortToastNoGravity(BusinessManageLinkManActivity.this, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				ToastUtil.showShortToastNoGravity(BusinessManageLinkManActivity.this, "商机联系人移除失败");
			}
		}
	}

	/**
	 * Written by a non-edit item click and read by `ContactInfoTask` once its reply arrives.
	 */
	int selectedIndex = 0;

}
