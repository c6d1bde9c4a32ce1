/*
 * Shows a horizontal row of remote images, one for each relative path in the list. getView reuses
 * or inflates an item view, tags it with its position, and hands the image loader the fixed server
 * base joined to that path. The paths are therefore expected to be relative to that base.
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
import com.zenmeza.cn.widget.HorizontalListView;

import java.util.List;

public class HistoryImageAdapter extends BaseAdapter {

    HorizontalListView listView;
    Context context;
    List<String> paths;

    @Override
    public Object getItem(int i) {
        return getImagePath(i);
    }

    public HistoryImageAdapter(Context context, List<String> paths, HorizontalListView listView) {
        this.context = context;
        this.paths = paths;
        this.listView = listView;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    public String getImagePath(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.see_history_detail_image_item, null);
        }

        ImageView imageView = (ImageView) view.findViewById(R.id.see_history_detail_image_item_image);

        // The tag is overwritten with the current position on each bind, so a recycled view always
        // reports the row it shows now.
        view.setTag(i);
        String path = getImagePath(i);

        // Passes the full address, the fixed base plus this row's relative path, to the image
        // loader along with the row's image view.
        ImageLoaderHelper.loadImageWithDefaultPlaceholder(context, "https://www.app-server.example:8888/" + path, imageView);

        return view;
    }
}
