/*
 * Routes list row taps to the row's data item. bindItemClick installs one listener that looks the
 * item up by position and calls its onClick when the item implements OnItemClickListener; taps on
 * other rows do nothing.
 */
package com.zenmeza.cn.wukong.imkit.base;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Passes a tap on a list row to the row's item when the item is an OnItemClickListener.
 */
public class ItemClick {

    public interface OnItemClickListener {
        void onClick(Context context, View view, int position);
    }

    /**
     * Replaces any item click listener already set on the list view.
     */
    public static void bindItemClick(final Context context, ListView listView) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                // A null item, such as one for an out-of-range position, fails instanceof and is
                // ignored.
                if (item instanceof OnItemClickListener) {
                    ((OnItemClickListener) item).onClick(context, view, position);
                }
            }
        });
    }
}
