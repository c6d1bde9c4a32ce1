/*
 * Base row holder. inflate builds the row from the subclass layout, lets initView find child
 * views, and stores itself as the view's tag so ListAdapter can reuse it for recycled rows.
 */
package com.zenmeza.cn.wukong.imkit.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds the views of one list row. A subclass names its layout and looks up its views in initView.
 */
public abstract class ViewHolder {

    protected View rootView;

    protected abstract int getLayoutId();

    protected abstract void initView(View view);

    /** Inflates the row's layout, binds the views and tags the row with this holder. */
    public View inflate(Context context, ViewGroup parent) {
        // attachToRoot is false, so parent supplies only layout params and the ListView attaches
        // the row itself.
        rootView = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
        initView(rootView);
        rootView.setTag(this);
        return rootView;
    }

    public View getRootView() {
        return rootView;
    }
}
