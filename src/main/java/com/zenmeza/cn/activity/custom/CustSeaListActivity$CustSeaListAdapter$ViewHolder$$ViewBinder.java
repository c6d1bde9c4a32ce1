/*
 * Generated ButterKnife binder that fills a list row ViewHolder's name, address, claim button and
 * previous owner fields from the row view by resource id. The ViewHolder constructor triggers it,
 * and unbind nulls the same four fields.
 */
package com.zenmeza.cn.activity.custom;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class CustSeaListActivity$CustSeaListAdapter$ViewHolder$$ViewBinder<T extends CustSeaListActivity.CustSeaListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each view is required, so a row layout missing any of these ids fails at bind time.
        view = finder.findRequiredView(source, R.id.name, "field 'name'");
        target.name = finder.castView(view, R.id.name, "field 'name'");
        view = finder.findRequiredView(source, R.id.addr, "field 'addr'");
        target.addr = finder.castView(view, R.id.addr, "field 'addr'");
        view = finder.findRequiredView(source, R.id.get, "field 'get'");
        target.get = finder.castView(view, R.id.get, "field 'get'");
        view = finder.findRequiredView(source, R.id.old_charge, "field 'old_charge'");
        target.old_charge = finder.castView(view, R.id.old_charge, "field 'old_charge'");
    }

    @Override public void unbind(T target) {
        target.name = null;
        target.addr = null;
        target.get = null;
        target.old_charge = null;
    }
}
