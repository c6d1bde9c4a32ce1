/*
 * Base for incoming bubbles: binds the sender title and avatar, then hands the view to the
 * subclass for its content views.
 */
package com.zenmeza.cn.wukong.imkit.chat.bubble;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeza.cn.R;

public abstract class ReceiveBaseViewHolder extends ChatBaseViewHolder {

    public TextView titleText;
    public ImageView avatarImage;

    @Override
    protected void initView(View view) {
        // super runs first so the time and overlay views are set before anything else.
        super.initView(view);

        titleText = (TextView) view.findViewById(R.id.chatting_title);
        avatarImage = (ImageView) view.findViewById(R.id.chatting_avatar);

        // Runs last, so a subclass's bindViews can already rely on titleText and avatarImage.
        bindViews(view);
    }

    /**
     * Each received bubble type implements this to look up its own content views in the inflated
     * view.
     */
    protected abstract void bindViews(View view);
}
