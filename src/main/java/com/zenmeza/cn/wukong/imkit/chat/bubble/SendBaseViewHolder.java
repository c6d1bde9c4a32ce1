/*
 * Base for outgoing bubbles: after ChatBaseViewHolder binds time and overlay, it binds the avatar
 * and the delivery-state views (unread icon and count, failure icon, sending progress), then calls
 * the subclass's bindViews for content views.
 */
package com.zenmeza.cn.wukong.imkit.chat.bubble;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenmeza.cn.R;

public abstract class SendBaseViewHolder extends ChatBaseViewHolder {
    public ImageView avatarImage;
    public TextView unreadCountText;
    public ImageView unreadIcon;
    public ImageView failedIcon;
    public ProgressBar sendProgress;

    @Override
    protected void initView(View view) {
        super.initView(view);
        avatarImage = (ImageView) view.findViewById(R.id.chatting_avatar);
        unreadIcon = (ImageView)view.findViewById(R.id.chatting_unread_icon_iv);
        unreadCountText = (TextView) view.findViewById(R.id.chatting_unreadcount_tv);
        failedIcon = (ImageView) view.findViewById(R.id.chatting_notsuccess_iv);
        sendProgress = (ProgressBar) view.findViewById(R.id.chatting_status_progress);
        // Called after every shared field is set, so a subclass's bindViews can read them.
        bindViews(view);
    }

    protected abstract void bindViews(View view);

}
