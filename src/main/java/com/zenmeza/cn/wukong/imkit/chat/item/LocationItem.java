/*
 * Fills a received location bubble from the first part of a multi-part message: the extension's
 * url loads the map image and its address fills the text. Tapping the image opens
 * MyLocationActivity with the latitude, longitude, address and flag "0". Unlike the sent variant,
 * the holder is cast without a type check.
 */
package com.zenmeza.cn.wukong.imkit.chat.item;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.alibaba.wukong.im.MessageContent;
import com.zenmeza.cn.activity.MyLocationActivity;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.wukong.imkit.base.ViewHolder;
import com.zenmeza.cn.wukong.imkit.chat.bubble.AddressReceiveViewHolder;
import com.zenmeza.cn.wukong.imkit.registry.ItemViewBinding;

import java.util.Map;

/**
 * 位置消息
 */

@ItemViewBinding(holderClasses = { AddressReceiveViewHolder.class})
public class LocationItem extends ReceivedMessage {
    /**
     * Subclasses should override to perform customized view binding.
     *
     * @param context An Android context
     * @param holder  A view holder to bind content with
     * @param tag  聊天界面标签
     */
    @Override
    public void bindView(Context context, ViewHolder holder, String tag) {
        super.bindView(context, holder, tag);
        // Because the cast is unchecked, a holder of any other type throws ClassCastException
        // here.
        showLocation(context, (AddressReceiveViewHolder)holder);

    }

    private void showLocation(final Context context, AddressReceiveViewHolder holder) {
        // Requires a MultiMessageContent with at least one part, the first being a
        // CustomMessageContent. Only that first part is read.
        final MessageContent.MultiMessageContent content = (MessageContent.MultiMessageContent) message.messageContent();
        MessageContent.CustomMessageContent customcontent = (MessageContent.CustomMessageContent) content.contents().get(0);
        final Map<String, String> extension = customcontent.extension();
        //加载地址图片
        String url = extension.get("url");
        ImageLoaderHelper.loadImage(url, holder.contentImage);
        //显示地址信息
        String  address = extension.get("address");
        holder.addressText.setText(address);

        //显示地址详情界面
        holder.contentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    Intent intent = new Intent(context,MyLocationActivity.class);
                    // Parsing happens on tap. A missing latitude or longitude makes parseDouble
                    // throw NullPointerException, and a non-numeric value throws
                    // NumberFormatException.
                    intent.putExtra("latitude",Double.parseDouble(extension.get("latitude")));
                    intent.putExtra("longitude", Double.parseDouble(extension.get("longitude")));
                    intent.putExtra("address", extension.get("address"));
                    intent.putExtra("flag","0");
                    context.startActivity(intent);

            }
        });
    }

    @Override
    public String getPreviewText() {
        return "[位置]";
    }
}
