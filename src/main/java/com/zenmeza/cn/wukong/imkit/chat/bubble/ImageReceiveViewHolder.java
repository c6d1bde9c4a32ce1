/*
 * Holds the views of a received-image bubble: the image itself and a progress bar, both bound in
 * bindViews after the sender title and avatar.
 */
package com.zenmeza.cn.wukong.imkit.chat.bubble;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zenmeza.cn.R;

public class ImageReceiveViewHolder extends ReceiveBaseViewHolder {
    public ImageView contentImage;
    public ProgressBar progressBar;

    @Override
    protected int getLayoutId() {
        return R.layout.chat_item_image_receive;
    }

    @Override
    protected void bindViews(View view) {
        // In this layout chatting_content_tv is an ImageView.
        contentImage = (ImageView)view.findViewById(R.id.chatting_content_tv);
        progressBar = (ProgressBar)view.findViewById(R.id.chat_progress);
    }
}
