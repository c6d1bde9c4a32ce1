/*
 * Lets the user pick several customers from a list kept in the local database and returns the
 * picks to the caller. initViews fills the list from CustomDao and seeds the selection from the
 * intent's "customList". It fetches from the server only when the database is empty; a successful
 * fetch replaces the stored customers and rebuilds the adapter. Selection is held both in the
 * adapter's checked state, toggled on each row tap, and in the selectedCustoms set, kept in step
 * by addSelected and removeSelected. A letter overlay added to the window is handed to the side
 * bar and removed in onDestroy.
 */
package com.zenmeza.cn.activity.custom;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.CustomSelectAdapter;
import com.zenmeza.cn.base.BaseBindActivity;
import com.zenmeza.cn.database.CustomDao;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.widget.SideBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;

public class MoreCustomActivity extends BaseBindActivity {
	@Bind(R.id.contact_select_sideBar)
	SideBar indexBar;

	@Bind(R.id.contact_select_lv)
	ListView lv;

	@Bind(R.id.contact_select_null_layout)
	LinearLayout nullLayout;

	CustomSelectAdapter adapter;
	List<Custom> customs;
	/**
	 * Set of picks returned to the caller; membership follows Custom's equals and hashCode.
	 */
	HashSet<Custom> selectedCustoms;
	ArrayList<Custom> initialSelected;
	TextView letterOverlay;

	@Override
	public int getLayoutId() {
		return R.layout.select_custom_more;
	}

	@Override
	protected void onDestroy() {
		// Removes the overlay only while it is still attached, since WindowManager throws for a
		// view it does not hold.
		if (letterOverlay != null && letterOverlay.getParent() != null) {
			((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeViewImmediate(letterOverlay);
		}
		super.onDestroy();
	}

	@Override
	public void initViews() {
		customs = new ArrayList<Custom>();
		selectedCustoms = new HashSet<Custom>();
		// Null when the caller passed no list; buildSelectionMap treats that as no prior
		// selection.
		initialSelected = (ArrayList<Custom>) getIntent().getSerializableExtra("customList");
		customs.addAll(CustomDao.getInstance(this).getAllCustoms());
		WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		adapter = new CustomSelectAdapter(this, customs, buildSelectionMap(initialSelected));
		lv.setAdapter(adapter);
		indexBar.setListView(lv);
		letterOverlay = (TextView) LayoutInflater.from(this).inflate(R.layout.list_position, null);
		letterOverlay.setVisibility(View.INVISIBLE);
		// The overlay neither takes focus nor receives touches, so the list beneath it stays
		// usable while it shows.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, 
				WindowManager.LayoutParams.TYPE_APPLICATION, 
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, 
				PixelFormat.TRANSLUCENT);
		mWindowManager.addView(letterOverlay, lp);
		indexBar.setTextView(letterOverlay);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
				ListView l = (ListView) parent;
				Custom custom = (Custom) l.getItemAtPosition(position);
				// toggleChecked returns the row's new checked state: true adds the customer to the
				// set and false removes it.
				if (adapter.toggleChecked(position))
					addSelected(custom);
				else
					removeSelected(custom);
			}
		});
		// Only an empty database triggers a server load; otherwise the stored list is shown as it
		// is.
		if (customs.size() == 0 && NetworkUtil.getInstance().checkNetworkOrToast(this)) {
			new CustomsLoadTask().execute();
		}
	}

	@Override
	@OnClick({ R.id.dynamic_detail_more_btn })
	public void onClick(View v) {
		// Sends the set as the serializable "customList" inside a bundle stored under "bundle",
		// with RESULT_OK; with nothing picked, a toast asks for a choice and the screen stays
		// open.
		if (selectedCustoms != null && selectedCustoms.size() > 0) {
			Intent intent = new Intent();
			Bundle b = new Bundle();
			b.putSerializable("customList", selectedCustoms);
			intent.putExtra("bundle", b);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			ToastUtil.showShortToastNoGravity(this,"请选择客户");
		}
	}

	/**
	 * 构建已选中客户列表
	 *
	 * @param customList
	 * @return
	 */
	public Map<String, Custom> buildSelectionMap(List<Custom> customList) {
		// Besides building the custId map for the adapter, this adds every given customer to
		// selectedCustoms, so calling it again after a reload keeps earlier picks and adds nothing
		// for equal entries. If two customers share a custId, the later one wins in the map.
		Map<String, Custom> map = new HashMap<String, Custom>();
		if (null != customList) {
			for (int i = 0; i < customList.size(); i++) {
				Custom custom = customList.get(i);
				selectedCustoms.add(custom);
				map.put(custom.getCustId(), custom);
			}
		}
		return map;
	}

	/**
	 * 把选中的客户添加到列表
	 *
	 * @param custom
	 */
	public void addSelected(Custom custom) {
		selectedCustoms.add(custom);
	}

	/**
	 * 把选中的客户从列表移除 remove custom from selection map
	 *
	 * @param custom
	 */
	public void removeSelected(Custom custom) {
		selectedCustoms.remove(custom);
	}

	private class CustomsLoadTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... arg0) {
			return fetchCustoms(arg0);
		}

		@Override
		protected void onPostExecute(String result) {
			showCustoms(result);
		}

		protected String fetchCustoms(String... params) {
			String result = null;
			try {
				// Any exception is printed and leads to a null result, which showCustoms passes to
				// the session check.
				result = ApiRequests.queryTypeList(userId, "");
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			// The dialog shown here is closed in the finally block of showCustoms.
			showLoadingDialog();
			super.onPreExecute();
		}

		protected void showCustoms(String result) {
			try {
				if (SessionManager.getInstance().handleResponseCode(MoreCustomActivity.this, result)) {
					// 解析服务器数据
					JSONArray jsonArray = new JSONArray(result);
					List<Custom> contacts = null;
					contacts = JsonParser.getInstance().parseCustoms(jsonArray);
					if (contacts != null && contacts.size() > 0) {
						// 设置索引条和列表内容可见
						nullLayout.setVisibility(View.GONE);
						indexBar.setVisibility(View.VISIBLE);
						// 更新数据库
						CustomDao.getInstance(MoreCustomActivity.this).replaceAllCustoms(contacts);
						customs.clear();
						customs.addAll(CustomDao.getInstance(MoreCustomActivity.this).getAllCustoms());
						lv.setVisibility(View.VISIBLE);
					} else {
						// 隐藏索引和列表内容
						nullLayout.setVisibility(View.VISIBLE);
						indexBar.setVisibility(View.GONE);
					}
					// 设置adapter
					adapter = new CustomSelectAdapter(MoreCustomActivity.this, customs, buildSelectionMap(initialSelected));
					lv.setAdapter(adapter);
				} else {
					// 隐藏索引和列表内容
					nullLayout.setVisibility(View.VISIBLE);
					indexBar.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				// Parse or database errors are only printed; the finally block still closes the
				// dialog.
				e.printStackTrace();
			} finally {
				dismissProgressDialog();
			}
		}

	}

}
