/*
 * Binds the activity's views by resource id after the base binder has bound its own, stores each
 * in its field, and sends taps on the clickable views to the activity's one onClick handler
 * through debouncing listeners. unbind clears the same fields, so bind must run before the
 * activity uses them.
 */
package com.zenmeza.cn.activity.knowledge;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BasePuToListActivity$$ViewBinder;

public class KnowledgeBaseActivity$$ViewBinder<T extends KnowledgeBaseActivity> extends BasePuToListActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The base binder runs first so the inherited list views are in place before this class's
    // views are looked up.
    super.bind(finder, target, source);

    View view;
    // findRequiredView throws when the id is missing from the layout. The description string names
    // the field and method for that error message.
    view = finder.findRequiredView(source, R.id.tv_checked, "field 'checkedTextView' and method 'onClick'");
    target.checkedTextView = finder.castView(view, R.id.tv_checked, "field 'checkedTextView'");
    // ButterKnife's debouncing listener drops a repeat tap delivered before the previous one is
    // handled. onClick then runs once per burst and tells the views apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.catalogue_check, "field 'tv_check' and method 'onClick'");
    target.tv_check = finder.castView(view, R.id.catalogue_check, "field 'tv_check'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.title_help, "field 'titleHelp' and method 'onClick'");
    target.titleHelp = finder.castView(view, R.id.title_help, "field 'titleHelp'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.catalogue_caozuo, "field 'tv_caozuo' and method 'onClick'");
    target.tv_caozuo = finder.castView(view, R.id.catalogue_caozuo, "field 'tv_caozuo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.catalogue_cancle, "field 'tv_cancle' and method 'onClick'");
    target.tv_cancle = finder.castView(view, R.id.catalogue_cancle, "field 'tv_cancle'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.catalogue_save, "field 'tv_save' and method 'onClick'");
    target.tv_save = finder.castView(view, R.id.catalogue_save, "field 'tv_save'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // The search input and its container only get fields, with no click listener.
    target.searchInput = finder.castView(finder.findRequiredView(source, R.id.catalogue_search_input, "field 'searchInput'"), R.id.catalogue_search_input, "field 'searchInput'");
    target.mSearchRelativeLayout = finder.castView(finder.findRequiredView(source, R.id.catalogue_l_search, "field 'mSearchRelativeLayout'"), R.id.catalogue_l_search, "field 'mSearchRelativeLayout'");
    view = finder.findRequiredView(source, R.id.novice_aim_dialog, "field 'noticeView' and method 'onClick'");
    // noticeView is declared as a plain View, so it is stored without a cast.
    target.noticeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // The search button has no field. It is bound only to route its taps to onClick.
    view = finder.findRequiredView(source, R.id.catalogue_search_btn, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override public void unbind(T target) {
    // Only the fields are nulled, so the activity stops holding view references. The listeners set
    // in bind stay on the views.
    super.unbind(target);

    target.checkedTextView = null;
    target.tv_check = null;
    target.titleHelp = null;
    target.tv_caozuo = null;
    target.tv_cancle = null;
    target.tv_save = null;
    target.searchInput = null;
    target.mSearchRelativeLayout = null;
    target.noticeView = null;
  }
}
