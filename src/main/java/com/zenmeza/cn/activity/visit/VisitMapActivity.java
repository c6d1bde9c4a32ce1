/*
 * Shows where one visit was signed in and signed out as two markers on a map. onCreate reads two
 * "latitude,longitude" strings and a comma-separated address list from the intent, then adds a red
 * sign-in marker and a green sign-out marker, whose info windows show the first and second
 * addresses. Touching the map hides every visible info window, and the lifecycle methods pass each
 * event on to the map view.
 */
package com.zenmeza.cn.activity.visit;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;

import java.util.List;

/**
 * 已拜访详细信息地图显示
 *
 */

public class VisitMapActivity extends BaseActivity implements AMap.InfoWindowAdapter {
    MapView mapView;
    BitmapDescriptor redIcon;
    BitmapDescriptor greenIcon;
    AMap aMap = null;
    /**
     * Index 0 is the sign-in address and index 1 the sign-out address, as used by the two add
     * methods.
     */
    private String  addresses[] = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit_map);
        initBackButton();
        Intent intent = getIntent();
        String to = intent.getStringExtra("to");
        String out = intent.getStringExtra("out");
        // Both extras must be present and hold at least two comma-separated numbers; the first is
        // used as latitude and the second as longitude.
        String out1[] = out.split(",");
        String to1[] = to.split(",");
        String address = intent.getStringExtra("address");
        // A limit of -1 keeps trailing empty fields, so "A," gives ["A", ""] and index 1 still
        // exists; at least one comma is needed for the sign-out snippet.
        addresses = address.split(",", -1);
        redIcon = BitmapDescriptorFactory.fromResource(R.drawable.loc_red_gao);
        greenIcon = BitmapDescriptorFactory.fromResource(R.drawable.loc_green_gao);
        mapView = (MapView) findViewById(R.id.mapView);// 地图控件
        // 必须要写
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        aMap = mapView.getMap();
        aMap.setInfoWindowAdapter(this);// 设置弹出框
        double lstX = Double.parseDouble(to1[0]);
        double lstY = Double.parseDouble(to1[1]);
        double lnsgnX = Double.parseDouble(out1[0]);
        double lnsgnY = Double.parseDouble(out1[1]);


        // latLng1 comes from "out" and becomes the sign-in point, while latLng comes from "to" and
        // becomes the sign-out point.
        LatLng latLng1 = new LatLng(lnsgnX, lnsgnY);
        LatLng latLng = new LatLng(lstX, lstY);
        addSignInMarker(latLng1);
        // Each add moves the camera, so adding the sign-out marker last leaves the view centred on
        // it at zoom 17.
        addSignOutMarker(latLng);
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {// 监听点击Marker事
            @Override
            public boolean onMarkerClick(Marker arg0) {
                // Returning false leaves the click unconsumed, so the map's default marker
                // handling runs.
                return false;
            }
        });
        aMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent arg0) {
                // Hides the info window of every marker on screen on any touch of the map.
                List<Marker> mapScreenMarkers = aMap.getMapScreenMarkers();
                for (Marker marker : mapScreenMarkers) {
                    marker.hideInfoWindow();
                }
            }
        });
    }
    //签到
    public void addSignInMarker(LatLng point) {
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 17));
        MarkerOptions options = new MarkerOptions();
        options.position(point);
        options.icon(redIcon);
        String  address = "签到位置";
        options.title(address).snippet(addresses[0]);
        options.draggable(true);
        aMap.addMarker(options);
    }
    //签退
    public void addSignOutMarker(LatLng point) {
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 17));
        MarkerOptions options = new MarkerOptions();
        options.position(point);
        options.icon(greenIcon);
        String  address = "签退位置";
        options.title(address).snippet(addresses[1]);
        options.draggable(true);
        aMap.addMarker(options);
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
        // Forwards the saved state so the map view can store its own state.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Both icons were created in onCreate and are recycled once the map view is destroyed.
        if (redIcon!=null) {
            redIcon.recycle();
        }
        if (greenIcon!=null) {
            greenIcon.recycle();
        }
    }

    @Override
    public View getInfoWindow(Marker marker) {
        //加载layout资源
        View view = getLayoutInflater().inflate(R.layout.custom_info_window, null);
        //获取view控件引用
        renderInfoWindow(marker, view);
        return view;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
    //自定义infoWinow窗口
    public void renderInfoWindow(Marker marker, View view) {
        String title = marker.getTitle();
        TextView titleUi = ((TextView) view.findViewById(R.id.title));
        if (title != null) {
            titleUi.setText(title);
        } else {
            titleUi.setText("");
        }

        String snippet = marker.getSnippet();
        TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
        if (snippet != null) {
            snippetUi.setText(snippet);
        } else {
            snippetUi.setText("");
        }
    }

}
