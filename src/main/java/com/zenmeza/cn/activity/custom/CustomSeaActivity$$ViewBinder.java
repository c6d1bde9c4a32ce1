/*
 * Connects CustomSeaActivity to its layout. bind stores the list view and the error text in the
 * activity's fields, forwards list item taps to onItemClick with just the position, and sends
 * clicks on the title help view to onClick. unbind clears the two fields; the help view is not
 * kept in a field.
 */
package com.zenmeza.cn.activity.custom;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

public class CustomSeaActivity$$ViewBinder<T extends com.zenmeza.cn.activity.custom.CustomSeaActivity>
		implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {

		View view;
		view = finder.findRequiredView(source, R.id.listview, "field 'listview' and method 'onItemClick'");
		target.listview = finder.castView(view, R.id.listview, "field 'listview'");
		((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
				target.onItemClick(p2);
				return;
			}
		});
		view = finder.findRequiredView(source, R.id.tv_error, "field 'tv_error'");
		target.tv_error = finder.castView(view, R.id.tv_error, "field 'tv_error'");
		view = finder.findRequiredView(source, R.id.title_help, "method 'onClick'");
		// The debouncing listener ignores further clicks until the current one has been dispatched
		// and the main thread moves on, so a quick double tap opens help once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View p0) {
				target.onClick(p0);
			}
		});
	}

	@Override
	public void unbind(T target) {
		target.listview = null;
		target.tv_error = null;
	}
}
