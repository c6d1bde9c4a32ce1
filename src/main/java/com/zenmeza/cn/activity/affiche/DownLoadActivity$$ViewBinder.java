/*
 * Generated ButterKnife binder for DownLoadActivity: bind looks up five views by id in source and
 * assigns them to the activity's package-private fields, and unbind clears them again.
 */
package com.zenmeza.cn.activity.affiche;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

public class DownLoadActivity$$ViewBinder<T extends DownLoadActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the field when the layout lacks the id, so the
    // layout and the @Bind ids must stay in step.
    view = finder.findRequiredView(source, R.id.iv_file_icon, "field 'ivFileIcon'");
    target.ivFileIcon = finder.castView(view, R.id.iv_file_icon, "field 'ivFileIcon'");
    view = finder.findRequiredView(source, R.id.tv_file_size, "field 'tvFileSize'");
    target.tvFileSize = finder.castView(view, R.id.tv_file_size, "field 'tvFileSize'");
    view = finder.findRequiredView(source, R.id.tv_description, "field 'tvDescription'");
    target.tvDescription = finder.castView(view, R.id.tv_description, "field 'tvDescription'");
    view = finder.findRequiredView(source, R.id.btn_down, "field 'btnDown' and method 'onClick'");
    target.btnDown = finder.castView(view, R.id.btn_down, "field 'btnDown'");
    // btn_down is both a bound field and a click target; the debouncing listener drops rapid
    // repeated taps and forwards the rest to the activity's onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_title_name, "field 'tvTitleName'");
    target.tvTitleName = finder.castView(view, R.id.tv_title_name, "field 'tvTitleName'");
  }

  /**
   * Nulls every bound view so the activity no longer holds them after unbinding.
   */
  @Override public void unbind(T target) {
    target.ivFileIcon = null;
    target.tvFileSize = null;
    target.tvDescription = null;
    target.btnDown = null;
    target.tvTitleName = null;
  }
}
