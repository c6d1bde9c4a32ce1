/*
 * Lists replies made to shared posts, each row with the replier's head image, reply text, an
 * optional picture preview, an optional voice clip, a quoted excerpt of the original post, a
 * relative time and the source channel. Tapping the picture area opens NetPicShowActivity with all
 * image paths; tapping the voice view opens VoicePlayActivity. Both listeners capture the final
 * reply and picPaths of the row being bound.
 */
package com.zenmeza.cn.adapter;

import android.app.Activity;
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
import java.util.List;

public class ReplyAdapter extends BaseAdapter{

	private Activity activity;
	private List<DynReply> replies;
	
	public ReplyAdapter(Activity activity, List<DynReply> replies) {
		this.activity = activity;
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
		ReplyHolder holder;
		if(convertView == null){
			holder = new ReplyHolder();
			convertView = activity.getLayoutInflater().inflate(R.layout.item_at_my_reply_list, null);
			holder.userHeadView = (ImageView) convertView.findViewById(R.id.item_related_userHead);
			holder.contentView = (EmojiTextView) convertView.findViewById(R.id.item_reply_content);
			holder.picLayout = (FrameLayout) convertView.findViewById(R.id.fl_item_dynamic_list_pic);
			holder.picCountView = (TextView) convertView.findViewById(R.id.item_dynamic_list_picnum);
			holder.picView = (ImageView) convertView.findViewById(R.id.item_dynamic_list_pic);
			holder.voiceView = (VoiceFileView) convertView.findViewById(R.id.item_dynamic_list_voicelayout);
			holder.dynContentView = (EmojiTextView) convertView.findViewById(R.id.item_dynmic_content);
			holder.timeView = (TextView) convertView.findViewById(R.id.item_reply_time);
			holder.channelView = (TextView) convertView.findViewById(R.id.item_reply_from);
			convertView.setTag(holder);
		}else{
			holder = (ReplyHolder) convertView.getTag();
		}
		// Declared final so the click listeners created below can capture this row's reply.
		final DynReply reply = replies.get(position);
		ImageLoaderHelper.loadHeadImage(activity, AppConstants.ApiUrlBuilder.buildApiUrl(reply.getMinPhoto()), holder.userHeadView);
		// Joins the replier's name and text with a full-width colon.
		holder.contentView.setText(reply.getReplyUserName()+"："+reply.getReplyTxt());
		
		// Built fresh on each bind so the picture listener of a recycled row carries only its
		// current reply's paths.
		final ArrayList<String> picPaths = new ArrayList<String>();
		if (reply.getImgList() != null && reply.getImgList().size() > 0){
			holder.picLayout.setVisibility(View.VISIBLE);
			// Only the first image is previewed, with its path appended to the server base URL and
			// url_image_failed shown on failure; the count label gives the total, e.g. "3张图片" for
			// three images.
			ImageLoaderHelper.loadImageWithPlaceholder(activity, "https://www.app-server.example:8888/"+ reply.getImgList().get(0).getImgPath(), holder.picView, R.drawable.url_image_failed);
			holder.picCountView.setText(reply.getImgList().size()+"张图片");
			for (DynImg img: reply.getImgList()) {
				// Raw paths without the base URL are collected for the viewer.
				picPaths.add(img.getImgPath());
			}
		}else {
			holder.picLayout.setVisibility(View.GONE);
		}
		
		if (StringUtil.isNotEmpty((Object) reply.getReplyVoicePath())) {
			// The voice view receives the row position along with path and duration.
			holder.voiceView.bind(reply.getReplyVoicePath(), reply.getReplyVoiceDuration(),position);
			holder.voiceView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, VoicePlayActivity.class);
					// The player reads the clip from the "voice_url" and "duration" extras.
					intent.putExtra("voice_url", reply.getReplyVoicePath());
					intent.putExtra("duration", reply.getReplyVoiceDuration());
					activity.startActivity(intent);
				}
			});
			holder.voiceView.setVisibility(View.VISIBLE);
		}else{
			holder.voiceView.setVisibility(View.GONE);
		}
		
		String dynCotent = reply.getDynContent();
		// getDynContent must be non-null. Excerpts over 20 characters are cut to the first 20 plus
		// "...", e.g. 25 characters show 20; 20 or fewer are quoted whole.
		if(dynCotent.length() > 20){
			holder.dynContentView.setText("回复"+reply.getDynCreateUserName()+"的分享："+"“"+dynCotent.substring(0, 20)+"..."+"”");
		}else{
			holder.dynContentView.setText("回复"+reply.getDynCreateUserName()+"的分享："+"“"+dynCotent+"”");
		}
		holder.timeView.setText(DateUtils.formatTimeAgoFromString(reply.getReplyTime()));
		holder.channelView.setText("来自"+reply.getReplyChannel());
		
		// Set on every bind, replacing the previous item's listener; when a reply has no images
		// the layout is GONE, so it cannot be tapped.
		holder.picLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, NetPicShowActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("listPath", picPaths);
				intent.putExtras(bundle);
				activity.startActivity(intent);
			}
		});
		return convertView;
	}

	private class ReplyHolder{
		ImageView userHeadView;
		EmojiTextView contentView;
		FrameLayout picLayout;
		ImageView picView;
		TextView picCountView;
		VoiceFileView voiceView;
		EmojiTextView dynContentView;
		TextView timeView;
		TextView channelView;
	}
}
