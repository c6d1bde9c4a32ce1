/*
 * Shows one row per lost-chance statistic, using the same row layout as the monthly statistics.
 * The user name goes in the first column, followed by the count and the amount with two decimals.
 * Recycled rows keep their text views in a holder stored as the view's tag. The adapter reads
 * straight from the list passed to its constructor.
 */
package com.zenmeza.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.StatisticalChanceLostBean;

import java.text.DecimalFormat;
import java.util.List;

public class ChanceLostAdapter extends BaseAdapter
{
	private Context context;

	private List<StatisticalChanceLostBean> stats;

	public ChanceLostAdapter(Context context, List<StatisticalChanceLostBean> stats)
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
		// For example, an amount of 1500 is shown as "1500.00", since the pattern has no grouping
		// separator.
		DecimalFormat format = new DecimalFormat("0.00");

		ChanceLostViewHolder holder = null;
		if (convertView == null)
		{
			holder = new ChanceLostViewHolder();
			// Inflating with a null parent means the root layout parameters from the XML are not
			// applied here.
			convertView = LayoutInflater.from(context).inflate(R.layout.statistical_chance_item, null);
			holder.dateView = (TextView) convertView.findViewById(R.id.tv1);
			holder.countView = (TextView) convertView.findViewById(R.id.tv2);
			holder.amountView = (TextView) convertView.findViewById(R.id.tv3);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ChanceLostViewHolder) convertView.getTag();
		}
		// The first column, held as dateView, carries the user name in this adapter.
		holder.dateView.setText(stats.get(position).userName);
		holder.countView.setText(stats.get(position).count + "");
		holder.amountView.setText(format.format(stats.get(position).amount));
		return convertView;
	}

	static class ChanceLostViewHolder
	{
		public TextView dateView;
		public TextView countView;
		public TextView amountView;
	}
}
