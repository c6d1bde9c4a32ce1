/*
 * Read-only list of promotion goods in which each row shows the good's name and its type text.
 * Rows are inflated through the Activity's inflater and recycled with a holder kept in the view
 * tag; the adapter never changes the list it was given.
 */
package com.zenmeza.cn.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.PromoteGood;

import java.util.List;

public class PromotionGoodListAdapter extends BaseAdapter {

	Context context;

	List<PromoteGood> goods;

	public PromotionGoodListAdapter(Context context, List<PromoteGood> goods) {
		this.context = context;
		this.goods = goods;
	}

	@Override
	public int getCount() {
		return goods.size();
	}

	@Override
	public Object getItem(int position) {
		return goods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		PromotionGoodListHolder holder;
		if (convertView == null) {
			// The context must be an Activity for this cast to succeed.
			convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_promotion_good_list, null);
			holder = new PromotionGoodListHolder();

			holder.nameText = (TextView) convertView.findViewById(R.id.item_promotion_good_name);
			holder.typeText = (TextView) convertView.findViewById(R.id.item_promotion_good_type);

			convertView.setTag(holder);
		} else {
			holder = (PromotionGoodListHolder) convertView.getTag();
		}

		PromoteGood good = goods.get(position);
		holder.nameText.setText(good.getGoodName());
		// The type comes from the entity's display getter, not from a raw code.
		holder.typeText.setText(good.getGoodTypeDisplay());

		return convertView;
	}

	private class PromotionGoodListHolder {
		TextView nameText;
		TextView typeText;
	}
}
