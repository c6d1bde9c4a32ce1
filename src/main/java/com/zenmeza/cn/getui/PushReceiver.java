/*
 * Handles broadcasts from the push SDK by switching on the integer "action" extra. One action
 * delivers the device's client id: it is bound as an alias to the logged-in user and then posted
 * to the server on a background ClientBindTask. The other action delivers a JSON payload whose
 * "type" picks a handler. Most handlers check a per-category push switch in AppPrefs, may update
 * counters or timestamps stored in preferences, and show a status-bar notification through
 * NotificationHelper that opens a related activity; a few start a dialog activity or send an app
 * broadcast. Messages are handled only while a user with a saved password is logged in, and,
 * except for types 104 and 106, only when the payload's userId matches that user.
 */
package com.zenmeza.cn.getui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.igexin.sdk.PushManager;
import com.zenmeza.cn.activity.QuestionnaireMainActivity;
import com.zenmeza.cn.activity.affiche.AfficheActivity;
import com.zenmeza.cn.activity.home.AuditRemindActivity;
import com.zenmeza.cn.activity.home.CRMRemindActivity;
import com.zenmeza.cn.activity.home.MyAuditRemindActivity;
import com.zenmeza.cn.activity.home.MyWorkRemindAcitvity;
import com.zenmeza.cn.activity.home.OfficeRemindActivity;
import com.zenmeza.cn.activity.home.SystemNoticeActivity;
import com.zenmeza.cn.activity.secret.SecretOrderActivity;
import com.zenmeza.cn.activity.visit.MyPlanActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.dialog.DownlodActivityDialog;
import com.zenmeza.cn.dialog.NormalActivityDialog;
import com.zenmeza.cn.entity.AppVersionInfo;
import com.zenmeza.cn.entity.Schedule;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.JsonUtils;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.util.NotificationHelper;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.WebViewHelper;
import com.zenmeza.cn.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个推消息接收广播
 */
public class PushReceiver extends BroadcastReceiver {

    /**
     * Receivers normally run on the main thread, so the only network call is handed to
     * ClientBindTask; every other branch only reads or writes preferences, starts activities or
     * posts notifications.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Logger.logDebug("PushReceiver", "onReceive() action=" + bundle.getInt("action"));

        // Bundle.getInt returns 0 when "action" is absent, which falls to the default branch and
        // ignores the broadcast.
        switch (bundle.getInt("action")) {
            case 10002: // 客户端返回 CID
                // The server binding needs three things: a stored user, a non-empty saved password
                // for that user, and a non-empty client id. If any is missing, the id is only
                // logged.
                String cid = bundle.getString("clientid");
                Logger.logError("PushConsts ---- ", cid);
                User user = UserLoginDao.getInstance(context).getUser();
                if (user != null && !TextUtils.isEmpty(user.getUserPwd()) && !TextUtils.isEmpty(cid)) {
                    // The upload runs only when bindAlias reports success. The arguments go to
                    // execute in the order cid then userId, because postClientBinding reads
                    // param[0] as clientId and param[1] as userId.
                    if (PushManager.getInstance().bindAlias(context, user.getUserId())) {
                        // 将 CID 与用户 ID 上传到服务器
                        new ClientBindTask().execute(cid, user.getUserId());
                    }
                }
                break;
            case 10001: // 推送消息数据
                try {
                    // A null payload skips all handling without an error.
                    byte[] payload = bundle.getByteArray("payload"); // 获取 json
                    if (payload != null) {
                        // The bytes are decoded with the platform default charset, which is UTF-8
                        // on Android.
                        String data = new String(payload);
                        JSONObject jsonObject = new JSONObject(data);
                        // getString and getInt throw JSONException when "userId" or "type" is
                        // missing, or when "type" is not an int. The catch at the end of this case
                        // then drops the whole message.
                        String userId = jsonObject.getString("userId"); // 用户id
                        int type = jsonObject.getInt("type"); // 获取消息type类型
                        User uInfo = UserLoginDao.getInstance(context).getUser();
                        // The gate needs a non-empty userId in the payload and a logged-in user
                        // with a saved password. After that, the payload's userId must equal the
                        // current user's id unless type is 104 or 106. For example, a type 102
                        // message addressed to another user is ignored, while a type 106 message
                        // with any non-empty userId goes through.
                        if (!TextUtils.isEmpty(userId) && uInfo != null && !TextUtils.isEmpty(uInfo.getUserPwd())) {
                            // 版本更新(104)与系统通知(106)不要求 userId 与当前用户一致
                            if (userId.equals(uInfo.getUserId())
                                    || 106 == type
                                    || 104 == type) {
                                // A missing "content" key throws JSONException here, so no branch
                                // below runs.
                                String messageContent = jsonObject.getString("content"); // 获取消息内容
                                switch (type) {
                                    case 104: // 【新版本更新通知】
                                        try {
                                            // Any failure in this branch, whether parsing the
                                            // version JSON, comparing versions or starting the
                                            // dialog, is caught by the catch-all below and only
                                            // printed.
                                            AppVersionInfo versionInfo = JsonUtils.fromJson(messageContent, AppVersionInfo.class);
                                            // The installed version name is compared with the
                                            // pushed version. Only a strictly newer pushed version
                                            // stores the version, notifies and opens the download
                                            // dialog.
                                            String versionName = WebViewHelper.getVersionName(context);
                                            // 比较本地版本与推送的版本
                                            if (WebViewHelper.isNewerVersion(versionName, versionInfo.version)) {
                                                AppPrefs.saveVersionCode(context, versionInfo.version);
                                                NotificationHelper.getInstance().showNotification(
                                                        context,
                                                        "新版本更新通知(" + versionInfo.version + ")",
                                                        versionInfo.content,
                                                        7, MainActivity.class);
                                                // FLAG_ACTIVITY_NEW_TASK is required because the
                                                // receiver's context is not an Activity, and Android
                                                // refuses to start an activity from such a context
                                                // without it.
                                                Intent intent1 = new Intent(context, DownlodActivityDialog.class);
                                                intent1.putExtra("bean", versionInfo);
                                                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                context.startActivity(intent1);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    // The push switch is checked first, and && short-circuits, so
                                    // the content is parsed as an int only when notices are
                                    // enabled. Non-numeric content throws NumberFormatException,
                                    // which the JSONException catch below does not handle, so it
                                    // leaves onReceive.
                                    case 101: // 【内部公告】
                                        // 判断推送开关是否开启
                                        if (AppPrefs.isPushNoticeEnabled(context) && Integer.parseInt(messageContent) > 0) {
                                            // 通知栏推送公告
                                            SharedPreferences preferences = AppPrefs.getConfigPrefs(context);
                                            // The unread-notice counter is stored as a string
                                            // under a key from AppPrefs, defaulting to "0". It
                                            // grows by one per push, whatever positive number the
                                            // content carries. For example, stored "2" with
                                            // content "5" saves "3".
                                            String countStr = preferences.getString(AppPrefs.internalAnnouncementKey(context), "0");
                                            int countInt = Integer.parseInt(countStr);
                                            countInt++;
                                            AppPrefs.saveConfigString(context, AppPrefs.internalAnnouncementKey(context),
                                                    String.valueOf(countInt));
                                            NotificationHelper.getInstance().showNotification(
                                                    context,
                                                    "内部公告提醒",
                                                    "您有条新公告需要查看",
                                                    4,
                                                    AfficheActivity.class);
                                        }
                                        break;
                                    // This is handled like 101, but no counter is kept. A positive
                                    // integer content with the visit-plan switch on posts one
                                    // notification, and a zero or negative value posts nothing.
                                    case 102: // 【拜访任务】
                                        // 判断推送开关是否开启
                                        if (AppPrefs.isPushVisitPlanEnabled(context) && Integer.parseInt(messageContent) > 0) {
                                            // 通知栏推送
                                            NotificationHelper.getInstance().showNotification(
                                                    context,
                                                    "拜访任务提醒",
                                                    "您有新的拜访任务",
                                                    5,
                                                    MyPlanActivity.class);
                                        }
                                        break;
                                    case 100: // 【组织密令】 未读密令数与最新记录时间
                                        // 判断推送开关是否开启
                                        if (AppPrefs.isPushOrganizationEnabled(context)) {
                                            // The content must be "count,timestamp", both numeric,
                                            // and the stored values must also parse. With stored
                                            // number "2", stored time "400" and content "3,500",
                                            // count becomes 5 and is saved. Because 500 > 400,
                                            // "500" replaces the stored time. The notification
                                            // then reads that 5 messages are unread. A content
                                            // without a comma makes array[1] throw, and none of
                                            // these parse errors is caught by the JSONException
                                            // handler.
                                            String[] array = messageContent.split(",");
                                            // 通知栏推送
                                            String secretOrderNum = AppPrefs.getSecretOrderNum(context);
                                            String secretOrderTime = AppPrefs.getSecretOrderTime(context);
                                            // 未读消息总数累加
                                            int count = Integer.parseInt(secretOrderNum) + Integer.parseInt(array[0]);
                                            // The running total is saved before the time check, so
                                            // it is kept even when the pushed timestamp is not
                                            // newer.
                                            AppPrefs.saveSecretOrderNum(context, String.valueOf(count));
                                            // 最新记录时间戳存储
                                            if (Long.parseLong(array[1]) > Long.parseLong(secretOrderTime)) {
                                                AppPrefs.saveSecretOrderTime(context, String.valueOf(array[1]));
                                            }
                                            // A zero or negative total updates preferences but
                                            // shows no notification.
                                            if(count > 0){
                                                NotificationHelper.getInstance().showNotification(
                                                        context,
                                                        "组织密令提醒",
                                                        "您有" + count + "条组织密令未阅读",
                                                        2,
                                                        SecretOrderActivity.class);
                                            }
                                        }
                                        break;
                                    case 103: // 【订单】
                                        try {
                                            // Empty content skips this branch. Otherwise the
                                            // content must be a JSON object with "pushType",
                                            // "orderNo" and "orderId". A missing key throws
                                            // JSONException, which is caught below, so no
                                            // notification appears.
                                            if (!StringUtil.isEmpty(messageContent)) {
                                                JSONObject object = new JSONObject(messageContent);
                                                String pushStr = object.getString("pushType");
                                                // An empty "pushType" string becomes 0, which falls
                                                // to the default branch. A non-numeric one throws
                                                // NumberFormatException, which this try catches.
                                                int pushType = StringUtil.isEmpty(pushStr) ? 0 : Integer.parseInt(object.getString("pushType"));
                                                String orderNo = object.getString("orderNo");
                                                String orderId = object.getString("orderId");
                                                // Sub-types 1 and 4 both depend on the
                                                // order-approval switch. Sub-types 5 and 6 both
                                                // depend on the agreement-approval switch and show
                                                // orderNo as the contract number. Sub-types 2 and 3
                                                // each have their own switch. Any other value posts
                                                // nothing.
                                                switch (pushType) {
                                                    case 1: // 【订单提醒 审批通知】
                                                        // 判断推送开关是否开启
                                                        if (AppPrefs.isPushOrderApproval(context)) {
                                                            // Each branch passes showNotification the context, a
                                                            // title, a message, an int and the activity class
                                                            // that the notification targets.
                                                            NotificationHelper.getInstance().showNotification(
                                                                    context,
                                                                    "订单提醒",
                                                                    "订单编号: " + orderNo + "已审批, 请查看",
                                                                    9,
                                                                    MyAuditRemindActivity.class);
                                                        }
                                                        break;
                                                    case 2: // 【订单提醒 发货通知】
                                                        // 判断推送开关是否开启
                                                        if (AppPrefs.isPushOrderSend(context)) {
                                                            NotificationHelper.getInstance().showNotification(
                                                                    context,
                                                                    "订单提醒",
                                                                    "订单编号: " + orderNo + "已发货, 请查看",
                                                                    9,
                                                                    CRMRemindActivity.class);
                                                        }
                                                        break;
                                                    case 3: // 【订单提醒 退货通知】
                                                        // 判断推送开关是否开启
                                                        if (AppPrefs.isPushOrderReceipt(context)) {
                                                            NotificationHelper.getInstance().showNotification(
                                                                    context,
                                                                    "订单提醒",
                                                                    "订单编号: " + orderNo + "有退货, 请查看",
                                                                    9,
                                                                    CRMRemindActivity.class);
                                                        }
                                                        break;
                                                    case 4: // 【订单提醒 待审批列表】
                                                        // 判断推送开关是否开启
                                                        if (AppPrefs.isPushOrderApproval(context)) {
                                                            NotificationHelper.getInstance().showNotification(
                                                                    context,
                                                                    "订单提醒",
                                                                    "您有新订单需要审批, 订单编号:" + orderNo,
                                                                    6,
                                                                    AuditRemindActivity.class);
                                                        }
                                                        break;
                                                    case 5: // 【合同提醒 待审批列表】
                                                        // 判断推送开关是否开启
                                                        if (AppPrefs.isPushAgreementApproval(context)) {
                                                            NotificationHelper.getInstance().showNotification(
                                                                    context,
                                                                    "合同提醒",
                                                                    "您有新合同需要审批, 合同编号:" + orderNo,
                                                                    6,
                                                                    AuditRemindActivity.class);
                                                        }
                                                        break;
                                                    case 6: // 【合同提醒 审批通知】
                                                        // 判断推送开关是否开启
                                                        if (AppPrefs.isPushAgreementApproval(context)) {
                                                            NotificationHelper.getInstance().showNotification(
                                                                    context,
                                                                    "合同提醒",
                                                                    "合同编号: " + orderNo + "已审批, 请查看",
                                                                    18,
                                                                    MyAuditRemindActivity.class);
                                                        }
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        break;
                                    case 121: // 【促销】
                                        try {
                                            // This follows the same parsing rules as 103, with
                                            // "promoteNo" and "promoteId" in place of the order
                                            // fields. Both sub-types depend on the same
                                            // promotion-approval switch, and any other pushType
                                            // posts nothing.
                                            if (!StringUtil.isEmpty(messageContent)) {
                                                JSONObject object = new JSONObject(messageContent);
                                                String pushStr = object.getString("pushType");
                                                int pushType = StringUtil.isEmpty(pushStr) ? 0 : Integer.parseInt(object.getString("pushType"));
                                                String promoteNo = object.getString("promoteNo");
                                                String promoteId = object.getString("promoteId");
                                                switch (pushType) {
                                                    case 1: // 【促销 审批通知】
                                                        // 判断推送开关是否开启
                                                        if (AppPrefs.isPushPromoteMyApprovalAlt(context)) {
                                                            NotificationHelper.getInstance().showNotification(
                                                                    context,
                                                                    "促销提醒",
                                                                    "促销编号: " + promoteNo + "已审批",
                                                                    13,
                                                                    MyAuditRemindActivity.class);
                                                        }
                                                        break;
                                                    case 2: // 【促销 待审批列表】
                                                        // 判断推送开关是否开启
                                                        if (AppPrefs.isPushPromoteMyApprovalAlt(context)) {
                                                            NotificationHelper.getInstance().showNotification(
                                                                    context,
                                                                    "促销提醒",
                                                                    "您有新促销需要审批, 促销编号:" + promoteNo,
                                                                    14,
                                                                    AuditRemindActivity.class);
                                                        }
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        break;
                                    // Like 102, this requires the questionnaire switch and a
                                    // positive integer content. A non-numeric content throws
                                    // NumberFormatException, which leaves onReceive.
                                    case 105: // 【调查问卷】
                                        // 判断推送开关是否开启
                                        if (AppPrefs.isPushQuestions(context) && Integer.parseInt(messageContent) > 0) {
                                            // 通知栏推送
                                            NotificationHelper.getInstance().showNotification(
                                                    context,
                                                    "调查问卷提醒",
                                                    "您有新的调查问卷",
                                                    5,
                                                    QuestionnaireMainActivity.class);
                                        }
                                        break;
                                    // The raw content is passed unparsed to the dialog as the
                                    // "time" extra. The dialog is started as a new task because
                                    // the context is not an Activity.
                                    case 107: // 【候领提醒】
                                        if (!StringUtil.isEmpty(messageContent)) {
                                            Intent intentRemind = new Intent(context, NormalActivityDialog.class);
                                            intentRemind.putExtra("time", messageContent);
                                            intentRemind.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            context.startActivity(intentRemind);
                                        }
                                        break;
                                    case 108: // 【日程提醒】
                                        // scheduleId is declared at switch level, so case 109
                                        // below reuses this variable. Java switch cases share one
                                        // scope, and 109 assigns it before reading it, so moving
                                        // this declaration into the try would stop 109 from
                                        // compiling.
                                        String scheduleId = ""; // 日程 ID
                                        String scheduleContent = ""; // 日程内容
                                        try {
                                            if (!StringUtil.isEmpty(messageContent)) {
                                                // The content must be a JSON object with
                                                // "scheduleId" and "content". Only the content text
                                                // travels with the broadcast, which any receiver
                                                // registered for the alarm action picks up.
                                                JSONObject object = new JSONObject(messageContent);
                                                scheduleId = object.getString("scheduleId");
                                                scheduleContent = object.getString("content");
                                                // 发出事件
                                                Intent intentRemind = new Intent();
                                                intentRemind.putExtra("scheduleContent", scheduleContent);
                                                intentRemind.setAction("com.zenmeza.cn.action.ALARMACTION");
                                                context.sendBroadcast(intentRemind);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    // There is no emptiness check here. An empty or malformed
                                    // content makes the JSONObject constructor throw
                                    // JSONException, which is caught, so no notification is shown.
                                    case 109: // 【日程邀请】
                                        try {
                                            JSONObject object = new JSONObject(messageContent);
                                            scheduleId = object.getString("scheduleId");
                                            // The notification text is built from
                                            // "createUserName", which must be present, followed by
                                            // a fixed invitation phrase.
                                            String createUserName = object.getString("createUserName");
                                            Schedule schedule = new Schedule();
                                            schedule.setScheduleId(scheduleId);
                                            NotificationHelper.getInstance().showNotification(context,
                                                    "日程邀请参与提醒", createUserName + "创建新日程, 邀请您参与!",
                                                    10, OfficeRemindActivity.class);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    // This type, like 126, 111, 112, 113, 124, 122, 123 and 120
                                    // below, checks no push switch. It shows the raw content as
                                    // the notification text, and only the title, int argument and
                                    // target activity differ between them.
                                    case 110: // 【工作汇报提醒】
                                        NotificationHelper.getInstance().showNotification(context,
                                                "工作报告提醒", messageContent, 17, OfficeRemindActivity.class);
                                        break;
                                    case 106: // 【系统通知提醒】
                                        // 判断推送开关是否开启
                                        if (AppPrefs.isSystemNotice(context)) {
                                            try {
                                                JSONObject object = new JSONObject(messageContent);
                                                String title = object.getString("title");
                                                // The content must be JSON with a "title". The
                                                // counter is incremented and saved, and the title is
                                                // stored before notifying. For example, a stored
                                                // count of 2 becomes 3, and the notification says 3
                                                // new system notices. A missing title throws before
                                                // the counter changes, so nothing is saved.
                                                int systemNoticeNum = AppPrefs.getSystemNoticeNum(context);
                                                systemNoticeNum++;
                                                AppPrefs.setSystemNoticeNum(context, systemNoticeNum);
                                                AppPrefs.setSystemNoticeTitle(context, title);
                                                NotificationHelper.getInstance().showNotification(
                                                        context,
                                                        "系统通知提醒",
                                                        "您有" + systemNoticeNum + "条新的系统通知消息",
                                                        12,
                                                        SystemNoticeActivity.class);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        break;
                                    case 126: // 【回访日期到期】
                                        NotificationHelper.getInstance().showNotification(context,
                                                "回访日期到期提醒", messageContent, 20, CRMRemindActivity.class);
                                        break;
                                    case 111: // 【等待财务确认】
                                        NotificationHelper.getInstance().showNotification(context,
                                                "等待财务确认提醒", messageContent, 17, CRMRemindActivity.class);
                                        break;
                                    case 112: // 【回款记录确认】
                                        NotificationHelper.getInstance().showNotification(context,
                                                "回款记录确认提醒", messageContent, 17, CRMRemindActivity.class);
                                        break;
                                    case 113: // 【回款计划】
                                        NotificationHelper.getInstance().showNotification(context,
                                                "回款计划提醒", messageContent, 17, CRMRemindActivity.class);
                                        break;
                                    case 124: // 【@我的回复】
                                        NotificationHelper.getInstance().showNotification(context,
                                                "@我的回复提醒", messageContent, 17, MyWorkRemindAcitvity.class);
                                        break;
                                    case 122: // 【工作回复】
                                        NotificationHelper.getInstance().showNotification(context,
                                                "工作回复提醒", messageContent, 15, MyWorkRemindAcitvity.class);
                                        break;
                                    case 123: // 【我收到的赞】
                                        NotificationHelper.getInstance().showNotification(context,
                                                "我收到的赞提醒", messageContent, 16, MyWorkRemindAcitvity.class);
                                        break;
                                    case 120: // 【工作分享】
                                        NotificationHelper.getInstance().showNotification(context,
                                                "工作分享提醒", messageContent, 11, MyWorkRemindAcitvity.class);
                                        break;
                                    default:
                                        break;
                                }// switch (type)
                                // This runs for every message that passed the user gate, including
                                // unknown types that did nothing, but not when an uncaught
                                // exception left a branch early.
                                Logger.logError("PushReceiver", messageContent);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // This only covers JSON errors from the payload and from branches without
                    // their own catch. Runtime exceptions from number parsing or array indexing
                    // pass through.
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * This is a non-static inner class, so each instance holds a reference to the receiver.
     * AsyncTask runs doInBackground on a worker thread and onPostExecute on the main thread with
     * its return value.
     */
    class ClientBindTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            // params arrive exactly as given to execute: the client id, then the user id.
            return postClientBinding(params);
        }

        @Override
        protected void onPostExecute(String result) {
            // This receives the server response string, or null when the request threw.
            handleResult(result);
        }

        protected String postClientBinding(String... param) {
            // The request sends two form fields, clientId and userId, and their values come
            // straight from the execute arguments.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("clientId", param[0]));
            nameValuePairs.add(new BasicNameValuePair("userId", param[1]));
            String result = null;
            try {
                // Any exception from the request is printed and swallowed, so result stays null
                // and the failure reaches only handleResult.
                result = ApiClient.postRequest(ApiUrls.getuiGetCid, nameValuePairs);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void handleResult(String result) {
            if (StringUtil.isNotEmpty(result)) {

            }
        }
    }

}
