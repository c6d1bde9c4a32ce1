/*
 * Fills a received file bubble with an icon chosen from the file name, the name itself and a
 * formatted size, and opens FileViewerActivity when the bubble is tapped.
 */
package com.zenmeza.cn.wukong.imkit.chat.item;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.alibaba.wukong.im.MessageContent;
import com.zenmeza.cn.activity.common.FileViewerActivity;
import com.zenmeza.cn.uikit.file.FileIconMapper;
import com.zenmeza.cn.util.FileUtils2;
import com.zenmeza.cn.wukong.imkit.base.ViewHolder;
import com.zenmeza.cn.wukong.imkit.chat.bubble.FileReceiveViewHolder;
import com.zenmeza.cn.wukong.imkit.registry.ItemViewBinding;

@ItemViewBinding(holderClasses = { FileReceiveViewHolder.class })
public class FileItem extends ReceivedMessage {

	@Override
	public void bindView(Context context, ViewHolder holder, String tag) {
		super.bindView(context, holder,tag);
		showFile(context, (FileReceiveViewHolder) holder);
	}

	private void showFile(final Context context,
			final FileReceiveViewHolder holder) {
		// The message content must be a FileContent; any other content type makes this cast throw.
		final MessageContent.FileContent file = (MessageContent.FileContent) message.messageContent();
		int fileIconResId = FileIconMapper.getIconResId(file.fileName());
		holder.fileIcon.setBackgroundResource(fileIconResId);
		holder.fileNameText.setText(file.fileName());
		holder.fileSizeText
				.setText(FileUtils2.formatFileSize(file.size())
						+ "");
		holder.fileLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, FileViewerActivity.class);
				// The file content object itself, not the Message, is passed under the "message"
				// extra.
				intent.putExtra("message", file);
				context.startActivity(intent);
			}
		});

	}

	@Override
	public String getPreviewText() {
		return "[文件]";
	}
}
