/*
 * Lists replies, each under its author's avatar, with the replied-to dynamic's author and content
 * shown beneath. Every bind rebuilds the row's image path list and path-to-thumbnail map and hands
 * them to a listener that opens the image viewer. A non-empty voice path shows a clip that opens
 * the voice player.
 */
package com.zenmeza.cn.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.common.NetPicShowActivity;
import com.zenmeza.cn.activity.common.VoicePlayActivity;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.emoji.EmojiTextView;
import com.zenmeza.cn.entity.DynImg;
import com.zenmeza.cn.entity.DynReply;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.widget.VoiceFileView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReplyListAdapter extends BaseAdapter {

    List<DynReply> replies;
    /**
     * Cast to Activity when a row is inflated, so any other kind of Context fails with
     * ClassCastException on the first new row.
     */
    Context context;

    public ReplyListAdapter(Context context, List<DynReply> replies) {
        super();
        this.context = context;
        this.replies = replies;
    }

    @Override
    public int getCount() {
        return replies.size();
    }

    @Override
    public Object getItem(int position) {
        return replies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_dynamic_my_reply, null);
            ReplyItemHolder holder = new ReplyItemHolder();
            holder.avatarImage = (ImageView) convertView.findViewById(R.id.item_dyn_replay_userHead);
            holder.contentView = (EmojiTextView) convertView.findViewById(R.id.item_dyn_replay_content);
            holder.picFrame = (FrameLayout) convertView.findViewById(R.id.fl_item_dynamic_reply_pic_layout);
            holder.picCountView = (TextView) convertView.findViewById(R.id.item_dynamic_reply_picnum);
            holder.picImage = (ImageView) convertView.findViewById(R.id.item_dynamic_reply_pic);
            holder.voiceLayout = (VoiceFileView) convertView.findViewById(R.id.item_dynamic_reply_voicelayout);
            holder.relatedContentView = (EmojiTextView) convertView.findViewById(R.id.item_related_dyn_content);
            holder.relatedTimeView = (TextView) convertView.findViewById(R.id.item_related_reply_time);
            holder.relatedFromView = (TextView) convertView.findViewById(R.id.item_related_reply_from);
            convertView.setTag(holder);
        }

        // Read from the tag on both paths: a newly inflated view has just stored its holder there.
        ReplyItemHolder holder = (ReplyItemHolder) convertView.getTag();

        final DynReply reply = replies.get(position);

        String contentStr = reply.getReplyTxt();

        // Shows the replier's name, a full-width colon, then the reply text, all as one string.
        holder.contentView.setText(reply.getReplyUserName() + "：" + contentStr);

        ImageLoaderHelper.loadHeadImage(context, AppConstants.ApiUrlBuilder.buildApiUrl(reply.getMinPhoto()), holder.avatarImage);
        holder.relatedTimeView.setText(DateUtils.formatTimeAgoFromString(reply.getReplyTime()));
        holder.relatedFromView.setText("来自" + reply.getReplyChannel());

        // The replied-to dynamic's author and content, joined with an ASCII colon.
        holder.relatedContentView.setText(reply.getDynCreateUserName() + ":" + reply.getDynContent());

        // New collections on each bind keep every row's listener tied to its own reply's images;
        // when the reply has no images they stay empty.
        final List<String> picPaths = new ArrayList<String>();
        final Map<String, String> thumbPaths = new HashMap<String, String>();

        if (reply.getImgList() != null && reply.getImgList().size() > 0) {
            holder.picFrame.setVisibility(View.VISIBLE);
            // The preview uses the first image's full path with a failure placeholder, and the
            // label shows the count, so 2 images give "2张图片".
            ImageLoaderHelper.loadImageWithPlaceholder(context, "https://server.example:8888/" + reply.getImgList().get(0).getImgPath(), holder.picImage, R.drawable.url_image_failed);
            holder.picCountView.setText(reply.getImgList().size() + "张图片");

            for (DynImg img : reply.getImgList()) {
                picPaths.add(img.getImgPath());
                thumbPaths.put(img.getImgPath(), img.getImgThumb());
            }
        } else {
            holder.picFrame.setVisibility(View.GONE);
        }

        // Only the path decides visibility here; the duration is passed to the view without a
        // check.
        if (StringUtil.isNotEmpty(reply.getReplyVoicePath())) {
            holder.voiceLayout.bind(reply.getReplyVoicePath(), reply.getReplyVoiceDuration(), position);
            holder.voiceLayout.setVisibility(View.VISIBLE);
            holder.voiceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,
                            VoicePlayActivity.class);
                    intent.putExtra("voice_url",reply.getReplyVoicePath());
                    intent.putExtra("duration", reply.getReplyVoiceDuration());
                    context.startActivity(intent);
                }
            });
        } else {
            holder.voiceLayout.setVisibility(View.GONE);
        }

        // Set even while the frame is hidden, but a hidden frame cannot be tapped; a visible one
        // opens the viewer with the lists built above.
        holder.picFrame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,
                        NetPicShowActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("listPath", (java.io.Serializable) picPaths);
                bundle.putSerializable("listThumbPath", (java.io.Serializable) thumbPaths);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    private class ReplyItemHolder {
        ImageView avatarImage;
        EmojiTextView contentView;

        FrameLayout picFrame;
        TextView picCountView;
        ImageView picImage;

        VoiceFileView voiceLayout;

        EmojiTextView relatedContentView;
        TextView relatedTimeView;
        TextView relatedFromView;
    }
}
