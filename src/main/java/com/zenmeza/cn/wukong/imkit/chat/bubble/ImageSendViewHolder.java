/*
 * Holds the views of a sent-image bubble, binding the image and its own chat_progress bar besides
 * the sending progress bar SendBaseViewHolder finds.
 */
package com.zenmeza.cn.wukong.imkit.chat.bubble;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zenmeza.cn.R;

public class ImageSendViewHolder extends SendBaseViewHolder {

    public ImageView contentImage;
    public ProgressBar progressBar;

    @Override
    protected int getLayoutId() {
        return R.layout.chat_item_image_send;
    }

    @Override
    protected void bindViews(View view) {
        // The image id is chatting_content_v, the same id the sent-address bubble uses.
        contentImage = (ImageView)view.findViewById(R.id.chatting_content_v);
        progressBar = (ProgressBar)view.findViewById(R.id.chat_progress);
    }

}
