/*
 * Loads a customer form definition from the server, builds its input rows on screen, and posts the
 * filled-in values back. A background task fetches the field list, stores it in formFields, and
 * renderFields adds one row to contentLayout per field, tagging each row with the field's input
 * type. On submit, the rows and formFields are walked in step, checked for required values, and
 * gathered into a JSON array. The array is sent only after the photos go up on a worker thread.
 * Photo paths are kept per field id in photoPaths, which the gallery adapters, the camera result
 * and the submit step share.
 */
package com.zenmeza.cn.activity.custom;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.common.NetPicShowActivity;
import com.zenmeza.cn.adapter.GalleryVisitAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.dialog.FormFieldSelectDialog;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.entity.FormField;
import com.zenmeza.cn.entity.FormFieldItem;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.timehandler.picker.DateTimePickerPopup;
import com.zenmeza.cn.upload.FileUploader;
import com.zenmeza.cn.util.FileOpener;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.FileUtils2;
import com.zenmeza.cn.util.ImageUtils2;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.widget.HorizontalListView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExhibitCheckActivity extends BaseActivity {
	TextView submitButton;
	LinearLayout contentLayout;
	Custom customInfo;
	/**
	 * Field definitions in server order; submitForm reads the row at index i against
	 * formFields.get(i), so this list and contentLayout's children must keep the same order.
	 */
	List<FormField> formFields;
	/**
	 * Taken from the first loaded field and sent with the whole form on submit; stays null if the
	 * form comes back empty.
	 */
	String formDefId;
	
	private List<String> photoPathList;
	/**
	 * Photo paths keyed by field id. Each list is the same instance the field's
	 * GalleryVisitAdapter was built on, so adding a path and calling notifyDataSetChanged shows it
	 * in the gallery.
	 */
	private Map<String,List<String>> photoPaths; 
	/**
	 * Built lazily in renderFields for photo fields only; null until the first photo field is
	 * rendered.
	 */
	private Map<String,HorizontalListView> photoListViews;
	private Map<String,GalleryVisitAdapter> photoAdapters; 
	/**
	 * Target file of the pending camera capture; set when the camera button is tapped and replaced
	 * by the compressed file in onActivityResult.
	 */
	private File cameraImageFile;
	/**
	 * Field id the pending capture belongs to, so onActivityResult knows which list to append to.
	 */
	private String currentFieldId;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exhibit_check);
		initBackButton();
		customInfo= (Custom)getIntent().getSerializableExtra("bean");
		// Created before the saved camera state is read and before the form renders, because both
		// onActivityResult and renderFields write into this map.
		photoPaths = new HashMap<String,List<String>>();
		// Recreated while the camera was open: the picture's file and its field come back, so the
		// result lands in that field's list, which the form shows once it is loaded again.
		if (savedInstanceState != null && savedInstanceState.getString("cameraImageFile") != null) {
			cameraImageFile = new File(savedInstanceState.getString("cameraImageFile"));
			currentFieldId = savedInstanceState.getString("currentFieldId");
		}
		// Views are bound before the load starts, so onFormLoaded can add rows to contentLayout.
		initViews();
		// Without a network the form is never fetched, so formFields stays null and a later submit
		// only shows the data-error toast.
		if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
			// 查询表单
			new FormLoadTask().execute(userId, customInfo.getCustId());
			
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Camera state is saved only while a capture file exists, so a recreated activity can
		// still route the photo to the right field.
		super.onSaveInstanceState(outState);
		if (cameraImageFile != null) {
			outState.putString("cameraImageFile", cameraImageFile.getAbsolutePath());
			outState.putString("currentFieldId", currentFieldId);
		}
	}

	private void initViews() {
		submitButton = (TextView) findViewById(R.id.exhibit_done_btn);
		contentLayout = (LinearLayout) findViewById(R.id.exhibit_content_layout);
		submitButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				submitForm();
			}
		});
	}

	/**
	 * Reads every rendered row, stops at the first required field left empty, then starts the
	 * photo upload and form submission. The progress dialog shown here is closed either by one of
	 * the early returns or later by FormSubmitTask.
	 */
	private void submitForm() {
		// Shown before validation, so every failing check below dismisses it before returning.
		progressDialog =DialogManager.getInstance().showTipDialog(this, "正在提交，请稍候...");
		if (formFields != null) {
			try {
				final JSONArray fieldArray = new JSONArray();
				final Map<String, List<File>> fileMap=new HashMap<String, List<File>>();
				// 图片上传参数
				List<String> fileCustFormName = new ArrayList<String>(); // 文件名
				fileCustFormName.clear(); // 文件名清空
				fileMap.clear();
				
				// Row i is paired with formFields.get(i); this holds only while renderFields has
				// added exactly one row per field, in list order.
				int contentCount = contentLayout.getChildCount();
				for (int i = 0; i < contentCount; i++) {
					 JSONObject jo = new JSONObject();
					LinearLayout child = (LinearLayout) contentLayout.getChildAt(i);
					FormField field = formFields.get(i);
					// The tag is the field's input type, set on each row in renderFields, and
					// picks how the row's widgets are read.
					int fieldInputType = (Integer) child.getTag();
					switch (fieldInputType) {
					case 1: {
						String value = "";
						// Date fields are rendered as a TextView filled by the picker; every other
						// single-line type is an EditText at child 1.
						if (field.getDataType() == 4) {
							value = ((TextView) child.getChildAt(1)).getText().toString().trim();
						} else {
							value = ((EditText) child.getChildAt(1)).getText().toString().trim();
						}
						//必填校验
						if(field.getRequired()>0){
							if (StringUtil.isEmpty((Object) value)) {
								dismissLoadingDialog();
								ToastUtil.showToast(this, field.getLabel() + "不能为空!");
								return;
							}
						}
						jo.put("fieldId",field.getFieldId());
						jo.put("inputType",field.getInputType());
						jo.put("fieldVal",value);
						fieldArray.put(jo);
						break;
					}
					case 2: {
						// A memo row holds the label at 0 and a wrapper at 1, whose child 0 is the
						// EditText and child 1 is the character counter.
						LinearLayout memoLayout=(LinearLayout)child.getChildAt(1);
						String value = ((EditText) memoLayout.getChildAt(0)).getText().toString().trim();
						//必填校验
						if(field.getRequired()>0){
							if (StringUtil.isEmpty((Object) value)) {
								dismissLoadingDialog();
								ToastUtil.showToast(this, field.getLabel() + "不能为空!");
								return;
							}
						}
						jo.put("fieldId",field.getFieldId());
						jo.put("inputType",field.getInputType());
						jo.put("fieldVal",value);
						fieldArray.put(jo);
						break;
					}
					case 3: {
						boolean isChecked =  false;;
						RadioGroup radioGroup= (RadioGroup) child.getChildAt(1);
						// Radio buttons were added in the same order as field.getList(), so button
						// j maps to item j. Only the first checked button is used.
						for(int j=0;j<radioGroup.getChildCount();j++){
							RadioButton rb = (RadioButton) radioGroup.getChildAt(j);
							if(rb.isChecked()){//若有选中
								final FormFieldItem item = field.getList().get(j);
								jo.put("fieldId",field.getFieldId());
								jo.put("inputType",field.getInputType());
								jo.put("fieldVal",item.getItemId());
								fieldArray.put(jo);
								isChecked = true ;
								break ;
							}
						}
						//必填校验
						if(field.getRequired()>0){
							if (!isChecked) {
								dismissLoadingDialog();
								ToastUtil.showToast(this, field.getLabel() + "不能为空!");
								return;
							}
						}
						break;
					}
					case 4: {
						LinearLayout checkboxGroup= (LinearLayout) child.getChildAt(1);
						String value="";
						// Checked items are joined as ids with a trailing comma. For example,
						// items "a" and "c" give "a,c," before the trim below.
						for(int j=0;j<checkboxGroup.getChildCount();j++){
							final CheckBox cb = (CheckBox) checkboxGroup.getChildAt(j);
							if(cb.isChecked()){
								
								final FormFieldItem item = field.getList().get(j);
								value = value+ item.getItemId()+",";
							}
						}
						// Drops the final comma, so "a,c," becomes "a,c". When nothing is checked
						// the value stays "", which the required check below rejects.
						if(value.length()>0){
							value = value.substring(0,value.length()-1);
						}
						//必填校验
						if(field.getRequired()>0){
							if (StringUtil.isEmpty((Object) value)) {
								dismissLoadingDialog();
								ToastUtil.showToast(this, field.getLabel() + "不能为空!");
								return;
							}
						}
						jo.put("fieldId",field.getFieldId());
						jo.put("inputType",field.getInputType());
						jo.put("fieldVal",value);
						fieldArray.put(jo);
						break;
					}
					case 5:{
						// Child 1 is the hidden TextView that holds the chosen item id. The
						// visible label sits at child 2, so the id, not the label, is sent.
						TextView selectValue=(TextView)child.getChildAt(1);
						//必填校验
						if(field.getRequired()>0){
							if (StringUtil.isEmpty(selectValue.getText())) {
								dismissLoadingDialog();
								ToastUtil.showToast(this, field.getLabel() + "不能为空!");
								return;
							}
						}
						String value=selectValue.getText().toString().trim();
						jo.put("fieldId",field.getFieldId());
						jo.put("inputType",field.getInputType());
						jo.put("fieldVal",value);
						fieldArray.put(jo);
						break;
					}
					case 6:
						//必填校验
						if(field.getRequired()>0){
							// renderFields always puts a list for each photo field, so the
							// non-required path below can read the list without a null check.
							if (photoPaths.get(field.getFieldId())==null || photoPaths.get(field.getFieldId()).size()<=0) {
								dismissLoadingDialog();
								ToastUtil.showToast(this, field.getLabel() + "不能为空!");
								return;
							}
						}
						for(int j = 0; j < photoPaths.get(field.getFieldId()).size(); j++) {
							String filePath = photoPaths.get(field.getFieldId()).get(j); 
							// Paths are reduced to a bare name and rebuilt under the cache
							// directory. For example, "/x/y/abc.jpg" becomes cacheDir/abc.jpg.
							// Names with no slash, such as those loaded from the server, are used
							// as they are.
							if (filePath != null && filePath.contains("/")) {
								filePath = FileUtils2.getFileNameFromPath(filePath);
							}
							File file = new File(FileUtils2.cacheDir + File.separator + filePath);
							// Files are grouped by field id, so the worker thread can find them
							// from the fieldId in each JSON entry.
							if(fileMap.get(field.getFieldId())==null){
								fileMap.put(field.getFieldId(),new ArrayList<File>());
							}
							fileMap.get(field.getFieldId()).add(file);
							fileCustFormName.add(file.getName()); 
						}
						
						jo.put("fieldId",field.getFieldId());
						jo.put("inputType",field.getInputType());
						// A placeholder value; the worker thread replaces it with the uploaded
						// names for fields that have files.
						jo.put("fieldVal","");
						fieldArray.put(jo);
						break;
						
					}
				}

				// Uploads run off the UI thread. The form is sent after the uploads; if an upload
				// throws or no photo of a field goes up, nothing is sent and the user is told.
				new Thread() {
					public void run() {
						try {
							// Walks every collected entry, but only entries whose fieldId has
							// files in fileMap are touched. Text, choice and empty photo fields
							// keep the value already set.
							for (int i = 0; i < fieldArray.length(); i++) {
								String fileNames = "";
								JSONObject field = fieldArray.getJSONObject(i);
								// A non-required photo field with no photos has no fileMap entry,
								// so it is skipped and sent with fieldVal "".
								List<File> files = fileMap.get(field.getString("fieldId"));
								if(files==null){
									continue;
								}
								// 逐个文件上传
								for (File file : files) {
									String newName = FileUploader.uploadImageFile(file);
									// A returned name longer than 5 characters is taken as the
									// server name: the local file is renamed to it and it is
									// joined. A null or shorter reply (a failed upload) is left out.
									if (newName != null && newName.length() > 5) {
										FileUtils2.renameFile(file, newName);
										fileNames += newName + ",";
									}
								}
								// Drops the trailing comma, so "n1,n2," becomes "n1,n2". When no
								// photo of the field went up, fileNames is empty and substring
								// throws, so nothing is sent (see the catch below).
								field.put("fieldVal",fileNames.substring(0,fileNames.length()-1));
							}
						} catch (Exception e) {
							runOnUiThread(new Runnable() {
								public void run() {
									dismissLoadingDialog();
									ToastUtil.showShortToastNoGravity(ExhibitCheckActivity.this, "图片上传失败");
								}
							});
							return;
						}
						String formFieldVal = fieldArray.toString();
						// Runs only when every upload step completed without throwing; the task's
						// result callback closes the dialog.
						new FormSubmitTask().execute(userId,customInfo.getCustId(),formDefId,formFieldVal);
					};
				}.start();

			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			dismissLoadingDialog();
			ToastUtil.showShortToastNoGravity(this, "数据异常请重新尝试");
		}
	}

	/**
	 * Fetches the field list in the background and renders it on the UI thread. The progress
	 * dialog it opens is closed in onFormLoaded.
	 */
	private class FormLoadTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			return fetchForm(params);
		}
		
		@Override
		protected void onPreExecute() {
			progressDialog = DialogManager.getInstance().showDialog(ExhibitCheckActivity.this);
		}
		
		
		@Override
		protected void onPostExecute(String result) {
			onFormLoaded(result);
		}
		
		/**
		 * params[0] is the user id and params[1] is the customer id, in the order onCreate passes
		 * them.
		 */
		protected String fetchForm(String... params){
			return ApiRequests.queryCustomerOrders(params[0], params[1]);
		}
		protected void onFormLoaded(String result){
			// The dialog is closed before the response check, so it also closes on an error
			// response.
			if (progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			// Rows are rendered only when the session manager accepts the response; otherwise
			// nothing is shown.
			if (SessionManager.getInstance().handleResponseCode(ExhibitCheckActivity.this, result)){
				try {
					JSONArray arr = new JSONArray(result);
					// A response that is not a JSON array throws here and is only printed, which
					// leaves the form empty.
					List<FormField> formFields = JsonParser.getInstance().parseFormFields(arr);
					// The form definition id is read from the first field, when any, and sent for
					// the whole form on submit.
					if (!formFields.isEmpty()) {
						formDefId = formFields.get(0).getFormDefId();
					}
					// Stored before rendering, so a submit can only ever see a list whose rows
					// exist.
					ExhibitCheckActivity.this.formFields=formFields;
					renderFields(formFields);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Posts the collected values and reacts to the server's answer; it is started from
	 * submitForm's worker thread after the uploads.
	 */
	private class FormSubmitTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			return submitData(params);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			onSubmitResult(result);
		}
		
		protected String submitData(String... params){
			// The order is user id, customer id, form definition id, then the JSON array of field
			// values as text.
			return ApiRequests.saveCustomerForm(params[0], params[1], params[2], params[3]);
		}
		
		protected void onSubmitResult(String result){
			if (progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			// A rejected or failed response code shows "submit failed" and keeps the activity
			// open.
			if (SessionManager.getInstance().handleResponseCode(ExhibitCheckActivity.this, result)) {
				try {
					JSONObject jo = new JSONObject(result);
					System.out.println("result = " + result);
					// The reply is a JSON object; a true "result" shows its "msg", posts the event
					// and closes the screen.
					if (jo.getBoolean("result")) {
						ToastUtil.showShortToastNoGravity(ExhibitCheckActivity.this, jo.getString("msg"));
						// Other screens subscribed on the default EventBus receive this
						// StageStatistic before the activity finishes.
						EventBus.getDefault().post(new StageStatistic(45));
						finish();
					} else {
						ToastUtil.showShortToastNoGravity(ExhibitCheckActivity.this, "提交失败!");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				ToastUtil.showShortToastNoGravity(ExhibitCheckActivity.this, "提交失败!");
			}
		}
	}
	
	/**
	 * Adds one row per field to contentLayout, chosen by input type, and pre-fills each row from
	 * the field's saved value. The row layouts set up here, with the label at child 0 and the
	 * input at child 1, are the positions submitForm reads back.
	 */
	private void renderFields(List<FormField> fields) {
		for (int i = 0; i < fields.size(); i++) {
			final FormField field = fields.get(i);
			switch (field.getInputType()) {
			case 1:{
				
				LinearLayout widgetLayout = new LinearLayout(this);
				widgetLayout.setMinimumHeight(50);
				android.widget.LinearLayout.LayoutParams widgetLayoutParms = new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
				widgetLayoutParms.setMargins(20, 20, 20, 20);
				widgetLayout.setLayoutParams(widgetLayoutParms);
				widgetLayout.setOrientation(LinearLayout.HORIZONTAL);
				// submitForm reads this tag to know how to read the row.
				widgetLayout.setTag(field.getInputType());
				
				TextView label = new TextView(this);
				label.setGravity(Gravity.BOTTOM);
				label.setTextAppearance(this, R.style.exhibit_title);
				label.setText(field.getLabel()+" : ");
				widgetLayout.addView(label,0);
				
				// Data type 4 is shown as a tap-to-pick date; the picked date string replaces the
				// text.
				if (field.getDataType() == 4) {
		            
					final TextView valueView=new TextView(this);
					if(!"".equals(field.getFieldVal())&& field.getFieldVal() != null ){
						valueView.setText(field.getFieldVal());
					}
					valueView.setTextSize(15);
					valueView.setBackgroundResource(R.drawable.exhibit_input_bg);
					valueView.setGravity(Gravity.CENTER_VERTICAL);
					valueView.setPadding(10, 10, 10, 10);
					valueView.setSingleLine();
					valueView.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
					valueView.setHint(field.getLabel());
					valueView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The picker is opened with a "yyyy-MM-dd" pattern, and only the date
							// part of its callback is shown.
							DateTimePickerPopup.create(context).open("yyyy-MM-dd", new DateTimePickerPopup.DateTimeListener() {
								@Override
								public void onDateTimeSelected(String cal, String calType, String date, String time) {
									valueView.setText(date);
								}
							});
						}
					});

					widgetLayout.addView(valueView,1);
				} else {
					final EditText editText = new EditText(this);
					// Data type 2 gets an integer keyboard and 3 a decimal one. Any other type
					// keeps the default text input.
					switch (field.getDataType()) {
					case 2:
						editText.setInputType(InputType.TYPE_CLASS_NUMBER);
						break;
					case 3:
						editText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
						break;
					}
					InputFilter filter[] = new InputFilter[1];
					// Single-line inputs accept at most 100 characters.
					filter[0] = new InputFilter.LengthFilter(100);
					editText.setFilters(filter);
					// A null or empty saved value leaves the box empty, so the hint shows.
					if("".equals(field.getFieldVal())|| field.getFieldVal() == null ){
						editText.setText("");
					}else{
						editText.setText(field.getFieldVal());
					}
					editText.setTextSize(15);
					editText.setBackgroundResource(R.drawable.exhibit_input_bg);
					editText.setPadding(10, 20, 10, 20);
					editText.setSingleLine();
					editText.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
					editText.setHint(field.getLabel());
 
					widgetLayout.addView(editText,1);
				}
				contentLayout.addView(widgetLayout);
				break;
			}
			case 2:{
				// A memo is a vertical row: the label at 0 and, at 1, a framed box holding the
				// EditText and a counter.
				LinearLayout widgetLayout = new LinearLayout(this);
				android.widget.LinearLayout.LayoutParams widgetLayoutParms = new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
				widgetLayoutParms.setMargins(10, 10, 10, 10);
				widgetLayout.setLayoutParams(widgetLayoutParms);
				widgetLayout.setOrientation(LinearLayout.VERTICAL);
				widgetLayout.setTag(field.getInputType());
				
				TextView label = new TextView(this);
				label.setTextAppearance(this, R.style.exhibit_title);
				label.setText(field.getLabel()+" : ");
				
				LinearLayout memoLayout= new LinearLayout(this);
				memoLayout.setOrientation(LinearLayout.VERTICAL);
				memoLayout.setBackgroundResource(R.drawable.exhibit_input_bg);
				memoLayout.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				
				EditText editText = new EditText(this);
				final TextView maxText = new TextView(this);
				maxText.setText("0/200");
				maxText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				maxText.setGravity(Gravity.RIGHT);
				// The watcher is added before setText below, so a pre-filled value already updates
				// the counter. For example, a 12-character value shows "12/200".
				editText.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,int before, int count) {
						int len = s.toString().length();
						maxText.setText(len+"/200");
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}
					@Override
					public void afterTextChanged(Editable s) {
					}
				});
				switch (field.getDataType()) {
				case 2:
					editText.setInputType(InputType.TYPE_CLASS_NUMBER);
					break;
				case 3:
					editText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
					break;
				}
				if("".equals(field.getFieldVal())|| field.getFieldVal() == null ){
					editText.setText("");
				}else{
					editText.setText(field.getFieldVal());
				}
				
				InputFilter filter[] = new InputFilter[1];
				// This limit matches the 200 in the counter text.
				filter[0] = new InputFilter.LengthFilter(200);
				editText.setFilters(filter);
				editText.setBackgroundResource(R.color.white);
				editText.setTextSize(15);
				editText.setPadding(10, 20, 10, 20);
				editText.setMinLines(10);
				editText.setGravity(Gravity.TOP);
				editText.setHint(field.getLabel());
				
				memoLayout.addView(editText,0);
				memoLayout.addView(maxText,1);
				
				widgetLayout.addView(label,0);
				widgetLayout.addView(memoLayout,1);
				contentLayout.addView(widgetLayout);
				break;
			}
			case 3:{
				LinearLayout widgetLayout = new LinearLayout(this);
				android.widget.LinearLayout.LayoutParams widgetLayoutParms = new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
				widgetLayoutParms.setMargins(10, 10, 10, 10);
				widgetLayout.setLayoutParams(widgetLayoutParms);
				widgetLayout.setOrientation(LinearLayout.VERTICAL);
				widgetLayout.setTag(field.getInputType());

				TextView label = new TextView(this);
				label.setBackgroundResource(R.drawable.ic_exhibit_title_bg);
				label.setPadding(10, 10, 10, 10);
				android.widget.LinearLayout.LayoutParams widget_exhibit_choices_group_ly = new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
				widget_exhibit_choices_group_ly.setMargins(10, 10, 10, 10);
				label.setLayoutParams(widget_exhibit_choices_group_ly);
				label.setTextAppearance(this, R.style.exhibit_title);
				label.setText(field.getLabel());
				widgetLayout.addView(label,0);
					
				// Buttons are added in list order, and both the pre-check below and submitForm
				// rely on index j matching item j.
				final RadioGroup radioGroup = new RadioGroup(this);
				radioGroup.setPadding(10, 10, 10, 10);
				for (int j = 0; j < field.getList().size(); j++) {
					final FormFieldItem item = field.getList().get(j);
					final RadioButton rb = new RadioButton(this); 
					rb.setTextColor(getResources().getColor(R.color.session_title));
					rb.setPadding(10, 10, 10, 10);  
					// An empty drawable hides the default indicator, and the selector image is
					// drawn as the left compound drawable instead.
					rb.setButtonDrawable(new BitmapDrawable());
					Drawable enabledDrawable = getResources().getDrawable(R.drawable.exhibit_radiobutton);
					enabledDrawable.setBounds(0, 0, enabledDrawable.getMinimumWidth(), enabledDrawable.getMinimumHeight());
					rb.setCompoundDrawables(enabledDrawable, null, null, null);
					rb.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
					rb.setCompoundDrawablePadding(5);
					rb.setPadding(5,0,5,0);
					
					rb.setText(item.getItemLabel());
					radioGroup.addView(rb,j);
				}
				
				// Checks the button whose item id equals the saved value; with no match, nothing
				// is checked.
				if(!"".equals(field.getFieldVal())&& field.getFieldVal() != null ){
					for(int j=0;j<field.getList().size();j++){
						FormFieldItem item = field.getList().get(j);
						if(field.getFieldVal().equals(item.getItemId())){
							RadioButton rb = (RadioButton) radioGroup.getChildAt(j);
							rb.setChecked(true);
						}
					}
				}
				widgetLayout.addView(radioGroup,1);
				contentLayout.addView(widgetLayout);
				break;
			}
			case 4:{
				LinearLayout widgetLayout = new LinearLayout(this);
				widgetLayout.setOrientation(LinearLayout.VERTICAL);
				android.widget.LinearLayout.LayoutParams widgetLayoutParms = new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
				widgetLayoutParms.setMargins(20, 20, 20, 20);
				widgetLayout.setLayoutParams(widgetLayoutParms);
				widgetLayout.setTag(field.getInputType());
				
				TextView label = new TextView(this);
				label.setBackgroundResource(R.drawable.ic_exhibit_title_bg);
				label.setPadding(20, 20, 20, 20);
				label.setLayoutParams(widgetLayoutParms);
				label.setTextAppearance(this, R.style.exhibit_title);
				label.setText(field.getLabel());
				widgetLayout.addView(label,0);
				
				LinearLayout checkboxGroup =new LinearLayout(this);
				checkboxGroup.setOrientation(LinearLayout.VERTICAL);
				checkboxGroup.setPadding(20, 20, 20, 20);
				for(int j=0;j<field.getList().size();j++){
					FormFieldItem item = field.getList().get(j);
					CheckBox cb = new CheckBox(this);
					// The saved value is a comma-separated id list. For example, "a,c" checks the
					// boxes for items a and c.
					if(!"".equals(field.getFieldVal()) && field.getFieldVal() != null ){
						String values[] = field.getFieldVal().split(",");
						for(int m=0;m<values.length;m++){
							if(values[m].equals(item.getItemId())){
								cb.setChecked(true);
							}
						}
					}
					cb.setTextColor(getResources().getColor(R.color.session_title));
					cb.setPadding(10, 10, 10, 10);  
					cb.setButtonDrawable(new BitmapDrawable());
					Drawable enabledDrawable = getResources().getDrawable(R.drawable.exhibit_checkbox);

					enabledDrawable.setBounds(0, 0,enabledDrawable.getMinimumWidth(),enabledDrawable.getMinimumHeight());
					cb.setCompoundDrawables(enabledDrawable, null, null, null);   
					cb.setText(item.getItemLabel());
	
					checkboxGroup.addView(cb,j);
				}
				
				// Added after the label, so the group lands at child 1 where submitForm reads it.
				widgetLayout.addView(checkboxGroup);
				contentLayout.addView(widgetLayout);
				break;
			}
			case 5:{
				LinearLayout widgetLayout = new LinearLayout(this);
				widgetLayout.setOrientation(LinearLayout.HORIZONTAL);
				widgetLayout.setGravity(Gravity.CENTER_VERTICAL);
				android.widget.LinearLayout.LayoutParams widgetLayoutParms = new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
				widgetLayoutParms.setMargins(10, 10, 10, 10);
				widgetLayout.setMinimumHeight(50);
				
				widgetLayout.setLayoutParams(widgetLayoutParms);
				widgetLayout.setTag(field.getInputType());
				
				TextView label = new TextView(this);
				label.setTextAppearance(this, R.style.exhibit_title);
				label.setText(field.getLabel()+" : ");
				label.setGravity(Gravity.BOTTOM);
				widgetLayout.addView(label,0);
				
				final TextView selectLabelValue = new TextView(this);
				// Hidden holder for the chosen item id, placed at child 1; the visible
				// selectLabelValue at child 2 shows the item label.
				final TextView selectValue = new TextView(this);
				selectLabelValue.setPadding(10, 0, 0, 0);
				for (int j = 0; j < field.getList().size(); j++) {
					final FormFieldItem item = field.getList().get(j);
					if(!"".equals(field.getFieldVal())&& field.getFieldVal() != null){
						if(field.getFieldVal().equals(item.getItemId())){
							selectLabelValue.setText(item.getItemLabel());
							selectValue.setText(field.getFieldVal());
						}
					}
				}
				
				// Kept GONE, because it stores the id for submitForm and is never shown.
				selectValue.setVisibility(View.GONE);
				selectLabelValue.setTextSize(15);
				selectLabelValue.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				selectLabelValue.setBackgroundResource(R.drawable.exhibit_xiala_bg);
				selectLabelValue.setHint("点击下拉选择!");
				selectLabelValue.setGravity(Gravity.CENTER_VERTICAL);
				selectLabelValue.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// The picker writes the label into the visible view and the id into the
						// hidden one.
						showItemPicker(field.getList(),selectLabelValue,selectValue);
					}
				});
				
				widgetLayout.addView(selectValue,1);
				widgetLayout.addView(selectLabelValue,2);
				
				contentLayout.addView(widgetLayout);
				break;
			}
			case 6:{
				
				// 拍照控件
				LinearLayout widgetLayout = new LinearLayout(this);
				// 设置拍照为一组
				widgetLayout.setTag(field.getInputType());
				// The tag is set twice to the same value; the second call has no further effect.
				widgetLayout.setOrientation(LinearLayout.VERTICAL);
				android.widget.LinearLayout.LayoutParams widgetLayoutParms = new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
				widgetLayoutParms.setMargins(10, 10, 10, 10);
				widgetLayout.setLayoutParams(widgetLayoutParms);
				widgetLayout.setTag(field.getInputType());
				
				TextView label = new TextView(this);
				label.setPadding(10, 10, 10, 10);
				label.setTextAppearance(this, R.style.exhibit_title);
				label.setText(field.getLabel());
				widgetLayout.addView(label,0);
				
				
				// The inflated camera layout supplies the horizontal gallery and the camera button
				// for this field.
				View widget_exhibit_camera = getLayoutInflater().inflate(R.layout.widget_exhibit_camera,null);
				HorizontalListView photoGallery=(HorizontalListView) widget_exhibit_camera.findViewById(R.id.exhibit_photot_lv);
				TextView cameraBtn=(TextView) widget_exhibit_camera.findViewById(R.id.exhibit_camera_btn);
				
				//编辑查看回显示图片图片
				if(!"".equals(field.getFieldVal())&& field.getFieldVal() != null ){
					List<String> photoPathsList = new ArrayList<String>();
					String savedPaths[]=field.getFieldVal().split(",");
					for(int j=0;j<savedPaths.length;j++){
						photoPathsList.add(savedPaths[j]);
					}
					if(photoPaths.get(field.getFieldId())==null){
						List<String> arr = new ArrayList<String>();
						arr.addAll(photoPathsList);
						photoPaths.put(field.getFieldId(),arr);
					}else{
						photoPaths.get(field.getFieldId()).addAll(photoPathsList);
					}
				}
				
				// 配置GalleryVisit的的数据适配器
				if(photoPaths.get(field.getFieldId())==null){
					List<String> photoPathsList = new ArrayList<String>();
					photoPaths.put(field.getFieldId(),photoPathsList);
				}
				// The adapter is given the map's own list, so later adds to photoPaths show up in
				// this gallery.
				GalleryVisitAdapter galleryVisitAdapter = new GalleryVisitAdapter(this, photoPaths.get(field.getFieldId()));
				photoGallery.setVerticalFadingEdgeEnabled(false);
				photoGallery.setHorizontalFadingEdgeEnabled(false);
				photoGallery.setAdapter(galleryVisitAdapter);
				if(photoAdapters==null){
					photoAdapters = new HashMap<String,GalleryVisitAdapter>();
				}
				if(photoListViews==null){
					photoListViews = new HashMap<String,HorizontalListView>();
				}
				// Both maps are keyed by field id so onActivityResult can refresh the right
				// gallery.
				photoAdapters.put(field.getFieldId(), galleryVisitAdapter);
				photoListViews.put(field.getFieldId(), photoGallery);
				
				photoGallery.setOnItemClickListener(new OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(ExhibitCheckActivity.this, NetPicShowActivity.class);
						Bundle bundle = new Bundle();
						// Opens the image viewer with the whole path list of this field and the
						// tapped index.
						bundle.putSerializable("listPath", (Serializable) photoPaths.get(field.getFieldId()));
						bundle.putSerializable("item", position);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});

				cameraBtn.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						
						// Each photo field holds at most 5 photos, counting both saved and newly
						// captured ones.
						if(photoPaths.get(field.getFieldId()).size()>=5){
							ToastUtil.showShortToastNoGravity(ExhibitCheckActivity.this, "最多上传5张图片");
						}else{
							// Recorded before launching, so the result is appended to this field's
							// list.
							currentFieldId =field.getFieldId();
							// 启动第三方程序--->调系统照相
							cameraImageFile = new File(FileUtils2.cacheDir + "/" + ImageUtils2.generateRandomFileName(+System.currentTimeMillis() + ".jpg"));
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
							// The camera app writes the full image into this FileProvider URI; the
							// write grant below lets it do so.
							intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(ExhibitCheckActivity.this, FileOpener.AUTHORITY, cameraImageFile));
							intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							// Request code 100; onActivityResult does not check it and treats any
							// OK result as a capture.
							startActivityForResult(intent, 100);
						}
					}
				});
				widgetLayout.addView(widget_exhibit_camera,1);
				contentLayout.addView(widgetLayout);
				break;
			}
			case -1:{
				// Type -1 is a title-only row with no input; submitForm has no case for it, so it
				// adds no value.
				LinearLayout widgetLayout = new LinearLayout(this);
				widgetLayout.setBackgroundResource(R.drawable.ic_exhibit_inputype1_bg);
				widgetLayout.setTag(field.getInputType());
				android.widget.LinearLayout.LayoutParams widgetLayoutParms = new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
				widgetLayoutParms.setMargins(10, 10, 10, 10);
				widgetLayout.setLayoutParams(widgetLayoutParms);
				widgetLayout.setOrientation(LinearLayout.HORIZONTAL);
				widgetLayout.setGravity(Gravity.CENTER_HORIZONTAL);
				TextView titleView = new TextView(this);
				titleView.setPadding(10, 10, 10, 10);
				titleView.setTextAppearance(this, R.style.exhibit_title);
				titleView.setText(field.getLabel());
				
				widgetLayout.addView(titleView);
				contentLayout.addView(widgetLayout);
				break;
				
			}
		}
	}
		dismissLoadingDialog();
	}

	/**
	 * On an OK result, compresses the captured file, appends its path to the list of the field
	 * named by currentFieldId and refreshes that field's gallery (when the form is shown yet). A
	 * cancelled capture changes nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// RESULT_OK is -1; a cancelled capture skips the whole block.
		if (resultCode == RESULT_OK) { // resultCode为-1
			System.out.println("requestCode=" + currentFieldId+ " resultCode= " + resultCode);
			// Covers a capture whose field has no list yet, such as when the activity was
			// recreated before the form loaded.
			if (photoPaths.get(String.valueOf(currentFieldId)) == null) {
				List<String> separIostList = new ArrayList<String>();
				photoPaths.put(String.valueOf(currentFieldId), separIostList);
			}
			photoPathList = photoPaths.get(String.valueOf(currentFieldId));
			
			// 图片
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 4;// 整数倍
			/** 拍照 **/
			cameraImageFile = ImageUtils2.compressImageFile(cameraImageFile);
			photoPathList.add(cameraImageFile.getAbsolutePath());
			// Adapters exist only once the form is rendered; before that, the path waits in
			// photoPaths and shows when renderFields builds the gallery.
			if (photoAdapters != null) {
				photoAdapters.get(String.valueOf(currentFieldId)).notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 列表选择控件 数据
	 */
	private void showItemPicker(List<FormFieldItem> itemList, final TextView selectLabelValue,final TextView selectValue){
		// The dialog is anchored to the bottom of the window with its own animation and closes on
		// an outside touch.
		final FormFieldSelectDialog dialog = new FormFieldSelectDialog(this, R.style.popup_dialog_style);
		Window window = dialog.getWindow(); 
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		window.setWindowManager((WindowManager)getSystemService(Context.WINDOW_SERVICE), null, null);
		dialog.setCanceledOnTouchOutside(true);
		window.setWindowAnimations(R.style.ContactAnimationPreview);
		dialog.show();
		
		// Items are set after show(); a tap fills both views and closes the dialog.
		dialog.setItems(itemList);
		// Writes the label into the visible view and the item id into the hidden one, which
		// submitForm reads.
		dialog.setItemClickListener(new OnItemClickListener(){
			@Override public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				ListView lv = (ListView) parent;
				FormFieldItem item = (FormFieldItem) lv.getItemAtPosition(position);
				selectLabelValue.setText(item.getItemLabel());
				selectValue.setText(item.getItemId());
				dialog.dismiss();
			}
		});
		
	}
	
	/**
	 * Does nothing when no dialog exists or it is already closed, so the repeated calls in the
	 * validation paths add no further effect.
	 */
	private void dismissLoadingDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

}
