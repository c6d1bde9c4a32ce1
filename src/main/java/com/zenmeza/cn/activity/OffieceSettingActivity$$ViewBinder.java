/*
 * Looks up the two grid views of the office settings screen by resource id and assigns them to the
 * activity's fields, then clears those fields again on unbind. findRequiredView fails with the
 * quoted field description when an id is not in the layout.
 */
package com.zenmeza.cn.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class OffieceSettingActivity$$ViewBinder<T extends com.zenmeza.cn.activity.OffieceSettingActivity>
		implements butterknife.ButterKnife.ViewBinder<T> {
	@Override
	public void bind(ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.use_gridview, "field 'useGridview'");
		target.useGridview = finder.castView(view, R.id.use_gridview, "field 'useGridview'");
		view = finder.findRequiredView(source, R.id.hide_gridview, "field 'hideGridview'");
		target.hideGridview = finder.castView(view, R.id.hide_gridview, "field 'hideGridview'");
	}

	@Override
	public void unbind(T target) {
		target.useGridview = null;
		target.hideGridview = null;
	}
}
