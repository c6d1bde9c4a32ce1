/*
 * Binds AuditRemindActivity's views to its fields and wires its clicks. bind looks up each
 * required view in source by id, casts it to the field's type, stores it on the target, and
 * attaches click listeners that forward to target.onClick. unbind clears the view fields again.
 * The id and description string passed with each lookup let ButterKnife report which field or
 * method a missing or wrongly typed view belongs to.
 */
package com.zenmeza.cn.activity.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListViewNew;

public class AuditRemindActivity$$ViewBinder<T extends AuditRemindActivity>
        implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {

        target.selectAuditTv = (TextView) finder.castView((View) finder.findRequiredView(
                source, R.id.select_audit_tv, "field 'selectAuditTv'"),
                R.id.select_audit_tv, "field 'selectAuditTv'");

        // This view is both a field and a click target, so it is looked up once and the same
        // reference is used for the cast and for the listener.
        View view = (View) finder.findRequiredView(source,
                R.id.select_audit_layout, "field 'selectAuditLayout' and method 'onClick'");
        target.selectAuditLayout = (RelativeLayout) finder.castView(view, R.id.select_audit_layout, "field 'selectAuditLayout'");
        // DebouncingOnClickListener drops clicks that arrive in quick succession before passing
        // one on to doClick, so a double tap cannot run onClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.tvMyAudit = (TextView) finder.castView((View) finder
                .findRequiredView(source, R.id.tv_my_audit, "field 'tvMyAudit'"),
                R.id.tv_my_audit, "field 'tvMyAudit'");

        target.circle = (ImageView) finder.castView((View) finder
                .findRequiredView(source, R.id.circle, "field 'circle'"),
                R.id.circle, "field 'circle'");
        target.tvError = (TextView) finder
                .castView(
                        (View) finder.findRequiredView(source, R.id.tv_error, "field 'tvError'"),
                        R.id.tv_error, "field 'tvError'");
        target.baseListview =
                (PullToRefreshListViewNew) finder.castView(
                        (View) finder.findRequiredView(source, R.id.base_listview,
                                "field 'baseListview'"), R.id.base_listview, "field 'baseListview'");

        // layout_my_audit is looked up only to receive clicks, so no field holds it and unbind has
        // nothing to clear for it.
        view = (View) finder.findRequiredView(source,
                R.id.layout_my_audit, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    /**
     * Nulls exactly the six fields that bind assigns; the click listeners stay attached to their
     * views.
     */
    @Override
    public void unbind(T target) {
        target.selectAuditTv = null;
        target.selectAuditLayout = null;
        target.tvMyAudit = null;
        target.circle = null;
        target.tvError = null;
        target.baseListview = null;
    }
}
