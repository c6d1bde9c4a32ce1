/*
 * Binds DownLodaActivity's views: bind finds each required view by id in source and casts it into
 * the matching target field. It also gives the download button a click listener that forwards to
 * target.onClick. unbind sets the same five fields back to null.
 */
package com.zenmeza.cn.activity.affiche;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

public class DownLodaActivity$$ViewBinder<T extends DownLodaActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent from the layout.
    view = finder.findRequiredView(source, R.id.iv_file_icon, "field 'ivFileIcon'");
    target.ivFileIcon = finder.castView(view, R.id.iv_file_icon, "field 'ivFileIcon'");
    view = finder.findRequiredView(source, R.id.tv_file_size, "field 'tvFileSize'");
    target.tvFileSize = finder.castView(view, R.id.tv_file_size, "field 'tvFileSize'");
    view = finder.findRequiredView(source, R.id.tv_description, "field 'tvDescription'");
    target.tvDescription = finder.castView(view, R.id.tv_description, "field 'tvDescription'");
    view = finder.findRequiredView(source, R.id.btn_down, "field 'btnDown' and method 'onClick'");
    target.btnDown = finder.castView(view, R.id.btn_down, "field 'btnDown'");
    // The debouncing listener lets rapid repeat taps reach onClick only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v) {
          target.onClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_title_name, "field 'tvTitleName'");
    target.tvTitleName = finder.castView(view, R.id.tv_title_name, "field 'tvTitleName'");
  }

  @Override public void unbind(T target) {
    target.ivFileIcon = null;
    target.tvFileSize = null;
    target.tvDescription = null;
    target.btnDown = null;
    target.tvTitleName = null;
  }
}
