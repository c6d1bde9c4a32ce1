/*
 * Renders an outgoing file message on top of the shared sent-message binding, which sets the
 * avatar and send status. It shows an icon chosen from the file name, the name itself and the
 * formatted size. A tap opens the copy of the file stored on the device under the message's local
 * path extension.
 */
package com.zenmeza.cn.wukong.imkit.chat.item;

import android.content.Context;
import android.view.View;

import com.alibaba.wukong.im.MessageContent;
import com.zenmeza.cn.uikit.file.FileIconMapper;
import com.zenmeza.cn.util.FileOpener;
import com.zenmeza.cn.util.FileUtils2;
import com.zenmeza.cn.wukong.imkit.base.ViewHolder;
import com.zenmeza.cn.wukong.imkit.chat.bubble.FileSendViewHolder;
import com.zenmeza.cn.wukong.imkit.registry.ItemViewBinding;

import java.io.File;

@ItemViewBinding(holderClasses = FileSendViewHolder.class)
public class SentFileMessage extends SentMessage {

    @Override
    public void bindView(final Context context, ViewHolder holder, String tag) {
        super.bindView(context, holder, tag);

        bindFileView(context, (FileSendViewHolder)holder);
    }

    /**
     * 绑定文件消息视图
     */
    private void bindFileView(final Context context, FileSendViewHolder holder) {
        final MessageContent.FileContent fileContent = (MessageContent.FileContent) this.message.messageContent();

        //设置文件Icon
        holder.fileIcon.setBackgroundResource(FileIconMapper.getIconResId(fileContent.fileName()));
        holder.fileNameText.setText(fileContent.fileName());
        holder.fileSizeText.setText(FileUtils2.formatFileSize(fileContent.size()) + "");

        holder.fileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String localPath = message.extension("local_file_path");
                // When the "local_file_path" extension is absent, the click is ignored and no
                // download is attempted.
                if (localPath == null) {
                    return;
                }
                File file = new File(localPath);

                // The File built from the stored path is passed to FileOpener together with the
                // click's context.
                FileOpener.openFile(context,file);
            }
        });
    }

    @Override
    public String getPreviewText() {
        return "[文件]";
    }
}
