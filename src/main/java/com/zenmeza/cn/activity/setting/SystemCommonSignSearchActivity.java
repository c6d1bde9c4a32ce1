/*
 * Lets the user search points of interest by keyword within a city, pick one from a list, and
 * return its coordinates, address, title, city and province to the caller. The screen opens on the
 * position passed to start, with a marker and a circle whose radius is the distance extra. Tapping
 * a result redraws that marker and circle on the chosen place. doSearch clears the list and starts
 * an asynchronous search; its callback onPoiSearched fills poiItems and creates or refreshes the
 * adapter. The map view is forwarded each lifecycle call, as the overrides below do.
 */
package com.zenmeza.cn.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseBindActivity;
import com.zenmeza.cn.util.KeyboardUtils;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.WebViewHelper;

import java.util.ArrayList;
import java.util.List;

public class SystemCommonSignSearchActivity extends BaseBindActivity implements AMap.OnMapLoadedListener, PoiSearch.OnPoiSearchListener {

    @Bind(R.id.mapView)
    MapView mapView;
    @Bind(R.id.et_search)
    EditText etSearch;
    @Bind(R.id.tv_error)
    TextView tvError;

    @Bind(R.id.listview)
    ListView listview;


    /**
     * Obtained from mapView in onCreate; every drawing method assumes it is already set.
     */
    private AMap aMap = null;
    /**
     * Starts as the position from the intent (0 when an extra is absent). It is overwritten with
     * the chosen item's coordinates on save.
     */
    private double longitude, latitude;
    /**
     * distance stays the raw string from the intent and is parsed again on each redraw.
     */
    private String address, distance;
    BitmapDescriptor markerIcon;
    /**
     * Backing list shared with PoiAdapter, which reads it directly. Each change here is followed
     * by notifyDataSetChanged or by setting the adapter.
     */
    private List<PoiItem> poiItems = new ArrayList<>();
    private PoiAdapter adapter = null;
    private PoiSearch.Query query;
    private PoiSearch poiSearch;
    private int pageNum = 0;// POI搜索页码从0开始
    private String province, city;
    /**
     * Replaced in onCreate by the city extra, which is null when the caller did not supply one.
     */
    private String searchCity = "";
    private String keyword = null;
    private PoiItem selectedItem;

    /**
     * -1 means no row is marked. PoiAdapter shows the check image only on the row whose index
     * equals this value.
     */
    private int selectedPosition = -1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_system_common_sign_search;
    }

    /**
     * Launches through startActivityForResult with request code 10, so context must be an Activity
     * or the cast throws ClassCastException. The distance goes under the key mDistance, the same
     * key onCreate reads back.
     */
    public static void start(Context context, double longitude, double latitude,
                             String address, String distance, String city) {
        Intent starter = new Intent(context, SystemCommonSignSearchActivity.class);
        starter.putExtra("longitude", longitude);
        starter.putExtra("latitude", latitude);
        starter.putExtra("address", address);
        starter.putExtra("mDistance", distance);
        starter.putExtra("city", city);
        ((Activity) context).startActivityForResult(starter, 10);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The MapView needs its own onCreate before getMap is used.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();

        markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.loc_red_gao);
        aMap.setOnMapLoadedListener(this);

        Intent intent = getIntent();
        longitude = intent.getDoubleExtra("longitude", 0);
        latitude = intent.getDoubleExtra("latitude", 0);
        address = intent.getStringExtra("address");
        distance = intent.getStringExtra("mDistance");
        searchCity = intent.getStringExtra("city");

        // Example: with distance "500", a 500-metre circle is drawn around the passed coordinates
        // and the camera zooms to a level computed from 500.
        drawSearchRadius(new LatLng(latitude, longitude), StringUtil.parseDoubleSafe(distance), true);
    }

    @OnItemClick(R.id.listview)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is stored before notifyDataSetChanged, so getView moves the check image to
        // the new row.
        selectedPosition = position;
        selectedItem = (PoiItem) parent.getItemAtPosition(position);
        double lat = selectedItem.getLatLonPoint().getLatitude();
        double lon = selectedItem.getLatLonPoint().getLongitude();

        adapter.notifyDataSetChanged();
        // The circle keeps the original distance but moves to the tapped place. drawSearchRadius
        // clears the map first, so the earlier marker and circle disappear.
        drawSearchRadius(new LatLng(lat, lon), StringUtil.parseDoubleSafe(distance), true);
    }

    private void drawSearchRadius(LatLng latlng, double searchRadius, boolean zoomTo) {
        // Clearing first leaves exactly one marker and one circle on the map after each call.
        aMap.clear();
        addMarker(latlng);
        aMap.addCircle(new CircleOptions()
                .center(latlng)
                .radius(searchRadius)
                .strokeColor(Color.BLUE)
                .fillColor(Color.argb(50, 1, 1, 1))
                .strokeWidth(3));

        if (zoomTo) {
            // The zoom level comes from the radius, so a wider circle can get a different zoom
            // than a narrow one.
            int zoomLv = WebViewHelper.computeZoomLevel(searchRadius, false);
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, zoomLv));
            Logger.logError(tag, "zoomLv =" + zoomLv);
        }
    }

    private void addMarker(LatLng latlng) {
        // 添加Marker
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latlng);
        markerOptions.draggable(true);//设置Marker可拖动
        // Every marker reuses the icon loaded once in onCreate.
        markerOptions.icon(markerIcon);
        aMap.addMarker(markerOptions);
    }


    @OnClick({R.id.title_save, R.id.btn_search})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_save:
                // With no selection the screen still finishes but sets no result, so the caller
                // gets RESULT_CANCELED with no data.
                if (selectedItem != null) {
                    latitude = selectedItem.getLatLonPoint().getLatitude();
                    longitude = selectedItem.getLatLonPoint().getLongitude();
                    // The snippet is followed directly by the title with no separator. For
                    // example, snippet "A Road" and title "B Tower" give "A RoadB Tower".
                    address = selectedItem.getSnippet() + selectedItem.getTitle();
                    province = selectedItem.getProvinceName();
                    city = selectedItem.getCityName();
                    String title = selectedItem.getTitle();

                    Intent intent = new Intent();
                    intent.putExtra("latitude", latitude);
                    intent.putExtra("longitude", longitude);
                    intent.putExtra("address", address);
                    intent.putExtra("title", title);
                    intent.putExtra("city", city);
                    intent.putExtra("province", province);

                    setResult(Activity.RESULT_OK, intent);
                }
                finish();
                break;
            case R.id.btn_search:
                doSearch();
                break;
        }
    }

    /**
     * 开始进行poi搜索
     */
    protected void doSearch() {
        keyword = etSearch.getText().toString().trim();
        // Old results and the selection are reset before the new query, so successive searches do
        // not mix. The adapter is refreshed at once so the list stops showing removed rows.
        poiItems.clear();
        selectedPosition = -1;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        query = new PoiSearch.Query(keyword, "", searchCity);
        query.setPageSize(100);// 设置每页最多返回多少条poiitem
        query.setPageNum(pageNum);// 设置查第一页

        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        // The result arrives in onPoiSearched on this activity, which also dismisses the progress
        // dialog shown next.
        poiSearch.searchPOIAsyn();

        showProgressDialog("正在搜索数据，请稍后...");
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
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onMapLoaded() {
        aMap.getUiSettings().setZoomPosition(1);
        // The keyboard is raised for the search box only after the map has finished loading.
        KeyboardUtils.showKeyboard(etSearch);
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int code) {
        // Dismissed first, so the dialog closes on every outcome, errors included.
        dismissProgressDialog();

        // Any code other than 1000 counts as failure: the list is hidden and the error text is
        // shown.
        if (code == 1000) {
            List<PoiItem> poiItems1 = poiResult.getPois();// 取得搜索到的poiitems
            poiResult.getSearchSuggestionCitys();// 如果搜索关键字明显为行政区划，则返回城市列表

            // An empty result hides the list. poiItems stays empty because doSearch already
            // cleared it.
            if (poiItems1 == null || poiItems1.size() == 0) {
                showToast("没有搜索到相关地址");
                listview.setVisibility(View.GONE);
                tvError.setVisibility(View.VISIBLE);
                return;
            }

            listview.setVisibility(View.VISIBLE);
            tvError.setVisibility(View.GONE);

            // Results are appended to the list doSearch cleared. The adapter is created on the
            // first successful search and only refreshed afterwards.
            poiItems.addAll(poiItems1);
            if (adapter == null) {
                adapter = new PoiAdapter(SystemCommonSignSearchActivity.this);
                listview.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        } else {
            listview.setVisibility(View.GONE);
            tvError.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    /**
     * Reads the outer poiItems and selectedPosition directly and keeps no copy of its own.
     */
    private class PoiAdapter extends BaseAdapter {
        private Context context;

        @Override
        public Object getItem(int pos) {
            return getPoi(pos);
        }

        public PoiAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return poiItems.size();
        }

        public PoiItem getPoi(int pos) {
            // Throws IndexOutOfBoundsException if pos is outside poiItems.
            return poiItems.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            ViewHolder2 holder = null;
            // A row is inflated only when no recycled view is offered. The holder stored in the
            // tag spares repeated findViewById calls.
            if (convertView == null) {
                holder = new ViewHolder2();
                convertView = LayoutInflater
                        .from(context)
                        .inflate(R.layout.item_search_poi_list, null);
                holder.nameView = (TextView) convertView
                        .findViewById(R.id.search_poi_name);
                holder.addressView = (TextView) convertView
                        .findViewById(R.id.search_poi_address);
                holder.imageView = (ImageView) convertView
                        .findViewById(R.id.search_poi_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder2) convertView.getTag();
            }
            final PoiItem item = poiItems.get(pos);
            // Visibility is set in both branches because a recycled row may still show the check
            // from its earlier position. INVISIBLE keeps the image's space in the layout.
            if (selectedPosition == pos) {
                holder.imageView.setBackgroundResource(R.drawable.ic_havesignd);
                holder.imageView.setVisibility(View.VISIBLE);
            } else {
                holder.imageView.setVisibility(View.INVISIBLE);
            }
            holder.nameView.setText(item.getTitle());
            // The address line is snippet plus title when a snippet exists, otherwise the title
            // alone.
            if (!TextUtils.isEmpty(item.getSnippet())) {
                holder.addressView.setText(item.getSnippet() + item.getTitle());
            } else {
                holder.addressView.setText(item.getTitle());
            }
            return convertView;
        }

        private class ViewHolder2 {
            TextView nameView;
            TextView addressView;
            ImageView imageView;
        }
    }


}
