/*
 * Fills a list with one row per monthly chance statistic. Each row shows the bean's date, its
 * count, and its amount formatted to two decimals. The adapter keeps a reference to the list it
 * was given, so changes the caller makes to that list appear after the list view next refreshes.
 * Rows reuse recycled views through a holder kept in the view's tag.
 */
package com.zenmeza.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.StatisticalChanceByMonthBean;

import java.text.DecimalFormat;
import java.util.List;

public class ChanceByMonthAdapter extends BaseAdapter
{
	private Context context;

	private List<StatisticalChanceByMonthBean> stats;

	public ChanceByMonthAdapter(Context context, List<StatisticalChanceByMonthBean> stats)
	{
		this.context = context;
		this.stats = stats;
	}

	@Override
	public int getCount()
	{
		return stats.size();
	}

	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The pattern "0.00" always prints two decimals, so an amount of 12.5 shows as "12.50" and
		// 3.456 as "3.46".
		DecimalFormat format = new DecimalFormat("0.00");

		ChanceByMonthViewHolder holder = null;
		// A new row is inflated only when no recycled view is passed in. Its three text views are
		// looked up once and stored in the tag, so later binds skip findViewById.
		if (convertView == null)
		{
			holder = new ChanceByMonthViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.statistical_chance_item, null);
			holder.dateView = (TextView) convertView.findViewById(R.id.tv1);
			holder.countView = (TextView) convertView.findViewById(R.id.tv2);
			holder.amountView = (TextView) convertView.findViewById(R.id.tv3);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ChanceByMonthViewHolder) convertView.getTag();
		}
		holder.dateView.setText(stats.get(position).getDate());
		// Appending an empty string turns the count into its text form.
		holder.countView.setText(stats.get(position).getCount() + "");
		holder.amountView.setText(format.format(Double.valueOf(stats.get(position).getAmount())));
		return convertView;
	}

	static class ChanceByMonthViewHolder
	{
		public TextView dateView;
		public TextView countView;
		public TextView amountView;
	}
}
