/*
 * Binds the person activity's views and click handlers. After the parent binder runs, each
 * required view is looked up by id and cast into its field on the target. Clicks on the avatar,
 * info, reply and at-me views all go to the target's single onClick through a debouncing listener.
 * unbind clears the five view fields after the parent's unbind, so the fields are only usable
 * between bind and unbind.
 */
package com.zenmeza.cn.activity.dynamic;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

public class DynamicRangePersonActivity$$ViewBinder<T extends com.zenmeza.cn.activity.dynamic.DynamicRangePersonActivity> extends com.zenmeza.cn.base.BasePuToListActivity$$ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		// The parent binder runs first so that the list fields of the base activity are filled
		// before this activity's own fields.
		super.bind(finder, target, source);

		View view;
		// The avatar is both a field and a click target, so one lookup serves the cast and the
		// listener.
		view = finder.findRequiredView(source, R.id.iv_dynamic_range_personicon, "field 'userIcon' and method 'onClick'");
		target.userIcon = finder.castView(view, R.id.iv_dynamic_range_personicon, "field 'userIcon'");
		// The debouncing listener drops a second click that arrives before the first one has been
		// handled.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
		target.tvUserName = finder.castView((View) finder.findRequiredView(source, R.id.tv_dynamic_range_person_name, "field 'tvUserName'"), R.id.tv_dynamic_range_person_name, "field 'tvUserName'");
		target.tvUserInfo = finder.castView((View) finder.findRequiredView(source, R.id.tv_dynamic_range_person_info, "field 'tvUserInfo'"), R.id.tv_dynamic_range_person_info, "field 'tvUserInfo'");
		target.iv_icon_tele = finder.castView((View) finder.findRequiredView(source, R.id.iv_icon_tele, "field 'iv_icon_tele'"), R.id.iv_icon_tele, "field 'iv_icon_tele'");
		target.blankView = finder.findRequiredView(source, R.id.blank_view, "field 'blankView'");
		// The info, reply and at-me views are only click targets, so no field keeps them.
		view = finder.findRequiredView(source, R.id.tv_info, "method 'onClick'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
		view = finder.findRequiredView(source, R.id.tv_dynamic_range_workreply, "method 'onClick'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
		view = finder.findRequiredView(source, R.id.tv_dynamic_range_workat, "method 'onClick'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
	}

	@Override
	public void unbind(T target) {
		super.unbind(target);

		// Only the fields are cleared; the click listeners stay set on the views.
		target.userIcon = null;
		target.tvUserName = null;
		target.tvUserInfo = null;
		target.iv_icon_tele = null;
		target.blankView = null;
	}
}
