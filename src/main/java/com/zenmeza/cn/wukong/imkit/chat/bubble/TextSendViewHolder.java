/*
 * Holds a sent text bubble: the message TextView plus a second reference to the unread icon.
 */
package com.zenmeza.cn.wukong.imkit.chat.bubble;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeza.cn.R;

public class TextSendViewHolder extends SendBaseViewHolder {

    public TextView contentText;
    public ImageView unreadIcon2;


    @Override
    protected int getLayoutId() {
        return R.layout.chat_item_text_send;
    }

    @Override
    protected void bindViews(View view) {
        contentText = (TextView)view.findViewById(R.id.chatting_content_tv);
        // This is the same id SendBaseViewHolder uses for unreadIcon, so both fields end up
        // holding the result of the same lookup.
        unreadIcon2 = (ImageView) view.findViewById(R.id.chatting_unread_icon_iv);
    }
}
