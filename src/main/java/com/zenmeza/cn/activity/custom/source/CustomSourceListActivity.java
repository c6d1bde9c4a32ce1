/*
 * Shows a paged list of lead entries from ApiRequests.queryLeads, sorted by rate or by distance
 * from the device. A MapView that is built in code serves only as a location source: once the map
 * activates it, a location client runs, and its first result, whether a fix or an error, sets the
 * coordinates and sort type and then calls loadData. Each load runs SourceListTask off the main
 * thread, which either replaces or extends the shared dataList and keeps the last entry's distance
 * as the cursor for the next page. The search view reloads with a keyword, and the title opens a
 * drop-down that leads to the collection screen.
 */
package com.zenmeza.cn.activity.custom.source;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import butterknife.Bind;
import butterknife.OnClick;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.common.PublishWebViewActivity;
import com.zenmeza.cn.adapter.CustomSourceAdapter;
import com.zenmeza.cn.base.BasePuToListActivity;
import com.zenmeza.cn.entity.CustomSourceEntity;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.CrashReporter;
import com.zenmeza.cn.util.JsonUtils;
import com.zenmeza.cn.widget.SearchView;
import com.zenmeza.cn.wukong.screen.DensityUtil;

import java.util.List;

public class CustomSourceListActivity extends BasePuToListActivity implements AMapLocationListener,
		LocationSource {
	private CustomSourceAdapter adapter;

	public static void start(Context context) {
		Intent intent = new Intent(context, CustomSourceListActivity.class);
		context.startActivity(intent);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_custom_source;
	}

	@Bind(R.id.search)
	ImageView search;

	@Bind(R.id.search_view)
	SearchView searchView;
	@Bind(R.id.title)
	CheckedTextView title;
	@Bind(R.id.title_help)
	ImageView titleHelp;

	@Override
	public void initViews() {
		titleHelp.setVisibility(View.VISIBLE);
		mapView = new MapView(this);
		refreshMode = 1;
		super.initViews();
		searchView.setOnSearchListener(new SearchView.OnSearchListener() {
			@Override
			public void onSearch(String keyword) {
				showProgressDialog("正在搜索中，请稍后...");
				resetRefreshFlags();
				CustomSourceListActivity.this.keyword = keyword;
				loadData();
			}

			@Override
			public void onClear() {
				CustomSourceListActivity.this.keyword = "";
				resetRefreshFlags();
				showProgressDialog("正在搜索中，请稍后...");
				loadData();
			}
		});
		popupView = LayoutInflater.from(CustomSourceListActivity.this).inflate(
				R.layout.custom_source_pop, null);
		popupWindow = new PopupWindow(popupView, DensityUtil.dpToPx(100),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Puts back the down arrow, undoing the up arrow that onClick sets when the menu
				// opens.
				title.setCheckMarkDrawable(R.drawable.ic_angle_down);
			}
		});
		if (aMap == null) {
			aMap = mapView.getMap();
			initMap();
		}
	}

	private PopupWindow popupWindow;

	private View popupView;

	/*
	 *显示有下拉菜单
	 */
	private void showPopupMenu() {
		// Giving the popup a transparent background and focus lets a touch outside it or the back
		// key dismiss it. The click listener is set again on every show.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setFocusable(true);
		popupWindow.showAsDropDown(title, -30, 0);
		popupView.findViewById(R.id.custom_source_keep).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context,CustomSourceCollectionActivity.class));
				popupWindow.dismiss();
			}
		});
	}


	/**
	 * An empty keyword means no text filter.
	 */
	public String keyword = "";
	/**
	 * Either "rate" or "near". loadData sends no request for any other value.
	 */
	public String sortType = "rate";
	public double longitude = 0;
	public double latitude = 0;
	/**
	 * Distance of the last loaded entry, sent as a paging cursor. It is set back to "0" on each
	 * refresh.
	 */
	public String lastDistance = "0";
	private String province;
	private String city;
	@Override
	public void loadData() {
		if(isRefresh){
			lastDistance = "0";
		}
		if ("near".equals(sortType)) {
			if (TextUtils.isEmpty(keyword)) {
				// Arguments go in the order userId, page, page size 10, an empty value, province,
				// city, keyword, sortType, longitude, latitude, lastDistance. The page is
				// dataList.size()/10+1 when loading more, so 20 or 25 loaded rows both ask for
				// page 3.
				new SourceListTask().execute(new String[]{
						userId,
						(isRefresh ? 1 : dataList.size() / 10 + 1) + "",
						"10", "", province,city, "", sortType,longitude+"", latitude+"",lastDistance});
			} else {
				// With a keyword, province and city are sent blank, so the search is not limited
				// to the located region.
				new SourceListTask().execute(new String[]{
						userId,
						(isRefresh ? 1 : dataList.size() / 10 + 1) + "",
						"10", "", "","", keyword, sortType, longitude+"", latitude+"",lastDistance});
			}
		} else if ("rate".equals(sortType)) {
			if (TextUtils.isEmpty(keyword)) {
				// Before any location fix, longitude and latitude are still 0 and are sent as
				// "0.0".
				new SourceListTask().execute(new String[]{
						userId,
						(isRefresh ? 1 : dataList.size() / 10 + 1) + "",
						"10", "", province,city, keyword, sortType, longitude+"", latitude+"",lastDistance});
			} else {
				// A rate search with a keyword sends blank coordinates as well.
				new SourceListTask().execute(new String[]{
						userId,
						(isRefresh ? 1 : dataList.size() / 10 + 1) + "",
						"10", "", "","", keyword, sortType, "", "",lastDistance});
			}
		}

	}

	@Override
	public BaseAdapter createAdapter() {
		// Keeps the adapter so that onItemClick and parseResponse can use it.
		adapter = new CustomSourceAdapter(context, dataList);
		return adapter;
	}

	private AMap aMap;
	private OnLocationChangedListener locationListener;
	private AMapLocationClient locationClient;
	private AMapLocationClientOption locationOption;

	private void initMap() {
		// Registering this activity as the location source makes the map call activate and
		// deactivate.
		aMap.setLocationSource(CustomSourceListActivity.this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
	}

	private MapView mapView;

	@Override
	@OnClick({ R.id.search, R.id.title,R.id.title_help })
	public void onClick(View v) {
		if (R.id.search == v.getId()) {
			CustomSourceSearchActivity.start(context);
		}else if (R.id.title == v.getId()) {
			title.setCheckMarkDrawable(R.drawable.ic_angle_up);
			showPopupMenu();
		}else if (R.id.title_help == v.getId()) {
			PublishWebViewActivity.start(context, "销客名录",
					getResources()
							.getString(R.string.help_xiaokeminglu));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i,
			long l) {
		CustomSourceInfoActivity.start(context, adapter.getEntityAt(i),0);
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		dismissProgressDialog();
		// A fix counts only while the map listener is set. After deactivate has cleared it, a
		// later callback takes the failure branch.
		if (locationListener != null && aMapLocation != null
				&& aMapLocation.getErrorCode() == 0) {
			// The client is stopped after the first good fix, so the 2000 ms interval gives no
			// further updates, and the sort switches to nearest first.
			locationClient.stopLocation();
			province = aMapLocation.getProvince();
			city = aMapLocation.getCity();
			longitude = aMapLocation.getLongitude();
			latitude = aMapLocation.getLatitude();
			sortType = "near";
			showLoadingDialog();
		} else {
			String errText = tag + "网络繁忙,暂时无法获取到您的当前位置"
					+ "location Error, ErrCode:"
					+ (aMapLocation != null ? aMapLocation.getErrorCode() : "") + ", errInfo:"
					+ (aMapLocation != null ? aMapLocation.getErrorInfo() : "");
			Log.e("AmapErr", errText);
			CrashReporter.sendErrorReport(context, errText);
			showToast("位置信息获取失败");
			if (locationClient != null) {
				locationClient.stopLocation();
			}
			// If there is no location, the list falls back to sorting by rate. Both branches then
			// call loadData.
			sortType = "rate";
		}
		loadData();
	}

	@Override
	public void activate(OnLocationChangedListener onLocationChangedListener) {
		locationListener = onLocationChangedListener;
		// The client is built only once per activation. deactivate sets it to null, so the next
		// activate builds a new one.
		if (locationClient == null) {
			locationClient = new AMapLocationClient(this);
			locationOption = new AMapLocationClientOption();
			// 设置定位监听
			locationClient.setLocationListener(this);
			// 设置为高精度定位模式
			locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			// 设置定位参数
			locationClient.setLocationOption(locationOption);
			locationOption.setInterval(2000);
			locationClient.startLocation();
			showProgressDialog("正在获取位置...");
		}
	}

	@Override
	public void deactivate() {
		locationListener = null;
		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.onDestroy();
		}
		locationClient = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mapView != null) {
			mapView.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mapView != null) {
			mapView.onPause();
		}
		// Releasing the location client on pause stops location updates while the screen is
		// hidden.
		deactivate();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mapView != null) {
			mapView.onSaveInstanceState(outState);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mapView != null) {
			mapView.onDestroy();
		}
		if (locationClient != null) {
			locationClient.onDestroy();
		}
	}

	/**
	 * Raw AsyncTask: execute receives loadData's String[] itself as the varargs array, so the cast
	 * back to String[] in doInBackground works.
	 */
	private class SourceListTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object... params) {
			return fetchRaw((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			parseResponse((String) result);
		}

		protected String fetchRaw(String... param) {
			// Indices 0 to 10 map one to one onto the eleven values that loadData builds.
			return ApiRequests.queryLeads(param[0], param[1], param[2],
					param[3], param[4], param[5], param[6], param[7], param[8],param[9],param[10]);
		}

		protected void parseResponse(String response) {
			dismissProgressDialog();
			try {
				// The body is parsed only when SessionManager accepts the response code. Otherwise
				// the list is left as it was.
				if (SessionManager.getInstance().handleResponseCode(context,
						response)) {
					List<CustomSourceEntity> list = (List<CustomSourceEntity>) JsonUtils.fromJson(
							response,
							new TypeToken<List<CustomSourceEntity>>() {
							}.getType());

					if (list != null && list.size() > 0) {
						// A page with fewer than 10 rows is treated as the last one. For example,
						// 7 rows sets hasMoreData to false, and an empty or null list does the
						// same.
						if (list.size() < 10) {
							hasMoreData = false;
						} else {
							hasMoreData = true;
						}
					} else {
						hasMoreData = false;
					}
					// A refresh replaces the rows, while loading more appends to them.
					if (isRefresh) {
						dataList.clear();
					}
					if (list != null) {
						dataList.addAll(list);
					}
					if (dataList != null && dataList.size() > 0) {
						// The dis of the last row becomes the cursor sent with the next page
						// request.
						lastDistance = ((CustomSourceEntity) dataList.get(dataList.size()-1)).dis;
						tvError.setVisibility(View.GONE);
						baseListview.setVisibility(View.VISIBLE);
					} else {
						tvError.setText(R.string.load_no_data);
						tvError.setVisibility(View.VISIBLE);
						baseListview.setVisibility(View.GONE);
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
						if (isRefresh)
							listView.setSelection(0);
					} else {
						// Covers the case where createAdapter has not set an adapter yet.
						adapter = new CustomSourceAdapter(context, dataList);
						listView.setAdapter(adapter);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs even when parsing throws, so the base class's loading state is always
				// ended.
				onLoadComplete();
			}
		}
	}
}
