/*
 * Connects AddWorkReportActivity to the views of its inflated layout. bind looks up each required
 * view by id, casts it into the matching activity field, and routes clicks from twelve views to
 * the activity's single onClick(View), which then switches on the view id. Eight views are only
 * stored, four are stored and also clickable, and eight more only get a click listener with no
 * field. unbind clears the twelve stored fields but leaves the click listeners on the views.
 */
package com.zenmeza.cn.activity.workreport;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

public class AddWorkReportActivity$$ViewBinder<T extends com.zenmeza.cn.activity.workreport.AddWorkReportActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Runs once per binding. findRequiredView fails if a listed id is absent from the layout, so
     * every id here must exist in whatever layout the target inflates. castView then checks the
     * view against the field's declared type.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The quoted text only names the member in the error message when a lookup or cast fails.
        // It has no effect on a successful bind.
        view = finder.findRequiredView(source, R.id.tv_date, "field 'tvDate'");
        target.tvDate = finder.castView(view, R.id.tv_date, "field 'tvDate'");
        view = finder.findRequiredView(source, R.id.et_input, "field 'etInput'");
        target.etInput = finder.castView(view, R.id.et_input, "field 'etInput'");
        view = finder.findRequiredView(source, R.id.list_gallery, "field 'listGallery'");
        target.listGallery = finder.castView(view, R.id.list_gallery, "field 'listGallery'");
        view = finder.findRequiredView(source, R.id.tv_add, "field 'tvAdd'");
        target.tvAdd = finder.castView(view, R.id.tv_add, "field 'tvAdd'");
        view = finder.findRequiredView(source, R.id.input_num, "field 'inputNum'");
        target.inputNum = finder.castView(view, R.id.input_num, "field 'inputNum'");
        view = finder.findRequiredView(source, R.id.expand_listview, "field 'expandListview'");
        target.expandListview = finder.castView(view, R.id.expand_listview, "field 'expandListview'");
        view = finder.findRequiredView(source, R.id.tv_annotate, "field 'tvAnnotate'");
        target.tvAnnotate = finder.castView(view, R.id.tv_annotate, "field 'tvAnnotate'");
        view = finder.findRequiredView(source, R.id.tv_send, "field 'tvSend'");
        target.tvSend = finder.castView(view, R.id.tv_send, "field 'tvSend'");
        // The description names both the field and the method because this one view is stored and
        // also made clickable. The same pattern repeats for layoutAdd, saveTemp and save.
        view = finder.findRequiredView(source, R.id.delete, "field 'delete' and method 'onClick'");
        target.delete = finder.castView(view, R.id.delete, "field 'delete'");
        // DebouncingOnClickListener drops extra taps that arrive before the first one has been
        // handled. This keeps a fast double tap from running onClick twice, for example starting
        // two submit tasks.
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
              target.onClick(p0);
            }
          });
        view = finder.findRequiredView(source, R.id.layout_add, "field 'layoutAdd' and method 'onClick'");
        target.layoutAdd = finder.castView(view, R.id.layout_add, "field 'layoutAdd'");
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
              target.onClick(p0);
            }
          });
        view = finder.findRequiredView(source, R.id.save_temp, "field 'saveTemp' and method 'onClick'");
        target.saveTemp = finder.castView(view, R.id.save_temp, "field 'saveTemp'");
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
              target.onClick(p0);
            }
          });
        view = finder.findRequiredView(source, R.id.save, "field 'save' and method 'onClick'");
        target.save = finder.castView(view, R.id.save, "field 'save'");
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
              target.onClick(p0);
            }
          });
        // The views from here on are only click targets. They get no field, so unbind has nothing
        // to clear for them.
        view = finder.findRequiredView(source, R.id.layout_date, "method 'onClick'");
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
              target.onClick(p0);
            }
          });
        view = finder.findRequiredView(source, R.id.layout_at, "method 'onClick'");
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
              target.onClick(p0);
            }
          });
        view = finder.findRequiredView(source, R.id.layout_voice, "method 'onClick'");
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
              target.onClick(p0);
            }
          });
        view = finder.findRequiredView(source, R.id.delete_address, "method 'onClick'");
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
              target.onClick(p0);
            }
          });
        view = finder.findRequiredView(source, R.id.layout_camera, "method 'onClick'");
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
              target.onClick(p0);
            }
          });
        view = finder.findRequiredView(source, R.id.layout_address_btn, "method 'onClick'");
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
              target.onClick(p0);
            }
          });
        view = finder.findRequiredView(source, R.id.layout_annotate, "method 'onClick'");
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
              target.onClick(p0);
            }
          });
        view = finder.findRequiredView(source, R.id.layout_send, "method 'onClick'");
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
              target.onClick(p0);
            }
          });
    }

    /**
     * Only the twelve field references are nulled. Any use of them after unbind, such as a late
     * AsyncTask callback touching tvDate, will see null.
     */
    @Override public void unbind(T target) {
        target.tvDate = null;
        target.etInput = null;
        target.listGallery = null;
        target.tvAdd = null;
        target.inputNum = null;
        target.expandListview = null;
        target.tvAnnotate = null;
        target.tvSend = null;
        target.delete = null;
        target.layoutAdd = null;
        target.saveTemp = null;
        target.save = null;
    }
}
