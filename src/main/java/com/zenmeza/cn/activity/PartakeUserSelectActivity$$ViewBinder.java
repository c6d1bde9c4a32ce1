/*
 * Looks up the list view, the done button and the side index bar of the participant picker by
 * resource id and assigns them to the activity's fields. findRequiredView fails with the quoted
 * field description if an id is missing. unbind sets all three fields back to null.
 */
package com.zenmeza.cn.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class PartakeUserSelectActivity$$ViewBinder<T extends com.zenmeza.cn.activity.PartakeUserSelectActivity>
        implements butterknife.ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.partake_user_lv, "field 'lv'");
        target.lv = finder.castView(view, R.id.partake_user_lv, "field 'lv'");
        view = finder.findRequiredView(source, R.id.add_save, "field 'doneBtn'");
        target.doneBtn = finder.castView(view, R.id.add_save, "field 'doneBtn'");
        view = finder.findRequiredView(source, R.id.partake_user_sideBar, "field 'indexBar'");
        target.indexBar = finder.castView(view, R.id.partake_user_sideBar, "field 'indexBar'");
    }

    @Override
    public void unbind(T target) {
        target.lv = null;
        target.doneBtn = null;
        target.indexBar = null;
    }
}
