/*
 * Renders a sent voice message as a bubble sized by its duration and showing its length, and plays
 * or stops the clip on tap. The flow mirrors AudioItem's: bindView stores the holder, showAudio
 * sizes the bubble and installs the tap handler, togglePlay drives a shared player, and the
 * listener animates the icon and clears the url from a static map. This class keeps its own map,
 * so a url playing from one class is not seen by the other. A tap here marks nothing read, and the
 * icon is switched between two drawable resources on start and stop.
 */
package com.zenmeza.cn.wukong.imkit.chat.item;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.audio.AudioMagician;
import com.alibaba.doraemon.audio.OnPlayListener;
import com.alibaba.wukong.im.MessageContent;
import com.zenmeza.cn.MainApplication;
import com.zenmeza.cn.R;
import com.zenmeza.cn.util.CommonUtil;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.wukong.imkit.base.ItemClick;
import com.zenmeza.cn.wukong.imkit.base.ViewHolder;
import com.zenmeza.cn.wukong.imkit.chat.bubble.AudioSendViewHolder;
import com.zenmeza.cn.wukong.imkit.registry.ItemViewBinding;
import com.zenmeza.cn.wukong.screen.DensityUtil;

import java.util.HashMap;
import java.util.Map;

@ItemViewBinding(holderClasses = { AudioSendViewHolder.class })
public class AudioSimpleItem extends SentMessage
		implements ItemClick.OnItemClickListener {
	// Fetched by the first constructor call and shared by every instance.
	private static AudioMagician player;
	// Maps a url to the view showing that clip and is shared by all AudioSimpleItem instances. An
	// entry lives from the tap that starts play until the listener sees an end state or an error.
	private static final Map<String, View> playingViews = new HashMap<String, View>();
	private AudioSendViewHolder holder;

	// 录音动画监听
	private final OnPlayListener playListener = new OnPlayListener() {

		@Override
		public void onRequestStart(String path) {
		}

		@Override
		public void onPlayStateListener(String path, int state) {
			switch (state) {
			// states that start the animation
			case 1:
			case 5:
				startAnimation();
				break;
			// states that end playback
			case 2:
			case 3:
			case 6:
				// The entry is cleared before the icon is reset, so the next tap on this url calls
				// play again.
				playingViews.remove(path);
				stopAnimation();
				break;
			default:
				break;
			}
		}

		@Override
		public void onRequestFinsh(String arg0, int arg1) {
		}

		@Override
		public void onProgressListener(String arg0, int arg1, int arg2) {
		}

		@Override
		public void onPlayErrorListener(String path, int errCode,
				String errDesc) {
			// Dropping the entry lets a later tap retry play, and the user sees a toast with the
			// audio error string.
			playingViews.remove(path);
			CommonUtil.showToast(MainApplication.getInstance(),
					MainApplication.getInstance().getString(
							R.string.audio_play_err));

		}
	};

	public AudioSimpleItem() {
		super();
		if (player == null) {
			player = (AudioMagician) Doraemon.getArtifact("AUDIO");
		}
	}

	/**
	 * Subclasses should override to perform customized view binding.
	 *
	 * @param context
	 *            An Android context
	 * @param holder
	 *            A view holder to bind content with
	 * @param tag
	 *            聊天界面标签
	 */
	@Override
	public void bindView(Context context, ViewHolder holder, String tag) {
		super.bindView(context, holder, tag);
		// Stored for the listener's animation calls, which arrive later from player callbacks.
		this.holder = (AudioSendViewHolder) holder;
		showAudio(context, (AudioSendViewHolder) holder);
	}

	@Override
	public void onClick(Context context, View view, int position) {

	}

	private void togglePlay(Context context, AudioSendViewHolder holder,
			String url) {
		// Only presence in the map is checked: an absent url means start, and a present one means
		// stop.
		View playingView = playingViews.get(url);
		if (playingView == null) { // 如果正在播放此条语音，则停止
			playingViews.put(url, holder.contentLayout);
			// The url is registered before play is called, so a second tap that comes before any
			// callback calls stop.
			player.play(url, playListener);
		} else {
			player.stop(url);
		}
	}

	@Override
	public String getPreviewText() {
		return "[语音]";
	}

	private void showAudio(final Context context,
			final AudioSendViewHolder holder) {
		final MessageContent.AudioContent audio = (MessageContent.AudioContent) message.messageContent();
		updateBubbleWidth(audio.duration(), holder);

		// This is plain integer division, so clips under 1000 show 0, unlike the received bubble,
		// which shows at least 1.
		holder.durationText.setText(context.getString(R.string.audio_duration,
				audio.duration() / 1000));
		// 如果正在播放此条语音
		View playingView = playingViews.get(audio.url());
		// Points an existing entry at this holder's layout. Binding never adds an entry for a clip
		// that is not in play.
		if (playingView != null && playingView != holder.contentLayout) {
			playingViews.put(audio.url(), holder.contentLayout);
		}
		// Runs on every bind, after the map update, and sets the icon to the idle drawable.
		stopAnimation();
		holder.contentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				togglePlay(context, holder, audio.url());
			}
		});

	}

	// 开启播放动画
	public void startAnimation() {
		// The animated list drawable is set before start, because stopAnimation leaves a
		// different, default drawable as the background.
		holder.playingIcon
				.setBackgroundResource(R.drawable.nim_audio_animation_list_right);
		if (holder.playingIcon.getBackground() instanceof AnimationDrawable) {
			AnimationDrawable animation = (AnimationDrawable) holder.playingIcon
					.getBackground();
			animation.start();
		}
	}

	// 停止播放动画
	public void stopAnimation() {
		// The default drawable is set first, so the stop and frame selection below act on it, and
		// only when it is an AnimationDrawable.
		holder.playingIcon
				.setBackgroundResource(R.drawable.nim_audio_animation_list_right_default);
		if (holder.playingIcon.getBackground() instanceof AnimationDrawable) {
			AnimationDrawable animation = (AnimationDrawable) holder.playingIcon
					.getBackground();
			animation.stop();
			animation.selectDrawable(2);
		}
	}

	private void updateBubbleWidth(long duration,
			final AudioSendViewHolder holder) {
		// Uses the same width rule as the received bubble: up to 60 seconds on the arctangent
		// curve, and the maximum beyond that.
		int bubbleWidth = this.computeWidth(DateUtils.toSeconds(duration), 60);

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.contentLayout
				.getLayoutParams();
		lp.width = bubbleWidth;
		holder.contentLayout.setLayoutParams(lp);
	}

	public static int getMaxWidth() {
		return (int) (0.60 * DensityUtil.density);
	}

	public static int getMinWidth() {
		return (int) (0.1875 * DensityUtil.density);
	}

	private int computeWidth(long duration, int maxDuration) {
		int maxAudioWidth = getMaxWidth();
		int minAudioWidth = getMinWidth();
		int width;
		if (duration <= 0) {
			width = minAudioWidth;
		} else if (duration > 0 && duration <= maxDuration) {
			// With max 600 and min 187, 10 seconds gives 413 × 0.5 + 187 = 393.
			width = (int) ((maxAudioWidth - minAudioWidth) * (2.0 / Math.PI)
					* Math.atan(duration / 10.0) + minAudioWidth);
		} else {
			width = maxAudioWidth;
		}

		// Keeps the width between the two bounds.
		return width < minAudioWidth ? minAudioWidth
				: (width > maxAudioWidth ? maxAudioWidth : width);
	}

}
