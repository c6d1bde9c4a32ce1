/*
 * Contract every IM list row implements: the view type picks the holder, onShow binds the row's
 * data into it, and getId identifies the row when rows are updated.
 */
package com.zenmeza.cn.wukong.imkit.base;

import android.content.Context;

/**
 * One row of an IM list (a message bubble or a conversation). T is the data the row shows.
 * getViewType picks the holder among the classes named by the row's ItemViewBinding.
 */
public interface DisplayListItem<T> {

    int getViewType();

    void onShow(Context context, ViewHolder holder, String tag);

    String getId();
}
