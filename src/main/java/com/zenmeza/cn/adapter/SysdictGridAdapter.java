/*
 * Shows dictionary entries as cells of a SpanVariableGridView, where each cell carries its entry's
 * span value in its layout parameters. The adapter builds on ArrayAdapter, so the entries sit in
 * the adapter's backing list and removeItem goes through ArrayAdapter.remove. Titles depend on the
 * entry's code: measure adds the key and dictionary name in brackets, chancestage adds the key and
 * a percent sign, and all others show plain text.
 */
package com.zenmeza.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.SysdictList;
import com.zenmeza.cn.menu.SpanVariableGridView;

import java.util.List;

/**
 * 标签（字典表）的网格适配器
 *
 */
public class SysdictGridAdapter extends ArrayAdapter<SysdictList> implements SpanVariableGridView.OnLayoutChangedListener
{
	private LayoutInflater inflater = null;
	private Context context;
	
	public SysdictGridAdapter(Context context, List<SysdictList> list)
	{
		// ArrayAdapter keeps this layout id for its default views. getView below inflates the same
		// layout itself.
		super(context, R.layout.layout_setting_sysdict_item, list);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Integer i = (Integer) view.getTag();
			SysdictList id = getItem(i);
			removeItem(id);
		}
	};

	public boolean removeItem(SysdictList itemId) {
		// ArrayAdapter.remove drops the first equal entry and, under its default setting, notifies
		// the grid. This method always reports true.
		remove(itemId);
		return true;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		GridViewHolder holder = null;
		if(convertView == null)
		{
			// Inflating against the parent without attaching gives the cell layout parameters from
			// the grid, and the span parameters below are built from those.
			convertView = this.inflater.inflate(R.layout.layout_setting_sysdict_item, parent, false);
			holder = new GridViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.textViewTitle);
			holder.valueView = (TextView) convertView.findViewById(R.id.textViewvalue);
			holder.colorView = (ImageView) convertView.findViewById(R.id.imagecolor);
			convertView.setTag(holder);
		}
		else
		{
			holder = (GridViewHolder) convertView.getTag();
		}
		SysdictList obj = getItem(position);
		// New span parameters are set on every bind so a recycled cell takes the span of its
		// current entry rather than the previous one's.
		SpanVariableGridView.LayoutParams param = new SpanVariableGridView.LayoutParams(
				convertView.getLayoutParams());
		param.span = obj.getSpans();
		convertView.setLayoutParams(param);
		
		String code = obj.getCode() ;
		if ( code.equals("custscale") )
		{
			 
		} else if(code.equals("chancestage") )
		{
			 
		}else if(code.equals("scheduleType") )
		{
			// Only scheduleType entries show an icon, using the drawable resource id the entry
			// holds.
			holder.colorView.setImageResource(obj.getIcon()) ;
			holder.colorView.setVisibility(View.VISIBLE ) ;
		}
		// Text "Box", key "12" and dictName "pcs" give "Box(12pcs)". A chancestage entry with text
		// "Stage" and key "60" gives "Stage60%".
		if( code.equals("measure"))
			holder.titleView.setText(obj.getText()+"("+obj.getKey()+obj.getDictName()+")") ;
		else if(code.equals("chancestage") )
			holder.titleView.setText(obj.getText()+obj.getKey()+"%") ;
		else
			holder.titleView.setText(obj.getText());
		
		return convertView;
	}
	
	private final class GridViewHolder {
		public TextView titleView;
		public TextView valueView;
		public ImageView colorView;
	}

	@Override
	public void onLayoutChanged(View childView, int gravity, int requestedWidth, int childLeft)
	{
		// 无需处理布局变化
	}
}
