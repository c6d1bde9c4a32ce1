/*
 * Shows a list of image path strings in gallery_item rows, loading each one from local storage or
 * from the server depending on how the path looks.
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

import java.util.List;

public class GalleryImageAdapter extends BaseAdapter {
	
	private List<String> paths;
	Context context;
	
	public GalleryImageAdapter(Context context, List<String> paths){
		this.context = context;
		this.paths = paths;
		
	}

	@Override
	public int getCount() {
		return paths == null || paths.size() <= 0 ? 0 : paths.size();
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The holder is a field shared across getView calls, reassigned on each call before it is
	 * used.
	 */
	ImageItemHolder holder = null;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.gallery_item, null);
			holder = new ImageItemHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.web_pic);
			convertView.setTag(holder);
		} else {
			holder = (ImageItemHolder) convertView.getTag();
		}
		
		if (paths != null && paths.size() > 0) {
			
			String imageUrl = paths.get(position);
			
			// 加载本地或网络图片
			
			if(imageUrl.contains("storage/") || imageUrl.contains("sdcard/") || imageUrl.contains("mnt/")){
				imageUrl = "file://"+ imageUrl;
				ImageLoaderHelper.loadImageWithPlaceholder(context, imageUrl, holder.imageView,R.drawable.url_image_failed);
			}
			else{
				ImageLoaderHelper.loadImageWithPlaceholder(context, "https://www.crm-host.example:8888/" + imageUrl, holder.imageView,R.drawable.url_image_failed);
			}

		}
		return convertView;
	}

	private class ImageItemHolder {

		ImageView imageView;

	}

}
