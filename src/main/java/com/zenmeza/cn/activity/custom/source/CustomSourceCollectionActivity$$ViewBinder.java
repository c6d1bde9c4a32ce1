/*
 * Binds the collection screen's title, search icon and search view for ButterKnife after the base
 * list activity binder has filled its own fields. Each view is required, so a layout lacking one
 * of the ids fails at bind time naming the field; unbind lets the base binder clear its fields and
 * then nulls all three.
 */
package com.zenmeza.cn.activity.custom.source;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BasePuToListActivity$$ViewBinder;
import com.zenmeza.cn.widget.SearchView;

public class CustomSourceCollectionActivity$$ViewBinder<T extends CustomSourceCollectionActivity> extends BasePuToListActivity$$ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);

        View view;
        view = finder.findRequiredView(source, R.id.title, "field 'title'");
        target.title = finder.castView(view, R.id.title, "field 'title'");
        view = finder.findRequiredView(source, R.id.search, "field 'search'");
        target.search = finder.castView(view, R.id.search, "field 'search'");
        view = finder.findRequiredView(source, R.id.search_view, "field 'searchView'");
        target.searchView = finder.castView(view, R.id.search_view, "field 'searchView'");
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);

        target.title = null;
        target.search = null;
        target.searchView = null;
    }
}
