/*
 * Holds the views of a received-address bubble: on top of the fields ReceiveBaseViewHolder binds,
 * it adds an image and an address label from chat_item_address_receive.
 */
package com.zenmeza.cn.wukong.imkit.chat.bubble;

import android.view.View;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.wukong.imkit.widget.MakeupImageView;

public class AddressReceiveViewHolder extends ReceiveBaseViewHolder {
    public MakeupImageView contentImage;
    public TextView addressText;

    @Override
    protected int getLayoutId() {
        return R.layout.chat_item_address_receive;
    }

    @Override
    protected void bindViews(View view) {
        // The image is looked up by chatting_content_iv, while the send-side holder uses
        // chatting_content_v.
        contentImage = (MakeupImageView) view.findViewById(R.id.chatting_content_iv);
        addressText = (TextView) view.findViewById(R.id.address_tv);
    }
}
