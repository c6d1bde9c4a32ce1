/*
 * Downloads a voice clip from the "voice_url" extra and plays it with pause, resume and restart,
 * while a countdown of the remaining seconds is shown. The "duration" extra, parsed as whole
 * seconds, sets where the countdown starts. A Timer posts a message every second to timerHandler,
 * which lowers remainingSeconds only while countingDown is true. LoadVoiceTask fetches the file
 * off the main thread and starts playback if the file is not empty. Each playback method keeps
 * playing, countingDown, the button text and the animation in step. Before starting, stopping or
 * pausing, PlayerManager is told to stop other players and drawables, passing requestId.
 */
package com.zenmeza.cn.activity.common;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.upload.FileDownloader;
import com.zenmeza.cn.upload.PlayerManager;
import com.zenmeza.cn.upload.SoundPlayer;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.DialogManager;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class VoicePlayActivity extends BaseActivity {

	private AnimationDrawable animation;
	MediaPlayer mediaPlayer;
	AudioManager audioManager;

	private Button stopButton;
	private Button restartButton;
	private ImageView iconView;
	private TextView playTimeText;
	private Timer playTimer;

	/** 当前播放对象的id	 */
	private int requestId = -1;
	
	private boolean playing = false;
	
	private String duration;
	
	String voiceUrl = "";
	
	File voiceFile;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynmic_voice_play);
		
		initBackButton();
		
		if (getIntent() != null) {
			voiceUrl = getIntent().getStringExtra("voice_url");
			duration = getIntent().getStringExtra("duration");
			// parseInt throws if duration is missing or not a number, so the caller must send
			// whole seconds as text.
			remainingSeconds = Integer.parseInt(duration);
		}
		
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		playTimer = new Timer();
		// The timer thread only posts a message. The text change happens in timerHandler on the
		// main thread, where views may be touched.
		playTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				timerHandler.sendEmptyMessage(0);
			}
		}, 0, 1 * 1000); //计时器， 每隔一秒执行一次
		
		initViews();
	} 

	private void initViews(){
		stopButton = (Button) findViewById(R.id.btn_stop);
		restartButton = (Button) findViewById(R.id.btn_restart);
		iconView = (ImageView) findViewById(R.id.icon_voice);
		playTimeText = (TextView) findViewById(R.id.tv_play_time);

		stopButton.setOnClickListener(this);
		restartButton.setOnClickListener(this);

		// The full duration is shown while the clip downloads; for example, 75 shows "01:15".
		playTimeText.setText(formatTime(remainingSeconds));
		
		new LoadVoiceTask().execute();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_stop:
			if (playing) {
				pausePlayback();
			} else {
				resumePlayback();
			}
			break;
		case R.id.btn_restart:
			restartPlayback();
			break;
		default:
			break;
		}
	}
	
	private void startPlay() {
		PlayerManager.getInstance().stopOtherPlayers(requestId);
		PlayerManager.getInstance().stopOtherDrawables(requestId);
		// Nothing plays unless the downloaded file exists and is not empty.
		if (voiceFile != null && voiceFile.getAbsoluteFile().length() > 0) {	
			try {

				int sound = AppPrefs.getSoundBroadcast(this);
				// A sound preference of 0 routes audio to the earpiece in call mode, and any other
				// value uses the speaker. On completion, normal mode with the speaker on is
				// restored.
				if (sound == 0) {
					audioManager.setMode(AudioManager.MODE_IN_CALL);
					audioManager.setSpeakerphoneOn(false);
				} else {
					audioManager.setSpeakerphoneOn(true);
				}

				mediaPlayer = new MediaPlayer();
				animation = (AnimationDrawable) iconView.getDrawable();
				animation.start();

				mediaPlayer.reset();

				mediaPlayer.setDataSource(voiceFile.getAbsolutePath());
				mediaPlayer.setScreenOnWhilePlaying(true);
				mediaPlayer.prepare();

				mediaPlayer.start();
				playing = true;
				countingDown = true; 
				mediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								SoundPlayer.play(VoicePlayActivity.this,
										R.raw.play_completed);
								audioManager.setMode(AudioManager.MODE_NORMAL);
								audioManager.setSpeakerphoneOn(true);
								animation.stop();
								stopButton.setText("\u5f00\u59cb");
								countingDown = false;
								playing = false;
								remainingSeconds = Integer.parseInt(duration);
								playTimeText.setText(formatTime(remainingSeconds));
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
			stopButton.setText("\u6682\u505c");
		}
	}
	
	private void stopPlayback() {
		PlayerManager.getInstance().stopOtherPlayers(requestId);
		PlayerManager.getInstance().stopOtherDrawables(requestId);
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		if (animation != null) {
			animation.stop();
		}
		audioManager.setMode(AudioManager.MODE_NORMAL);
	}
	
	/**
	 * Player state and flags change only if the player is actually playing, but the animation is
	 * stopped either way.
	 */
	private void pausePlayback() {
		PlayerManager.getInstance().stopOtherPlayers(requestId);
		PlayerManager.getInstance().stopOtherDrawables(requestId);
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			stopButton.setText("\u5f00\u59cb");
			playing = false;
			countingDown = false;
		}
		if (animation != null) {
			animation.stop();
		}
	}

	private void resumePlayback() {
		if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
			mediaPlayer.start();	
			stopButton.setText("\u6682\u505c");
			playing = true;
			animation.start();
			countingDown = true;
		}	
	}
	
	private void restartPlayback() {
		// Pausing first guarantees the player is not playing, which the check below needs. The
		// clip then seeks to 0 and the countdown restarts from the full duration.
		pausePlayback();
		if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
			mediaPlayer.seekTo(0);  
			mediaPlayer.start();
			stopButton.setText("\u6682\u505c");
			playing = true;
			remainingSeconds = Integer.parseInt(duration);
			playTimeText.setText(formatTime(remainingSeconds));
			animation.start();
			countingDown = true;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen pauses playback, and coming back does not resume it.
		pausePlayback();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();	
		// Playback is stopped before the player is released. Cancelling the timer ends the
		// once-a-second messages.
		stopPlayback();
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		if(playTimer!=null){
			playTimer.cancel();
		}
	}
	
	private class LoadVoiceTask extends AsyncTask<String, Void, String> {
		private LoadingDialog progressDialog;
		
		@Override
		protected String doInBackground(String... urls) {
			return downloadVoice(urls);
		}

		@Override
		protected void onPostExecute(String string) {
			onVoiceDownloaded(string);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = DialogManager.getInstance().showDialog(
					VoicePlayActivity.this);
		}
		
		/**
		 * Its arguments are ignored. It fetches voiceUrl into the voiceFile field that startPlay
		 * reads, and always returns null.
		 */
		protected String downloadVoice(String... urls) {
			voiceFile = FileDownloader.getInstance().fetchFile(voiceUrl);
			return null;
		}
		
		protected void onVoiceDownloaded(String url) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// The user left the screen while the clip was downloading: nothing is played.
			if (isFinishing()) {
				return;
			}
			// Same non-empty check as startPlay; a missing or empty file only shows a toast.
			if (voiceFile != null
					&& voiceFile.getAbsoluteFile().length() > 0) {
				startPlay();
				super.onPostExecute(url);
			} else {
				showToast("\u58f0\u97f3\u4e0b\u8f7d\u5931\u8d25");
			}
		}
	}
	
	private int remainingSeconds = 0;
	boolean countingDown = false; //设置倒计时  开始或者暂停
	
	Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			// Counts down only while countingDown is set. From 3 it shows 00:02, 00:01, 00:00, and
			// then 00:00 on every later tick until paused.
			case 0:
				if (countingDown) {
					if (remainingSeconds <= 0) {
						playTimeText.setText("00:00");
					} else {
						remainingSeconds--;
						playTimeText.setText(formatTime(remainingSeconds));
					}
				}
				break;
			}
		}
	};
	
	/**
	 * For example, 125 gives "02:05". Minutes are not wrapped at 60, so 3600 gives "60:00".
	 */
	public String formatTime(int total) {
		int minutes = total / 60;
		int seconds = total % 60;
		return String.format("%02d:%02d", minutes, seconds);
	}

}
