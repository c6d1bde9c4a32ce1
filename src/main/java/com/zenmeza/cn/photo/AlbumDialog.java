/*
 * Builds its whole view in code: a white vertical column with a padded title line above a list of
 * folder labels. The caller feeds the folders through setAlbums and reacts to taps through
 * setOnItemClickListener, whose position argument is the index into that same folder list.
 */
package com.zenmeza.cn.photo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Bottom dialog listing the picture folders ("name (count)"); a tap picks one. */
public class AlbumDialog extends Dialog {

    private final TextView titleView;
    private final ListView listView;

    public AlbumDialog(Context context, int theme) {
        super(context, theme);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        titleView = new TextView(context);
        // 12dp becomes pixels for the current density, e.g. 24px at density 2.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        titleView.setPadding(pad, pad, pad, pad);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        root.addView(titleView);
        listView = new ListView(context);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    public void showTitle(String title) {
        titleView.setText(title);
        // A null title removes the line and its space; any other text shows it.
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
    }

    public void setAlbums(List<AlbumFolder> albums) {
        List<String> names = new ArrayList<String>();
        // A null list gives an empty list view rather than failing.
        if (albums != null) {
            for (AlbumFolder folder : albums) {
                // Labels keep the folders' order, e.g. a folder named Camera with 12 photos reads
                // "Camera (12)".
                names.add(folder.name + " (" + folder.photos.size() + ")");
            }
        }
        listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, names));
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }
}
