/*
 * Shows one remote picture per item from a list of relative image paths, reusing item views
 * through a holder kept in the view tag. The delete icon in the item layout is hidden on every
 * bind.
 */
package com.zenmeza.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.image.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter2 extends BaseAdapter{

	Context context ;
	
	private List<String> picUrls = new ArrayList<String>();
	GalleryHolder holder = null;
	
	public GalleryAdapter2(Context context, List<String> picUrls) {
		this.context = context;
		this.picUrls = picUrls;
	}

	@Override
	public int getCount() {
		// A null or empty list yields zero items, so the list never asks getView for a row.
		if(picUrls != null && picUrls.size()>0){
			return picUrls.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return picUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.gallery_item, null);
			holder = new GalleryHolder();
			holder.picView = (ImageView) convertView.findViewById(R.id.web_pic);
			holder.deleteView = (ImageView) convertView.findViewById(R.id.delete);
			
			convertView.setTag(holder);
		}else{
			holder = (GalleryHolder) convertView.getTag();
		}
		// Hidden on every bind, including recycled rows, so no item offers deletion.
		holder.deleteView.setVisibility(View.GONE);
		if(picUrls != null && picUrls.size()>0){
			// The path is trimmed before being appended to the fixed server base URL, so stray
			// spaces do not end up in the request.
			String pic = picUrls.get(position).toString().trim();
			ImageLoaderHelper.loadImageWithDefaultPlaceholder(context, "https://www.app-server.example:8888/"+pic, holder.picView);
		}
		
		return convertView;
	}

	private class GalleryHolder{
		ImageView picView, deleteView;
	}
}
