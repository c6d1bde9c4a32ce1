/*
 * Shows one image per path in imageUrls, loading each through ImageLoaderHelper with the default
 * head icon as placeholder.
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

public class GalleryAdapter extends BaseAdapter {
	private List<String> imageUrls = new ArrayList();
	Context context;
	/**
	 * Shared across calls: each getView points it at the current row's holder before using it.
	 */
	GalleryAdapter.ViewHolder2 holder = null;

	public GalleryAdapter(Context context, List<String> imageUrls) {
		super();
		this.context = context;
		this.imageUrls = imageUrls;
	}

	public int getCount() {
		// A null or empty list yields zero rows.
		return this.imageUrls != null && this.imageUrls.size() > 0 ? imageUrls.size() : 0;
	}

	public Object getItem(int i) {
		return imageUrls.get(i);
	}

	public long getItemId(int i) {
		return i;
	}

	public View getView(int position, View view, ViewGroup viewgroup) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.dynamic_gallery_item, null);
			this.holder = new GalleryAdapter.ViewHolder2();
			this.holder.imageView = (ImageView) view.findViewById(R.id.web_pic);
			view.setTag(holder);
		} else {
			this.holder = (GalleryAdapter.ViewHolder2) view.getTag();
		}
		if (this.imageUrls != null && this.imageUrls.size() > 0) {
			// Each stored path is appended to a fixed server base URL, so the list holds paths
			// relative to that server.
			String url = "https://www.app-server.example:8888/" + this.imageUrls.get(position);
			ImageLoaderHelper.loadImageWithPlaceholder(context, url, this.holder.imageView, R.drawable.default_head_icon);
		}

		return view;
	}

	private class ViewHolder2 {
		ImageView imageView;
	}
}
