/*
 * Shows one contact passed in the "bean" intent extra, lets its owner edit or delete it, and
 * toggles a follow state. onCreate loads the current user and the contact, binds and fills the
 * views through showContact, then starts a background task that fetches extra form entries into a
 * list shared with the ListView adapter. Follow, unfollow and delete each run as an AsyncTask
 * whose result updates the contact, the local ContactDao store and the screen, while EventBus can
 * deliver a replacement Contact at any time. On back or after a successful delete, the contact and
 * a result flag go back to the caller.
 */
package com.zenmeza.cn.activity.contact;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.DynamicDetailAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.database.ContactDao;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.dialog.CustomPhoneDialog;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.Contact;
import com.zenmeza.cn.entity.DynimacFormBean;
import com.zenmeza.cn.entity.ResultMessage;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.util.DeleteDialogUtils;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.JsonUtils;
import com.zenmeza.cn.util.NumberFormatUtils;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactInfoActivity extends BaseActivity {

	/**
	 * Holds the launching intent after onCreate; a successful delete replaces it with the result
	 * intent sent back to the caller.
	 */
	private Intent resultIntent = null;

	/**
	 * Current contact, replaced by EventBus posts and edit results and read by every task and by
	 * the back handler; onCreate dereferences it directly, so the "bean" extra has to be present.
	 */
	private Contact contact = null;

	LinearLayout teleLayout;

	LinearLayout compNameLayout;

	LinearLayout departLayout;

	LinearLayout postLayout;

	LinearLayout sexLayout;

	LinearLayout birthdayLayout;

	LinearLayout provinceLayout;

	CheckBox favoriteCheck;

	/**
	 * Gates the checkbox listener: a check change starts a network task only while this is true.
	 * Result handlers set it false before reverting the box so the revert fires no second request,
	 * then set it true again in their finally block.
	 */
	boolean favoriteReady = false;

	User currentUser;

	// 是否进行了操作标志
	private int resultFlag = -1;

	/** 基础信息控件 */
	TextView nameView, teleView, compNameView, departView, postView, sexView, birthdayView;

	ImageView teleIcon, compNameIcon, departIcon, postIcon, sexIcon, birthdayIcon;

	TextView followTimeView, createTimeView, creatorView;

	private ImageView editButton;

	private ImageView deleteButton;

	/**
	 * Id of the contact last rendered by showContact; the delete confirmation reads it when it
	 * fires.
	 */
	private Integer contactId;

	private ListView expandListView;

	private DynamicDetailAdapter contactAdapter;

	/**
	 * The adapter is built over this same list object, so every update clears and refills it in
	 * place and then notifies the adapter instead of assigning a new list.
	 */
	private List<DynimacFormBean> expandForms = new ArrayList<DynimacFormBean>();

	/**
	 * Shared by the delete, follow and unfollow tasks: each stores the dialog it opens here and
	 * dismisses whatever this holds when it finishes.
	 */
	LoadingDialog loadingDialog;

	/**
	 * Created on the first call dialog and reused afterwards.
	 */
	CustomPhoneDialog phoneDialog;

	LinearLayout phoneContainer;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_info);
		// Registration here pairs with the unregister in onDestroy; while registered,
		// onEventMainThread receives posted Contact objects.
		EventBus.getDefault().register(this);
		initBackButton();
		// Loaded before bindViews, which compares this user's id with the contact's owner id.
		currentUser = UserLoginDao.getInstance(this)
		.getUser();

		resultIntent = getIntent();
		contact = (Contact) resultIntent.getSerializableExtra("bean");

		// bindViews also renders the contact, so contact must already be read from the intent.
		bindViews();

		/** 加载扩展表单参数. */
		new LoadExpandFormsTask().execute(new String[]
		{ userId, "" + contact.getContactId() });
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The follow checkbox is hidden on every resume; its checked state and label are still
		// kept in step with the contact below.
		favoriteCheck.setVisibility(View.GONE);
		// Only the flag "1" counts as followed; any other value, null included, shows the
		// unfollowed state.
		if ("1".equals(contact.getFavoriteFlag()))
		{
			favoriteCheck.setChecked(true);
			favoriteCheck.setText("已关注");
		}
		else
		{
			favoriteCheck.setChecked(false);
			favoriteCheck.setText("关注");
		}
		// From here on, a user change to the checkbox starts a follow or unfollow task.
		favoriteReady = true;
	}

	/**
	 * Called on the main thread for each posted Contact; the field is replaced even by null, but
	 * the screen is refreshed only for a non-null contact.
	 */
	public void onEventMainThread(Contact contact)
	{
		this.contact = contact;
		if (contact != null)
		{
			setupListView();
			showContact(contact);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Looks up every view, decides whether edit and delete are visible, wires the follow listener
	 * and finally renders the contact; called once from onCreate.
	 */
	void bindViews() {
		compNameLayout = (LinearLayout) findViewById(R.id.l_compName);
		departLayout = (LinearLayout) findViewById(R.id.l_depart);
		teleLayout = (LinearLayout) findViewById(R.id.l_tele);
		postLayout = (LinearLayout) findViewById(R.id.l_post);
		sexLayout = (LinearLayout) findViewById(R.id.l_sex);
		birthdayLayout = (LinearLayout) findViewById(R.id.l_birthday);
		provinceLayout = (LinearLayout) findViewById(R.id.l_province);
		favoriteCheck = (CheckBox) findViewById(R.id.content_favorite_check);

		// 基础信息控件赋值
		nameView = (TextView) findViewById(R.id.tv_name);
		teleView = (TextView) findViewById(R.id.tv_tele);
		compNameView = (TextView) findViewById(R.id.tv_compName);
		departView = (TextView) findViewById(R.id.tv_depart);
		postView = (TextView) findViewById(R.id.tv_post);
		sexView = (TextView) findViewById(R.id.tv_sex);
		birthdayView = (TextView) findViewById(R.id.tv_birthday);

		teleIcon = (ImageView) findViewById(R.id.iv_tel);
		compNameIcon = (ImageView) findViewById(R.id.iv_compName);
		departIcon = (ImageView) findViewById(R.id.iv_depart);
		postIcon = (ImageView) findViewById(R.id.iv_post);
		sexIcon = (ImageView) findViewById(R.id.iv_sex);
		birthdayIcon = (ImageView) findViewById(R.id.iv_birthday);

		followTimeView = (TextView) findViewById(R.id.tv_follow_time);
		createTimeView = (TextView) findViewById(R.id.tv_createtime);
		creatorView = (TextView) findViewById(R.id.tv_creatname);

		editButton = (ImageView) findViewById(R.id.edit);
		deleteButton = (ImageView) findViewById(R.id.del);
		editButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		phoneContainer = (LinearLayout) findViewById(R.id.edit_content_phone_layout_main);

		// Later blocks set the same two buttons again, so the last block to run decides their
		// final visibility.
		if (currentUser
				.getUserId().equals(contact.getUserId())) {
			editButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.VISIBLE);
		} else {
			editButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
		}
		// A "canEditFlag" extra of 0 hides both buttons, but the ownership check that follows runs
		// afterwards and sets their visibility again.
		if (getIntent().getIntExtra("canEditFlag", 1) == 0) {
			editButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
		}
		// 设置只有本人才可编辑
		if (null == contact.getUserId()) {
			editButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
		} else {
			// Final rule: with no owner id both buttons are hidden; otherwise they show only when
			// the current user owns the contact.
			if (currentUser
					.getUserId().equals(contact.getUserId())) {
				editButton.setVisibility(View.VISIBLE);
				deleteButton.setVisibility(View.VISIBLE);
			} else {
				editButton.setVisibility(View.GONE);
				deleteButton.setVisibility(View.GONE);
			}

		}

		this.favoriteCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// Skips the request while a result handler is reverting the box or before onResume
				// has run.
				if (favoriteReady) {
					if (isChecked) {
						new AddFavoriteTask().execute("" + contact.getContactId());
					} else {
						new RemoveFavoriteTask().execute("" + contact.getContactId());
					}
				}
			}
		});
		/** 设置表单. */
		setupListView();
		showContact(contact);
	}

	/**
	 * Creates the adapter once over expandForms and on later calls only notifies it; the ListView
	 * is looked up and given the adapter on every call.
	 */
	private void setupListView()
	{
		expandListView = (ListView) findViewById(R.id.expand_listview);
		if (contactAdapter == null)
		{
			contactAdapter = new DynamicDetailAdapter(context, expandForms);
		}
		else
		{
			contactAdapter.notifyDataSetChanged();
		}
		expandListView.setAdapter(contactAdapter);
	}

	/**
	 * For each optional field a non-empty value shows its row and icon and sets the text, while an
	 * empty one only clears the text; of these rows, only the landline row is also hidden when
	 * empty.
	 */
	void showContact(Contact contact) {
		if (null != contact) {
			this.contactId = contact.getContactId();
			/** 基础信息 */
			nameView.setText(contact.getRealName());

			// Clearing first stops phone rows from piling up when this runs again after an edit or
			// an EventBus post.
			phoneContainer.removeAllViews();
			if (!StringUtil.isEmpty(contact.getPhone())) {
				// The phone field holds several numbers joined by commas; for example "a,b" gives
				// rows at positions 0 and 1, labelled "手机" and "手机1".
				List<String> telList = NumberFormatUtils.splitCommaList(contact.getPhone());
				for (int i = 0; i < telList.size(); i++) {
					addPhoneRow(i, telList.get(i));
				}
			} else {
				// With no number, one placeholder row is still shown.
				addPhoneRow(0, "");
			}

			if (null != contact.getTele() && !contact.getTele().equals("")) {
				teleLayout.setVisibility(View.VISIBLE);
				teleIcon.setVisibility(View.VISIBLE);
				teleView.setText(contact.getTele());
			} else {
				teleView.setText("");
				teleLayout.setVisibility(View.GONE);
				teleIcon.setVisibility(View.GONE);
			}

			if (null != contact.getCompName() && !contact.getCompName().equals("")) {
				compNameLayout.setVisibility(View.VISIBLE);
				compNameIcon.setVisibility(View.VISIBLE);
				compNameView.setText(contact.getCompName());
			} else {
				compNameView.setText("");
			}

			if (null != contact.getDepart() && !contact.getDepart().equals("")) {
				departLayout.setVisibility(View.VISIBLE);
				departIcon.setVisibility(View.VISIBLE);
				departView.setText(contact.getDepart());
			} else {
				departView.setText("");
			}

			if (null != contact.getPost() && !contact.getPost().equals("")) {
				postLayout.setVisibility(View.VISIBLE);
				postIcon.setVisibility(View.VISIBLE);
				postView.setText(contact.getPost());
			} else {
				postView.setText("");
			}

			if (null != contact.getSex() && !contact.getSex().equals("")) {
				sexLayout.setVisibility(View.VISIBLE);
				sexIcon.setVisibility(View.VISIBLE);
				// "1" shows male, "2" female; any other code leaves the text blank.
				if (contact.getSex().equals("1")) {
					sexView.setText("男");
				} else if (contact.getSex().equals("2")) {
					sexView.setText("女");
				} else {
					sexView.setText("");
				}
			} else {
				sexView.setText("");
			}

			if (null != contact.getBirthday() && !contact.getBirthday().equals("")) {
				birthdayLayout.setVisibility(View.VISIBLE);
				birthdayIcon.setVisibility(View.VISIBLE);
				try {
					// Keeps the first 10 characters, the date part of a "yyyy-MM-dd HH:mm:ss"
					// value; a shorter string throws, and the catch blanks the birthday in both
					// the contact and the view.
					String date = contact.getBirthday().substring(0, 10);
					birthdayView.setText(date);
				} catch (Exception e) {
					contact.setBirthday("");
					birthdayView.setText("");
				}

			} else {
				birthdayView.setText("");
			}

			// These three fields are set only when non-empty, so an older value stays on screen
			// otherwise.
			if (StringUtil.isNotEmpty(contact.getCreatetime())) {
				createTimeView.setText(contact.getCreatetime());
			}
			if (StringUtil.isNotEmpty(contact.getLastRecordTime())) {
				followTimeView.setText(contact.getLastRecordTime());
			}
			if (StringUtil.isNotEmpty(contact.getCreateUserName())) {
				creatorView.setText(contact.getCreateUserName());
			}
		}
		/** 扩展表单. */
		if (null != contact.getExpandForms() && contact.getExpandForms().size() > 0) {
			// Copies the contact's forms into the shared list and points the contact at that list;
			// when the contact carries none, the entries loaded earlier stay.
			expandForms.clear();
			expandForms.addAll(contact.getExpandForms());
			contact.setExpandForms(expandForms);
			contactAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.edit) {
			Intent intent = new Intent(ContactInfoActivity.this, EditContactActivity.class);
			intent.putExtra("bean", contact);
			startActivityForResult(intent, 0);
		} else if (v.getId() == R.id.del) {
			DeleteDialogUtils.showDeleteConfirmDialog(context, new DeleteDialogUtils.DeleteConfirmListener() {
				@Override
				public void onClick() {
					// Uses the id captured by the last showContact call, not the task argument.
					new DeleteContactTask().execute(contactId.toString());
				}
			});
		} else if(v.getId() == R.id.image_tel || v.getId() == R.id.l_tele || v.getId() == R.id.ll_tele || v.getId() == R.id.user_tele) {
			if (null != contact && StringUtil.isNotEmpty(contact.getTele())) {
				showCallDialog(contact.getTele());
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only RESULT_OK is handled; contact is replaced before the null check, so a result
		// without "bean" leaves the field null.
		if (resultCode == RESULT_OK) {
			contact = (Contact) data.getSerializableExtra("bean");
			switch (requestCode) {
			case 0:
				if (contact == null)
					return;
				String birthday = data.getStringExtra("time");
				// The editor returns the birthday separately as "time"; appending midnight
				// rebuilds the full timestamp that showContact trims back to 10 characters.
				contact.setBirthday(birthday + " 00:00:00");
				// Android calls onActivityResult before onResume, which sets this back to true
				// after the box state has been restored.
				favoriteReady = false;
				showContact(contact);
				// Marks the contact as edited; the value reaches the caller as the "flag" extra on
				// back.
				resultFlag = 1;
				break;
			default:
				break;
			}
		}
	}

	/** 弹出拨号/短信对话框，号码为空时提示添加电话。 */
	private void showCallDialog(final String phone)
	{
		if (TextUtils.isEmpty(phone)) {
			showToast("请添加联系人电话");
		} else {
			// The dialog is reused, so its click listener is replaced on each call with one bound
			// to the current number.
			if (phoneDialog == null)
			{
				phoneDialog = new CustomPhoneDialog(this, R.style.popup_dialog_style);
			}
			Window window = phoneDialog.getWindow();
			window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			window.setWindowManager(m, null, null);
			phoneDialog.setCanceledOnTouchOutside(true);// 设置点击Dialog外部任意区域关闭Dialog
			window.setWindowAnimations(R.style.ContactAnimationPreview); // 添加动画
			phoneDialog.show();
			phoneDialog.setCallText(phone);
			phoneDialog.setMessageText(phone);
			phoneDialog.setClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.dialog_call:
						Intent intent = new Intent();
						// ACTION_DIAL opens the dialer with the number filled in instead of
						// placing the call.
						intent.setAction(Intent.ACTION_DIAL);
						intent.setData(Uri.parse("tel:" + phone));
						startActivity(intent);
						phoneDialog.dismiss();
						break;
					case R.id.dialog_message:
						Intent intents = new Intent();
						// SENDTO with an "smsto:" URI opens a messaging app addressed to the
						// number.
						intents.setAction(Intent.ACTION_SENDTO);
						intents.setData(Uri.parse("smsto:" + phone));
						startActivity(intents);
						phoneDialog.dismiss();
						break;
					case R.id.dialog_cancle:
						phoneDialog.dismiss();
						break;
					}
				}
			});
		}
	}

	/**
	 * 客户添加电话信息
	 */
	public void addPhoneRow(int position, String number) {
		// Inflated without a parent and appended to phoneContainer at the end, so rows appear in
		// call order.
		View view = getLayoutInflater().inflate(R.layout.activity_edit_custom_phone_detail_view, null);
		/** 手机布局 */
		final LinearLayout phone_layout = (LinearLayout) view.findViewById(R.id.ll_phone);
		/** 手机 */
		final TextView phone_text = (TextView) view.findViewById(R.id.user_phone_num);
		/** 电话 */
		final ImageButton phone_image = (ImageButton) view.findViewById(R.id.image_phone);
		/** 电话号码 */
		final TextView phone_num_text = (TextView) view.findViewById(R.id.user_phone_content);
		// Label rules: an empty number gets "手机" with its call icon hidden, position 0 gets "手机",
		// and any later position gets its index appended, e.g. position 2 gives "手机2".
		if (TextUtils.isEmpty(number)) {
			phone_text.setText("手机");
			phone_num_text.setHint("暂无手机号");
			phone_image.setVisibility(View.GONE);
		} else if(position == 0 && !TextUtils.isEmpty(number)) {
			phone_text.setText("手机");
			phone_num_text.setHint("选填项");
		} else {
			phone_text.setText("手机" + position);
			phone_num_text.setHint("选填项");
		}
		phone_num_text.setText(number);
		// Listeners are attached only when there is a number, so the placeholder row does nothing;
		// all four views open the same call dialog, reading the text at click time.
		if (!TextUtils.isEmpty(phone_num_text.getText().toString())) {
			phone_layout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showCallDialog(phone_num_text.getText().toString());
				}
			});

			phone_text.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showCallDialog(phone_num_text.getText().toString());
				}
			});

			phone_num_text.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showCallDialog(phone_num_text.getText().toString());
				}
			});

			phone_image.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showCallDialog(phone_num_text.getText().toString());
				}
			});
		}
		phoneContainer.addView(view);
	}

	/**
	 * Shows a loading dialog, runs the request off the main thread, then handles the JSON reply on
	 * the main thread.
	 */
	private class DeleteContactTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return requestDelete(params);
		}

		protected void onPostExecute(String result) {
			onDeleteResult(result);
		}

		protected String requestDelete(String... params) {
			String result = null;
			// Every exception is printed and swallowed, so a failed request arrives at
			// onPostExecute as null.
			try {
				result = ApiRequests.queryContactById(contactId);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog = DialogManager.getInstance().showDialog(ContactInfoActivity.this);
		}

		protected void onDeleteResult(String result) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			// When the response check fails, a "删除失败" toast is shown and the screen stays open;
			// the dialog has already been dismissed above.
			if (!SessionManager.getInstance().handleResponseCode(ContactInfoActivity.this, result)) {
				ToastUtil.showShortToastNoGravity(ContactInfoActivity.this, "删除失败");
				return;
			}
			try {
				JSONObject json = new JSONObject(result);
				// Expects "result", "msg" and "data" keys; a missing key throws JSONException,
				// which is only printed, and the screen stays open.
				boolean delResult = json.getBoolean("result");
				String msg = json.getString("msg");
				if (delResult) {

					String contactId = json.getString("data");

					// Removes the local copy using the id echoed back in "data".
					ContactDao.getInstance(ContactInfoActivity.this).deleteContact(contactId);
					ToastUtil.showShortToastNoGravity(ContactInfoActivity.this, msg);
					// Flag 0 tells the caller the contact was removed; the result is set before
					// finish so the caller receives it.
					resultFlag = 0;
					resultIntent = new Intent();
					resultIntent.putExtra("bean", contact);
					resultIntent.putExtra("flag", resultFlag);
					setResult(RESULT_OK, resultIntent);
					EventBus.getDefault().post(new StageStatistic(45));
					ContactInfoActivity.this.finish();
				} else {
					ToastUtil.showShortToastNoGravity(ContactInfoActivity.this, msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Runs when the box becomes checked; keeps the contact id from its argument so the result
	 * handler can update the local store.
	 */
	private class AddFavoriteTask extends AsyncTask<String, Void, String>
	{
		// 关注的客户Id
		String contactId = "0";

		@Override
		protected String doInBackground(String... params)
		{
			return requestFollow(params);
		}

		protected void onPostExecute(String result)
		{
			onFollowResult(result);
		}

		protected String requestFollow(String... params)
		{
			contactId = params[0];
			String result = null;
			try {
				// Sends the cached user's id, the literal "2" and the contact id; exceptions leave
				// the result null.
				result = ApiRequests.removeFavorite(UserCache.getUser(ContactInfoActivity.this).getUserId(), "2", params[0]);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPreExecute()
		{
			loadingDialog = DialogManager.getInstance().showTipDialog(ContactInfoActivity.this, "正在关注...");
			super.onPreExecute();
		}

		protected void onFollowResult(String result)
		{
			try
			{
				if (SessionManager.getInstance().handleResponseCode(ContactInfoActivity.this, result))
				{
					ResultMessage resultMessage = JsonUtils.fromJson(result, ResultMessage.class);
					// On success the flag becomes "1" in memory and in ContactDao; on failure the
					// box is unchecked with favoriteReady off so the listener ignores the revert.
					if (resultMessage.result)
					{
						favoriteCheck.setText("已关注");

						contact.setFavoriteFlag("1");
						ContactDao.getInstance(ContactInfoActivity.this).setContactFavorite("1", contactId);
					}
					else
					{
						favoriteReady = false;
						favoriteCheck.setChecked(false);
						favoriteCheck.setText("关注");
					}
					ToastUtil.showLongToast(ContactInfoActivity.this, resultMessage.msg);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// Runs even after an exception, so the listener is always re-enabled and the
				// dialog closed.
				favoriteReady = true;
				if (loadingDialog != null && loadingDialog.isShowing())
					loadingDialog.dismiss();
			}
		}
	}

	/**
	 * Runs when the box becomes unchecked and mirrors AddFavoriteTask, keeping the contact id for
	 * the local store update.
	 */
	private class RemoveFavoriteTask extends AsyncTask<String, Void, String>
	{
		// 取消关注的客户ID
		String contactId = "0";

		@Override
		protected String doInBackground(String... params)
		{
			return requestUnfollow(params);
		}

		protected void onPostExecute(String result)
		{
			onUnfollowResult(result);
		}

		protected String requestUnfollow(String... params)
		{
			contactId = params[0];
			return ApiRequests.addFavorite(UserCache.getUser(ContactInfoActivity.this).getUserId(), "2", params[0]);
		}

		@Override
		protected void onPreExecute()
		{
			loadingDialog = DialogManager.getInstance().showDialog(ContactInfoActivity.this);
		}

		protected void onUnfollowResult(String result)
		{
			try
			{
				if (SessionManager.getInstance().handleResponseCode(ContactInfoActivity.this, result))
				{
					JSONObject json;
					json = new JSONObject(result);
					boolean unfollowResult = json.getBoolean("result");
					String msg = json.getString("msg");
					// On success the flag becomes "0" in memory and in ContactDao; on failure the
					// box is checked again while the listener is gated off.
					if (unfollowResult)
					{
						favoriteCheck.setText("关注");
						contact.setFavoriteFlag("0");
						ContactDao.getInstance(ContactInfoActivity.this).setContactFavorite("0", contactId);
					}
					else
					{
						favoriteReady = false;
						favoriteCheck.setChecked(true);
						favoriteCheck.setText("已关注");
					}
					ToastUtil.showLongToast(ContactInfoActivity.this, msg);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			finally
			{
				favoriteReady = true;
				// Re-enables the listener and closes the dialog whether or not parsing succeeded.
				DialogManager.getInstance().dismissDialog(loadingDialog);
			}
		}
	}

	/**
	 * Raw AsyncTask: execute receives a String[] as its varargs array, so the Object[] parameter
	 * is really a String[] at runtime and the cast below succeeds. It keeps its own dialog,
	 * separate from the activity's field.
	 */
	private class LoadExpandFormsTask extends AsyncTask {

		private LoadingDialog loadingDialog = null;

		@Override
		protected Object doInBackground(Object[] params) {
			return requestExpandForms((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			applyExpandForms((String) result);
		}

		protected String requestExpandForms(String... params) {
			// params[0] is the user id and params[1] the contact id as a string.
			String result = ApiRequests.queryContactNotes(params[0], params[1]);
			return result;
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = DialogManager.getInstance().showTipDialog(context, "正在加载数据, 请稍候...");
		}

		protected void applyExpandForms(String result) {
			if (null != loadingDialog && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			try {
				if (SessionManager.getInstance().handleResponseCode(context, result)) {
					Gson gson = new Gson();
					// The reply is parsed as a JSON array of form entries; a parse error is
					// printed and swallowed.
					List<DynimacFormBean> resultList = gson.fromJson(result, new TypeToken<List<DynimacFormBean>>() {
					}.getType());

					expandForms.clear();
					expandForms.addAll(resultList);
					// The header and divider views become visible only when at least one entry
					// arrives, and the contact is then linked to the shared list.
					if (null != resultList && resultList.size() > 0) {
						View expandView = findViewById(R.id.expand_tv);
						expandView.setVisibility(View.VISIBLE);
						View expand_iv_line = findViewById(R.id.expand_iv_line);
						expand_iv_line.setVisibility(View.VISIBLE);
						contact.setExpandForms(expandForms);
						contactAdapter.notifyDataSetChanged();
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("bean", contact);
		intent.putExtra("flag", resultFlag);
		setResult(RESULT_OK, intent);
		this.finish();
		super.onBackPressed();
	}

}
