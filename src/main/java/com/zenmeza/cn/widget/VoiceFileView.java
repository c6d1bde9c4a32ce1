/*
 * Shows a voice message as a duration label and a play icon, and plays its audio on click. bind
 * must run first: it inflates the layout, fetches the AudioManager and takes the animation from
 * the playing icon. A click starts LoadVoiceTask, which fetches the file by key off the UI thread
 * and then calls togglePlay. PlayerManager is shared across views and keyed by each view's
 * position, so starting one stops the others; the visible icon records whether this view is
 * playing.
 */
package com.zenmeza.cn.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.upload.FileDownloader;
import com.zenmeza.cn.upload.PlayerManager;
import com.zenmeza.cn.upload.SoundPlayer;
import com.zenmeza.cn.util.AppPrefs;

import java.io.File;

public class VoiceFileView extends RelativeLayout implements View.OnClickListener {

    private ImageView iv_logo;

    private ImageView iv_logo_default;

    String fileKey;
    File voiceFile;
    MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Key for this view in PlayerManager; stays -1 until bind.
     */
    private int position = -1;
    private boolean playing = false;
    /**
     * Placeholder until bind replaces it with the drawable of iv_logo.
     */
    private AnimationDrawable animation = new AnimationDrawable();
    AudioManager audioManager;
    Context context;

    public VoiceFileView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;
    }

    public VoiceFileView(Context context) {
        super(context);
        this.context = context;
    }

    public VoiceFileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public void bind(String key, String time, int pos) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.position = pos;
        this.fileKey = key;
        // Clears any earlier layout so a second bind on the same view replaces the content rather
        // than stacking it.
        removeAllViews();
        View view = LayoutInflater.from(context).inflate(R.layout.layout_voice_file, null);
        addView(view, 0);
        TextView tv_voice = (TextView) findViewById(R.id.tv_voice);
        tv_voice.setText(time + "秒");
        iv_logo_default = (ImageView) findViewById(R.id.iv_logo_default);
        iv_logo = (ImageView) findViewById(R.id.iv_logo);
        // The layout must give iv_logo an AnimationDrawable, or this cast throws.
        animation = (AnimationDrawable) ((ImageView)findViewById(R.id.iv_logo)).getDrawable();
    }

    @Override
    public void onClick(View view) {
        new LoadVoiceTask()
                .execute();
    }

    private class LoadVoiceTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Runs on a background thread; the result travels through the voiceFile field, not the
            // return value.
            voiceFile = FileDownloader.getInstance().fetchFile(fileKey);
            return null;
        }

        @Override
        protected void onPostExecute(String aVoid) {
            // onPostExecute runs on the UI thread, so togglePlay can change views and start the
            // player.
            togglePlay();

            super.onPostExecute(aVoid);
        }

    }

    private void togglePlay() {
        // True means the idle icon is showing, so this click should start playback. False leads to
        // stopPlaying.
        playing = iv_logo_default.isShown();
        // Stops players and animations registered under other positions before this view changes
        // state.
        PlayerManager.getInstance().stopOtherPlayers(position);
        PlayerManager.getInstance().stopOtherDrawables(position);
        // With no file fetched, the click does nothing beyond stopping the other players.
        if (voiceFile != null) {

            // 点击的是未播放的播放器
            if (playing) {
                animation.start();
                // 播放具体的音频
                PlayerManager.getInstance().addPlayer(mediaPlayer, position);
                PlayerManager.getInstance().addDrawable(animation, position);
                PlayerManager.getInstance().addSound(mediaPlayer);
                try {
                    iv_logo_default.setVisibility(View.GONE);
                    iv_logo.setVisibility(View.VISIBLE);
                    // If the player registered under this position is already running, the click
                    // stops it instead of restarting.
                    if (PlayerManager.getInstance().playerMap != null && PlayerManager.getInstance().playerMap.get(position) != null && PlayerManager.getInstance().playerMap.get(position).isPlaying()) {
                        PlayerManager.getInstance().playerMap.get(position).stop();
                        PlayerManager.getInstance().drawableMap.get(position).stop();
                        audioManager.setMode(AudioManager.MODE_NORMAL);
                        playing = false;
                    } else {
                        // A setting of 0 routes audio to the earpiece in call mode; any other
                        // value uses the loudspeaker.
                        if (AppPrefs.getSoundBroadcast(context) == 0) {
                            audioManager.setMode(AudioManager.MODE_IN_CALL);
                            audioManager.setSpeakerphoneOn(false);
                        } else {
                            audioManager.setSpeakerphoneOn(true);
                        }
                        // reset returns the player to the idle state that setDataSource requires,
                        // so this works after an earlier stop or completion; prepare is
                        // synchronous and blocks the UI thread until the file is ready.
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(voiceFile.getAbsolutePath());
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                        mediaPlayer.setOnCompletionListener(
                                new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        SoundPlayer.play(context, R.raw.play_completed);
                                        // On completion the audio routing goes back to normal with
                                        // the speaker on and the idle icon returns, so the next
                                        // click starts playback again.
                                        setTag(R.drawable.vr_three);
                                        audioManager.setMode(AudioManager.MODE_NORMAL);
                                        audioManager.setSpeakerphoneOn(true);
                                        animation.stop();
                                        iv_logo_default.setVisibility(View.VISIBLE);
                                        iv_logo.setVisibility(View.GONE);
                                    }
                                });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }else {
                stopPlaying();
            }
        }
    }
    private void stopPlaying() {
        PlayerManager.getInstance().stopOtherPlayers(position);
        PlayerManager.getInstance().stopOtherDrawables(position);
        iv_logo_default.setVisibility(View.VISIBLE);
        iv_logo.setVisibility(View.GONE);
        // Icons are reset even when nothing is playing; the player and audio mode change only if
        // it is.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            animation.stop();
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }

    /**
     * Stores the downloaded file on the view held in view, which must be set before onDownloaded
     * runs.
     */
    static class StoreFileListener implements FileDownloader.DownloadListener {
        VoiceFileView view;

        /**
         * Ignores url and only replaces the file; playback does not start here.
         */
        @Override
        public void onDownloaded(File file, String url) {
            view.voiceFile = file;
        }
    }
}
