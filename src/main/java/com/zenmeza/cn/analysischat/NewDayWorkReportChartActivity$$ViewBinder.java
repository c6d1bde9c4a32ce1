/*
 * Connects the views of NewDayWorkReportChartActivity's layout to its fields and sends their
 * clicks to its single onClick method. bind looks up each required view by id in the source, casts
 * it to the field's type and, for clickable ids, installs a listener that forwards the clicked
 * view to target.onClick. unbind nulls the same seven fields that bind filled, so the activity may
 * only use those fields between the two calls.
 */
package com.zenmeza.cn.analysischat;

import android.view.View;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

public class NewDayWorkReportChartActivity$$ViewBinder<T extends NewDayWorkReportChartActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // Reused for each id that needs both a field and a listener, or only a listener.
        View view;
        // findRequiredView fails with the given description text if the id is missing from the
        // layout, so every id looked up here must exist in it.
        view = finder.findRequiredView(source, R.id.checked_title, "field 'checkedTitle' and method 'onClick'");
        target.checkedTitle = finder.castView(view, R.id.checked_title, "field 'checkedTitle'");
        // ButterKnife's debouncing listener filters rapid repeat clicks before calling onClick,
        // which tells the buttons apart by the view's id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.title_select_custom, "field 'title_select_custom' and method 'onClick'");
        target.title_select_custom = finder.castView(view, R.id.title_select_custom, "field 'title_select_custom'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // These three labels, the error layout and the web view get fields only, with no click
        // listener.
        target.title_select_time_tv = finder.castView(finder.findRequiredView(source, R.id.title_select_time_tv, "field 'title_select_time_tv'"), R.id.title_select_time_tv, "field 'title_select_time_tv'");
        target.title_select_custom_tv = finder.castView(finder.findRequiredView(source, R.id.title_select_custom_tv, "field 'title_select_custom_tv'"), R.id.title_select_custom_tv, "field 'title_select_custom_tv'");
        target.title_select_has_tv = finder.castView(finder.findRequiredView(source, R.id.title_select_has_tv, "field 'title_select_has_tv'"), R.id.title_select_has_tv, "field 'title_select_has_tv'");
        target.layout_error = finder.castView(finder.findRequiredView(source, R.id.order_chart_content_error, "field 'layout_error'"), R.id.order_chart_content_error, "field 'layout_error'");
        target.webView = finder.castView(finder.findRequiredView(source, R.id.order_chart_web_view, "field 'webView'"), R.id.order_chart_web_view, "field 'webView'");
        // These three ids get a listener but no field; onClick identifies them by id alone.
        view = finder.findRequiredView(source, R.id.custom_type_tips, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.title_select_time, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.title_select_has, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the field references are cleared; the listeners set in bind stay on the views.
        target.checkedTitle = null;
        target.title_select_custom = null;
        target.title_select_time_tv = null;
        target.title_select_custom_tv = null;
        target.title_select_has_tv = null;
        target.layout_error = null;
        target.webView = null;
    }
}
