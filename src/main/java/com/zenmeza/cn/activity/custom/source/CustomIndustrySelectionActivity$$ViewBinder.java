/*
 * Wires CustomIndustrySelectionActivity's search view for ButterKnife: bind first lets the base
 * list activity binder fill its own fields, then looks up the required search view by id and casts
 * it into searchView; unbind reverses this and clears the reference.
 */
package com.zenmeza.cn.activity.custom.source;

import android.view.View;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BasePuToListActivity$$ViewBinder;
import com.zenmeza.cn.widget.SearchView;

public class CustomIndustrySelectionActivity$$ViewBinder<T extends CustomIndustrySelectionActivity> extends BasePuToListActivity$$ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);

        View view;
        view = finder.findRequiredView(source, R.id.search_view, "field 'searchView'");
        target.searchView = finder.castView(view, R.id.search_view, "field 'searchView'");
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);

        target.searchView = null;
    }
}
