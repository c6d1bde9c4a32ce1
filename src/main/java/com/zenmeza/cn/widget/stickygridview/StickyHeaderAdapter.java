/*
 * Contract for a grouped grid adapter: getHeaderId decides which items share a group, and
 * getHeaderView builds the header row shown above that group.
 */
package com.zenmeza.cn.widget.stickygridview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/** A grid adapter whose items fall into groups; each group shows a header row above it. */
public interface StickyHeaderAdapter extends ListAdapter {

    /** Items with the same header id belong to one group and must sit next to each other. */
    long getHeaderId(int position);

    /**
     * Returns the header view for the group that contains the item at position.
     */
    View getHeaderView(int position, View convertView, ViewGroup parent);
}
