/*
 * Wires the announcement list screen's views to its fields once its layout is inflated. The parent
 * binder runs first; this one then finds the add icon, search input and search button, and sends
 * clicks on the add icon and on the title help view to the activity's single onClick. unbind
 * clears the same three fields after the parent's unbind.
 */
package com.zenmeza.cn.activity.affiche;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BasePuToListActivity$$ViewBinder;

public class AfficheActivity$$ViewBinder<T extends AfficheActivity> extends BasePuToListActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Parent binding runs first so the list views the base class relies on are set before these
    // fields are filled.
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.add, "field 'add' and method 'onClick'");
    target.add = finder.castView(view, R.id.add, "field 'add'");
    // The debouncing listener ignores rapid repeat clicks, then forwards to target.onClick, which
    // tells the two views apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClick(v);
      }
    });
    target.afficheSearchInput = finder.castView(finder.findRequiredView(source, R.id.affiche_search_input, "field 'afficheSearchInput'"), R.id.affiche_search_input, "field 'afficheSearchInput'");
    target.afficheSearchBtn = finder.castView(finder.findRequiredView(source, R.id.affiche_search_btn, "field 'afficheSearchBtn'"), R.id.affiche_search_btn, "field 'afficheSearchBtn'");
    // title_help is found only for its click, so no field is set for it and unbind has nothing to
    // clear.
    view = finder.findRequiredView(source, R.id.title_help, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClick(v);
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.add = null;
    target.afficheSearchInput = null;
    target.afficheSearchBtn = null;
  }
}
