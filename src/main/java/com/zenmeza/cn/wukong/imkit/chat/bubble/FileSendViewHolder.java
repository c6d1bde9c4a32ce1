/*
 * Send-side counterpart of the file bubble holder: binds icon, name, size and container views from
 * chat_item_file_send after SendBaseViewHolder has bound avatar and status views.
 */
package com.zenmeza.cn.wukong.imkit.chat.bubble;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmeza.cn.R;

public class FileSendViewHolder extends SendBaseViewHolder {

    public ImageView fileIcon;
    public TextView fileNameText;
    public TextView fileSizeText;
    public RelativeLayout fileLayout;
    @Override
    protected int getLayoutId() {
        return R.layout.chat_item_file_send;
    }

    @Override
    protected void bindViews(View view) {
        // These ids use a _send suffix; only file_layout has the same name as on the receive side.
        fileIcon = (ImageView)view.findViewById(R.id.file_send_image);
        fileNameText =  (TextView)view.findViewById(R.id.file_name_send_tv);
        fileSizeText = (TextView) view.findViewById(R.id.file_size_send_tv);
        fileLayout=(RelativeLayout)view.findViewById(R.id.file_layout);
    }
}
