/*
 * Holds the views of a received-file bubble: the file-type icon, the name and size labels and the
 * surrounding RelativeLayout, bound through ReceiveBaseViewHolder's bindViews hook.
 */
package com.zenmeza.cn.wukong.imkit.chat.bubble;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmeza.cn.R;

public class FileReceiveViewHolder extends ReceiveBaseViewHolder {
    public ImageView fileIcon;
    public TextView fileNameText;
    public TextView fileSizeText;
    public RelativeLayout fileLayout;
    @Override
    protected int getLayoutId() {
        return R.layout.chat_item_file_receive;
    }

    @Override
    protected void bindViews(View view) {
        // These ids carry a _receive suffix, while fileLayout shares the file_layout id with the
        // send-side holder.
        fileIcon = (ImageView)view.findViewById(R.id.file_receive_image);
        fileNameText = (TextView)view.findViewById(R.id.file_name_receive_tv);
        fileSizeText = (TextView)view.findViewById(R.id.file_size_receive_tv);
        fileLayout=(RelativeLayout)view.findViewById(R.id.file_layout);
    }
}
