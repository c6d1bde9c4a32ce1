/*
 * Shows a schedule reminder as a centred, dialog-sized screen that can appear over the lock
 * screen. Creation builds the text from the scheduleContent extra and disables the keyguard. Each
 * resume sets the lock-screen window flags, takes a wake lock and starts a looping sound under a
 * 30-second countdown that stops it. Pausing releases the player, the countdown and the wake lock,
 * and destruction re-enables the keyguard.
 */
package com.zenmeza.cn.activity.schedule;

import android.app.KeyguardManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.wukong.screen.DensityUtil;
import com.zenmeza.cn.util.StringUtil;

/**
 * 日程提醒
 */
public class ScheduleAlarmActivity extends BaseActivity {

    private MediaPlayer mMediaPlayer = null;
    private PowerManager.WakeLock mWakeLock = null;
    private KeyguardManager.KeyguardLock mKeyguardLock = null;
    private AlarmCountDownTimer timer;
    private View fragmentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        setupContent();
    }

    private void initView() {
        fragmentView = View.inflate(this, R.layout.widget_remind_dialog, null);
        setContentView(fragmentView);
        initBackButton();
        setDialogWindow();
    }

    private void setupContent() {
        TextView btn_confirm = (TextView) fragmentView.findViewById(R.id.dialog_product_sure);
        TextView tv_schedule_content = (TextView) fragmentView.findViewById(R.id.tv_schedule_content);

        // An empty or absent extra falls back to a fixed message, so the "日程提醒:" prefix never
        // appears on its own.
        final String scheduleContent = getIntent().getStringExtra("scheduleContent");
        if (StringUtil.isEmpty((Object) scheduleContent)) {
            tv_schedule_content.setText("有日程待办");
        } else {
            tv_schedule_content.setText("日程提醒:" + scheduleContent);
        }
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 解锁
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // The lock is kept in a field so that onDestroy can re-enable the keyguard disabled here.
        KeyguardManager.KeyguardLock kl = km.newKeyguardLock("");
        kl.disableKeyguard();
        mKeyguardLock = kl;
    }

    private void setDialogWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        int width = DensityUtil.screenWidth;
        float dm = getResources().getDisplayMetrics().density;
        // Leaves 20 dp on each side: at density 2 and a screen width of 1080 pixels, the width
        // becomes 1080 - 80 = 1000 pixels.
        layoutParams.width = width - (int) (40 * dm);
        layoutParams.gravity = Gravity.CENTER;
    }

    class AlarmCountDownTimer extends CountDownTimer {

        public AlarmCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * When the 30 seconds run out, the sound stops if the player still exists and is playing;
         * the screen itself stays open.
         */
        @Override
        public void onFinish() {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            Logger.logDebug("ScheduleAlarmDialog", "日程提醒倒计时" + millisUntilFinished);
        }

    }

    /**
     * setLooping makes the sound repeat until onFinish or onPause stops it, so the timer caps it
     * at about 30 seconds; timer must already be assigned, as onResume does.
     */
    private void startAlarm() {
        mMediaPlayer = MediaPlayer.create(this, R.raw.appleline);
        mMediaPlayer.setLooping(true);
        mMediaPlayer.start();
        timer.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Window win = this.getWindow();
        // These flags let the window appear on top of the lock screen and switch the display on.
        win.getAttributes().flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        acquireWakeLock();
        timer = new AlarmCountDownTimer(30000, 1000);
        startAlarm();
    }

    @Override
    protected void onPause() {
        // Released on pause rather than on destroy, so leaving the screen silences it; the next
        // onResume creates a fresh player and timer.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (timer != null) {
            timer.cancel();
        }
        releaseWakeLock();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mKeyguardLock != null) {
            mKeyguardLock.reenableKeyguard();
        }
        super.onDestroy();
    }

    //判断是否点击了窗口外区域
    private boolean isTouchOutside(Context context, MotionEvent event) {
        // A point counts as outside when it lies beyond the decor view's bounds by more than the
        // touch slop: with a slop of 16 and a width of 1000, x = -10 and x = 1010 are inside,
        // while x = -20 and x = 1017 are outside.
        int touchX = (int) event.getX();
        int touchY = (int) event.getY();
        View rootView = this.getWindow().getDecorView();
        ViewConfiguration vc = ViewConfiguration.get(context);
        int touchSlop = vc.getScaledWindowTouchSlop();
        if (touchX < -touchSlop || touchY < -touchSlop
                || touchX > (rootView.getWidth() + touchSlop)
                || touchY > (rootView.getHeight() + touchSlop)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            // Only a press outside closes the screen, not a move or a release, and only once the
            // decor view exists.
            if (isTouchOutside(this, event) && this.getWindow().peekDecorView() != null) {
                finish();
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        //监听Menu按钮
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            // The Menu key closes the reminder, and the event still goes on to the default
            // handling.
            finish();
        }
        return super.onKeyUp(keyCode, event);

    }

    private void acquireWakeLock() {
        // A lock is created only when the field is null; releaseWakeLock sets it back to null, so
        // each resume makes a new one.
        if (mWakeLock == null) {
            PowerManager pw = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mWakeLock = pw.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.PARTIAL_WAKE_LOCK,
                    this.getClass().getCanonicalName());

            if (null != mWakeLock) {
                Log.i("ScheduleAlarmDialog", "call acquireWakeLock");
                mWakeLock.acquire();
            }
        }
    }

    private void releaseWakeLock() {
        if (null != mWakeLock && mWakeLock.isHeld()) {
            Log.i("ScheduleAlarmDialog", "call releaseWakeLock");
            mWakeLock.release();
            mWakeLock = null;
        }
    }

}
