/*
 * Lets the user pick a sign-in point on an AMap map, set a radius around it and save it to the
 * server. The chosen place lives in the address, latitude, longitude, city and province fields,
 * which are overwritten by whichever source reports last: the device fix in onLocationChanged, the
 * reverse geocode of the camera centre in onRegeocodeSearched, or the search screen's result in
 * onActivityResult. Each of these redraws one marker and a circle through showSignRange, using the
 * radius held in distance. saveSignPlace validates the fields and copies them into signPoint.
 * SaveSignPointTask then posts signPoint, announces success on the EventBus and closes the screen.
 */
package com.zenmeza.cn.activity.setting;

import de.greenrobot.event.EventBus;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseBindActivity;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.SignPointBean;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.CrashReporter;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.util.WebViewHelper;
import com.zenmeza.cn.util.Logger;

import org.json.JSONObject;

/**
 *          常用签到点设置
 **/
public class AddSystemCommonSignActivity extends BaseBindActivity implements
		AMapLocationListener, AMap.OnCameraChangeListener, LocationSource {
	@Bind(R.id.title_save) Button titleSave;
	@Bind(R.id.point_name) EditText pointName;
	@Bind(R.id.point_distance) EditText pointDistance;
	@Bind(R.id.unit) TextView unit;
	@Bind(R.id.point_address) TextView pointAddress;
	// 地图相关
	@Bind(R.id.mapView) MapView mMapView;
	@Bind(R.id.tv_error) TextView tvError;
	/************** 地图相关数据 *******************/
	private AMap aMap = null;
	/**
	 * Handed over by the map in activate; onLocationChanged ignores fixes while it is null, so
	 * late callbacks after deactivate do nothing.
	 */
	private LocationSource.OnLocationChangedListener locationListener;
	private AMapLocationClient locationClient;
	private AMapLocationClientOption locationOption;
	BitmapDescriptor markerIcon;
	private GeocodeSearch geocodeSearch;
	private String address = null;
	/**
	 * Zero in either coordinate means no place has been chosen yet, and saveSignPlace refuses to
	 * save in that case.
	 */
	private double longitude = 0;
	private double latitude = 0;
	/**
	 * Radius in metres kept as the typed text; it is both the circle radius and the saved value,
	 * so it is parsed at each use.
	 */
	private String distance = "300"; // 范围默认
	private String province = "";
	private String city;
	SignPointBean signPoint;

	public static void start(Context context) {
		Intent starter = new Intent(context, AddSystemCommonSignActivity.class);
		context.startActivity(starter);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_add_system_common;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// MapView needs the activity lifecycle forwarded; onCreate must run before getMap, and the
		// resume, pause, save and destroy overrides below forward the rest.
		mMapView.onCreate(savedInstanceState);
		if (aMap == null) {
			aMap = mMapView.getMap();
		}
		markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.loc_red_gao);
		pointDistance.setText(distance);
		// Offline, the map is hidden and no location is requested, but the geocoder and listeners
		// below are still set up.
		if (isNetworkAvailable()) {
			if (locationClient == null) {
				initMap();
			} else {
				locationClient.startLocation();
			}
		} else {
			tvError.setVisibility(View.VISIBLE);
			tvError.setText(R.string.network_error);
			mMapView.setVisibility(View.GONE);
		}
		//初始化地址解析
		geocodeSearch = new GeocodeSearch(AddSystemCommonSignActivity.this);
		geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
			// 逆地理编码查询
			@Override
			public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
				dismissProgressDialog();
				// A failed or empty reverse geocode leaves the previous place untouched; the
				// dialog is closed first so it never stays up.
				if (result == null || result.getRegeocodeQuery() == null || result.getRegeocodeAddress() == null) {
					return;
				}
				LatLonPoint latLonPoint = result.getRegeocodeQuery().getPoint();
				LatLng lng = new LatLng(latLonPoint.getLatitude(),latLonPoint.getLongitude());
				address = result.getRegeocodeAddress().getFormatAddress();
				latitude = lng.latitude;
				longitude = lng.longitude;
				city = result.getRegeocodeAddress().getCity();
				province = result.getRegeocodeAddress().getProvince();
				// 显示签到范围设置
				showSignRange(lng,StringUtil.parseDoubleSafe(distance),false);
				pointAddress.setText(address);
				Logger.logError(tag, "onRegeocodeSearched lat1=" + latitude + " lon1=" + longitude + "---" + address);
			}

			@Override
			public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
			}
		});
		aMap.setOnCameraChangeListener(this);
		pointDistance.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				distance = s.toString().trim();
				// Empty or non-positive input leaves the old circle on the map; typing "500"
				// redraws a 500 m circle around the current point and zooms to the level computed
				// from 500.
				if (StringUtil.parseDoubleSafe(distance) > 0) {
					LatLng lng = new LatLng(latitude,longitude);
					showSignRange(lng, StringUtil.parseDoubleSafe(distance), true);
				}
			}
		});
		aMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {
			@Override
			public void onTouch(MotionEvent motionEvent) {
				// Touching the map re-attaches the camera listener that onActivityResult removes,
				// so dragging resumes picking the point from the map centre.
				aMap.setOnCameraChangeListener(AddSystemCommonSignActivity.this);
			}
		});
	}

	private void showSignRange(LatLng lng,double d, boolean isMapZoom) {
		// 显示签到范围设置
		aMap.clear();
		addSignMarker(lng);
		aMap.addCircle(new CircleOptions().center(lng)
				.radius(d)
				.strokeColor(Color.BLUE)
				.fillColor(Color.argb(50, 1, 1, 1))
				.strokeWidth(3));
		if (isMapZoom) {
			// The zoom level depends only on the radius; the camera is centred on the point.
			int zoomLv = WebViewHelper.computeZoomLevel(d, false);
			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(lng, zoomLv));
			Logger.logError(tag, "zoomLv =" + zoomLv);
		}
	}

	@Override
	@OnClick({R.id.title_save, R.id.btn_request, R.id.btn_search})
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_save: // 保存 签到点信息
			saveSignPlace();
			break;
		case R.id.btn_request: // 重新定位
			// With no client, initMap registers the location source again, which leads the map to
			// call activate and build a new client; otherwise the existing client is restarted.
			if (locationClient == null) {
				initMap();
			} else {
				locationClient.startLocation();
				showProgressDialog("定位中...");
			}
			break;
		case R.id.btn_search: // 地点搜索
			SystemCommonSignSearchActivity.start(context, longitude, latitude, address, distance,city);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Request code 10 is the only one handled; missing coordinate extras become 0, which
			// saveSignPlace later rejects.
			case 10:
				try {
					double db_latitude = data.getDoubleExtra("latitude", 0);
					double db_longitude = data.getDoubleExtra("longitude", 0);
					LatLng lng = new LatLng(db_latitude, db_longitude);
					address = data.getStringExtra("address");
					String title = data.getStringExtra("title");
					city = data.getStringExtra("city");
					province = data.getStringExtra("province");
					latitude = lng.latitude;
					longitude = lng.longitude;
					pointAddress.setText(address);
					pointName.setText(title);
					pointName.setSelection(pointName.getText().toString().length());
					// Detaching the camera listener stops the zoom below from triggering a reverse
					// geocode that would replace the searched address with the one for the map
					// centre.
					aMap.setOnCameraChangeListener(null);
					showSignRange(lng,StringUtil.parseDoubleSafe(distance), true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	private void addSignMarker(LatLng latLng){
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position(latLng);
		markerOptions.draggable(true);
		markerOptions.icon(markerIcon);
		aMap.addMarker(markerOptions);
	}

	private void initMap() {
		// Registering this as the location source and enabling the location layer makes the map
		// call activate, where the client is built and started.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
		aMap.getUiSettings().setScaleControlsEnabled(true);
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		// 设置定位的类型为定位模式 ，可以由定位、跟随或地图根据面向方向旋转几种
		aMap.setMyLocationType(1);
			// Until a fix arrives, the camera shows AppConstants.DEFAULT_LOCATION at zoom 17.
			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
					new LatLng(AppConstants.DEFAULT_LOCATION.getLatitude(), AppConstants.DEFAULT_LOCATION.getLongitude()), 17));
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		locationListener = listener;
		// Only the first activation after creation or deactivate builds and starts a client; a
		// repeated call just replaces the listener.
		if (locationClient == null) {
			locationClient = new AMapLocationClient(this);
			locationOption = new AMapLocationClientOption();
			locationClient.setLocationListener(this);// 设置定位监听
			locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			locationOption.setGpsFirst(true);
			locationOption.setNeedAddress(true);
			locationClient.setLocationOption(locationOption); // 设置定位参数
			locationOption.setInterval(2000); // 设置发送定位请求的时间间隔
			locationClient.startLocation();
			showProgressDialog("定位中...");
		}
	}

	@Override
	public void deactivate() {
		locationListener = null;
		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.onDestroy();
		}
		// Nulling the client lets the next activate or the relocate button build a fresh one.
		locationClient = null;
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		LatLonPoint latLonPoint = new LatLonPoint(cameraPosition.target.latitude,cameraPosition.target.longitude);
		// Asks for the address within 200 m of the camera centre; the answer arrives
		// asynchronously in onRegeocodeSearched.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		geocodeSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (locationListener != null && amapLocation != null) {
			dismissProgressDialog();
			if (amapLocation.getErrorCode() == 0) { //定位成功回调信息，设置相关消息
				// One good fix is enough: stopping the client keeps later updates from moving the
				// point.
				locationClient.stopLocation();
				address = amapLocation.getAddress();
				city = amapLocation.getCity();
				province = amapLocation.getProvince();
				pointAddress.setText(address);
				longitude = amapLocation.getLongitude();
				latitude = amapLocation.getLatitude();
				// The length checks drop a zero coordinate, since String.valueOf(0.0) is "0.0",
				// three characters, while 116.4 passes with five; the circle is drawn only with a
				// non-empty address.
				if (String.valueOf(longitude).length() > 3 && String.valueOf(latitude).length() > 3 && address != null && address.length() > 0) {
					showSignRange(new LatLng(latitude, longitude), StringUtil.parseDoubleSafe(distance), true);
				}
			} else {
				CrashReporter.sendErrorReport(context, tag + "定位失败location Error, ErrCode:" + amapLocation.getErrorCode() + ", errInfo:" + amapLocation.getErrorInfo());
				ToastUtil.showShortToastNoGravity(context, "网络繁忙,暂时无法获取到您的当前位置");
				Log.e("AmapError", "location Error, ErrCode:" + amapLocation.getErrorCode() + ", errInfo:" + amapLocation.getErrorInfo());
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		if (locationClient != null) {
			locationClient.onDestroy();
		}
		super.onDestroy();
	}

	private void saveSignPlace() {
		String smName = pointName.getText().toString().trim();
		if (TextUtils.isEmpty(smName)) {
			showToast("请输入签到点名称！");
			return;
		}
		distance = pointDistance.getText().toString().trim();
		if (TextUtils.isEmpty(distance)) {
			showToast("请设置签到范围！");
			return;
		}
		// Checks run in this order and the first failure shows a toast and stops; a radius that
		// parses to 0 or less is refused.
		if (StringUtil.parseIntSafe(distance) <= 0) {
			showToast("签到范围格式不正确！");
			return;
		}
		// A location must have come from a fix, a map move or a search.
		if (TextUtils.isEmpty(address) || longitude == 0 || latitude == 0) {
			showToast("位置信息不能为空！");
			return;
		}
		signPoint = new SignPointBean();
		signPoint.placeName = smName;
		signPoint.address = address;
		signPoint.longitude = "" + longitude;
		signPoint.latitude = "" + latitude;
		signPoint.distance = distance;
		signPoint.province = province;
		signPoint.city = city;
		//保存到服务器上面
		if (isNetworkAvailable()) {
			new SaveSignPointTask().execute(userId);
		}
	}

	/**
	 * Saves off the main thread with userId as the only parameter and reads signPoint from the
	 * activity, so signPoint must be filled before execute.
	 */
	class SaveSignPointTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("正在保存，请稍后...");
		}

		@Override
		protected String doInBackground(String... params) {
			return saveSignPoint(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onSaveResult(result);
		}
		protected String saveSignPoint(String... params) {
			return ApiRequests.saveSignPlace(params[0], signPoint);
		}
		protected void onSaveResult(String result) {
			dismissProgressDialog();
			try {
				// The JSON body is read only when handleResponseCode accepts the response; "msg"
				// is shown, and "result" true refreshes the list through a StageStatistic event
				// with code 51 and closes the screen, while any parse error is printed and the
				// screen stays open.
				if (SessionManager.getInstance().handleResponseCode(context, result)) {
					JSONObject myJsonObject = new JSONObject(result);
					String msg = myJsonObject.getString("msg");
					showToast(msg);
					boolean status = myJsonObject.getBoolean("result");
					if (status) {
						EventBus.getDefault().post(new StageStatistic(51, "刷新常用签到点列表"));
						finish();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
