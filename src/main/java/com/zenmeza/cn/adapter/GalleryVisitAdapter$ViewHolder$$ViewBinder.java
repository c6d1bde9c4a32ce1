/*
 * Connects a GalleryVisitAdapter holder's two ImageViews, the picture and its delete image, to
 * views found by id and cast to ImageView. unbind nulls both fields.
 */
package com.zenmeza.cn.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class GalleryVisitAdapter$ViewHolder$$ViewBinder<T extends GalleryVisitAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.web_pic, "field 'webPic'");
    target.webPic = finder.castView(view, R.id.web_pic, "field 'webPic'");
    view = finder.findRequiredView(source, R.id.delete, "field 'delete'");
    target.delete = finder.castView(view, R.id.delete, "field 'delete'");
  }

  @Override public void unbind(T target) {
    target.webPic = null;
    target.delete = null;
  }
}
