/*
 * Fills a CustSeaAdapter row holder from a row view. bind looks up the name, shangxian and gc_qx
 * text views by id and casts them into the holder's fields, failing if the row layout lacks any of
 * them. unbind sets all three back to null. The holder's constructor triggers this binding.
 */
package com.zenmeza.cn.activity.custom;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class CustomSeaActivity$CustSeaAdapter$ViewHolder$$ViewBinder<T extends com.zenmeza.cn.activity.custom.CustomSeaActivity.CustSeaAdapter.ViewHolder>
		implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {

		View view;
		view = finder.findRequiredView(source, R.id.name, "field 'name'");
		target.name = finder.castView(view, R.id.name, "field 'name'");
		view = finder.findRequiredView(source, R.id.shangxian, "field 'shangxian'");
		target.shangxian = finder.castView(view, R.id.shangxian, "field 'shangxian'");
		view = finder.findRequiredView(source, R.id.gc_qx, "field 'gcQx'");
		target.gcQx = finder.castView(view, R.id.gc_qx, "field 'gcQx'");
	}

	@Override
	public void unbind(T target) {
		target.name = null;
		target.shangxian = null;
		target.gcQx = null;
	}
}
