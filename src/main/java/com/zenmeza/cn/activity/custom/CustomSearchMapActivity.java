/*
 * Lets the user pick a place from a keyword POI search and returns it to the calling activity. The
 * keyword and city come from the launching intent. searchPoi sends an asynchronous query for a
 * page of ten. onPoiSearched then replaces or extends the shared poiItems list, which both
 * PoiAdapter and the marker overlay read, and makes the first item of each page the current
 * choice. A list tap returns its place at once, while a marker tap or a page result only fills the
 * fields that finishWithResult sends back. The map's location layer drives a one-shot location fix
 * through activate and onLocationChanged.
 */
package com.zenmeza.cn.activity.custom;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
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
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.CrashReporter;
import com.zenmeza.cn.util.ImageUtils2;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class CustomSearchMapActivity extends BaseActivity implements AMapLocationListener, AMap.OnMapLoadedListener,
		LocationSource, PoiSearch.OnPoiSearchListener {

	private AMap map;

	private MapView mapView;

	/**
	 * The currently chosen place. It is set by the latest page result, a list tap or a marker tap,
	 * and is read only by finishWithResult.
	 */
	private double latitude;
	private double longitude;
	private String address;//详细地址
	private String province;//省
	private String city;//市

	private BitmapDescriptor defaultIcon;

	private PullToRefreshListView refreshListView;
	private TextView nameView;
	private TextView addressView;
	private FrameLayout mapFrame;
	private Button mapOrListButton;
	private Button doneButton;

	private PoiSearch.Query query;
	private PoiSearch poiSearch;

	private OnLocationChangedListener locationChangedListener;
	private AMapLocationClient locationClient;
	private AMapLocationClientOption locationOption;

	/**
	 * Keyword read from the intent in onCreate and sent unchanged with every page query.
	 */
	private String searchKey = null;
	/**
	 * Shared by reference with PoiAdapter and MarkerOverlay, so both see appended pages without
	 * being rebuilt.
	 */
	private List<PoiItem> poiItems = new ArrayList<PoiItem>();
	private ListView listView = null;
	private PoiAdapter adapter = null;
	/**
	 * Starts as an empty string, but onCreate overwrites it with the intent extra, so it is null
	 * when that extra is absent.
	 */
	private String searchCity = "";
	/**
	 * Page index of the next query: reset to 0 by a pull-down and incremented by each pull-up.
	 */
	private int pageNum = 0;
	/**
	 * True while the pending query is a fresh search, so onPoiSearched replaces poiItems instead
	 * of appending and counts the stored page from zero.
	 */
	private boolean refreshing = true;

	private MarkerOverlay markerOverlay;
	private Marker selectedMarker;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adduser_search_map);
		initBackButton();
		defaultIcon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_gcoding));
		mapView = (MapView) findViewById(R.id.mapView);
		// MapView needs the activity lifecycle calls forwarded to it, starting with this one
		// before getMap is used. onResume, onPause, onSaveInstanceState and onDestroy below
		// forward the rest.
		mapView.onCreate(savedInstanceState);
		map = mapView.getMap();
		searchKey = getIntent().getStringExtra("search_key");
		searchCity = getIntent().getStringExtra("search_city");
		initViews();
		setupListeners();
	}

	private void initViews() {
		mapFrame = (FrameLayout) findViewById(R.id.custom_search_map_frame);
		doneButton = (Button) findViewById(R.id.custom_search_map_done);
		nameView = (TextView) findViewById(R.id.custom_search_map_tv_name);
		addressView = (TextView) findViewById(R.id.custom_search_map_tv_address);
		mapOrListButton = (Button) findViewById(R.id.Map_Or_List);
		refreshListView = (PullToRefreshListView) findViewById(R.id.customer_add_search_map_list);
		refreshListView.setPullRefreshEnabled(false);
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setScrollLoadEnabled(true);
		listView = refreshListView.getRefreshableView();
		if (map == null) {
			map = mapView.getMap();
		}
		setupMap();
	}

	private void setupMap() {
		map.setLocationSource(this);
		map.getUiSettings().setMyLocationButtonEnabled(true);
		map.getUiSettings().setZoomPosition(1);
		map.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		map.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);//设置定位的类型为定位模式 ，可以由定位、跟随或地图根据面向方向旋转几种
		map.setOnMapLoadedListener(this);// 设置amap加载成功事件监听器
		// Starts the camera at the app-wide current location at zoom 17, so
		// AppConstants.currentLocation must already be set when this screen opens. A real fix
		// later moves the camera again in onLocationChanged.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(AppConstants.currentLocation.getLatitude(),
				AppConstants.currentLocation.getLongitude()), 17));
	}

	protected void searchPoi() {
		// A new query and PoiSearch are built on each call, carrying the current pageNum. The
		// answer arrives in onPoiSearched, not here.
		query = new PoiSearch.Query(searchKey, "", searchCity);
		query.setPageSize(10);
		query.setPageNum(pageNum);
		poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}

	private void setupListeners() {
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down restarts from the first page and marks the search as fresh.
				pageNum = 0;
				refreshing = true;
				searchPoi();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshing = false;
				// A pull-up asks for the next page and appends it, for example pageNum 0 becomes 1
				// after the first page.
				pageNum++;
				searchPoi();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// A list tap takes the tapped item and returns it at once, with the address built
				// as snippet followed by title.
				latitude = adapter.getPoiItem(position).getLatLonPoint().getLatitude();
				longitude = adapter.getPoiItem(position).getLatLonPoint().getLongitude();
				address = adapter.getPoiItem(position).getSnippet() + adapter.getPoiItem(position).getTitle();
				province = adapter.getPoiItem(position).getProvinceName();
				city = adapter.getPoiItem(position).getCityName();
				finishWithResult();
			}
		});
		mapOrListButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// The toggle does nothing until at least one result has loaded. Its own label, 地图
				// or 列表, is the state that decides which view to show.
				if (poiItems != null && poiItems.size() > 0) {
					if (mapOrListButton.getText().equals("地图")) {
						mapFrame.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
						mapOrListButton.setText("列表");
						// 延迟1秒后重新绘制标记
						if (poiItems != null && poiItems.size() > 0) {
							// clear removes every marker from the map. After a one-second delay, a
							// fresh overlay draws one marker per loaded item and fits the camera
							// around all of them.
							map.clear();
							mapOrListButton.postDelayed(new Runnable() {
								public void run() {
									if (selectedMarker != null) {
										restoreMarkerIcon();
									}
									if (markerOverlay != null) {
										markerOverlay.removeFromMap();
									}
									MarkerOverlay poiOverlay = new MarkerOverlay(map, poiItems);
									// The overlay was just created, so its marker list is empty
									// and this call removes nothing.
									poiOverlay.removeFromMap();
									poiOverlay.addToMap();
									poiOverlay.zoomToFit();
									map.getUiSettings().setZoomPosition(1);
								}
							}, 1000);
						}
					} else if (mapOrListButton.getText().equals("列表")) {
						// Switching back to the list only swaps visibility; the markers stay on
						// the hidden map.
						mapFrame.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						mapOrListButton.setText("地图");
					}
				}
			}
		});
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				finishWithResult();
			}
		});
		// searchPoi is called only from the two refresh callbacks, so this programmatic pull, made
		// after the listener is set, is what starts the first search.
		refreshListView.doPullRefreshing(true, 500);
		map.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(final Marker marker) {
				// A marker tap only updates the current choice and the header, and the user
				// confirms with done. The address here is the snippet alone, unlike the snippet
				// plus title used for list taps and page results.
				latitude = marker.getPosition().latitude;
				longitude = marker.getPosition().longitude;
				address = marker.getSnippet();
				// The result markers carry their PoiItem (MarkerOverlay.addToMap), which holds the
				// place's province and city.
				if (marker.getObject() instanceof PoiItem) {
					// Markers without an attached PoiItem leave the previous province and city in
					// place.
					province = ((PoiItem) marker.getObject()).getProvinceName();
					city = ((PoiItem) marker.getObject()).getCityName();
				}
				nameView.setText(marker.getTitle());
				addressView.setText(address);
				// Returning true consumes the click so the map's own marker handling does not also
				// run.
				return true;
			}
		});
	}

	public void finishWithResult() {
		// If nothing has been chosen yet, the coordinates go back as 0 and the strings as null.
		Intent intent = new Intent();
		intent.putExtra("latitude", latitude);
		intent.putExtra("longitude", longitude);
		intent.putExtra("address", address);
		intent.putExtra("city", city);
		intent.putExtra("province", province);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		mapView.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onPoiSearched(final PoiResult result, final int rcode) {
		boolean complete = true;
		// Only result code 1000 is treated as a usable answer. Any other code hides the toggle and
		// tells the list there is no more data.
		if (rcode == 1000) {
			List<PoiItem> pageData = result.getPois();
			result.getSearchSuggestionCitys();
			// An empty page leaves poiItems and the current choice unchanged.
			if (pageData == null || pageData.size() == 0) {
				showToast("没有搜索到相关地址");
			} else {
				if (refreshing) {
					poiItems.clear();
				}
				poiItems.addAll(pageData);
				if (adapter == null) {
					// The adapter is created on the first non-empty page. Later pages only notify
					// it, because it reads poiItems directly.
					adapter = new PoiAdapter(this);
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				// A full page of ten means more may follow. A shorter page, say 7 items, stops
				// further load-more requests.
				complete = result.getPois().size() >= 10;
				mapOrListButton.setVisibility(View.VISIBLE);
				// The header shows the first item of the page just received, not the first item of
				// the whole list. That item is also what done returns until another is chosen, set
				// as a tap on it in the list would set it.
				nameView.setText(result.getPois().get(0).getTitle());
				addressView.setText(result.getPois().get(0).getAdName());
				latitude = result.getPois().get(0).getLatLonPoint().getLatitude();
				longitude = result.getPois().get(0).getLatLonPoint().getLongitude();
				address = result.getPois().get(0).getSnippet() + result.getPois().get(0).getTitle();
				province = result.getPois().get(0).getProvinceName();
				city = result.getPois().get(0).getCityName();
			}
		} else {
			mapOrListButton.setVisibility(View.GONE);
			complete = false;
		}
		// Items loaded so far; zero on a fresh search
		int count = refreshing ? 0 : poiItems.size();
		// For example, after two pages of ten, count is 20 and listPageNo is 20 / 10 + 1 = 3; a
		// fresh search always gives 1.
		int listPageNo = count / 10 + 1;
		// Stores the page number, the total item count and a flag of 1 under the app's preference
		// keys.
		AppPrefs.saveLongValue(context, AppConstants.LIST_PAGE_NO_KEY, listPageNo);
		AppPrefs.saveLongValue(context, AppConstants.LIST_COUNT_KEY, poiItems.size());
		AppPrefs.saveLongValue(context, AppConstants.HUIKUAN_CHECK_KEY, 1);
		// Both pull states are ended whichever direction started the query, since the result does
		// not record which one did.
		refreshListView.onPullDownRefreshComplete();
		refreshListView.onPullUpRefreshComplete();
		refreshListView.setHasMoreData(complete);
	}

	// 恢复选中Marker的图标
	private void restoreMarkerIcon() {
		// Re-applies the icon createIcon would give the marker at that position: a badge numbered
		// index + 1 for the first ten, or the default icon otherwise. Afterwards no marker is
		// selected.
		int index = markerOverlay.indexOfMarker(this.selectedMarker);
		if (index < 10) {
			Marker marker = this.selectedMarker;
			index++;
			marker.setIcon(BitmapDescriptorFactory.fromBitmap(ImageUtils2.createRedBadgeBitmap(this, index)));
		} else {
			this.selectedMarker.setIcon(defaultIcon);
		}
		this.selectedMarker = null;
	}

	@Override
	public void onPoiItemSearched(PoiItem poiItem, int resultCode) {

	}

	// 激活定位
	@Override
	public void activate(OnLocationChangedListener listener) {
		// The map calls activate when its location layer is enabled. The stored listener is how
		// fixes reach that layer, and the client is built only while none exists.
		locationChangedListener = listener;
		if (locationClient == null) {
			locationClient = new AMapLocationClient(this);
			locationOption = new AMapLocationClientOption();
			// 设置定位监听
			locationClient.setLocationListener(this);
			// 设置为高精度定位模式
			locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			// Requests GPS first and a resolved address with each fix.
			locationOption.setGpsFirst(true);
			locationOption.setNeedAddress(true);
			// 设置定位参数
			locationClient.setLocationOption(locationOption);
			locationOption.setInterval(2000);
			locationClient.startLocation();
		}
	}

	// 停止定位
	@Override
	public void deactivate() {
		locationChangedListener = null;
		if (locationClient != null) {
			// Stops and destroys the client, then drops it, so the next activate builds a new one.
			locationClient.stopLocation();
			locationClient.onDestroy();
		}
		locationClient = null;
	}

	// 定位结果回调
	@Override
	public void onLocationChanged(final AMapLocation aMapLocation) {
		// A fix is passed on only while the location layer is active. Error code 0 is success: the
		// first successful fix stops further updates and recentres at zoom 17, so the location is
		// taken once per activation. Any other code is reported with its code and text.
		if (locationChangedListener != null && aMapLocation != null) {
			if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
				locationChangedListener.onLocationChanged(aMapLocation);
				locationClient.stopLocation();
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(aMapLocation.getLatitude(),
						aMapLocation.getLongitude()), 17));
			} else {
				String errText = tag + "定位失败" + "location Error, ErrCode:"
						+ aMapLocation.getErrorCode() + ", errInfo:"
						+ aMapLocation.getErrorInfo();
				CrashReporter.sendErrorReport(context, errText);
			}
		}
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}

	@Override
	public void onMapLoaded() {
		// 设置缩放按钮位置
		map.getUiSettings().setZoomPosition(1);
	}

	class PoiAdapter extends BaseAdapter {

		private Context context;

		public PoiAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// Reads the activity's shared list, so its size is the row count.
			return poiItems.size() > 0 ? poiItems.size() : 0;
		}

		public PoiItem getPoiItem(int index) {
			// The index must fall within the pages loaded so far.
			return poiItems.get(index);
		}

		@Override
		public Object getItem(int position) {
			return getPoiItem(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder2 holder;
			// Rows are inflated once and then reused, with their text views cached in the tag
			// holder.
			if (convertView == null) {
				holder = new ViewHolder2();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_search_poi_list, null);
				holder.titleView = (TextView) convertView.findViewById(R.id.search_poi_name);
				holder.addressView = (TextView) convertView.findViewById(R.id.search_poi_address);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder2) convertView.getTag();
			}
			PoiItem poiItem = poiItems.get(position);
			holder.titleView.setText(poiItem.getTitle());
			// Items without a snippet show a placeholder instead of a blank line.
			if (StringUtil.isEmpty((Object) poiItem.getSnippet())) {
				holder.addressView.setText("暂无地址信息");
			} else {
				holder.addressView.setText(poiItem.getSnippet());
			}
			return convertView;
		}

		private class ViewHolder2 {
			TextView titleView;
			TextView addressView;
		}
	}

	private class MarkerOverlay {

		/**
		 * Markers in the same order as poiItems, so a marker's index here matches its item and its
		 * badge number.
		 */
		private ArrayList<Marker> markers = new ArrayList<Marker>();
		private AMap map;
		private List<PoiItem> poiItems;

		/**
		 * 通过AMap和PoiItem列表构造
		 */
		public MarkerOverlay(AMap map, List<PoiItem> pois) {
			// Keeps the list reference rather than a copy, so addToMap and computeBounds see every
			// item loaded so far.
			this.map = map;
			this.poiItems = pois;
		}

		public void addToMap() {
			for (int index = 0; index < poiItems.size(); index++) {
				Marker marker = map.addMarker(buildMarkerOptions(index));
				// Attaching the PoiItem lets a marker tap read the place's province and city.
				marker.setObject(poiItems.get(index));
				markers.add(marker);
			}
		}

		public void removeFromMap() {
			for (Marker marker : markers) {
				marker.remove();
			}
		}

		/**
		 * 移动镜头，使所有点都显示在视野中。
		 */
		public void zoomToFit() {
			// Skips empty lists, because there would be no point to build bounds from.
			if (poiItems != null && poiItems.size() > 0) {
				if (map == null)
					return;
				LatLngBounds bounds = computeBounds();
				// The bounds are applied with 100 pixels of padding so edge markers are not cut
				// off.
				map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
			}
		}

		/**
		 * 算出地图视角支持同时显示所有点需要的放大级别
		 *
		 * @return LatLngBounds 创建经纬度范围
		 */
		private LatLngBounds computeBounds() {
			LatLngBounds.Builder b = LatLngBounds.builder();
			// Includes every item's coordinates, so the bounds span the whole loaded list.
			for (int i = 0; i < poiItems.size(); i++) {
				b.include(new LatLng(poiItems.get(i).getLatLonPoint().getLatitude(),
						poiItems.get(i).getLatLonPoint().getLongitude()));
			}
			return b.build();
		}

		private MarkerOptions buildMarkerOptions(int index) {
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(new LatLng(poiItems.get(index).getLatLonPoint().getLatitude(),
					poiItems.get(index).getLatLonPoint().getLongitude()));
			markerOptions.title(getTitleAt(index));
			markerOptions.snippet(getSnippetAt(index));
			markerOptions.icon(createIcon(index));
			return markerOptions;
		}

		protected String getTitleAt(int index) {
			return poiItems.get(index).getTitle();
		}

		protected String getSnippetAt(int index) {
			return poiItems.get(index).getSnippet();
		}

		/**
		 * 返回Marker在列表中的序号，未找到时返回-1
		 */
		public int indexOfMarker(Marker marker) {
			for (int i = 0; i < markers.size(); i++) {
				// Linear search by equality that returns the first match, or -1 when the marker is
				// not one of this overlay's.
				if (markers.get(i).equals(marker))
					return i;
			}
			return -1;
		}

		/**
		 * 给Marker设置图标：前10个为带序号的图标，其余为默认图标
		 */
		protected BitmapDescriptor createIcon(int index) {
			BitmapDescriptor icon;
			// Index 0 gets badge 1 and index 9 gets badge 10. From index 10 on, markers use the
			// same drawable as defaultIcon.
			if (index < 10) {
				icon = BitmapDescriptorFactory.fromBitmap(ImageUtils2
						.createRedBadgeBitmap(CustomSearchMapActivity.this, index + 1));
			} else {
				icon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.icon_gcoding));
			}
			return icon;
		}
	}
}
