/*
 * Shows one schedule entry passed in under the "bean" extra, reloads it from the server, lets its
 * creator edit or delete it, and plays its attached voice recording. initViews starts
 * LoadScheduleTask, whose result replaces the schedule field and is drawn by bindDetail; the edit
 * screen's result replaces it again through onActivityResult. The three AsyncTask inner classes
 * each show a progress dialog, do network work in the background and handle the reply on the main
 * thread, all reading the shared schedule field. Playback goes through a cache file under
 * FileUtils2.cacheDir that is downloaded on demand. Back navigation returns the current schedule
 * and a changed flag to the caller.
 */
package com.zenmeza.cn.activity.schedule;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.zenmeza.cn.R;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.activity.common.VoicePlayActivity;
import com.zenmeza.cn.base.BaseBindActivity;
import com.zenmeza.cn.database.ContactDao;
import com.zenmeza.cn.entity.Schedule;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.event.TextPair;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.DeleteDialogUtils;
import com.zenmeza.cn.util.FileUtils2;
import com.zenmeza.cn.util.JsonUtils;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 日程申请详情类
 */
public class ScheduleDetailActivity extends BaseBindActivity {


    @Bind(R.id.schedule_edit)
    ImageView schedule_edit;
    @Bind(R.id.schedule_dele)
    ImageView schedule_dele;

    @Bind(R.id.tv_schedule_apply)
    TextView tv_schedule_apply;
    @Bind(R.id.btn_scheduleapply_voice)
    Button voiceBtn;
    @Bind(R.id.schedule_type_tv)
    TextView schedule_type_tv;
    @Bind(R.id.schedule_create_user)
    TextView schedule_create_user;
    @Bind(R.id.schedule_start_time_tv)
    TextView schedule_start_time_tv;
    @Bind(R.id.schedule_end_time_tv)
    TextView schedule_end_time_tv;
    @Bind(R.id.tv_schedule_joinuser)
    TextView tv_schedule_joinuser;
    @Bind(R.id.tv_schedule_relation)
    TextView tv_schedule_relation;//关联客户，联系人，商机
    @Bind(R.id.tv_message_hint)
    TextView messageTv;
    @Bind(R.id.schedule_apply_scrollview)
    ScrollView scrollView;
    @Bind(R.id.scheduleapply_tv)
    TextView errorTv;

    @Bind(R.id.guanlian_layout)
    LinearLayout guanlianLayout;

    /**
     * Holds the entry being shown. It is replaced by the parsed server reply and by the edit
     * screen's result, and it is returned to the caller on back.
     */
    Schedule schedule;
    private MediaPlayer mediaPlayer;

    /**
     * Starts as "0" and is overwritten only by a non-null "videotype" extra from the edit screen.
     */
    String videoType = "0";
    String voiceName;

    /**
     * Set once an edited schedule comes back, and sent to the caller as the "type" extra in
     * onBackPressed.
     */
    private boolean dataChanged = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_schedule_detail;
    }

    @Override
    public void initViews() {
        schedule = (Schedule) getIntent().getSerializableExtra("bean");
        // The voice button stays hidden until bindDetail finds an attachment. Without network or a
        // passed schedule, no load runs and nothing is bound.
        voiceBtn.setVisibility(View.GONE);
        if (isNetworkAvailable() && schedule != null) {
            new LoadScheduleTask().execute();
        }
    }

    @Override
    @OnClick({R.id.btn_scheduleapply_voice, R.id.schedule_edit, R.id.schedule_dele})
    public void onClick(View v) {
        // All three bound clickables share this handler, and the view id picks the action.
        switch (v.getId()) {
            case R.id.btn_scheduleapply_voice:

                // An empty attachment only shows a toast here; playVoice checks the attachment
                // again itself.
                if (schedule.getContentAttach() == null || schedule.getContentAttach().equals("")) {
                    ToastUtil.showShortToastNoGravity(context, "暂无录音");

                } else {
                    playVoice();
                }
                break;
            case R.id.schedule_edit: //日程编辑
                Intent intent = new Intent(context, ScheduleEditActivity.class);
                intent.putExtra("bean", schedule);
                // Request code 0 is the code onActivityResult matches to read back the edited
                // schedule.
                startActivityForResult(intent, 0);
                break;
            case R.id.schedule_dele: //日程删除

                DeleteDialogUtils.showDeleteConfirmDialog(context,
                        new DeleteDialogUtils.DeleteConfirmListener() {

                            @Override
                            public void onClick() {
                                if (isNetworkAvailable()) {
                                    // deleteSchedule reads the id from the schedule field rather
                                    // than from this argument. Without network, the confirmed
                                    // delete does nothing.
                                    new DeleteScheduleTask().execute(schedule.getScheduleId().toString());
                                }
                            }

                        });

                break;
        }
    }

    /**
     * Hides the whole row rather than just the text, so the TextView's parent must be a
     * LinearLayout or the cast throws ClassCastException. A non-empty value makes the row visible
     * again, so rebinding after an edit can restore hidden rows.
     */
    private void setTextOrHide(TextView tv, String str) {
        if (StringUtil.isEmpty(str)) {
            ((LinearLayout) tv.getParent()).setVisibility(View.GONE);
        } else {
            ((LinearLayout) tv.getParent()).setVisibility(View.VISIBLE);
            tv.setText(str);
        }
    }

    /**
     * Draws the schedule field into the views and is called after a load and after an edit
     * returns. A null schedule switches to the empty state instead.
     */
    private void bindDetail() {
        if (schedule != null) {
            refreshActionButtons();
            setTextOrHide(schedule_type_tv, schedule.getScheduleTypeName());
            setTextOrHide(tv_schedule_apply, schedule.getContent());
            setTextOrHide(schedule_create_user, schedule.getCreateUserName());
            setTextOrHide(messageTv, schedule.getRemindText());

            if (StringUtil.isNotEmpty(schedule.getContentAttach())) {
                voiceBtn.setVisibility(View.VISIBLE);
                voiceBtn.setText("时长 " + schedule.getVoiceDuration() + "\"");
            } else {
                voiceBtn.setVisibility(View.GONE);
            }

            // A non-empty remindId must be numeric, since parseInt throws otherwise. Any non-zero
            // value picks the minute formatter for both times; an empty or zero value picks the
            // date-time formatter.
            if (StringUtil.isNotEmpty(schedule.getRemindId()) && Integer.parseInt(schedule.getRemindId()) != 0) {
                setTextOrHide(schedule_start_time_tv,
                        DateUtils.formatShortDateMinute(schedule.getStartTime()));
                setTextOrHide(schedule_end_time_tv,
                        DateUtils.formatShortDateMinute(schedule.getEndTime()));
            } else {
                setTextOrHide(schedule_start_time_tv,
                        DateUtils.formatShortDateTime(schedule.getStartTime()));
                setTextOrHide(schedule_end_time_tv,
                        DateUtils.formatShortDateTime(schedule.getEndTime()));
            }

            // Each name gets a trailing comma, then the string is cut at the last comma: users A
            // and B give "A,B," and then "A,B". A null or empty list leaves the string empty,
            // which hides the row.
            String joinUserString = "";
            if (schedule.getJoinUserList() != null && schedule.getJoinUserList().size() != 0) {
                for (int ii = 0; ii < schedule.getJoinUserList().size(); ii++) {
                    joinUserString += schedule.getJoinUserList().get(ii).getUserName() + ",";
                }

                joinUserString = joinUserString.substring(0, joinUserString.lastIndexOf(","));
            }
            setTextOrHide(tv_schedule_joinuser, joinUserString);

            // Relation type "1", "2" or "3" with a non-empty name picks the label prefix. Any
            // other case hides the whole relation layout.
            if (schedule.getRelationType() != null && schedule.getRelationType().equals("1") && StringUtil.isNotEmpty(schedule.getRelationName())) {
                setTextOrHide(tv_schedule_relation, "客户:" + schedule.getRelationName());

            } else if (schedule.getRelationType() != null && schedule.getRelationType().equals("2") && StringUtil.isNotEmpty(schedule.getRelationName())) {
                setTextOrHide(tv_schedule_relation, "联系人:" + schedule.getRelationName());
            } else if (schedule.getRelationType() != null && schedule.getRelationType().equals("3") && StringUtil.isNotEmpty(schedule.getRelationName())) {
                setTextOrHide(tv_schedule_relation, "商机:" + schedule.getRelationName());
            } else {
                guanlianLayout.setVisibility(View.GONE);
            }
        } else {
            showEmptyState();
        }
    }

    /**
     * Parses a "yyyy-MM-dd HH:mm" string to epoch milliseconds in the default time zone; seconds
     * are not part of the pattern.
     */
    private long parseToMillis(String dateTimeString) {
        ParsePosition position = new ParsePosition(0);
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = dateTimeFormat.parse(dateTimeString, position);
        return date.getTime();
    }

    /**
     * Formats the current time with the same pattern and parses it back, which truncates it to the
     * minute, so both sides compare at minute precision. At 14:30:45, now becomes 14:30:00, so an
     * end time of 14:30 on the same day still counts as future because the test is >=.
     */
    private boolean isEndTimeInFuture(String endTimeString) {
        long endDateTime = parseToMillis(endTimeString);
        long currentDateTime = System.currentTimeMillis();
        String formattedCurrentDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(
                currentDateTime));
        long formattedCurrentDateTimeMillis = parseToMillis(formattedCurrentDateTime);
        return (endDateTime >= formattedCurrentDateTimeMillis);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        // Only a successful return from the edit screen (request code 0) is handled; other results
        // leave the screen as it is.
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                // A missing "bean" extra keeps the current schedule and does not mark the data as
                // changed.
                Schedule s = (Schedule) data.getSerializableExtra("bean");

                // This local shadows the field, and the field is assigned below only when the
                // extra is present.
                String videoType = data.getStringExtra("videotype");
                voiceName = data.getStringExtra("voiceName");
                if (s != null) {
                    schedule = s;
                    dataChanged = true;
                    bindDetail();
                }

                if (videoType != null) {
                    this.videoType = videoType;
                }
            }
        }
    }

    /**
     * Fetches the schedule by its id and tips id and replaces the schedule field with the reply.
     * onPreExecute and onPostExecute run on the main thread around the background call.
     */
    public class LoadScheduleTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return loadSchedule(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onLoadResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("正在加载, 请稍候...");
        }

        protected String loadSchedule(String... params) {
            // Runs on the background thread. params are not used; the ids come from the schedule
            // field set before execute.
            return ApiRequests.saveScheduleTips(userId, schedule.getScheduleId(), schedule.getTipsId());
        }

        protected void onLoadResult(String result) {
            dismissProgressDialog();

            // handleResponseCode decides whether the reply is usable. When it returns false, the
            // screen stays as it was with no detail bound.
            if (!SessionManager.getInstance().handleResponseCode(context, result)) {
                return;
            }

            try {
                // Parsing replaces the field before it is posted on EventBus, so subscribers and
                // bindDetail see the same object. A parse exception leaves the old schedule in
                // place and skips both the post and the bind.
                schedule = JsonUtils.fromJson(result, Schedule.class);
                EventBus.getDefault().post(schedule);
                bindDetail();

            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * Copies the attachment into the cache directory, then reports success by whether the file
     * exists afterwards.
     */
    private class DownloadVoiceTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return downloadVoice(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onDownloadResult(result);
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog("加载中, 请稍候...");
        }

        protected String downloadVoice(String... params) {
            String path = params[0];
            try {

                // path is the attachment path, appended to a fixed server base.
                URL url = new URL("https://www.schedule-server.example:8888/" + path);
                InputStream in = url.openConnection().getInputStream();
                // Streams the reply in 1024-byte chunks. read returns -1 at end of stream, and
                // each write uses only count bytes, so a short last read adds no stale bytes.
                byte[] by = new byte[1024];
                FileOutputStream fos = new FileOutputStream(FileUtils2.cacheDir + "/" + FileUtils2.getFileNameFromPath(path));

                int count = -1;
                while ((count = in.read(by)) != -1) {
                    fos.write(by, 0, count);
                }

                in.close();
                fos.close();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // An I/O failure mid-copy deletes the partial file, so neither the existence check
                // below nor a later playVoice treats it as a complete recording.
                new File(FileUtils2.cacheDir + "/" + FileUtils2.getFileNameFromPath(path)).delete();
            }

            boolean fileExists = FileUtils2.fileExists(FileUtils2.cacheDir + "/" + FileUtils2.getFileNameFromPath(path));
            // "200" is the success marker that onDownloadResult looks for; null means no file.
            return fileExists ? "200" : null;
        }

        protected void onDownloadResult(String result) {
            dismissProgressDialog();

            // The marker or null goes through the same handleResponseCode check as server replies.
            // A rejected result shows a load-failure toast.
            if (!SessionManager.getInstance().handleResponseCode(context, result)) {
                ToastUtil.showShortToastNoGravity(context, "录音文件加载失败");
                return;
            }

            try {
                if (result.equals("200")) {
                    // 播放录音
                    Intent i = new Intent(context, VoicePlayActivity.class);
                    // The path is rebuilt from the attachment the same way downloadVoice named the
                    // file, so the two must stay in step.
                    i.putExtra("voice_url", FileUtils2.cacheDir + "/" + FileUtils2.getFileNameFromPath(schedule.getContentAttach()));
                    i.putExtra("duration", schedule.getVoiceDuration());
                    startActivity(i);

                }

            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * Sends the delete request for the current schedule. On success it removes the local record,
     * notifies other screens and closes this one.
     */
    private class DeleteScheduleTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return deleteSchedule(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onDeleteResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();

        }

        protected String deleteSchedule(String... params) {

            String result = null;
            try {
                result = ApiRequests.querySchedule(userId, schedule.getScheduleId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void onDeleteResult(String result) {
            dismissProgressDialog();

            if (!SessionManager.getInstance().handleResponseCode(context, result)) {
                ToastUtil.showShortToastNoGravity(context, "删除失败");

                return;
            }

            try {
                // The reply must carry a boolean "result" and a string "msg", plus the deleted id
                // in "data" on success. A missing key throws JSONException, which is caught below,
                // and the screen stays open.
                JSONObject objJson = new JSONObject(result);
                boolean success = objJson.getBoolean("result");
                String msg = objJson.getString("msg");

                if (success) {
                    String scheduleId = objJson.getString("data");
                    ContactDao.getInstance(context).deleteContact(scheduleId);
                    ToastUtil.showShortToastNoGravity(context, msg);
                    // Two events go out: a statistic with code 28, and a TextPair keyed by the
                    // schedule id for the reminder list.
                    EventBus.getDefault().post(new StageStatistic(28, "删除日程"));
                    EventBus.getDefault().post(new TextPair(schedule.getScheduleId(), "删除更新办公提醒列表页面"));
                    ScheduleDetailActivity.this.finish();

                } else {
                    ToastUtil.showShortToastNoGravity(context, msg);
                }

            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * A cached copy of the attachment opens at once. Otherwise the file is downloaded first when
     * network is available, and DownloadVoiceTask then starts the same VoicePlayActivity.
     */
    private void playVoice() {
        if(!StringUtil.isEmpty(schedule.getContentAttach())) {
            File file = new File(FileUtils2.cacheDir + "/" + FileUtils2.getFileNameFromPath(schedule.getContentAttach()));
            if (file.exists()) {
                Intent i = new Intent(context, VoicePlayActivity.class);
                i.putExtra("voice_url", FileUtils2.cacheDir + "/" + FileUtils2.getFileNameFromPath(schedule.getContentAttach()));
                i.putExtra("duration", schedule.getVoiceDuration());
                startActivity(i);
            } else {
                if (isNetworkAvailable()) {
                    new DownloadVoiceTask().execute(schedule.getContentAttach());
                }
            }
        }else{
            ToastUtil.showShortToastNoGravity(context,"录音文件不存在");
        }
    }

    /**
     * Stops the player only if it is playing, then drops the reference; a null player does
     * nothing.
     */
    private void stopPlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer = null;
        }
    }

    @Override
    public void onBackPressed() {
        // The result always carries RESULT_OK, the changed flag under "type" and the current
        // schedule under "bean". This lets the caller refresh even when nothing was edited.
        stopPlayer();
        Intent intent = new Intent();
        intent.putExtra("type", dataChanged);
        intent.putExtra("bean", schedule);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 刷新日程操作按钮
     */
    private void refreshActionButtons() {
        scrollView.setVisibility(View.VISIBLE);

        // Edit and delete become visible only when the logged-in user created the schedule. This
        // method never hides them for other users.
        if (UserCache.getUser(this).getUserId().equals(schedule.getCreateUserId())) {
            schedule_edit.setVisibility(View.VISIBLE);
            schedule_dele.setVisibility(View.VISIBLE);
        }

        // Runs after the creator check, so an ended schedule loses the edit button even for its
        // creator; delete stays visible.
        if (!isEndTimeInFuture(schedule.getEndTime())) {//日程结束时间小于当前时间，日程已结束，不允许编辑
            schedule_edit.setVisibility(View.GONE);
        }
        errorTv.setVisibility(View.GONE);
    }

    /**
     * Used when no schedule is bound: the detail area and both action buttons are hidden.
     */
    private void showEmptyState() {
        scrollView.setVisibility(View.GONE);

        schedule_edit.setVisibility(View.GONE);
        schedule_dele.setVisibility(View.GONE);

        errorTv.setVisibility(View.GONE);
    }
}
