/*
 * Binds OrderExaminationActivity's views for ButterKnife. bind finds each view by its layout id in
 * the source and casts it into the matching field of the target. For six ids it also adds a
 * debounced listener that passes the click to target.onClick, where the activity branches on the
 * view id. unbind clears the same eleven view fields afterwards. The fields are null until bind
 * runs, and onCreate calls ButterKnife.bind straight after setContentView.
 */
package com.zenmeza.cn.activity.order;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;
import com.zenmeza.cn.emoji.EmojiEditText;
import com.zenmeza.cn.widget.ReListView;

public class OrderExaminationActivity$$ViewBinder<T extends OrderExaminationActivity> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is not found in the source, so binding stops at the
    // first missing view. The quoted description names the field or method in that error message.
    view = finder.findRequiredView(source, R.id.checkbox1, "field 'checkbox1'");
    target.checkbox1 = finder.castView(view, R.id.checkbox1, "field 'checkbox1'");
    view = finder.findRequiredView(source, R.id.checkbox2, "field 'checkbox2'");
    target.checkbox2 = finder.castView(view, R.id.checkbox2, "field 'checkbox2'");
    view = finder.findRequiredView(source, R.id.checkbox3, "field 'checkbox3'");
    target.checkbox3 = finder.castView(view, R.id.checkbox3, "field 'checkbox3'");
    view = finder.findRequiredView(source, R.id.et_input, "field 'etInput'");
    target.etInput = finder.castView(view, R.id.et_input, "field 'etInput'");
    view = finder.findRequiredView(source, R.id.listview, "field 'listview'");
    target.listview = finder.castView(view, R.id.listview, "field 'listview'");
    view = finder.findRequiredView(source, R.id.iv_select, "field 'ivSelect'");
    target.ivSelect = finder.castView(view, R.id.iv_select, "field 'ivSelect'");
    view = finder.findRequiredView(source, R.id.select_warehouse, "field 'selectWarehouse' and method 'onClick'");
    target.selectWarehouse = finder.castView(view, R.id.select_warehouse, "field 'selectWarehouse'");
    // This listener goes on the same view that was just stored in selectWarehouse. Debouncing
    // ignores extra taps until the first click has been handled, so a quick double tap cannot open
    // the warehouse picker twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.text_num, "field 'textNum'");
    target.textNum = finder.castView(view, R.id.text_num, "field 'textNum'");
    view = finder.findRequiredView(source, R.id.tv_error, "field 'tvError'");
    target.tvError = finder.castView(view, R.id.tv_error, "field 'tvError'");
    view = finder.findRequiredView(source, R.id.iv_user, "field 'ivUser'");
    target.ivUser = finder.castView(view, R.id.iv_user, "field 'ivUser'");
    // selectUser is both stored as a field and given a click listener, like selectWarehouse above.
    view = finder.findRequiredView(source, R.id.select_user, "field 'selectUser' and method 'onClick'");
    target.selectUser = finder.castView(view, R.id.select_user, "field 'selectUser'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // These four ids get only a click listener and no field. The activity can reach them only
    // through view.getId() inside onClick.
    view = finder.findRequiredView(source, R.id.linearLayout1, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.linearLayout2, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.linearLayout3, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.add_save, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Only the eleven view fields are set to null here. The click listeners added in bind stay
   * attached to their views.
   */
  @Override public void unbind(T target) {
    target.checkbox1 = null;
    target.checkbox2 = null;
    target.checkbox3 = null;
    target.etInput = null;
    target.listview = null;
    target.ivSelect = null;
    target.selectWarehouse = null;
    target.textNum = null;
    target.tvError = null;
    target.ivUser = null;
    target.selectUser = null;
  }
}
