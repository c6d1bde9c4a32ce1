/*
 * Binds the five views of the file preview screen to its fields, casting each one to the field's
 * declared type. The download button is the only view that also gets a click handler, and the
 * handler calls target.onClick. This binder has no parent binder, so unbind only nulls these five
 * fields.
 */
package com.zenmeza.cn.activity.secret;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

public class SecretOrderDownLodaActivity$$ViewBinder<T extends SecretOrderDownLodaActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_file_icon, "field 'ivFileIcon'");
    // castView casts the found view to the field's type, and a layout view of the wrong type fails
    // with the quoted field name in the error.
    target.ivFileIcon = finder.castView(view, R.id.iv_file_icon, "field 'ivFileIcon'");
    view = finder.findRequiredView(source, R.id.tv_file_size, "field 'tvFileSize'");
    target.tvFileSize = finder.castView(view, R.id.tv_file_size, "field 'tvFileSize'");
    view = finder.findRequiredView(source, R.id.tv_description, "field 'tvDescription'");
    target.tvDescription = finder.castView(view, R.id.tv_description, "field 'tvDescription'");
    view = finder.findRequiredView(source, R.id.btn_down, "field 'btnDown' and method 'onClick'");
    target.btnDown = finder.castView(view, R.id.btn_down, "field 'btnDown'");
    // The debouncing listener drops rapid repeat taps, so one tap cannot start two downloads.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_title_name, "field 'tvTitleName'");
    target.tvTitleName = finder.castView(view, R.id.tv_title_name, "field 'tvTitleName'");
  }

  @Override public void unbind(T target) {
    // Nulling the fields drops the activity's view references once it is unbound.
    target.ivFileIcon = null;
    target.tvFileSize = null;
    target.tvDescription = null;
    target.btnDown = null;
    target.tvTitleName = null;
  }
}
