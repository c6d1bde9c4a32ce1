/*
 * Shows a grid of pictures given as path strings and loads each one into a gallery_item row
 * through ImageLoaderHelper, with a failure drawable. Paths that look local are loaded as files,
 * and every other path is appended to a fixed server base address. Unless readOnly is set,
 * touching a row's delete image removes that picture from the shared pictures list and redraws the
 * grid, so the caller's list shrinks as well.
 */
package com.zenmeza.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zenmeza.cn.R;
import com.zenmeza.cn.image.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public class GalleryVisitAdapter extends BaseAdapter {

    public List<String> pictures = new ArrayList<String>();
    Context context;
    /**
     * When true, delete images are hidden and no removal listener is attached.
     */
    public boolean readOnly = false;

    public GalleryVisitAdapter(Context context, List<String> pictures) {
        super();
        this.context = context;
        this.pictures = pictures;
    }

    public GalleryVisitAdapter(Context context, List<String> pictures, boolean readOnly) {
        super();
        this.context = context;
        this.pictures = pictures;
        this.readOnly = readOnly;
    }

    @Override
    public int getCount() {
        // Null and empty lists both give zero rows.
        return pictures != null && pictures.size() > 0 ? pictures.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return pictures.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.gallery_item,
                    null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        String path;
        if (pictures != null && pictures.size() > 0) {
            path = pictures.get(position).toString().trim();
            // Local paths are loaded from the file system, anything else from the server
            if (path.contains("storage/") ||
                    path.contains("sdcard/") ||
                    path.contains("mnt/")) {
                path = "file://" + path;
                ImageLoaderHelper.loadImageWithPlaceholder(context,
                        path, viewHolder.webPic, R.drawable.url_image_failed);
            } else {
                // Any unmatched path, such as "visit/a.jpg", is treated as relative to the image
                // server and prefixed with its base address.
                path = "https://images.example:8888/" + path;
                ImageLoaderHelper.loadImageWithPlaceholder(context,
                        path, viewHolder.webPic, R.drawable.url_image_failed);
            }
        }
        if (readOnly) {
            viewHolder.delete.setVisibility(View.GONE);
        } else {
            // A new listener is set on every bind and replaces the one left from the row's
            // previous position, so the captured position matches the row being bound.
            viewHolder.delete.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Removal fires on the first touch-down rather than on release, and returning
                    // true consumes the whole gesture. After a removal the later positions shift,
                    // and notifyDataSetChanged rebinds the rows with new listeners.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        pictures.remove(position);
                        notifyDataSetChanged();
                    }
                    return true;
                }
            });
        }
        return view;

    }

    static class ViewHolder {
        @Bind(R.id.web_pic)
        ImageView webPic;
        @Bind(R.id.delete)
        ImageView delete;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
