/*
 * Shows sign-in records passed in through the Intent as numbered markers on an AMap map, each with
 * a custom info window. onCreate adds one marker per record and collects the coordinates in
 * latLngs, then animates to the first record at zoom 17. Once the SDK reports the map loaded,
 * onMapLoaded sets mapLoaded and fitBounds reframes the camera around every collected point.
 * Tapping a marker opens its info window, and any touch on the map closes the info windows of the
 * markers on screen. Each activity lifecycle callback forwards to the MapView.
 */
package com.zenmeza.cn.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.AMap.OnMapLoadedListener;
import com.amap.api.maps.AMap.OnMapTouchListener;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.entity.Attendsign;
import com.zenmeza.cn.util.ImageUtils2;
import com.zenmeza.cn.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class NewSignInMapActivity extends BaseActivity implements InfoWindowAdapter, OnMapLoadedListener
{
    private MapView mapView; //地图控件
    private AMap aMap; // 地图对象
    //标志位，判断地图是否加载完成
    public boolean mapLoaded = false;

    /**
     * Coordinates of every marker added in onCreate, kept so onMapLoaded can fit the camera to
     * them later; the list stays empty when no records arrive.
     */
    final List<LatLng> latLngs = new ArrayList<LatLng>();

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_new_signin_map);
        initBackButton();
        mapView = (MapView) findViewById(R.id.mapView);
        // The MapView must receive onCreate with the saved state before getMap is used; the
        // lifecycle methods below continue this forwarding.
        mapView.onCreate(bundle);
        aMap = mapView.getMap();
        aMap.clear();
        // Registering this activity makes the SDK call getInfoWindow when a marker's info window
        // is shown.
        aMap.setInfoWindowAdapter(this);
        ArrayList<Attendsign> mapList = (ArrayList<Attendsign>) getIntent().getSerializableExtra("maplist");
        if (mapList != null && mapList.size() > 0) {

            for (int i = 0; i < mapList.size(); i++) {
                double lng = mapList.get(i).getLongitude();
                double lat = mapList.get(i).getLatitude();
                LatLng latLng = new LatLng(lat, lng);
                latLngs.add(latLng);
                // Badge numbers count down from the list size, so with three records the markers
                // read 3, 2 and 1 in list order.
                BitmapDescriptor redbageDescriptor = BitmapDescriptorFactory.fromBitmap(ImageUtils2.createRedBadgeBitmap(this, mapList.size() - i));
                MarkerOptions options = new MarkerOptions();
                options.position(latLng);
                options.icon(redbageDescriptor);
                options.title(mapList.get(i).getLocationName()).snippet("签到时间：" + mapList.get(i).getCreateTime() + "  签到人：" + mapList.get(i).getUserName());

                options.draggable(true);
                // Places the centre of the badge bitmap on the coordinate.
                options.anchor(0.5f, 0.5f);
                aMap.addMarker(options);
            }
            // mapLoaded only becomes true in onMapLoaded, and that listener is registered at the
            // end of onCreate, so this call does nothing.
            fitBounds(latLngs);
            double lng = mapList.get(0).getLongitude();
            double lat = mapList.get(0).getLatitude();
            LatLng cenpt = new LatLng(lat, lng);
            aMap.setOnMapTouchListener(new OnMapTouchListener() {
                @Override
                public void onTouch(MotionEvent touchEvent) {
                    for (Marker marker : aMap.getMapScreenMarkers()) {
                        marker.hideInfoWindow();
                    }
                }
            });
            // Starts at the first record at zoom 17; onMapLoaded later replaces this view with one
            // fitted to all points.
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(cenpt, 17));
            //对Maker的点击事件的监听，实现选中就自动弹出查看
            aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {

                @Override
                public boolean onMarkerClick(Marker marker) {
                    marker.showInfoWindow();
                    // Returning false leaves the SDK's own marker-click handling in place after
                    // the info window is shown.
                    return false;
                }
            });
        } else {
            // With no records the map is cleared again, and no touch or marker listeners are set.
            aMap.clear();
        }

        // Registered after all markers are added, so the fit in onMapLoaded sees the full latLngs
        // list.
        aMap.setOnMapLoadedListener(this);


    }
    protected void onResume()
    {
        super.onResume();
        mapView.onResume();
    }

    protected void onPause()
    {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * The flag must be set before fitBounds runs, because fitBounds ignores every call made before
     * the map has loaded.
     */
    @Override
    public void onMapLoaded() {
        mapLoaded = true;
        fitBounds(latLngs);
        Logger.logError(tag, "onMapLoaded");
    }

    /**
     * 地图加载完成后，调整视野以显示所有标注点
     */

    public void fitBounds(List<LatLng> points) {
        // Includes every point in the bounds and animates to them with 150 pixels of padding; any
        // exception from building or animating is caught and printed rather than passed on.
        if (mapLoaded) {
            try {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();

                for (int i = 0; i < points.size(); i++) {
                    builder.include(points.get(i));
                }

                LatLngBounds latLngBounds = builder.build();
                aMap.animateCamera(CameraUpdateFactory
                        .newLatLngBounds(latLngBounds, 150));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 自定义infowindow窗口
     */
    @Override
    public View getInfoWindow(Marker marker) {
        // A fresh view is inflated on every call and filled from the marker's title and snippet.
        View view = getLayoutInflater().inflate(R.layout.custom_info_window,
                null);
        fillInfoWindow(marker,view);
        return view;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Returns no content view; the whole window comes from getInfoWindow.
        return null;
    }
    /**
     * Copies the marker's title and snippet into the matching TextViews and sets empty text when
     * either is null; the snippet built in onCreate joins the record's creation time and user
     * name.
     */
    public void fillInfoWindow(Marker marker, View view) {
        //渲染title
        String title = marker.getTitle();
        TextView titleTextView = ((TextView) view.findViewById(R.id.title));
        if (title != null) {
            titleTextView.setText(title);

        } else {
            titleTextView.setText("");
        }
        //渲染 snippet
        String snippet = marker.getSnippet();
        TextView snippetTextView = ((TextView) view.findViewById(R.id.snippet));
        if (snippet != null) {
            snippetTextView.setText(snippet);
        } else {
            snippetTextView.setText("");
        }
    }

}
