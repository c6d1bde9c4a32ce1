/*
 * Collects a new contact's fields on one screen and submits them to the server. On creation it
 * reads the launching intent, where a "1" flag preloads the company from a passed Custom. It then
 * starts LoadFormsTask, which fetches extra form definitions into expandForms and shows them in a
 * list. Each tap on a field opens EditInputActivity with a request code, and onActivityResult maps
 * that code back to a view and to the shared contact object. Saving runs validateInput and then
 * SubmitContactTask, which merges the extra phone rows and form list into contact, stores the
 * returned contact locally, posts an event and finishes with a result.
 */
package com.zenmeza.cn.activity.contact;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.common.EditInputActivity;
import com.zenmeza.cn.activity.common.FormFieldLauncher;
import com.zenmeza.cn.adapter.DynamicFormAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.database.ContactDao;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.dialog.UserHeadDialog;
import com.zenmeza.cn.dialog.VisitSummaryHintDialog;
import com.zenmeza.cn.entity.Contact;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.entity.DynimacFormBean;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.timehandler.picker.DateTimePickerPopup;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.DeviceUtils;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.FormUtils;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.util.WebViewHelper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加联系人
 */
public class AddContactActivity extends BaseActivity {
	/**
	 * Single Contact filled in place by every edit callback and sent as it stands by
	 * SubmitContactTask.
	 */
	private Contact contact = new Contact();
	/**
	 * Launch flag from the intent. A value of "1" means a Custom was passed, which locks the
	 * company field and makes the result intent carry that Custom back.
	 */
	private String flag;
	private Custom custom;
	/**
	 * Read from the "userId" extra, stored as the contact's user id, and returned in the result
	 * intent in customer mode.
	 */
	private String dutyUserId = null;
	private Intent intent = null;
	private Button saveButton;
	LoadingDialog submitDialog = null;
	LinearLayout phoneLayoutMain;
	TextView tvUserPhone;
	/**
	 * Counter for extra phone rows. It starts at 50, so the first added row gets tag 51, which is
	 * also its request code, keeping those codes above the fixed field codes 0 to 9.
	 */
	int tag = 50;
	/**
	 * Maps each extra row's tag, as a string, to its input TextView. It is created by addPhoneView
	 * and stays null until the first row is added.
	 */
	Map<String, TextView> phoneViews;

	private ListView expandListView;
	private DynamicFormAdapter expandAdapter;
	/**
	 * Form item last tapped in the list. onActivityResult hands it to FormFieldLauncher and keeps
	 * what comes back.
	 */
	private DynimacFormBean selectedForm;
	/**
	 * Handed to DynamicFormAdapter, so LoadFormsTask refills this same list instead of replacing
	 * it.
	 */
	private List<DynimacFormBean> expandForms = new ArrayList<DynimacFormBean>();
	VisitSummaryHintDialog exitDialog;
	UserHeadDialog sexDialog;
	String birthday;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_custom);
		initBackButton();
		initViews();
		// Runs after initViews, so expandListView is already set when onFormsLoaded attaches the
		// adapter.
		new LoadFormsTask().execute(userId);
	}

	public void initViews() {
		tvUserPhone = (TextView) findViewById(R.id.tv_user_phone);
		phoneLayoutMain = (LinearLayout) findViewById(R.id.add_content_phone_layout_main);
		saveButton = (Button) findViewById(R.id.add_save);
		saveButton.setOnClickListener(this);

		intent = getIntent();
		flag = intent.getStringExtra("flag");
		// In customer mode the company is copied to both the view and contact. onClick then
		// ignores taps on the company field because flag is not null.
		if (flag != null) {
			if ("1".equals(flag)) {
				custom = (Custom) intent.getSerializableExtra("bean");
				setViewText(this, R.id.user_company, custom.getCustName());
				contact.setCustId(custom.getCustId());
				contact.setCompName(custom.getCustName());
			}
		}
		// 责任人id
		dutyUserId = intent.getStringExtra("userId");
		contact.setUserId(dutyUserId);
		expandListView = (ListView) findViewById(R.id.expand_listview);
		expandListView.setOnItemClickListener(new ExpandItemClickListener());
		findViewById(R.id.add_phone).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addPhoneView();
			}
		});
	}

	/**
	 * Request codes given to startEditInput come back as switch keys in onActivityResult: 0 name,
	 * 1 company, 6 department, 7 telephone, 8 post, 9 mobile. The last argument is canBeNull,
	 * which is 1 only when the name text itself is tapped and 0 for its surrounding layout.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.add_save:
				if (validateInput()) {
					// The request starts only after local validation passes and the network check
					// returns true.
					if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
						new SubmitContactTask().execute(dutyUserId);
					}
				}
				break;

			case R.id.tv_sex:
				showSexDialog("sex");
				break;
			case R.id.user_name_layout:
				startEditInput(0, R.id.user_name, "姓名", "40", 0);
				AppConstants.lastEditedField="姓名";
				break;
			case R.id.user_name:
				startEditInput(0, v.getId(), "姓名", "40", 1);
				AppConstants.lastEditedField="姓名";
				break;
			case R.id.user_phone:
				startEditInput(9, v.getId(), "手机", "11", 0);
				AppConstants.lastEditedField="手机";
				break;
			case R.id.user_tele:
				startEditInput(7, v.getId(), "电话", "32", 0);
				AppConstants.lastEditedField="电话";
				break;
			case R.id.user_company:
				if (flag == null) {
					startEditInput(1, v.getId(), "公司", "32", 0);
					AppConstants.lastEditedField="公司";
				}
				break;
			case R.id.user_depart:
				startEditInput(6, v.getId(), "部门", "32", 0);
				AppConstants.lastEditedField="部门";
				break;
			case R.id.user_post:
				startEditInput(8, v.getId(), "职位", "32", 0);
				AppConstants.lastEditedField="职位";
				break;
			case R.id.tv_birthday:
				// The picker opens on the current birthday in yyyy-MM-dd. The callback's year
				// argument is used as the whole date string and compared with today's date. Any
				// result other than -1 or 0 rejects the choice with a toast; otherwise the value
				// goes to the view, to contact and to the birthday field.
				DateTimePickerPopup.create(context).withDate(contact.getBirthday(), "yyyy-MM-dd").open("yyyy-MM-dd", new DateTimePickerPopup.DateTimeListener() {
					@Override
					public void onDateTimeSelected(String day, String month, String year,String time) {
						Date curDate = new Date(System.currentTimeMillis());
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
						String dateString = formatter.format(curDate);
						int dueDate = DateUtils.compareDates(year, dateString);
						if (dueDate != -1 && dueDate != 0) {
							ToastUtil.showToast(AddContactActivity.this,"您选择时间不能在此之后");
						}  else {
							setViewText(AddContactActivity.this, R.id.tv_birthday, year);
							contact.setBirthday(year);
							birthday = year;
						}
					}
				});
				break;
		}
	}

	/**
	 * Returns true only when a name is present, the email (if any) passes WebViewHelper.isEmail,
	 * and FormUtils.checkRequiredFields(expandForms) returns false. For example, a set name, an
	 * empty email and checkRequiredFields returning false give true. An invalid email shows a
	 * toast and gives false.
	 */
	private boolean validateInput() {
		boolean result = false;
		if (StringUtil.isEmpty(contact.getRealName())) {
			ToastUtil.showLongToast(this, "请输入联系人姓名");
		} else if (contact.getEmail() != null && !"".equals(contact.getEmail())) {
			if (WebViewHelper.isEmail(contact.getEmail())) {
				result = ! FormUtils.checkRequiredFields(expandForms);
			} else {
				ToastUtil.showLongToast(this, "邮箱格式不正确");
			}
		} else if (! FormUtils.checkRequiredFields(expandForms)) {
			result = true;
		}
		return result;
	}

	/**
	 * Seeds EditInputActivity with the view's current text under "flag". The edited value comes
	 * back under the same "flag" key in onActivityResult.
	 */
	private void startEditInput(int i, int viewId, String title, String limit, int canBeNull) {
		Intent intent = new Intent(this, EditInputActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("limit", limit);
		intent.putExtra("canBeNull", canBeNull);
		intent.putExtra("flag", getViewText(this, viewId));
		startActivityForResult(intent, i);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 0:
					String name = data.getStringExtra("flag");
					setViewText(this, R.id.user_name, name);
					contact.setRealName(name);
					// An empty name puts the hint back, so the field shows as required again.
					if ("".equals(name)) {
						((TextView) findViewById(R.id.user_name)).setHint("必填项");
					} else {
						((TextView) findViewById(R.id.user_name)).setHint("");
					}
					break;

				case 1:
					String company = data.getStringExtra("flag");
					setViewText(this, R.id.user_company, company);
					contact.setCompName(company);
					break;

				case 6:
					String depart = data.getStringExtra("flag");
					setViewText(this, R.id.user_depart, depart);
					contact.setDepart(depart);
					break;

				case 7:
					String tele = data.getStringExtra("flag");
					setViewText(this, R.id.user_tele, tele);
					contact.setTele(tele);
					break;

				case 8:
					String post = data.getStringExtra("flag");
					setViewText(this, R.id.user_post, post);
					contact.setPost(post);
					break;
				case 9:
					String phone = data.getStringExtra("flag");
					setViewText(this, R.id.user_phone, phone);
					contact.setPhone(phone);
					break;
			}
			// Expand form
			selectedForm = FormFieldLauncher.applyFormResult(requestCode, resultCode, data, selectedForm);
			if (expandAdapter != null) {
				expandAdapter.notifyDataSetChanged();
			}
			// Codes above 50 come from addPhoneView rows, and the code as a string is the
			// phoneViews key. For example, code 52 updates the second extra row.
			if (requestCode > 50) {
				String flag = data.getStringExtra("flag");
				phoneViews.get(String.valueOf(requestCode)).setText(flag);
			}
		}

	}

	private void setViewText(Activity act, int id, String name) {
		((TextView) act.findViewById(id)).setText(name);
	}

	public static String getViewText(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	/**
	 * Each call inflates one row, raises tag and labels the row by its position. For example, the
	 * third call gets tag 53 and the label "手机3". The same number is stored as the label's tag, so
	 * the row's click listener uses its own code rather than the shared counter's later value.
	 */
	public void addPhoneView() {
		if (phoneViews == null) {
			phoneViews = new HashMap<String, TextView>();
		}
		tag ++;
		View v = getLayoutInflater().inflate(R.layout.activity_add_custom_phone_view, null);
		final TextView label = (TextView) v.findViewById(R.id.view_tv_user_phone);
		label.setText("手机" + (tag - 50));
		label.setTag(tag);
		//电话
		final TextView phoneInput =(TextView) v.findViewById(R.id.view_user_phone);
		phoneViews.put(String.valueOf(tag), phoneInput);
		phoneInput.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddContactActivity.this, EditInputActivity.class);
				intent.putExtra("title", label.getText().toString());
				intent.putExtra("limit", "11");
				intent.putExtra("flag", phoneInput.getText().toString());
				// Uses the row number kept in the label's tag; the shared counter is used only
				// when that tag is empty.
				startActivityForResult(intent, StringUtil.isEmpty(label.getTag())? tag : Integer.parseInt(label.getTag().toString()));
				AppConstants.lastEditedField="手机";
			}
		});
		phoneLayoutMain.addView(v);
	}

	/**
	 * 判断联系人信息是否有填写
	 */
	private boolean isContactEmpty() {
		// True only when all ten listed fields are empty. Birthday, sex and the extra forms are
		// not checked, so a contact with only those set leaves without a prompt.
		if (!StringUtil.isNotEmpty(contact.getRealName())
				&& !StringUtil.isNotEmpty(contact.getPhone())
				&& !StringUtil.isNotEmpty(contact.getTele())
				&& !StringUtil.isNotEmpty(contact.getCompName())
				&& !StringUtil.isNotEmpty(contact.getDepart())
				&& !StringUtil.isNotEmpty(contact.getContactAddr())
				&& !StringUtil.isNotEmpty(contact.getQq())
				&& !StringUtil.isNotEmpty(contact.getEmail())
				&& !StringUtil.isNotEmpty(contact.getContactMemo())
				&& !StringUtil.isNotEmpty(contact.getPost())) {
			return true;
		}
		return false;
	}

	/**
	 * 退出此页给予的处理
	 */
	@Override
	public void onBackPressed() {
		if (isContactEmpty()) {
			finish();
		} else {
			showExitDialog();
		}
	}

	/**
	 * Show exit dialog
	 */
	private void showExitDialog() {
		// The dialog is built once and reused, while placement, animation and listener are set
		// again on every show.
		if (exitDialog == null) {
			exitDialog = new VisitSummaryHintDialog(this, R.style.popup_dialog_style);
		}
		Window dlgWindow = exitDialog.getWindow();
		dlgWindow.setGravity(Gravity.CENTER | Gravity.BOTTOM);
		WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		dlgWindow.setWindowManager(m, null, null);
		exitDialog.setCanceledOnTouchOutside(true);
		dlgWindow.setWindowAnimations(R.style.ContactAnimationPreview);
		exitDialog.show();
		// dialog_call leaves the screen and dialog_cancle closes the dialog and keeps the edits.
		exitDialog.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.dialog_call:
						finish();
						exitDialog.dismiss();
						break;
					case R.id.dialog_cancle:
						exitDialog.dismiss();
						break;
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// if key back
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Unlike exitDialog, a new dialog is built on each call. The button for contact_dialog_photo
	 * sets "女" with sex "2", and contact_dialog_camera sets "男" with sex "1".
	 */
	private void showSexDialog(String sex) {
		sexDialog = new UserHeadDialog(this, R.style.popup_dialog_style, sex);
		Window dlgWindow = sexDialog.getWindow();
		dlgWindow.setGravity(Gravity.CENTER | Gravity.BOTTOM);
		WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		dlgWindow.setWindowManager(m, null, null);
		sexDialog.setCanceledOnTouchOutside(true);
		dlgWindow.setWindowAnimations(R.style.ContactAnimationPreview);
		sexDialog.show();
		sexDialog.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.contact_dialog_photo:
						setViewText(AddContactActivity.this, R.id.tv_sex, "女");
						contact.setSex("2");
						sexDialog.dismiss();
						break;
					case R.id.contact_dialog_camera:
						setViewText(AddContactActivity.this, R.id.tv_sex, "男");
						contact.setSex("1");
						sexDialog.dismiss();
						break;
					case R.id.contact_dialog_cancel:
						sexDialog.dismiss();
						break;
				}
			}

		});

	}
	/**
	 * Runs the add-contact request on a background thread and handles the reply on the UI thread.
	 */
	private class SubmitContactTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			return submitContact(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onSubmitResult(result);
		}

		/**
		 * Any exception is printed and null is returned, and that null is then passed on to
		 * onSubmitResult.
		 */
		protected String submitContact(String... ids) {
			try {
				return ApiRequests.addContact(contact, DeviceUtils.getDeviceModel(), userId);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// 提交进度条
			submitDialog = DialogManager.getInstance().showTipDialog(AddContactActivity.this, "正在提交，请稍候...");
			// Extra phone rows are merged before the request. The main mobile text comes first,
			// then each non-empty row in tag order from 51, joined by commas. For example, main
			// "A" with rows "B", "" and "C" gives "A,B,C", and an empty main with rows "B" and "C"
			// gives "B,C". The keys read are 51 up to 50 plus the map size, matching how
			// addPhoneView numbers rows.
			if (! (phoneViews == null || phoneViews.size() == 0)) {
				String phone = getViewText(AddContactActivity.this, R.id.user_phone);
				for (int i = 0; i < phoneViews.size(); i++) {
					if (! "".equals(phoneViews.get(String.valueOf(51 + i)).getText().toString())) {
						phone = ("".equals(phone) ? "" : phone + ",") + phoneViews.get(String.valueOf(51 + i)).getText().toString();
					}
				}
				contact.setPhone(phone);
			}
			// The current form list is attached here, at submit time, after any edits made through
			// the adapter.
			contact.setExpandForms(expandForms);
		}

		/**
		 * The JSON is read only when handleResponseCode returns true. When "result" is true, the
		 * msg is shown, the returned "data" is parsed and inserted through ContactDao,
		 * StageStatistic(45) is posted on EventBus, and the screen finishes with RESULT_OK. When
		 * "result" is false, only the msg is shown and the screen stays open.
		 */
		protected void onSubmitResult(String result) {
			if (submitDialog != null) {
				submitDialog.dismiss();
			}
			if (SessionManager.getInstance().handleResponseCode(
					AddContactActivity.this, result)) {
				try {
					JSONObject job = new JSONObject(result);
					boolean resl = job.getBoolean("result");
					String message = job.getString("msg");
					if (resl) {
						ToastUtil.showShortToastNoGravity(AddContactActivity.this, message);
						JSONObject object = job.getJSONObject("data");
						Contact con = JsonParser.getInstance().parseContact(object);
						ContactDao.getInstance(AddContactActivity.this).insertContact(con);
						intent = new Intent();
						// In customer mode the passed Custom's contact count goes up by one, and
						// it is returned together with the duty user id.
						if (flag != null) {
							if ("1".equals(flag)) {
								custom.setContactNum(custom.getContactNum() + 1);
								intent.putExtra("bean", custom);
								intent.putExtra("userId", dutyUserId);
							}
						}
						//发送添加联系人的消息
						EventBus.getDefault().post(new StageStatistic(45));
						setResult(Activity.RESULT_OK, intent);
						finish();
					} else {
						ToastUtil.showShortToastNoGravity(AddContactActivity.this, message);
					}
				} catch (JSONException e) {
					// A malformed body is only logged. The progress dialog is already dismissed
					// and the screen stays open.
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Stores the tapped item before launching its editor, because the edited value returns through
	 * onActivityResult, which needs selectedForm.
	 */
	public class ExpandItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			selectedForm = expandAdapter.getBean(position);
			FormFieldLauncher.launchInputForm(AddContactActivity.this,expandAdapter, selectedForm);
		}
	}

	/**
	 * Fetches the extra form definitions while showing a loading dialog, and fills the list on the
	 * UI thread.
	 */
	private class LoadFormsTask extends AsyncTask<String, Integer, String> {

		private LoadingDialog loadingDialog = null;

		@Override
		protected String doInBackground(String... params) {
			return requestForms(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onFormsLoaded(result);
		}

		/**
		 * params[0] is the userId passed in from onCreate.
		 */
		protected String requestForms(String... params) {
			return ApiRequests.queryContactFormFields(params[0]);
		}

		@Override
		protected void onPreExecute() {
			String message = "正在加载数据, 请稍候...";
			loadingDialog = DialogManager.getInstance().showTipDialog(context, message);
		}

		protected void onFormsLoaded(String jsonResult) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}

			try {
				// The body is parsed as a JSON array of DynimacFormBean only when
				// handleResponseCode returns true. Any exception, including a parse failure, is
				// logged and the list stays hidden.
				if (SessionManager.getInstance().handleResponseCode(AddContactActivity.this, jsonResult)) {
					Gson gson = new Gson();
					List<DynimacFormBean> formList = gson.fromJson(
							jsonResult, new TypeToken<List<DynimacFormBean>>() {}.getType());
					expandForms.clear();
					expandForms.addAll(formList);
					// The heading and divider appear only when at least one form came back. The
					// adapter is created once over expandForms and reused on later loads.
					if (formList != null && formList.size() > 0) {
						findViewById(R.id.expand_tv).setVisibility(View.VISIBLE);
						findViewById(R.id.expand_iv_line).setVisibility(View.VISIBLE);
						if (expandAdapter == null) {
							expandAdapter = new DynamicFormAdapter(context, expandForms);
						} else {
							expandAdapter.notifyDataSetChanged();
						}
						expandListView.setAdapter(expandAdapter);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
