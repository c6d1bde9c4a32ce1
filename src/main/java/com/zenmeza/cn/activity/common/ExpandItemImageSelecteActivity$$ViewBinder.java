/*
 * Connects ExpandItemImageSelecteActivity to its layout. It finds the grid, stores it in imageGrid
 * and forwards each grid item click's position to OnItemClick, and it sends clicks on the save
 * view to the no-argument onClick. findRequiredView fails if either id is missing. unbind clears
 * only imageGrid.
 */
package com.zenmeza.cn.activity.common;

import android.view.View;
import android.widget.AdapterView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;
import com.zenmeza.cn.widget.MyGridView;

public class ExpandItemImageSelecteActivity$$ViewBinder<T extends ExpandItemImageSelecteActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image_grid, "field 'imageGrid' and method 'OnItemClick'");
    target.imageGrid = finder.<MyGridView>castView(view, R.id.image_grid, "field 'imageGrid'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          target.OnItemClick(p2
          );
        }
      });
    view = finder.findRequiredView(source, R.id.save, "method 'onClick'");
    // ButterKnife's DebouncingOnClickListener filters rapid repeat clicks, so a fast double tap on
    // save calls onClick once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(
          );
        }
      });
  }

  @Override public void unbind(T target) {
    target.imageGrid = null;
  }
}
