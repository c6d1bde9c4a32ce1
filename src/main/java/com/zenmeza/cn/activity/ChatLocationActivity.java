/*
 * Lets the user pick a location to send in chat and returns it to the caller as coordinates, an
 * address and a static map image URL. Enabling my-location on the map makes AMap call activate,
 * which starts a high-accuracy location client. The first good fix in onLocationChanged stops the
 * client, marks the point, fills latitude, longitude and address, and starts a reverse geocode
 * from searchPoint. The geocode result fills poiItems and region and builds the list. Tapping a
 * row overwrites the same fields and moves the marker, and the save button returns whatever those
 * fields hold last.
 */
package com.zenmeza.cn.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.Uri.Builder;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.LocationSource.OnLocationChangedListener;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.util.CrashReporter;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址选择界面
 * 
 */


public class ChatLocationActivity extends BaseActivity implements
		AMapLocationListener, LocationSource {
	
	/**
	 * Obtained once from mapView in initViews; every marker and camera call goes through it.
	 */
	private AMap aMap = null;
	private MapView mapView;

	private ListView poiListView;
	private AMapLocationClientOption locationOption;

	Button locateButton;
	Button saveButton;
	BitmapDescriptor markerIcon;

	TextView locationText;
	private TextView noDataText;

	/**
	 * Nearby points from the latest reverse geocode. PoiAdapter reads this field directly, so
	 * replacing it changes what the list shows after the next notify.
	 */
	private List<PoiItem> poiItems;

	private PoiAdapter poiAdapter;
	private PoiItem selectedPoi;
	/**
	 * Row the user tapped; -1 means no row is highlighted, and each new successful fix resets it
	 * to -1.
	 */
	private int selectedIndex = -1;
	/**
	 * Given by the map in activate and cleared in deactivate; onLocationChanged ignores fixes
	 * while it is null.
	 */
	private OnLocationChangedListener locationChangedListener;
	/**
	 * Created in activate, then destroyed and set to null in deactivate, which onPause calls.
	 */
	private AMapLocationClient locationClient;
	private GeocodeSearch geocodeSearch;
	String address;
	/**
	 * Province, city and district joined with no separator, taken from the reverse geocode and
	 * used as the address prefix for points without a snippet.
	 */
	private String region;
	public LatLonPoint searchPoint;
	/**
	 * Coordinates of the current pick; a 0 in either one counts as "still locating" when saving.
	 */
	double latitude;
	double longitude;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_location);

		markerIcon = BitmapDescriptorFactory
				.fromResource(R.drawable.loc_red_gao);
		mapView = (MapView) findViewById(R.id.mapView);
		// The MapView receives each lifecycle call of the activity, here and in onResume, onPause,
		// onSaveInstanceState and onDestroy.
		mapView.onCreate(savedInstanceState);

		initBackButton();

		poiItems = new ArrayList<PoiItem>();

		initViews();
	}

	private void initViews() {
		// The map is set up only on the first call, while aMap is still null.
		if (aMap == null) {
			aMap = mapView.getMap();
			initMap();
		}
		saveButton = (Button) findViewById(R.id.add_save);
		poiListView = (ListView) findViewById(R.id.chat_loc_poi_list);
		locationText = (TextView) findViewById(R.id.chat_loc_text);
		locateButton = (Button) findViewById(R.id.chat_loc_btn);
		noDataText = (TextView) findViewById(R.id.nodata);
		// 保存的监听事件
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(NetworkUtil.getInstance().checkNetworkOrToast(ChatLocationActivity.this)){
					// A pick is complete only with both coordinates non-zero and a non-empty
					// address. Otherwise the user is told it is still locating and the screen
					// stays open.
					if (latitude == 0 || longitude == 0
							|| address == null
							|| address.equals("")) {
						showToast("定位中...");
						return;
					}
					String url = "http://restapi.amap.com/v3/staticmap";

					Builder ubuiBuilder = Uri.parse(url).buildUpon();
					// Builds an AMap static map request: a 180*120 image at zoom 19 and scale 2,
					// with one marker at the pick. Each point is written longitude first, so
					// longitude 120.1 and latitude 30.2 give location 120.1,30.2.
					ubuiBuilder.appendQueryParameter("location", longitude + ","
									+ latitude)
							.appendQueryParameter("zoom", "19")
							.appendQueryParameter("size", "180*120")
							.appendQueryParameter(
									"markers",
									"mid,,A:" + longitude + ","
											+ latitude)
							.appendQueryParameter("key",
									"YOUR_AMAP_KEY")
							.appendQueryParameter("scale", "2");


					// The caller receives latitude and longitude as doubles, the address string
					// and the built map URL under these keys.
					Intent intent = new Intent();
					intent.putExtra("latitude", latitude);
					intent.putExtra("longitude", longitude);
					intent.putExtra("address", address);
					intent.putExtra("url", ubuiBuilder.build().toString());

					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
		});
		locateButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Starts a fresh fix with the existing client; that fix runs onLocationChanged
				// again, which repeats the reverse geocode.
				if (null != locationClient) {
					locationClient.startLocation();
				}
			}
		});
	}

	private void initPoiList() {
		// Called on each usable reverse-geocode result, so every result gets a new adapter over
		// the current poiItems.
		poiAdapter = new PoiAdapter(context);
		poiListView.setAdapter(poiAdapter);
		poiListView.setVisibility(View.VISIBLE);
		poiListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				selectedIndex = arg2;
				selectedPoi = (PoiItem) arg0.getItemAtPosition(arg2);

				latitude=selectedPoi.getLatLonPoint().getLatitude();
				longitude=selectedPoi.getLatLonPoint().getLongitude();
				// A row with snippet "Road 5" and title "Cafe" gives address "Road 5Cafe". With an
				// empty snippet the region is prefixed instead, the same text the row shows on its
				// second line.
				address=   TextUtils.isEmpty(selectedPoi.getSnippet()) ? region
						+ selectedPoi.getTitle() :selectedPoi.getSnippet()
						+ selectedPoi.getTitle();

				locationText.setText(address);
				// Redraws the rows so the check icon moves to the tapped position.
				poiAdapter.notifyDataSetChanged();
				showPoi(selectedPoi);
			}
		});
	}

	/**
	 * Reverse-geocodes searchPoint into nearby points asynchronously and does nothing until a fix
	 * has set searchPoint. Each call makes a new GeocodeSearch and listener.
	 */
	protected void searchAddress() {
		if (searchPoint != null) {
			geocodeSearch = new GeocodeSearch(this);
			OnGeocodeSearchListener listener= new OnGeocodeSearchListener() {

				@Override
				public void onRegeocodeSearched(RegeocodeResult regeocodeResult,
						int rCode) {
					// The progress dialog from activate stays up through a good fix and is closed
					// here, whatever the result.
					dismissProgressDialog(); 
					try {
						// Only result code 1000 with an address object counts as a usable answer;
						// any other outcome just shows the no-data text.
						if (rCode == 1000
								&& regeocodeResult != null
								&& regeocodeResult.getRegeocodeAddress() != null) {
							poiItems = regeocodeResult.getRegeocodeAddress()
									.getPois();

							region = regeocodeResult.getRegeocodeAddress()
									.getProvince()
									+ regeocodeResult.getRegeocodeAddress()
											.getCity()
									+ regeocodeResult.getRegeocodeAddress()
											.getDistrict();
							if (poiItems != null && poiItems.size() > 0) {
								noDataText.setVisibility(View.GONE);
								initPoiList();
							} else {
								showToast("对不起，没有搜索到相关数据！");
								noDataText.setVisibility(View.VISIBLE);
								noDataText.setText("对不起，没有搜索到相关数据！");
							}
						} else {
							noDataText.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onGeocodeSearched(GeocodeResult geocodeResult,
						int arg1) {
				}
			};
			geocodeSearch.setOnGeocodeSearchListener(listener);
			// Asks for points within a radius of 1000 around searchPoint, in AMap coordinates.
			RegeocodeQuery query = new RegeocodeQuery(searchPoint, 1000,
					GeocodeSearch.AMAP);
			geocodeSearch.getFromLocationAsyn(query);
		}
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
		// Leaving the screen stops and destroys the location client through deactivate.
		deactivate();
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
		if (null != locationClient) {
			locationClient.onDestroy();
		}
	}

	/**
	 * Replaces all map overlays with one draggable marker for the point and animates to zoom 17 on
	 * it. This runs when a list row is tapped.
	 */
	public void showPoi(PoiItem poiItem) {
		aMap.clear();// 清理之前的图标
		aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
				poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint()
						.getLongitude()), 17f));
		MarkerOptions markerOption = new MarkerOptions();
		markerOption.position(new LatLng(poiItem.getLatLonPoint().getLatitude(),
				poiItem.getLatLonPoint().getLongitude()));
		markerOption.icon(markerIcon);
		markerOption.title(poiItem.getTitle()).snippet(poiItem.getSnippet());
		markerOption.draggable(true);

		aMap.addMarker(markerOption).setObject("11");
	}

	/**
	 * 设置一些amap的属性
	 */
	private void initMap() {
		// Registering this activity as the location source and enabling my-location is what leads
		// AMap to call activate.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示

		aMap.setMyLocationEnabled(true);
		// 设置定位的类型为定位模式
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);

		// Until a fix arrives, the camera shows AppConstants.DEFAULT_LOCATION at zoom 17.
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
				AppConstants.DEFAULT_LOCATION.getLatitude(),
				AppConstants.DEFAULT_LOCATION.getLongitude()), 17));// 设置指定的初始地图
	}

	@Override
	public void activate(OnLocationChangedListener onLocationChangedListener) {
		// The listener is stored on every call, but a client is built only when none exists, so a
		// repeated call does not start a second one.
		locationChangedListener = onLocationChangedListener;
		if (locationClient == null) {
			// 初始化定位
			locationClient = new AMapLocationClient(this);
			locationOption = new AMapLocationClientOption();
			// 设置定位回调监听
			locationClient.setLocationListener(this);
			// 设置为高精度定位模式
			locationOption.setLocationMode(AMapLocationMode.Hight_Accuracy);
			locationOption.setGpsFirst(true);
			locationOption.setNeedAddress(true);
			// 设置定位参数
			locationClient.setLocationOption(locationOption);
			// 设置定位间隔
			locationOption.setInterval(2000);

			// 启动定位
			locationClient.startLocation();
			Logger.logError(tag, "定位开始" + System.currentTimeMillis());
			 // This dialog is closed in onLocationChanged on a failed or ignored fix, or in the
			 // reverse-geocode callback after a good one.
			 showProgressDialog("正在获取位置...");
		}
	}

	@Override
	public void deactivate() {
		// With the listener cleared, any fix that still arrives takes the early-return path in
		// onLocationChanged.
		locationChangedListener = null;
		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.onDestroy();
		}
		locationClient = null;
	}

	/**
	 * 定位回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// A null fix, or a fix that arrives after deactivate, only closes the progress dialog.
		if (locationChangedListener == null||amapLocation == null) {
			dismissProgressDialog(); 
			return;
		}
		if (amapLocation != null) {
			if (amapLocation.getErrorCode() == 0) {
				// Error code 0 is success. The client is stopped so each locate ends after one
				// fix, even though an interval is set.
				locationClient.stopLocation();
				MarkerOptions markerOption = new MarkerOptions();

				markerOption.position(new LatLng(amapLocation.getLatitude(),
						amapLocation.getLongitude()));
				markerOption.icon(markerIcon);
				markerOption.draggable(true);
				Logger.logError(tag, "定位结束" + System.currentTimeMillis());
				// Removes the marker from an earlier fix or a tapped point before the new one is
				// drawn.
				aMap.clear();// 清理之前的图标
				aMap.addMarker(markerOption);
				aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
						amapLocation.getLatitude(), amapLocation.getLongitude()),
						17f));

				latitude=amapLocation.getLatitude();
				longitude=amapLocation.getLongitude();
				// The fix's own address is shown first; tapping a nearby point later replaces it.
				address=amapLocation.getAddress();
				
				searchPoint = new LatLonPoint(latitude,
						longitude);
				locationText.setText(address);
				searchAddress();
				selectedIndex = -1;
				// 列表在逆地理编码返回后才创建
				if (poiAdapter != null) {
					poiAdapter.notifyDataSetChanged();
				}
			} else {
				// A failed fix is reported and logged and ends this locate; the locate button
				// starts it again. The previous pick, marker and text stay as they were.
				locationClient.stopLocation();
				dismissProgressDialog();
				CrashReporter.sendErrorReport(context,
						tag+"定位失败location Error, ErrCode:"
								+ amapLocation.getErrorCode() + ", errInfo:"
								+ amapLocation.getErrorInfo());
				
				Log.e("AmapError", "location Error, ErrCode:"
						+ amapLocation.getErrorCode() + ", errInfo:"
						+ amapLocation.getErrorInfo());
			}
		}

	}

	/**
	 * Lists poiItems with the title on the first line and an address on the second, and shows the
	 * check icon only at selectedIndex.
	 */
	private class PoiAdapter extends BaseAdapter {

		private Context context;

		@Override
		public Object getItem(int arg0) {
			return getPoi(arg0);
		}

		public PoiAdapter(Context context) {
			this.context = context;

		}

		@Override
		public int getCount() {
			return poiItems.size();
		}

		public PoiItem getPoi(int position) {
			return poiItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PoiViewHolder holder;
			if (convertView == null) {
				holder = new PoiViewHolder();

				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_search_poi_list, null);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.search_poi_name);
				holder.addressView = (TextView) convertView
						.findViewById(R.id.search_poi_address);
				holder.iconView = (ImageView) convertView
						.findViewById(R.id.search_poi_img);

				convertView.setTag(holder);

			} else {
				holder = (PoiViewHolder) convertView.getTag();
			}
			PoiItem poiItem = poiItems.get(position);
			// Visibility is set in both branches because a recycled row may still show the icon
			// from another position.
			if (selectedIndex == position) {
				holder.iconView
						.setBackgroundResource(R.drawable.ic_havesignd);
				holder.iconView.setVisibility(View.VISIBLE);
			} else {
				holder.iconView.setVisibility(View.INVISIBLE);
			}

			holder.nameView.setText(poiItem.getTitle());
			if (!TextUtils.isEmpty(poiItem.getSnippet())) {
				holder.addressView.setText(poiItem.getSnippet() + poiItem.getTitle());
			} else {
				holder.addressView.setText(region + poiItem.getTitle());
			}

			return convertView;

		}

		private class PoiViewHolder {
			TextView nameView;
			TextView addressView;
			ImageView iconView;
		}
	}

}
