/*
 * Lists dictionary entries as rows with a title and an optional colour icon, and reports row
 * clicks to a listener by position. The title depends on the entry's code: measure entries add the
 * key and dictionary name in brackets, chancestage entries add the key and a percent sign, and all
 * others show their text alone. The listener must be set through setListener before any row is
 * clicked.
 */
package com.zenmeza.cn.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.SysdictList;

import java.util.List;

public class SysdictAdapter2 extends BaseAdapter
{
	private Context context;
	private List<SysdictList> items;
	public OnSysdictClickListener listener;

	public SysdictAdapter2(Context context, List<SysdictList> list)
	{
		this.context = context;
		this.items = list;
	}

	public void setListener(OnSysdictClickListener listener)
	{
		this.listener = listener;
	}
	
	@Override
	public int getCount()
	{
		// A null list is treated as empty, so the view shows no rows.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return getSysdict(position);
	}

	public SysdictList getSysdict(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		SysdictViewHolder holder = null;
		if (convertView == null)
		{
			convertView = View.inflate(context, R.layout.layout_setting_sysdict_item, null);
			holder = new SysdictViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.textViewTitle);
			holder.valueView = (TextView) convertView.findViewById(R.id.textViewvalue);
			holder.colorView = (ImageView) convertView.findViewById(R.id.imagecolor);
			convertView.setTag(holder);
		}
		else
		{
			holder = (SysdictViewHolder) convertView.getTag();
		}
		
		// The listener is replaced on each bind so a recycled row reports its current position,
		// not the position it showed before.
		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				listener.onClick(position);
			}
		});
		
		SysdictList data = getSysdict(position);
		
		// The code must be non-null, since equals is called on it.
		String code = data.getCode();
		
		if(code.equals("custscale") )
		{
			
		}
		else if(code.equals("chancestage") )
		{
			 
		}else if(code.equals("scheduleType") )
		{
			// Only scheduleType entries get an icon, taken from a drawable resource id on the
			// entry, and only they have the icon made visible.
			holder.colorView.setImageResource(data.getIcon()) ;
			holder.colorView.setVisibility(View.VISIBLE) ;
		}
		// For example, text "Box", key "12" and dictName "pcs" give "Box(12pcs)". A chancestage
		// entry with text "Stage" and key "60" gives "Stage60%".
		if(code.equals("measure"))
			holder.titleView.setText(data.getText()+"("+data.getKey()+data.getDictName()+")") ;
		else if(code.equals("chancestage") )
			holder.titleView.setText(data.getText()+data.getKey()+"%") ;
		else
			holder.titleView.setText(data.getText());
		
		return convertView;
	}

	private final class SysdictViewHolder 
	{
		public TextView titleView;
		public TextView valueView;
		public ImageView colorView; // 标签颜色
	}

	public interface OnSysdictClickListener
	{
		void onClick(int position) ;
	}
}
