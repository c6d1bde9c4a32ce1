/*
 * Inflates session_item and keeps its five views, so ConversationItem and its subclasses can fill
 * a row without looking the views up again.
 */
package com.zenmeza.cn.wukong.imkit.session.item;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.wukong.imkit.base.ViewHolder;

/**
 * One row of the session list: avatar, title, latest message, time and unread count.
 */
public class SessionViewHolder extends ViewHolder {
    public ImageView avatarImage;
    public TextView titleText;
    public TextView contentText;
    public TextView timeText;
    public TextView unreadText;

    @Override
    protected int getLayoutId() {
        return R.layout.session_item;
    }

    @Override
    protected void initView(View view) {
        // Every field stays null until initView runs on the inflated layout.
        avatarImage = (ImageView) view.findViewById(R.id.session_avatar);
        titleText = (TextView) view.findViewById(R.id.session_title);
        contentText = (TextView) view.findViewById(R.id.session_content);
        timeText = (TextView) view.findViewById(R.id.session_time);
        unreadText = (TextView) view.findViewById(R.id.session_unread);
    }
}
