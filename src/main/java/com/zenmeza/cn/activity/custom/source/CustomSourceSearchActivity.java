/*
 * Builds the filter screen for a source search: industry, province, city, company name, sort order
 * and an address point. When a search is started these values go to the list screen. The industry
 * arrives as a String event from the industry picker, and province and city come from picker
 * dialogs. The address and its coordinates come from an AMap location fix or from the map screen's
 * result. Sort is "rate" or "near", and "near" needs non-zero coordinates and a non-empty address.
 * The location callback switches to "near" on success and falls back to "rate" on failure.
 */
package com.zenmeza.cn.activity.custom.source;

import de.greenrobot.event.EventBus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.custom.CustomMapActivity;
import com.zenmeza.cn.base.BaseBindActivity;
import com.zenmeza.cn.dialog.UserHeadDialog;
import com.zenmeza.cn.util.CrashReporter;
import com.zenmeza.cn.util.KeyboardUtils;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.wukong.screen.DensityUtil;

/**
 * Acts both as the map's location source (activate and deactivate) and as the location client's
 * listener (onLocationChanged), so location fixes come straight back into this screen's state.
 */
public class CustomSourceSearchActivity extends BaseBindActivity implements
        AMapLocationListener, LocationSource {

    @Bind(R.id.address_tv)
    TextView addressTv;
    @Bind(R.id.tv_arrow4)
    TextView tvArrow4;
    @Bind(R.id.address_layout)
    LinearLayout addressLayout;

    private AMap aMap;
    private MapView mapView;
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    /**
     * Set in activate and cleared in deactivate. onLocationChanged only checks it for null and
     * accepts a fix only while it is set.
     */
    private OnLocationChangedListener locationListener;

    @Bind(R.id.industry_tv)
    TextView industryTv;
    @Bind(R.id.province_tv)
    TextView provinceTv;
    @Bind(R.id.city_tv)
    TextView cityTv;
    @Bind(R.id.city_layout)
    LinearLayout cityLayout;
    @Bind(R.id.comname_et)
    EditText comNameEt;
    @Bind(R.id.comname_layout)
    LinearLayout comNameLayout;
    @Bind(R.id.tv_arrow1)
    TextView tvArrow1;
    @Bind(R.id.tv_arrow2)
    TextView tvArrow2;
    @Bind(R.id.tv_arrow3)
    TextView tvArrow3;
    @Bind(R.id.sort_tv)
    TextView sortTv;
    @Bind(R.id.tv_arrow5)
    TextView tvArrow5;

    /**
     * industry starts empty while province and city start null. The search button passes whichever
     * value each one currently holds.
     */
    String industry = "";
    private String province;
    private String city;

    private AreaData.AreaItem provinceItem;
    private AreaData.AreaItem cityItem;
    /**
     * Zero latitude or longitude is treated as "no location". Both the search check and the
     * address row check it that way.
     */
    public String sortType = "rate";
    public double longitude = 0.0;
    public double latitude = 0.0;
    private String address;

    public CustomSourceSearchActivity() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_source_search;
    }

    /**
     * Enabling my-location on the map makes AMap call activate on this location source, which
     * starts the location client. So location starts as soon as initMap runs.
     */
    private void initMap() {
        aMap.setLocationSource(this);//设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(true);//显示默认定位按钮
        aMap.setMyLocationEnabled(true);//显示定位蓝点并开始定位
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
    }

    @Override
    public void initViews() {
        // The MapView is created here, before the base class sets up the screen, and the lifecycle
        // methods below forward to it.
        this.mapView = new MapView(this);
        super.initViews();
        // Registers so that onEventMainThread gets the industry chosen on the picker screen.
        // onDestroy undoes this.
        EventBus.getDefault().register(this);
        // The map is fetched and configured only once, while aMap is still null.
        if (this.aMap == null) {
            this.aMap = this.mapView.getMap();
            this.initMap();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.mapView != null) {
            this.mapView.onPause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.mapView != null) {
            this.mapView.onSaveInstanceState(outState);
        }

    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        this.dismissProgressDialog();
        // A fix is accepted only while the source is active, the location is non-null and its
        // error code is 0. Stopping the client right away means each start yields at most one fix,
        // even though the interval is set to 2000 ms.
        if (this.locationListener != null && location != null && location.getErrorCode() == 0) {
            this.locationClient.stopLocation();
            this.address = location.getAddress();
            this.setAddress(this.address);
            this.longitude = location.getLongitude();
            this.latitude = location.getLatitude();
            this.sortType = "near";
            this.addressLayout.setVisibility(View.VISIBLE);
            this.sortTv.setText(R.string.near);
        } else {
            if (this.locationClient != null) {
                this.locationClient.stopLocation();
            }
            // For a null location this reads "...ErrCode:null". Otherwise it holds the error code
            // and error info.
            String errText = this.tag + "定位失败location Error, ErrCode:"
                    + (location == null ? "null" : location.getErrorCode() + ", errInfo:"
                    + location.getErrorInfo());
            Log.e("AmapErr", errText);
            CrashReporter.sendErrorReport(this.context, errText);
            // On failure the address row is hidden and sorting falls back to rate, so a near
            // search cannot be started without a position.
            this.addressLayout.setVisibility(View.GONE);
            this.sortType = "rate";
            this.sortTv.setText(R.string.rate);
        }

    }

    /**
     * The client is built only when none exists. Because deactivate sets it to null, a later
     * activate builds a fresh client. The progress dialog shown here is dismissed at the top of
     * onLocationChanged in both branches.
     */
    public void activate(OnLocationChangedListener listener) {
        this.locationListener = listener;
        if (this.locationClient == null) {
            this.locationClient = new AMapLocationClient(this);
            this.locationOption = new AMapLocationClientOption();
            this.locationClient.setLocationListener(this);
            this.locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置高精度定位模式
            this.locationClient.setLocationOption(this.locationOption);
            //设置定位间隔,单位毫秒
            this.locationOption.setInterval(2000);
            this.locationClient.startLocation();//启动定位
            this.showProgressDialog("正在获取位置...");
        }

    }

    /**
     * Stops and destroys the client and drops the listener. After this, onLocationChanged takes
     * the failure branch if it is called again.
     */
    public void deactivate() {
        this.locationListener = null;
        if (this.locationClient != null) {
            this.locationClient.stopLocation();
            this.locationClient.onDestroy();
        }

        this.locationClient = null;
    }

    protected void onResume() {
        super.onResume();
        if (this.mapView != null) {
            this.mapView.onResume();
        }

    }

    public static void start(Context from) {
        Intent intent = new Intent(from, CustomSourceSearchActivity.class);
        from.startActivity(intent);
    }

    /**
     * Runs on the main thread for every String event posted to the default bus, and treats it as
     * the chosen industry name.
     */
    public void onEventMainThread(String event) {
        this.setIndustry(event);
    }

    @Override
    @OnClick({R.id.search, R.id.city_tv, R.id.sort_layout, R.id.city_layout, R.id.comname_layout, R.id.address_tv, R.id.address_layout, R.id.industry_layout, R.id.industry_tv, R.id.province_layout, R.id.province_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search: {
                //未获取到位置
                if ("near".equals(sortType)) {
                    // The check only applies in near mode. A zero coordinate or an empty address
                    // shows a toast and stops the search; in rate mode, zero coordinates are
                    // passed through.
                    if (longitude == 0 || latitude == 0 || TextUtils.isEmpty(address)) {
                        showToast("无法获取您的位置，不能按照距离排序，请手动标注您的位置");
                        break;
                    }
                }
                // Coordinates are sent as strings by concatenation: 116.4 becomes "116.4", and
                // with no location, "0.0".
                CustomSourceSearchListActivity.start(this.context, this.province, this.city,
                        this.industry, this.comNameEt.getText().toString().trim(), sortType, longitude + "", latitude + "");
            }
            break;
            case R.id.city_layout:
                this.showCityDialog();
                break;
            case R.id.city_tv:
                this.clearCity();
                break;
            case R.id.industry_layout:
                CustomIndustrySelectionActivity.start(this.context, "销客名录行业选择");
                break;
            case R.id.comname_layout:
                KeyboardUtils.showKeyboard(this.comNameEt);
                break;
            case R.id.industry_tv:
                this.clearIndustry();
                break;
            case R.id.province_tv:
                this.clearProvince();
                break;
            case R.id.province_layout:
                this.showProvinceDialog();
                break;
            case R.id.sort_layout:
                showSortDialog("sortBy");
                break;
            case R.id.address_tv:
                clearAddress();
                break;
            case R.id.address_layout: {
                // With a known point, the map screen opens at that address and coordinates.
                // Otherwise only the flag is sent. Request code 1 is what onActivityResult
                // matches.
                if (latitude != 0 && longitude != 0 && !TextUtils.isEmpty(address)) {
                    Intent intent = new Intent(this.context,
                            CustomMapActivity.class);
                    intent.putExtra("location", address);
                    intent.putExtra("lon", longitude + "");
                    intent.putExtra("lat", latitude + "");
                    intent.putExtra("flag", "0");
                    startActivityForResult(intent, 1);
                } else {
                    Intent intent = new Intent(this.context, CustomMapActivity.class);
                    intent.putExtra("flag", "0");
                    startActivityForResult(intent, 1);
                }
            }
            break;
        }

    }

    /**
     * Only an OK result for request 1 is used. It overwrites address, coordinates, city and
     * province strings, but not provinceItem or cityItem, and only the address text is refreshed.
     * So the city dialog still needs a province picked in its own dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                address = data.getStringExtra("location");
                longitude = StringUtil.parseDoubleSafe(data.getStringExtra("lon"));
                latitude = StringUtil.parseDoubleSafe(data.getStringExtra("lat"));
                city = data.getStringExtra("city");
                province = data.getStringExtra("province");

                setAddress(address);
            }

        }
    }

    private void showCityDialog() {
        // The city list depends on the chosen province, so a missing province or an empty province
        // code stops here with a toast.
        if (this.provinceItem == null || TextUtils.isEmpty(this.provinceItem.getCode())) {
            this.showToast("请先选择省份！");
            return;
        }
        ConversationManager cityDialog = new ConversationManager(this.context, this.provinceItem, new ConversationManager.CityListener() {
            @Override
            public void onSelected(AreaData.AreaItem item, String code) {
                CustomSourceSearchActivity.this.setCity(item);
            }
        });
        cityDialog.show();
        // Width -1 fills the screen width, and height is 400 dp converted to pixels. This is set
        // after show, on the dialog's window.
        cityDialog.getWindow().setLayout(-1, DensityUtil.dip2px(400.0F));
    }

    private void showProvinceDialog() {
        ConversationManager provinceDialog = new ConversationManager(this.context, new ConversationManager.ProvinceListener() {
            @Override
            public void onSelected(AreaData.AreaItem areaItem, String code) {
                CustomSourceSearchActivity.this.setProvince(areaItem);
                // A new province makes any earlier city invalid, so the city is cleared right
                // after the province is set.
                CustomSourceSearchActivity.this.clearCity();
            }
        });
        provinceDialog.show();
        provinceDialog.getWindow().setLayout(-1, DensityUtil.dip2px(400.0F));
    }

    /**
     * Resets the city to an empty string, not null, and puts the "please choose" hint back on its
     * arrow.
     */
    public void clearCity() {
        this.cityItem = null;
        this.cityTv.setText("");
        this.city = "";
        this.cityTv.setVisibility(View.GONE);
        this.tvArrow3.setHint("请选择");
    }

    /**
     * Zeroes the coordinates, which blocks a near search and makes the address row open the map
     * with no preset point. The address string itself is kept as is. Province and city are cleared
     * too.
     */
    public void clearAddress() {
        this.addressTv.setText("");
        this.addressTv.setVisibility(View.GONE);
        this.latitude = 0;
        this.longitude = 0;
        this.tvArrow5.setHint("请选择");

        clearProvince();
        clearCity();
    }

    /**
     * Shows the address and clears the arrow hint, so the row reads as filled.
     */
    private void setAddress(String address) {
        this.addressTv.setVisibility(View.VISIBLE);
        this.addressTv.setText(address);
        this.tvArrow5.setHint("");
    }

    private void setIndustry(String industry) {
        this.industry = industry;
        this.industryTv.setVisibility(View.VISIBLE);
        this.industryTv.setText(this.industry);
        this.tvArrow1.setHint("");
    }

    /**
     * The item is kept for the city dialog, and its name is kept as the province string that gets
     * passed to the search.
     */
    public void setProvince(AreaData.AreaItem provinceItem) {
        this.provinceItem = provinceItem;
        this.province = this.provinceItem.getName();
        this.provinceTv.setVisibility(View.VISIBLE);
        this.provinceTv.setText(provinceItem.getName());
        this.tvArrow2.setHint("");
    }

    public void setCity(AreaData.AreaItem cityItem) {
        this.cityItem = cityItem;
        this.city = this.cityItem.getName();
        this.cityTv.setVisibility(View.VISIBLE);
        this.cityTv.setText(cityItem.getName());
        this.tvArrow3.setHint("");
    }

    /**
     * Clearing the province also clears the city, because a city only has meaning under its
     * province.
     */
    public void clearProvince() {
        this.provinceItem = null;
        this.provinceTv.setText("");
        this.province = "";
        this.provinceTv.setVisibility(View.GONE);
        this.tvArrow2.setHint("请选择");
        this.clearCity();
    }

    public void clearIndustry() {
        this.industry = "";
        this.industryTv.setText("");
        this.industryTv.setVisibility(View.GONE);
        this.tvArrow1.setHint("请选择");
    }

    /**
     * Unregisters from the bus and destroys the map and the location client, so no more events or
     * fixes reach this screen.
     */
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (this.mapView != null) {
            this.mapView.onDestroy();
        }

        if (this.locationClient != null) {
            this.locationClient.onDestroy();
        }

    }

    /**
     * Shows a dialog at the bottom of the screen. bottomType is handed to the dialog as given. The
     * button with id contact_dialog_camera picks near, contact_dialog_photo picks rate, and
     * contact_dialog_cancel only closes it.
     */
    private void showSortDialog(String bottomType) {
        final UserHeadDialog dialog = new UserHeadDialog(this.context, R.style.popup_dialog_style, bottomType);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        window.setWindowManager(windowManager, null, null);
        dialog.setCanceledOnTouchOutside(true);
        window.setWindowAnimations(R.style.ContactAnimationPreview);
        dialog.show();
        // The click listener is attached after show. Each branch dismisses the dialog itself.
        dialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.contact_dialog_camera: {
                        sortType = "near";
                        sortTv.setText(R.string.near);
                        //开启定位
                        if (null != locationClient) {
                            locationClient.startLocation();
                            showProgressDialog("正在获取位置...");
                        }
                        dialog.dismiss();
                    }
                    break;
                    case R.id.contact_dialog_photo: {
                        sortType = "rate";
                        sortTv.setText(R.string.rate);
                        // Rate sorting needs no position, so the address row is hidden and the
                        // address, province and city are cleared.
                        addressLayout.setVisibility(View.GONE);
                        clearAddress();
                        dialog.dismiss();
                    }
                    break;

                    case R.id.contact_dialog_cancel: {
                        dialog.dismiss();
                    }
                    break;

                }
            }
        });
    }
}
