/*
 * Forwards the Dynamic passed in the intent extra "bean", together with a comment and a chosen set
 * of recipients. The screen shows the original post's author avatar, name and mention text. The
 * share button opens SelectContactAndDepartActivity with request 4 to insert @mentions into the
 * comment and record them in atNames. The select button opens it with request 5 to set the users
 * and departments who receive the forward. Save checks the network and checkInput, then
 * SubmitForwardTask posts the comment, the device model, comma-joined ids and the original's
 * dynId; on a true result it posts StageStatistic(26) and closes the screen.
 */
package com.zenmeza.cn.activity.dynamic;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.SelectContactAndDepartActivity;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.emoji.EmojiEditText;
import com.zenmeza.cn.emoji.EmojiTextView;
import com.zenmeza.cn.entity.Depart;
import com.zenmeza.cn.entity.Dynamic;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.util.DeviceUtils;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转发动态
 */
public class DynamicForwardActivity extends BaseActivity {

	private Button saveButton;
	private InputMethodManager inputMethodManager;
	/**
	 * Must be set from the intent before initViews, which reads its author and content at once.
	 */
	private Dynamic forwardDynamic = null;
	private ImageView avatarView;
	private TextView userNameView;
	private TextView selectedUsersView;
	private EmojiTextView contentView;
	private EmojiEditText inputView;
	
	private ArrayList<String> atNames;
	/**
	 * Recipients from the select picker; each result replaces them, and checkInput requires at
	 * least one user or department in total.
	 */
	private ArrayList<User> selectedUsers = null;
	private ArrayList<Depart> selectedDeparts = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_forward);
		initBackButton();
		
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		forwardDynamic = (Dynamic) getIntent().getSerializableExtra("bean");

		initViews();
		setListeners();
	}

	private void initViews() {
		saveButton = (Button) findViewById(R.id.dynamic_forward_save_btn);
		saveButton.setOnClickListener(this);
		findViewById(R.id.dynamic_forward_select_user).setOnClickListener(this);
		findViewById(R.id.dynamic_forward_share_btn).setOnClickListener(this);
		selectedUsersView = (TextView) findViewById(R.id.dynamic_apply_select_user_text);
		avatarView = (ImageView) findViewById(R.id.iv_dynamic_forward_photo);
		userNameView = (TextView) findViewById(R.id.tv_dynamic_forward_user);
		contentView = (EmojiTextView) findViewById(R.id.tv_dynamic_forward_content);
		inputView = (EmojiEditText) findViewById(R.id.dynamic_forward_input);
		
		atNames = new ArrayList<String>();
		selectedUsers = new ArrayList<User>();
		selectedDeparts = new ArrayList<Depart>();

		// The avatar path from the Dynamic is appended to a fixed server base.
		ImageLoaderHelper.loadHeadImage(DynamicForwardActivity.this, "https://www.server.example:8888/" + forwardDynamic.getCreateUserFace(), avatarView);
		userNameView.setText(forwardDynamic.getCreateUserName());
		
		// Mention spans are built and then flattened to plain text.
		String content = DynamicUtil.buildAtSpannable(DynamicForwardActivity.this, forwardDynamic.getAtDynamics()).toString();
		contentView.setText(content);
	}

	private void setListeners() {
		inputView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returns false so the field still handles the touch and places the cursor as
				// usual.
				inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_FORCED);
				return false;
			}
		});
		inputView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// On delete, the code takes the text from the last '@' before the cursor up to the
				// cursor. If it equals a recorded mention, the whole mention is removed and the
				// key is consumed. For "hi @Ann" with the cursor at the end and "@Ann" recorded,
				// "@Ann" goes and "hi " stays. If the cursor sits after the trailing space that
				// insertion adds, nothing matches and one character is deleted as usual.
				if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
					Editable editable = inputView.getText();
					String value = editable.toString();
					int index = inputView.getSelectionStart();
					if (!TextUtils.isEmpty(value) && index > 0 && value.contains("@")) {
						for (int i = 0; i < atNames.size(); i++) {
							String atString = atNames.get(i);
							String valuePrefix = value.substring(0, index);
							int atIndex = valuePrefix.lastIndexOf("@");
							if (atIndex > -1) {
								String temp = valuePrefix.substring(atIndex, valuePrefix.length());
								if (atString.equals(temp)) {
									editable.delete(atIndex, valuePrefix.length());
									return true;
								}
							}
						}
					}
				}
				// Returning false lets the field perform its normal delete.
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.dynamic_forward_save_btn:
			if (NetworkUtil.getInstance().checkNetworkOrToast(DynamicForwardActivity.this)) {
				if (checkInput()) {
					new SubmitForwardTask().execute();
				}
			}
			break;
		case R.id.dynamic_forward_share_btn:
			hideKeyboard(inputView);
			Intent shareIntent = new Intent(this, SelectContactAndDepartActivity.class);
			// The share picker is started without the current recipients, so its result only adds
			// mentions.
			shareIntent.putExtra("departtype", "gone");
			startActivityForResult(shareIntent, 4);
			break;
		case R.id.dynamic_forward_select_user:
			hideKeyboard(inputView);
			Intent toIntent = new Intent(this, SelectContactAndDepartActivity.class);
			// The current recipients go to the picker, and its result replaces them.
			toIntent.putExtra("userList", selectedUsers);
			toIntent.putExtra("departList", selectedDeparts);
			startActivityForResult(toIntent, 5);
			break;
		default:
			break;
		}
	}

	private boolean checkInput() {
		// A comment made only of whitespace counts as empty.
		if (TextUtils.isEmpty(inputView.getText().toString().trim())) {
			ToastUtil.showShortToastNoGravity(DynamicForwardActivity.this, "内容文本不能为空");
			return false;
		}
		if (selectedUsers.size() <= 0 && selectedDeparts.size() <= 0) {
			ToastUtil.showShortToastNoGravity(DynamicForwardActivity.this, "请选择发送范围");
			return false;
		}
		return true;
	}

	private class SubmitForwardTask extends AsyncTask<Void, Void, String> {

		private LoadingDialog progressDialog;

		@Override
		protected void onPreExecute() {
			// The dialog is shown before posting and is dismissed in onPostExecute's finally block
			// on every outcome.
			progressDialog = DialogManager.getInstance().showTipDialog(
					DynamicForwardActivity.this, "提交中, 请稍候...");
		}

		@Override
		protected String doInBackground(Void... params) {
			String response = null;
			try {
				JSONObject content = new JSONObject();
				// The comment passes through formatMentions, so a space follows each mention.
				content.put("content", buildContent());
				content.put("channel", DeviceUtils.getDeviceModel());
				content.put("departIds", getDepartIds());
				content.put("userIds", getUserIds());
				content.put("refId", forwardDynamic.getDynId());
				List<BasicNameValuePair> values = new ArrayList<BasicNameValuePair>();
				values.add(new BasicNameValuePair("userId", UserCache.getUser(
						DynamicForwardActivity.this).getUserId()));
				// The whole forward is sent as one string parameter holding the JSON object.
				values.add(new BasicNameValuePair("dynamicJson", content.toString()));
				response = ApiClient.postRequest(ApiUrls.dynamicRetransmit,
						values);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (SessionManager.getInstance().handleResponseCode(
						DynamicForwardActivity.this, result)) {
					JSONObject jsonObject = new JSONObject(result);
					// The server's msg is shown whether or not result is true; only a true result
					// closes the screen.
					String msg = jsonObject.getString("msg");
					boolean res = jsonObject.getBoolean("result");
					ToastUtil.showShortToastNoGravity(
							DynamicForwardActivity.this, msg);
					if (res) {
						EventBus.getDefault().post(new StageStatistic(26));
						DynamicForwardActivity.this.finish();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				DialogManager.getInstance().dismissDialog(progressDialog);
			}
		}

	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 5:
				// Both lists come back inside the "bundleObj" bundle; a missing list leaves that
				// side empty.
				Bundle b = data.getBundleExtra("bundleObj");
				ArrayList<User> userList = (ArrayList<User>) b.getSerializable("userList");
				ArrayList<Depart> departmentList = (ArrayList<Depart>) b.getSerializable("departList");

				selectedUsers.clear();
				selectedDeparts.clear();
				if (userList != null) {
					selectedUsers.addAll(userList);
				}
				if (departmentList != null) {
					selectedDeparts.addAll(departmentList);
				}

				// One department or one user is shown by name, and more than one as a count. A
				// department with id "-1" is shown as 全公司 and left out of the count. With
				// departments -1, A and B and one user, the text is "全公司,2个部门," followed by the
				// user's name, with the final comma removed.
				StringBuilder sbQuery = new StringBuilder();
				if (selectedDeparts.size() > 0) {
					if (selectedDeparts.size() == 1) {
						sbQuery.append(selectedDeparts.get(0).getName() + ",");
					} else {
						boolean hasAllCompany = false;
						int departmentSize = selectedDeparts.size();
						for (int index = 0; index < departmentSize; index++) {
							Depart depart = selectedDeparts.get(index);
							if (depart.getId() != null && "-1".equals(depart.getId())) {
								hasAllCompany = true;
							}
						}
						if (hasAllCompany) {
							departmentSize -= 1;
							sbQuery.append("全公司,");
						}
						sbQuery.append(departmentSize + "个部门,");
					}
				}
				if (selectedUsers.size() > 0) {
					if (selectedUsers.size() == 1) {
						sbQuery.append(selectedUsers.get(0).getUserName() + ",");
					} else {
						sbQuery.append(selectedUsers.size() + "个同事,");
					}
				}
				sbQuery.delete(sbQuery.toString().length() - 1, sbQuery.toString().length());
				selectedUsersView.setText(sbQuery.toString());

				break;
			case 4:
				// Each chosen user, then each department, is inserted at the cursor as "@name "
				// and recorded in atNames.
				Bundle b2 = data.getBundleExtra("bundleObj");
				ArrayList<User> userList2 = (ArrayList<User>) b2.getSerializable("userList");
				ArrayList<Depart> departmentList2 = (ArrayList<Depart>) b2.getSerializable("departList");
				if (userList2 != null) {
					for (int i = 0; i < userList2.size(); i++) {
						User user = userList2.get(i);
						atNames.add("@" + user.getUserName());
						// The cursor position is read again before each insert.
						int index = inputView.getSelectionStart();
						Editable editable = inputView.getText();
						editable.insert(index, "@" 
								+ user.getUserName() + " ");
					}
				}
				if (departmentList2 != null) {
					for (int i = 0; i < departmentList2.size(); i++) {
						Depart depart = departmentList2.get(i);
						atNames.add("@" + depart.getName());
						int index = inputView.getSelectionStart();
						Editable editable = inputView.getText();
						editable.insert(index, "@" 
								+ depart.getName() + " ");
					}
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private String buildContent() {
		return formatMentions(inputView.getText().toString(), atNames);
	}

	public static String formatMentions(String mentionsStr, List<String> names) {
		Pattern pa = Pattern.compile("@[^@\\s]+");
		Matcher ma = pa.matcher(mentionsStr);
		StringBuffer sb = new StringBuffer();
		int startIndex = 0;
		while (ma.find()) {
			sb.append(mentionsStr.substring(startIndex, ma.start()));
			startIndex = ma.end();
			sb.append(ma.group() + " ");
		}
		sb.append(mentionsStr.substring(startIndex, mentionsStr.length()));
		return sb.toString().trim();
	}

	private String getUserIds() {
		// Joins ids with commas in list order: users 3 and 8 give "3,8", and no users give an
		// empty string.
		String userIds = "";
		if (selectedUsers != null && selectedUsers.size() > 0) {
			StringBuilder sbQuery = new StringBuilder();
			for (int index = 0; index < selectedUsers.size(); index++) {
				sbQuery.append(selectedUsers.get(index).getUserId() + ",");
			}
			sbQuery.delete(sbQuery.toString().length() - 1,
					sbQuery.toString().length());
			userIds = sbQuery.toString();
		}
		return userIds;
	}

	private String getDepartIds() {
		// Department ids are joined the same way, so a "-1" department appears in the string as it
		// is.
		String departIds = "";
		if (selectedDeparts != null && selectedDeparts.size() > 0) {
			StringBuilder sbQuery = new StringBuilder();
			for (int index = 0; index < selectedDeparts.size(); index++) {
				sbQuery.append(selectedDeparts.get(index).getId() + ",");
			}
			sbQuery.delete(sbQuery.toString().length() - 1,
					sbQuery.toString().length());
			departIds = sbQuery.toString();
		}
		return departIds;
	}
	
	private void hideKeyboard(EditText text) {
		// Called before each picker opens so that the keyboard is closed.
		inputMethodManager.hideSoftInputFromWindow(text.getWindowToken(), 0);
	}

}
