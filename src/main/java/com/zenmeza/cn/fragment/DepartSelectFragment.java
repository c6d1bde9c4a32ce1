/*
 * Shows a checkable list of departments for the hosting SelectContactAndDepartActivity, first from
 * the local DepartDao cache and then, if the network check passes, from a server response that
 * replaces the list and is saved back to the cache. When no department type is passed, a synthetic
 * 全公司 entry with id "-1" heads the list. Every row click is mirrored into the activity through
 * setDeparts, clearDeparts, addDepart or removeDepartById. onAttach must run before onCreateView,
 * because view setup reads the cast activity. A floating letter indicator that initViews adds to
 * the WindowManager is removed again in onDestroy.
 */
package com.zenmeza.cn.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.SelectContactAndDepartActivity;
import com.zenmeza.cn.adapter.DepartSelectAdapter2;
import com.zenmeza.cn.database.DepartDao;
import com.zenmeza.cn.database.UserDao;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.Depart;
import com.zenmeza.cn.entity.User;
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

/**
 * 部门选择Fragment
 */
public class DepartSelectFragment extends Fragment {

	/**
	 * Used to add the SideBar letter overlay; it stays null if onCreateView never ran, which
	 * onDestroy checks.
	 */
	WindowManager windowManager;
	TextView positionTextView;
	LoadingDialog loadingDialog;
	/**
	 * Set in onAttach; the cast throws ClassCastException if the fragment is hosted by any other
	 * activity.
	 */
	SelectContactAndDepartActivity activity;
	
	User currentUser;
	
	LinearLayout nullLayout;
	RelativeLayout listLayout;
	
	ListView departListView;
	DepartSelectAdapter2 adapter;
	
	/**
	 * Backs the first adapter; parseDeparts later clears and refills it with the fresh server
	 * list.
	 */
	List<Depart> departs;
	/**
	 * Starts empty and is replaced by the "checkList" argument whenever arguments exist.
	 */
	List<Depart> checkedDeparts;
	
	/** 部门类型。为空时列表首项为“全公司” */
	String departType;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dynavic_layout_contact_depart_select, null);
		windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		
		departs = new ArrayList<Depart>();
		checkedDeparts = new ArrayList<Depart>();
		
		if (getArguments() != null) {
			checkedDeparts = (List<Depart>) getArguments().getSerializable("checkList");
			departType = getArguments().getString("departtype");
		}
		
		currentUser = UserLoginDao.getInstance(activity).getUser();
		
		initViews(view);
		return view;
	}

	private void initViews(View view) {
		departListView = (ListView) view.findViewById(R.id.depart_select_lv);
		listLayout = (RelativeLayout) view.findViewById(R.id.depart_select_lv_layout);
		nullLayout = (LinearLayout) view.findViewById(R.id.depart_select_null_layout);
		SideBar sideBar = (SideBar) view.findViewById(R.id.depart_select_sideBar);
		sideBar.setListView(departListView);

		// With a null or empty type, the synthetic whole-company row goes first. Its num is the
		// online user count plus one, so 4 online users gives "5". Every cached department then
		// sits one index further down.
		if (departType == null || "".equals(departType)) {
			int onlineCount = UserDao.getInstance(activity).countOnline();
			Depart allDepart = new Depart();
			allDepart.setCompId("-1");
			allDepart.setId("-1");
			allDepart.setName("全公司");
			allDepart.setNum(String.valueOf(onlineCount + 1));
			allDepart.setPinyin("全公司");
			departs.add(allDepart);
		}
		
		departs.addAll(DepartDao.getInstance(activity).getAll());

		adapter = new DepartSelectAdapter2(activity, departs, departType);
		departListView.setAdapter(adapter);
		
		// Only the counts are compared. For example, 1 synthetic row plus 3 cached departs gives
		// 4, so a checkList of 4 items selects everything through toggleAll instead of matching
		// items one by one.
		if (departs.size() == checkedDeparts.size()) {
			adapter.toggleAll();
		} else {
			adapter.syncChecked(checkedDeparts);
		}
		
		// The overlay starts invisible, and SideBar shows it while a letter is dragged.
		// NOT_TOUCHABLE and NOT_FOCUSABLE let touches and focus pass through to the list
		// underneath.
		positionTextView = (TextView) LayoutInflater.from(activity).inflate(R.layout.list_position, null);
		positionTextView.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		// The view is attached to the window directly, not to the fragment layout, so it outlives
		// the fragment unless onDestroy removes it.
		windowManager.addView(positionTextView, lp);
		
		sideBar.setTextView(positionTextView);
		
		departListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 点击了全选
				if (position == 0) {
					// Row 0 is handled as select-all whatever the department type. toggleAll
					// reports whether everything is now selected, and then the whole departs list,
					// including any synthetic row, goes to the activity.
					boolean isSelected = adapter.toggleAll();
					if (isSelected) {
						activity.setDeparts(departs);
					} else {
						activity.clearDeparts();
					}
				} else {
					// Other rows toggle one at a time. The Depart is read back through the
					// ListView and removed from the activity by id.
					boolean isSelected = adapter.toggleDepart(position);
					Depart depart = (Depart)((ListView)parent).getItemAtPosition(position);
					if (isSelected) {
						activity.addDepart(depart);
					} else {
						activity.removeDepartById(depart.getId());
					}
				}
			}
		});
		
		// Without a network the check shows its own toast, and the cached list stays on screen.
		if (NetworkUtil.getInstance().checkNetworkOrToast(activity)) {
			new DepartLoadTask().execute(currentUser.getUserId());
		}
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		this.activity = (SelectContactAndDepartActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A null windowManager means no overlay was ever added, so there is nothing to remove.
		if (windowManager != null) {
			windowManager.removeView(positionTextView);
		}
	}

	/**
	 * Runs the department request off the main thread and hands the raw response to parseDeparts
	 * on the main thread.
	 */
	private class DepartLoadTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			return fetchDepartJson(params);
		}

		@Override
		protected void onPostExecute(String result) {
			parseDeparts(result);
		}
		
		protected String fetchDepartJson(String... params) {
			String userId = params[0];
			return ApiRequests.queryUserItems(userId);
		}
		
		@Override
		protected void onPreExecute() {
			// The dialog shows only when nothing is already listed. With an empty type the
			// synthetic row makes the size at least 1, so the dialog can appear only for a set
			// type with an empty cache.
			if (departs != null && departs.size() <= 0) {
				loadingDialog = DialogManager.getInstance().showDialog(activity);
			}
		}
		
		protected void parseDeparts(String result) {
			// The dialog is dismissed first so that it closes whatever the response turns out to
			// be.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			
			try {
				if (SessionManager.getInstance().handleResponseCode(activity, result)) {
					
					// 部门列表
					List<Depart> departls = new ArrayList<Depart>();
					
					// Rebuilds the synthetic row with a fresh online count, so the server list has
					// the same row layout as the cached one.
					if (departType == null || "".equals(departType)) {
						int onlineCount = UserDao.getInstance(activity).countOnline();
						Depart allDepart = new Depart();
						allDepart.setCompId("-1");
						allDepart.setId("-1");
						allDepart.setName("全公司");
						allDepart.setNum(String.valueOf(onlineCount + 1));
						allDepart.setPinyin("全公司");
						departls.add(allDepart);
					}
					
					// The response must be a top-level array. Each field is read with getString,
					// so a missing key throws JSONException, which skips the cache update and the
					// adapter swap and leaves departs unchanged.
					JSONArray itemJsonArray = new JSONArray(result);
					for (int i = 0; i < itemJsonArray.length(); i++) {
						JSONObject itemJson = itemJsonArray.getJSONObject(i);
						Depart part = new Depart();
						part.setCompId(itemJson.getString("compId"));
						part.setId(itemJson.getString("id"));
						part.setName(itemJson.getString("name"));
						part.setNum(itemJson.getString("num"));
						part.setPinyin(itemJson.getString("pinyin"));
						part.setLevelcode(itemJson.getString("levelcode"));
						departls.add(part);
					}
					
					// saveAll persists the list including the synthetic row when one was added.
					if (departls != null && departls.size() > 0) {
						DepartDao.getInstance(activity).saveAll(departls);
						departs.clear();
						departs.addAll(departls);
					} else {
						departs.addAll(DepartDao.getInstance(activity).getAll());
					}
					
					// Later clicks and checks work on the adapter built over departls. syncChecked
					// reapplies the selection that was passed in.
					adapter = new DepartSelectAdapter2(activity, departls, departType);
					departListView.setAdapter(adapter);
					
					adapter.syncChecked(checkedDeparts);
				} else {
					ToastUtil.showShortToastNoGravity(activity, "数据获取异常, 稍候尝试");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs after success, a rejected response or a parse failure alike. An empty cache
			// with a failed request therefore ends on the null layout.
			if (departs != null && departs.size() != 0) {
				listLayout.setVisibility(View.VISIBLE);
				nullLayout.setVisibility(View.GONE);
			} else {
				listLayout.setVisibility(View.GONE);
				nullLayout.setVisibility(View.VISIBLE);
			}
		}
	}
}
