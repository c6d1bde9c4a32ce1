/*
 * Shows a map that either displays a point handed in by the caller or finds the device's current
 * position and hands it back. When the launching intent carries flag "0", the given coordinates
 * and address are shown read-only and the locate and save buttons are hidden; otherwise a location
 * request is started. The location client is built in activate, which the map calls as the
 * registered location source, and is destroyed in deactivate. Each successful fix in
 * onLocationChanged is stored as coordinate strings plus an address, redrawn as a marker, and ends
 * that request. Save returns those three values to the caller with RESULT_OK.
 */
package com.zenmeza.cn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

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
import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.util.CrashReporter;
import com.zenmeza.cn.util.NetworkUtil;

/**
 * 我的定位
 */
public class MyLocationActivity extends BaseActivity implements LocationSource,
        AMapLocationListener {
    /**
     * Fetched once from mapView in initViews; the null check there keeps setupMap from running a
     * second time.
     */
    private AMap aMap = null;
    private MapView mapView;
    /**
     * Callback the map hands over in activate and that deactivate clears; onLocationChanged
     * ignores every fix while it is null.
     */
    private com.amap.api.maps.LocationSource.OnLocationChangedListener mListener;
    /**
     * Created lazily in activate and destroyed and nulled in deactivate, which onPause calls, so
     * it can be null whenever the activity is not in front.
     */
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    /**
     * Display-mode coordinates; getDoubleExtra falls back to the field's own value, so a missing
     * extra leaves 0.0.
     */
    private double targetLongitude;
    private double targetLatitude;
    Button saveButton, locateButton;
    TextView locationText;
    /**
     * Both coordinate strings are set only from a successful fix; save refuses to return while
     * either is null or empty.
     */
    String longitudeText;
    String latitudeText;
    /**
     * In display mode this holds the intent's address; in locate mode each successful fix
     * overwrites it.
     */
    String address;
    /**
     * "0" selects display mode; any other value, or no flag at all, selects locate mode.
     */
    private String flag = null;
    BitmapDescriptor markerIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_location);
        // Loaded once and reused by every moveToLocation call.
        markerIcon = BitmapDescriptorFactory
                .fromResource(R.drawable.loc_red_gao);
        mapView = (MapView) findViewById(R.id.mapView);
        // MapView must get the activity's lifecycle calls, starting with this saved state and
        // continuing in onResume, onPause, onSaveInstanceState and onDestroy.
        mapView.onCreate(savedInstanceState);
        initBackButton();
        initViews();
    }

    private void initViews() {
        if (aMap == null) {
            aMap = mapView.getMap();
            setupMap();
        }
        saveButton = (Button) findViewById(R.id.add_save);
        locationText = (TextView) findViewById(R.id.chat_loc_text);
        locateButton = (Button) findViewById(R.id.chat_loc_btn);
        Intent intent = getIntent();
        targetLatitude = intent.getDoubleExtra("latitude", targetLatitude);
        targetLongitude = intent.getDoubleExtra("longitude", targetLongitude);
        address = intent.getStringExtra("address");
        flag = intent.getStringExtra("flag");
        // Display mode: the passed point is shown and nothing is located or returned.
        if (flag != null && flag.equals("0")) {
            locationText.setText(address);
            locateButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
            LatLng latLng = new LatLng(targetLatitude, targetLongitude);
            moveToLocation(latLng);
        } else {
            // Locating starts here only if the network check passes and the client already exists;
            // otherwise it waits for the locate button.
            if (NetworkUtil.getInstance().checkNetworkOrToast(MyLocationActivity.this) && mlocationClient != null) {
                showProgressDialog("定位中...");
                mlocationClient.startLocation();
            }
        }
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (NetworkUtil.getInstance().checkNetworkOrToast(MyLocationActivity.this)) {
                    // Each of the three values is checked in turn; the first one missing shows the
                    // locating toast and keeps the screen open.
                    if (latitudeText == null || latitudeText.equals("")) {
                        showToast("定位中...");
                        return;
                    }

                    if (longitudeText == null || longitudeText.equals("")) {
                        showToast("定位中...");
                        return;
                    }
                    if (address == null || address.equals("")) {
                        showToast("定位中...");
                        return;
                    }
                    Intent intent = new Intent();
                    // Coordinates go back as strings, not doubles, so the caller has to read them
                    // with getStringExtra.
                    intent.putExtra("latitude", latitudeText);
                    intent.putExtra("longitude", longitudeText);
                    intent.putExtra("address", address);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        locateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing while the client is null, for example after deactivate has run.
                if (mlocationClient != null) {
                    showProgressDialog("重新定位中...");
                    mlocationClient.startLocation();
                }
            }
        });
    }

    /**
     * 将地图移动到定位点
     */
    public void moveToLocation(LatLng latLng) {
        // Clearing first keeps a single marker on the map, the one for the latest point.
        aMap.clear();
        // 将地图的中心移动到定位点
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
        // 添加定位图标
        MarkerOptions options = new MarkerOptions();
        options.position(latLng);
        options.icon(markerIcon);
        // The marker can be dragged, but saved coordinates come only from the last fix, never from
        // the marker position.
        options.draggable(true);
        aMap.addMarker(options);
    }

    /**
     * 设置一些amap的属性
     */
    private void setupMap() {
        // Registering this activity as location source is what makes the map call activate and
        // deactivate.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        // 设置定位的类型为定位模式
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        // The camera starts on the app's default location at zoom 17 until a fix or the passed
        // point moves it.
        LatLng defaultLatLng = new LatLng(AppConstants.DEFAULT_LOCATION.getLatitude(), AppConstants.DEFAULT_LOCATION.getLongitude());
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(defaultLatLng, 17));
    }

    /**
     * 定位成功后回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Dismissed on every callback, success or failure, before the listener is checked.
        dismissProgressDialog();
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {
                    //定位成功回调信息，设置相关消息
                    mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
                    // Stopping after the first success makes each locate a single fix, even though
                    // the options request updates every 2000 ms.
                    mlocationClient.stopLocation();
                    LatLng latLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                    moveToLocation(latLng);
                    // Concatenation gives the Double.toString form, e.g. 39.9 becomes "39.9".
                    latitudeText = amapLocation.getLatitude() + "";
                    longitudeText = amapLocation.getLongitude() + "";

                    locationText.setText(amapLocation.getAddress());
                    address = amapLocation.getAddress();
                    locationText.setText(address);


                } else {
                    //如果地址定位失败，
                    String errorMsg = "location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo();
                    // On failure the previous coordinates and address are kept. Save stays blocked
                    // if no earlier fix succeeded. The failure ends this locate; the locate button
                    // starts it again.
                    mlocationClient.stopLocation();
                    Log.e("AmapError", errorMsg);
                    //上传报错信息
                    CrashReporter.sendErrorReport(context, tag + "定位失败" + errorMsg);
                }
            }
        }
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        // The client and its options are built only once per activation and reused by later
        // startLocation calls.
        mListener = listener;
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            mLocationOption.setGpsFirst(true);
            // Without this the fix carries no address, and save would stay blocked on the empty
            // address.
            mLocationOption.setNeedAddress(true);
            mlocationClient.setLocationOption(mLocationOption);
            // 此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，
            // 注意设置合适的定位时间的间隔（最小间隔支持为2000ms），单位毫秒
            mLocationOption.setInterval(2000);
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Dropping the listener first makes any late callback a no-op.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Location stops whenever the activity leaves the foreground; the client is rebuilt on the
        // next activate.
        deactivate();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Checked for null because deactivate in onPause usually has already destroyed and nulled
        // the client.
        if (mlocationClient != null)
            mlocationClient.onDestroy();
    }

}
