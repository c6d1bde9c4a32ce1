/*
 * Supplies grid cells for a list of Emoticon objects, one image cell per item. Recycled views are
 * reused through a holder kept as the view's tag. Each cell is drawn in one of three ways: the
 * delete drawable, a blank cell when the emoticon text is empty, or the emoticon image. In the
 * last case the Emoticon is also stored as the image view's tag.
 */
package com.zenmeza.cn.wukong.myEmoji;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenmeza.cn.R;

import java.util.List;

public class FaceGridAdapter extends BaseAdapter{
    private LayoutInflater inflater;
    /**
     * Fixed at construction, so later size changes to the list are not reflected in getCount.
     */
    private int count=0;
    private List<Emoticon> emoticons;

    public FaceGridAdapter(Context context,List<Emoticon> emoticons) {
        this.inflater = LayoutInflater.from(context);
        this.emoticons = emoticons;
        this.count = emoticons.size();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return emoticons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Emoticon emoticon = emoticons.get(position);
        final ViewHolder2 holder;
        // Only a new view inflates the layout and looks up the ImageView. A recycled view reuses
        // the holder from its tag.
        if (convertView==null){
            holder = new ViewHolder2();
            convertView = inflater.inflate(R.layout.face_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.face_iv);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder2) convertView.getTag();
        }
        // Checked first, so the delete cell shows its drawable even if its text is empty.
        if (emoticon.getResId() == R.drawable.face_delete_select) {
            convertView.setBackgroundDrawable(null);
            holder.icon.setImageResource(emoticon.getResId());
        } else if (TextUtils.isEmpty(emoticon.getText())) {
            convertView.setBackgroundDrawable(null);
            holder.icon.setImageDrawable(null);
        } else {
            // Stores the Emoticon on the image view so it can be read back from the view later.
            holder.icon.setTag(emoticon);
            holder.icon.setImageResource(emoticon.getResId());
        }
        return convertView;
    }

	class ViewHolder2 {
		public ImageView icon;
	}

}
