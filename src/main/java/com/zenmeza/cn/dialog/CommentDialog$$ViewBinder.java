/*
 * Binds the views of a CommentDialog to its fields and routes clicks on the save and share buttons
 * to its onClick method; unbind clears the fields again.
 */
package com.zenmeza.cn.dialog;

import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;
import com.zenmeza.cn.emoji.EmojiEditText;

public class CommentDialog$$ViewBinder<T extends CommentDialog> implements ButterKnife.ViewBinder<T> {

	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// findRequiredView fails with the quoted field description if the layout lacks the id, so
		// all five fields are non-null after bind returns.
		view = (View) finder.findRequiredView(source, R.id.ratingBar, "field 'mRatingBar'");
		target.mRatingBar = (RatingBar) finder.castView(view, R.id.ratingBar, "field 'mRatingBar'");
		view = (View) finder.findRequiredView(source, R.id.dynamic_reply_input, "field 'mDynamicReplyInput'");
		target.mDynamicReplyInput = (EmojiEditText) finder.castView(view, R.id.dynamic_reply_input,
				"field 'mDynamicReplyInput'");
		view = (View) finder.findRequiredView(source, R.id.dynamic_apply_input_num, "field 'mDynamicApplyInputNum'");
		target.mDynamicApplyInputNum = (TextView) finder.castView(view, R.id.dynamic_apply_input_num,
				"field 'mDynamicApplyInputNum'");
		view = (View) finder.findRequiredView(source, R.id.dynamic_reply_save_btn,
				"field 'mDynamicReplySaveBtn' and method 'onClick'");
		target.mDynamicReplySaveBtn = (TextView) finder.castView(view, R.id.dynamic_reply_save_btn,
				"field 'mDynamicReplySaveBtn'");
		// Both click listeners are debouncing wrappers, so a quick second tap on save or share is
		// dropped before it reaches target.onClick.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick(p0);
			}
		});
		view = (View) finder.findRequiredView(source, R.id.tv_ratingBar, "field 'mTvRatingBar'");
		target.mTvRatingBar = (TextView) finder.castView(view, R.id.tv_ratingBar, "field 'mTvRatingBar'");
		// The share button is looked up only to attach the click listener and is not stored in a
		// field.
		view = (View) finder.findRequiredView(source, R.id.dynamic_reply_share_btn, "method 'onClick'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick(p0);
			}
		});
	}

	@Override
	public void unbind(T target) {
		// Only the five stored views are cleared; listeners set on the views stay attached.
		target.mRatingBar = null;
		target.mDynamicReplyInput = null;
		target.mDynamicApplyInputNum = null;
		target.mDynamicReplySaveBtn = null;
		target.mTvRatingBar = null;
	}
}
