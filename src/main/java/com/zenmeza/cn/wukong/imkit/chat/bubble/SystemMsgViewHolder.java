/*
 * Holds a system-notice row: it extends ChatBaseViewHolder directly, so it has the time and
 * overlay views and one notice TextView, but no avatar or title.
 */
package com.zenmeza.cn.wukong.imkit.chat.bubble;

import android.view.View;
import android.widget.TextView;

import com.zenmeza.cn.R;

public class SystemMsgViewHolder extends ChatBaseViewHolder {
    public TextView sysMsgText;

    @Override
    protected void initView(View view) {
        super.initView(view);
        sysMsgText = (TextView)view.findViewById(R.id.chatting_sysmsg_tv);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_item_text_sysmsg;
    }
}
