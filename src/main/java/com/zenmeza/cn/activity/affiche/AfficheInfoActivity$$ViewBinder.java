/*
 * Binds AfficheInfoActivity's detail views by resource id, one lookup per field, each with a
 * description of the field for ButterKnife's error message if the view is missing. The read-count
 * text and the bottom bar also forward clicks to the activity's onClick. It implements ViewBinder
 * directly, so no parent binder runs, and unbind nulls all eleven fields.
 */
package com.zenmeza.cn.activity.affiche;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

public class AfficheInfoActivity$$ViewBinder<T extends AfficheInfoActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * castView casts the found view to the declared field type, so a layout view of another type
   * fails here rather than later in the activity.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
    target.afficheinfo_titleName = finder.castView(finder.findRequiredView(source, R.id.afficheinfo_titleName, "field 'afficheinfo_titleName'"), R.id.afficheinfo_titleName, "field 'afficheinfo_titleName'");
    target.titleUser = finder.castView(finder.findRequiredView(source, R.id.afficheinfo_user, "field 'titleUser'"), R.id.afficheinfo_user, "field 'titleUser'");
    target.time = finder.castView(finder.findRequiredView(source, R.id.afficheinfo_time, "field 'time'"), R.id.afficheinfo_time, "field 'time'");
    // One lookup feeds both the field and the click listener for the read-count text.
    view = finder.findRequiredView(source, R.id.afficheinfo_read_num, "field 'afficheinfo_read_num' and method 'onClick'");
    target.afficheinfo_read_num = finder.castView(view, R.id.afficheinfo_read_num, "field 'afficheinfo_read_num'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClick(v);
      }
    });
    target.count = finder.castView(finder.findRequiredView(source, R.id.affiche_count, "field 'count'"), R.id.affiche_count, "field 'count'");
    target.countError = finder.castView(finder.findRequiredView(source, R.id.affiche_countError, "field 'countError'"), R.id.affiche_countError, "field 'countError'");
    target.webview = finder.castView(finder.findRequiredView(source, R.id.afficheinfo_webview, "field 'webview'"), R.id.afficheinfo_webview, "field 'webview'");
    target.tv_aboutaffiche = finder.castView(finder.findRequiredView(source, R.id.tv_aboutaffiche, "field 'tv_aboutaffiche'"), R.id.tv_aboutaffiche, "field 'tv_aboutaffiche'");
    target.affiche_file1 = finder.castView(finder.findRequiredView(source, R.id.affiche_file1, "field 'affiche_file1'"), R.id.affiche_file1, "field 'affiche_file1'");
    target.affiche_file2 = finder.castView(finder.findRequiredView(source, R.id.affiche_file2, "field 'affiche_file2'"), R.id.affiche_file2, "field 'affiche_file2'");
    // ll_bottom uses the same pattern: stored as a field, and its clicks are sent to
    // target.onClick to open the download screen.
    view = finder.findRequiredView(source, R.id.ll_bottom, "field 'll_bottom' and method 'onClick'");
    target.ll_bottom = finder.castView(view, R.id.ll_bottom, "field 'll_bottom'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClick(v);
      }
    });
  }

  /**
   * Only the fields are nulled; the click listeners set in bind stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.afficheinfo_titleName = null;
    target.titleUser = null;
    target.time = null;
    target.afficheinfo_read_num = null;
    target.count = null;
    target.countError = null;
    target.webview = null;
    target.tv_aboutaffiche = null;
    target.affiche_file1 = null;
    target.affiche_file2 = null;
    target.ll_bottom = null;
  }
}
