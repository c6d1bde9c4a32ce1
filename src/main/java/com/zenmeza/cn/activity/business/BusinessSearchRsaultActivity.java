/*
 * Shows a list of Business records handed over in the launching Intent under "resultList". Tapping
 * a row opens NewBussinessManageDetailActivity for a result, passing the row's position along with
 * the record. When that screen returns RESULT_OK with a "bean", the record at the returned
 * position replaces the old row and the list is redrawn.
 */
package com.zenmeza.cn.activity.business;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.BusinessListAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.entity.Business;
import com.zenmeza.cn.entity.BusinessList;

import java.util.ArrayList;
import java.util.List;

public class BusinessSearchRsaultActivity extends BaseActivity {

	ListView resultListView;

	List<Business> businesses;
	BusinessListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_search_rsault);
		initBackButton();
		businesses = new ArrayList<Business>();
		final BusinessList resultList = (BusinessList) getIntent()
				.getSerializableExtra("resultList");
		// Runs before the adapter is set, because it assigns resultListView.
		initListView();
		// Requires the "resultList" extra to be present.
		businesses.addAll(resultList.getList());
		adapter = new BusinessListAdapter(BusinessSearchRsaultActivity.this,
				businesses);
		resultListView.setAdapter(adapter);
	}

	private void initListView() {
		resultListView = (ListView) findViewById(R.id.search_result_lv);
		resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ListView listView = (ListView) parent;
				Business business = (Business) listView
						.getItemAtPosition(position);
				// 开启业务详情
				Intent intent = new Intent(context,
						NewBussinessManageDetailActivity.class);
				intent.putExtra("bean", business);
				// The position goes out with the record so that onActivityResult can tell which
				// row to replace.
				intent.putExtra("position", position);
				startActivityForResult(intent, 0);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 matches the startActivityForResult call in the item click handler.
		if (RESULT_OK == resultCode && requestCode == 0) {
			Business business = (Business) data.getSerializableExtra("bean");
			int position = data.getIntExtra("position", -1);

			if (business != null) {
				// Writes into the same list that was given to the adapter, then tells the adapter
				// to redraw.
				businesses.set(position, business);
				adapter.notifyDataSetChanged();
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
