/*
 * Holds a received text bubble, binding only the message TextView on top of
 * ReceiveBaseViewHolder's title, avatar, time and overlay.
 */
package com.zenmeza.cn.wukong.imkit.chat.bubble;

import android.view.View;
import android.widget.TextView;

import com.zenmeza.cn.R;

public class TextReceiveViewHolder extends ReceiveBaseViewHolder {
    public TextView contentText;

    @Override
    protected int getLayoutId() {
        return R.layout.chat_item_text_receive;
    }

    @Override
    protected void bindViews(View view) {
        contentText = (TextView)view.findViewById(R.id.chatting_content_tv);
    }
}
