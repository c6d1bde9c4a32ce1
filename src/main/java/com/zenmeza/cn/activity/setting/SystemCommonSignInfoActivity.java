/*
 * Shows one saved sign point on an AMap map with its name, address and radius, and lets the user
 * delete or edit it. The point arrives as the serializable "bean" extra set by start. The same
 * display path, showSignPoint, also runs for SignPointBean events posted on EventBus, so a point
 * sent by another screen replaces what is shown. The MapView receives the activity lifecycle calls
 * through the overrides. Deleting runs DeleteSignPointTask, which on success posts the refresh
 * event the list screen listens for and then closes this screen.
 */
package com.zenmeza.cn.activity.setting;

import de.greenrobot.event.EventBus;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseBindActivity;
import com.zenmeza.cn.entity.SignPointBean;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.WebViewHelper;

import org.json.JSONObject;

public class SystemCommonSignInfoActivity extends BaseBindActivity {
    /**
     * Packs the bean as the "bean" extra, which onCreate reads back with getSerializableExtra.
     */
    public static void start(Context context, SignPointBean bean) {
        Intent intent = new Intent(context, SystemCommonSignInfoActivity.class);
        intent.putExtra("bean", bean);
        context.startActivity(intent);
    }

    @Bind(R.id.point_name)
    TextView pointName;
    @Bind(R.id.point_address)
    TextView pointAddress;
    @Bind(R.id.point_distance)
    TextView pointDistance;
    @Bind(R.id.mapView)
    MapView mMapView;
    BitmapDescriptor markerIcon;
    private AMap aMap = null;

    /**
     * The point currently shown; every non-null bean passed to showSignPoint replaces it, so
     * delete and edit act on the most recently displayed point.
     */
    SignPointBean signPoint;

    @Override
    public int getLayoutId() {
        return R.layout.activity_system_common_info;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // The map view is given the saved state before getMap is called on it.
        mMapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mMapView.getMap();
            aMap.getUiSettings().setScaleControlsEnabled(true);//显示比例
        }

        // The icon is set before showSignPoint runs, because addMarker uses it for every marker.
        markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.loc_red_gao);
        signPoint = (SignPointBean) getIntent().getSerializableExtra("bean");
        showSignPoint(signPoint);
    }

    public void onEventMainThread(SignPointBean bean) {
        showSignPoint(bean);
    }

    /**
     * Ignores null; otherwise fills the texts and redraws the map. Latitude, longitude and
     * distance are strings parsed with parseDoubleSafe, and the distance doubles as the circle
     * radius in metres: "200" gives a 200 m circle and the label "200米".
     */
    public void showSignPoint(SignPointBean bean) {
        if (bean != null) {
            signPoint = bean;
            pointName.setText(bean.placeName);
            pointAddress.setText(bean.address);
            pointDistance.setText(bean.distance + "米");
            LatLng center = new LatLng(StringUtil.parseDoubleSafe(bean.latitude), StringUtil.parseDoubleSafe(bean.longitude));
            showCircle(center, StringUtil.parseDoubleSafe(bean.distance), true);
        }
    }

    /**
     * Adds a draggable marker with the shared icon and animates the camera to it at zoom 14; when
     * showCircle refocuses, a second animation to the radius-based zoom follows.
     */
    private void addMarker(LatLng latlng) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latlng);
        markerOptions.draggable(true);
        markerOptions.icon(markerIcon);
        aMap.addMarker(markerOptions);
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, 14));
    }


    /**
     * 画圆
     */
    private void showCircle(LatLng latLng, double radius, boolean refocus) {
        // Clearing first removes the previous marker and circle, so repeated events leave only the
        // current point on the map.
        aMap.clear();
        addMarker(latLng);
        aMap.addCircle(new CircleOptions().center(latLng)
                .radius(radius).strokeColor(Color.BLUE)
                .fillColor(Color.argb(50, 1, 1, 1)).strokeWidth(3));
        if (refocus) {
            // The zoom level is taken from the radius by WebViewHelper.getZoomLevel and logged.
            int zoom = WebViewHelper.getZoomLevel(radius, false);
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
            Logger.logError(tag, "zoomLv =" + zoom);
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
        // The map view is destroyed and the EventBus registration removed before the superclass
        // teardown runs.
        mMapView.onDestroy();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    @OnClick({R.id.title_del, R.id.title_edit})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_del:
                DialogManager.getInstance().showConfirmDialog(context, new DialogManager.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // The place id is sent in its string form, taken from whichever point was
                        // last shown.
                        new DeleteSignPointTask().execute(new String[]{"" + signPoint.asPlaceId});
                    }
                });
                break;
            case R.id.title_edit:
                EditSystemCommonSignActivity.start(context, signPoint);
                break;
        }
    }

    /**
     * 删除签到地点
     */
    class DeleteSignPointTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            String result = requestDelete((String[]) params);
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            handleDeleteResult((String) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("删除数据中，请稍后...");
        }

        protected String requestDelete(String... params) {
            return ApiRequests.deleteSignPlace(params[0]);
        }

        /**
         * Parses the reply as JSON only after SessionManager accepts it and always shows its
         * "msg". On a true "result" it posts StageStatistic count 51, which makes
         * SystemCommonSignListActivity reload, and then finishes. A parse error is printed and the
         * screen stays open.
         */
        protected void handleDeleteResult(String result) {
            dismissProgressDialog();
            try {
                if (SessionManager.getInstance().handleResponseCode(context, result)) {
                    JSONObject json = new JSONObject(result);
                    showToast(json.getString("msg"));
                    boolean flag = json.getBoolean("result");
                    if (flag) {
                        //删除成功，刷新签到点列表
                        EventBus.getDefault().post(new StageStatistic(51, "刷新常用签到点列表"));
                        finish();
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
