/*
 * Renders the replies under one dynamic: avatar, name, at-mention text, relative time, channel, an
 * optional voice clip and an optional image set. Each row's listeners capture that row's reply and
 * open one of four screens: the voice player, the image viewer with the reply's full and thumbnail
 * paths, a reply dialog, or the author's profile. The dynamic passed to the constructor is used
 * only to build reply dialogs. One ReplyDialog field is shared across rows, so the last opened
 * dialog can be reopened.
 */
package com.zenmeza.cn.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.common.NetPicShowActivity;
import com.zenmeza.cn.activity.common.VoicePlayActivity;
import com.zenmeza.cn.activity.dynamic.DynamicRangePersonActivity;
import com.zenmeza.cn.activity.dynamic.DynamicUtil;
import com.zenmeza.cn.database.UserDao;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.dialog.ReplyDialog;
import com.zenmeza.cn.emoji.EmojiTextView;
import com.zenmeza.cn.entity.DynImg;
import com.zenmeza.cn.entity.DynReply;
import com.zenmeza.cn.entity.Dynamic;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.widget.VoiceFileView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicReplyAdapter extends BaseAdapter {

    /**
     * Shared across rows and reassigned on every getView, so it only refers to the row currently
     * being bound; the listeners capture the reply, not this field.
     */
    ReplyHolder holder = null;

    private List<DynReply> replies = new ArrayList<DynReply>();

    /**
     * Last dialog opened from any row; it is reused only when the same reply is tapped again.
     */
    ReplyDialog replyDialog;
    Activity activity;
    private Dynamic dynamic;

    public DynamicReplyAdapter(Activity context, List<DynReply> replies, Dynamic dynamic) {
        this.activity = context;
        this.replies = replies;
        this.dynamic = dynamic;
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero rows, and getView fills a row only when the list is
        // non-empty.
        if (replies != null && replies.size() > 0) {
            return replies.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int item) {
        return replies.get(item);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.dynamic_gallery_replylist_item, null);
            holder = new ReplyHolder();
            holder.picImage = (ImageView) convertView.findViewById(R.id.replay_pic);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_reply_name);
            holder.replyButton = (TextView) convertView.findViewById(R.id.tv_reply_reply);
            holder.contentView = (EmojiTextView) convertView.findViewById(R.id.tv_reply_content);
            holder.picFrame = (FrameLayout) convertView.findViewById(R.id.reply_frame_pic);
            holder.imageCountView = (TextView) convertView.findViewById(R.id.reply_image_num);
            holder.replyImage = (ImageView) convertView.findViewById(R.id.reply_image);
            holder.voiceLayout = (VoiceFileView) convertView.findViewById(R.id.my_voice_layout);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_reply_time);
            holder.channelView = (TextView) convertView.findViewById(R.id.tv_reply_channel);
            holder.iconView = (ImageView) convertView.findViewById(R.id.icon_iv_reply);
            convertView.setTag(holder);
        } else {
            holder = (ReplyHolder) convertView.getTag();
        }
        // Only the first row shows the leading icon; INVISIBLE rather than GONE keeps the icon's
        // space in the other rows.
        if (position == 0) {
            holder.iconView.setVisibility(View.VISIBLE);
        } else {
            holder.iconView.setVisibility(View.INVISIBLE);
        }
        if (replies != null && replies.size() > 0) {
            final DynReply reply = replies.get(position);

            ImageLoaderHelper.loadHeadImage(activity, "https://server.example:8888/" + reply.getMinPhoto(), holder.picImage);
            holder.nameView.setText(reply.getReplyUserName());
            holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
            // The text is built by DynamicUtil from the reply's at-dynamics. LinkMovementMethod is
            // set first so clickable spans in it respond to taps.
            holder.contentView.setText(DynamicUtil.buildAtSpannable(activity, reply.getAtDynamics()));
            holder.timeView.setText(DateUtils.formatTimeAgoFromString(reply.getReplyTime()));
            holder.channelView.setText("来自" + reply.getReplyChannel());

            // The voice clip is shown only when both the duration and the path are non-empty; if
            // either is missing the clip is hidden.
            if (StringUtil.isNotEmpty(reply.getReplyVoiceDuration())) {
                if (StringUtil.isNotEmpty(reply.getReplyVoicePath())) {
                    holder.voiceLayout.setVisibility(View.VISIBLE);
                    holder.voiceLayout.bind(reply.getReplyVoicePath(), reply.getReplyVoiceDuration(), position);
                    holder.voiceLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity,
                                    VoicePlayActivity.class);
                            intent.putExtra("voice_url",reply.getReplyVoicePath());
                            intent.putExtra("duration", reply.getReplyVoiceDuration());
                            activity.startActivity(intent);
                        }
                    });
                } else {
                    holder.voiceLayout.setVisibility(View.GONE);
                }
            } else {
                holder.voiceLayout.setVisibility(View.GONE);
            }

            if (reply.getImgList() != null && reply.getImgList().size() > 0) {
                holder.picFrame.setVisibility(View.VISIBLE);

                // Prefers the reply's own thumbnail; when that is null or empty, the first image's
                // full path is loaded instead. The count label is the list size followed by a
                // suffix, so 3 images give "3张图片".
                if (reply.getReplythumb() != null && !"".equals(reply.getReplythumb())) {
                    ImageLoaderHelper.loadImageWithPlaceholder(activity, "https://server.example:8888/" + reply.getReplythumb(), holder.replyImage, R.drawable.weixin_image_none);
                } else {
                    ImageLoaderHelper.loadImageWithPlaceholder(activity, "https://server.example:8888/" + reply.getImgList().get(0).getImgPath(), holder.replyImage, R.drawable.weixin_image_none);
                }
                holder.imageCountView.setText(reply.getImgList().size() + "张图片");
            } else {
                holder.picFrame.setVisibility(View.GONE);
            }

            // Created per bind but filled only when the frame is tapped. Clearing first keeps
            // repeated taps from adding the same paths twice. thumbPaths maps each full path to
            // its thumbnail, so duplicate paths collapse into one entry.
            final List<String> picPaths = new ArrayList<String>();
            final Map<String, String> thumbPaths = new HashMap<String, String>();
            holder.picFrame.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    picPaths.clear();
                    for (int i = 0; i < reply.getImgList().size(); i++) {
                        DynImg img = reply.getImgList().get(i);
                        picPaths.add(img.getImgPath());
                        thumbPaths.put(img.getImgPath(), img.getImgThumb());
                    }
                    Intent intent = new Intent(activity,
                            NetPicShowActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("listPath", (java.io.Serializable) picPaths);
                    bundle.putSerializable("listThumbPath", (java.io.Serializable) thumbPaths);
                    intent.putExtras(bundle);

                    activity.startActivity(intent);
                }
            });
            holder.replyButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Compares by reference: tapping reply again on the same reply object reopens
                    // the existing dialog. Any other reply replaces it with a new dialog addressed
                    // to that reply's author.
                    if (replyDialog != null && replyDialog.getDynReply() == reply) {
                        replyDialog.show();
                    } else {
                        replyDialog = new ReplyDialog(activity, dynamic, reply.getReplyUserName(), R.style.popup_dialog_style);
                        replyDialog.setDynReply(reply);
                        replyDialog.show();
                    }
                }
            });
            holder.picImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Looks the author up in the local user table by id; if no user is found, the
                    // logged-in user from the login table is sent to the profile screen instead.
                    User user = UserDao.getInstance(activity).getByUserId(reply.getReplyUser());
                    if (user == null) {
                        user = UserLoginDao.getInstance(activity).getUser();
                    }
                    Intent intent = new Intent(activity, DynamicRangePersonActivity.class);
                    intent.putExtra("user", user);
                    activity.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    private class ReplyHolder {

        ImageView picImage;
        TextView nameView;
        TextView replyButton;
        EmojiTextView contentView;

        FrameLayout picFrame;
        TextView imageCountView;
        ImageView replyImage;

        VoiceFileView voiceLayout;

        TextView timeView;
        TextView channelView;

        ImageView iconView;
    }
}
