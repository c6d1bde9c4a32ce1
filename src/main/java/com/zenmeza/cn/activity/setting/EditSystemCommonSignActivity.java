/*
 * Lets the user edit a saved sign-in point: its name, a radius, and a map position that is turned
 * into an address. onCreate fills the form from the SignPointBean passed in through start, draws a
 * marker and circle, and wires listeners: each finished camera move starts a reverse geocode,
 * radius edits redraw the circle, and onClick handles save, device location and search. The
 * current position, address, city, province and radius live in fields that each of these paths
 * overwrites. Save copies them into the bean, sends it with SaveSignPointTask, and on success
 * broadcasts it over EventBus and closes.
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
 * 编辑系统常用 签到点
 */
public class EditSystemCommonSignActivity extends BaseBindActivity implements AMapLocationListener, AMap.OnCameraChangeListener, LocationSource {
    /**
     * The bean travels as a Serializable extra under the key "bean". onCreate reads it back with
     * getSerializableExtra, so the key must match there.
     */
    public static void start(Context context, SignPointBean bean) {
        Intent intent = new Intent(context, EditSystemCommonSignActivity.class);
        intent.putExtra("bean", bean);
        context.startActivity(intent);
    }

    @Bind(R.id.btn_request)
    Button btnRequest;
    @Bind(R.id.point_name)
    EditText pointName;
    @Bind(R.id.point_distance)
    EditText pointDistance;
    @Bind(R.id.unit)
    TextView unit;
    @Bind(R.id.point_address)
    TextView pointAddress;
    @Bind(R.id.mapView)
    MapView mMapView;
    @Bind(R.id.tv_error)
    TextView tvError;

    /**
     * This is set once in onCreate from mMapView. Every drawing method assumes it is non-null, so
     * none of them may run before onCreate.
     */
    private AMap aMap = null;
    BitmapDescriptor signMarkerIcon;
    private OnLocationChangedListener locationListener;
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    private GeocodeSearch geocodeSearch;
    /**
     * This is filled only by a reverse-geocode result, a device fix or a search result, never from
     * the bean. Save therefore refuses with a toast until one of these has arrived.
     */
    private String address = null;
    private String city = "";
    private String province = "";
    /**
     * Zero means no position yet, and save refuses while either coordinate is 0. onCreate replaces
     * both with the bean's values.
     */
    private double longitude = 0l;
    private double latitude = 0l;
    /**
     * The radius is kept as text, both for drawing the circle and for the bean. Each use parses it
     * with parseDoubleSafe or parseIntSafe.
     */
    private String distance = "1000";

    SignPointBean signPoint;

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_system_common;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // MapView needs this onCreate call plus the matching onResume, onPause,
        // onSaveInstanceState and onDestroy calls below. Without them the map does not render or
        // keeps holding its resources.
        mMapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mMapView.getMap();
            aMap.getUiSettings().setMyLocationButtonEnabled(false);
            aMap.getUiSettings().setScaleControlsEnabled(true);
        }
        setTitle(R.string.system_sign_set_edit);
        signMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.loc_red_gao);

        // Without a network connection the map is hidden and an error is shown. The setup below
        // still runs, so the form fields are filled anyway.
        if (!isNetworkAvailable()) {
            tvError.setVisibility(View.VISIBLE);
            tvError.setText(R.string.network_error);
            mMapView.setVisibility(View.GONE);
        }

        btnRequest.setVisibility(View.GONE);

        // The extra must be present, because the lines below read its fields directly; start
        // always supplies it.
        signPoint = (SignPointBean) getIntent().getSerializableExtra("bean");

        pointName.setText(signPoint.placeName);
        pointName.setSelection(pointName.getText().toString().length());
        pointDistance.setText(signPoint.distance);
        distance = signPoint.distance;
        city = signPoint.city;
        province = signPoint.province;
        latitude = StringUtil.parseDoubleSafe(signPoint.latitude);
        longitude = StringUtil.parseDoubleSafe(signPoint.longitude);

        LatLng center = new LatLng(StringUtil.parseDoubleSafe(signPoint.latitude), StringUtil.parseDoubleSafe(signPoint.longitude));
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(center, 14));
        // Passing isZoom false keeps the zoom at 14 set just above, instead of deriving a zoom
        // from the radius.
        showLocation(center, StringUtil.parseDoubleSafe(distance), false);

        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                dismissProgressDialog();
                // A failed lookup only closes the progress dialog, and the previous address and
                // coordinates stay in effect.
                if (result == null || result.getRegeocodeQuery() == null || result.getRegeocodeAddress() == null) {
                    return;
                }
                // The position comes from the query, which holds the camera center sent by
                // onCameraChangeFinish, not from the returned address. The marker and the saved
                // coordinates therefore follow where the map was moved.
                LatLng latLng = new LatLng(result.getRegeocodeQuery().getPoint().getLatitude(), result.getRegeocodeQuery().getPoint()
                        .getLongitude());
                showLocation(latLng, StringUtil.parseDoubleSafe(distance), false);

                address = result.getRegeocodeAddress().getFormatAddress();
                city = result.getRegeocodeAddress().getCity();
                province = result.getRegeocodeAddress().getProvince();
                latitude = latLng.latitude;
                longitude = latLng.longitude;
                pointAddress.setText(address);

                Logger.logError(tag, "onRegeocodeSearched lat1=" + latitude + " lon1=" + longitude + "---" + address);
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
            }
        });
        // This is registered after the initial animateCamera. From then on, each finished pan or
        // zoom reverse-geocodes the new center.
        aMap.setOnCameraChangeListener(this);// 缩放 拖动 地图时触发
        // Touching the map restores the camera listener that onActivityResult removes. After a
        // search result, the map stops rewriting the address until the user touches it again.
        aMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                aMap.setOnCameraChangeListener(EditSystemCommonSignActivity.this);
            }
        });

        pointDistance.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is always stored in distance, but the circle is only redrawn when
                // parseDoubleSafe gives a value above 0. For example, typing 500 redraws a circle
                // of radius 500 around the current position and rezooms. Other text leaves the
                // circle as it was, and save later judges the stored text.
                distance = s.toString().trim();
                if (StringUtil.parseDoubleSafe(distance) > 0) {
                    LatLng latLng = new LatLng(latitude, longitude);
                    showLocation(latLng, StringUtil.parseDoubleSafe(distance), true);
                }
            }
        });
    }

    private void showLocation(LatLng latLng, double distance, boolean isZoom) {
        // clear removes every overlay, so the marker and circle are rebuilt together and only one
        // of each stays on the map.
        aMap.clear();
        addMarker(latLng);
        // The radius is the parsed distance, which CircleOptions takes in meters.
        aMap.addCircle(new CircleOptions().center(latLng).radius(distance).strokeColor(Color.BLUE)
                .fillColor(Color.argb(50, 1, 1, 1)).strokeWidth(3));
        if (isZoom) {
            // 根据半径来确定放大倍数 并自动设置放大倍数
            int zoomLv = WebViewHelper.getZoomLevel(distance, false);
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLv));
            Logger.logError(tag, "zoomLv =" + zoomLv);
        }
    }

    @OnClick({R.id.title_save, R.id.btn_request, R.id.btn_search})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_save://保存
                // The checks run in order: name, radius present, radius as an integer above zero,
                // then address and coordinates. The first failure shows a toast and nothing is
                // saved.
                String signName = pointName.getText().toString().trim();
                if (TextUtils.isEmpty(signName)) {
                    showToast("请输入签到点名称！");
                } else {
                    distance = pointDistance.getText().toString().trim();
                    if (TextUtils.isEmpty(distance)) {
                        showToast("请设置签到范围！");
                    } else if (StringUtil.parseIntSafe(distance) <= 0) {
                        showToast("签到范围格式不正确！");
                    } else {
                        // The bean is changed only after all checks pass. If there is no network
                        // at that point, the in-memory bean is updated but no request is sent and
                        // no message is shown.
                        if (!TextUtils.isEmpty(address) && longitude != 0l && latitude != 0l) {
                            signPoint.placeName = signName;
                            signPoint.address = address;
                            signPoint.longitude = longitude + "";
                            signPoint.latitude = latitude + "";
                            signPoint.distance = distance;
                            signPoint.province = province;
                            signPoint.city = city;
                            if (isNetworkAvailable()) {
                                new SaveSignPointTask().execute();
                            }
                        } else {
                            showToast("位置信息不能为空！");
                        }
                    }
                }
                break;
            case R.id.btn_request://定位
                // The first press sets this activity as location source and enables my-location,
                // which lets AMap call activate to create and start the client. Later presses
                // restart the existing client, which onLocationChanged stops after a successful
                // fix.
                if (locationClient == null) {
                    enableMyLocation();
                } else {
                    locationClient.startLocation();
                }
                break;
            case R.id.btn_search://搜索
                // The search screen receives the current position, address, radius and the bean's
                // city. onActivityResult only accepts a reply with request code 10.
                SystemCommonSignSearchActivity.start(context, longitude, latitude, address, distance, signPoint.city);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with request code 10 is used. Missing coordinates fall back to 0,
        // which save then rejects.
        if (resultCode == Activity.RESULT_OK && requestCode == 10) {
            try {
                LatLng latLng = new LatLng(data.getDoubleExtra("latitude", 0), data.getDoubleExtra("longitude", 0));
                address = data.getStringExtra("address");
                String title = data.getStringExtra("title");
                city = data.getStringExtra("city");
                province = data.getStringExtra("province");
                latitude = latLng.latitude;
                longitude = latLng.longitude;
                pointAddress.setText(address);
                pointName.setText(title);
                pointName.setSelection(pointName.getText().toString().length());
                // The camera listener is removed before the map moves, so the end of the animation
                // does not start a reverse geocode that would replace the searched address. A map
                // touch turns the listener back on.
                aMap.setOnCameraChangeListener(null);
                showLocation(latLng, StringUtil.parseDoubleSafe(distance), true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 在地图中增加一个标识的方法
     */
    private void addMarker(LatLng latLng) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.draggable(true);
        markerOptions.icon(signMarkerIcon);
        aMap.addMarker(markerOptions);
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // This runs after every pan, zoom or animated move while the listener is registered. The
        // answer arrives in onRegeocodeSearched, which redraws the map and fills the address.
        LatLonPoint lonPoint = new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude);
        RegeocodeQuery query = new RegeocodeQuery(lonPoint, 200, "autonavi");
        geocodeSearch.getFromLocationAsyn(query);
    }

    /**
     * 设置一些amap的属性
     */
    private void enableMyLocation() {
        aMap.setLocationSource(this);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setScaleControlsEnabled(true);//显示比例尺控件
        aMap.setMyLocationEnabled(true);
        aMap.setMyLocationType(1);
        // The camera first moves to the app's default location at zoom 17 while the device fix is
        // pending. onLocationChanged recenters once a usable fix arrives.
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(AppConstants.DEFAULT_LOCATION.getLatitude(), AppConstants.DEFAULT_LOCATION.getLongitude()), 17));
    }

    /**
     * 方法必须重写
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        // AMap hands over its listener here. onLocationChanged ignores fixes while the listener is
        // null.
        locationListener = listener;
        // The client is built only once; later calls just keep the new listener.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(this);
            locationOption = new AMapLocationClientOption();
            // 设置定位监听
            locationClient.setLocationListener(this);
            // 设置为高精度定位模式
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置优先使用GPS定位
            locationOption.setGpsFirst(true);
            locationOption.setNeedAddress(true);
            // 设置定位参数
            locationClient.setLocationOption(locationOption);
            // 设置定位间隔,单位毫秒
            locationOption.setInterval(2000);
            locationClient.startLocation();
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    public void deactivate() {
        // Clearing the listener first turns any late fix into a no-op in onLocationChanged.
        locationListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (locationListener != null && amapLocation != null) {
            dismissProgressDialog();
            // On success the client is stopped so that a single fix is used. The next press on
            // btn_request restarts it.
            if (amapLocation.getErrorCode() == 0) {
                locationClient.stopLocation();
                address = amapLocation.getAddress();
                longitude = amapLocation.getLongitude();
                latitude = amapLocation.getLatitude();
                // The length test rejects an unset coordinate: 0.0 prints as "0.0", which has 3
                // characters, while a value such as 116.39 has 6. An empty address also skips
                // drawing, although the fields above have already been overwritten.
                if (String.valueOf(longitude).length() > 3 && String.valueOf(latitude).length()
                        > 3 && address != null && address.length() > 0) {
                    LatLng latLng = new LatLng(latitude, longitude);
                    showLocation(latLng, StringUtil.parseDoubleSafe(distance), true);
                }
            } else {
                CrashReporter.sendErrorReport(context, tag + "定位失败location Error, ErrCode:" + amapLocation.getErrorCode() + ", errInfo:" + amapLocation
                        .getErrorInfo());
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
            // deactivate may already have destroyed and cleared the client, and the null check
            // covers that case.
            locationClient.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * The task sends the edited bean off the UI thread. onPreExecute opens the dialog before the
     * request, and onPostExecute runs on the UI thread, so handleSaveResult can touch views.
     */
    class SaveSignPointTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("正在保存，请稍后...");
        }

        @Override
        protected String doInBackground(String... params) {
            return buildSaveRequest(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleSaveResult(result);
        }

        protected String buildSaveRequest(String... arg0) {
            // The params are ignored; the request comes only from signPoint as onClick filled it.
            return ApiRequests.updateSignPlace(signPoint);
        }

        protected void handleSaveResult(String result) {
            dismissProgressDialog();
            try {
                // handleResponseCode decides whether the raw response is usable; if it is not,
                // nothing else happens here.
                if (SessionManager.getInstance().handleResponseCode(context, result)) {
                    JSONObject object = new JSONObject(result);
                    // The server's msg is shown whatever the outcome. Only a true result notifies
                    // subscribers and closes the screen.
                    showToast(object.getString("msg"));
                    boolean status = object.getBoolean("result");
                    if (status) {
                        // Two events go out: a refresh signal, then the edited bean itself for
                        // subscribers to SignPointBean.
                        EventBus.getDefault().post(new StageStatistic(51, "刷新常用签到点列表"));
                        EventBus.getDefault().post(signPoint);
                        finish();
                    }
                }
            } catch (Exception e) {
                // A malformed body or a missing key is printed, and the screen stays open with the
                // progress dialog already closed.
                e.printStackTrace();
            }
        }
    }
}
