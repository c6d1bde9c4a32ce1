/*
 * Shows a customer's position on an AMap map and draws a driving route to it from the device's
 * current location. onCreate reads "lat" and "lon" extras, marks that point and turns on the map's
 * location layer, which calls activate to start an AMapLocationClient. The first successful fix
 * stops location updates, centres the camera and starts an asynchronous drive route search.
 * onDriveRouteSearched then clears the map and draws the first returned path. The MapView
 * lifecycle calls are forwarded from the activity's own lifecycle methods.
 */
package com.zenmeza.cn.activity.custom;

import android.os.Bundle;
import android.util.Log;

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
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.overlay.DrivingRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.zenmeza.cn.R;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.util.CrashReporter;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.Logger;

public class CustomVisitMapActivity extends BaseActivity implements LocationSource,AMapLocationListener,RouteSearch.OnRouteSearchListener{

	private MapView mapView;
	private AMap aMap = null;
	/**
	 * Set by activate and cleared by deactivate; onLocationChanged forwards a fix to the map only
	 * while it is non-null.
	 */
	private LocationSource.OnLocationChangedListener locationChangedListener;
	private AMapLocationClient locationClient;
	private AMapLocationClientOption locationOption;
	private RouteSearch routeSearch;
	/**
	 * Holds the last successful drive search result, kept so its paths and endpoints can be read
	 * to build the overlay.
	 */
	private DriveRouteResult driveRouteResult;// 驾车模式查询结果
	BitmapDescriptor markerIcon;
	/**
	 * Set once in onCreate from the extras and used as the route's end point.
	 */
	private LatLonPoint destinationPoint = null;//终点

	double longitude = 0.0;
	double latitude = 0.0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_visity);
		initBackButton();
		longitude = StringUtil.parseDoubleSafe(getIntent().getStringExtra("lon"));
		latitude = StringUtil.parseDoubleSafe(getIntent().getStringExtra("lat"));
		destinationPoint = new LatLonPoint(latitude, longitude);
		mapView = (MapView) findViewById(R.id.mapView);
		mapView.onCreate(savedInstanceState);// 此方法必须调用
		aMap = mapView.getMap();
		// The icon has to exist before showLocation, which puts it on the marker.
		markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.loc_red_gao);
		//标注客户位置
		showLocation(new LatLng(latitude,longitude));
		//初始化地图
		initMap();
		// The dialog is closed by the first location callback or by a route result.
		showProgressDialog("定位中，请稍后...");
	}
	/**
	 * setMyLocationEnabled makes the map call activate, so setLocationSource must come first. The
	 * camera then moves to AppConstants.DEFAULT_LOCATION at zoom 17.
	 */
	private void initMap() {
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		// 设置定位的类型为定位模式 ，可以由定位、跟随或地图根据面向方向旋转几种
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
		aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(AppConstants.DEFAULT_LOCATION.getLatitude(), AppConstants.DEFAULT_LOCATION.getLongitude()), 17f));
		//初始化路线搜索
		routeSearch = new RouteSearch(this);
		routeSearch.setRouteSearchListener(this);
	}
	/**
	 * Clears every overlay first, so only this one marker stays, then centres the camera on the
	 * point at zoom 17.
	 */
	public void showLocation(LatLng latlng){

		aMap.clear();
		aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, 17f));

		MarkerOptions markerOptions = new MarkerOptions();
		// 把得到的坐标封装成为LatLng
		markerOptions.position(latlng);
		// 设置Marker图片
		markerOptions.icon(markerIcon);
		// 设置Marker可以拖动
		markerOptions.draggable(true);
		// 在地图上添加Marker
		aMap.addMarker(markerOptions);
	}

	/**
	 * Starts an asynchronous query; the answer arrives in onDriveRouteSearched, not as a return
	 * value.
	 */
	public void searchRoute(LatLonPoint startPoint, LatLonPoint endPoint) {
		// A missing start point shows a toast and returns without querying.
		if (startPoint == null) {
			showToast("定位中，稍后再试...");
			return;
		}
		if (endPoint == null) {
			showToast("终点未设置");
		}
		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
				startPoint, endPoint);
			// 驾车路径规划
			// 第一个参数表示路线规划的起点和终点， 第二个参数表示驾车模式，
			// 第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
			RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(
					fromAndTo, RouteSearch.DrivingDefault, null, null, "");
			routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
	}
	@Override
	protected void onResume() {
		super.onResume();
		// 在activity执行onResume时必须调用mapView. onResume ()
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Also destroys the location client if deactivate has not already released it.
		mapView.onDestroy();
		if(null != locationClient){
			locationClient.onDestroy();
		}
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		locationChangedListener = listener;
		if (locationClient == null) {
			locationClient = new AMapLocationClient(this);
			locationOption = new AMapLocationClientOption();
			locationClient.setLocationListener(this);
			// 设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
			locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			locationOption.setGpsFirst(true);
			locationOption.setNeedAddress(true);
			locationClient.setLocationOption(locationOption);
			locationOption.setInterval(2000);//设置定位间隔
			// Fixes come back through onLocationChanged, registered as the location listener
			// above.
			locationClient.startLocation();
		}
	}

	@Override
	public void deactivate() {
		locationChangedListener = null;
		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.onDestroy();
		}
		locationClient = null;
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Any callback closes the progress dialog, whether the fix succeeded or failed.
		dismissProgressDialog();
		if (locationChangedListener != null && amapLocation != null) {
			if (amapLocation != null && amapLocation != null) {
				// Error code 0 means a valid fix. It is passed to the map's location layer, then
				// updates stop, so only one route search is started per activation.
				if (amapLocation.getErrorCode() == 0) {
					locationChangedListener.onLocationChanged(amapLocation);
					locationClient.stopLocation();
					aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude()), 17f));
					LatLonPoint startPoint = new LatLonPoint(amapLocation.getLatitude(), amapLocation.getLongitude());
					if(destinationPoint!=null&&startPoint!=null) {
						//搜索路线
						searchRoute(startPoint, destinationPoint);
					}
				} else {
					// A failed fix is reported through CrashReporter and logged with its code and
					// info; no route is searched.
					CrashReporter.sendErrorReport(context,tag + "定位失败location Error, ErrCode:"
							+ amapLocation.getErrorCode() + ", errInfo:"
							+ amapLocation.getErrorInfo());
					Log.e("AmapError",tag+ "定位失败location Error, ErrCode:"
							+ amapLocation.getErrorCode() + ", errInfo:"
							+ amapLocation.getErrorInfo());
				}
			}
		}
	}

	@Override
	public void onBusRouteSearched(BusRouteResult result, int errorCode) {

	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
		// Removing all overlays also drops the customer marker from showLocation; the route
		// overlay draws its own start and target markers instead.
		aMap.clear();// 清理地图上的所有覆盖物
		dismissProgressDialog();
		// 1000 is the route search service's success code; any other code is only logged.
		if (errorCode == 1000) {
			if (result != null && result.getPaths() != null) {
				if (result.getPaths().size() > 0) {
					driveRouteResult = result;
					// Only the first path is drawn. zoomToSpan then fits the camera to the whole
					// route.
					DrivePath drivePath = driveRouteResult.getPaths().get(0);
					DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(
							this, aMap, drivePath,
							driveRouteResult.getStartPos(),
							driveRouteResult.getTargetPos());
					drivingRouteOverlay.removeFromMap();
					drivingRouteOverlay.addToMap();
					drivingRouteOverlay.zoomToSpan();
				} else if (result != null && result.getPaths() == null) {
					showToast("对不起，没有搜索到相关数据！");
				}
			} else {
				showToast("对不起，没有搜索到相关数据！");
			}
		} else {
			Logger.logError(tag, errorCode + "");
		}

	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {

	}

	@Override
	public void onRideRouteSearched(RideRouteResult result, int errorCode) {

	}
}
