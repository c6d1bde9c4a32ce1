/*
 * Shows customers near the device on a map and in a list, with a popup to pick the search radius.
 * Start-up runs two independent paths: a background request for the radius options, and a location
 * fix that the map obtains through this activity as its location source. Customers are fetched
 * only once both a fix and the options exist, so whichever arrives second starts LoadCustomsTask.
 * Each result becomes markers and list rows at matching indexes, and selectedPosition marks the
 * one highlighted in both. Picking a radius or pressing btn_request runs the search again.
 */
package com.zenmeza.cn.activity.custom;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.CrashReporter;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.WebViewHelper;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 附近客户
 *
 */
public class NearCustomActivity extends BaseActivity implements AMapLocationListener, AMap.OnMapLoadedListener, LocationSource {

	@Bind(R.id.title)
	CheckedTextView title;
	/**
	 * The inner ListView of mPullRefreshListView; its click positions are used directly as indexes
	 * into markers and into the adapter's customers.
	 */
	private ListView listView;
	/**
	 * Shows the radius options inside popupView; its positions index distanceItems.
	 */
	private ListView popupListView;
	/**
	 * Swapped by highlightMarker: the selected marker gets selectedMarkerIcon and every other
	 * marker gets defaultMarkerIcon.
	 */
	BitmapDescriptor defaultMarkerIcon;
	BitmapDescriptor selectedMarkerIcon;

	/**
	 * 定位显示
	 */
	private OnLocationChangedListener locationListener;
	/**
	 * Created once in activate and nulled in deactivate; onClick treats null here as location
	 * being unavailable and reports a failure.
	 */
	private AMapLocationClient locationClient;
	private AMapLocationClientOption locationOption;
	@Bind(R.id.mapView)
	/** 地图视图 */
	MapView mapView;

	@Bind(R.id.map)
	FrameLayout map;
	@Bind(R.id.error_content)
	TextView errorContent;

	/**
	 * Both stay 0 until a successful fix arrives.
	 * Row distances are measured from this point.
	 */
	double longitude = 0;
	double latitude = 0;

	/**
	 * Radius options as strings, such as "500" and "1000", with "全城" always last once
	 * applyDistances has run; while the list is empty, a location fix does not start a customer
	 * search.
	 */
	List<String> distanceItems = new ArrayList<String>();
	@Bind(R.id.list)
	PullToRefreshListView mPullRefreshListView;
	/**
	 * One marker per customer, in the same order as the adapter's list, so index i refers to the
	 * same customer in both; replaced on each non-empty result.
	 */
	private List<Marker> markers;
	private CustomAdapter customAdapter;

	private PopupWindow popupWindow;
	private View popupView;
	/**
	 * City of the last successful fix, sent with each customer query; it stays null until such a
	 * fix arrives.
	 */
	private String city = null;
	/**
	 * Sent to the server as the search radius, with "0" used for the whole-city option;
	 * applyDistances overwrites it with the first loaded option.
	 */
	private String radius = "500"; //默认查询半径米数

	private String titlePrefix = "附近客户";

	private AMap aMap = null;

	/**
	 * Index of the highlighted customer; CustomAdapter.getView reads it to expand that row, and
	 * each new result resets it to 0.
	 */
	private int selectedPosition = 0;
	/**
	 * Set by onMapLoaded; zoomToBounds does nothing until it is true.
	 */
	public boolean mapLoaded = false;
	/**
	 * Coordinates of the current customers, kept so that onMapLoaded can still fit the camera to
	 * them if the results arrived before the map finished loading.
	 */
	final List<LatLng> latLngs = new ArrayList<LatLng>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearcustom);
		ButterKnife.bind(this);

		initBackButton();

		defaultMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.loc_red_gao);
		selectedMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.loc_green_gao);
		// MapView receives the activity's lifecycle calls here and in onResume, onPause,
		// onSaveInstanceState and onDestroy.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();

		popupView = LayoutInflater.from(this).inflate(R.layout.nearcustom_pop, null);
		popupListView = (ListView) popupView.findViewById(R.id.lv);
		popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Restores the down arrow that onClick swaps to an up arrow when the popup opens.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				title.setCheckMarkDrawable(R.drawable.ic_angle_down);
			}
		});

		// 设置下拉刷新和加载更多
		mPullRefreshListView.setPullRefreshEnabled(false);
		mPullRefreshListView.setPullLoadEnabled(false);
		mPullRefreshListView.setScrollLoadEnabled(false);

		listView = mPullRefreshListView.getRefreshableView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// selectedPosition is set before notifyDataSetChanged so the redraw expands the
				// tapped row; the same index then picks the marker, which relies on markers and
				// the adapter sharing one order.
				selectedPosition = position;
				customAdapter.notifyDataSetChanged();
				Custom custom = customAdapter.getCustom(position);
				LatLng selectLatLng = new LatLng(StringUtil.parseDoubleSafe(custom.getLatitude()), StringUtil
						.parseDoubleSafe(custom.getLongitude()));
				highlightMarker(markers, position);
				// Zoom level 17 is the same close level used for the default location and for each
				// fix.
				aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(selectLatLng, 17));
			}
		});

		popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The popup adapter displays distanceItems itself, so the tapped position maps
				// straight to its string.
				selectRadius(distanceItems.get(position));
			}
		});

		aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// Returning false leaves the click unconsumed, so the map's own marker handling
				// still runs after the list is synced.
				selectMarker(markers, marker);
				return false;
			}
		});

		aMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {
			@Override
			public void onTouch(MotionEvent motionEvent) {
				// Any touch on the map hides the info window of every marker on screen, including
				// the one highlightMarker opened.
				List<Marker> markers = aMap.getMapScreenMarkers();
				for (Marker marker : markers) {
					marker.hideInfoWindow();
				}
			}
		});

		aMap.setOnMapLoadedListener(this);

		initMap();
		// Without a network the distance request is never sent, so no customer search can start;
		// the map is hidden and an error text is shown in its place.
		if (isNetworkAvailable()) {
			new LoadDistancesTask().execute(userId);
		} else {
			map.setVisibility(View.GONE);
			errorContent.setText(R.string.net_error);
			errorContent.setVisibility(View.VISIBLE);
		}
	}

	private void initMap() {
		// With this activity as the location source, enabling my-location lets the map call
		// activate, which creates and starts the location client.
		aMap.setLocationSource(this);
		aMap.getUiSettings().setMyLocationButtonEnabled(false);
		aMap.setMyLocationEnabled(true);
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
		// Until a fix arrives, the camera shows AppConstants.DEFAULT_LOCATION.
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
				new LatLng(AppConstants.DEFAULT_LOCATION.getLatitude(), AppConstants.DEFAULT_LOCATION.getLongitude()),
				17));
	}

	@OnClick({R.id.btn_request, R.id.title})
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			// The arrow points up while the radius popup is open, and the dismiss listener turns
			// it back down.
			case R.id.title:
				title.setCheckMarkDrawable(R.drawable.ic_angle_up);
				showPopup();
				break;
			// Restarts the existing client to get a fresh fix. onLocationChanged stops the client
			// after each success, so this is how the device is located again, and that fix re-runs
			// the customer search when radius options exist.
			case R.id.btn_request:
				showProgressDialog("重新定位中...");
				if (null != locationClient) {
					locationClient.startLocation();
				} else {
					dismissProgressDialog();
					showToast("定位失败");
				}
				break;
		}
	}

	@Override
	public void activate(OnLocationChangedListener locationChangedListener) {
		locationListener = locationChangedListener;
		if (locationClient == null) {
			locationClient = new AMapLocationClient(this);
			locationOption = new AMapLocationClientOption();
			//设置定位监听
			locationClient.setLocationListener(this);
			//设置为高精度定位模式
			locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			locationOption.setGpsFirst(true);
			//获取地址信息
			locationOption.setNeedAddress(true);
			//设置定位参数
			locationClient.setLocationOption(locationOption);
			locationOption.setInterval(2000);
			locationClient.startLocation();
			Logger.logError(tag, "定位开始" + System.currentTimeMillis());
			// onLocationChanged dismisses this dialog at its start, for both successful and failed
			// fixes.
			showProgressDialog("正在获取位置，请稍后...");
		}
	}

	@Override
	public void deactivate() {
		locationListener = null;
		Logger.logError(tag, "deactivate");
		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.onDestroy();
		}
		locationClient = null;
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		dismissProgressDialog();
		if (locationListener != null && amapLocation != null) {
			if (amapLocation.getErrorCode() == 0) {
				// After the fix is forwarded, the client is stopped, so each start yields one fix.
				locationListener.onLocationChanged(amapLocation);
				// 停止定位
				locationClient.stopLocation();
				aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
						new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude()), 17));
				city = amapLocation.getCity();
				Logger.logError(tag, "定位结束" + System.currentTimeMillis());

				// These coordinates feed both the customer query and the distance each adapter row
				// shows, so they are updated before the search starts.
				longitude = amapLocation.getLongitude();
				latitude = amapLocation.getLatitude();
				// Customers are queried here only when distance options exist. Otherwise
				// applyDistances starts the search once they load.
				if (String.valueOf(amapLocation.getLatitude()).length() > 2 && distanceItems.size() > 0) {

					LatLng latLngNearest = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
					aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLngNearest, 17));

					if (isNetworkAvailable()) {
						new LoadCustomsTask().execute();
					}
				}
			} else {
				Log.e("AmapError", "location Error, ErrCode:" + amapLocation.getErrorCode() + ", errInfo:"
						+ amapLocation.getErrorInfo());
				//定位失败时，上报异常+ 错误信息
				String errorInfo = tag + "定位失败" + "location Error, ErrCode:" + amapLocation.getErrorCode()
						+ ", errInfo:" + amapLocation.getErrorInfo();
				// The failure is sent through CrashReporter with the error code and info, and the
				// camera keeps its previous view.
				CrashReporter.sendErrorReport(context, errorInfo);
			}
		}
	}

	/**
	 * Marks one customer as selected on the map: the marker at position gets the selected icon and
	 * an open info window, and all others get the default icon with the window closed. For 3
	 * markers and position 1, markers 0 and 2 turn default and marker 1 turns selected; a position
	 * out of range leaves all of them default.
	 */
	public void highlightMarker(List<Marker> markers, int position) {
		if (markers == null || markers.size() == 0)
			return;
		for (int i = 0; i < markers.size(); i++) {
			Marker marker = markers.get(i);
			if (i == position) {
				marker.setIcon(selectedMarkerIcon);
				marker.showInfoWindow();
			} else {
				marker.setIcon(defaultMarkerIcon);
				if (marker.isInfoWindowShown()) {
					marker.hideInfoWindow();
				}
			}
		}
	}

	@Override
	public void onMapLoaded() {
		// The flag is set before zoomToBounds so that results which arrived early are framed now;
		// if none have arrived, latLngs is empty and the camera does not move.
		mapLoaded = true;
		zoomToBounds(latLngs);
		Logger.logError(tag, "onMapLoaded");
	}

	/**
	 * Fits the camera around every point with 150 pixels of padding, and returns early until the
	 * map has loaded or when the list is null or empty. It runs from both onMapLoaded and
	 * showCustomers, so whichever happens last does the zoom. Exceptions from building the bounds
	 * or animating are caught and printed.
	 */
	public void zoomToBounds(List<LatLng> latLngs) {
		try {
			if (!mapLoaded || latLngs == null || latLngs.size() == 0) {
				return;
			}

			LatLngBounds.Builder builder = new LatLngBounds.Builder();

			for (int i = 0; i < latLngs.size(); i++) {
				builder.include(latLngs.get(i));
			}
			LatLngBounds bounds = builder.build();
			aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Finds the marker whose title equals the clicked marker's title and makes it the selection in
	 * both list and map: it scrolls the list there, highlights the marker and redraws the rows.
	 * Titles are customer names, so customers who share a name all match, and the last match wins.
	 */
	public void selectMarker(List<Marker> markers, Marker currentMarker) {
		if (markers == null || markers.size() == 0)
			return;
		for (int i = 0; i < markers.size(); i++) {
			Marker marker = markers.get(i);
			String currentMarkerTitle = marker.getTitle();
			String titleString = currentMarkerTitle;
			if (titleString.equals(currentMarker.getTitle())) {
				selectedPosition = i;

				listView.smoothScrollToPosition(selectedPosition);
				highlightMarker(markers, i);
				customAdapter.notifyDataSetChanged();
			}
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
			// Also releases the location client here if deactivate has not already nulled it.
			locationClient.onDestroy();
		}
	}

	/**
	 * 显示POPUP
	 */
	private void showPopup() {
		// A transparent background, focus and the outside-touch setting are applied each time the
		// popup is shown below title, offset 30 pixels to the right.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setFocusable(true);
		popupWindow.showAsDropDown(title, 30, 0);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				title.setCheckMarkDrawable(R.drawable.ic_angle_down);
			}
		});
	}


	/**
	 * Applies a picked radius: it closes the popup, updates the title and runs a new search. "全城"
	 * sets the title to 附近客户(全城) and sends radius "0"; a value such as "1000" shows 附近客户(1000米内)
	 * and sends "1000". Without a network the title still changes, but no search runs.
	 */
	void selectRadius(String radiusSelected) {
		popupWindow.dismiss();
		//全城搜索，不设置半径
		if ("全城".equals(radiusSelected)) {
			title.setText(titlePrefix + "(" + radiusSelected + ")");
			radiusSelected = "0";
		} else {
			title.setText(titlePrefix + "(" + radiusSelected + "米内" + ")");
		}
		this.radius = radiusSelected;
		if (isNetworkAvailable()) {
			new LoadCustomsTask().execute();
		}
	}

	/**
	 * adapter
	 *
	 */
	public class DistanceAdapter extends BaseAdapter {

		private List<String> distances;

		/**
		 * Keeps the list by reference, so the popup shows distanceItems as applyDistances fills
		 * it.
		 */
		public DistanceAdapter(List<String> distances) {
			this.distances = distances;
		}

		@Override
		public int getCount() {
			return distances.size();
		}

		@Override
		public Object getItem(int position) {
			return distances.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DistanceViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_near_custom_adapter, null);
				holder = new DistanceViewHolder();
				holder.textView = (TextView) convertView.findViewById(R.id.item_near_textView);
				convertView.setTag(holder);
			} else {
				holder = (DistanceViewHolder) convertView.getTag();
			}

			// The last entry is the "全城" option added by applyDistances and is shown without a
			// unit; every other entry gets "米" appended, so "500" displays as 500米.
			if (position == (distances.size() - 1)) {
				holder.textView.setText(distances.get(position));
			} else {
				holder.textView.setText(distances.get(position) + "米");
			}

			return convertView;
		}

		public class DistanceViewHolder {
			public TextView textView;
		}
	}

	/**
	 * Rows for the current result. getView reads the activity's latitude, longitude and
	 * selectedPosition, so changes to these show after notifyDataSetChanged.
	 */
	public class CustomAdapter extends BaseAdapter {

		private Context context;
		private List<Custom> customs;

		/**
		 * customers may be null, in which case getCount reports 0.
		 */
		public CustomAdapter(Context context, List<Custom> customers) {
			super();
			this.context = context;
			this.customs = customers;
		}

		@Override
		public int getCount() {
			return null == customs ? 0 : customs.size();
		}

		@Override
		public Object getItem(int position) {
			return getCustom(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Indexes the same list, in the same order, that was used to build markers.
		 */
		public Custom getCustom(int position) {
			return customs.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(NearCustomActivity.this.context).inflate(
						R.layout.item_near_custom_layout, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Rows are recycled, so listeners are set on every bind, and each closure captures the
			// customer for this position.
			final Custom custom = customs.get(position);
			holder.name.setText(custom.getCustName());
			holder.address.setText(custom.getCustAddr());
			LatLng latLng = new LatLng(StringUtil.parseDoubleSafe(custom.getLatitude()),
					StringUtil.parseDoubleSafe(custom.getLongitude()));
			// Distance is the straight-line metres from the last fix to the customer, truncated to
			// an int before formatting, so 1234.7 becomes 1234. Before any fix, the origin is (0,
			// 0).
			LatLng currentLatLng = new LatLng(latitude, longitude);
			int distance = (int) AMapUtils.calculateLineDistance(latLng, currentLatLng);
			holder.distance.setText(WebViewHelper.formatDistance(distance));
			holder.moreHome.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CustomAdapter.this.context,
							NewCustomManagerDetailActivity.class);
					intent.putExtra("bean", custom);
					startActivity(intent);
				}
			});
			holder.moreVisit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CustomAdapter.this.context, CustomVisitActivity.class);
					intent.putExtra("custom", custom);
					// The customer's distance field is parsed and passed as a number under "area".
					intent.putExtra("area", StringUtil.parseDoubleSafe(custom.getDistance()));
					startActivity(intent);
				}
			});
			// Only the selected row shows the action links and the shaded background. Every other
			// row must reset both, since a recycled view may still carry the selected state.
			if (selectedPosition == position) {
				holder.moreLayout.setVisibility(View.VISIBLE);
				holder.content_layout.setBackgroundColor(context.getResources().getColor(R.color.setting_page_bg));
			} else {
				holder.moreLayout.setVisibility(View.GONE);
				holder.content_layout.setBackgroundColor(context.getResources().getColor(R.color.white));
			}
			return convertView;
		}

		class ViewHolder {
			@Bind(R.id.name)
			TextView name;
			@Bind(R.id.address)
			TextView address;
			@Bind(R.id.distance)
			TextView distance;
			@Bind(R.id.more_home)
			TextView moreHome;
			@Bind(R.id.more_visit)
			TextView moreVisit;
			@Bind(R.id.more_layout)
			LinearLayout moreLayout;
			@Bind(R.id.content_layout)
			RelativeLayout content_layout;

			/**
			 * ButterKnife fills the fields from the row view, using this holder's binder.
			 */
			ViewHolder(View v) {
				ButterKnife.bind(this, v);
			}
		}
	}

	/**
	 * 附近距离
	 */
	private class LoadDistancesTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// Runs on a background thread; params[0] is the user id passed in from onCreate.
			return requestDistances(params);
		}

		@Override
		protected void onPostExecute(String result) {
			applyDistances(result);
		}

		protected String requestDistances(String... params) {
			String response = null;
			try {
				// 设置请求参数
				List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
				requestParams.add(new BasicNameValuePair("userId", params[0])); // 用户userId
				response = ApiClient.postRequest(
						"https://api.example:9999/service/android/customer/nearCustomerMeter.do", requestParams);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Any exception leaves the response null, and that null is handed to applyDistances
			// unchanged.
			return response;
		}

		protected void applyDistances(String response) {
			// Proceeds only if SessionManager accepts the response. The array of integers becomes
			// the option list plus "全城", so [500,1000,3000] gives "500", "1000", "3000", "全城"; the
			// first entry becomes the default radius and appears in the title.
			if (SessionManager.getInstance().handleResponseCode(NearCustomActivity.this, response)) {
				try {
					JSONArray array = new JSONArray(response);
					distanceItems.clear();
					for (int i = 0; i < array.length(); i++) {
						Integer distance = new Integer(array.getInt(i));
						distanceItems.add(distance.toString());
					}
					distanceItems.add("全城");

					DistanceAdapter adapter = new DistanceAdapter(distanceItems);
					popupListView.setAdapter(adapter);
					// If the server sends an empty array, the first entry is "全城", so radius
					// becomes "0".
					radius = distanceItems.get(0);
					if (radius.equals("全城")) {
						radius = "0";
					}
					title.setText(titlePrefix + "(" + distanceItems.get(0) + "内" + ")");
					// A fix that arrived before these options did not start a search, so the
					// search starts here; nonzero coordinates show that a fix has come.
					if ((latitude != 0 || longitude != 0) && isNetworkAvailable()) {
						new LoadCustomsTask().execute();
					}
				} catch (JSONException e) {
					// On a parse error, distanceItems may be left empty or partly filled, no new
					// adapter is set, and radius keeps its previous value.
					e.printStackTrace();
				}
			}
		}
	}


	/**
	 * 查询附近客户
	 */
	private class LoadCustomsTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return requestCustomers(params);
		}

		@Override
		protected void onPostExecute(String result) {
			showCustomers(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
		}

		protected String requestCustomers(String... params) {
			String response = null;
			try {
				// Sends the latest fix, the radius ("0" for the whole city), the user id and the
				// city, all read on the background thread when the task runs.
				response = ApiRequests.postNearbyCustomers(ApiUrls.customerNearCustomer, String.valueOf(longitude),
						String.valueOf(latitude), radius, userId, city);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		/**
		 * A non-empty result rebuilds markers, latLngs and the adapter; an empty one hides the
		 * list and shows a "no customers" text.
		 */
		protected void showCustomers(String response) {
			try {
				dismissProgressDialog();
				if (SessionManager.getInstance().handleResponseCode(NearCustomActivity.this, response)) {

					JSONArray array = new JSONArray(response);
					List<Custom> customers = JsonParser.getInstance().parseCustomsWithDistance(array);
					if (null != customers && customers.size() > 0) {
						// Old markers are removed from the map before the list is replaced, so
						// only the current result is drawn.
						if (markers != null) {
							for (Marker oldMarker : markers) {
								oldMarker.remove();
							}
						}
						markers = new ArrayList<Marker>();
						errorContent.setVisibility(View.GONE);
						mPullRefreshListView.setVisibility(View.VISIBLE);
						latLngs.clear();
						// Marker i and adapter row i both come from customers.get(i), which keeps
						// the index link that list clicks and highlightMarker rely on.
						for (int i = 0; i < customers.size(); i++) {
							final String lon = customers.get(i).getLongitude();
							final String lat = customers.get(i).getLatitude();
							LatLng latLng = new LatLng(StringUtil.parseDoubleSafe(lat), StringUtil.parseDoubleSafe(lon));
							latLngs.add(latLng);
							// 设置标注
							MarkerOptions markerOption = new MarkerOptions();
							markerOption.position(latLng);
							markerOption.icon(defaultMarkerIcon);
							markerOption.title(customers.get(i).getCustName()).snippet(customers.get(i).getCustAddr());
							// 将Marker设置为可拖动
							markerOption.draggable(true);
							Marker marker = aMap.addMarker(markerOption);
							// Attaches the customer object to its marker.
							marker.setObject(customers.get(i));
							markers.add(marker);
						}
						// Each new result selects the first customer on both the map and the list.
						selectedPosition = 0;
						highlightMarker(markers, 0);

						zoomToBounds(latLngs);
						// A fresh adapter is created for each result, and it holds this same
						// customers list.
						customAdapter = new CustomAdapter(context, customers);
						listView.setAdapter(customAdapter);

					} else {
						mPullRefreshListView.setVisibility(View.GONE);
						errorContent.setVisibility(View.VISIBLE);
						errorContent.setText("暂无客户");
						if (null != customAdapter)
							customAdapter.notifyDataSetChanged();
					}
				}
			} catch (JSONException e) {
				// On a parse error, the previous markers, list and adapter stay as they were.
				e.printStackTrace();
			}
		}
	}
}
