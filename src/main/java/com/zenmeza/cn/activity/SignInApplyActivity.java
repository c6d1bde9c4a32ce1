/*
 * Implements a sign-in screen built on AMap. The map's location layer calls activate, which starts
 * a location client; a successful fix fills latitude, longitude, address and placeName, then
 * starts OfficeListLoadTask for nearby saved offices and NearbyDistanceTask, whose radius drives a
 * reverse-geocode search that lists POIs. Picking an office row or a POI overwrites the same
 * shared location fields and clears the other kind of selection, so the last pick wins. The user
 * may take a photo, which is compressed into uploadFile, and link a customer, contact or business
 * through a dialog result. Save submits through SignInSubmitTask, which uploads the photo first
 * and finishes the activity when the server reports success.
 */
package com.zenmeza.cn.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.upload.FileUploader;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.adapter.PoiListAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.dialog.ScheduleBusinessDialog;
import com.zenmeza.cn.dialog.ShowSignImageDialog;
import com.zenmeza.cn.entity.AttendsignOffices;
import com.zenmeza.cn.entity.Business;
import com.zenmeza.cn.entity.Contact;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.entity.ResultMessage;
import com.zenmeza.cn.util.CrashReporter;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.util.DeviceUtils;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.FileOpener;
import com.zenmeza.cn.util.FileUtils2;
import com.zenmeza.cn.util.JsonUtils;
import com.zenmeza.cn.util.ImageUtils2;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.widget.ReListView;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述 :签到申请, 地图为高德地图
 */
public class SignInApplyActivity extends BaseActivity implements AMapLocationListener, LocationSource {

    private Button    saveButton, cameraButton;
    private File      photoFile;          // 原图路径
    private File      uploadFile;         // 上传的图片路径
    private TextView  addressView, requestLocationView, relationView, noDataView;
    private LinearLayout    recentLayout;     //  常用签到地点列表
    private TextView   recentAddLabel;        //  常用签到地点标签
    private ImageView photoImage;
    private Custom customer;
    /**
     * Centre point for the reverse-geocode search; searchNearby sends no query while it is null,
     * and onLocationChanged sets it on each good fix.
     */
    public LatLonPoint currentPoint;
    private AMapLocationClient locationClient;
    private AMapLocationClientOption clientOption;

    private OnLocationChangedListener locationListener;
    /**
     * Both stay null until a location fix, an office pick or a POI pick sets them;
     * buildSignInParams sends whatever they hold at submit time.
     */
    private Double               longitude        = null;
    private Double               latitude         = null;
    /**
     * Both start empty; checkLocationReady blocks submission while address is empty, even after
     * located is true.
     */
    private String               address          = "";
    private String               placeName        = "";
    private String               city;
    /**
     * The POI click handler and applySelectedOffice each null the other's choice, and only
     * selectedOffice reaches the request, as asPlaceId.
     */
    private PoiItem              selectedPoi      = null;
    private AttendsignOffices selectedOffice;     // 当前选中的签到点
    private GeocodeSearch        geocodeSearch;
    private List<PoiItem>        pois;
    private ReListView           poiListView      = null;
    private PoiListAdapter poiAdapter       = null;
    private AMap map;
    /**
     * Set true by the first successful fix and never reset in this class; checkLocationReady reads
     * it to block saving before any fix.
     */
    boolean located = false;
    private ScheduleBusinessDialog relationDialog = null;
    private Contact              contact               = null;
    private Business             business             = null;
    /**
     * Filled from the relation dialog's result; both stay empty strings when nothing is linked and
     * are sent as they are.
     */
    private String               relationType         = "";
    private String               relationId           = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin_apply);
        map = new MapView(this).getMap();
        initBackButton();
        bindViews();
        // setupMap must run after map is assigned, because it registers this activity as the map's
        // location source.
        setupMap();
    }

    private void setupMap(){
        // Registering this activity as the LocationSource routes the map's location requests to
        // activate and deactivate below.
        map.setLocationSource(this);// 设置定位监听
        map.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        map.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        map.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);// 设置定位的类型为定位模式，有定位、跟随或地图根据面向方向旋转几种
    }

    /**
     * 常用签到点view
     * @param office
     * @return
     */
    @NonNull
    private View createOfficeView(final AttendsignOffices office) {
        // Inflated without a parent, so the row takes its layout params when handleOffices adds it
        // to recentLayout.
        final View itemView = LayoutInflater.from(context).inflate(R.layout.item_location_poi, null);
        TextView nameView = (TextView)itemView.findViewById(R.id.location_name_tv);
        TextView detailView = (TextView)itemView.findViewById(R.id.location_detail_tv);
        ImageView selectIcon = (ImageView)itemView.findViewById(R.id.iv_select);
        nameView.setText(office.getPlaceName());
        detailView.setText(office.getAddress());
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedOffice = office;
                // The index is looked up at click time, so it matches the row's current position;
                // tapping the third row gives 2, and highlightOffice(2) shows only that row's
                // tick.
                int selectedIndex = recentLayout.indexOfChild(itemView);
                highlightOffice(selectedIndex);
                applySelectedOffice();
            }
        });
        return itemView;
    }

    /**
     * 高亮列表中的位置
     * @param selectedIndex 当前被选中的位置, 如果是-1, 则表示不选中任何位置
     */
    public void highlightOffice(int selectedIndex) {
        // Every child is visited, so -1 or any index outside the child count hides all ticks;
        // INVISIBLE keeps the icon's space so the rows do not shift.
        for (int i = 0; i < recentLayout.getChildCount(); i++ ) {
            if (selectedIndex == i) {
                recentLayout.getChildAt(i).findViewById(R.id.iv_select).setVisibility(View.VISIBLE);
            } else {
                recentLayout.getChildAt(i).findViewById(R.id.iv_select).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 当地址列表被选择后, 应用选择到的签到点
     */
    public void applySelectedOffice() {
        // Needs selectedOffice to be non-null; the row click handler sets it just before calling
        // here.
        latitude = selectedOffice.getLatitude();
        longitude = selectedOffice.getLongitude();
        address = selectedOffice.getAddress();
        placeName = selectedOffice.getPlaceName();
        this.addressView.setText(selectedOffice.getAddress());
        // Clearing selectedPoi and the adapter's highlight keeps one active choice; the adapter
        // stays null until the first POI search succeeds, hence the check.
        this.selectedPoi = null;
        if (poiAdapter != null)
            poiAdapter.setSelectedPosition(-1);
    }

    private void bindViews() {
        saveButton = (Button) findViewById(R.id.signin_apply_save_btn);
        cameraButton = (Button) findViewById(R.id.signin_apply_camera);
        photoImage = (ImageView) findViewById(R.id.signin_apply_iamge);
        addressView = (TextView) findViewById(R.id.tv_location_address);
        poiListView = (ReListView) findViewById(R.id.location_list);
        recentAddLabel = (TextView) findViewById(R.id.signin_recent_add);
        recentLayout = (LinearLayout) findViewById(R.id.signin_recent_add_layout);
        relationView = (TextView) findViewById(R.id.tv_schedule_bussiness);
        noDataView = (TextView) findViewById(R.id.nodata);
        requestLocationView = (TextView) findViewById(R.id.tv_request_location);
        // These clicks go to this activity's onClick, which dispatches by view id.
        saveButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        photoImage.setOnClickListener(this);
        relationView.setOnClickListener(this);
        requestLocationView.setOnClickListener(this);
        poiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Mirrors applySelectedOffice: it copies coordinates and text from the POI, then
                // clears the office ticks and selectedOffice.
                poiAdapter.setSelectedPosition(position);
                selectedPoi = (PoiItem) parent.getItemAtPosition(position);
                latitude = selectedPoi.getLatLonPoint().getLatitude();
                longitude = selectedPoi.getLatLonPoint().getLongitude();
                // With no snippet, the area string city from the last search prefixes the title
                // instead; for example, an empty snippet, city "XY" and title "Park" give
                // "XYPark".
                address = (TextUtils.isEmpty(selectedPoi.getSnippet()) ? (city + selectedPoi.getTitle()) : (selectedPoi.getSnippet() + selectedPoi.getTitle()));
                addressView.setText(address);
                // With an empty title, the POI's province and city names become the place name.
                placeName = (TextUtils.isEmpty(selectedPoi.getTitle()) ? (selectedPoi.getProvinceName() + selectedPoi.getCityName()) : selectedPoi.getTitle());
                highlightOffice(-1);
                selectedOffice = null;
            }
        });
    }

    /**
     * 附近搜索
     */
    protected void searchNearby(int radius){
        // Each call creates a new GeocodeSearch and listener, replacing the previous ones.
        geocodeSearch = new GeocodeSearch(SignInApplyActivity.this);
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }

            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                // Dismissing first means every outcome below, including the exception path, closes
                // the progress dialog.
                dismissProgressDialog();
                try {
                    // Only result code 1000 with a non-null address is used; any other result
                    // shows the same toast and no-data label as an empty list or an exception.
                    if(rCode == 1000 && regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null){
                        pois = regeocodeResult.getRegeocodeAddress().getPois();
                        // city is overwritten on each successful search as province + city +
                        // district, and later feeds the adapter and the POI click handler.
                        city = regeocodeResult.getRegeocodeAddress().getProvince() + regeocodeResult.getRegeocodeAddress().getCity() + regeocodeResult.getRegeocodeAddress().getDistrict();
                        if(pois != null && pois.size() > 0){
                            noDataView.setVisibility(View.GONE);
                            showPoiList();
                        }else {
                            showToast("对不起，没有搜索到相关数据！");
                            noDataView.setVisibility(View.VISIBLE);
                            noDataView.setText("对不起，没有搜索到相关数据！");
                        }
                    }else{
                        showToast("对不起，没有搜索到相关数据！");
                        noDataView.setVisibility(View.VISIBLE);
                        noDataView.setText("对不起，没有搜索到相关数据！");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("对不起，没有搜索到相关数据！");
                    noDataView.setVisibility(View.VISIBLE);
                    noDataView.setText("对不起，没有搜索到相关数据！");
                }
            }
        });
        // Without a fix no query is sent, so the listener above never fires and no POI list
        // appears.
        if (currentPoint!=null) {
            // The query uses the given radius, which is also written to the log below.
            RegeocodeQuery query = new RegeocodeQuery(currentPoint, radius, GeocodeSearch.AMAP);
            // Asynchronous; the result arrives in onRegeocodeSearched above.
            geocodeSearch.getFromLocationAsyn(query);
            Logger.logError(tag, "附近检索范围为" + radius);
        }
    }

    /**
     * 展示列表
     */
    private void showPoiList() {
        poiListView.setVisibility(View.VISIBLE);
        // A fresh adapter per search drops any earlier POI highlight.
        poiAdapter = new PoiListAdapter(this, city, pois);
        poiListView.setAdapter(poiAdapter);
        poiListView.setSelector(R.color.transparent);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_schedule_bussiness:
                showRelationDialog();
                break;
            case R.id.signin_apply_save_btn:
                // Saving needs network and a usable address; otherwise checkLocationReady shows a
                // toast and nothing is sent.
                if (isNetworkAvailable()) {
                    if (checkLocationReady()) {
                        new SignInSubmitTask().execute();
                    }
                }
                break;
            case R.id.signin_apply_camera:           //  Camera
                // Each tap builds a new timestamp-based file name in the cache directory, kept in
                // photoFile so onActivityResult can compress it.
                photoFile = new File(FileUtils2.cacheDir + "/" + System.currentTimeMillis() + ".jpg");
                openCamera(photoFile);
                break;
            case R.id.signin_apply_iamge:
                // Opens the preview dialog, which can also delete the photo and bring the camera
                // button back.
                showPhotoPreview(photoFile.getAbsolutePath());
                break;
            case R.id.tv_request_location:
                if (isNetworkAvailable()) {
                    // Restarts the existing client; onLocationChanged closes the dialog on its
                    // next callback.
                    if (locationClient != null) {
                        locationClient.startLocation();
                    }
                    showProgressDialog("正在获取位置...");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 启动相机
     * @param takePictureFile 要拍摄的文件
     */
    private void openCamera(File takePictureFile) {
        try {
            String photoPath = takePictureFile.getAbsolutePath();
            // An empty path shows a storage error and closes the activity.
            if (TextUtils.isEmpty(photoPath)) {
                Toast.makeText(this, R.string.sdcard_not_enough_error, Toast.LENGTH_LONG).show();
                finish();
            } else {
                File file = new File(photoPath);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The output URI goes through FileProvider under FileOpener.AUTHORITY, and write
                // permission is granted so the camera app can write into the file.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, FileOpener.AUTHORITY, file));
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // Request code 0 is matched in onActivityResult to pick up the photo.
                startActivityForResult(intent, 0);
            }
        } catch (ActivityNotFoundException e) {
            finish();
        } catch (Exception e) {
            Toast.makeText(this, R.string.sdcard_not_enough_head_error, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * 组装请求参数
     * @param filePath   上传到服务器后的图片路径
     * @return 返回json格式的请求字符串
     */
    private String buildSignInParams(String filePath) {
        JSONObject object = new JSONObject();
        try {
            object.put("latitude", latitude);
            object.put("longitude", longitude);
            object.put("location", address);
            object.put("locationName", placeName);
            // attachment is the path returned by the upload, or an empty string when no photo was
            // sent.
            object.put("attachment", StringUtil.isEmpty((Object) filePath) ? "" : filePath);
            object.put("relationType", relationType);
            object.put("relationId", relationId);
            // Sent as a string: empty when the location came from a fix or a POI, otherwise the
            // office id, so id 12 becomes "12".
            object.put("asPlaceId", selectedOffice == null ? "" : "" + selectedOffice.getAsPlaceId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * 设置定位监听, 在地图定位时开始, 停止时结束
     * @param listener onLocationChangedListener
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        locationListener = listener;
        // The client is built once per activation; deactivate destroys it and nulls the field, so
        // the next activate builds a new one.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(this);
            clientOption = new AMapLocationClientOption();
            locationClient.setLocationListener(this);
            clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy); // 设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
            clientOption.setGpsFirst(true);
            clientOption.setNeedAddress(true);
            locationClient.setLocationOption(clientOption);
            clientOption.setInterval(2000);
            // The dialog opened here is closed by onLocationChanged on its first callback.
            locationClient.startLocation();
            showProgressDialog("正在获取位置...");
        }
    }

    @Override
    public void deactivate() {
        locationListener = null;
        if(locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Callbacks after deactivate (listener null) and null fixes are ignored, though the
        // dismiss at the end still runs.
        if (locationListener != null && location != null) {
            if(location.getErrorCode() == 0){
                dismissProgressDialog();// 定位完成，收起等待进度条
                // Stopping after a good fix makes each locate one-shot; the request-location view
                // in onClick starts it again.
                locationClient.stopLocation();
                address = location.getAddress();
                // With no POI name, province plus city becomes the place name.
                placeName = TextUtils.isEmpty(location.getPoiName()) ? location.getProvince() + location.getCity(): location.getPoiName();
                longitude = location.getLongitude();
                latitude = location.getLatitude();
                addressView.setText(address);
                currentPoint = new LatLonPoint(latitude, longitude);
                // The fix replaces any office pick in the shared fields, so the office ticks are
                // cleared to match.
                highlightOffice(-1);
                // After each successful fix two tasks start: one loads saved offices near these
                // coordinates, the other fetches the radius that then drives searchNearby.
                located = true;
                // 加载常用签到点列表
                new OfficeListLoadTask().execute(userId, longitude + "", latitude + "");
                // 加载附近检索范围
                new NearbyDistanceTask().execute(userId);
            }else {
                Log.e("AmapError", "location Error, ErrCode:" + location.getErrorCode() + ", errInfo:" + location.getErrorInfo());
                // Failures are logged and also sent through CrashReporter with the AMap error code
                // and info.
                CrashReporter.sendErrorReport(context, tag + "定位失败" + "location Error, ErrCode:"
                        + location.getErrorCode() + ", errInfo:"
                        + location.getErrorInfo());
                addressView.setText("定位失败");
                ToastUtil.showShortToastNoGravity(SignInApplyActivity.this, "网络繁忙,暂时无法获取到您的当前位置");
                // Without network the client is stopped; otherwise it is left running, so a later
                // callback may still succeed.
                if (!isNetworkAvailable()) {
                    locationClient.stopLocation();
                }
            }
        }
        // Runs on every callback, so the progress dialog does not outlive a location result.
        dismissProgressDialog();
    }

    /**
     * 检查定位信息是否有效
     * @return  检查结果
     */
    private boolean checkLocationReady() {
        // Checks run in order: no fix yet, then an empty address (which restarts locating when a
        // client exists), and only then success.
        if (!located) {
            ToastUtil.showToast(this, "正在获取位置...");
        } else if (StringUtil.isEmpty((Object) address)) {
            ToastUtil.showToast(this, "定位失败, 请重新定位!");
            if (locationClient != null)
                locationClient.startLocation();
        } else {
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, but super is still called below.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 启动相机
                case 0:
                    // The compressed copy becomes uploadFile; the camera button is hidden and the
                    // thumbnail is shown, which opens the preview on click.
                    if (!StringUtil.isEmpty(photoFile)) {
                        uploadFile = ImageUtils2.compressImageFile(photoFile);
                        cameraButton.setVisibility(View.GONE);
                        photoImage.setVisibility(View.VISIBLE);
                        ImageLoaderHelper.loadImageWithDefaultPlaceholder(SignInApplyActivity.this, "file://" + uploadFile.getAbsolutePath(), photoImage);
                    } else {
                        ToastUtil.showToast(SignInApplyActivity.this, "签到照片失败, 请重新拍照!");
                    }
                    break;
                // 选择联系人或者业务/客户
                case 5:
                    // The dialog's selected type decides which extra to read: 1 customer, 2
                    // contact, 3 business; relationType becomes that number as a string and
                    // relationId the picked entity's id.
                    switch (relationDialog.getSelectedType()) {
                        case 1:
                            customer = (Custom) data.getExtras().getSerializable("custom");
                            relationView.setText("客户:" + customer.getCustName());
                            relationType = relationDialog.getSelectedType() + "";
                            relationId = customer.getCustId();
                            break;
                        case 2:
                            contact = (Contact) data.getSerializableExtra("contact");
                            relationView.setText("联系人:" + contact.getRealName());
                            relationType = relationDialog.getSelectedType() + "";
                            relationId = contact.getContactId() + "";
                            break;
                        case 3:
                            business = (Business) data.getSerializableExtra("chance");
                            relationView.setText("商机:" + business.getChanceName());
                            relationType = relationDialog.getSelectedType() + "";
                            relationId = business.getChanceId() + "";
                            break;
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the photo in a centred dialog; tapping outside, the main layout or cancel closes it,
     * while delete removes the file and resets the photo state.
     */
    private void showPhotoPreview(String photoPath) {
        final ShowSignImageDialog dialog = new ShowSignImageDialog(SignInApplyActivity.this, R.style.popup_dialog_style);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        dialog.getWindow().setWindowManager(m, null, null);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.showSignImage(photoPath);
        dialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.dialog_show_sign_main_layout:
                    case R.id.dialog_show_sign_btn_cancle:
                        dialog.dismiss();
                        break;
                    case R.id.dialog_show_sign_btn_delete:
                        if (photoFile.exists()) {
                            photoFile.delete();
                        }
                        // With both fields cleared, the next save sends no attachment.
                        photoFile = null;
                        uploadFile = null;
                        photoImage.setVisibility(View.GONE);
                        cameraButton.setVisibility(View.VISIBLE);
                        dialog.dismiss();
                        break;
                }
            }
        });
    }

    private void showRelationDialog() {
        // Created once and reused, so onActivityResult can read the last selected type from the
        // same instance.
        if (null == relationDialog) {
            relationDialog = new ScheduleBusinessDialog(SignInApplyActivity.this, R.style.popup_dialog_style);
        }

        Window dialogWindow = relationDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        relationDialog.getWindow().setWindowManager(m, null, null);
        relationDialog.setCanceledOnTouchOutside(true);
        dialogWindow.setWindowAnimations(R.style.ContactAnimationPreview);
        relationDialog.show();
        relationDialog.setTitleText("关联业务");
    }

    @Override
    protected void onDestroy() {
        // Releases the location client when one is still held at teardown.
        if(locationClient != null)
            locationClient.onDestroy();
        super.onDestroy();
    }

    /**
     * 签到点列表加载任务
     */
    private class OfficeListLoadTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // handleOffices closes this dialog in its finally block.
            showProgressDialog("正在获取常用签到点...");
        }

        @Override
        protected void onPostExecute(String jsonText) {
            handleOffices(jsonText);
        }

        @Override
        protected String doInBackground(String... p1) {
            return requestOffices(p1);
        }

        protected String requestOffices(String... p1) {
            // Parameters are userId, longitude and latitude as strings, in that order, as passed
            // from onLocationChanged.
            return ApiRequests.querySignPlaceRange(p1[0], p1[1], p1[2]);
        }

        protected void handleOffices(String jsonText) {
            try {
                // The response is used only when SessionManager accepts its code; it is then
                // parsed as a JSON list of offices.
                if (SessionManager.getInstance().handleResponseCode(SignInApplyActivity.this, jsonText)) {
                    List<AttendsignOffices> offices = (List<AttendsignOffices>) JsonUtils.fromJson(jsonText, new TypeToken<List<AttendsignOffices>>() {
                    }.getType());
                    // An empty or missing list leaves the label and layout in their previous
                    // visibility.
                    if (offices != null && offices.size() > 0) {
                        recentAddLabel.setVisibility(View.VISIBLE);
                        recentLayout.setVisibility(View.VISIBLE);
                        // Rows are rebuilt from scratch, so repeated fixes do not append
                        // duplicates; inserting at index i keeps the server's order.
                        recentLayout.removeAllViews();
                        for (int i = 0; i < offices.size(); i++) {
                            View officeView = createOfficeView(offices.get(i));
                            recentLayout.addView(officeView, i);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                dismissProgressDialog();
            }
        }
    }

    /**
     * 提交服务器检索
     */
    class NearbyDistanceTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... p1) {
            return requestDistance(p1);
        }

        @Override
        protected void onPostExecute(String jsonText) {
            handleDistance(jsonText);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        protected String requestDistance(String... p1) {
            // Only userId is sent; the response is read for distance and asSetId.
            return ApiRequests.querySignDistance(p1[0]);
        }

        protected void handleDistance(String jsonText) {
            dismissProgressDialog();
            try {
                if (SessionManager.getInstance().handleResponseCode(context, jsonText)) {
                    JSONObject object = new JSONObject(jsonText);
                    int distance = object.getInt("distance");
                    // When asSetId is 0 the fixed radius 1000 is used instead of the returned
                    // distance: {distance 500, asSetId 0} searches 1000, while {distance 500,
                    // asSetId 3} searches 500.
                    if(object.getInt("asSetId") == 0){
                        searchNearby(1000);
                    } else {
                        searchNearby(distance);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A thrown error still starts a search with radius 0, while a response code
                // rejected by SessionManager starts none.
                searchNearby(0);
            }
        }
    }

    private class SignInSubmitTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            // The dialog is stored in progressDialog so that handleSubmitResult can dismiss it in
            // its finally block.
            progressDialog = DialogManager.getInstance().showDialog(SignInApplyActivity.this);
        }

        @Override
        protected void onPostExecute(String responseText) {
            handleSubmitResult(responseText);
        }

        @Override
        protected String doInBackground(Void... params) {
            return buildSubmitBody(params);
        }

        protected String buildSubmitBody(Void... params) {
            String responseText = null;
            try {
                // With a photo, the image is uploaded first under a timestamp name, and the
                // sign-in is saved only if the upload returns a path; otherwise responseText stays
                // null.
                if (uploadFile != null) {
                    String fileName = System.currentTimeMillis() + ".jpg";
                    String attachment = FileUploader.uploadImage(fileName, uploadFile);
                    if (attachment != null) {
                        responseText = ApiRequests.saveAttendSign(UserCache.getUser(SignInApplyActivity.this).getUserId(),
                                DeviceUtils.getDeviceId(SignInApplyActivity.this),
                                buildSignInParams(attachment));
                    }
                } else {
                    // Without a photo the sign-in is saved with an empty attachment.
                    responseText = ApiRequests.saveAttendSign(UserCache.getUser(SignInApplyActivity.this).getUserId(),
                            DeviceUtils.getDeviceId(SignInApplyActivity.this), buildSignInParams(""));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responseText;
        }

        protected void handleSubmitResult(String responseText) {
            try {
                if (SessionManager.getInstance().handleResponseCode(SignInApplyActivity.this, responseText)) {
                    ResultMessage resultMessage = JsonParser.getInstance().parseResult(responseText);
                    // On success the activity finishes and the server's message is still toasted;
                    // on failure only the message shows, so the user can try again.
                    if (resultMessage.result) {
                        finish();
                    }
                    ToastUtil.showToast(SignInApplyActivity.this, resultMessage.msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // The dialog is dismissed whatever the outcome of parsing.
                DialogManager.getInstance().dismissDialog(progressDialog);
            }
        }
    }
}
