/*
 * Base screen for drill-down lists that subclasses specialise. onCreate sets the shared list
 * layout, binds views with Butter Knife, then calls initBackButton, initRefresh and setupViews in
 * that order. initRefresh reads the filter extras, configures the pull-to-refresh list and routes
 * both pull directions to loadData, which does nothing here and is overridden by subclasses. The
 * paging state isRefresh, hasMoreData and pageSize is shared with the subclasses' tasks.
 */
package com.zenmeza.cn.analysischat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.entity.Dynamic;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import com.zenmeza.cn.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

public class DrillBaseActivity extends BaseActivity {
	public ListView listView;

	public String userId;
	public String startDate;
	public String endDate;
	public String isContainChild;
	public String custId;
	public String type;

	@Bind(R.id.base_listview)
	public PullToRefreshListView mPullRefreshListView;

	@Bind(R.id.tv_error)
	public TextView mTvOrderAgreementHint;
	
	@Bind(R.id.map)
	public ImageView map;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cust_sea_list);
		// Binding must follow setContentView and precede initRefresh, which dereferences
		// mPullRefreshListView.
		ButterKnife.bind(this);
		
		initBackButton();
		// initRefresh assigns listView, so setupViews must run after it to attach click listeners.
		initRefresh();
		setupViews();
	}
	
	public void setupViews() {
	}
	
	
	public void initRefresh() {
		Intent intent = getIntent();
		userId = intent.getStringExtra("userId");
		startDate = intent.getStringExtra("startDate");
		endDate = intent.getStringExtra("endDate");
		isContainChild = intent.getStringExtra("isContainChild");
		custId = intent.getStringExtra("custId");
		type = intent.getStringExtra("type");

		mPullRefreshListView.setPullRefreshEnabled(true);
		mPullRefreshListView.setPullLoadEnabled(false);
		mPullRefreshListView.setScrollLoadEnabled(true);

		// This is the inner ListView of the refresh control; subclasses set adapters and item
		// listeners on it.
		listView = mPullRefreshListView.getRefreshableView();

		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				isRefresh = true;
				hasMoreData = true;
				if (NetworkUtil.getInstance().checkNetworkOrToast(DrillBaseActivity.this)) {
					loadData();
				} else {
					// Without a network connection, the list is hidden and the error text is shown
					// instead.
					mTvOrderAgreementHint.setVisibility(View.VISIBLE);
					mPullRefreshListView.setVisibility(View.GONE);
					mPullRefreshListView.onPullDownRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				isRefresh = false;
				if (NetworkUtil.getInstance().checkNetworkOrToast(DrillBaseActivity.this)) {
					loadData();
				} else {
					mPullRefreshListView.onPullUpRefreshComplete();
				}
			}
		});
		
		
		mPullRefreshListView.doPullRefreshing(true, 500);
	}
	
	
	/**
	 * This is set back to true only on pull-down; subclass tasks set it false when a page returns
	 * fewer than pageSize items.
	 */
	public boolean hasMoreData = true;
	/**
	 * When true, the next result replaces the list and page "1" is requested; a pull-up sets it
	 * false to append.
	 */
	public boolean isRefresh = true;
	public final int pageSize = 10;
	public void loadData(){};

	/**
	 * FollowRecordActivity holds its Dynamic rows in this list.
	 */
	public List<com.zenmeza.cn.entity.Dynamic> records = new ArrayList<Dynamic>();
}
