/*
 * Records a voice clip while the record button is held down and returns the clip's file name,
 * whole seconds and byte size as the activity result. dispatchTouchEvent drives all of it. A press
 * inside the button starts a MediaRecorder writing AMR into a new cache file and starts a
 * 60-second countdown. A release either returns the clip or deletes the file. The recording flag,
 * recorder and recordFile are shared with the countdown timer, which can stop the recorder and
 * return the clip itself. The button's bounds are measured again on every touch event.
 */
package com.zenmeza.cn.activity.common;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.upload.SoundPlayer;
import com.zenmeza.cn.util.FileUtils2;
import com.zenmeza.cn.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.apache.commons.io.FileUtils;

public class VoiceActivity extends BaseActivity {



	/**
	 * Details of the finished clip; the result intent carries the same values as strings.
	 */
	private String fileName;
	private String fileTime;
	private String fileSize;

	// 录音
	MediaRecorder recorder = null;
	/**
	 * Set by a press that starts recording and cleared by release, cancel, a failed start or the
	 * countdown. While it is set, another press does not start a second recorder.
	 */
	private boolean recording = false;
	private File recordFile; // 录音临时文件

	/**
	 * Millisecond timestamps. Their difference divided by 1000 with integer division gives the
	 * whole seconds used for every duration check and for "filetime".
	 */
	private long startTime;
	private long endTime;

	private Button recordButton;
	private RelativeLayout recordLayout;
	private TextView countdownText;

	private RecordCountdownTimer countDownTimer = null;

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_voice);
		initBackButton();
		recordButton = (Button) this.findViewById(R.id.btn_voice);
		recordLayout = (RelativeLayout) this.findViewById(R.id.voice_layout);
		countdownText = (TextView) this.findViewById(R.id.tv_cutdowntime);
		// 60 seconds with one tick per second, the same limit the recorder is given in
		// startRecording.
		countDownTimer = new RecordCountdownTimer(60 * 1000, 1000);

		recordButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A click while recording moves startTime to now, which shortens the duration
				// measured on release.
				if (recording) {
					startTime = System.currentTimeMillis();
				}
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		// While the button is hidden, touches go straight to normal dispatch.
		if (recordButton.getVisibility() != View.VISIBLE) {
			return super.dispatchTouchEvent(ev);
		}
		
		int[] location = new int[4]; // 前两个为左上角X, Y坐标，后两个为右下角X, Y坐标
		recordButton.getLocationInWindow(location);
		location[2] = location[0] + recordButton.getWidth();
		location[3] = location[1] + recordButton.getHeight();

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A press that arrives while already recording is passed on without starting anything.
			if (recording) {
				return super.dispatchTouchEvent(ev);
			}
			if (ev.getY() >= location[1] && ev.getY() <= location[3] && ev.getX() >= location[0] && ev.getX() <= location[2]) {

				// 以下是开始录音
				SoundPlayer.play(VoiceActivity.this, R.raw.startrecord);
				// Set before anything that can throw, so the catch below can clear it again.
				recording = true;
				recordButton.setBackgroundResource(R.drawable.ic_voice_rcd_btn_press);
				recordButton.setTextColor(this.getResources().getColor(R.color.white));

				try {

					recordLayout.setVisibility(View.VISIBLE);
					this.findViewById(R.id.iv_voice).setVisibility(
							View.GONE);
					ImageView recordFlashView = (ImageView) this.findViewById(R.id.voice_hint_flash);
					AnimationDrawable recordFlashDrawable = (AnimationDrawable) recordFlashView.getDrawable();
					recordFlashDrawable.start();

					// Any recorder left over is stopped and released first, so only one recorder
					// holds the microphone.
					if (recorder != null) {
						recorder.stop();
						recorder.release();
						recorder = null;
					}

					// A random UUID name gives each attempt its own file. Its parent directory is
					// created before the file.
					String path = FileUtils2.cacheDir + "/" + UUID.randomUUID().toString() + ".amr";
					recordFile = new File(path);
					recordFile.getParentFile().mkdirs();
					recordFile.createNewFile();

					startRecording(path);
					startTime = System.currentTimeMillis();
					countDownTimer.start();
				} catch (Exception e) {
					recording = false;
					e.printStackTrace();
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (recording) {
				// Moving outside the button switches the hint text and moving back inside restores
				// it. Recording carries on either way; only the final release position matters.
				if (ev.getY() >= location[1] && ev.getY() <= location[3] && ev.getX() >= location[0]
						&& ev.getX() <= location[2]) {

				} else {
					((TextView) this.findViewById(R.id.voiceHintText)).setText("\u677e\u5f00\u624b\u6307\uff0c\u53d6\u6d88\u53d1\u9001");
				}
				if (ev.getY() >= location[1] && ev.getY() <= location[3] && ev.getX() >= location[0]
						&& ev.getX() <= location[2]) {
					((TextView) this.findViewById(R.id.voiceHintText)).setText("\u4e0a\u6ed1\u624b\u6307\uff0c\u53d6\u6d88\u53d1\u9001");
				}
			}

			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (recording) {
				endTime = System.currentTimeMillis();
				try {
					// The recording flag is cleared below whether or not stopping succeeds.
					if (recorder != null) {
						recorder.stop();
						recorder.release();
						recording = false;
						recorder = null;
					}
				} catch (Exception e) {
					showToast("\u5f55\u97f3\u6743\u9650\u53ef\u80fd\u88ab\u7981\u6b62");
					e.printStackTrace();
					recorder.release();
					recorder = null;
				}
				recording = false;
				recordButton.setBackgroundResource(R.drawable.ic_voice_rcd_btn_normal);
				recordButton.setTextColor(this.getResources().getColor(R.color.tab_blue));
				this.findViewById(R.id.voice_layout).setVisibility(
						View.GONE);
				this.findViewById(R.id.iv_voice).setVisibility(
						View.VISIBLE);
				((TextView) this.findViewById(R.id.voiceHintText)).setText("\u4e0a\u6ed1\u624b\u6307\uff0c\u53d6\u6d88\u53d1\u9001");
				// The clip is kept only if the finger lifts inside the button after at least one
				// whole second. For example, 1500 ms gives 1 and is kept, while 900 ms gives 0 and
				// falls through to deletion.
				if (ev.getY() >= location[1] && ev.getY() <= location[3] && ev.getX() >= location[0]
						&& ev.getX() <= location[2]) {
					if ((endTime - startTime) / 1000 > 0) {
						fileName = recordFile.getName();
						fileTime = String.valueOf((endTime - startTime) / 1000);
						fileSize = String.valueOf(recordFile.length());

						// A clip of up to 60 seconds stops the countdown, returns RESULT_OK with
						// the clip details and closes the screen.
						if ((endTime - startTime) / 1000 <= 60) {
							countDownTimer.cancel();
							Intent intent = new Intent();
							intent.putExtra("filename", recordFile.getName());
							intent.putExtra("filetime", fileTime + "");
							intent.putExtra("filesize", recordFile.length()
									+ "");

							setResult(RESULT_OK, intent);
							finish();
						}
						return super.dispatchTouchEvent(ev);
					}
				}
				// 未录成
				countDownTimer.cancel();
				if ((endTime - startTime) / 1000 < 1) {
					ToastUtil.showShortToastNoGravity(VoiceActivity.this, "\u5f55\u97f3\u65f6\u95f4\u5fc5\u987b\u5927\u4e8e1\u79d2");
				}
				// 删除临时文件
				FileUtils.deleteQuietly(recordFile);
			}

			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	

	/**
	 * Sets up MediaRecorder in the order it requires: source, format, encoder, output file, then
	 * prepare and start. If prepare or start throws, the recorder is released and the field left
	 * null.
	 */
	private void startRecording(String fileName) {
		try {
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			recorder.setOutputFile(fileName);
			recorder.setMaxDuration(60 * 1000);
			recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
				@Override
				public void onError(MediaRecorder mediaRecorder, int what, int extra) {
					try {
						// After a recorder error it is only reset, so the field still refers to
						// that recorder.
						VoiceActivity.this.recorder.reset();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			recorder.prepare();
			recorder.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			showToast("\u5f55\u97f3\u6743\u9650\u53ef\u80fd\u88ab\u7981\u6b62");
			recorder.release();
			recorder = null;
		} catch (IOException e) {
			showToast("\u5f55\u97f3\u6743\u9650\u53ef\u80fd\u88ab\u7981\u6b62");
			e.printStackTrace();
			recorder.release();
			recorder = null;
		}
	}

	@Override
	protected void onDestroy() {
		// If the screen closes while recording, the recorder is stopped and released here.
		super.onDestroy();
		recordFile = null;
		try {
			if (recorder != null) {
				recorder.stop();
				recorder.release();
				recorder = null;
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
			showToast("\u5f55\u97f3\u6743\u9650\u53ef\u80fd\u88ab\u7981\u6b62");
		}
	}

	/**
	 * Shows the remaining whole seconds. At the tick that shows 1, it ends the recording as a
	 * 60-second clip and returns it, without waiting for a release.
	 */
	private class RecordCountdownTimer extends CountDownTimer {

		public RecordCountdownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			countdownText.setText("60\"");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// For example, 59000 ms left shows 59".
			long second = millisUntilFinished / 1000;
			countdownText.setText(second + "\"");
			if (second == 1) {
				try {
					Log.e("luyin", second + "");
					// Only a live recorder is finished here; once the field is null a later tick
					// does nothing.
					if (recorder != null) {
						recorder.stop();
						recorder.release();
						recording = false;
						recorder = null;
						fileName = recordFile.getName();
						fileTime = String.valueOf(60);
						fileSize = String.valueOf(recordFile.length());
						Intent intent = new Intent();
						intent.putExtra("filename", recordFile.getName());
						intent.putExtra("filetime", fileTime + "");
						intent.putExtra("filesize", recordFile.length() + "");
						setResult(RESULT_OK, intent);
						finish();
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
					showToast("\u5f55\u97f3\u6743\u9650\u53ef\u80fd\u88ab\u7981\u6b62");
				}
			}
		}
	};
}
