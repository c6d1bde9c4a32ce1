/*
 * Holds the views of a sent voice-message bubble; unlike the receive side it has no read-status
 * icon, only the playing-animation icon, the duration label and the content container.
 */
package com.zenmeza.cn.wukong.imkit.chat.bubble;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmeza.cn.R;

public class AudioSendViewHolder extends SendBaseViewHolder {
    public ImageView playingIcon;
    public TextView durationText;
    public LinearLayout contentLayout;
    @Override
    protected int getLayoutId() {
        return R.layout.chat_item_audio_send;
    }

    @Override
    protected void bindViews(View view) {
        playingIcon = (ImageView)view.findViewById(R.id.message_item_audio_playing_animation);
        durationText = (TextView)view.findViewById(R.id.tv_audio_length);
        // chatting_content_tv is cast to LinearLayout here, matching the audio layout rather than
        // the text layouts.
        contentLayout=(LinearLayout)view.findViewById(R.id.chatting_content_tv) ;
    }
}
