package com.zenmeza.cn.activity.home;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.schedule.MyScheduleListActivity;
import com.zenmeza.cn.base.BaseBindActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: TimingRemindActivity
 * @Description: 计时提醒页面
 * 
 */
public class TimingRemindActivity extends BaseBindActivity {

    @Bind(R.id.work_remind_schedule_layout_unread_count)
    TextView workRemindScheduleLayoutUnreadCount;

    @Bind(R.id.work_remind_schedule_layout_content)
    TextView workRemindScheduleLayoutContent;

    @Bind(R.id.follow_time_remind_layout_unread_count)
    TextView followTimeRemindLayoutUnreadCount;

    @Bind(R.id.follow_time_remind_layout_content)
    TextView followTimeRemindLayoutContent;

    @Override
    public int getLayoutId() {
        return R.layout.activity_timing_remind;
    }

    /**
     * Reloads on every return to the foreground, so both badges are fetched again after coming
     * back from the screens opened below.
     */
    @Override
    protected void onResume() {
        super.onResume();
        new LoadRemindTask().execute();
    }

    /**
     * Both layouts share this handler. Only the schedule entry sends a mark-read request; the
     * follow-time entry just opens its screen.
     */
    @OnClick({ R.id.work_remind_schedule_layout, R.id.follow_time_remind_layout })
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 重点日程提醒
        case R.id.work_remind_schedule_layout: {
            Intent intent = new Intent(context, MyScheduleListActivity.class);
            intent.putExtra("flag", 1);
            startActivity(intent);
            // Starts without waiting on the opened screen and its result is ignored, so the badge
            // here changes only on a later load. "9" is passed as the relationType value.
            new MarkRemindReadTask().execute("9");
            break;
        }
        // 跟进时间回访提醒
        case R.id.follow_time_remind_layout:
            Intent intents = new Intent(context, FollowTimeActivity.class);
            startActivity(intents);
            break;
        default:
            break;
        }
    }

    /**
     * The post's response is discarded and no UI is touched. opts[0] must be supplied, or building
     * the parameters throws.
     */
    class MarkRemindReadTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... opts) {
            return sendRelationType(opts);
        }

        protected String sendRelationType(String... opt) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("userId", userId));
            params.add(new BasicNameValuePair("relationType", opt[0]));
            ApiClient.postRequest(ApiUrls.customerManageCancelSystips, params);
            return null;
        }
    }

    /**
     * Shows a progress dialog before the request, then fills both badges and both preview lines
     * from the response.
     */
    public class LoadRemindTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("正在加载中，请稍后...");
        }

        @Override
        protected String doInBackground(String... opts) {
            return fetchRemindData(opts);
        }

        @Override
        protected void onPostExecute(String result) {
            applyRemindData(result);
        }

        protected String fetchRemindData(String... opt) {
            return ApiRequests.queryTimerRemind(userId);
        }

        protected void applyRemindData(String result) {
            super.onPostExecute(result);
            // Dismissed before the success check, so the dialog also closes on rejected responses.
            dismissProgressDialog();
            // Fields are parsed only when handleResponseCode accepts the response.
            boolean isSuccess = SessionManager.getInstance().handleResponseCode(context, result);
            try {
                if (isSuccess) {
                    // All four keys are read before any view is changed. org.json getInt and
                    // getJSONObject throw when a key is missing or not convertible, so one bad
                    // field leaves every view as it was.
                    JSONObject obj = new JSONObject(result);
                    // 跟进时间回访消息条数
                    int noFollowCount = obj.getInt("noFollowReminCount");
                    // 重点事项跟进消息条数
                    int scheduleCount = obj.getInt("scheduleRemindCount");

                    // 最新重点事项跟进消息
                    JSONObject scheduleRemindObj = obj.getJSONObject("lastScheduleRemind");
                    // 最新跟进时间回访消息
                    JSONObject noFollowRemindObj = obj.getJSONObject("lastNoFollowRemind");

                    //日程提醒消息
                    if (workRemindScheduleLayoutContent != null) {
                        // The null check on the content view also covers the badge view, because
                        // unbind clears all four fields together. A result that arrives after
                        // unbinding then changes nothing. Counts above zero show the badge, capped
                        // from 100 up: 42 shows "42", 150 shows "99+". Zero or negative counts
                        // hide it.
                        if (scheduleCount > 0) {
                            workRemindScheduleLayoutUnreadCount.setVisibility(View.VISIBLE);
                            if (scheduleCount >= 100) {
                                workRemindScheduleLayoutUnreadCount.setText("99+");
                            } else {
                                workRemindScheduleLayoutUnreadCount.setText(scheduleCount + "");
                            }
                        } else {// 为0，把该消息框隐藏
                            workRemindScheduleLayoutUnreadCount.setVisibility(View.GONE);
                        }
                    }
                    //不回访提醒消息
                    if (followTimeRemindLayoutContent != null) {
                        if (noFollowCount > 0) {
                            followTimeRemindLayoutUnreadCount.setVisibility(View.VISIBLE);
                            if (noFollowCount >= 100) {
                                followTimeRemindLayoutUnreadCount.setText("99+");
                            } else {
                                followTimeRemindLayoutUnreadCount.setText(noFollowCount + "");
                            }
                        } else {// 为0，把该消息框隐藏
                            followTimeRemindLayoutUnreadCount.setVisibility(View.GONE);
                        }
                    }

                    //最新日程提醒
                    if (scheduleRemindObj != null){
                        if (workRemindScheduleLayoutContent != null){
                            // The placeholder appears only when title, creator name and time are
                            // all empty. If any one is set, the title is shown as is, even when it
                            // is empty.
                            String title = scheduleRemindObj.getString("title");
                            // 发布人
                            String createUserName = scheduleRemindObj.getString("createUserName");
                            String createTime = scheduleRemindObj.getString("createTime");
                            //最新一条提醒消息无内容，显示“暂无日程提醒”
                            if (StringUtil.isEmpty((Object) title) && StringUtil.isEmpty((Object) createUserName) && StringUtil.isEmpty((Object) createTime)) {
                                workRemindScheduleLayoutContent.setText("暂无日程提醒");
                            } else {
                                workRemindScheduleLayoutContent.setText(title);
                            }
                        }
                    }
                    //最新不回访提醒
                    if (noFollowRemindObj != null){
                        if (followTimeRemindLayoutContent != null) {
                            String title = noFollowRemindObj.getString("title");
                            // 发布人
                            String createUserName = noFollowRemindObj
                                    .getString("createUserName");
                            String createTime = noFollowRemindObj
                                    .getString("createTime");
                            //最新一条提醒消息无内容，显示“暂无回访提醒”
                            if (StringUtil.isEmpty((Object) title) && StringUtil.isEmpty((Object) createUserName) && StringUtil.isEmpty((Object) createTime)) {
                                followTimeRemindLayoutContent.setText("暂无回访提醒");
                            } else {
                                followTimeRemindLayoutContent.setText(title);
                            }
                        }
                    }

                }
            } catch (JSONException e) {
                // Parse errors are only printed; views keep their previous text and badge state.
                e.printStackTrace();
            }
        }
    }

}
