/*
 * Shows CustomSourceEntity records in the item_custom_source row layout, without phone masking or
 * a distance label. getView reuses a recycled row through the ViewHolder kept in its tag and then
 * writes the company name, the address and a contact line. The list comes from the constructor and
 * is held by reference.
 */
package com.zenmeza.cn.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.CustomSourceEntity;
import com.zenmeza.cn.util.StringUtil;

import java.util.List;

public class CustomSourceCollectionAdapter extends BaseAdapter{
	public List<CustomSourceEntity> entities;
	public Object getItem(int position) {
		return getEntityAt(position);
	}
	public Context context;
	public CustomSourceCollectionAdapter(Context con, List<CustomSourceEntity> list) {
		entities=list;
		context=con;
	}

	public int getCount() {
		// A null list counts as empty.
		return entities == null ? 0 : entities.size();
	}

	public CustomSourceEntity getEntityAt(int arg0) {
		return entities.get(arg0);
	}

	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder;
		if (view == null) {
			// The context must be an Activity for this cast to succeed.
			view = ((Activity) context).getLayoutInflater().inflate(
					R.layout.item_custom_source, null);
			viewHolder = new ViewHolder(view);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		CustomSourceEntity entity = entities.get(position);
		// A null entry skips every text update, so the row keeps whatever text it already shows.
		if (entity != null) {
			viewHolder.comName.setText(TextUtils.isEmpty(entity
					.companyName) ? "暂无公司名称" : entity.companyName);
			viewHolder.address.setText(TextUtils.isEmpty(entity.dom) ? "暂无地址"
					: entity.dom);
			// The placeholder is used only when both fields are empty. Otherwise contact and the
			// unmasked phone are joined with no separator and a null part becomes "", so contact
			// "A" with phone "123" shows "A123".
			if (StringUtil.isEmpty((Object) entity.contact)
					&& StringUtil.isEmpty((Object) entity.phone)) {
				viewHolder.custname.setText("暂无联系信息");
			} else {
				viewHolder.custname.setText((entity.contact == null ? "" : entity.contact)
						+ (entity.phone == null ? "" : entity.phone));
			}
		}
		return view;
	}
	static class ViewHolder {
		@Bind(R.id.com_name)
		TextView comName;
		@Bind(R.id.custname)
		TextView custname;
		@Bind(R.id.address)
		TextView address;
		ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}
}
