/*
 * Wires RegisterGetCodeActivity's views through ButterKnife: bind looks up the phone and code
 * inputs, the countdown label and the two buttons by id, casts each to its field's type and stores
 * it on the activity. Clicks on get_code and on next both go to the same onClick, which tells them
 * apart by view id. unbind nulls the five fields.
 */
package com.zenmeza.cn.activity.login;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;
import com.zenmeza.cn.widget.ClearEditText;

public class RegisterGetCodeActivity$$ViewBinder<T extends com.zenmeza.cn.activity.login.RegisterGetCodeActivity>
        implements butterknife.ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.phone, "field 'phone'");
        target.phone = finder.castView(view, R.id.phone, "field 'phone'");
        view = finder.findRequiredView(source, R.id.et_code, "field 'etCode'");
        target.etCode = finder.castView(view, R.id.et_code, "field 'etCode'");
        view = finder.findRequiredView(source, R.id.count, "field 'count'");
        target.count = finder.castView(view, R.id.count, "field 'count'");
        // get_code and next each get both a field and a click listener, so the one found view is
        // used for the cast and for setOnClickListener.
        view = finder.findRequiredView(source, R.id.get_code, "field 'getCode' and method 'onClick'");
        target.getCode = finder.castView(view, R.id.get_code, "field 'getCode'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View p0) {
                        target.onClick(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.next, "field 'next' and method 'onClick'");
        target.next = finder.castView(view, R.id.next, "field 'next'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View p0) {
                        target.onClick(p0);
                    }
                });
    }

    /**
     * Only the fields are cleared; the click listeners stay attached to the views.
     */
    @Override
    public void unbind(T target) {
        target.phone = null;
        target.etCode = null;
        target.count = null;
        target.getCode = null;
        target.next = null;
    }
}
