/*
 * Fills a SelecteAdapter ViewHolder from a row view. bind looks up the check box and the text view
 * by id and casts them into the holder's fields, failing if the row layout lacks either one.
 * unbind sets both fields back to null. ButterKnife.bind in the holder's constructor runs this
 * binding.
 */
package com.zenmeza.cn.activity.custom;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class CustomRecordeSelectionActivity$SelecteAdapter$ViewHolder$$ViewBinder<T extends com.zenmeza.cn.activity.custom.CustomRecordeSelectionActivity.SelecteAdapter.ViewHolder>
		implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {

		View view;
		view = finder.findRequiredView(source, R.id.checkBox_muti, "field 'checkBox_muti'");
		target.checkBox_muti = finder.castView(view, R.id.checkBox_muti, "field 'checkBox_muti'");
		view = finder.findRequiredView(source, R.id.tv_text, "field 'tv_text'");
		target.tv_text = finder.castView(view, R.id.tv_text, "field 'tv_text'");
	}

	@Override
	public void unbind(T target) {
		target.checkBox_muti = null;
		target.tv_text = null;
	}
}
