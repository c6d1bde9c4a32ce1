/*
 * Connects the reply dialog's layout views to its fields and its single click handler. bind looks
 * up each view by id in source, casts three of them into the target's fields, and gives four
 * buttons a debouncing listener that forwards to target.onClick, which then switches on the view
 * id. unbind clears only those three fields.
 */
package com.zenmeza.cn.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;
import com.zenmeza.cn.emoji.EmojiEditText;
import com.zenmeza.cn.widget.HorizontalListView;

public class ReplyDialog$$ViewBinder<T extends ReplyDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dynamic_reply_input, "field 'dynamicReplyInput'");
    target.dynamicReplyInput = finder.castView(view, R.id.dynamic_reply_input, "field 'dynamicReplyInput'");
    view = finder.findRequiredView(source, R.id.dynamic_reply_gallery, "field 'dynamicReplyGallery'");
    target.dynamicReplyGallery = finder.castView(view, R.id.dynamic_reply_gallery, "field 'dynamicReplyGallery'");
    // The save button is both a field and a click source, so the same found view is cast into the
    // field and then given a listener.
    view = finder.findRequiredView(source, R.id.dynamic_reply_save_btn, "field 'dynamicReplySaveBtn' and method 'onClick'");
    target.dynamicReplySaveBtn = finder.castView(view, R.id.dynamic_reply_save_btn, "field 'dynamicReplySaveBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clicked
      ) {
        target.onClick(clicked);
      }
    });
    // The camera, voice and share buttons have no field; they are looked up only to attach the
    // shared click handler.
    view = finder.findRequiredView(source, R.id.dynamic_reply_camera_btn, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clicked
      ) {
        target.onClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.dynamic_reply_voice_btn, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clicked
      ) {
        target.onClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.dynamic_reply_share_btn, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clicked
      ) {
        target.onClick(clicked);
      }
    });
  }

  @Override public void unbind(T target) {
    target.dynamicReplyInput = null;
    target.dynamicReplyGallery = null;
    target.dynamicReplySaveBtn = null;
  }
}
