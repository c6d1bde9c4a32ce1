/*
 * Renders a received voice message as a bubble whose width grows with the clip's duration, shows
 * its length and an unread dot, and plays or stops the clip when the bubble is tapped. bindView
 * stores the holder and calls showAudio, which sizes the bubble, resets the playing icon and
 * installs the tap handler. Taps go through togglePlay to a player shared by every instance. The
 * player's state callbacks come back to this item's listener, which drives the icon animation and
 * clears the url from a static map of clips in play. Tapping the clip is also what marks the
 * message read.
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
import com.zenmeza.cn.wukong.imkit.chat.bubble.AudioReceiveViewHolder;
import com.zenmeza.cn.wukong.imkit.registry.ItemViewBinding;
import com.zenmeza.cn.wukong.screen.DensityUtil;

import java.util.HashMap;
import java.util.Map;

@ItemViewBinding(holderClasses = { AudioReceiveViewHolder.class})
public class AudioItem extends ReceivedMessage implements ItemClick.OnItemClickListener{
    // Fetched once, by the first constructor call, and then shared by all instances of this class.
    private static AudioMagician player;
    private AudioReceiveViewHolder holder;
    // Keyed by audio url and shared by all AudioItem instances. A url has an entry from the tap
    // that starts it until the listener sees an end state or an error, and togglePlay checks only
    // whether an entry exists. AudioSimpleItem keeps its own, separate map.
    private static final Map<String, View> playingViews = new HashMap<String, View>();
    // 录音动画监听
    private final OnPlayListener playListener = new OnPlayListener() {
        @Override
        public void onRequestStart(String path) {
        }

        @Override
        public void onPlayStateListener(String path, int state) {
            // Both animation calls act on the holder most recently bound to this item, since they
            // read the holder field.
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
                    stopAnimation();
                    // Removing the entry lets the next tap on this url start playback again
                    // instead of calling stop.
                    playingViews.remove(path);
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
            // The entry is dropped so a later tap retries play rather than calling stop.
            playingViews.remove(path);
            CommonUtil.showToast(MainApplication.getInstance(),
                    MainApplication.getInstance().getString(
                            R.string.audio_play_err));

        }
    };

    public AudioItem() {
        super();
        if (player == null) {
            player = (AudioMagician) Doraemon.getArtifact("AUDIO");
        }
    }

    /**
     * Subclasses should override to perform customized view binding.
     *
     * @param context An Android context
     * @param holder  A view holder to bind content with
     * @param tag  聊天界面标签
     */
    @Override
    public void bindView(Context context, ViewHolder holder, String tag) {
        super.bindView(context, holder, tag);
        // Kept so that startAnimation and stopAnimation can reach the views when they run later
        // from player callbacks.
        this.holder = (AudioReceiveViewHolder)holder;
        showAudio(context, (AudioReceiveViewHolder)holder);
    }

    @Override
    public void markReadIfUnread() {
        // audio is marked read when it is played
    }

    private void showAudio(final Context context, final AudioReceiveViewHolder holder) {
        final MessageContent.AudioContent audio = (MessageContent.AudioContent) message.messageContent();
        updateBubbleWidth(audio.duration(), holder);
        // Resets the icon to its still frame on every bind, so the bubble starts idle even if the
        // holder last showed a running animation.
        stopAnimation();
        // The duration is divided by 1000, and a result of 0 is shown as 1: 450 gives 0 and shows
        // 1, and 2700 shows 2.
        holder.durationText.setText(context.getString(R.string.audio_duration, audio.duration() / 1000 == 0 ? 1 : (audio
                .duration() / 1000)));
        // 如果正在播放此条语音
        View playingView = playingViews.get(audio.url());
        // If this url is in play under a different view, the entry is pointed at this holder's
        // layout. An absent url stays absent, so binding never marks anything as playing.
        if (playingView != null && playingView != holder.contentLayout) {
            playingViews.put(audio.url(), holder.contentLayout);
        }

        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay(context, holder, audio.url());
                // Every tap marks the message read and hides the dot, whether it starts or stops
                // playback.
                message.read();
                holder.readStatusIcon.setVisibility(View.GONE);
            }
        });
        //未读标识
        if(message.iHaveRead()){
            holder.readStatusIcon.setVisibility(View.GONE);
        }
        else{
            holder.readStatusIcon.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(Context context, View view, int position) {

    }

    // Without an entry, the url is registered before play is called, so a quick second tap stops
    // it. With an entry, stop is called, and the entry is cleared only when an end state or an
    // error reaches the listener.
    private void togglePlay(Context context, AudioReceiveViewHolder holder, String url) {
        View playingView = playingViews.get(url);
        if (playingView == null) { // 如果正在播放此条语音，则停止
            playingViews.put(url, holder.contentLayout);
            player.play(url, playListener);
        } else {
            player.stop(url);
        }
    }

    @Override
    public String getPreviewText() {
        return "[语音]";
    }

    // 开启播放动画
    public void startAnimation() {
        // When the background is not an AnimationDrawable, nothing animates and no cast is
        // attempted.
        if (holder.playingIcon.getBackground() instanceof AnimationDrawable) {
            AnimationDrawable animation = (AnimationDrawable) holder.playingIcon.getBackground();
            animation.start();
        }
    }

    // 停止播放动画
    public void stopAnimation() {
        if (holder.playingIcon.getBackground() instanceof AnimationDrawable) {
            AnimationDrawable animation = (AnimationDrawable) holder.playingIcon.getBackground();
            animation.stop();
            // After stopping, frame index 2 is selected so the icon rests on that frame rather
            // than on the frame where the animation halted.
            animation.selectDrawable(2);
        }
    }


    private void updateBubbleWidth(long duration,  final AudioReceiveViewHolder holder) {
        // Clips of up to 60 seconds are spread along the width curve, and longer clips get the
        // maximum width.
        int bubbleWidth = this.computeWidth(DateUtils.toSeconds(duration), 60);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)holder.contentLayout.getLayoutParams();
        lp.width = bubbleWidth;
        holder.contentLayout.setLayoutParams(lp);
    }

    public static int getMaxWidth() {
        // Both bounds scale DensityUtil.density: with a density of 1000 the maximum is 600 and the
        // minimum is 187.
        return (int) (0.60 * DensityUtil.density);
    }

    public static int getMinWidth() {
        return (int) (0.1875 * DensityUtil.density);
    }

    private  int computeWidth(long duration, int maxDuration) {
        int maxAudioWidth = getMaxWidth();
        int minAudioWidth = getMinWidth();
        int width;
        if (duration <= 0) {
            width = minAudioWidth;
        } else if (duration > 0 && duration <= maxDuration) {
            // The arctangent curve rises quickly for short clips and flattens toward the maximum.
            // With max 600 and min 187, 10 seconds gives 413 × (2/π) × (π/4) + 187 = 393, and 60
            // seconds gives about 556.
            width = (int) ((maxAudioWidth - minAudioWidth) * (2.0 / Math.PI) * Math.atan(duration / 10.0) + minAudioWidth);
        } else {
            width = maxAudioWidth;
        }

        // Clamps the result into the minimum-to-maximum range, whichever branch produced it.
        return width < minAudioWidth ? minAudioWidth : (width > maxAudioWidth ? maxAudioWidth : width);
    }
}
