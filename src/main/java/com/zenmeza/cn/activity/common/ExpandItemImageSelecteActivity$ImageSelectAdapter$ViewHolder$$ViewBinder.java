/*
 * Fills a grid cell's ViewHolder by finding the image and delete views in the cell's root view and
 * casting them into imageView and delete; findRequiredView fails if either id is missing, and
 * unbind sets both back to null.
 */
package com.zenmeza.cn.activity.common;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class ExpandItemImageSelecteActivity$ImageSelectAdapter$ViewHolder$$ViewBinder<T extends ExpandItemImageSelecteActivity.ImageSelectAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imageView, "field 'imageView'");
    target.imageView = finder.<ImageView>castView(view, R.id.imageView, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.delete, "field 'delete'");
    target.delete = finder.<ImageView>castView(view, R.id.delete, "field 'delete'");
  }

  @Override public void unbind(T target) {
    target.imageView = null;
    target.delete = null;
  }
}
