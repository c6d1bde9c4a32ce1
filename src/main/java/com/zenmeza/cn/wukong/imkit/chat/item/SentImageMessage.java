/*
 * Renders an outgoing image message on top of the shared sent-message binding. It prefers the
 * picture saved on this device under the "local_image_path" extension and falls back to the
 * message's remote URL. The view is sized from whichever source is loaded, and a tap opens the
 * full-screen image viewer for this message.
 */
package com.zenmeza.cn.wukong.imkit.chat.item;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.wukong.im.MessageContent;
import com.zenmeza.cn.MainApplication;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.util.ImageUtils;
import com.zenmeza.cn.wukong.imageshow.ImageShowerActivity;
import com.zenmeza.cn.wukong.imkit.base.ViewHolder;
import com.zenmeza.cn.wukong.imkit.chat.bubble.ImageSendViewHolder;
import com.zenmeza.cn.wukong.imkit.registry.ItemViewBinding;

import java.io.File;

/**
 * 发送图片消息
 */
@ItemViewBinding(holderClasses = ImageSendViewHolder.class)
public class SentImageMessage extends SentMessage {

    @Override
    public void bindView(final Context context, ViewHolder holder, String tag) {
        super.bindView(context, holder, tag);
        bindImageView(context, (ImageSendViewHolder) holder);
    }

    /**
     * 绑定ImageView
     */
    private void bindImageView(final Context context, ImageSendViewHolder holder) {

        MessageContent.ImageContent imageContent = (MessageContent.ImageContent) message.messageContent();
        // The extension may be null, empty, or point to a file that no longer exists. All three
        // cases fall through to the remote URL.
        String localPath = message.extension("local_image_path");

        //如果本地文件存在则直接加载,不存在则下载图片
        if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {

            // The size is read from the local path's name, with width at index 0 and height at
            // index 1. It is set before loading so the bubble keeps its size while the progress
            // bar shows.
            int[] imageSize = ImageUtils.getImageSizeFromName(localPath);
            holder.contentImage.setLayoutParams(new RelativeLayout.LayoutParams(imageSize[0],imageSize[1]));
            ImageLoaderHelper.loadImageWithProgress(MainApplication.getInstance(),
                    "file://" + localPath,
                    holder.contentImage,
                    holder.progressBar);
        } else {

            // In this branch both the size and the picture come from the remote URL.
            int[] imageSize = ImageUtils.getImageSizeFromName(imageContent.url());
            holder.contentImage.setLayoutParams(new RelativeLayout.LayoutParams(imageSize[0],imageSize[1]));
            ImageLoaderHelper.loadImageWithProgress(MainApplication.getInstance(),
                    imageContent.url(),
                    holder.contentImage,
                    holder.progressBar);
        }

        holder.contentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ImageShowerActivity.class);
                // NEW_TASK allows starting from a non-Activity context, and CLEAR_TOP reuses an
                // existing viewer in the task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("conversation", message.conversation());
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
