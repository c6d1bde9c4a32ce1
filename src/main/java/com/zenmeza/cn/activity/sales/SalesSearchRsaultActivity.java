/*
 * Lists the Promote results passed under "resultList" by the search screen, titled with their
 * count. Tapping a row opens that promotion's detail for a result. An updated Promote returned
 * from there replaces the row at the same position.
 */
package com.zenmeza.cn.activity.sales;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.ChildUserSalesAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.entity.Promote;
import com.zenmeza.cn.util.StringUtil;

import java.util.List;

/**
 * 
 * 促销搜索结果
 *
 */
public class SalesSearchRsaultActivity extends BaseActivity {
	
	private ListView resultList;
	private ChildUserSalesAdapter resultAdapter;
	private List<Promote> results = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sales_search_rsault);
		initBackButton();
		// Must be read before initList, which uses results.size() for the title.
		results = (List<Promote>) getIntent().getExtras().getSerializable("resultList");
		initList();
		resultAdapter = new ChildUserSalesAdapter(this, results);
		resultList.setAdapter(resultAdapter);
	}
	
	private void initList() {
		resultList = (ListView) findViewById(R.id.lv_sales_search);
		setTitleText("促销搜索结果(" + results.size() + ")");
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Promote bean = (Promote) parent.getItemAtPosition(position);
				Intent intent = new Intent();
				intent.putExtra("PID", bean.getPromoteId());
				// The row position travels as a string and is expected back in the result bundle
				// under "position".
				intent.putExtra("position", String.valueOf(position));
				intent.putExtra("result_name", "搜索结果");
				intent.setClass(SalesSearchRsaultActivity.this, NewSalesDetailActivity.class);
				startActivityForResult(intent, 0);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply to request code 0 is handled; the returned bundle carries the
		// updated "bean".
		if (resultCode == RESULT_OK && requestCode == 0) {
			Bundle bundle = data.getBundleExtra("bundle");
			Promote bean = (Promote) bundle.getSerializable("bean");
			String position = bundle.getString("position");
			// An empty position skips the update; for example position "2" replaces results[2]
			// with the returned bean and redraws the list.
			if (!StringUtil.isEmpty((Object) position)) {
				int index = Integer.parseInt(position);
				results.set(index, bean);
				resultAdapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
