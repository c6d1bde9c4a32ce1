/*
 * Shows one secret order and lets the current user join it, refuse it with a reason, or sign in by
 * scanning a QR code while a location fix is held. The order passed in the "bean" extra is
 * rendered at once by showOrderDetail, then OrderDetailLoadTask fetches it again, replaces
 * secretOrder and renders it a second time. JoinOrderTask, SignOrderTask and VoiceDownloadTask
 * each run their request off the UI thread and update the views in onPostExecute, sharing one
 * loadingDialog field. The map's LocationSource hooks create and tear down the AMap location
 * client, whose fixes fill latitude, longitude and address for the sign-in request. The tab radios
 * and the ViewPager mirror each other, and onBackPressed reports resultStatus to the caller.
 */
package com.zenmeza.cn.activity.secret;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.LocationSource.OnLocationChangedListener;
import com.amap.api.maps.MapView;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.common.VoicePlayActivity;
import com.zenmeza.cn.adapter.FragmentListPagerAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.dialog.SecretOrderNotInfoDialog;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.SecretOrder;
import com.zenmeza.cn.entity.SecretorderUser;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.fragment.SecretJoinedFragment;
import com.zenmeza.cn.fragment.JoinListFragment;
import com.zenmeza.cn.fragment.RefuseListFragment;
import com.zenmeza.cn.fragment.RefuseLocationFragment;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.CrashReporter;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.FileUtils2;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.zxing.CaptureActivity;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密令详情
 */
public class SecretOrderDetailActivity extends BaseActivity implements AMapLocationListener, LocationSource{
	TextView titleView;
	LinearLayout menuLayout;
	TextView signTimeView;
	Button joinButton;
	Button notJoinButton;
	ImageView rightButton;
	LinearLayout textLayout;
	TextView contentView;
	Button playVoiceButton;
	ViewPager contentPager;           //内容区域
	RadioGroup tabGroup;
	
	RadioButton notReplyRadio;        //未回执(1)
	RadioButton joinRadio;            //参与(1)
	RadioButton refuseRadio;          //拒绝(1)
	RadioButton signRadio;            //签到(1)
	
	RelativeLayout contentLayout;
	
	LinearLayout tabContentLayout;    //内容区里面的封装tab和viewpager的View
	LinearLayout titleLayout;         //顶部标题的layout需要，根据不同的状态需要换背景图片
	LinearLayout emptyLayout;
	View noviceAimLayout;
	LinearLayout bottomLayout;
	TextView fileNameView;
	ImageView fileIconView;
	TextView fileSizeView;
	
	LoadingDialog loadingDialog;
	private AMap aMap;
	private MapView mapView;
	/**
	 * Pager pages in tab order: index 0 not replied, 1 joined, 2 refused, and index 3 (sign-in)
	 * only when the order needs signing; the radio switch and PageSelectListener rely on this
	 * order.
	 */
	ArrayList<Fragment> fragments;
	
	/**
	 * Starts as the intent copy and is swapped for the server copy after OrderDetailLoadTask
	 * parses it; click handlers read it at click time, so they see whichever copy is current.
	 */
	SecretOrder secretOrder;
	/**
	 * Sent as the status argument to updateSoStatusWithMemo: joinCode with an empty memo,
	 * notJoinCode with the typed refusal reason.
	 */
	String joinCode = "1";          //接收默认参数1
	String notJoinCode = "2";       //拒绝默认参数2
	/**
	 * Stays 0 until a join or refuse request succeeds, when JoinOrderTask sets it to 1;
	 * onBackPressed returns it under "status".
	 */
	int resultStatus = 0;           //返回给上一界面的标志
	private AMapLocationClient locationClient;   //定位发起类
	private AMapLocationClientOption locationOption;
	private LocationSource.OnLocationChangedListener locationListener;

	/**
	 * Exactly 0.0 stands for "no fix yet": the scan button needs both coordinates non-zero and a
	 * non-empty address before it opens the scanner.
	 */
	private double latitude = 0.0;		//纬度值
	private double longitude= 0.0;		//经度值
	/**
	 * Filled from AMapLocation.getAddress() on a successful fix and sent with the sign-in request.
	 */
	private String address = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_secret_order_detail);

		initBackButton();                            		//标题栏返回按钮
		
		fragments = new ArrayList<Fragment>();
		
		// initViews and showOrderDetail call getNeedSign().equals and getSoId() on this object
		// straight away, so the extra must be present and carry a needSign value.
		secretOrder = (SecretOrder)getIntent().getSerializableExtra("bean");		//密令详情数据
		
		// The MapView is built in code only to obtain an AMap whose location layer drives
		// activate/deactivate; its lifecycle calls are forwarded in onResume, onPause,
		// onSaveInstanceState and onDestroy.
		mapView = new MapView(this);
		aMap = mapView.getMap();
		
		// initViews runs before setupMap, so the showOrderDetail call at its end runs while
		// locationClient is still null and cannot start a fix; the later call from
		// OrderDetailLoadTask can.
		initViews();
		setupMap();
		// Arguments are userId then soId, matching params[0] and params[1] in fetchOrderDetail.
		new OrderDetailLoadTask().execute(userId, secretOrder.getSoId());
	}

	private void setupMap() {		//地图定位
		// Registering this activity as the LocationSource makes the map call activate when the
		// location layer is enabled below and deactivate when it is turned off.
		aMap.setLocationSource(this);		// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);	// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);					// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);		// 移动到地图的中心
	}
	
	private void initViews() {
		titleView = (TextView) findViewById(R.id.secret_detail_title_tv);
		menuLayout = (LinearLayout) findViewById(R.id.secret_detail_menu_btn_layout);
		signTimeView = (TextView) findViewById(R.id.secret_detail_sign_time_tv);
		joinButton = (Button) findViewById(R.id.secret_join_btn);
		notJoinButton = (Button) findViewById(R.id.secret_not_join_btn);
		rightButton = (ImageView) findViewById(R.id.secret_detail_right_btn);
		textLayout = (LinearLayout) findViewById(R.id.secret_detail_text_layout);
		contentView = (TextView) findViewById(R.id.secret_detail_content_tv);
		bottomLayout= (LinearLayout) findViewById(R.id.ll_bottom);
		fileIconView= (ImageView) findViewById(R.id.tv_aboutaffiche);
		fileNameView= (TextView) findViewById(R.id.affiche_file1);
		fileSizeView= (TextView) findViewById(R.id.affiche_file2);
		tabContentLayout = (LinearLayout) findViewById(R.id.secret_detail_tab_content);
		titleLayout = (LinearLayout) findViewById(R.id.secret_detail_title_layout);
		emptyLayout = (LinearLayout) findViewById(R.id.secret_order_null_layout);
		contentLayout = (RelativeLayout) findViewById(R.id.secret_detail_content_layout);
		playVoiceButton = (Button) findViewById(R.id.secret_detail_play_voice_btn);
		contentPager = (ViewPager) findViewById(R.id.secret_detail_pager);
		tabGroup = (RadioGroup) findViewById(R.id.secret_detail_radiogroup);
		notReplyRadio = (RadioButton) findViewById(R.id.secret_detail_btn1);
		joinRadio = (RadioButton) findViewById(R.id.secret_detail_btn2);
		refuseRadio = (RadioButton) findViewById(R.id.secret_detail_btn3);
		signRadio = (RadioButton) findViewById(R.id.secret_detail_btn4);
		noviceAimLayout = findViewById(R.id.novice_aim_dialog);
		
		SecretJoinedFragment sjf = new SecretJoinedFragment();
		JoinListFragment jlf = new JoinListFragment();
		RefuseListFragment rlf = new RefuseListFragment();
		RefuseLocationFragment rlf1 = new RefuseLocationFragment();
		fragments.add(sjf);
		fragments.add(jlf);
		fragments.add(rlf);
		// Only the exact string "1" adds the fourth page; otherwise the sign-in radio is hidden,
		// so pager index 3 is never requested.
		if (secretOrder.getNeedSign().equals("1") ) {
			fragments.add(rlf1);
			signRadio.setVisibility(View.VISIBLE);
		} else {
			signRadio.setVisibility(View.GONE);
		}
		contentPager.setAdapter(new FragmentListPagerAdapter(getSupportFragmentManager(), fragments));
		contentPager.setOnPageChangeListener(new PageSelectListener());
		contentPager.setOffscreenPageLimit(0);
		contentPager.setCurrentItem(0);
		
		//接收按钮
		joinButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Joining needs no reason, so the memo argument is an empty string.
				new JoinOrderTask().execute(userId, secretOrder.getSoId(), joinCode, "");
			}
		});
	
		//拒绝按钮
		notJoinButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showRefuseDialog();
			}
		});
		
		// Maps each radio id to its pager index; together with PageSelectListener this keeps radio
		// and page in step, and the round trip settles because re-checking a checked radio or
		// re-selecting the current page fires nothing further.
		tabGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.secret_detail_btn1:
					contentPager.setCurrentItem(0);
					break;
				case R.id.secret_detail_btn2:
					contentPager.setCurrentItem(1);
					break;
				case R.id.secret_detail_btn3:
					contentPager.setCurrentItem(2);
					break;
				case R.id.secret_detail_btn4:
					contentPager.setCurrentItem(3);
					break;
				}
			}
		});
		
		//扫一扫
		rightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// All three values come from one successful fix in onLocationChanged; a fix that
				// reports an empty address still blocks scanning.
				if (latitude != 0.0 && longitude != 0.0 && !address.equals("")) {
					Intent intent = new Intent(SecretOrderDetailActivity.this, CaptureActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// Request code 1 is the one onActivityResult checks before reading the scan
					// result.
					startActivityForResult(intent, 1);
				} else {
					// With no fix, location is restarted when a client exists, and the retry toast
					// is shown either way; the user must tap again after the fix arrives.
					if (locationClient != null) {
						//开始定位
						showProgressDialog("正在获取位置...");
						locationClient.startLocation();
					}
					ToastUtil.showShortToastNoGravity(SecretOrderDetailActivity.this, "经纬度获取失败，请重试");
				}
			}
		});
		
		bottomLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SecretOrderDetailActivity.this, SecretOrderDownLodaActivity.class);
				// Passes the whole current order, so the download screen gets the server copy once
				// the reload has finished.
				intent.putExtra("secretOrder" , secretOrder);
				startActivity(intent);
			}
		});
		
		playVoiceButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cache path built here must match the one VoiceDownloadTask writes and
				// handleVoiceResult opens, otherwise a downloaded file would never be found.
				if (!StringUtil.isEmpty(secretOrder.getVoicePath())) {
					// The cache file name is what FileUtils2.getFileNameFromPath derives from
					// voicePath. VoiceDownloadTask writes to the same name, so once a file is
					// downloaded it is played directly.
					File file = new File(FileUtils2.cacheDir + "/" + FileUtils2.getFileNameFromPath(secretOrder.getVoicePath()));
					if (file.exists()) {
						Intent intent = new Intent(SecretOrderDetailActivity.this, VoicePlayActivity.class);
						intent.putExtra("voice_url", FileUtils2.cacheDir + "/" + FileUtils2.getFileNameFromPath(secretOrder.getVoicePath()));
						intent.putExtra("duration", secretOrder.getVoiceDuration());
						startActivity(intent);
					} else {
						//下载语音文件
						new VoiceDownloadTask().execute(secretOrder.getVoicePath());
					}
				} else {
					ToastUtil.showShortToastNoGravity(SecretOrderDetailActivity.this, "录音文件不存在");
				}
			}
		});
				
		noviceAimLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the preference means the sign-in guide overlay is not shown again on
				// later visits.
				AppPrefs.setSecretOrder(SecretOrderDetailActivity.this, false);
				noviceAimLayout.setVisibility(View.GONE);
			}
		});
		
		showOrderDetail(secretOrder);
	}

	private void showOrderDetail(SecretOrder order) {
		// With userCount "12" the title reads "密令详情 (12人)"; an empty or null count gives the bare
		// title.
		String userCount = order.getUserCount();
		if (StringUtil.isEmpty(userCount)) {
			setTitleText("密令详情");
		} else {
			setTitleText("密令详情 (" + order.getUserCount()+"人)");
		}
		
		this.titleView.setText(order.getTitle());			//标题
		contentView.setText(order.getText());  				//内容
		
		// The date range is shown only when signing is needed and a start time exists; both other
		// cases share the same "no sign-in needed" text.
		if (order.getNeedSign().equals("1")) {
			if (!StringUtil.isEmpty(order.getStartTime())) {
				signTimeView.setText("签到日期: "+DateUtils.formatShortDateMinute(order.getStartTime())+" 至 "+DateUtils.formatShortDateMinute(order.getEndTime()));
			} else {
				signTimeView.setText("该密令不需要签到");
			}
		} else {
			signTimeView.setText("该密令不需要签到");
		}
		
		// textLayout is only ever made visible here, so a layout shown for one copy of the order
		// stays shown after re-rendering.
		if (!StringUtil.isEmpty(order.getText())) {
			textLayout.setVisibility(View.VISIBLE);
		}
		
		if (!StringUtil.isEmpty(order.getVoicePath())) {
			textLayout.setVisibility(View.VISIBLE);
			playVoiceButton.setVisibility(View.VISIBLE);
			playVoiceButton.setText("时长 "+order.getVoiceDuration()+"\"");
		} else {
			playVoiceButton.setVisibility(View.GONE);
		}
		
		//接收或者拒绝状态的处理
		if (!StringUtil.isEmpty(order.getJoinState()) && (order.getJoinState().equals("1") || order.getJoinState().equals("2"))) {
			if (order.getJoinState().equals("1")) {
				menuLayout.setVisibility(View.GONE);
				titleLayout.setBackgroundResource(R.drawable.ic_secret_detail_join_title_bg);
			} else if (order.getJoinState().equals("2")) {
				menuLayout.setVisibility(View.GONE);
				titleLayout.setBackgroundResource(R.drawable.ic_secret_detail_not_join_title_bg);
			} else if (order.getJoinState().equals("0")) {
				menuLayout.setVisibility(View.VISIBLE);
				titleLayout.setBackgroundResource(R.drawable.ic_secret_detail_normal_title_bg);
			}
		} else {
			menuLayout.setVisibility(View.VISIBLE);
			titleLayout.setBackgroundResource(R.drawable.ic_secret_detail_normal_title_bg);
		}

		//处理tab数据体内容区规则
		if ("0".equals(order.getJoinState()) && !order.getCreateUserId().equals(userId) && !"1".equals(order.getSignState())) {
			tabContentLayout.setVisibility(View.GONE);
		} else {
			tabContentLayout.setVisibility(View.VISIBLE);
		}

		//显示扫一扫后判断是否显示
		if ("1".equals(order.getNeedSign()) && "0".equals(order.getSignState())
				&& StringUtil.isNotEmpty(order.getEndTime())
				&& !DateUtils.isPast(order.getEndTime())) {
			if (locationClient != null) {
				//开始定位
				showProgressDialog("正在获取位置...");
				locationClient.startLocation();
			}
			rightButton.setEnabled(true);
			rightButton.setVisibility(View.VISIBLE);
			
			// The guide overlay appears only while the AppPrefs flag is still set; tapping the
			// overlay clears it.
			if (AppPrefs.isSecretOrder(SecretOrderDetailActivity.this)) {
				noviceAimLayout.setVisibility(View.VISIBLE);
			} else {
				noviceAimLayout.setVisibility(View.GONE);
			}
			
		} else {
			rightButton.setEnabled(false);
			rightButton.setVisibility(View.GONE);
		}

		//判断密令是否过期
		if (StringUtil.isNotEmpty(order.getEndDate()) && DateUtils.isPast(order.getEndDate())) {
			menuLayout.setVisibility(View.GONE);
			titleLayout.setBackgroundResource(R.drawable.ic_secret_detail_expired_title_bg);
		}

		//附件
		if (!StringUtil.isEmpty(order.getFileName()) && !StringUtil.isEmpty(order.getFilePath())) {
			String fileName = order.getFileName();
			// The icon is chosen from the text after the last dot and matched case-sensitively:
			// "report.pdf" gives "pdf" and the PDF icon, while "PHOTO.JPG" or "README" (no dot,
			// whole name) fall to the unknown icon.
			String[] str = fileName.split("\\.");
			String fileType = str[str.length-1];
			if ("txt".equals(fileType)) {
				fileIconView.setImageResource(R.drawable.file_ic_detail_txt);
			} else if ("docx".equals(fileType)) {
				fileIconView.setImageResource(R.drawable.file_ic_detail_word);
			} else if ("jpg".equals(fileType)) {
				fileIconView.setImageResource(R.drawable.file_ic_detail_jpg);
			} else if ("pdf".equals(fileType)) {
				fileIconView.setImageResource(R.drawable.file_ic_detail_pdf);
			} else if ("pptx".equals(fileType)) {
				fileIconView.setImageResource(R.drawable.file_ic_detail_ppt);
			} else if ("rar".equals(fileType)) {
				fileIconView.setImageResource(R.drawable.file_ic_detail_rar);
			} else if ("xlsx".equals(fileType)) {
				fileIconView.setImageResource(R.drawable.file_ic_detail_excel);
			} else if ("mp3".equals(fileType)) {
				fileIconView.setImageResource(R.drawable.file_ic_detail_mp3);
			} else if ("html".equals(fileType)) {
				fileIconView.setImageResource(R.drawable.file_ic_detail_html);
			} else if ("mp4".equals(fileType)) {
				fileIconView.setImageResource(R.drawable.file_ic_detail_mp4);
			} else if ("gif".equals(fileType)) {
				fileIconView.setImageResource(R.drawable.file_ic_detail_gif);
			} else if ("png".equals(fileType)) {
				fileIconView.setImageResource(R.drawable.file_ic_detail_png);
			} else if ("zip".equals(fileType)) {
				fileIconView.setImageResource(R.drawable.file_ic_detail_zip);
			} else {
				fileIconView.setImageResource(R.drawable.file_ic_detail_unknow);
			}
			
			// The size string goes through parseDoubleSafe before formatting, so the server's text
			// value is never parsed directly here.
			double size = StringUtil.parseDoubleSafe(order.getFileSize());
			String fileSize = FileUtils2.formatSize(size);
			fileSizeView.setText(fileSize);
			
			// The shown name drops the last extension, so "plan.v2.docx" becomes "plan.v2". A name
			// starting with a dot, or without any dot, is shown whole.
			if (fileName.startsWith(".") || fileName.lastIndexOf(".") < 0) {
				fileNameView.setText(fileName);
			} else {
				fileNameView.setText(fileName.substring(0, fileName.lastIndexOf(".")));
			}
			bottomLayout.setVisibility(View.VISIBLE);
		} else {
			bottomLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the scanner launched by the scan button (request code 1) with RESULT_OK is handled;
		// other results are ignored.
		if (resultCode == RESULT_OK && requestCode == 1) {
			try {
				String scanResult = data.getExtras().getString("result");
				// The scanned text must be a JSON object with a "soId" member; plain text or a
				// missing member throws JSONException and lands in the mismatch toast below.
				String soId = new JSONObject(scanResult).getString("soId");
				if (soId != null && soId.length() > 0) {
					// Signing in is sent only when the scanned id equals the current order's id,
					// e.g. a code for another order is refused locally without a request.
					if (soId.equals(secretOrder.getSoId())) {
						new SignOrderTask().execute(userId, soId);
					} else {
						ToastUtil.showLongToast(SecretOrderDetailActivity.this, "扫描的二维码图片与当前需要签到密令信息不符!");
					}
				} else {
					ToastUtil.showLongToast(SecretOrderDetailActivity.this, "扫描二维码签到失败!");
				}
			} catch (JSONException e) {
				ToastUtil.showLongToast(SecretOrderDetailActivity.this, "扫描的二维码图片与当前需要签到密令信息不符!");
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void activate(OnLocationChangedListener onLocationChangedListener) {
		// Kept so onLocationChanged can tell whether the map layer is active; deactivate clears
		// it.
		locationListener = onLocationChangedListener;
		// The client is built only once per activation and is not started here; showOrderDetail
		// and the scan button call startLocation when a fix is needed.
		if (locationClient == null) {
			locationClient = new AMapLocationClient(this);
			locationOption = new AMapLocationClientOption();
			locationClient.setLocationListener(this);
			locationOption.setLocationMode(AMapLocationMode.Hight_Accuracy);
			locationOption.setGpsFirst(true);												//优先使用GPS定位
			locationOption.setNeedAddress(true);											//设置是否需要显示地址信息
			// With a 2000 ms interval fixes would repeat, but onLocationChanged stops the client
			// after the first successful one.
			locationOption.setInterval(2000);												//设置定位间隔,单位毫秒
			locationClient.setLocationOption(locationOption);
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		// Stops and destroys the client and nulls it, so the next activate builds a new one;
		// onPause calls this, which also means no fix is taken while the activity is paused.
		locationListener = null;
		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.onDestroy();
		}
		locationClient = null;
	}
	
	@Override
	public void onLocationChanged(AMapLocation location) {
		// Fixes are used only while the map layer is active; otherwise the progress dialog is
		// dismissed and the fix dropped.
		if (locationListener != null && location != null) {
			if (location != null) {
				if (location.getErrorCode() == 0) {
					// Stopping after the first good fix keeps the coordinates fixed for the
					// sign-in request until location is restarted.
					locationClient.stopLocation();
					dismissProgressDialog();
					longitude = location.getLongitude();
					latitude = location.getLatitude();
					address = location.getAddress();
					Logger.logError(tag, "don:" + location.getLongitude() + ", dat:" + location.getLatitude() + ", address:" + location.getAddress());
				} else {
					Logger.logError(tag, "location Error, ErrCode:"
							+ location.getErrorCode() + ", errInfo:"
							+ location.getErrorInfo());
					CrashReporter.sendErrorReport(context, tag+"定位失败"+"location Error, ErrCode:"
							+ location.getErrorCode() + ", errInfo:"
							+ location.getErrorInfo());
					ToastUtil.showShortToastNoGravity(SecretOrderDetailActivity.this, "网络繁忙,暂时无法获取到您的当前位置");
				}
			}
		} else {
			dismissProgressDialog();
		}
	}
	
	/**
	 * Opens the refusal dialog; the cancel button just closes it, and the done button sends a
	 * refusal through JoinOrderTask with notJoinCode and the typed reason.
	 */
	private void showRefuseDialog() {
		final SecretOrderNotInfoDialog dialog = new SecretOrderNotInfoDialog(SecretOrderDetailActivity.this, R.style.popup_dialog_style);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		
		WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		window.setWindowManager(windowManager, null, null);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		dialog.setClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.secret_order_not_dialog_cancel:
					dialog.dismiss();
					break;
				case R.id.secret_order_not_dialog_done:
					String result =  dialog.getInputText();
					// An empty reason returns before dismiss, so the dialog stays open for the
					// user to type one.
					if (result == null || "".equals(result)) {
						ToastUtil.showLongToast(SecretOrderDetailActivity.this, "请输入拒绝说明");
						return;
					}
					new JoinOrderTask().execute(userId, secretOrder.getSoId(), notJoinCode, dialog.getInputText());
					
					dialog.dismiss();
					break;
					
				}
			}
		});
	}
	
	public SecretOrder getSecretOrder() {
		return secretOrder;
	}

	/**
	 * Sets the four tab labels from the count map; a missing key is concatenated as the text
	 * "null", e.g. "参与(null)", and a null map leaves the labels untouched.
	 */
	public void showTabCounts(Map<String, String> data) {
		if (data != null) {
			String reply = data.get("NOTYET_JOIN_NUM");
			String join = data.get("JOIN_NUM");
			String refuse = data.get("NOT_JOIN_NUM");
			String sign = data.get("SIGN_NUM");
			notReplyRadio.setText("未回执("+reply+")");
			joinRadio.setText("参与("+join+")");
			refuseRadio.setText("拒绝("+refuse+")");
			signRadio.setText("签到("+sign+")");
		}
	}
	
	/**
	 * Mirrors page swipes back onto the radio group so the checked tab follows the visible page.
	 */
	private class PageSelectListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// performClick checks the radio, which fires the group listener and calls
			// setCurrentItem with the same index, so the pager does not move again.
			if (position == 0) {
				notReplyRadio.performClick();
			} else if (position == 1) {
				joinRadio.performClick();
			} else if (position == 2) {
				refuseRadio.performClick();
			} else if (position == 3) {
				signRadio.performClick();
			}
		}
	}

	/**
	 * Loads the full order detail for (userId, soId) and, on success, replaces secretOrder and
	 * re-renders the screen.
	 */
	private class OrderDetailLoadTask extends AsyncTask<String, Void, String> {

		protected String fetchOrderDetail(String... params) {
			return ApiRequests.queryOrderDetail(params[0], params[1]);
		}

		protected void parseOrderDetail(String result) {
			// Parsing proceeds only when handleResponseCode accepts the raw response; otherwise a
			// load-failure toast is shown and the intent copy stays on screen.
			if (SessionManager.getInstance().handleResponseCode(SecretOrderDetailActivity.this, result)) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					SecretOrder order = new SecretOrder();

					String createTime = jsonObject.getString("createtime");
					String createUserId = jsonObject.getString("createuser");
					String createUserPic = jsonObject.getString("createuserMinPhoto");
					String createUserName = jsonObject.getString("createuserName");
					// The local names are crossed: the server's "enddate" goes into setEndDate and
					// "endtime" into setEndTime, which is what showOrderDetail's scan and expiry
					// checks read.
					String endTime = jsonObject.getString("enddate");
					String qcode = jsonObject.getString("qcode");
					String startTime = jsonObject.getString("starttime");
					String title = jsonObject.getString("title");
					String soId = jsonObject.getString("soId");
					String text = jsonObject.getString("txt");
					String endDate = jsonObject.getString("endtime");
					String joinState = jsonObject.getString("joinState");
					String needSign = jsonObject.getString("needSign");
					String signState = jsonObject.getString("signState");
					String userCount = jsonObject.getString("userCount");
					String fileName = jsonObject.getString("fileName");
					String filePath = jsonObject.getString("filePath");
					String fileSize = jsonObject.getString("fileSize");
					String voicePath = jsonObject.getString("voicePath");
					String voiceDuration = jsonObject.getString("voiceDuration");
					String voiceSize = jsonObject.getString("voiceSize");
					
					order.setCreateTime(createTime);
					order.setCreateUserId(createUserId);
					order.setCreateUserName(createUserName);
					order.setCreateUserPic(createUserPic);
					order.setEndDate(endTime);
					order.setStartTime(startTime);
					order.setEndTime(endDate);
					order.setQcode(qcode);
					order.setSoId(soId);
					order.setJoinState(joinState);
					order.setText(text);
					order.setTitle(title);
					order.setNeedSign(needSign);
					order.setSignState(signState);
					order.setUserCount(userCount);
					
					order.setFileName(fileName);
					order.setFilePath(filePath);
					order.setFileSize(fileSize);
					
					order.setVoiceDuration(voiceDuration);
					order.setVoicePath(voicePath);
					order.setVoiceSize(voiceSize);

					// Every listed key is read with getString/getJSONArray, so one missing key
					// anywhere, including in a user entry, throws JSONException and the whole
					// parse is abandoned with the old order still shown.
					JSONArray userJsonArray = jsonObject.getJSONArray("secretorderUserList");
					List<SecretorderUser> userList = new ArrayList<SecretorderUser>();
					for (int i = 0; i < userJsonArray.length(); i++) {
						JSONObject userJson = userJsonArray.getJSONObject(i);
						SecretorderUser user = new SecretorderUser();

						String photo = userJson.getString("minPhoto");
						String signTime = userJson.getString("signtime");
						String userId = userJson.getString("userId");
						String orderState = userJson.getString("state");
						String userName = userJson.getString("userName");

						user.setMinPhoto(photo);
						user.setSigntime(signTime);
						user.setUserId(userId);
						user.setUserName(userName);
						user.setState(orderState);
						userList.add(user);
					}
					order.setUserList(userList);
					// The new object replaces the one from the intent, so later clicks and the
					// download screen use server data.
					secretOrder = order;
					showOrderDetail(order);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				ToastUtil.showShortToastNoGravity(SecretOrderDetailActivity.this, "数据加载失败, 请稍候尝试");
			}
		}

		@Override
		protected String doInBackground(String... args) {
			return fetchOrderDetail(args);
		}

		@Override
		protected void onPostExecute(String response) {
			parseOrderDetail(response);
		}
	}
	
	/**
	 * Sends a join or refuse request with (userId, soId, status code, memo) and updates the header
	 * and tabs to match the result.
	 */
	private class JoinOrderTask extends AsyncTask<String, Void, String> {

		protected String submitJoin(String... params) {
			return ApiRequests.updateSoStatusWithMemo(params[0], params[1], params[2], params[3]);
		}

		protected void handleJoinResult(String result) {
			if (SessionManager.getInstance().handleResponseCode(SecretOrderDetailActivity.this, result)) {
				System.out.println(result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					String data = jsonObject.getString("data");
					String msg = jsonObject.getString("msg");
					// The response must carry "data", "msg" and "result"; the message is toasted
					// whether or not the change succeeded.
					boolean isSuccess = jsonObject.getBoolean("result");
					
					ToastUtil.showShortToastNoGravity(SecretOrderDetailActivity.this, msg);
					if (isSuccess) {
						resultStatus = 1;
						menuLayout.setVisibility(View.GONE);
						// The returned "data" decides the look: "1" gives the joined background
						// and the first tab, any other value the refused background and the
						// refused tab (index 2).
						if (data.equals("1")) {
							//接收
							titleLayout.setBackgroundResource(R.drawable.ic_secret_detail_join_title_bg);
							tabContentLayout.setVisibility(View.VISIBLE);
							contentPager.setCurrentItem(0);
						} else {
							//拒绝
							titleLayout.setBackgroundResource(R.drawable.ic_secret_detail_not_join_title_bg);
							tabContentLayout.setVisibility(View.VISIBLE);
							contentPager.setCurrentItem(2);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// The loading dialog is dismissed whether or not the response was accepted or parsed.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			
			// The refresh event is posted after every response, successful or not, so the order
			// list reloads when the user returns.
			EventBus.getDefault().post(new StageStatistic(19, " 参与或拒绝密令之后，返回密令列表时刷新"));
		}

		@Override
		protected String doInBackground(String... params) {
			return submitJoin(params);
		}

		@Override
		protected void onPostExecute(String response) {
			handleJoinResult(response);
		}

		@Override
		protected void onPreExecute() {
			// The three tasks share loadingDialog; each onPreExecute overwrites it, so overlapping
			// tasks can dismiss only the last one shown.
			loadingDialog = DialogManager.getInstance().showDialog(SecretOrderDetailActivity.this);
		}
	}

	/**
	 * Sends the sign-in for (userId, soId) with the stored location fix and, on success, disables
	 * scanning and reveals the member tabs.
	 */
	private class SignOrderTask extends AsyncTask<String, Void, String> {

		protected String submitSign(String... params) {
			// latitude, longitude and address are read on the background thread when the task
			// runs, so they hold whatever the last fix stored.
			return ApiRequests.recordSoLocation(params[0], params[1], latitude, longitude, address);
		}

		protected void handleSignResult(String result) {
			// Dismissed before the response check so it closes even when handleResponseCode
			// rejects the result.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}

			if (SessionManager.getInstance().handleResponseCode(SecretOrderDetailActivity.this, result)) {
				System.out.println("result = "+result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					boolean isSignSuccess = jsonObject.getBoolean("result");
					String msg = jsonObject.getString("msg");	//返回的消息
					
					ToastUtil.showLongToastNoGravity(SecretOrderDetailActivity.this, msg);
					// Only a true "result" disables the scan button; a failed sign-in leaves it
					// enabled for another try.
					if (isSignSuccess) {
						rightButton.setEnabled(false);
						tabContentLayout.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected String doInBackground(String... params) {
			return submitSign(params);
		}

		@Override
		protected void onPostExecute(String response) {
			handleSignResult(response);
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = DialogManager.getInstance().showDialog(SecretOrderDetailActivity.this);
		}
	}
	
	/**
	 * Downloads the voice file to the cache directory and opens the player once the file exists
	 * there.
	 */
	private class VoiceDownloadTask extends AsyncTask<String, Void, String> {
		protected String downloadVoice(String... params) {
			String urlStr = params[0];
			try {
				// voicePath is treated as a path relative to the fixed file server, and the same
				// path names the cached file.
				URL url = new URL("https://files.example:8888/" + urlStr);
				//打开连接
				URLConnection con = url.openConnection();
				//输入流
				InputStream is = con.getInputStream();
				//1k的数据缓冲
				byte[] bs = new byte[1024];
				//读取到的数据长度
				int len;
				//输出的文件流
				OutputStream os = new FileOutputStream(FileUtils2.cacheDir + "/"+ FileUtils2.getFileNameFromPath(urlStr));
				//开始读取
				while ((len = is.read(bs)) != -1) {
					os.write(bs, 0, len);
				}
				//完毕，关闭所有链接
				is.close();
				os.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// On an I/O error the partial cache file is deleted, so the existence check below
				// reports failure instead of playing a truncated file.
				new File(FileUtils2.cacheDir + "/"+ FileUtils2.getFileNameFromPath(urlStr)).delete();
			}
			String state;
			String path = FileUtils2.cacheDir + "/"+ FileUtils2.getFileNameFromPath(urlStr);
			// Success is judged only by whether the cached file now exists: "200" if it does, null
			// if it does not.
			if (FileUtils2.fileExists(path)) {
				 state = "200";
			} else {
				state = null;
			}
			return state;
		}


		@Override
		protected String doInBackground(String... params) {
			return downloadVoice(params);
		}

		@Override
		protected void onPostExecute(String response) {
			handleVoiceResult(response);
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = DialogManager.getInstance().showTipDialog(SecretOrderDetailActivity.this, "加载中, 请稍候...");
		}
		
		protected void handleVoiceResult(String state) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			// The "200" or null state is passed through handleResponseCode like a server response;
			// the player opens only when that check passes and the state is "200".
			if (SessionManager.getInstance().handleResponseCode(SecretOrderDetailActivity.this, state)) {
				if (state.equals("200")) {
					Intent intent = new Intent(SecretOrderDetailActivity.this, VoicePlayActivity.class);
					intent.putExtra("voice_url", FileUtils2.cacheDir + "/"+ FileUtils2.getFileNameFromPath(secretOrder.getVoicePath()));
					intent.putExtra("duration", secretOrder.getVoiceDuration());
					startActivity(intent);
				}
			} else {
				ToastUtil.showShortToastNoGravity(SecretOrderDetailActivity.this, "录音文件加载失败");
			}
		}
		
	}
	
	@Override
	public void onBackPressed() {
		// Always finishes with RESULT_OK and the status flag, so the caller learns whether a join
		// or refuse succeeded here.
		Intent i = new Intent();
		i.putExtra("status", resultStatus);
		setResult(RESULT_OK, i);
		finish();
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs the activity's lifecycle calls forwarded to it; the same holds for pause,
        // save and destroy below.
        mapView.onResume();
    }

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Deactivating on pause stops location updates and frees the client while the screen is
		// not in front.
		deactivate();
	}
	
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map save its own state into the activity's bundle.
        mapView.onSaveInstanceState(outState);
    }
    
    @Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// Covers a client still held at destroy time; after a normal pause deactivate has already
		// nulled it.
		if (locationClient != null) {
			locationClient.onDestroy();
		}
	}
    
}
