/*
 * Feeds rows of images built from ActivityCXXQ items: each row inflates gallery_item and loads the
 * item's maximg path from the fixed server base URL. Each row also carries a delete icon whose
 * behaviour depends on deleteMode. Removing through that icon changes the same list the caller
 * handed in, then redraws the rows.
 */
package com.zenmeza.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.ActivityCXXQ;
import com.zenmeza.cn.image.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public class ActivityImageAdapter extends BaseAdapter {
	
	private List<ActivityCXXQ> items = new ArrayList<ActivityCXXQ>();
	Context context;
	public boolean deleteMode = false;
	
	public ActivityImageAdapter(Context context, List<ActivityCXXQ> items){
		this.context = context;
		this.items = items;
		
	}
	
	public ActivityImageAdapter(Context context, List<ActivityCXXQ> items, boolean deleteMode){
		this.context = context;
		this.items = items;
		this.deleteMode = deleteMode;
	}
	
	/**
	 * Replaces the backing list and redraws. Passing null is allowed, because getCount then
	 * reports zero rows.
	 */
	public void setItems(List<ActivityCXXQ> items){
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items == null || items.size() <= 0 ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		DeletableImageHolder holder = null;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.gallery_item, null);
			holder = new DeletableImageHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.web_pic);
			holder.deleteView = (ImageView)convertView.findViewById(R.id.delete);
			convertView.setTag(holder);
		} else {
			holder = (DeletableImageHolder) convertView.getTag();
		}
		
		// When deleteMode is true the icon is only hidden. Otherwise a click removes the row at
		// the position captured for this bind, and notifyDataSetChanged makes every row rebind, so
		// later rows shift up one index.
		if(deleteMode){
			holder.deleteView.setVisibility(View.GONE);
		}
		else{
			holder.deleteView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					items.remove(position);
					notifyDataSetChanged();
				}
			});
		}
		
		if (items != null && items.size() > 0) {
			
			ActivityCXXQ item = items.get(position);
			// maximg is trimmed before it is appended to the server base, and url_image_failed is
			// passed to the helper as the placeholder resource.
			String imageUrl = item.getMaximg().toString().trim();
			ImageLoaderHelper.loadImageWithPlaceholder(context, "https://www.crm-host.example:8888/" + imageUrl, holder.imageView,R.drawable.url_image_failed);
			
		}
		return convertView;
	}

	private class DeletableImageHolder {

		ImageView imageView;
		ImageView deleteView;
	}

}
