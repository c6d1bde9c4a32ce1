/*
 * Renders an incoming image message. The shared receive binding runs first and fills in the sender
 * name and avatar. Then the image view is sized from the image URL, the picture loads with a
 * progress bar, and a tap opens the full-screen image viewer for this message. bindView casts the
 * holder to ImageReceiveViewHolder, so any other holder type throws ClassCastException.
 */
package com.zenmeza.cn.wukong.imkit.chat.item;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.wukong.im.MessageContent;
import com.zenmeza.cn.MainApplication;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.util.ImageUtils;
import com.zenmeza.cn.wukong.imageshow.ImageShowerActivity;
import com.zenmeza.cn.wukong.imkit.base.ViewHolder;
import com.zenmeza.cn.wukong.imkit.chat.bubble.ImageReceiveViewHolder;
import com.zenmeza.cn.wukong.imkit.registry.ItemViewBinding;

/**
 * 接受图片消息
 */
@ItemViewBinding(holderClasses = ImageReceiveViewHolder.class)
public class ReceivedImageMessage extends ReceivedMessage {

    @Override
    public void bindView(final Context context, ViewHolder holder, String tag) {
        super.bindView(context, holder, tag);
        // The superclass call comes first because it tags the title, starts the sender lookup and
        // marks the message read, which every received bubble needs.
        bindImageView(context, (ImageReceiveViewHolder) holder);
    }


    /**
     * 绑定ImageView
     */
    private void bindImageView(final Context context, ImageReceiveViewHolder holder) {

        final MessageContent.ImageContent imageContent = (MessageContent.ImageContent) message.messageContent();
        // The returned array is read as width at index 0 and height at index 1. It is applied
        // before loading starts, so the bubble already has its final size while the progress bar
        // shows.
        int[] imageSize = ImageUtils.getImageSizeFromName(imageContent.url());
        holder.contentImage.setLayoutParams(new FrameLayout.LayoutParams(imageSize[0],imageSize[1]));
        //加载图片
        ImageLoaderHelper.loadImageWithProgress(MainApplication.getInstance(),
                imageContent.url(),
                holder.contentImage,
                holder.progressBar);
        holder.contentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ImageShowerActivity.class);
                // NEW_TASK lets the start succeed even when the context is not an Activity.
                // CLEAR_TOP brings an existing viewer in the task to the front instead of stacking
                // another one.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("conversation", message.conversation());
                // The viewer receives the conversation and the message id, not the image URL.
                intent.putExtra("messageId", message.messageId());
                context.startActivity(intent);
            }
        });
    }


    @Override
    public String getPreviewText() {
        return "[图片]";
    }
}
