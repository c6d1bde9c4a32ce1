/*
 * Shows departments in a list that is first filled from the local DepartDao cache. If the network
 * is up, LoadDepartsTask then fetches the list for the logged-in user, saves it to the cache and
 * reloads the shown list from the cache. A SideBar is given the list and a floating letter hint,
 * which is added to the window in onResume and removed in onPause. Tapping a department opens
 * DynamicRangeDepartActivity only when its member count is non-zero. onAttach must run before
 * onCreateView, which reads the host activity.
 */
package com.zenmeza.cn.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.common.DepartActivity;
import com.zenmeza.cn.activity.dynamic.DynamicRangeDepartActivity;
import com.zenmeza.cn.adapter.DepartListAdapter;
import com.zenmeza.cn.database.DepartDao;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.Depart;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.widget.SideBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepartFragment extends Fragment {

	ListView listView;
	SideBar sideBar;
	TextView letterHint;
	
	WindowManager windowManager;
	/**
	 * Host activity, set by the cast in onAttach; a host that is not a DepartActivity makes that
	 * cast throw ClassCastException.
	 */
	DepartActivity activity;

	/**
	 * Backing list shared with the adapter; the background task refills it in place from the
	 * cache.
	 */
	List<Depart> departs;
	DepartListAdapter adapter;
	/**
	 * Set only when the task shows a dialog because nothing was cached; otherwise it stays null,
	 * which the dismiss check allows for.
	 */
	private LoadingDialog loadingDialog = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.layout_contact_depart, null);
		// Kept for onResume and onPause, which add and remove the letter hint as a separate
		// window.
		windowManager = (WindowManager) activity
				.getSystemService(Context.WINDOW_SERVICE);
		initViews(rootView);
		return rootView;
	}

	private void initViews(View view) {
		listView = (ListView) view.findViewById(R.id.contact_user_lv);
		departs = new ArrayList<Depart>();
		
		// Filling from the cache first means the list has data before, or without, the network
		// load.
		departs.addAll(DepartDao.getInstance(activity).getAll());
		adapter = new DepartListAdapter(activity, departs);
		listView.setAdapter(adapter);

		sideBar = (SideBar) view.findViewById(R.id.contact_user_sideBar);
		sideBar.setListView(listView);
		// Inflated with no parent, because the hint is not part of this layout but lives as its
		// own window overlay.
		letterHint = (TextView) LayoutInflater.from(activity).inflate(
				R.layout.list_position, null);
		letterHint.setVisibility(View.INVISIBLE);
		sideBar.setTextView(letterHint);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A null count counts as 0, and a non-numeric count string makes parseInt throw.
				// For example, "12" opens the department, while "0" or null shows the toast.
				int num=adapter.getDepart(position).getNum()==null?0:Integer.parseInt(adapter.getDepart(position).getNum());
				if(num !=0){
					Depart depart = (Depart)parent.getItemAtPosition(position);
					Intent intent = new Intent(activity,DynamicRangeDepartActivity.class);
					intent.putExtra("depart", depart);
					activity.startActivity(intent);
				}else{
					ToastUtil.showShortToastNoGravity(activity, "该部门没有用户信息");
				}
			}
		});

		// When offline, the cached list stays on screen and the extra message appears only if the
		// cache returned nothing.
		if (NetworkUtil.getInstance().checkNetworkOrToast(activity)) {
			// The logged-in user's id is the task's only parameter and is read as params[0] in
			// fetchDeparts.
			new LoadDepartsTask().execute(UserLoginDao.getInstance(activity).getUser().getUserId());
		}else if(departs.size() ==0){
			ToastUtil.showShortToastNoGravity(activity, "网络连接异常,检查您的网络连接");
		}
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = (DepartActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Not focusable and not touchable, so the overlay never takes input away from the list
		// beneath it.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		// Paired with removeView in onPause, so the hint is attached only while the fragment is
		// resumed.
		windowManager.addView(letterHint, params);
	}

	@Override
	public void onPause() {
		if (letterHint != null) {
			windowManager.removeView(letterHint);
		}
		super.onPause();
	}
	private class LoadDepartsTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {

			// The loading dialog appears only when there is nothing cached to look at.
			if (departs == null || departs.size() == 0) {
				loadingDialog=DialogManager.getInstance().showDialog(activity);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			return fetchDeparts(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleDepartsResponse(result);
		}

		protected String fetchDeparts(String... params) {
			return ApiRequests.queryDepartment(params[0]);
		}

		protected void handleDepartsResponse(String result) {
			if(loadingDialog != null && loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
			
			// When handleResponseCode returns false, parsing is skipped and the list and cache
			// stay as they were.
			if(SessionManager.getInstance().handleResponseCode(activity,result)){
				try {
					List<Depart> list = new ArrayList<Depart>();
					// The response must be a JSON array whose elements all have six string keys; a
					// missing key makes getString throw JSONException, which the catch swallows.
					JSONArray array = new JSONArray(result);
					departs.clear();
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						Depart dep = new Depart();
						dep.setCompId(obj.getString("compId"));
						dep.setId(obj.getString("id"));
						dep.setName(obj.getString("name"));
						dep.setNum(obj.getString("num"));
						dep.setPinyin(obj.getString("pinyin"));
						dep.setLevelcode(obj.getString("levelcode"));
						list.add(dep);
					}
					// The parsed list goes into the cache first, and the shown list is then reread
					// from the cache, so the view shows what DepartDao returns rather than the raw
					// response order.
					DepartDao.getInstance(activity).saveAll(list);
					departs.clear();
					departs.addAll(DepartDao.getInstance(activity).getAll());
					// A new adapter replaces the old one; the click listener reads the adapter
					// field, so it follows the replacement.
					adapter = new DepartListAdapter(activity, departs);
					listView.setAdapter(adapter);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
