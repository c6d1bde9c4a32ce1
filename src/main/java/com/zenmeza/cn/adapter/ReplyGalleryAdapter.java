/*
 * Shows reply attachments as picture thumbnails, plus one trailing voice entry when a voice clip
 * is set. The picture list is the caller's own list, so touching a picture's delete view removes
 * the path from that list, posts the list on the default EventBus and refreshes. Deleting the
 * voice entry calls the registered OnVoiceDeleteListener and then clears the voice through
 * setVoice, which drops the extra row. Each picture path is loaded either from local storage or
 * from a fixed remote server base.
 */
package com.zenmeza.cn.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zenmeza.cn.R;
import com.zenmeza.cn.image.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

public class ReplyGalleryAdapter extends BaseAdapter {
	/**
	 * Holds the reference passed to the constructor, not a copy, so removals made here are visible
	 * to the caller.
	 */
	public List<String> pictures = new ArrayList<>();// 图片地址
	private String voiceDuration;
	private String voicePath;

	Context context;
	private OnVoiceDeleteListener listener;

	public ReplyGalleryAdapter(Context mcontext, List<String> list) {
		context = mcontext;
		pictures = list;
	}

	/**
	 * The voice entry exists only while both values are non-empty, so passing empty strings
	 * removes it, and notifyDataSetChanged redraws the list.
	 */
	public void setVoice(String voiceDuration, String voicePath) {
		this.voiceDuration = voiceDuration;
		this.voicePath = voicePath;
		notifyDataSetChanged();
	}

	public interface OnVoiceDeleteListener {
		void onDelete();
	}

	/**
	 * Must be set before the voice entry's delete is tapped, because the click handler calls
	 * listener.onDelete without a null check.
	 */
	public void setOnVoiceDeleteListener(OnVoiceDeleteListener l) {
		this.listener = l;
	}

	@Override
	public int getCount() {
		// one extra item for the voice entry when a voice is attached
		return pictures == null ? 0 : !TextUtils.isEmpty(voiceDuration) && !TextUtils.isEmpty(voicePath)
				? pictures.size() + 1 : pictures.size();
	}

	@Override
	public Object getItem(int position) {
		return pictures.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// Voice rows are inflated fresh and carry no tag, so a recycled voice row is re-inflated
		// here instead of being cast to a ViewHolder.
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.reply_gallery_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The voice row sits at index pictures.size(), right after the last picture; for example,
		// with 3 pictures and a voice set, position 3 is the voice row.
		if (!TextUtils.isEmpty(voiceDuration) && !TextUtils.isEmpty(voicePath) && position == pictures.size()) {
			convertView = LayoutInflater.from(context).inflate(R.layout.reply_gallery_voice_item, null);
			TextView textVoice = (TextView) convertView.findViewById(R.id.text_voice);
			convertView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onDelete();
					setVoice("", "");
				}
			});
			// Appends the character for seconds to the duration, so "15" is shown as "15秒".
			textVoice.setText(voiceDuration + "秒");
		} else if (pictures != null && pictures.size() > 0) {
			String url = pictures.get(position).toString().trim();
			if (url.contains("storage/") || url.contains("sdcard/") || url.contains("mnt/")) {
				url = "file://" + url;
				ImageLoaderHelper.loadImageWithPlaceholder(context, url, holder.webPic, R.drawable.url_image_failed);
			} else {
				url = "https://img.example:8888/" + url;
				ImageLoaderHelper.loadImageWithPlaceholder(context, url, holder.webPic, R.drawable.url_image_failed);
			}
		}

		// Removal fires on ACTION_DOWN, and returning true consumes every touch event on the
		// delete view.
		holder.delete.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// pictures is the caller's list, so subscribers receive the posted list after
					// the removal has been made.
					pictures.remove(position);
					EventBus.getDefault().post(pictures);
					notifyDataSetChanged();
				}
				return true;
			}
		});
		return convertView;
	}

	static class ViewHolder {
		@Bind(R.id.web_pic)
		ImageView webPic;
		@Bind(R.id.delete)
		ImageView delete;

		ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}

}
