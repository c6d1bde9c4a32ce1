/*
 * Shows one customer's visit screen and gates on-site sign-in, sign-out and follow-up actions on
 * the device's distance to that customer. Setup runs in a fixed order: onCreate reads the customer
 * from the intent, initViews3 decides from the owner and the comma-separated extra users whether
 * this user may visit, and LoadVisitTask loads any existing visit record. Only after that load
 * does showNetworkError start positioning. The map then calls activate, and each location fix sets
 * signState and refreshes the sign-in, sign-out and summary panels. SignInTask and SignOutTask
 * post the last fix and merge the reply into the shared visitRecord. finish always hands the
 * customer back as the result.
 */
package com.zenmeza.cn.activity.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.order.AddOrderActivity;
import com.zenmeza.cn.activity.sales.SalesListActivity;
import com.zenmeza.cn.base.BaseBindActivity;
import com.zenmeza.cn.dialog.CustomPhoneDialog;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.entity.Visitrecord;
import com.zenmeza.cn.entity.Visitsummary;
import com.zenmeza.cn.entity.VoucherList;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.util.WebViewHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @title 客户拜访
 * @describe 客户拜访
 *
 **/
@SuppressLint("ResourceAsColor")
public class CustomVisitActivity extends BaseBindActivity implements AMapLocationListener, LocationSource {
	/**
	 * Listener handed over by the map in activate and cleared again in deactivate.
	 */
	private LocationSource.OnLocationChangedListener locationListener;
	private MapView mapView;
	private AMap aMap;
	private AMapLocationClient locationClient;
	private AMapLocationClientOption locationOption;

	private Intent intent = null;
	private Custom custom = null;
	/**
	 * Zero until the first successful fix; the sign tasks send these as strings together with
	 * currentAddress.
	 */
	private double currentLatitude = 0, currentLongitude = 0;
	private String custId = null;
	/**
	 * Allowed radius compared with distance, which is in meters. The intent default of 0 means
	 * only a distance of exactly 0 counts as in range.
	 */
	private double area = 0;
	private String custAddr = null, currentAddress = null;
	/**
	 * Filled from the status load, replaced by the summary screen's result in onActivityResult,
	 * and read by updateSummaryState for its tempSave flag.
	 */
	Visitsummary visitSummary;
	/**
	 * The single record shared by the load, sign-in and sign-out tasks; the non-empty signto and
	 * signout strings mark the visit steps as done.
	 */
	Visitrecord visitRecord;
	private CustomPhoneDialog phoneDialog = null;

	private LinearLayout summaryLayout;
	RelativeLayout signInLayout, signOutLayout;
	RelativeLayout noviceDialogLayout;
	ImageView noviceDialogImage;
	ImageView signInIcon, signOutIcon, signInMapIcon, signOutMapIcon;
	TextView signInText, signInAddress, signOutText, signOutAddress;
	/**
	 * Set in initViews3. When false, the sign buttons stay hidden, positioning is never started
	 * and the gated actions only show a toast.
	 */
	boolean canVisit = true;
	/**
	 * Makes the overlay alignment in alignNoviceDialog run only once per activity, even though a
	 * listener is added on every in-range refresh.
	 */
	boolean hasAlignedDialog = false;
	/**
	 * Customer coordinates as strings; onLocationChanged parses them to measure the distance.
	 */
	private String longitude, latitude;
	private String ownerUserId;
	/**
	 * Static, but reset in onCreate, so each instance starts out of range until its own location
	 * fix sets it. "1" means within the allowed radius and "0" means outside it.
	 */
	private static String signState = "0";
	/**
	 * Meters from the last good fix to the customer, shown in the out-of-range button text.
	 */
	private static float distance = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mapView = new MapView(this);
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		signState = "0";
		distance = 0;
		intent = getIntent();
		// The caller must supply a Custom under "custom"; it is dereferenced on the next line
		// without a check.
		custom = (Custom) intent.getSerializableExtra("custom");
		visitRecord = new Visitrecord();
		custom.setVisitrecord(visitRecord);
		visitSummary = new Visitsummary();
		area = intent.getDoubleExtra("area", 0);
		// initViews3 must run before the task below because it sets custId, which is the task's
		// second parameter.
		initViews3();
		// Without a network the status load is skipped. Because positioning only starts from the
		// load's onPostExecute, the location client is then never activated.
		if(isNetworkAvailable()){
			new LoadVisitTask().execute(userId,custId);
		}

	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_cusdomlist_khbf;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Stopping here destroys and nulls the client, so the next activate builds a new one.
		deactivate();
	}

	@Override
	protected void onDestroy() {
		mapView.onDestroy();
		// The client is already null when onPause ran deactivate first.
		if (locationClient != null) {
			locationClient.onDestroy();
		}
		super.onDestroy();
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setupMyLocation() {
		// Registering this activity as the source and enabling the layer lets the map call
		// activate, which starts positioning.
		aMap.setLocationSource(this);
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);// 设置定位的类型为定位模式

	}

	/**
	 * Binds the views, fills in the customer's name, address and phone, and decides canVisit. With
	 * no phone, the call icon is hidden and never gets a click listener.
	 */
	private void initViews3() {
		noviceDialogLayout = (RelativeLayout) findViewById(R.id.novice_aim_dialog_layout);
		noviceDialogImage = (ImageView) findViewById(R.id.novice_aim_dialog_iv1);

		signInLayout = (RelativeLayout) findViewById(R.id.ll_sign_in);
		signOutLayout = (RelativeLayout) findViewById(R.id.ll_sign_out);

		signInIcon = (ImageView) findViewById(R.id.iv_sign_in);
		signOutIcon = (ImageView) findViewById(R.id.iv_sign_out);
		signInMapIcon = (ImageView) findViewById(R.id.iv_sign_in_map);
		signOutMapIcon = (ImageView) findViewById(R.id.iv_sign_out_map);

		signInText = (TextView) findViewById(R.id.tv_signin);
		signInAddress = (TextView) findViewById(R.id.tv_signin_address);
		signOutText = (TextView) findViewById(R.id.tv_signout);
		signOutAddress = (TextView) findViewById(R.id.tv_signout_address);
		signOutAddress = (TextView) findViewById(R.id.tv_signout_address);

		summaryLayout = (LinearLayout) findViewById(R.id.ll_summary);
		if (custom != null) {
			((EditText) findViewById(R.id.et_userName)).setText(custom.getCustName());
			((TextView) findViewById(R.id.tv_loadwebadress)).setText(custom.getCustAddr());
			String custPhoneStr = custom.getCustPhone();
			if (custPhoneStr != null && custPhoneStr.length() > 0) {
				((TextView) findViewById(R.id.tv_custPhone)).setText(custom.getCustPhone());
				findViewById(R.id.iv_custPhone).setOnClickListener(this);
			} else {
				findViewById(R.id.iv_custPhone).setVisibility(View.GONE);
				((TextView) findViewById(R.id.tv_custPhone)).setHint("暂无");
			}
			longitude = custom.getLongitude();
			latitude = custom.getLatitude();
			custAddr = custom.getCustAddr();
			custId = custom.getCustId();
			ownerUserId = custom.getUserId();
			// Example: an extra user string "12,34" becomes ["12","34"]. Entries are not trimmed,
			// so "12, 34" would hold " 34".
			List<String> exuserId = new ArrayList<String>();
			if(!TextUtils.isEmpty(custom.getExUserId())){
				exuserId.clear();
				String[] exuserIdStr =custom.getExUserId().split(",");
				exuserId.addAll(Arrays.asList(exuserIdStr));
			}
			// The sign buttons show only when the current user is the owner or is listed among the
			// extra users.
			if(!ownerUserId.equals(userId) && !exuserId.contains(userId)){
				canVisit =false;
				signInLayout.setVisibility(View.GONE);
				signOutLayout.setVisibility(View.GONE);
				findViewById(R.id.linetwo).setVisibility(View.GONE);
			}else{
				canVisit =true;
				signInLayout.setVisibility(View.VISIBLE);
				signOutLayout.setVisibility(View.VISIBLE);
				findViewById(R.id.linetwo).setVisibility(View.VISIBLE);
			}
		}

		// Tapping the hint overlay clears the preference, so updateSignInState will not show it
		// again.
		noviceDialogLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppPrefs.setCusdomVisit(CustomVisitActivity.this,false);
				noviceDialogLayout.setVisibility(View.GONE);
			}
		});
		signInLayout.setOnClickListener(this);
		signOutLayout.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.rl_one) {
			makeFocusable(findViewById(R.id.rl_one));
			Intent intent = new Intent(this, AddOrderActivity.class);
			intent.putExtra("flag", "1");
			intent.putExtra("bean", custom);
			startActivity(intent);
		} else if (v.getId() == R.id.rl_two) {
			makeFocusable(findViewById(R.id.rl_two));
			Intent intent = new Intent(this, CustomReportDataActivity.class);
			intent.putExtra("bean", custom);
			startActivity(intent);
		} else if (v.getId() == R.id.l_location || v.getId() == R.id.tv_loadwebadress) {
			Intent i = new Intent(CustomVisitActivity.this, CustomMapActivity.class);
			i.putExtra("location", custAddr);
			i.putExtra("lon", longitude);
			i.putExtra("lat", latitude);
			i.putExtra("flag", "1");
			startActivity(i);
		} else if (v.getId() == R.id.ll_sign_in) {
			// In range: signs in only when no sign-in time exists yet and the network is up. Out
			// of range: opens a map of the customer's position instead.
			if (signState != null && "1".equals(signState)) {
				if (visitRecord!=null && TextUtils.isEmpty(visitRecord.getSignto()) && isNetworkAvailable()) {
					// The String[] passed here becomes the raw task's varargs array, which is why
					// the String[] cast in doInBackground holds.
					new SignInTask().execute(new String[0]);
				}
			} else {
				Intent i = new Intent(CustomVisitActivity.this, CustomVisitMapActivity.class);
				i.putExtra("lon", custom.getLongitude());
				i.putExtra("lat", custom.getLatitude());
				startActivity(i);
			}
		} else if (v.getId() == R.id.ll_sign_out) {
			// A successful sign-out sets visit state "1", so once a sign-in exists this makes
			// further sign-out taps do nothing.
			if(visitRecord != null && StringUtil.isNotEmpty(visitRecord.getSignto()) && "1".equals(custom.getVisitStateStr())){
				return;
			}
			if (signState != null && "1".equals(signState)) {
				if(isNetworkAvailable()){
					new SignOutTask().execute(new String[0]);
				}
			} else {
				ToastUtil.showLongToast(this, "目前无法签退");
			}

		} else if (v.getId() == R.id.ll_summary || v.getId() == R.id.tv_visitsummary) {

			// Request code 0 is the one onActivityResult checks for the returned summary.
			if (visitRecord != null && StringUtil.isNotEmpty(visitRecord.getSignto()) && StringUtil.isNotEmpty(visitRecord.getSignout())) {
				Intent i = new Intent(CustomVisitActivity.this, VisitSummaryActivity.class);
				i.putExtra("visitsummary", visitSummary);
				i.putExtra("custom", custom);
				i.putExtra("visitrecordId", visitRecord.getVisitrecordId());
				startActivityForResult(i, 0);
			} else {
				ToastUtil.showLongToast(this, "请先签退再录入拜访总结");
			}

		} else if (v.getId() == R.id.ll_custPhone || v.getId() == R.id.tv_custPhone
				|| v.getId() == R.id.iv_custPhone) {
			String customPhone = custom.getCustPhone();
			if (customPhone != null && !"".equals(customPhone)) {
				showCallDialog(custom);
			}
		} else if (v.getId() == R.id.rl_three) {
			if(canVisit){
				if (signState != null && "1".equals(signState)) {
					if (visitRecord != null && StringUtil.isNotEmpty(visitRecord.getSignto())) {
						Intent intent = new Intent(this, SalesListActivity.class);
						intent.putExtra("bean", custom);
						startActivity(intent);
					} else {
						ToastUtil.showLongToast(this, "客户现场签到后才能进行此操作");
					}
				} else {
					ToastUtil.showLongToast(this, "客户现场签到后才能进行此操作");
				}

			}else{
				ToastUtil.showLongToast(this, "客户现场签到后才能进行此操作");
			}


		} else if (v.getId() == R.id.ll_six) {
			if(canVisit){
				if (signState != null && "1".equals(signState)) {
					if (visitRecord != null && StringUtil.isNotEmpty(visitRecord.getSignto())) {
						Intent intent = new Intent(this, ExhibitCheckActivity.class);
						intent.putExtra("bean", custom);
						startActivity(intent);
					} else {
						ToastUtil.showLongToast(this, "客户现场签到后才能进行此操作");
					}
				} else {
					ToastUtil.showLongToast(this, "客户现场签到后才能进行此操作");
				}

			}else{
				ToastUtil.showLongToast(this, "客户现场签到后才能进行此操作");
			}


		} else if (v.getId() == R.id.ll_seven) {
			if(canVisit){
				if (signState != null && "1".equals(signState)) {
					if (visitRecord != null && StringUtil.isNotEmpty(visitRecord.getSignto())) {
						Intent intent = new Intent(this,CustomCompleteActivity.class);
						intent.putExtra("bean", custom);
						startActivity(intent);
					} else {
						ToastUtil.showLongToast(this, "客户现场签到后才能进行此操作");
					}
				} else {
					ToastUtil.showLongToast(this, "客户现场签到后才能进行此操作");
				}

			}else{
				ToastUtil.showLongToast(this, "客户现场签到后才能进行此操作");
			}


		} else if (v.getId() == R.id.ll_four) {

			makeFocusable(findViewById(R.id.ll_four));
			Intent intent = new Intent(this,CustomStocktakingActivity.class);
			intent.putExtra("bean", custom);
			startActivity(intent);

		}
	}

	private void showNetworkError() {
		// Does nothing for users who may not visit. Otherwise a passing network check starts
		// positioning, and a failing one greys both buttons with a network message.
		if(canVisit){
			if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
				setupMyLocation();
			} else {
				signInLayout.setBackgroundResource(R.drawable.btn_customhavevisit_bg);
				signOutLayout.setBackgroundResource(R.drawable.btn_customhavevisit_bg);
				signInText.setText("请检查您的网络连接");
				signInText.setTextColor(getResources().getColor(R.color.white));
				signInText.setVisibility(View.VISIBLE);
				signInAddress.setVisibility(View.GONE);
				signInIcon.setVisibility(View.INVISIBLE);
				signOutText.setText("请检查您的网络连接");
				signOutText.setTextColor(getResources().getColor(R.color.white));
				signOutText.setVisibility(View.VISIBLE);
				signOutAddress.setVisibility(View.GONE);
				signOutIcon.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Fetches the existing visit record for (userId, custId) and copies its sign-in, sign-out and
	 * summary fields into visitRecord and visitSummary.
	 */
	public class LoadVisitTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				// Any exception leaves result null, which is then passed to handleResponseCode.
				result = ApiRequests.queryCustomerVisitStatus(params[0], params[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		protected void onPreExecute() {
			showLoadingDialog();
		};

		protected void onPostExecute(String result) {

			dismissProgressDialog();
			// When the response check fails nothing further runs, including the location start in
			// showNetworkError.
			if (!SessionManager.getInstance().handleResponseCode(CustomVisitActivity.this, result)) {
			} else {
				try {
					JSONObject jo = new JSONObject(result);
					if (jo.getBoolean("result")) {
						if (!TextUtils.isEmpty(jo.getString("data"))) {
							// getString throws JSONException for any missing key. That ends
							// parsing, but the fields already set stay, and the two calls after
							// the catch still run.
							JSONObject data = new JSONObject(jo.getString("data"));
							visitRecord.setVisitrecordId(data.getString("visitrecordId"));
							visitRecord.setSignto(data.getString("signto"));
							visitRecord.setTolocation(data.getString("tolocation"));
							visitRecord.setSignout(data.getString("signout"));
							visitRecord.setTolatitude(data.getString("tolatitude"));
							visitRecord.setTolongitude(data.getString("tolongitude"));
							visitRecord.setOutlatitude(data.getString("outlatitude"));
							visitRecord.setOutlongitude(data.getString("outlongitude"));
							visitRecord.setOutlocation(data.getString("outlocation"));

							// getJSONObject throws for a missing or non-object summary, which
							// skips the summary parsing while keeping the record fields.
							if(data.getJSONObject("visitsummary")!=null){
								JSONObject summary = (JSONObject) data.get("visitsummary");
								visitSummary.setCreateTime(summary.getString("createTime"));
								visitSummary.setCreateUser(summary.getString("createUser"));
								visitSummary.setCustId(summary.getString("custId"));
								visitSummary.setDynthumb(summary.getString("dynthumb"));
								visitSummary.setSummaryContent(summary.getString("summaryContent"));
								visitSummary.setSummaryId(summary.getString("summaryId"));
								visitSummary.setTempSave(summary.getInt("tempSave"));
								visitSummary.setVisitrecordId(summary.getString("visitrecordId"));
								visitSummary.setVoiceDuration(summary.getString("voiceDuration"));
								visitSummary.setVoicePath(summary.getString("voicePath"));
								visitSummary.setVoiceSize(summary.getString("voiceSize"));
								visitSummary.setFollowTime(summary.getString("followTime"));
								visitSummary.setRemindTxt(summary.getString("remindTxt"));
								visitSummary.setRemindId(summary.getString("remindId"));


								// The voucher list arrives as a JSON array and is read through its
								// string form; each path is trimmed.
								JSONArray jsonarray = new JSONArray(summary.getString("voucherList"));
								List<VoucherList> list_vo = new ArrayList<VoucherList>();
								for(int i=0;i<jsonarray.length();i++){
									VoucherList vo = new VoucherList();
									JSONObject j_e = jsonarray.getJSONObject(i);
									vo.setCreateTime(j_e.getString("createTime"));
									vo.setPath(j_e.getString("path").trim());
									vo.setSummaryId(j_e.getString("summaryId"));
									vo.setUserId(j_e.getString("userId"));
									vo.setVoucherId(j_e.getString("voucherId"));
									list_vo.add(vo);
								}
								visitSummary.setVoucherList(list_vo);
								// The summary is attached to the record only after every voucher
								// has parsed.
								visitRecord.setVisitsummary(visitSummary);
							}


						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs even after a parse error, so positioning starts with whatever record state
				// was reached.
				custom.setVisitrecord(visitRecord);
				showNetworkError();
			}
		};

	}

	@Override
	public void finish() {
		// Every exit returns RESULT_OK with the possibly updated customer, so callers see sign-in,
		// sign-out and visit-count changes.
		Intent intent = new Intent();
		intent.putExtra("bean", custom);
		setResult(RESULT_OK, intent);
		super.finish();
	}

	/**
	 * Three states. Signed in: a grey button showing the sign-in location. In range: the active
	 * button, plus the hint overlay when the preference is set and the user may visit. Out of
	 * range: the map-style button showing the distance in km.
	 */
	private void updateSignInState() {
		if (visitRecord != null && StringUtil.isNotEmpty(visitRecord.getSignto())) {
			signInLayout.setBackgroundResource(R.drawable.btn_customhavevisit_bg);
			signInAddress.setTextColor(getResources().getColor(R.color.color_999999));
			signInAddress.setText(visitRecord.getTolocation());
			signInAddress.setVisibility(View.VISIBLE);
			signInText.setVisibility(View.GONE);
			signInIcon.setVisibility(View.INVISIBLE);
			signInMapIcon.setVisibility(View.INVISIBLE);
		} else {
			signInText.setTextColor(getResources().getColor(R.color.white));
			signInAddress.setVisibility(View.GONE);
			signInText.setVisibility(View.VISIBLE);
			if (signState != null && "1".equals(signState)) {
				signInLayout.setBackgroundResource(R.drawable.btn_customvisit_bg);
				signInText.setVisibility(View.VISIBLE);
				signInIcon.setVisibility(View.VISIBLE);
				signInText.setText("拜访签到");
				signInMapIcon.setVisibility(View.INVISIBLE);
				// Adds a pre-draw listener on each call; hasAlignedDialog limits the actual
				// positioning to the first one.
				alignNoviceDialog(signInLayout);
				if(AppPrefs.isCusdomVisit(CustomVisitActivity.this)){
					if(canVisit){
						noviceDialogLayout.setVisibility(View.VISIBLE);
					}else{
						noviceDialogLayout.setVisibility(View.GONE);
					}
				}else{
					noviceDialogLayout.setVisibility(View.GONE);
				}
			} else {
				signInMapIcon.setVisibility(View.VISIBLE);
				signInLayout.setBackgroundResource(R.drawable.btn_customvisit_bg_map);
				signInIcon.setVisibility(View.INVISIBLE);
				signInText.setText("距离客户" + WebViewHelper.formatKilometers(distance) + "km");
			}
		}
	}

	/**
	 * Signed out: grey with the sign-out location. Signed in but not out: active in range,
	 * otherwise the distance. Not yet signed in: a disabled grey label.
	 */
	private void updateSignOutState() {
		if (visitRecord != null && StringUtil.isNotEmpty(visitRecord.getSignout())) {
			signOutLayout.setBackgroundResource(R.drawable.btn_customhavevisit_bg);
			signOutAddress.setTextColor(getResources().getColor(R.color.color_999999));
			signOutAddress.setText(visitRecord.getOutlocation());
			signOutAddress.setVisibility(View.VISIBLE);
			signOutText.setVisibility(View.GONE);
			signOutIcon.setVisibility(View.INVISIBLE);
			signOutMapIcon.setVisibility(View.INVISIBLE);
		} else {
			signOutText.setVisibility(View.VISIBLE);
			signOutAddress.setVisibility(View.GONE);
			if (visitRecord != null && StringUtil.isNotEmpty(visitRecord.getSignto())) {
				signOutText.setTextColor(getResources().getColor(R.color.white));
				signOutIcon.setVisibility(View.INVISIBLE);
				if (signState != null && "1".equals(signState)) {
					signOutIcon.setVisibility(View.VISIBLE);
					signOutLayout.setBackgroundResource(R.drawable.btn_customvisit_bg);
					signOutText.setText("拜访签退");
				} else {
					signOutMapIcon.setVisibility(View.VISIBLE);
					signOutLayout.setBackgroundResource(R.drawable.btn_customvisit_bg_map);
					signOutText.setText("距离客户" + WebViewHelper.formatKilometers(distance) + "km");
				}
			} else {
				signOutLayout.setBackgroundResource(R.drawable.btn_customhavevisit_bg);
				signOutText.setText("拜访签退");
				signOutText.setTextColor(getResources().getColor(R.color.color_999999));
				signOutIcon.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * The summary entry shows only after both sign-in and sign-out. tempSave 0 hides it, 1 shows
	 * it marked as entered, and null or any other value shows it plain.
	 */
	private void updateSummaryState() {
		if (visitRecord != null && StringUtil.isNotEmpty(visitRecord.getSignto()) && StringUtil.isNotEmpty(visitRecord.getSignout())) {
			if (visitSummary.getTempSave()!=null && visitSummary.getTempSave() == 0) {
				summaryLayout.setVisibility(View.GONE);
			} else if (visitSummary.getTempSave()!=null && visitSummary.getTempSave() == 1) {// 已录入拜访总结
				summaryLayout.setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.tv_visitsummary)).setText("(拜访总结已录入)");
			} else {
				summaryLayout.setVisibility(View.VISIBLE);
			}
		} else {
			summaryLayout.setVisibility(View.GONE);
		}
	}

	@SuppressWarnings("unchecked")
	private class SignInTask extends AsyncTask {
		protected void onPreExecute() {
			showProgressDialog("正在签到...");
		};

		@Override
		protected Object doInBackground(Object[] params) {
			return request((String[]) params);
		};

		@Override
		protected void onPostExecute(Object result) {
			handleResponse((String) result);
		};

		protected String request(String... params) {
			String result = null;
			try {
				// Uses the coordinates and address from the most recent successful fix; before any
				// fix these are 0 and null.
				result = ApiRequests.recordVisitArrival(userId,currentAddress, custId, String.valueOf(currentLongitude), String.valueOf(currentLatitude));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void handleResponse(String result) {
			dismissProgressDialog();
			if (!SessionManager.getInstance().handleResponseCode(CustomVisitActivity.this, result)) {
				return;
			}
			try {
				JSONObject mJsonlistJo = new JSONObject(result);
				if (mJsonlistJo.getBoolean("result")) {
					// Skips merging when data is empty or the literal text "null", but still
					// refreshes the panels and shows the server message.
					if (StringUtil.isNotEmpty(mJsonlistJo.getString("data")) && !mJsonlistJo.getString("data").equals("null")) {
						JSONObject data = new JSONObject(mJsonlistJo.getString("data"));
						visitRecord.setVisitrecordId(data.getString("visitrecordId"));
						visitRecord.setSignto(data.getString("signto"));
						visitRecord.setTolocation(data.getString("tolocation"));

					}

					// All three panels are refreshed because a sign-in also enables sign-out and
					// can change the summary's visibility.
					updateSignInState();
					updateSignOutState();
					updateSummaryState();
					ToastUtil.showLongToast(CustomVisitActivity.this, mJsonlistJo.getString("msg"));
				} else {
					ToastUtil.showLongToast(CustomVisitActivity.this, mJsonlistJo.getString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressWarnings("unchecked")
	private class SignOutTask extends AsyncTask {
		protected void onPreExecute() {
			showProgressDialog("正在签退...");
		};

		@Override
		protected Object doInBackground(Object[] params) {
			return request((String[]) params);
		};

		@Override
		protected void onPostExecute(Object result) {
			handleResponse((String) result);
		};

		protected String request(String... params) {
			String result = null;
			try {
				// The visit record id comes from the status load or from a sign-in reply.
				result = ApiRequests.recordVisitDeparture(userId,custId, visitRecord.getVisitrecordId(), currentAddress, String.valueOf(currentLongitude), String.valueOf(currentLatitude));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void handleResponse(String result) {
			dismissProgressDialog();
			if (!SessionManager.getInstance().handleResponseCode(CustomVisitActivity.this, result)) {
				return;
			}
			try {
				JSONObject mJsonlistJo = new JSONObject(result);
				if (mJsonlistJo.getBoolean("result")) {
					if (StringUtil.isNotEmpty(mJsonlistJo.getString("data")) && !mJsonlistJo.getString("data").equals("null")) {
						JSONObject data = new JSONObject(mJsonlistJo.getString("data").toString());
						visitRecord.setVisitrecordId(data.getString("visitrecordId"));
						visitRecord.setSignout(data.getString("signout"));
						visitRecord.setOutlocation(data.getString("outlocation"));
						// Marks the visit as finished; onClick uses this to ignore later sign-out
						// taps.
						custom.setVisitStateStr("1");
					}

					updateSignInState();
					updateSignOutState();
					updateSummaryState();
					ToastUtil.showLongToast(CustomVisitActivity.this, mJsonlistJo.getString("msg"));
				} else {
					ToastUtil.showLongToast(CustomVisitActivity.this, mJsonlistJo.getString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void showCallDialog(final Custom customInfo) {
		// The dialog is created once and reused; the window settings and click listener are
		// applied again on each call.
		if (phoneDialog == null) {
			phoneDialog = new CustomPhoneDialog(this, R.style.popup_dialog_style);
		}

		Window dialogWindow = phoneDialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		WindowManager m = ((WindowManager) getSystemService(Context.WINDOW_SERVICE));
		dialogWindow.setWindowManager(m, null, null);
		phoneDialog.setCanceledOnTouchOutside(true);

		dialogWindow.setWindowAnimations(R.style.ContactAnimationPreview);

		phoneDialog.show();
		phoneDialog.setCallText(customInfo.getCustPhone());
		phoneDialog.setMessageText(customInfo.getCustPhone());

		phoneDialog.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {

				case R.id.dialog_call:
					Intent intent = new Intent();
					// DIAL only opens the dialer with the number filled in; it does not place the
					// call.
					intent.setAction("android.intent.action.DIAL");
					intent.setData(Uri.parse("tel:" + customInfo.getCustPhone()));
					startActivity(intent);
					phoneDialog.dismiss();
					break;

				case R.id.dialog_message:
					Intent smsIntent = new Intent();
					smsIntent.setAction("android.intent.action.SENDTO");
					// SENDTO with an smsto URI opens a messaging app addressed to the customer's
					// phone.
					smsIntent.setData(Uri.parse("smsto:" + customInfo.getCustPhone()));
					startActivity(smsIntent);
					phoneDialog.dismiss();
					break;

				case R.id.dialog_cancle:
					phoneDialog.dismiss();
					break;
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == 0) {
			custom = (Custom) data.getSerializableExtra("bean");
			custom.setVisitNum(custom.getVisitNum() + 1);
			// Replacing the field lets updateSummaryState read the new tempSave value.
			visitSummary = (Visitsummary) data.getSerializableExtra("customVisitBean");
			custom.getVisitrecord().setVisitsummary(visitSummary);
			updateSummaryState();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void makeFocusable(View v) {
		// Both flags are set so the tapped row can hold focus in touch mode too.
		v.setFocusable(true);
		v.setFocusableInTouchMode(true);
	}

	/**
	 * Places the hint image just above the given button on its first pre-draw. Returning true lets
	 * drawing continue.
	 */
	private void alignNoviceDialog(final View ll_seven) {
			ll_seven.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					if (!hasAlignedDialog) {
						int screenW = getWindowManager().getDefaultDisplay().getWidth();
						int[] scanLocation = new int[2];
						ll_seven.getLocationOnScreen(scanLocation);
						int viewH = ll_seven.getMeasuredHeight();
						int h = noviceDialogImage.getHeight();
						hasAlignedDialog = true;
						// Example: the button at y 1500 with height 150 and an image of height 300
						// gives a top of 1500 - (300 - 150) - 28 = 1322. Left is the gap from the
						// button's right edge to the screen edge.
						setNoviceDialogTopMargin(screenW - ( ll_seven.getMeasuredWidth() + scanLocation[0]), scanLocation[1] - (h - viewH) - 28);
					}
					return true;
				}
			});

	}

	private void setNoviceDialogTopMargin(int left, int top) {
		// Only the top margin is applied; the left argument is not used.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) noviceDialogImage.getLayoutParams();
		params.topMargin = top;
		noviceDialogImage.setLayoutParams(params);
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		locationListener = listener;
		if (locationClient == null) {
			locationClient = new AMapLocationClient(this);
			locationOption = new AMapLocationClientOption();
			// 设置定位监听
			locationClient.setLocationListener(this);
			// 设置为高精度定位模式
			locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			// 设置定位参数
			locationOption.setGpsFirst(true);// 设置优先使用GPS定位
			locationOption.setNeedAddress(true);// 设置定位结果包含地址信息
			locationClient.setLocationOption(locationOption);

			// 设置定位最小间隔为60秒
			locationOption.setInterval(1000 * 60L);
			locationClient.startLocation();
			// Dismissed by the first onLocationChanged call, whether or not it succeeds.
			showProgressDialog("正在获取位置...");
		}
	}

	@Override
	public void deactivate() {
		// Clearing the client lets the next activate start a fresh one.
		locationListener = null;
		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.onDestroy();
		}
		locationClient = null;
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		dismissProgressDialog();
		if (aLocation != null && aLocation.getErrorCode() == 0) {
			currentLatitude = aLocation.getLatitude();
			currentLongitude = aLocation.getLongitude();
			currentAddress = aLocation.getAddress();
			// 计算两点之间的距离
			distance = AMapUtils.calculateLineDistance(new LatLng(currentLatitude, currentLongitude), new LatLng(
					StringUtil.parseDoubleSafe(latitude), StringUtil.parseDoubleSafe(longitude)));

			Logger.logError(tag, "distance " + distance + "area = " + area + " distance >= 0" + (distance >= 0));
			// A distance exactly equal to the radius still counts as in range.
			if (distance > area) {
				signState = "0";
			} else {
				signState = "1";
			}
			updateSignInState();
			updateSignOutState();
			updateSummaryState();
		} else {
			// A failed fix greys both buttons but leaves signState untouched, so clicks follow the
			// last good fix.
			signInLayout.setBackgroundResource(R.drawable.btn_customhavevisit_bg);
			signOutLayout.setBackgroundResource(R.drawable.btn_customhavevisit_bg);
			signInText.setText("无法获取经纬度信息");
			signInText.setTextColor(getResources().getColor(R.color.white));
			signInText.setVisibility(View.VISIBLE);
			signInAddress.setVisibility(View.GONE);
			signInIcon.setVisibility(View.INVISIBLE);
			signOutText.setText("无法获取经纬度信息");
			signOutText.setTextColor(getResources().getColor(R.color.white));
			signOutText.setVisibility(View.VISIBLE);
			signOutAddress.setVisibility(View.GONE);
			signOutIcon.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The map view keeps its own state in the same bundle that onCreate passes back to it.
		mapView.onSaveInstanceState(outState);
	}

}
