/*
 * Shows one marker on an AMap map at the latitude and longitude passed in the "lat" and "lon"
 * extras. The "location" text is shown in tv_address_map and "titleName" is used as the title.
 * onCreate reads the extras, creates the MapView and places the marker. The remaining lifecycle
 * methods each forward their call to the MapView, which it needs in order to run, save state and
 * release the map.
 */
package com.zenmeza.cn.activity.custom;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;

/**
 * 客户签到地址详情地图
 */
public class SignMapActivity extends BaseActivity {

    private MapView mapView;
    private BitmapDescriptor markerIcon;

    private String location = null;
    TextView addressView = null;

    private Intent intent = null;
    double longitude = 0, latitude = 0;
    private AMap aMap = null;

    /**
     * 初始化视图控件或布局加载或设置监听器等
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendsign_map);
        initBackButton();

        intent = getIntent();
        // A missing extra keeps the default of 0, so without both extras the marker lands at
        // latitude 0, longitude 0.
        longitude = intent.getDoubleExtra("lon", longitude);
        latitude = intent.getDoubleExtra("lat", latitude);
        location = intent.getStringExtra("location");
        setTitleText(intent.getStringExtra("titleName"));

        addressView = (TextView) findViewById(R.id.tv_address_map);
        addressView.setText(location);

        mapView = (MapView) findViewById(R.id.mapView);
        // The MapView must receive onCreate before getMap is used; passing the saved state lets it
        // restore itself.
        mapView.onCreate(savedInstanceState);

        aMap = mapView.getMap();
        final LatLng point = new LatLng(latitude, longitude);
        // The icon must be set before showMarker, which reads this field.
        markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.loc_red_gao);
        showMarker(point);

    }

    /**
     * 显示地图图钉
     *
     * @param point
     */
    public void showMarker(LatLng point) {
        // Clearing first leaves exactly one marker. The camera then animates to the point at a
        // fixed zoom level of 17.
        aMap.clear();
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 17));
        MarkerOptions makerOptions = new MarkerOptions();
        makerOptions.position(point);
        makerOptions.icon(markerIcon);
        makerOptions.draggable(true);
        aMap.addMarker(makerOptions);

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

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
