/*
 * Shows an AMap map for either viewing or picking a customer's location, chosen by the "flag"
 * extra: "1" only marks the passed point, and any other value lets the user pick. In picking mode
 * the starting point is the passed coordinates or a fresh device fix. After that, each finished
 * camera move reverse-geocodes the screen centre. A keyword search opens CustomSearchMapActivity,
 * and its result re-centres the map. The location callback, the geocoder callback and
 * onActivityResult all write the shared lat, lon, location, city and province fields, and the save
 * click returns them to the caller.
 */
package com.zenmeza.cn.activity.custom;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.zenmeza.cn.R;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.CrashReporter;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.util.WebViewHelper;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.widget.MyCenterPoint;

/**
 * 高德地图
 * 
 */
public class CustomMapActivity extends BaseActivity implements AMapLocationListener,AMap.OnCameraChangeListener,LocationSource {
	private AMap aMap;
	private MapView mapView;
	private String address = null;
	EditText addressEdit = null;
	User user = null;
	private Intent intent = null;
	/**
	 * Picked coordinates; 0.0 counts as unset in setupMap and onActivityResult.
	 */
	double lon = 0.0;// 经度
	double lat = 0.0;// 纬度
	/**
	 * Set only from a successful device fix; the save click falls back to these when the picked
	 * fields fail its checks.
	 */
	double locationLon = 0.0;// 经度
	double locationLat = 0.0;// 纬度
	private String location = null;

	/**
	 * "1" selects view-only mode; any other value, including null, selects picking mode.
	 */
	private String flag = "";
	private Button saveButton = null;
	private Button requestButton = null;
	private TextView errorContent, bottomText;
	private BitmapDescriptor markerIcon;
	private OnLocationChangedListener mListener;
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;
	private MyCenterPoint centerPoint;

	private Button searchButton;//搜搜周围
	private GeocodeSearch geocodeSearch; //搜搜周围
	private LatLng latLng = null;

	private String city = null;
	private String province;
	/**
	 * Set to "1" only in picking mode; it decides whether setupMap attaches the camera listener
	 * and whether save returns the picked fields.
	 */
	private String cameraListenerEnabled = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adduser_map);
		initBackButton();
		// Decoded once and shared by every marker that addMarker draws.
		markerIcon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.icon_gcoding));
		mapView = (MapView) findViewById(R.id.bmapView);
		// MapView needs the activity lifecycle forwarded to it: onCreate here, and onResume,
		// onPause and onDestroy further down.
		mapView.onCreate(savedInstanceState);
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		centerPoint = (MyCenterPoint) findViewById(R.id.center_point);
		requestButton = (Button) findViewById(R.id.btn_request);
		requestButton.setOnClickListener(this);
		intent = getIntent();
		saveButton = (Button) findViewById(R.id.add_save);
		errorContent = (TextView) findViewById(R.id.error_content);
		bottomText = (TextView) findViewById(R.id.bottom);
		saveButton.setOnClickListener(this);
		// Read before the branch below, because it decides which controls are shown and which mode
		// setupMap runs in.
		flag = intent.getStringExtra("flag");
		addressEdit = (EditText) findViewById(R.id.tv_address_map);
		searchButton = (Button) findViewById(R.id.custom_map_search_cenal);
		// View-only mode hides save, search, the centre point and relocate, and locks the address
		// field.
		if("1".equals(flag)){
			saveButton.setVisibility(View.GONE);
			saveButton.setVisibility(View.GONE);
			String  title = intent.getStringExtra("title");
			if (StringUtil.isNotEmpty(title)){
				setTitleText(title);
			}else {
				setTitleText("客户位置");
			}
			lon = StringUtil.parseDoubleSafe(intent.getStringExtra("lon"));// 经度
			lat = StringUtil.parseDoubleSafe(intent.getStringExtra("lat"));// 纬度
			location = intent.getStringExtra("location");
			addressEdit.setText(location);
			addressEdit.setEnabled(false);
			requestButton.setVisibility(View.GONE);
			bottomText.setVisibility(View.GONE);
			centerPoint.setVisibility(View.GONE);
			searchButton.setVisibility(View.GONE);
		}else{
			addressEdit.setEnabled(true);
			saveButton.setVisibility(View.VISIBLE);
			findViewById(R.id.linear_search).setVisibility(View.VISIBLE);
			setTitleText("客户标注");
			lon = StringUtil.parseDoubleSafe(intent.getStringExtra("lon"));// 经度
			lat = StringUtil.parseDoubleSafe(intent.getStringExtra("lat"));// 纬度
			// Without this value, setupMap would not listen for camera moves and save would only
			// show a toast.
			cameraListenerEnabled = "1";
			location = intent.getStringExtra("location");
		}
		setupMap();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 matches the search started by the search button in setupMap.
		if(resultCode == RESULT_OK && requestCode == 0){
			aMap.clear(); //每次清除标识
			lat = data.getDoubleExtra("latitude",0);
			lon = data.getDoubleExtra("longitude",0);
			location = data.getStringExtra("address");
			city = data.getStringExtra("city");
			province = data.getStringExtra("province");
			Logger.logError(tag,"onActivityResult lat1=" + lat + " lon1=" + lon +"---"+ location);
			// An update is applied only when both coordinates are non-zero; 0 is the default when
			// an extra is missing.
			if (lat != 0.0 && lon != 0.0){
				addressEdit.setText(location);
				// The listener is detached during the animation so that onCameraChangeFinish does
				// not reverse-geocode and overwrite the address from the search result; it is
				// re-attached 2000 ms later.
				aMap.setOnCameraChangeListener(null);
				aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 17));
				addMarker(new LatLng(lat, lon));
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						aMap.setOnCameraChangeListener(CustomMapActivity.this);
					}
				},2000);
			}
		}
	}

	/**
	 * Places the initial marker or starts locating, then wires the search button and the
	 * reverse-geocode listener that the camera callback depends on.
	 */
	private void setupMap(){
		if("1".equals(flag)){
			LatLng point1 = new LatLng(lat,lon);
			addMarker(point1);
			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point1, 17));
		}else{
			// All three values are needed; for example, with coordinates but an empty location,
			// the map locates the device instead.
			if (0.0 != lon && 0.0 != lat && !TextUtils.isEmpty(location)) {
				LatLng customMapPoint = new LatLng(lat, lon);
				addMarker(customMapPoint);
				addressEdit.setText(location);
				aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(customMapPoint, 17));
			}else  {
				if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
					showProgressDialog("定位中...");
					//高德定位
					if(mlocationClient == null) {
						enableMyLocation();
					} else {
						mlocationClient.startLocation();
					}
				} else {
					// With no network, the map is replaced by the error text.
					findViewById(R.id.map_layout).setVisibility(View.GONE);
					errorContent.setText(R.string.net_error);
					errorContent.setVisibility(View.VISIBLE);
					bottomText.setVisibility(View.GONE);
				}
			}
			if ("1".equals(cameraListenerEnabled)) {
				aMap.setOnCameraChangeListener(this);
			}
		}

		//根据关键字 进入 搜索详细结果搜索
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// An empty address field clears the markers instead of searching.
				if (TextUtils.isEmpty(addressEdit.getText().toString().trim())){
					ToastUtil.showToast("定位不成功，重新定位！");
					aMap.clear();
				}else {
					Intent intent  = new Intent(CustomMapActivity.this,CustomSearchMapActivity.class);
					intent.putExtra("search_key",addressEdit.getText().toString().trim());
					// city is whatever the last fix, geocode or search result set; it is null if
					// none has arrived yet.
					intent.putExtra("search_city",city);
					startActivityForResult(intent,0);
				}
			}
		});

		//地理编码 搜索 Geocoder
		geocodeSearch = new GeocodeSearch(this);
		geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
			@Override
			public void onGeocodeSearched(GeocodeResult result, int rCode) {

			}
			@Override
			public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
				dismissProgressDialog();
				// An incomplete result is ignored, which leaves the previous marker and fields
				// unchanged.
				if (result == null || result.getRegeocodeQuery() == null || result.getRegeocodeAddress() == null) {
					return;
				}
				aMap.clear(); //每次清除标识
				// The marker goes on the queried point, which is the camera centre, not on
				// coordinates taken from the returned address.
				LatLng latLng =  new LatLng(result.getRegeocodeQuery().getPoint().getLatitude(),result.getRegeocodeQuery().getPoint().getLongitude());
				addMarker(latLng);
				// These fields replace the picked values, so save returns the address for the
				// centre where the camera came to rest.
				location = result.getRegeocodeAddress().getFormatAddress(); // 反编码地址
				city = result.getRegeocodeAddress().getCity();
				province = result.getRegeocodeAddress().getProvince();
				lat = latLng.latitude;
				lon = latLng.longitude;
				addressEdit.setText(location);
				Logger.logError(tag,"onRegeocodeSearched lat1=" + lat + " lon1=" + lon +"---"+ location);
			}
		});
	}

	// 地图移动过程中不做处理
	@Override
	public void onCameraChange(CameraPosition cameraPosition) {

	}

	//地图移动结束后，对屏幕中心点进行逆地理编码
	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		LatLonPoint latLonPoint = new LatLonPoint(cameraPosition.target.latitude,cameraPosition.target.longitude);
		// Searches within 200 metres of the centre, with the point given in AMap coordinates.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint,200,GeocodeSearch.AMAP);
		geocodeSearch.getFromLocationAsyn(query);

	}

	// 开启定位图层，并先移动到上次保存的位置
	private void enableMyLocation() {
		// Makes this activity the map's LocationSource, so enabling my-location below leads the
		// map to call activate.
		aMap.setLocationSource(this);
		aMap.getUiSettings().setMyLocationButtonEnabled(false);
		aMap.setMyLocationEnabled(true);
		aMap.setMyLocationType(1);
		// Moves to the stored last location first, so something sensible is shown before a new fix
		// arrives.
		aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(AppConstants.lastLocation.getLatitude(), AppConstants.lastLocation.getLongitude()), 17));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId() == R.id.add_save){
			// String length rules out unset coordinates: 0.0 gives "0.0", which has length 3 and
			// fails, while 116.4 gives "116.4", which has length 5 and passes.
			if(String.valueOf(lon).length() > 3 && String.valueOf(lat).length() > 3 && location != null && location.length() > 0){
				// Only picking mode reaches the return; otherwise a "getting location" toast is
				// shown.
				if (cameraListenerEnabled != null && cameraListenerEnabled.equals("1")) {
					Intent data = new Intent();
					data.putExtra("location", addressEdit.getText().toString().trim());
					data.putExtra("lon", String.valueOf(lon));
					data.putExtra("lat", String.valueOf(lat));
					data.putExtra("city", city);
					data.putExtra("province", province);
					setResult(RESULT_OK, data);
					finish();
				} else {
					ToastUtil.showLongToast(this, "正在获取位置...");
				}
			} else if(String.valueOf(locationLon).length() > 3 && String.valueOf(locationLat).length() > 3 && address != null && address.length() > 0){
				Intent data = new Intent();
				data.putExtra("location", addressEdit.getText().toString().trim());
				data.putExtra("lon", locationLon);
				data.putExtra("lat", locationLat);
				data.putExtra("city", city);
				data.putExtra("province", province);
				setResult(RESULT_OK, data);
				finish();
			} else {
				ToastUtil.showLongToast(this, "请重新选址");
			}
		} else if (v == requestButton) {
			showProgressDialog("定位中...");
			//高德定位
			if(mlocationClient == null) {
				enableMyLocation();
			} else {
				mlocationClient.startLocation();
			}
		}
	}

	//LocationSource 接口  创建定位客户端并启动定位
	@Override
	public void activate(OnLocationChangedListener listener) {
		// The listener is kept so that onLocationChanged can ignore fixes that arrive after
		// deactivate.
		mListener = listener;
		// The client is built only once per activation; repeated calls while it exists just
		// replace the listener.
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(this);
			mLocationOption = new AMapLocationClientOption();
			//设置定位监听
			mlocationClient.setLocationListener(this);
			//设置为高精度定位模式
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			//设置定位参数
			//设置优先返回GPS定位结果
			mLocationOption.setGpsFirst(true);
			mLocationOption.setNeedAddress(true);
			mlocationClient.setLocationOption(mLocationOption);
			// 定位间隔
			mLocationOption.setInterval(2000);
			mlocationClient.startLocation(); //启动定位
		}
	}

	//LocationSource 接口  停止定位并销毁定位客户端
	@Override
	public void deactivate() {
		// Clearing both the listener and the client means the next relocate goes through
		// enableMyLocation and activate again.
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy(); //销毁定位客户端，同时销毁本地定位服务。
		}
		mlocationClient = null;
	}

	//AMapLocationListener 接口
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		float zoomto = 17;
		// A fix is handled only while the layer is active.
		if(mListener != null && amapLocation != null) {
			dismissProgressDialog();
			if(amapLocation != null) {
				if (amapLocation.getErrorCode() == 0) {
					// Location stops after the first good fix, so the camera does not keep jumping
					// back to the device.
					mlocationClient.stopLocation();
					// 定位成功回调信息，设置相关消息
					aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude()), 17));
					address = amapLocation.getAddress(); //地址
					city = amapLocation.getCity();  //城市信息
					lon = amapLocation.getLongitude();// 经度
					lat = amapLocation.getLatitude();// 纬度
					province = amapLocation.getProvince();

					// The same length check as the save click, applied to the fix's latitude.
					if(amapLocation != null && String.valueOf(amapLocation.getLatitude()).length() > 3){
						if(address != null && address.length() > 0){
							location = address;
						}
						locationLon = amapLocation.getLongitude();// 经度
						locationLat = amapLocation.getLatitude();// 纬度
						latLng = new LatLng(amapLocation.getLatitude(),amapLocation.getLongitude());

						float distance = AMapUtils.calculateLineDistance(new LatLng(amapLocation.getLatitude(),amapLocation.getLongitude()),
								new LatLng(lat,lon));
						// The zoom level comes from the distance; a result of 0 or below falls
						// back to 17 in the branches below.
						int mMapLevel = WebViewHelper.getMapZoomLevel(distance, false); // 根据距离计算缩放级别
						aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude()), mMapLevel));
						// The map is cleared before the single new marker, so only one marker
						// remains.
						aMap.clear(); //每次清除标识
						// The marker goes at lat/lon when a location text is known, and at the raw
						// fix otherwise.
						if(String.valueOf(lon).length() > 3 && String.valueOf(lat).length() > 3 && location != null && location.length() > 0){
							LatLng point1 = new LatLng(lat,lon);
							if(flag != null && flag.equals("1")){
								addMarker(point1);
								aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point1, zoomto));
							}else{
								addMarker(point1);
								zoomto = mMapLevel > 0 ? mMapLevel : 17;
								aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point1, zoomto));
							}
						}
						else{
							addMarker(latLng);
							zoomto = mMapLevel > 0 ? mMapLevel : 17;
							aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomto));
						}
						dismissProgressDialog();
					}
				} else { // 定位错误
					// On failure, a report is sent and the user is shown a toast; the picked
					// fields are not changed.
					CrashReporter.sendErrorReport(context, tag + "定位失败location Error, ErrCode:" + amapLocation.getErrorCode() + ", errInfo:" + amapLocation.getErrorInfo());
					ToastUtil.showShortToastNoGravity(context, "网络繁忙,暂时无法获取到您的当前位置");
					Log.e("AmapError","location Error, ErrCode:"
							+ amapLocation.getErrorCode() + ", errInfo:"
							+ amapLocation.getErrorInfo()); //定位失败
				}
			}
		}
	}

	/**
	 * 在地图中添加一个标记
	 */
	private void addMarker(LatLng point) {
		// Adds the marker without clearing the map, so callers call aMap.clear() first when they
		// want only one marker.
		MarkerOptions markerOption = new MarkerOptions();
		markerOption.position(point);
		markerOption.draggable(true);//设置Marker可拖动
		markerOption.icon(markerIcon);
		aMap.addMarker(markerOption);
	}
	/*
  onResume ()
   当地图activity从不可见变为可见状态时调用mapView.onResume()；
   onPause ()
   当地图activity从当前界面调用oPause进入后台时，调用mapView.onPause()；
   onDestroy ()
   当地图activity销毁时候调用mapView.onDestroy()。
	 */
	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}
	@Override
	protected void onPause() {
		mapView.onPause();
		dismissProgressDialog();
		super.onPause();
	}
	// 生命周期结束时销毁定位客户端和地图
	@Override
	protected void onDestroy() {
		// The location client is destroyed before the map view; mapView is then nulled.
		if(mlocationClient != null) {
			mlocationClient.onDestroy();
		}
		if (mapView != null) {
			mapView.onDestroy();
		}
		mapView = null;
		dismissProgressDialog();
		super.onDestroy();
	}
}
