/*
 * Lets the user edit a contact received as the serialized "bean" extra and sends the result to the
 * server. Each text field opens EditInputActivity with its own request code; onActivityResult
 * writes the returned text back to both the view and the shared contact object. Phone rows are
 * added on the fly and keyed by numbers starting at 52. Extension form fields come first from the
 * contact and are then replaced by a background query. Saving first validates the input, then
 * joins the phone rows into one comma list, then submits the contact and returns it to the caller
 * with RESULT_OK.
 */
package com.zenmeza.cn.activity.contact;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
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

import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.common.EditInputActivity;
import com.zenmeza.cn.activity.common.FormFieldLauncher;
import com.zenmeza.cn.adapter.DynamicFormAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.dialog.UserHeadDialog;
import com.zenmeza.cn.dialog.VisitSummaryHintDialog;
import com.zenmeza.cn.entity.Contact;
import com.zenmeza.cn.entity.DynimacFormBean;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.timehandler.picker.DateTimePickerPopup;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.FormUtils;
import com.zenmeza.cn.util.JsonUtils;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.NumberFormatUtils;
import com.zenmeza.cn.util.ResourceUtils;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.util.WebViewHelper;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * 编辑联系人信息页面
 */
@SuppressLint("ResourceAsColor")
public class EditContactActivity extends BaseActivity {
	TextView nameView, teleView, compNameView, departView, postView, sexView,
			birthdayView;
	Button saveButton;
	private Intent intent = null;
	private Contact contact;

	private Integer contactId = null;
	/**
	 * Row counter for the phone fields; addPhoneField increments it before use, so the first row
	 * gets 52, which keeps every phone request code above the fixed field codes 0 to 8.
	 */
	int phoneCount = 51;
	LinearLayout phoneContainer;
	private ListView expandListView;
	private List<DynimacFormBean> expandForms = new ArrayList<DynimacFormBean>();
	private DynamicFormAdapter expandAdapter; 
	private DynimacFormBean selectedExpandForm; 
	/**
	 * Last date chosen in the picker, given back to it as the initial date; stays null until a
	 * date is picked.
	 */
	String birthday;
	/**
	 * Maps a phone row number as a string (e.g. "52", "53") to its number view; created lazily by
	 * the first addPhoneField call.
	 */
	Map<String, TextView> phoneViews;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_custominfo);
		
		initBackButton();
		initViews();
		// initViews must run first because it reads the contact from the intent; the query takes
		// the user id and the contact id as strings.
		new LoadExpandFormsTask().execute(userId, contact.getContactId()+"");
	}

	void initViews() {
		
		phoneContainer = (LinearLayout) findViewById(R.id.edit_content_phone_layout_main);
		saveButton = (Button) findViewById(R.id.save);
		saveButton.setOnClickListener(this);

		nameView = (TextView) findViewById(R.id.tv_name);
		teleView = (TextView) findViewById(R.id.tv_tele);
		compNameView = (TextView) findViewById(R.id.tv_compName);
		departView = (TextView) findViewById(R.id.tv_depart);
		postView = (TextView) findViewById(R.id.tv_post);
		sexView = (TextView) findViewById(R.id.tv_sex);
		birthdayView = (TextView) findViewById(R.id.tv_birthday);
		
		// The contact is read here, after the view lookups, so fillContact can write into views
		// that are already bound; the code below uses contact without a null check, so the "bean"
		// extra is required.
		intent = getIntent();
		contact = (Contact) intent.getSerializableExtra("bean");
		if (contact != null) {
			fillContact(contact);
		}
		
		expandListView = (ListView) findViewById(R.id.expand_listview);
		// Shows the extension header and divider only when the passed contact already carries
		// forms; the load task can show them later.
		if(contact.getExpandForms() != null && contact.getExpandForms().size()>0){
			findViewById(R.id.expand_tv).setVisibility(View.VISIBLE);
			findViewById(R.id.expand_iv_line).setVisibility(View.VISIBLE);
		}
		expandListView.setOnItemClickListener(new ExpandItemClickListener());
		// The adapter is created only once and wraps the contact's own form list; later updates go
		// through setBeans.
		if( expandAdapter == null ){
			expandAdapter = new DynamicFormAdapter(context,contact.getExpandForms());
		}else{
			expandAdapter.notifyDataSetChanged();
		}
		
		expandListView.setAdapter(expandAdapter);
		 findViewById(R.id.add_phone).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					addPhoneField("");
				}
			});
	}

	/**
	 * Copies the contact into the views and remembers its id, which onClick writes back into the
	 * contact before submitting.
	 */
	void fillContact(Contact contact) {
		if (contact != null) {		
			contactId = contact.getContactId();
			
			nameView.setText(contact.getRealName());
			if (!StringUtil.isEmpty(contact.getPhone())) {
				// Each comma-separated number gets its own row, e.g. "a,b" gives rows 52 and 53;
				// an empty phone still adds one blank row so there is always a field to tap.
				List<String> strings = NumberFormatUtils.splitCommaList(contact
						.getPhone());
				for (int i = 0; i < strings.size(); i++) {
					addPhoneField(strings.get(i));
				}
			} else{
				addPhoneField("");
			}
			if (contact.getTele() != null && !contact.getTele().equals("")) {
				teleView.setText(contact.getTele());
				teleView.setHint("");
			} 
			if (contact.getCompName() != null && !contact.getCompName().equals("")) {
				compNameView.setText(contact.getCompName());
				compNameView.setHint("");
			}
			if (contact.getDepart() != null && !contact.getDepart().equals("")) {
				departView.setText(contact.getDepart());
				departView.setHint("");
			}
			if (contact.getPost() != null && !contact.getPost().equals("")) {
				postView.setText(contact.getPost());
				postView.setHint("");
			} 
			// Sex is stored as "1" or "2", the same codes the sex dialog writes; any other
			// non-empty value leaves the view untouched.
			if(contact.getSex() != null && !contact.getSex().equals("")){
				if(contact.getSex().equals("1")){
					sexView.setText("男");
					sexView.setHint("");
				}else if(contact.getSex().equals("2")){
					sexView.setText("女");
					sexView.setHint("");
				}
			}else{
				sexView.setHint("暂无");
			}
			
			if(contact.getBirthday()!=null && !contact.getBirthday().equals("")){
				// Shows only the first ten characters, the length of the yyyy-MM-dd text the
				// picker stores.
				birthdayView.setText(contact.getBirthday().substring(0,10));
				birthdayView.setHint("");
			}else{
				birthdayView.setHint("暂无");
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (v.getId() == R.id.save) {
			// Joins the non-empty phone rows in row order, reading keys 52 up to 51 plus the row
			// count; rows "a", "", "b" give "a,b".
			if (validateInput()) {
				String phones = "";
				for (int i = 0; i < phoneViews.size(); i++) {
					if (!phoneViews.get(String.valueOf((i + 52))).getText().toString().equals("")) {
							if(phones.equals("")){
								phones= phoneViews.get(String.valueOf((i + 52))).getText().toString();
							}else{
								phones= phones+","+phoneViews.get(String.valueOf((i + 52))).getText().toString();
							}
					}
				}
				
				contact.setPhone(phones);
				contact.setUserId(userId);
				contact.setContactId(contactId);
				// Submits only when the network check passes; otherwise checkNetworkOrToast is
				// left to inform the user.
				if(NetworkUtil.getInstance().checkNetworkOrToast(this)){
					new SubmitContactTask().execute(contactId.toString());
				}
				
			}
		} else if (v.getId() == R.id.tv_name || v.getId() == R.id.l_name) { 
             //编辑姓名
				AppConstants.EMPTY_VALUE_1 = "编辑姓名";
				// The arguments are the request code that onActivityResult switches on, the view
				// whose text is passed in, the length limit, and a flag; only the name passes 1
				// here.
				startEditInput(0, R.id.tv_name, "32",1);
			
		} else if (v.getId() == R.id.tv_compName || v.getId() == R.id.l_compName) { 
          //公司名称
				AppConstants.EMPTY_VALUE_1 = "编辑公司";
				startEditInput(1, R.id.tv_compName, "32",0);
																
		} else if (v.getId() == R.id.tv_depart || v.getId() == R.id.l_depart) { 
          //部门
				AppConstants.EMPTY_VALUE_1 = "编辑部门";
				startEditInput(6, R.id.tv_depart, "32",0);
			
		}else if (v.getId() == R.id.tv_tele || v.getId() == R.id.l_tele) {
          //电话
				AppConstants.EMPTY_VALUE_1 = "编辑电话";
				startEditInput(7, R.id.tv_tele, "32",0);
		} else if (v.getId() == R.id.tv_post || v.getId() == R.id.l_post) { 
          //职位
				AppConstants.EMPTY_VALUE_1 = "编辑职位";
				startEditInput(8, R.id.tv_post, "32",0);
		}else if (v.getId() == R.id.tv_sex) {
			showSexDialog("sex");
		}else if (v.getId() == R.id.tv_birthday) {
			DateTimePickerPopup.create(context).withDate(birthday, "yyyy-MM-dd")
					.open("yyyy-MM-dd", new DateTimePickerPopup.DateTimeListener() {

						@Override
						public void onDateTimeSelected(String selected,
								String yearText, String dateText, String balance) {

							Date now = new Date();
							SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
									"yyyy-MM-dd");

							// The picked date is accepted only when compareDates returns -1 or 0
							// against today's date; any other result shows a toast that rejects
							// the choice.
							int resultF = DateUtils.compareDates(dateText,
									simpleDateFormat.format(now));

							if (resultF == -1 || resultF == 0) {
								DateFormat format1 = new SimpleDateFormat(
										"yyyy-MM-dd");
								Date date;
								try {
									// Parses and formats the date in the same pattern, so the view
									// and the contact both get yyyy-MM-dd text; a parse failure is
									// only printed and leaves everything unchanged.
									date = format1.parse(dateText);
									String dateString = simpleDateFormat
											.format(date);
									birthdayView.setText(dateString);
									contact.setBirthday(dateString);
									birthday = dateText;
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								ToastUtil.showToast(EditContactActivity.this, "您选择时间不能在此之后");
							}

						}
					});

		
		}
		
	}

	/**
	 * Checks in order: a non-empty name, then a well-formed email if one is set, then the
	 * extension forms. From the way it is used here, a true result from checkRequiredFields blocks
	 * the save.
	 */
	private boolean validateInput() {
		if (StringUtil.isEmpty(contact.getRealName())) {
			ToastUtil.showLongToast(this, "联系人姓名不能为空");
			return false;
		}

		if (phoneViews != null) {
		}

		if (contact.getEmail() != null && !contact.getEmail().equals("")) {
			if (WebViewHelper.isValidEmail(contact.getEmail())) {
				return !FormUtils.checkRequiredFields(contact.getExpandForms());
			} else {
				ToastUtil.showLongToast(this, "邮箱格式不正确");
				return false;
			}
		} else {
			if (FormUtils.checkRequiredFields(contact.getExpandForms())) {
				return false;
			} else{
				return true;
			}
		}

	}

	/**
	 * 编辑
	 * 
	 * @param requestCode
	 * @param id
	 * @param limit
	 * @param canBeNull
	 */
	private void startEditInput(int requestCode, int id, String limit,int canBeNull) {

		// The title comes from the static AppConstants.EMPTY_VALUE_1, so callers must set it just
		// before calling.
		Intent intent = new Intent(this, EditInputActivity.class);
		intent.putExtra("title", AppConstants.EMPTY_VALUE_1);
		intent.putExtra("limit", limit);
		intent.putExtra("canBeNull", canBeNull);
		// The view's current text is sent as "flag", and the editor returns its result under the
		// same key.
		intent.putExtra("flag", ResourceUtils.getInstance().getTextViewText(this, id));
		startActivityForResult(intent, requestCode);

	}
	
	
	/**
	 * Fixed fields use codes 0, 1, 6, 7 and 8; codes above 51 are phone rows. The returned text
	 * updates both the view and the contact, except for phones, which are read back from the views
	 * at save time.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled editors change nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0: // 姓名
				String nameString = data.getStringExtra("flag");
				nameView.setText(nameString);
				contact.setRealName(nameString);
				
				// An empty name brings back the required-field hint; validateInput will then block
				// the save.
				if(nameString.equals("")){
					nameView.setHint("必填项");
				}else{
					nameView.setHint(""); 
				} 
				break;
			case 1: // 公司
				String compNameString = data.getStringExtra("flag");
				compNameView
						.setText(TextUtils.isEmpty(compNameString) ? "" : compNameString);
				contact.setCompName(compNameString);
				break;
			case 6: // 部门
								
				String departString = data.getStringExtra("flag");
				departView
						.setText(TextUtils.isEmpty(departString) ? "" : departString);
				contact.setDepart(departString);
				break;
				
			case 7: // 电话
				
				String teleString = data.getStringExtra("flag");
				teleView
						.setText(TextUtils.isEmpty(teleString) ? "" : teleString);
				contact.setTele(teleString);
				break;
			case 8: // 职位
				String postString = data.getStringExtra("flag");
				postView
						.setText(TextUtils.isEmpty(postString) ? "" : postString);
				contact.setPost(postString);
				break;	
			}
			// Runs for every request code after the switch, so extension form results are applied
			// to the item chosen in ExpandItemClickListener, and the list is then refreshed.
			selectedExpandForm = FormFieldLauncher.applyFormResult(requestCode,
					resultCode, data,selectedExpandForm);
			if(expandAdapter!=null){
				expandAdapter.notifyDataSetChanged();
			}
			// request codes above 51 belong to the phone fields
			if(requestCode>51){
				String phoneString = data.getStringExtra("flag");
				phoneViews.get(String.valueOf(requestCode)).setText(phoneString);
			}
		}
	}


	/**
	 * Adds one phone row under the next number and registers its view in phoneViews; the row with
	 * number 52 is labelled "手机" and later ones "手机1", "手机2" and so on.
	 */
	public void addPhoneField(String phone) {

		if (phoneViews == null) {
			phoneViews = new HashMap<String, TextView>();
		}

		phoneCount++;
		View phoneView = getLayoutInflater().inflate(
				R.layout.activity_add_custom_phone_view, null);
		final TextView label = (TextView) phoneView
				.findViewById(R.id.view_tv_user_phone);
		final TextView phoneView1 = (TextView) phoneView
				.findViewById(R.id.view_user_phone);
		if(phoneCount==52){
			label.setText("手机");
			phoneView1.setHint("选填项");
		}else{
			label.setText("手机"+(phoneCount-52));
			phoneView1.setHint("选填项");
		}
		// The row number is stored on the label so each row's click listener sends its own request
		// code, not the counter's current value, which keeps growing as rows are added.
		label.setTag(phoneCount);
		phoneView1.setText(phone);

		phoneViews.put(String.valueOf(phoneCount), phoneView1);

		phoneView1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EditContactActivity.this ,EditInputActivity.class);
				intent.putExtra("title", label.getText().toString());
				intent.putExtra("limit", "11");
				intent.putExtra("flag", phoneView1.getText().toString());
				// The request code equals this row's phoneViews key, so onActivityResult can find
				// the view with String.valueOf(requestCode).
				startActivityForResult(
						intent,
						StringUtil.isEmpty(label.getTag())?phoneCount:Integer.parseInt(label
								.getTag().toString()));
				AppConstants.EMPTY_VALUE_1 = "手机";
			}
		});

		phoneContainer.addView(phoneView);
	}
	
	/** 判断实体类是否增加了信息 **/
	private boolean isContactEmpty() {
		// True only when all ten listed fields are empty; the birthday, the sex and the extension
		// forms are not checked.
		if ((!StringUtil.isNotEmpty(contact.getRealName()))
				&& (!StringUtil.isNotEmpty(contact.getPhone()))
				&& (!StringUtil.isNotEmpty(contact.getTele()))
				&& (!StringUtil.isNotEmpty(contact.getCompName()))
				&& (!StringUtil.isNotEmpty(contact.getDepart()))
				&& (!StringUtil.isNotEmpty(contact.getContactAddr()))
				&& (!StringUtil.isNotEmpty(contact.getQq()))
				&& (!StringUtil.isNotEmpty(contact.getEmail()))
				&& (!StringUtil.isNotEmpty(contact.getContactMemo()))
				&& (!StringUtil.isNotEmpty(contact.getPost())))
			return true;
		else
			return false;
	}
	/**
	 * With nothing filled in, the activity closes at once; otherwise the user must confirm leaving
	 * through a dialog.
	 */
	@Override
	public void onBackPressed() {
		if (isContactEmpty()) { // 没有填写任何信息
			finish();
		} else { // 返回提示
			showBackDialog();
		}
	}

	/**
	 * Created on the first back prompt and reused after that; its click listener is set again each
	 * time it is shown.
	 */
	VisitSummaryHintDialog backDialog;

	/**
	 * 返回确认菜单
	 */
	private void showBackDialog() {
		if (backDialog == null) {
			backDialog = new VisitSummaryHintDialog(this,
					R.style.popup_dialog_style);
		}
		Window window = backDialog.getWindow();
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		window.setWindowManager((WindowManager) getSystemService(Context.WINDOW_SERVICE), null, null);
		backDialog.setCanceledOnTouchOutside(true);
		window.setWindowAnimations(R.style.ContactAnimationPreview);
		backDialog.show();
		backDialog.setClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				// This button leaves without saving; the cancel button only closes the dialog.
				case R.id.dialog_call:
					finish();
					backDialog.dismiss();
					break;
				case R.id.dialog_cancle:
					backDialog.dismiss();
					break;

				default:
					break;
				}
			}
		});
	}
	/**
	 * A back press that is not a repeat goes through onBackPressed, and the key is then passed on
	 * to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	UserHeadDialog sexDialog;
	private void showSexDialog(final String type) {

		// A new dialog is made on each call; its first two buttons set 男 with code "1" and 女 with
		// code "2", and the third closes it.
		sexDialog = new UserHeadDialog(this, R.style.popup_dialog_style,type);
		Window window = sexDialog.getWindow();
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		window.setWindowManager((WindowManager) getSystemService(Context.WINDOW_SERVICE), null, null);
		sexDialog.setCanceledOnTouchOutside(true);
		window.setWindowAnimations(R.style.ContactAnimationPreview);
		sexDialog.show();
		sexDialog.setClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					switch (v.getId()) {
					case R.id.contact_dialog_camera:
						sexView.setText("男");
						contact.setSex("1");
						sexDialog.dismiss();
						break;
					case R.id.contact_dialog_photo:
						sexView.setText("女");
						contact.setSex("2");
						sexDialog.dismiss();
						break;
					case R.id.contact_dialog_cancel:// 取消
						sexDialog.dismiss();
						break;
					default:
						break;
					}

			}
		});
	
	}
	/**
	 * 加载自定义领域扩展
	 *
	 */
	private class LoadExpandFormsTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			
			showLoadingDialog();
		}
		
		
		/**
		 * Runs off the UI thread and returns the raw response text, which onPostExecute passes to
		 * handleExpandFormsResponse on the UI thread.
		 */
		protected String doInBackground(String... params) {
		 
			String resultJson = requestExpandForms(params);
			
			return resultJson;
		}
 
		@Override
		protected void onPostExecute(String result) {
			 
			handleExpandFormsResponse(result);
		}

		
		protected String requestExpandForms(String...params){
			return ApiRequests.queryContactTasks(params[0], params[1]);
		}

		
		/**
		 * Dismisses the loading dialog first so it closes even when parsing fails; any exception
		 * is printed and the forms from the intent are kept.
		 */
		protected void handleExpandFormsResponse(String source){

			dismissProgressDialog();

			try{

				if(SessionManager.getInstance().handleResponseCode(context, source)){

					@SuppressWarnings("unchecked")
					List<DynimacFormBean> result = (List<DynimacFormBean>) JsonUtils.fromJson(source, new TypeToken<List<DynimacFormBean>>(){}.getType());

					// An empty or missing list keeps the existing forms; a non-empty one replaces
					// expandForms, is attached to the contact so validation sees it, and is given
					// to the adapter.
					if(result!=null && result.size()>0){
						
						
						expandForms.clear();
						expandForms.addAll(result);
						
						findViewById(R.id.expand_tv).setVisibility(View.VISIBLE);
						findViewById(R.id.expand_iv_line).setVisibility(View.VISIBLE);
						
						contact.setExpandForms(expandForms);
						expandAdapter.setBeans(expandForms);
					}
				}

			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	 
	/**
	 * 自定义领域项点击事件
	*/
	public class ExpandItemClickListener implements AdapterView.OnItemClickListener{

		/**
		 * Remembers the tapped form so that onActivityResult can apply the editor's result to it.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			selectedExpandForm = expandAdapter.getBean(position);
			FormFieldLauncher.launchInputForm(EditContactActivity.this, 
					expandAdapter, 
					selectedExpandForm);

		}

	}
	
	/**
	 * 保存联系人
	 * 
	 * **/
	private class SubmitContactTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String resultJson = buildContactRequest(params);
			return resultJson;
		}

		@Override
		protected void onPostExecute(String result) {
			handleSubmitResponse(result);
		}

		/**
		 * Sends the whole contact as filled in by onClick; any exception is printed and leaves the
		 * result null.
		 */
		protected String buildContactRequest(String... params) {
			String json = null;
			try {
				json  = ApiRequests.updateContact(contact);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			showProgressDialog("正在提交, 请稍候...");
		}

		/**
		 * The response must pass handleResponseCode and then carry a boolean "result" and a "msg"
		 * string; a false result shows msg as a toast, and a parse error is only printed.
		 */
		protected void handleSubmitResponse(String source) {

			dismissProgressDialog();
			if (SessionManager.getInstance().handleResponseCode(
					EditContactActivity.this, source)) {
				try {
					JSONObject jsonObject = new JSONObject(source);
					boolean result = jsonObject.getBoolean("result");
					String msg = jsonObject.getString("msg");

					if (result) {

						
						if (contact != null) {
							// On success the caller receives the edited contact and the birthday
							// text, a StageStatistic(45) event is posted on EventBus, and the
							// activity finishes.
							intent = new Intent();
							intent.putExtra("bean", contact);
							intent.putExtra("time", birthdayView.getText());
							setResult(RESULT_OK, intent);
							EventBus.getDefault().post(new StageStatistic(45));
							finish();
						} else {
							ToastUtil.showLongToast(EditContactActivity.this, "修改失败");
						}
					} else {
						ToastUtil.showLongToast(EditContactActivity.this, msg);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
}
