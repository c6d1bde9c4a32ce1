/*
 * Root of the chat bubble holders: binds the time label and overlay view shared by the bubble
 * layouts, which the send, receive and system-message holders extend by calling super.initView
 * first.
 */
package com.zenmeza.cn.wukong.imkit.chat.bubble;

import android.view.View;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.wukong.imkit.base.ViewHolder;

public abstract class ChatBaseViewHolder extends ViewHolder {
    public TextView timeText;
    public View overlayView;

    @Override
    protected void initView(View view) {
        // A layout without tv_overlay or chatting_time_tv leaves the matching field null.
        overlayView = view.findViewById(R.id.tv_overlay);
        timeText = (TextView)view.findViewById(R.id.chatting_time_tv);
    }
}
