/*
 * Holds the views of a received voice-message bubble: the duration label, the playing-animation
 * icon, a read-status icon and the content container, bound after ReceiveBaseViewHolder's shared
 * title and avatar.
 */
package com.zenmeza.cn.wukong.imkit.chat.bubble;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmeza.cn.R;

public class AudioReceiveViewHolder extends ReceiveBaseViewHolder {
    public TextView durationText;
    public ImageView playingIcon;
    public ImageView readStatusIcon;
    public LinearLayout contentLayout;
    @Override
    protected int getLayoutId() {
        return R.layout.chat_item_audio_receive;
    }

    @Override
    protected void bindViews(View view) {
        durationText = (TextView)view.findViewById(R.id.tv_audio_length);
        playingIcon = (ImageView)view.findViewById(R.id.message_item_audio_playing_animation);
        readStatusIcon = (ImageView)view.findViewById(R.id.audu_read_status_icon);
        // In this layout chatting_content_tv is a LinearLayout, so the cast differs from the text
        // holders that read the same id as a TextView.
        contentLayout=(LinearLayout)view.findViewById(R.id.chatting_content_tv);

    }
}
