/*
 * Shows today's sign-in records for the current user and gates the sign-in button on a status the
 * server returns for this user and device. Every resume starts two background requests: one
 * refills the shared record list behind the list view, the other stores a status type and message
 * in signStatus and signMessage. The sign-in button acts on that status: "2" opens the apply
 * screen, "1" or "0" shows the result dialog, and "-1", meaning no reply yet, fetches again with
 * pendingAction set so the reply taps the button again. The title opens a popup leading to a user
 * picker; other controls open settings, history, help and a map of the records.
 */
package com.zenmeza.cn.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.common.PublishWebViewActivity;
import com.zenmeza.cn.activity.schedule.ScheduleDownUserActivity;
import com.zenmeza.cn.adapter.AttendSignAdapter2;
import com.zenmeza.cn.base.BaseBindActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.dialog.SignInBindDialog;
import com.zenmeza.cn.entity.Attendsign;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.DeviceUtils;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class NewSignInActivity extends BaseBindActivity {
    private PopupWindow popupWindow;
    private LinearLayout popupLayout;
    private View popupView;
    @Bind(R.id.new_sign_in_title_name)
    CheckedTextView new_sign_in_title_name;
    @Bind(R.id.new_sign_in_right_btn)
    ImageView setButton;
    @Bind(R.id.new_sign_in_date)
    TextView new_sign_in_date;
    @Bind(R.id.new_tv_record_num)
    TextView new_tv_record_num;
    @Bind(R.id.new_sign_in_history_btn)
    TextView historyBtn;
    @Bind(R.id.new_sign_in_content_error)
    LinearLayout new_sign_in_content_error;
    @Bind(R.id.new_lv_sign_list)
    ListView lv;
    private AttendSignAdapter2 adapter = null;
    /**
     * The one list shared with the adapter; tasks clear and refill it in place and then notify the
     * adapter.
     */
    private List<Attendsign> attendsigns = null;
    @Bind(R.id.new_sign_in_1_btn)
    Button signInBtn;
    /**
     * "-1" means no status reply has arrived yet; SignStatusTask overwrites it with the server's
     * type.
     */
    String signStatus = "-1";
    String signMessage;
    /**
     * When a status of "2" arrives, 1 replays a tap on setButton and 2 replays a tap on signInBtn;
     * either is reset to 0 after the replay.
     */
    int pendingAction = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_new_sign_in;
    }

    @Override
    public void initViews() {
        String today = DateUtils.getDayOfWeekLabel(Calendar.getInstance()
                .getTime());
        attendsigns = new ArrayList<>();
        new_sign_in_content_error.setVisibility(View.GONE);
        // Inflated once here and reused by every showPopup call.
        popupView = LayoutInflater.from(this).inflate(R.layout.signin_pop, null);
        popupLayout = (LinearLayout) popupView.findViewById(R.id.ll_signin_myxiashu);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adapter = new AttendSignAdapter2(this, attendsigns, userId);
        lv.setAdapter(adapter);
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv.setItemsCanFocus(false);
        // Always shows zero here because the list was just created; SignRecordsTask updates it
        // after loading.
        new_tv_record_num.setText("当天记录" + attendsigns.size() + "条");

        int[] toDay = getCurrentMonthDay();
        new_sign_in_date.setText(toDay[0] + "月" + toDay[1] + "日" + "  " + today);
        bindListeners();

    }

    @Override
    @OnClick({R.id.title_help, R.id.new_sign_in_title_name, R.id.new_sign_in_changemap})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_help:
                PublishWebViewActivity.start(context, "移动签到", getResources().getString(R.string.help_yidongqiandao));
                break;
            case R.id.new_sign_in_title_name:
                // Arrow points up while the popup is open; the dismiss listener in bindListeners
                // turns it down again.
                new_sign_in_title_name.setCheckMarkDrawable(R.drawable.ic_angle_up);
                showPopup();
                break;
            case R.id.new_sign_in_changemap:
                // Map mode needs at least one record; the cast below holds because the list is an
                // ArrayList.
                if (attendsigns != null && attendsigns.size() > 0) {
                    Intent intent = new Intent(context, NewSignInMapActivity.class);
                    intent.putExtra("maplist", (Serializable) attendsigns);
                    startActivity(intent);
                } else {
                    ToastUtil.showLongToast(this, "暂无签到记录,地图模式不可用");
                }
                break;
            default:
                break;
        }
    }

    private void showPopup() {
        // 设置背景
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // 设置点击popupwindow外屏幕其它地方消失
        popupWindow.setFocusable(true);
        // Shown under the title and shifted 50 pixels left.
        popupWindow.showAsDropDown(new_sign_in_title_name, -50, 0);

        // The listener is set again on each show; it closes the popup before opening the picker
        // with nameFlag "1".
        popupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent intent = new Intent(context, ScheduleDownUserActivity.class);
                intent.putExtra("nameFlag", "1");
                startActivity(intent);
            }
        });


    }

    private void bindListeners() {
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                new_sign_in_title_name.setCheckMarkDrawable(R.drawable.ic_angle_down);
            }
        });
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(context, SignInSettingActivity.class);
                startActivity(intent);
            }
        });
        historyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HistoryAttendsignList.class);
                startActivity(intent);
            }
        });
        signInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline, a tap does nothing.
                if (isNetworkAvailable()) {
                    if (signStatus.equals("2")) {
                        Intent intent = new Intent(context, SignInApplyActivity.class);
                        startActivity(intent);
                    } else if (signStatus.equals("1")) {
                        showResultDialog(signStatus, signMessage);
                    } else if (signStatus.equals("0")) {
                        showResultDialog(signStatus, signMessage);
                    } else if ("-1".equals(signStatus)) {
                        if (isNetworkAvailable()) {
                            pendingAction = 2;
                            showLoadingDialog();
                            new SignStatusTask().execute();
                        }
                    }

                }

            }
        });
    }

    /**
     * 获取当前日期
     */
    private int[] getCurrentMonthDay() {
        // Index 0 holds the month, index 1 the day of month.
        int[] dates = new int[2];
        Calendar mycalendar = Calendar.getInstance();
        // Computed in GMT+8 whatever the device zone: 23:00 UTC on 31 January gives {2, 1}, since
        // eight hours later it is 1 February.
        mycalendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        // Calendar months count from zero, so March reads 2 and becomes 3.
        dates[0] = mycalendar.get(Calendar.MONTH) + 1; // 获取月
        dates[1] = mycalendar.get(Calendar.DAY_OF_MONTH); // 获取日

        return dates;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isNetworkAvailable()) {
            // Both run on every resume, so records and status refresh after returning from any
            // screen opened here.
            new SignRecordsTask().execute();
            new SignStatusTask().execute();
        }
    }

    private class SignRecordsTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            showLoadingDialog();
        }

        @Override
        protected String doInBackground(Void... params) {
            List<NameValuePair> requestParams = new ArrayList<>();
            // The request carries the user id and today's date string.
            requestParams.add(new BasicNameValuePair("userId", userId));
            requestParams.add(new BasicNameValuePair("dateStr", DateUtils.getToday()));
            String result = ApiClient.postRequest(ApiUrls.attendSignDayList, requestParams);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Cleared before the reply is checked, so a rejected or empty reply leaves the
                // list empty.
                attendsigns.clear();
                if (SessionManager.getInstance().handleResponseCode(context, result)) {
                    // The literal "[]" is treated as no records and shows the empty view instead
                    // of the list.
                    if(!"[]".equals(result)){
                        lv.setVisibility(View.VISIBLE);
                        new_sign_in_content_error.setVisibility(View.GONE);
                        attendsigns.addAll(parseAttendsigns(result));
                        adapter.notifyDataSetChanged();
                        new_tv_record_num.setText("当天记录" + (adapter.getCount() - 1) + "条");
                    }else{
                        lv.setVisibility(View.GONE);
                        new_sign_in_content_error.setVisibility(View.VISIBLE);
                    }
                }else{
                    lv.setVisibility(View.GONE);
                    new_sign_in_content_error.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                // In finally so the dialog closes even when parsing or view updates throw.
                dismissProgressDialog();

            }
        }
    }

    /**
     * Returns an empty list for blank input. Any exception ends parsing and keeps the records
     * built so far: if the third object lacks "asId", getInt throws and only the first two come
     * back.
     */
    public ArrayList<Attendsign> parseAttendsigns(String result) {
        ArrayList<Attendsign> attendsignList = new ArrayList<Attendsign>();
        try {
            if (StringUtil.isNotEmpty((Object) result)) {
                JSONArray array = new JSONArray(result);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    Attendsign attendsign = new Attendsign();
                    attendsign.setAsId(object.getInt("asId"));
                    attendsign.setAttachment(object.getString("attachment") == null ? "" : object.getString("attachment"));
                    attendsign.setCreateTime(object.getString("createTime") == null ? "" : object.getString("createTime"));
                    attendsign.setLatitude(object.getDouble("latitude") == 0.0 ? 0.0 : object.getDouble("latitude"));
                    attendsign.setLongitude(object.getDouble("longitude") == 0.0 ? 0.0 : object.getDouble("longitude"));
                    attendsign.setLocation(object.getString("location") == null ? "" : object.getString("location"));
                    attendsign.setLocationName(object.getString("locationName") == null ? "" : object.getString("locationName"));
                    attendsign.setUserId(object.getString("userId") == null ? "" : object.getString("userId"));
                    attendsign.setUserName(object.getString("userName") == null ? "" : object.getString("userName"));
                    // The three relation fields are copied as they are, with no empty-string
                    // default.
                    attendsign.setRelationType(object.getString("relationType"));
                    attendsign.setRelationId(object.getString("relationId"));
                    attendsign.setRelationName(object.getString("relationName"));
                    attendsignList.add(attendsign);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return attendsignList;
    }


    /**
     * 查询设备号
     */

    private class SignStatusTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // Sends the user id and this device's id; the reply is read as a JSON object with
            // "type" and "msg".
            String result = ApiRequests.unbindDevice(userId, DeviceUtils.getDeviceId(context));
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            dismissProgressDialog();
            // A reply rejected by handleResponseCode leaves signStatus and signMessage as they
            // were.
            if (SessionManager.getInstance().handleResponseCode(context, result)) {
                try {
                    JSONObject object = new JSONObject(result);
                    String type = object.getString("type");
                    signMessage = object.getString("msg");
                    // Stored so that later taps act on this status without another request.
                    signStatus = type;
                    // "1" and "0" show the dialog at once, including on the automatic fetch in
                    // onResume.
                    if (type.equals("1")) {
                        showResultDialog(type, signMessage);
                    } else if (type.equals("0")) {
                        showResultDialog(type, signMessage);
                    } else if (type.equals("2")) {
                        // A "2" with no pending action changes nothing visible; the next tap on
                        // sign-in opens the apply screen.
                        if (pendingAction == 1) {
                            pendingAction = 0;
                            setButton.performClick();
                        } else if (pendingAction == 2) {
                            // performClick runs the button listener again, which now sees "2" and
                            // opens the apply screen.
                            signInBtn.performClick();
                            pendingAction = 0;
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    private void showResultDialog(String type, String msg) {
        // Skips the dialog when the activity is already closing.
        if (isFinishing())
            return;
        final SignInBindDialog dialog = new SignInBindDialog(this, R.style.popup_dialog_style, type, msg);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        dialogWindow.setWindowManager(windowManager, null, null);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // Cancel only closes the dialog; done closes it and opens the sign-in settings screen.
        dialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.order_audit_dialog_cancel:
                        dialog.dismiss();
                        break;
                    case R.id.order_audit_dialog_done:
                        dialog.dismiss();
                        Intent intent = new Intent(context, SignInSettingActivity.class);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
