/*
 * Wires CustomRecordeSelectionActivity's views from its inflated layout. bind looks up the list
 * view and the empty text by id, stores them in the activity's fields, and routes list item taps
 * to the activity's onItemClick with only the position. unbind sets both fields back to null.
 */
package com.zenmeza.cn.activity.custom;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class CustomRecordeSelectionActivity$$ViewBinder<T extends com.zenmeza.cn.activity.custom.CustomRecordeSelectionActivity>
		implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {

		View view;
		// findRequiredView fails with the given description if the id is absent, so the layout
		// must contain both listview and empty.
		view = finder.findRequiredView(source, R.id.listview, "field 'listview' and method 'onItemClick'");
		target.listview = finder.castView(view, R.id.listview, "field 'listview'");
		((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
				target.onItemClick(p2);
				return;
			}
		});
		view = finder.findRequiredView(source, R.id.empty, "field 'empty'");
		target.empty = finder.castView(view, R.id.empty, "field 'empty'");
	}

	@Override
	public void unbind(T target) {
		target.listview = null;
		target.empty = null;
	}
}
