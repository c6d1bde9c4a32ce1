/*
 * Binds the SignPointListAdapter.ViewHolder fields to views. bind looks up the title, address and
 * distance text views by id in the row view, casts them and stores them in the holder. unbind
 * clears all three fields so the holder no longer references the row's views.
 */
package com.zenmeza.cn.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class SignPointListAdapter$ViewHolder$$ViewBinder<T extends SignPointListAdapter.ViewHolder>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {

        // Each view is required, so item_sign_point must define tv_title, tv_address and
        // tv_distance.
        target.tvTitle = finder.castView((View) finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'"), R.id.tv_title, "field 'tvTitle'");
        target.tvAddress = finder.castView((View) finder.findRequiredView(source, R.id.tv_address, "field 'tvAddress'"), R.id.tv_address, "field 'tvAddress'");
        target.tvDistance = finder.castView((View) finder.findRequiredView(source, R.id.tv_distance, "field 'tvDistance'"), R.id.tv_distance, "field 'tvDistance'");
    }

    @Override
    public void unbind(T target) {

        target.tvTitle = null;
        target.tvAddress = null;
        target.tvDistance = null;
    }
}
