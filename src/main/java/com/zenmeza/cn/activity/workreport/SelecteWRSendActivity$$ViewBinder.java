/*
 * Connects the recipient picker to its layout. bind stores the error text, list, side bar and
 * selection container on the activity. It routes row taps to onItemClick with the row position and
 * taps on the save view to onClick. unbind clears the four view fields; the save view is never
 * stored, so only its listener refers to the activity.
 */
package com.zenmeza.cn.activity.workreport;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;
import com.zenmeza.cn.widget.SideBar;

public class SelecteWRSendActivity$$ViewBinder<T extends SelecteWRSendActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_error, "field 'tvError'");
    target.tvError = finder.castView(view, R.id.tv_error, "field 'tvError'");
    view = finder.findRequiredView(source, R.id.listview, "field 'listview' and method 'onItemClick'");
    target.listview = finder.castView(view, R.id.listview, "field 'listview'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> parent,
          View itemView,
          int position,
          long id
        ) {
          target.onItemClick(position);
        }
      });
    view = finder.findRequiredView(source, R.id.sideBar, "field 'sideBar'");
    target.sideBar = finder.castView(view, R.id.sideBar, "field 'sideBar'");
    view = finder.findRequiredView(source, R.id.select_layout, "field 'selectLayout'");
    target.selectLayout = finder.castView(view, R.id.select_layout, "field 'selectLayout'");
    // The save view is looked up only to attach a listener; DebouncingOnClickListener drops rapid
    // repeat clicks, so a double tap does not return the result twice.
    view = finder.findRequiredView(source, R.id.save, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clickedView
        ) {
          target.onClick();
        }
      });
  }

  @Override public void unbind(T target) {
    target.tvError = null;
    target.listview = null;
    target.sideBar = null;
    target.selectLayout = null;
  }
}
