/*
 * Binds a list of Memorandum notices to list rows, one item_affiche layout per row, reused through
 * a holder kept in the row's tag. The list is held by reference, so changes to it appear once the
 * hosting list redraws. Each row shows the bracketed type label, the title, the creator name and a
 * relative publish time. It also shows an unread mark and a pinned badge, chosen from the notice's
 * skim and top states.
 */
package com.zenmeza.cn.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.Memorandum;
import com.zenmeza.cn.util.DateUtils;

import java.util.List;

/**
 * 公告
 */
public class AfficheAdapter extends BaseAdapter {
	/**
	 * Must be an Activity, because getView casts it to reach the layout inflater.
	 */
	private Context context;
	private List<Memorandum> affiches;

	/**
	 * Caches a row's child views so a recycled row skips the findViewById lookups.
	 */
	private class AfficheHolder {
		TextView type;
		TextView title;
		TextView time;
		TextView mark;
		TextView user;
		TextView top;
	}

	public AfficheAdapter(Context context, List<Memorandum> affiches) {
		this.context = context;
		this.affiches = affiches;
	}

	@Override
	public int getCount() {
		return affiches.size();
	}

	@Override
	public Object getItem(int position) {
		return affiches.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids do not tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AfficheHolder holder;
		if (convertView == null) {
			holder = new AfficheHolder();
			convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_affiche, null);

			holder.mark = (TextView) convertView.findViewById(R.id.iv_affiche_mark);
			holder.type = (TextView) convertView.findViewById(R.id.tv_item_affiche_type);
			holder.title = (TextView) convertView.findViewById(R.id.tv_item_affiche_title);
			holder.time = (TextView) convertView.findViewById(R.id.tv_item_affiche_time);
			holder.user = (TextView) convertView.findViewById(R.id.tv_item_affiche_user);
			holder.top = (TextView) convertView.findViewById(R.id.item_affiche_top);
			// Storing the holder in the tag lets the else branch recover it from a recycled view.
			convertView.setTag(holder);
		} else {
			holder = (AfficheHolder) convertView.getTag();
		}
		final Memorandum memorandum = affiches.get(position);
		// Both visibility branches are set on every bind because a recycled row may still carry
		// the previous notice's mark.
		if (Memorandum.SKIMSTATE_0.equals(memorandum.getSkimState()))// 设置是否已阅
			holder.mark.setVisibility(View.VISIBLE);
		else
			holder.mark.setVisibility(View.GONE);
		// Any top value not equal to AFFICHE_TOP_0 shows the pinned badge.
		if (Memorandum.AFFICHE_TOP_0.equals(memorandum.getTop()))
			holder.top.setVisibility(View.GONE);
		else
			holder.top.setVisibility(View.VISIBLE);

		holder.type.setText("[" + memorandum.getAfficheTypeDisplay() + "]");
		holder.title.setText(memorandum.getAfficheTitle());
		holder.user.setText(memorandum.getCreaterName());
		holder.time.setText(DateUtils.formatTimeAgoFromString(memorandum.getPubTime()));

		return convertView;
	}
}
