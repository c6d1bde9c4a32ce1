/*
 * Attaches MenuListActivity's two list views and its count label to the activity's public fields
 * in bind, failing if any of the three ids is missing from the layout. unbind sets all three
 * fields back to null.
 */
package com.zenmeza.cn.menu;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class MenuListActivity$$ViewBinder<T extends MenuListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView1, "field 'lvone'");
    target.lvone = finder.castView(view, R.id.listView1, "field 'lvone'");
    view = finder.findRequiredView(source, R.id.listView2, "field 'lvtwo'");
    target.lvtwo = finder.castView(view, R.id.listView2, "field 'lvtwo'");
    view = finder.findRequiredView(source, R.id.menu_list_text_one, "field 'listtextone'");
    target.listtextone = finder.castView(view, R.id.menu_list_text_one, "field 'listtextone'");
  }

  @Override public void unbind(T target) {
    target.lvone = null;
    target.lvtwo = null;
    target.listtextone = null;
  }
}
