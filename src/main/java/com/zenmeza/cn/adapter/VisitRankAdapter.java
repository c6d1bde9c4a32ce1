/*
 * Shows a visit ranking list, each row with a rank label or medal image, the user name, a visit
 * count and a head image. refresh replaces the data and builds rankLabels alongside orders, moving
 * the current user's entry into the shown list. getView then reads both lists at the same
 * position. The showRank flag and the current user's rank choose between two layouts. One is a
 * plain top-three medal layout; in the other, row 0 is the current user's highlighted own row and
 * the medals move down by one.
 */
package com.zenmeza.cn.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.VisitOrder;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.config.AppConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * 访问排行榜适配器
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class VisitRankAdapter extends BaseAdapter {

	/**
	 * The holder is kept as a field, not a local, so it is reassigned on every getView call and
	 * refers to the row bound last.
	 */
	VisitRankViewHolder holder = null;
	private Context context;

	/**
	 * Rows actually shown. refresh replaces this list and then edits it in place.
	 */
	List<VisitOrder> orders = new ArrayList<>();
	/**
	 * Full ranking searched in refresh for the current user's place.
	 */
	List<VisitOrder> rankedOrders = new ArrayList<>();

	String currentUserId;

	/**
	 * Set to 1, 2 or 3 when the current user is in the top three of rankedOrders, otherwise 0.
	 * getView uses it to choose the layout.
	 */
	private int rank = 0;
	private boolean showRank = false;

	public VisitRankAdapter(Context context, List<VisitOrder> orders) {
		super();
		this.context = context;
		this.orders = orders;
	}
	
	/**
	 * One label per row of orders, read by getView at the same position, so the two lists must
	 * stay the same length.
	 */
	private List<String> rankLabels = new ArrayList<>();

	public void refresh(List<VisitOrder> orders, boolean showRank,
			List<VisitOrder> rankedOrders, String userId) {
		this.orders = orders;
		this.rankedOrders = rankedOrders;
		this.showRank = showRank;
		this.currentUserId = userId;

		// Reset before rebuilding so the rank and labels from an earlier refresh do not carry
		// over.
		rank = 0;
		rankLabels.clear();
		for ( int i = 0; i < this.rankedOrders.size(); i++) {
			VisitOrder order = this.rankedOrders.get(i);
			// On the current user's entry, the first row of orders is dropped and the entry is
			// reinserted with a matching label. For the top three it goes at its rank index;
			// otherwise it goes at index 0 and rank stays 0. For example, the user at i = 5 gives
			// labels "6","1","2","3","4","5","7"…, so row 0 becomes the user's own row.
			if (order.getUserId().equals(userId)) {
				orders.remove(0);
				System.out.println("--i--" + i+"1");
				switch (i) {
				case 0:
					rank = i +1;
					rankLabels.add(0, String.valueOf(rank) );
					orders.add(0, order);
					break;
				case 1:
					rank = i+1;
					rankLabels.add(1, String.valueOf(rank) );
					orders.add(1, order);
					break;
				case 2:
					rank = i +1;
					rankLabels.add(2, String.valueOf(rank) );					
					orders.add(2, order);
					break;
				default:
					int j = i +1;
					rankLabels.add(0, String.valueOf(j));
					orders.add(0, order);
					break;
				}
			} else {
				System.out.println("--i--" + i+"1");
				// Other entries get their 1-based rank appended, so i = 4 gives "5".
				rankLabels.add(String.valueOf(i+1));
			}
		}

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Null or empty orders give zero rows.
		return orders != null && orders.size() > 0 ? orders.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			holder = new VisitRankViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.visitmanage_item, null);
			holder.userView = (TextView) convertView.findViewById(R.id.tv_two);
			holder.numView = (TextView) convertView.findViewById(R.id.tv_three);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.bgLayout = (LinearLayout) convertView.findViewById(R.id.ll_bg);
			holder.logoView = (ImageView) convertView.findViewById(R.id.iv_logo);
			convertView.setTag(holder);
		} else {
			holder = (VisitRankViewHolder) convertView.getTag();
		}
		if (orders != null && orders.size() > 0) {
			// 如果需要显示排行榜
			if (showRank) {
				// The current user is in the top three. Positions 0 to 2 show medal images and
				// later rows show their text label.
				if (rank != 0) {
					holder.logoView.setVisibility(View.VISIBLE);
					holder.nameView.setVisibility(View.GONE);
					// 如果是前三名，则显示排行榜信息
					if (position == 0) {
						holder.logoView.setImageResource(R.drawable.ic_king);
					} else if (position == 1) {
						holder.logoView.setImageResource(R.drawable.ic_two);
					} else if (position == 2) {
						holder.logoView.setImageResource(R.drawable.ic_three);
					} else {
						holder.logoView.setVisibility(View.GONE);
						holder.nameView.setVisibility(View.VISIBLE);
					}
				} else {
					holder.logoView.setVisibility(View.VISIBLE);
					holder.nameView.setVisibility(View.GONE);
					// No top-three rank means row 0 is the current user's own entry, shown with
					// its text label on a special background. The medals move to positions 1 to 3
					// because the ranked list starts at row 1.
					if (position == 0) {
						holder.logoView.setVisibility(View.GONE);
						holder.nameView.setVisibility(View.VISIBLE);
						holder.bgLayout.setDividerDrawable(null);
						holder.bgLayout.setBackgroundResource(R.drawable.ic_performance_count_bg_new);
						holder.bgLayout.setPadding(0, 10, 0, 10);
						holder.bgLayout.setGravity(Gravity.LEFT);
					} else if (position == 1) {
						// Each branch sets background, padding and gravity again, because a
						// recycled row may have been styled for another position.
						holder.bgLayout.setBackgroundResource(R.drawable.list_item_session_bg);
						holder.bgLayout.setPadding(0, 10, 0, 10);
						holder.bgLayout.setGravity(Gravity.LEFT);
						holder.logoView.setImageResource(R.drawable.ic_king);
					} else if (position == 2) {
						holder.bgLayout.setBackgroundResource(R.drawable.list_item_session_bg);
						holder.bgLayout.setPadding(0, 10, 0, 10);
						holder.bgLayout.setGravity(Gravity.LEFT);
						holder.logoView.setImageResource(R.drawable.ic_two);
					} else if (position == 3) {
						holder.bgLayout.setBackgroundResource(R.drawable.list_item_session_bg);
						holder.bgLayout.setPadding(0, 10, 0, 10);
						holder.bgLayout.setGravity(Gravity.LEFT);
						holder.logoView.setImageResource(R.drawable.ic_three);
					} else {
						holder.logoView.setVisibility(View.GONE);
						holder.nameView.setVisibility(View.VISIBLE);
						holder.bgLayout.setBackgroundResource(R.drawable.list_item_session_bg);
						holder.bgLayout.setPadding(0, 10, 0, 10);
						holder.bgLayout.setGravity(Gravity.LEFT);
					}
				}

			} else {
				// Without showRank, the first three rows show medals and the rest show their
				// label.
				holder.logoView.setVisibility(View.VISIBLE);
				holder.nameView.setVisibility(View.GONE);
				if (position == 0) {
					holder.logoView.setImageResource(R.drawable.ic_king);
				} else if (position == 1) {
					holder.logoView.setImageResource(R.drawable.ic_two);
				} else if (position == 2) {
					holder.logoView.setImageResource(R.drawable.ic_three);
				} else {
					holder.logoView.setVisibility(View.GONE);
					holder.nameView.setVisibility(View.VISIBLE);
				}
			}

			// rankLabels must hold an entry for every shown position, or this get throws.
			holder.nameView.setText(rankLabels.get(position));
			holder.nameView.setTextColor(Color.BLACK);
			holder.userView.setText(orders.get(position).getUserName());
			// The empty string turns the numeric count into text for setText.
			holder.numView.setText(orders.get(position).getNum() + "" );
			
			ImageLoaderHelper.loadHeadImage(context, AppConstants.ApiUrlBuilder.buildApiUrl(orders.get(position).getMinphoto()), holder.iconView);
		}

		return convertView;
	}

	static class VisitRankViewHolder {

		TextView nameView;
		TextView userView;
		TextView numView;
		ImageView iconView;
		ImageView logoView;
		LinearLayout bgLayout;

	}

}
