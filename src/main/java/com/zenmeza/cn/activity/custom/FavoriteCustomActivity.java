/*
 * Lists the customers the current user follows and opens a customer's detail on tap.
 * FavoriteLoadTask shows a loading dialog and fetches the favorites in the background. On the main
 * thread it parses the JSON into the customs list shared with the adapter, then shows either the
 * list or an empty message. The task runs once from initViews when the network is up, and again
 * for each matching StageStatistic event that arrives over EventBus. A separate overlay window
 * holds positionView for the side bar.
 */
package com.zenmeza.cn.activity.custom;

import de.greenrobot.event.EventBus;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.UserListAdapter3;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.widget.SideBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 我的关注客户
 */
public class FavoriteCustomActivity extends BaseActivity {

	ListView listView;
	SideBar sideBar;
	TextView emptyTextView;

	TextView positionView; // position对应的view
	WindowManager windowManager; // 相当于view 的 parent

	/**
	 * Shared with the adapter by reference; showFavorites refills it in place rather than
	 * replacing it.
	 */
	List<Custom> customs;
	UserListAdapter3 adapter;

	/**
	 * Set in onPreExecute and dismissed in the finally block of showFavorites, so the dialog
	 * opened for a load is closed whether or not parsing succeeds.
	 */
	LoadingDialog loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite_custom);
		initBackButton();
		// Paired with EventBus.getDefault().unregister(this) in onDestroy. The two calls must stay balanced.
		EventBus.getDefault().register(this);
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		customs = new ArrayList<Custom>();
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.favorite_custom_lv);
		sideBar = (SideBar) findViewById(R.id.favorite_custom_sideBar);
		emptyTextView = (TextView) findViewById(R.id.favorite_tv_custom_error);

		// 设置positionView为透明
		positionView = (TextView) LayoutInflater.from(this).inflate(
				R.layout.list_position, null);
		sideBar.setListView(listView);
		positionView.setVisibility(View.INVISIBLE);
		// The overlay window takes neither focus nor touches, so it floats over the list without
		// blocking input; onBackPressed removes it again.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		windowManager.addView(positionView, lp);
		sideBar.setTextView(positionView);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is read through the parent view's getItemAtPosition and passed whole as
				// the bean extra.
				Custom item = (Custom) ((ListView) parent).getItemAtPosition(position);
				Intent intent = new Intent(FavoriteCustomActivity.this,
						NewCustomManagerDetailActivity.class);
				intent.putExtra("bean", item);
				startActivity(intent);
			}
		});

		adapter = new UserListAdapter3(this, customs);
		listView.setAdapter(adapter);

		// Without a network no load starts and the empty view shows net_error in place of the
		// list.
		if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
			new FavoriteLoadTask().execute();
		} else {
			listView.setVisibility(View.GONE);
			emptyTextView.setVisibility(View.VISIBLE);
			emptyTextView.setText(R.string.net_error);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		windowManager.removeView(positionView);
	}

	public void onEventMainThread(StageStatistic item) {
		Logger.logInfo("onEventMainThread"," ------" + item.getAmount());
		// Only events whose count equals 31 trigger a reload; the amount is only logged.
		if (31 == item.getCount()) {
			if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
				new FavoriteLoadTask().execute();
			}
		}
	}

	private class FavoriteLoadTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			loadingDialog = DialogManager.getInstance().showDialog(FavoriteCustomActivity.this);
		}

		@Override
		protected String doInBackground(String... params) {
			return requestFavorites(params);
		}

		@Override
		protected void onPostExecute(String result) {
			showFavorites(result);
		}

		protected String requestFavorites(String... params) {
			// Asks for page "1" only; this screen does not page further.
			return ApiRequests.queryFavorites(userId, "1");
		}

		protected void showFavorites(String result) {
			try {
				// If the response check fails, customs keeps its previous contents unchanged.
				if (SessionManager.getInstance().handleResponseCode(
						FavoriteCustomActivity.this, result)) {
					JSONArray jsonArray = new JSONArray(result);
					List<Custom> tempItems = JsonParser.getInstance()
							.parseCustoms(jsonArray);
					customs.clear();
					customs.addAll(tempItems);
					adapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				DialogManager.getInstance().dismissDialog(loadingDialog);
				// The visible view is chosen from the list size after the update, so a failed
				// reload still shows earlier results.
				if (customs.size() > 0) {
					listView.setVisibility(View.VISIBLE);
					emptyTextView.setVisibility(View.GONE);
				} else {
					listView.setVisibility(View.GONE);
					emptyTextView.setText("暂无关注客户，进入客户详情关注客户");
					emptyTextView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

}
