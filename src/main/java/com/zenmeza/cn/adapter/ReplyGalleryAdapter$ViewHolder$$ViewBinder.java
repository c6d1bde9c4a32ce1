/*
 * Binds the ReplyGalleryAdapter.ViewHolder fields to views. bind looks up the picture view and the
 * delete view by id inside the item view, casts each to its field type and stores it. unbind
 * clears both fields so the holder no longer holds the views.
 */
package com.zenmeza.cn.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class ReplyGalleryAdapter$ViewHolder$$ViewBinder<T extends ReplyGalleryAdapter.ViewHolder>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {

        // findRequiredView fails when the id is absent, so reply_gallery_item must contain both
        // web_pic and delete.
        target.webPic = finder.castView((View) finder.findRequiredView(source, R.id.web_pic, "field 'webPic'"), R.id.web_pic, "field 'webPic'");
        target.delete = finder.castView((View) finder.findRequiredView(source, R.id.delete, "field 'delete'"), R.id.delete, "field 'delete'");
    }

    @Override
    public void unbind(T target) {

        target.webPic = null;
        target.delete = null;
    }
}
