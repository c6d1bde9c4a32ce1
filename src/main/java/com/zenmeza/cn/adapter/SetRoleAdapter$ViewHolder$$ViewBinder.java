/*
 * Binds the SetRoleAdapter.ViewHolder fields to views. bind finds the checkbox and the text view
 * by id in the row view and assigns them after casting. unbind clears both fields.
 */
package com.zenmeza.cn.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class SetRoleAdapter$ViewHolder$$ViewBinder<T extends SetRoleAdapter.ViewHolder>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {

        // Both views are required, so item_set_role_list must contain checkbox and tv_text.
        target.checkbox = finder.castView((View) finder.findRequiredView(source, R.id.checkbox, "field 'checkbox'"), R.id.checkbox, "field 'checkbox'");
        target.tvText = finder.castView((View) finder.findRequiredView(source, R.id.tv_text, "field 'tvText'"), R.id.tv_text, "field 'tvText'");
    }

    @Override
    public void unbind(T target) {

        target.checkbox = null;
        target.tvText = null;
    }
}
