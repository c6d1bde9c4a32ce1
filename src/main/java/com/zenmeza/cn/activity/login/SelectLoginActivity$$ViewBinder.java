/*
 * Connects SelectLoginActivity's views to its fields and handlers. bind looks up the company list,
 * stores it in compList and passes item clicks to onItemClick with only the position. The login
 * and back buttons both go to onClick, which tells them apart by view id. unbind clears only
 * compList, because the buttons are never kept in fields.
 */
package com.zenmeza.cn.activity.login;

import android.view.View;
import android.widget.AdapterView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

public class SelectLoginActivity$$ViewBinder<T extends SelectLoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the layout has no view with this id, so these ids and the
    // activity's layout must change together.
    view = finder.findRequiredView(source, R.id.comp_list, "field 'compList' and method 'onItemClick'");
    target.compList = finder.castView(view, R.id.comp_list, "field 'compList'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(
          AdapterView<?> parent,
          View itemView,
          int position,
          long id
        ) {
          target.onItemClick(position);
        }
      });
    view = finder.findRequiredView(source, R.id.login_btn, "method 'onClick'");
    // DebouncingOnClickListener ignores quick repeat clicks, so a double tap on login should not
    // start two login tasks.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View v
        ) {
          target.onClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.back, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View v
        ) {
          target.onClick(v);
        }
      });
  }

  @Override public void unbind(T target) {
    target.compList = null;
  }
}
