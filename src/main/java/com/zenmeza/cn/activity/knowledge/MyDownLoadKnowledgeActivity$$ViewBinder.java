/*
 * Connects MyDownLoadKnowledgeActivity's listview and tvError fields to the views R.id.listview
 * and R.id.tv_error through ButterKnife. bind looks up each required view in source and casts it
 * to the field's type, and unbind sets both fields back to null.
 */
package com.zenmeza.cn.activity.knowledge;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class MyDownLoadKnowledgeActivity$$ViewBinder<T extends com.zenmeza.cn.activity.knowledge.MyDownLoadKnowledgeActivity>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with a message naming the field when the layout has no view with
        // this id.
        view = (View) finder.findRequiredView(source, R.id.listview, "field 'listview'");
        target.listview = (ListView) finder.castView(view, R.id.listview, "field 'listview'");
        view = (View) finder.findRequiredView(source, R.id.tv_error, "field 'tvError'");
        target.tvError = (TextView) finder.castView(view, R.id.tv_error, "field 'tvError'");
    }

    @Override
    public void unbind(T target) {
        target.listview = null;
        target.tvError = null;
    }
}
