/*
 * Holds the views of a sent-address bubble, adding an image and an address label to the avatar and
 * delivery-state views SendBaseViewHolder already binds.
 */
package com.zenmeza.cn.wukong.imkit.chat.bubble;

import android.view.View;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.wukong.imkit.widget.MakeupImageView;

public class AddressSendViewHolder extends SendBaseViewHolder {
    public MakeupImageView contentImage;
    public TextView addressText;

    @Override
    protected int getLayoutId() {
        return R.layout.chat_item_address_send;
    }

    @Override
    protected void bindViews(View view) {
        // This image id is chatting_content_v, not the chatting_content_iv the receive-side holder
        // uses.
        contentImage = (MakeupImageView)view.findViewById(R.id.chatting_content_v);
        addressText = (TextView)view.findViewById(R.id.address_tv);
    }
}
