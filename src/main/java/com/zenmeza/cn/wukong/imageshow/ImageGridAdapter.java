/*
 * Feeds the sticky-header grid: each cell loads the image at its item's URL, and each header shows
 * the group key of the item at that position. Header ids come from each item's group index, so the
 * list must already be sorted with equal indexes next to each other, as AllChatImageShowActivity
 * does.
 */
package com.zenmeza.cn.wukong.imageshow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.widget.stickygridview.StickyHeaderAdapter;

import java.util.List;

public class ImageGridAdapter extends BaseAdapter implements
		StickyHeaderAdapter {
	public Context context;
	private List<ChatImage> items;

	public ImageGridAdapter(Context context, List<ChatImage> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageHolder holder;

		if (convertView == null) {
			holder = new ImageHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.grid_image_item);
			// The holder is stored under a resource-id key, which keeps it apart from the plain
			// tag that header views use.
			convertView.setTag(R.layout.item, holder);
		} else {
			holder = (ImageHolder) convertView.getTag(R.layout.item);
		}

		String item = items.get(position).getUrl();
		ImageLoaderHelper.loadImageWithDefaultPlaceholder(context,item,holder.image);
		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderHolder holder;
		if (convertView == null) {
			holder = new HeaderHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.header, null);
			holder.title = (TextView) convertView.findViewById(R.id.header);
			convertView.setTag(holder);
		} else {
			holder = (HeaderHolder) convertView.getTag();
		}

		// The header text is the key of whichever item is passed in; any item of the group gives
		// the same text.
		holder.title.setText(items.get(position).getGroupKey());
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Items with the same group key share this id, because AllChatImageShowActivity gives
		// equal keys the same index.
		return items.get(position).getGroupIndex();
	}

	public class ImageHolder {
		public ImageView image;
	}

	public class HeaderHolder {
		public TextView title;
	}
}
