/*
 * Shows one customer address change record and lets the user open the old or new address on a map.
 * initViews reads the record from the intent extra "bean" and keeps it in addressBean, and
 * bindBean fills in the customer name, creator, submit time and both addresses. Clicks on the two
 * address rows go through onClick to openNewAddressMap or openOldAddressMap. Each of these passes
 * the address text and coordinates to CustomMapActivity. Later clicks therefore use the same
 * record that bindBean displayed.
 */
package com.zenmeza.cn.activity.custom;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseBindActivity;
import com.zenmeza.cn.entity.CustomAddressModifyBean;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;

public class AddressModifyRecordDetailActivity extends BaseBindActivity {
	@Bind(R.id.custom_name)
	TextView custom_name;
	@Bind(R.id.sub_time)
	TextView subTime;
	@Bind(R.id.charge_name)
	TextView charge_name;
	@Bind(R.id.tv_new_address)
	TextView tv_new_address;
	@Bind(R.id.tv_old_address)
	TextView tv_old_address;
	@Bind(R.id.iv_go)
	ImageView iv_go;
	CustomAddressModifyBean addressBean;


	@Override
	public int getLayoutId() {
		return R.layout.activity_address_modify_record_detail;
	}

	@Override
	public void initViews() {
		if (getIntent() != null) {
			// The extra must be a CustomAddressModifyBean, or the cast throws a
			// ClassCastException.
			addressBean = (CustomAddressModifyBean) getIntent().getSerializableExtra("bean");
		}
		bindBean(addressBean);
	}

	@Override
	@OnClick({R.id.layout_new_address, R.id.layout_old_address})
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.layout_new_address) {
			openNewAddressMap(addressBean);
		} else if (v.getId() == R.id.layout_old_address) {
			// With a record present, the old-address map opens when the address, latitude and
			// longitude are all non-empty; for example, a record with an address but no latitude
			// ignores the click.
			if (null == addressBean || (!StringUtil.isEmpty((Object) addressBean.getAddress()) && !StringUtil.isEmpty(addressBean.getLatitude()) && !StringUtil.isEmpty(addressBean.getLongitude()))) {
				openOldAddressMap(addressBean);
			}
		}
	}

	public void bindBean(CustomAddressModifyBean bean) {
		custom_name.setText(bean.getCustName());
		charge_name.setText(bean.getCreateuserName());
		// An empty old address shows a hint instead of text and hides iv_go, so the row shows no
		// cue to open a map.
		if (StringUtil.isEmpty((Object) bean.getAddress())) {
			tv_old_address.setHint("暂无");
			iv_go.setVisibility(View.GONE);
		} else {
			tv_old_address.setText(bean.getAddress());
			iv_go.setVisibility(View.VISIBLE);
		}
		tv_new_address.setText(bean.getNewAddress());
		subTime.setText(bean.getCreatetime());
	}

	public void openOldAddressMap(CustomAddressModifyBean bean) {
		Intent mapIntent = new Intent(context, CustomMapActivity.class);
		mapIntent.putExtra("location", bean.getAddress());
		// Coordinates are appended to an empty string, so they always travel as String extras
		// whatever type the getters return; flag "1" is passed to CustomMapActivity as is.
		mapIntent.putExtra("lon", bean.getLongitude() + "");
		mapIntent.putExtra("lat", bean.getLatitude() + "");
		mapIntent.putExtra("flag", "1");
		startActivity(mapIntent);

	}
	public void openNewAddressMap(CustomAddressModifyBean bean) {
		// With a record present, a missing new address, latitude or longitude shows a toast and no
		// map opens.
		if (bean != null && (StringUtil.isEmpty((Object) bean.getNewAddress()) ||StringUtil.isEmpty(bean.getNewLatitude()) ||StringUtil.isEmpty(bean.getNewLongitude()))) {
			ToastUtil.showToast(context,"地址信息不能为空");
		}else{
			Intent mapIntent = new Intent(context, CustomMapActivity.class);
			mapIntent.putExtra("location", bean.getNewAddress());
			mapIntent.putExtra("lon", bean.getNewLongitude() + "");
			mapIntent.putExtra("lat", bean.getNewLatitude() + "");
			mapIntent.putExtra("flag", "1");
			startActivity(mapIntent);
		}


	}
}
