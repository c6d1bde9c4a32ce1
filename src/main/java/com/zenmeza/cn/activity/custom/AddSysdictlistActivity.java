/*
 * Adds or edits one entry of a shared code list, of one of four kinds picked by the "code" extra:
 * custscale, chancestage, scheduleType or measure. The kind decides which input rows stay visible
 * and which ApiRequests call saves the entry, and a "type" extra of "update" prefills the fields
 * and selects the update call. Text fields are edited in EditInputActivity and come back through
 * onActivityResult. Rank and color are picked in dialogs, and base measure units are fetched on a
 * worker thread and shown once resultHandler gets message 6. Saving reads the views, runs
 * validateInput, then submitForm posts on a worker thread and resultHandler turns the reply into a
 * toast, finishing the screen on success.
 */
package com.zenmeza.cn.activity.custom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.common.EditInputActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.dialog.CustomValueDialog;
import com.zenmeza.cn.dialog.ScheduleAddHintDialog;
import com.zenmeza.cn.dialog.SysdictListDialog;
import com.zenmeza.cn.entity.SysdictList;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.ResourceUtils;
import com.zenmeza.cn.util.ToastUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddSysdictlistActivity extends BaseActivity {
	/**添加common项名称*/
	String inputName;
	/**common项类别名称*/
	String itemName;
	/**添加common项值*/
	String inputValue;
	/**common项类别*/
	String code;
	/**公共代码属性的Dialog*/
	CustomValueDialog rankDialog;
	/**公共项名称*/
	TextView userNameView;
	/**自定义级别*/
	TextView rankView;
	/**商机进度*/
	TextView percentageView;
	/**基础计量*/
	TextView measureView;
	/**基础计量换算率*/
	TextView numberView;
	/** 日程类型的颜色 */
	ImageView scheduleImage;
	/**公共项保存按钮*/
	Button saveButton;
	/**公共项文本*/
	String text;
	/**公共项ID*/
	String dictId;
	/**公共项key值*/
	String key;
	/**update or add*/
	String operType;
	/**日程类别值*/
	String scheduleTypeValue;
	/**进度百分比*/
	String percentageInput;
	/**换算率*/
	String ratioInput;
	/**基础计量单位ID*/
	String baseMeasureId;
	/**基础计量换算率*/
	String measureValue;
	/**基础计量单位名称*/
	String baseMeasureName;
	/**基础计量单位列表Dialog*/
	private SysdictListDialog measureDialog = null;
	/**
	 * 布局
	 */
	private LinearLayout rankLayout = null; //级别
	private LinearLayout scheduleLayout = null; // 颜色列表布局
	ScheduleAddHintDialog colorDialog;
	
	/**
	 * Refilled each time message 6 arrives and read by showListDialog; it is cleared before
	 * parsing so a second fetch does not append to the first list.
	 */
	List<SysdictList> dictList = new LinkedList<SysdictList>();//数据源
	/**
	 * Built in a field initializer while the activity is created on the main thread, so it runs
	 * every message there. Codes used: 0 or 1 only close the progress dialog, 2 is a successful
	 * save, 3 is an empty-field toast, 4 is a server refusal with its text, 5 is a request or
	 * session failure, and 6 carries the measure unit list JSON.
	 */
	private Handler resultHandler = new Handler() {
		public void handleMessage(Message msg) {
			
			dismissProgressDialog();
			// What 0 arrives when submitForm caught an exception before setting a code, so the
			// user only sees the progress dialog close.
			if (msg.what == 0 || msg.what == 1) {

			} else if (msg.what == 2) {
				dismissProgressDialog();
				String res = (String) msg.obj;
				ToastUtil.showLongToast(getApplicationContext(), res);
				// Result code 2 with the "back" extra tells the launching screen that an entry was
				// saved before this one closes.
				Intent intent = new Intent();
				intent.putExtra("back", "Back Data");
				setResult(2, intent);
				finish();
			} else if (msg.what == 3) {
				ToastUtil.showLongToast(AddSysdictlistActivity.this,"信息不能为空");
			} else if (msg.what == 4) {
				String res = (String) msg.obj;
				ToastUtil.showLongToast(AddSysdictlistActivity.this,res);
			} else if (msg.what == 5) {
				ToastUtil.showLongToast(AddSysdictlistActivity.this,"服务器获取数据失败,请重试");
			} else if (msg.what == 6) {
				dismissProgressDialog();
				dictList.clear();
				String jsonString = (String) msg.obj;
				// The body is parsed as a JSON array only when handleResponseCode accepts it;
				// otherwise a failure toast is shown and dictList stays empty.
				if (SessionManager.getInstance().handleResponseCode(
						AddSysdictlistActivity.this, jsonString)) {
					try {
						JSONArray array = new JSONArray(jsonString);
						// Rows are collected in a local list and added only after the whole array
						// parsed, so a row missing "measureName" or "measureId" throws
						// JSONException, nothing is added, and the flow ends in the "no units"
						// toast below.
						List<SysdictList> list = new ArrayList<SysdictList>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							String measureName = object.getString("measureName");
							String measureId = object.getString("measureId");
							// The row index i is passed as both of the first two arguments; the
							// kind string "measure" and the server's name and id fill the rest.
							SysdictList sysdict = new SysdictList(
									i, i, "", measureName, "measure", measureId, "", "");
							list.add(sysdict);
						}
						dictList.addAll(list);

					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					ToastUtil.showLongToast(AddSysdictlistActivity.this,"获取基础计量单位失败");
				}
				// The list dialog opens only with at least one unit; an empty array, a parse
				// failure and a rejected response all end in the "暂无基础计量单位" toast.
				if (dictList != null && dictList.size() > 0) {
					showListDialog(dictList,"请选择基础计量单位", 0);
				} else {
					ToastUtil.showLongToast(AddSysdictlistActivity.this, "暂无基础计量单位");
				}

			}
		}
	};

	/**
	 * Requires launch extras, since the bundle is used without a null check. Stored fields from
	 * the extras drive everything later: code picks the kind, type picks add or update, and key
	 * holds the current value, so for chancestage with key "60" the progress row shows 60.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_sysdictlist);

		initBackButton();

		Bundle bundle = getIntent().getExtras();
		itemName = bundle.getString("name");
		code = bundle.getString("code");
		text = bundle.getString("text");
		dictId = bundle.getString("dictId");
		key = bundle.getString("key");
		operType = bundle.getString("type");

		setTitleText(itemName);

		rankView = (TextView)findViewById(R.id.userrank);
		measureView = (TextView)findViewById(R.id.measure);
		numberView = (TextView)findViewById(R.id.number);
		scheduleImage = (ImageView)findViewById(R.id.scheduletype);
		saveButton = (Button)findViewById(R.id.add_save);
		saveButton.setOnClickListener(this);
		userNameView = (TextView)findViewById(R.id.et_userName);
		percentageView = (TextView)findViewById(R.id.percentage);
		rankLayout = (LinearLayout)findViewById(R.id.l_rank);
		scheduleLayout = (LinearLayout)findViewById(R.id.l_schedule);
		
		LinearLayout customRankLayout = (LinearLayout)findViewById(R.id.l_custrank);
		View customRankView = findViewById(R.id.img_custrank);
		LinearLayout schduleTypeLayout = (LinearLayout)findViewById(R.id.l_scheduletype);
		View schduleTypeView = findViewById(R.id.img_scheduletype);
		LinearLayout percentageLayout = (LinearLayout)findViewById(R.id.l_percentage);
		View percentageImg = findViewById(R.id.img_percentage);
		LinearLayout numberLayout = (LinearLayout)findViewById(R.id.l_number);
		View numberImg = findViewById(R.id.img_number);
		LinearLayout measureLayout = (LinearLayout)findViewById(R.id.l_measure);
		ImageView measureImg = (ImageView)findViewById(R.id.img_measure);
		
		// Each branch hides the rows that belong to other kinds; a code matching none of the four
		// hides nothing and leaves every row visible.
		if ("custscale".equals(code)) {

			if (operType.equals("update")) {

				rankView.setText(key);
				userNameView.setText(text);
			}
				
				percentageLayout.setVisibility(View.GONE);
				percentageImg.setVisibility(View.GONE);
				schduleTypeLayout.setVisibility(View.GONE);
				schduleTypeView.setVisibility(View.GONE);
			
			
		} else if ("chancestage".equals(code)) {

			if ("update".equals(operType)) {

				percentageView.setText(key);
				userNameView.setText(text);

			}
			
				customRankLayout.setVisibility(View.GONE);
				customRankView.setVisibility(View.GONE);
				schduleTypeLayout.setVisibility(View.GONE);
				schduleTypeView.setVisibility(View.GONE);
			
			
		}else if ("scheduleType".equals(code)) {

			if ("update".equals(operType)) {

				// The color kind keeps its value in this field and not in a view, because the save
				// step reads scheduleTypeValue directly; key "3" shows the green image and is
				// submitted as "3" unless another color is picked.
				scheduleTypeValue = key;

				// Keys "1" to "7" must match the images and values in showColorDialog; any other
				// key leaves the image unchanged.
				if ("1".equals(key)) {
					scheduleImage.setImageResource(R.drawable.image_blue);
				} else if ("2".equals(key)) {
					scheduleImage.setImageResource(R.drawable.image_gray);
				} else if ("3".equals(key)) {
					scheduleImage.setImageResource(R.drawable.image_green);
				} else if ("4".equals(key)) {
					scheduleImage.setImageResource(R.drawable.image_orange);
				} else if ("5".equals(key)) {
					scheduleImage.setImageResource(R.drawable.image_purple);
				} else if ("6".equals(key)) {
					scheduleImage.setImageResource(R.drawable.image_red);
				} else if ("7".equals(key)) {
					scheduleImage.setImageResource(R.drawable.image_yellow);
				}
				userNameView.setText(text);
			}
			
				customRankLayout.setVisibility(View.GONE);
				customRankView.setVisibility(View.GONE);
				percentageLayout.setVisibility(View.GONE);
				percentageImg.setVisibility(View.GONE);
			
			
		}else if ("measure".equals(code)) {

			if ("update".equals(operType)) {

				// Only the measure update reads these extras; keeping baseMeasureId here lets a
				// save send the current base unit without reopening the unit list.
				baseMeasureId = bundle.getString("baseMeasureId");
				baseMeasureName = bundle.getString("baseMeasureName");
				
				measureValue = key;
				numberView.setText(measureValue);
				measureView.setText(baseMeasureName);
				userNameView.setText(text);
			}
			
				// Only this branch sets the ratio and base unit rows to VISIBLE, while hiding the
				// rank, progress and color rows.
				numberLayout.setVisibility(View.VISIBLE);
				numberImg.setVisibility(View.VISIBLE);
				measureLayout.setVisibility(View.VISIBLE);
				measureImg.setVisibility(View.VISIBLE);
			
				customRankLayout.setVisibility(View.GONE);
				customRankView.setVisibility(View.GONE);
				percentageLayout.setVisibility(View.GONE);
				percentageImg.setVisibility(View.GONE);
				schduleTypeLayout.setVisibility(View.GONE);
				schduleTypeView.setVisibility(View.GONE);
			
			
		}
	}

	/**
	 * Request codes 0, 1 and 2 are the name, progress and ratio editors, each returning its text
	 * under "flag". An empty return clears the view and shows a hint instead, for example "请输入" +
	 * itemName + "进度(%)" for code 1.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == 0) {
				// inputName is read again from the view on save, so the text shown in et_userName
				// is what actually gets submitted.
				inputName = data.getStringExtra("flag");

				((TextView) findViewById(R.id.et_userName)).setText(inputName);
				if ("".equals(inputName)) {
					((TextView) findViewById(R.id.et_userName))
							.setHint("请输入" + itemName + "名称");
				} else {
					((TextView) findViewById(R.id.et_userName)).setHint("");
				}
			} else if (requestCode == 1) {
				percentageInput = data.getStringExtra("flag");

				((TextView) findViewById(R.id.percentage))
						.setText(percentageInput);
				if ("".equals(percentageInput)) {
					((TextView) findViewById(R.id.percentage))
							.setHint("请输入" + itemName + "进度(%)");
				} else {
					((TextView) findViewById(R.id.percentage)).setHint("");
				}
			}else if (requestCode == 2) {
				ratioInput = data.getStringExtra("flag");

				((TextView) findViewById(R.id.number))
						.setText(ratioInput);
				if ("".equals(ratioInput)) {
					((TextView) findViewById(R.id.number))
							.setHint("请输入" + itemName + "换算率");
				} else {
					((TextView) findViewById(R.id.number)).setHint("");
				}
			}
		}
	}

	/**
	 * Passes the click to BaseActivity first, then handles this screen's ids; several ids per case
	 * let both a row layout and its inner view open the same editor or picker.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.add_save:
			// Name and value are read from the views at save time, so whatever the editors and
			// pickers last set is what gets submitted.
			inputName = userNameView.getText().toString().trim();
			if ("custscale".equals(code)) {
				inputValue = rankView.getText().toString().trim();

			}else if("chancestage".equals(code)){
				inputValue = percentageView.getText().toString().trim();
			} else if ("scheduleType".equals(code)) {
					// The color image has no text, so the value comes from the field set in
					// onCreate or showColorDialog.
					inputValue = scheduleTypeValue;
			}else if ("measure".equals(code)) {
				// The ratio is checked here, before validateInput, because validateInput only
				// knows the name and inputValue. For measure, inputValue is the base unit's
				// display name, which only drives the empty check; the request sends baseMeasureId
				// and measureValue.
				measureValue = numberView.getText().toString().trim();
				if (measureValue == null || "".equals(measureValue)) {
					ToastUtil.showLongToast(AddSysdictlistActivity.this,
							itemName + "换算率不能为空");
					return;
				}
				inputValue = measureView.getText().toString().trim();
			}

			if (!validateInput()) {
				return;
			}

			// The form is submitted only when a network is available; otherwise the network check
			// handles the user message.
			if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
				submitForm();
			}

			break;

		case R.id.et_userName:
		case R.id.l_custName:
		case R.id.ll_add_cn:

			Intent intent = new Intent(AddSysdictlistActivity.this,
					EditInputActivity.class);
			intent.putExtra("title", itemName + "名称");
			intent.putExtra("limit", "40");
			// 名称可以为空
			intent.putExtra("canBeNull", 1);
			intent.putExtra("flag", ResourceUtils.getInstance()
					.getTextViewText(this, R.id.et_userName));
			startActivityForResult(intent, 0);
			break;
		case R.id.percentage:
		case R.id.l_centage:
		case R.id.l_percentage:
			// On add the progress editor always opens; on update it opens only when the current
			// key is neither "100" nor "0", so editing a stage with key "100" ignores the click
			// while key "50" opens the editor.
			if(!("100".equals(key)||"0".equals(key))||!"update".equals(operType)){
	
				Intent intent1 = new Intent(AddSysdictlistActivity.this,
						EditInputActivity.class);
				intent1.putExtra("title", itemName + "进度(%)");
				intent1.putExtra("limit", "3");
				// 进度可以为空
				intent1.putExtra("canBeNull", 1);
				intent1.putExtra("flag", ResourceUtils.getInstance()
						.getTextViewText(this, R.id.percentage));
				startActivityForResult(intent1, 1);
			}
			break;
		case R.id.userrank:
		case R.id.l_rank:
		case R.id.l_custrank:
			showRankDialog();
			break;
			
		case R.id.scheduletype:
		case R.id.l_schedule:
		case R.id.l_scheduletype:
			showColorDialog();
			break;
			
		case R.id.number:
		case R.id.l_numbers:
		case R.id.l_number:
			Intent intent2 = new Intent(AddSysdictlistActivity.this,
					EditInputActivity.class);
			intent2.putExtra("title", itemName + "换算率");
			intent2.putExtra("limit", "10");
			// 换算率可以为空
			intent2.putExtra("canBeNull", 1);
			intent2.putExtra("flag", ResourceUtils.getInstance()
					.getTextViewText(this, R.id.number));
			startActivityForResult(intent2, 2);
			break;
			
		case R.id.measure:
		case R.id.l_measure:
			// The unit list is fetched on each tap, so the dialog always reflects the server's
			// current units.
			if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
			showProgressDialog("");
			new Thread() {
				public void run() {
					// Sent as what 6 when postRequest returns. An exception sends what 5 instead,
					// which closes the progress dialog with a failure toast.
					Message msg = resultHandler.obtainMessage(6);
					try {
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("userId",userId));
						String jsonString = ApiClient.postRequest(ApiUrls.measureList, params);
						msg.obj = jsonString;
						msg.sendToTarget();

					} catch (Exception e) {
						e.printStackTrace();
						msg.what = 5;
						msg.sendToTarget();
					}
				}
			}.start(); 
		}
			break;
		default:
			break;
		}
	}
	
	/**
	 * The dialog is created once and reused, but its window settings, data, title and item
	 * listener are applied again on each call. The new listener captures the list passed in, and a
	 * tap copies that row's text into measureView and its id into baseMeasureId before closing the
	 * dialog.
	 */
	private void showListDialog(final List<SysdictList> dictList,String title, int selected) {
		if (measureDialog == null) {
			measureDialog = new SysdictListDialog(
					AddSysdictlistActivity.this, R.style.popup_dialog_style);
		}
		Window window = measureDialog.getWindow();
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		window.setWindowManager(
				(WindowManager) getSystemService(Context.WINDOW_SERVICE), null,
				null);
		measureDialog.setCanceledOnTouchOutside(true);
		window.setWindowAnimations(R.style.ContactAnimationPreview);
		measureDialog.show();
		measureDialog.setData(dictList, selected);
		measureDialog.setTitleText(title);
		measureDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SysdictList sysdict = dictList.get(position);
				measureView.setText(sysdict.getText());
				baseMeasureId = sysdict.getDictId();
				measureDialog.dismiss();
			}
		});
	}

	/**
	 * Runs the network call off the main thread and reports through resultHandler. msg starts with
	 * what 0 and is sent in every case, even after an exception.
	 */
	private void submitForm() {

		showProgressDialog("正在提交，请稍候...");

		new Thread() {
			@Override
			public void run() {
				// Runs on the worker thread; only the message crosses back to the main thread,
				// where resultHandler touches the views.
				Message msg = resultHandler.obtainMessage();
				try {

					// If code matches none of the four kinds, resultinfo stays null and is passed
					// on to handleResponseCode as is.
					String resultinfo = null;
					// The kind and operType pick one of eight calls; only updates send dictId, and
					// the measure update takes dictId before inputName while the others take it
					// after.
					if ("custscale".equals(code)) {
						if ("update".equals(operType)) {
							resultinfo = ApiRequests.updateCustValue(
									userId, inputName,
									dictId, inputValue);
						} else {
							resultinfo = ApiRequests.saveCustValue(userId, 
									inputName, inputValue);
						}
					}else if("chancestage".equals(code)){
						if(operType.equals("update")){
							resultinfo = ApiRequests.updateChanceStage(userId, 
									inputName, dictId, inputValue);
						}else{
							resultinfo = ApiRequests.addChanceStage(userId, 
									inputName, inputValue);
						}
					}  else if ("scheduleType".equals(code)) {
						if (operType.equals("update")) {
							resultinfo = ApiRequests.updateScheduleType(
									userId, inputName, dictId,
									inputValue);
						} else {
							resultinfo = ApiRequests.addScheduleType(userId, 
									inputName, inputValue);
						}
					} else if ("measure".equals(code)) {
						if ("update".equals(operType)) {
							resultinfo = ApiRequests.updateMeasure(
									userId, dictId, inputName, baseMeasureId, measureValue);
						} else {
							resultinfo = ApiRequests.addMeasure(userId, inputName, baseMeasureId, measureValue);
						}
					}

					// 处理提交结果
					if (SessionManager.getInstance().handleResponseCode(AddSysdictlistActivity.this, resultinfo)) {
						JSONObject jsonObj = new JSONObject(resultinfo);
						String msgText = jsonObj.getString("msg");
						boolean result = jsonObj.getBoolean("result");
						if (result) {
							msg.what = 2;
							msg.obj = msgText;
						} else {
							msg.obj = msgText;
							msg.what = 4;
						}
					} else {
						msg.what = 5;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				msg.sendToTarget();
			}
		}.start();

	}
	
	/**
	 * Buttons dialog_custom_value1 to dialog_custom_value10 write "1" to "10" into rankView, and
	 * that text is the value a custscale save submits. The dialog object is reused while its click
	 * listener is replaced on every open.
	 */
	private void showRankDialog() {
		if (rankDialog == null) {
			rankDialog = new CustomValueDialog(AddSysdictlistActivity.this, R.style.popup_dialog_style);
		}
		Window window = rankDialog.getWindow();
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		window.setWindowManager(
				(WindowManager) getSystemService(Context.WINDOW_SERVICE), null,
				null);
		rankDialog.setCanceledOnTouchOutside(true);
		window.setWindowAnimations(R.style.ContactAnimationPreview);
		rankDialog.show();
		rankDialog.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.dialog_custom_value1:
					rankDialog.dismiss();
					rankView.setText("1");
					break;

				case R.id.dialog_custom_value2:
					rankDialog.dismiss();
					rankView.setText("2");
					break;

				case R.id.dialog_custom_value3:
					rankDialog.dismiss();
					rankView.setText("3");
					break;

				case R.id.dialog_custom_value4:
					rankDialog.dismiss();
					rankView.setText("4");
					break;

				case R.id.dialog_custom_value5:
					rankDialog.dismiss();
					rankView.setText("5");
					break;

				case R.id.dialog_custom_value6:
					rankDialog.dismiss();
					rankView.setText("6");
					break;

				case R.id.dialog_custom_value7:
					rankDialog.dismiss();
					rankView.setText("7");
					break;

				case R.id.dialog_custom_value8:
					rankDialog.dismiss();
					rankView.setText("8");
					break;

				case R.id.dialog_custom_value9:
					rankDialog.dismiss();
					rankView.setText("9");
					break;

				case R.id.dialog_custom_value10:
					rankDialog.dismiss();
					rankView.setText("10");
					break;
				}
			}
		});

	}
	
	/**
	 * The seven buttons set both scheduleTypeValue and the matching image, using the same "1" to
	 * "7" pairs as onCreate. The two places must stay in step, or an edited entry would show one
	 * color and submit another.
	 */
	private void showColorDialog() {
		if (colorDialog == null) {
			colorDialog = new ScheduleAddHintDialog(
					AddSysdictlistActivity.this, R.style.popup_dialog_style);
		}
		Window window = colorDialog.getWindow();
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		window.setWindowManager((WindowManager) getSystemService(Context.WINDOW_SERVICE), null, null);
		colorDialog.setCanceledOnTouchOutside(true);
		window.setWindowAnimations(R.style.ContactAnimationPreview);
		colorDialog.show();
		colorDialog.setButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.dialog_custom_value1:
					colorDialog.dismiss();
					scheduleTypeValue = "1";
					scheduleImage.setImageResource(R.drawable.image_blue);
					break;

				case R.id.dialog_custom_value2:
					colorDialog.dismiss();
					scheduleTypeValue = "2";
					scheduleImage.setImageResource(R.drawable.image_gray);
					break;

				case R.id.dialog_custom_value3:
					colorDialog.dismiss();
					scheduleTypeValue = "3";
					scheduleImage.setImageResource(R.drawable.image_green);
					break;

				case R.id.dialog_custom_value4:
					colorDialog.dismiss();
					scheduleTypeValue = "4";
					scheduleImage.setImageResource(R.drawable.image_orange);
					break;

				case R.id.dialog_custom_value5:
					colorDialog.dismiss();
					scheduleTypeValue = "5";
					scheduleImage.setImageResource(R.drawable.image_purple);
					break;

				case R.id.dialog_custom_value6:
					colorDialog.dismiss();
					scheduleTypeValue = "6";
					scheduleImage.setImageResource(R.drawable.image_red);
					break;

				case R.id.dialog_custom_value7:
					colorDialog.dismiss();
					scheduleTypeValue = "7";
					scheduleImage.setImageResource(R.drawable.image_yellow);
					break;
				}
			}
		});
	}

	/**
	 * The name is checked before the value, so only one toast appears per save. An empty value
	 * gets a kind-specific message, an unknown code gets no message but still returns false, and
	 * true comes back only when both are non-empty.
	 */
	private boolean validateInput() {
		boolean result = false;
		if (inputName == null || "".equals(inputName)) {
			ToastUtil.showLongToast(AddSysdictlistActivity.this, itemName
					+ "名称不能为空");
		} else if (inputValue == null || "".equals(inputValue)) {
			if("custscale".equals(code)){
				ToastUtil.showLongToast(AddSysdictlistActivity.this, "客户价值不能为空");
			}else if("chancestage".equals(code)){
				ToastUtil.showLongToast(AddSysdictlistActivity.this, "进度不能为空");
			} else if ("scheduleType".equals(code)) {
				ToastUtil.showLongToast(AddSysdictlistActivity.this, "颜色不能为空");
			}else if("measure".equals(code)){
				ToastUtil.showLongToast(AddSysdictlistActivity.this, "基础计量单位不能为空");
			}
		} else {
			result = true;
		}
		return result;
	}
}
