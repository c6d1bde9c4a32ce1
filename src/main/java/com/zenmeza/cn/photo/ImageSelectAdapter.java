/*
 * Backs the photo-selection grid, where each cell shows a thumbnail, a toggle and a marker button
 * for one PhotoItem. Selection state lives in a caller-owned list shared by reference; the adapter
 * only reads it when binding a cell and reports toggle clicks through OnSelectListener, leaving
 * the caller to change the list and correct the toggle and marker. Cell views are reused through a
 * ViewHolder2 kept in the view tag.
 */
package com.zenmeza.cn.photo;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.zenmeza.cn.R;
import com.zenmeza.cn.image.ImageLoaderHelper;

import java.util.ArrayList;

/**
 * 相册界面的图片gridview的adapter
 *
 */
public class ImageSelectAdapter extends BaseAdapter
{

    private Context context;
    /**
     * Same instance as the caller's selection list; never modified here.
     */
    private ArrayList<PhotoItem> selectedItems;
    private ArrayList<PhotoItem> items;
    private DisplayMetrics metrics;
    private OnSelectListener selectListener;

    public ImageSelectAdapter(Context context, ArrayList<PhotoItem> photoItems, ArrayList<PhotoItem> selectItems){
        super();
        this.context = context;
        this.items = photoItems;
        this.selectedItems = selectItems;
        this.metrics = new DisplayMetrics();
        ((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
    }

    public void setSelectListener(OnSelectListener listener) {
        this.selectListener = listener;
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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder2 holder;
        if (convertView == null) {
            holder = new ViewHolder2();
            convertView = LayoutInflater.from(context).inflate(R.layout.plugin_camera_select_imageview, parent, false);
            holder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
            holder.toggleButton = (ToggleButton) convertView.findViewById(R.id.toggle_button);
            holder.chooseButton = (Button) convertView.findViewById(R.id.choosedbt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }

        if (items != null && items.size() > position) {
            String path = items.get(position).getPath();
            ImageLoaderHelper.loadImageWithDefaultPlaceholder(context, "file://"+path, holder.imageView);
        }

        // Tags carry the bound position so a click on a recycled cell reports the photo it shows
        // now, not the one it was built for.
        holder.toggleButton.setTag(position);
        holder.chooseButton.setTag(position);
        // A new listener is set on every bind so it captures this cell's marker button.
        holder.toggleButton.setOnClickListener(new CheckClickListener(holder.chooseButton));

        // 根据是否已选中来设置toggleButton的选中状况
        if (selectedItems.contains(items.get(position))) {
            holder.toggleButton.setChecked(true);
            holder.chooseButton.setVisibility(View.VISIBLE);
        } else {
            holder.toggleButton.setChecked(false);
            holder.chooseButton.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class ViewHolder2 {
        public ImageView imageView;
        public ToggleButton toggleButton;
        public Button chooseButton;
    }

    private class CheckClickListener implements View.OnClickListener {

        Button choosebutton;

        public CheckClickListener(Button chosebutton){
            this.choosebutton = chosebutton;
        }

        @Override
        public void onClick(View view) {
            if (view instanceof ToggleButton) {
                ToggleButton btn = (ToggleButton) view;
                // The click has already flipped the toggle, so isChecked is the requested new
                // state.
                int pos = (Integer) btn.getTag();
                // Clicks are dropped when no listener is set or the position lies past the current
                // list.
                if (items != null && selectListener != null && pos < items.size()) {
                    selectListener.onSelectChanged(btn, pos, btn.isChecked(), choosebutton);
                }
            }
        }
    }

    /**
     * 图片选中状态改变时的回调接口
     */
    public interface OnSelectListener {
        void onSelectChanged(ToggleButton view, int position, boolean newIsChecked, Button choosebutton);
    }

}
