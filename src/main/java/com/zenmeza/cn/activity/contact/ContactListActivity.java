/*
 * Shows a customer's contacts and lets the user open, add or delete them. Each resume starts a
 * background thread that fetches and parses the list, then posts it to a main-thread Handler,
 * which refills the adapter's list and sets the title count or an empty page. The add button opens
 * a popup with three options: add a contact directly, pick one from users, or switch the adapter
 * into delete mode. In delete mode a row tap confirms, then runs an AsyncTask that posts the
 * deletion. On back, the customer object is returned with its contact count updated.
 */
package com.zenmeza.cn.activity.contact;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.activity.custom.CustomContactUserSelectActivity;
import com.zenmeza.cn.adapter.ContactAdapter6;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.Contact;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.entity.ResultMessage;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.util.DeleteDialogUtils;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.JsonUtils;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 联系人列表
 */
public class ContactListActivity extends BaseActivity implements ContactAdapter6.ContactListener {
	/**
	 * Customer whose contacts are shown, read from the "bean" extra; its customer id is used for
	 * every request and launch.
	 */
	private Custom custom = null;
	private ListView listView = null;
	private ContactAdapter6 adapter = null;
	/**
	 * Backing list shared with the adapter, so it is only changed in place (clear, addAll, remove)
	 * and never reassigned.
	 */
	private List<Contact> contacts = new ArrayList<Contact>();
	/**
	 * Latest parsed server result; the load thread replaces it while the handler reads it.
	 */
	private List<Contact> loadedContacts = new ArrayList<Contact>();
	private ImageView addButton = null;
	private String userId = null;
	private View addCustomView;
	private View addByContactView;
	private View popupView;
	private PopupWindow popupWindow;
	private View deleteRelationView;

	private Intent intent = null;
	private Contact selectedContact = null;
	private TextView doneButton;
	/**
	 * Chooses what a row tap does: confirm deletion when true, open the detail screen when false.
	 */
	private boolean editMode = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contactlist);
		initBackButton();
		initViews();
	}

	void initViews() {
		doneButton = (TextView) findViewById(R.id.text_Done);
		addButton = (ImageView) findViewById(R.id.contact_title_add_btn);
		addButton.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.contact_lv);
		listView.setOnItemClickListener(itemClickListener);
		custom = new Custom();
		intent = getIntent();
		// Replaces the fresh Custom created above, so a missing extra leaves this field null.
		custom = (Custom) intent.getSerializableExtra("bean");
		userId = intent.getStringExtra("userId");
		popupView = LayoutInflater.from(this).inflate(R.layout.mycustom_relationcontactpop, null);
		addCustomView = popupView.findViewById(R.id.add_custom);
		addByContactView = popupView.findViewById(R.id.add_custom_bycontact);
		deleteRelationView = popupView.findViewById(R.id.ll_delete_relation);
		popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		adapter = new ContactAdapter6(this, contacts, this);
		listView.setAdapter(adapter);
		doneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				adapter.setShowDelete(false);
				editMode = false;
				addButton.setVisibility(View.VISIBLE);
				doneButton.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Reloading on every resume refreshes the list after returning from the add, select or detail
	 * screens.
	 */
	@Override
	protected void onResume() {
		if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
			showProgressDialog("");
			loadContacts(handler);
		} else {
			// Offline: the content area is hidden and the error page shows the network message, so
			// no request is made.
			findViewById(R.id.rl_content).setVisibility(View.GONE);
			((TextView) findViewById(R.id.tv_error)).setText(R.string.net_error);
			findViewById(R.id.contact_content_error).setVisibility(View.VISIBLE);
		}
		super.onResume();
	}

	/**
	 * what 0 carries a loaded list, or null when the request failed or the response code was
	 * rejected; what 1 carries a result string.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			dismissProgressDialog();
			// Cleared first so rows from an earlier load never survive, whichever branch follows.
			contacts.clear();
			listView.setVisibility(View.VISIBLE);
			if (msg.what == 0) {
				loadedContacts = (List<Contact>) msg.obj;
				if (loadedContacts != null && loadedContacts.size() > 0) {
					setTitleText("客户联系人(" + loadedContacts.size() + ")");
					listView.setVisibility(View.VISIBLE);// 刷新后去掉错误提示
					findViewById(R.id.contact_content_error).setVisibility(View.GONE);
					contacts.addAll(loadedContacts);
					adapter.notifyDataSetChanged();
				} else {
					setTitleText("客户联系人(" + 0 + ")");
					listView.setVisibility(View.GONE);// 加载出错/无数据显示错误页面
					findViewById(R.id.contact_content_error).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.tv_error)).setText(R.string.load_no_data);
				}
			} else if (msg.what == 1) {
				String res = (String) msg.obj;
				// Only a reply containing the success text triggers a fresh load.
				if (res.contains("成功")) {
					loadContacts(handler);
				}
			}
		}
	};

	/**
	 * Runs the request off the main thread and reports back through the given handler as a what-0
	 * message.
	 */
	private void loadContacts(final Handler target) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				// The displayed list holds its own references copied by addAll, so clearing this
				// one does not empty the screen.
				if (loadedContacts != null && loadedContacts.size() > 0) {
					loadedContacts.clear();
				}
				// Obtained before the request with obj left null; obj is set only when the
				// response passes the session check.
				Message msg = target.obtainMessage(0);
				try {
					System.out.println("--userId===" + userId + "--custId==" + custom.getCustId());
					// 查询联系人列表
					String message = ApiRequests.queryCustomerInfo(UserCache.getUser(ContactListActivity.this).getUserId(), custom.getCustId());
					if (SessionManager.getInstance().handleResponseCode(ContactListActivity.this, message)) {
						// The TypeToken lets Gson build a LinkedList of Contact from the JSON
						// array.
						Type listType = new TypeToken<LinkedList<Contact>>() {
						}.getType();
						Gson gson = new Gson();
						loadedContacts = gson.fromJson(message, listType);
						msg.obj = loadedContacts;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Sent in finally so the handler always runs and dismisses the progress
					// dialog, even after an exception.
					msg.sendToTarget();
				}
			}
		};
		thread.start();
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Guarded because position indexes the adapter's list directly.
			if (contacts != null && contacts.size() > 0) {
				selectedContact = contacts.get(position);
				if (editMode) {//删除联系人
					DeleteDialogUtils.showDeleteConfirmDialog(context, new DeleteDialogUtils.DeleteConfirmListener() {
						@Override
						public void onClick() {
							if (NetworkUtil.getInstance().checkNetworkOrToast(ContactListActivity.this)) {
								// The task captures the contact chosen at confirm time; a later
								// tap that changes selectedContact does not affect a running task.
								new DeleteContactTask(selectedContact).execute();
							}
						}
					});
				} else {//进入联系人详情
					Intent intent = new Intent(ContactListActivity.this, NewLinkManDetailActivity.class);
					intent.putExtra("bean", selectedContact);
					intent.putExtra("userId", userId);
					intent.putExtra("custId", custom.getCustId());
					startActivity(intent);
				}
			}
		}
	};

	/**
	 * Writes the displayed count into the customer before returning it, e.g. three contacts with
	 * one deleted returns 2.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		custom.setContactNum(contacts == null ? 0 : contacts.size());
		intent.putExtra("bean", custom);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		// Other clicks go to the base class; the back id is routed here so the result is set
		// before finishing.
		super.onClick(v);
		if (v.getId() == R.id.contact_title_add_btn) {
			showPopup();
		} else if (v.getId() == R.id.back) {
			onBackPressed();
		}
	}

	/**
	 * Listeners are attached again on every show; the -30 offset moves the popup left of the add
	 * button.
	 */
	private void showPopup() {
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.showAsDropDown(addButton, -30, 0);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		// Touches that no option consumes fall to the content view and close the popup.
		popupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				popupWindow.dismiss();
				return true;
			}
		});
		addCustomView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();// 消失
				Intent intent = new Intent(ContactListActivity.this, AddContactActivity.class);
				intent.putExtra("bean", custom);
				intent.putExtra("flag", "1");
				intent.putExtra("userId", userId);
				startActivity(intent);
			}
		});
		addByContactView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				Intent intent = new Intent(ContactListActivity.this, CustomContactUserSelectActivity.class);
				intent.putExtra("custId", custom.getCustId());
				intent.putExtra("flag", "1");
				intent.putExtra("userId", userId);
				startActivity(intent);
			}
		});
		deleteRelationView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// Delete mode is only entered when there are rows to delete.
				if (contacts.size() == 0){
					ToastUtil.showShortToastNoGravity(ContactListActivity.this, "暂无数据可编辑");
				}else{
					adapter.setShowDelete(true);
					editMode = true;
					addButton.setVisibility(View.GONE);
					doneButton.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
					
				}
			}
			
		});
	}
	
	/**
	 * Deletes one contact for the current customer and updates the list in place on success.
	 */
	private class DeleteContactTask extends AsyncTask<String, Integer, String> {
		private Contact contact;
		private LoadingDialog loadingDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the main thread before doInBackground, so the dialog is up while the request
			// runs.
			loadingDialog = DialogManager.getInstance().showTipDialog(ContactListActivity.this, "正在提交，请稍候...");
		}
		
		public DeleteContactTask(Contact contact){
			this.contact = contact;
		}

		@Override
		protected String doInBackground(String... params) {
			// execute() is called with no arguments, so params is empty; the contact comes from
			// the constructor.
			return requestDelete(params);
		}

		@Override
        protected void onPostExecute(String result) {
            handleDeleteResult(result);
        }
		
		/**
		 * 请求删除联系人
		 */
		protected String requestDelete(String... params) {
			String result = null;
			List<NameValuePair> postparams = new ArrayList<NameValuePair>();
			postparams.add(new BasicNameValuePair("contactId", contact.getContactId()+""));
			postparams.add(new BasicNameValuePair("custId", custom.getCustId()));
			try {
				result = ApiClient.postRequest(ApiUrls.contactDeleteByCustId, postparams);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		
		/**
		 * 处理删除联系人的结果
		 * @param result
		 */
		protected void handleDeleteResult(String result) {
			// Dismissed first so the dialog closes on every outcome.
			loadingDialog.dismiss();
			if (SessionManager.getInstance().handleResponseCode(ContactListActivity.this, result)) {
				ResultMessage message = JsonUtils.fromJson(result, ResultMessage.class);
				if (message.result) {
					// Removed by equality from the adapter's list; the title count follows, e.g. 3
					// becomes 2.
					contacts.remove(contact);
					setTitleText("客户联系人(" + contacts.size() + ")");
					adapter.notifyDataSetChanged();
				} else {
					ToastUtil.showShortToastNoGravity(ContactListActivity.this, message.msg);
				}
			} else {
				// A response rejected by the session check gets a generic deletion-failed toast.
				ToastUtil.showShortToastNoGravity(ContactListActivity.this, "删除联系人失败");
			}
		}
	}
}
