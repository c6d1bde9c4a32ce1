/*
 * Binds the seven @Bind fields of OrderExaminationLookActivity to their views and clears them
 * again. bind looks up each id with findRequiredView, which fails if the id is absent from the
 * view tree, and then castView turns the result into the field's declared type. The quoted field
 * name is used in the error message. unbind nulls the same fields so the activity no longer holds
 * those views.
 */
package com.zenmeza.cn.activity.order;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;
import com.zenmeza.cn.emoji.EmojiEditText;
import com.zenmeza.cn.widget.ReListView;

public class OrderExaminationLookActivity$$ViewBinder<T extends com.zenmeza.cn.activity.order.OrderExaminationLookActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.radioGroup, "field 'radioGroup'");
    target.radioGroup = (LinearLayout) finder.castView(view, R.id.radioGroup, "field 'radioGroup'");
    view = finder.findRequiredView(source, R.id.et_input, "field 'etInput'");
    target.etInput = (EmojiEditText) finder.castView(view, R.id.et_input, "field 'etInput'");
    view = finder.findRequiredView(source, R.id.select_warehouse, "field 'selectWarehouse'");
    target.selectWarehouse = (LinearLayout) finder.castView(view, R.id.select_warehouse, "field 'selectWarehouse'");
    view = finder.findRequiredView(source, R.id.add_save, "field 'addSave'");
    target.addSave = (Button) finder.castView(view, R.id.add_save, "field 'addSave'");
    view = finder.findRequiredView(source, R.id.listview, "field 'listview'");
    target.listview = (ReListView) finder.castView(view, R.id.listview, "field 'listview'");
    view = finder.findRequiredView(source, R.id.text_num, "field 'textNum'");
    target.textNum = (TextView) finder.castView(view, R.id.text_num, "field 'textNum'");
    view = finder.findRequiredView(source, R.id.tv_error, "field 'tvError'");
    target.tvError = (TextView) finder.castView(view, R.id.tv_error, "field 'tvError'");
  }

  /**
   * Must null exactly the fields that bind assigns, so the two lists stay in step with the
   * annotations.
   */
  @Override public void unbind(T target) {
    target.radioGroup = null;
    target.etInput = null;
    target.selectWarehouse = null;
    target.addSave = null;
    target.listview = null;
    target.textNum = null;
    target.tvError = null;
  }
}
