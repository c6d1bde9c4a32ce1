package com.zenmeza.cn.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewUtils {
    /**
     * Sets the list's height to the sum of all row heights plus dividers. For example, 3 rows of
     * 50 with divider 2 give 154. With no items, the result is 0.
     */
    public static void setListViewHeightByChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {

            int totalHeight = 0;
            for (int size = 0; size < listAdapter.getCount(); size++) {
                View listItem = listAdapter.getView(size, null, listView);
                // Measure specs of 0 are UNSPECIFIED, so each row reports its natural height.
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }

            // Requires the ListView to already have layout params from a parent.
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
            listView.setLayoutParams(params);
        }

    }
}
