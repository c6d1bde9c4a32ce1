/*
 * Shows one contact's details: the name, followed state, company and phone button in the header,
 * counters for records, schedules and business chances, and a paged list of the contact's record
 * dynamics that the base list activity supplies. initViews takes the Contact from the "bean"
 * extra, registers for EventBus events, builds the add popup and starts ContactDetailTask, which
 * fills the header and counters and replaces contact with the server copy; loadData runs
 * RecordsTask for the list. The fields contact, dataList, recordCount and scheduleCount are shared
 * by these tasks, the click handlers, onActivityResult and the two event handlers.
 */
package com.zenmeza.cn.activity.contact;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.schedule.ScheduleApplyActivity;
import com.zenmeza.cn.adapter.DynamicAdapter;
import com.zenmeza.cn.base.BasePuToListActivity;
import com.zenmeza.cn.database.ContactDao;
import com.zenmeza.cn.dialog.CustomPhoneDialog;
import com.zenmeza.cn.dialog.PhoneTelDialog;
import com.zenmeza.cn.entity.Contact;
import com.zenmeza.cn.entity.DialogEvent;
import com.zenmeza.cn.entity.Dynamic;
import com.zenmeza.cn.entity.ResultMessage;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.JsonUtils;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.util.NumberFormatUtils;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * 功能描述:客户联系人详情
 */
public class NewLinkManDetailActivity extends BasePuToListActivity {


    @Bind(R.id.add)
    ImageView add;
    @Bind(R.id.linkeman_title)
    TextView linkemanTitle;
    @Bind(R.id.iv_guanzhu_status)
    ImageView ivGuanzhuStatus;
    @Bind(R.id.tv_linkman_company)
    TextView tvLinkmanCompany;
    @Bind(R.id.iv_icon_tele)
    TextView ivIconTele;
    @Bind(R.id.blank_view)
    View blankView;
    @Bind(R.id.tv_info)
    TextView tvInfo;
    @Bind(R.id.linkman_detail_record)
    TextView linkmanDetailRecord;
    @Bind(R.id.linkman_detail_business)
    TextView linkmanDetailBusiness;
    @Bind(R.id.linkman_detail_schedule)
    TextView linkmanDetailSchedule;

    /**
     * Current contact; it starts as the intent extra and is replaced by the server copy in
     * ContactDetailTask and by the result of the info screen (request 21).
     */
    Contact contact;

    DynamicAdapter recordAdapter; // 联系人记录

    private View addPopupView;
    private View addRecordView;
    private View addScheduleView;
    private View addCancelView;
    private PopupWindow addPopup;

    /**
     * Counters are kept so the label texts can be rewritten after local changes: recordCount drops
     * on a returned delete, and scheduleCount rises on request 11.
     */
    private int recordCount;// 联系人详情记录数
    private int scheduleCount;// 联系人详情日程数

    /**
     * Both dialogs are created on first use and reused afterwards; their click listeners are reset
     * on each show.
     */
    CustomPhoneDialog phoneCallDialog;

    PhoneTelDialog phoneListDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_linkman_detail;
    }

    @Override
    public BaseAdapter createAdapter() {
        // Stored in recordAdapter so the tasks and event handlers can notify it; it is built over
        // dataList, which they change before calling notifyDataSetChanged.
        recordAdapter = new DynamicAdapter(this, dataList);
        return recordAdapter;
    }

    /**
     * Row taps are ignored; list items open nothing from this screen.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Null input leaves the header unchanged. The followed image is shown only when the flag is
     * exactly "1"; any other value, null included, shows the other image. The phone button and its
     * spacer are hidden or shown together, depending on whether the phone string is empty.
     */
    private void bindContact(Contact contactInfo) {
        if (contactInfo != null) {
            linkemanTitle.setText(contactInfo.getRealName());
            if ("1".equals(contactInfo.getFavoriteFlag())) {
                ivGuanzhuStatus.setImageDrawable(getResources().getDrawable(R.drawable.icon_custom_manager_detail_guanzhu));
            } else {
                ivGuanzhuStatus.setImageDrawable(getResources().getDrawable(R.drawable.icon_custom_manager_detail_weiguanzhu));
            }
            tvLinkmanCompany.setText(contactInfo.getCompName());
            if (StringUtil.isEmpty((Object) contactInfo.getPhone())) {
                ivIconTele.setVisibility(View.GONE);
                blankView.setVisibility(View.GONE);
            } else {
                ivIconTele.setVisibility(View.VISIBLE);
                blankView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void loadData() {
        // Each call fetches one page; RecordsTask picks the page from isRefresh and the current
        // list size.
        new RecordsTask().execute();
    }

    /**
     * 更新日程数或刷新联系人详情
     */
    public void onEventMainThread(StageStatistic event) {
        // Count 28 shows one more schedule than scheduleCount without storing the increase; count
        // 45 reloads the whole detail, but only when a network is available.
        if (28 == event.getCount()) {
            linkmanDetailSchedule.setText((scheduleCount + 1) + "\n日程");
        } else if (45 == event.getCount()) {// 刷新客户详情联系人详情
            if (isNetworkAvailable()) {
                new ContactDetailTask().execute();
            }
        }
    }

    /**
     * 替换列表中对应的记录
     */
    public void onEventMainThread(Dynamic dynamic) {
        Logger.logInfo("onEventMainThread", " ------" + dynamic.getReplyNum());
        // The row is found through Dynamic's equals(), so that decides which entry is replaced;
        // a dynamic not in the list is ignored.
        if (dataList.contains(dynamic)) {
            dataList.set(dataList.indexOf(dynamic), dynamic);
        }
        recordAdapter.notifyDataSetChanged();
    }

    @Override
    public void initViews() {
        super.initViews();
        // Registering here pairs with the unregister in onDestroy; neither event handler receives
        // anything before this point.
        EventBus.getDefault().register(this);
        // contact must be present here, because the click handlers and both tasks read it without
        // a null check.
        contact = (Contact) getIntent().getSerializableExtra("bean");

        addPopupView = LayoutInflater.from(context).inflate(R.layout.linkman_addpop, null);
        addRecordView = addPopupView.findViewById(R.id.add_linkman_record);
        addScheduleView = addPopupView.findViewById(R.id.add_linkman_schedule);
        addCancelView = addPopupView.findViewById(R.id.add_linkman_cancel);
        // The popup is built once and sized to its content; showAddPopup only configures and shows
        // it.
        addPopup = new PopupWindow(addPopupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (isNetworkAvailable()) {
            new ContactDetailTask().execute();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering ends event delivery to this instance once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @OnClick({R.id.add, R.id.iv_guanzhu_status, R.id.iv_icon_tele, R.id.tv_info, R.id.linkman_detail_business, R.id
            .linkman_detail_schedule})
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.add:
                showAddPopup();
                break;
            case R.id.iv_guanzhu_status:
                if (isNetworkAvailable()) {
                    // The flag decides the request: "0" starts FollowTask and any other value
                    // starts UnfollowTask; both pass the id as a string and update the icon and
                    // flag when their response arrives.
                    if ("0".equals(contact.getFavoriteFlag())) {
                        new FollowTask().execute(contact.getContactId() + "");
                    } else {
                        new UnfollowTask().execute(contact.getContactId() + "");
                    }
                }
                break;
            case R.id.iv_icon_tele:
                // splitCommaList turns the phone field into a list; exactly one entry opens the
                // call and message dialog, and any other count opens the pick list.
                if (StringUtil.isNotEmpty((Object) contact.getPhone())) {
                    List<String> temp = new ArrayList<String>();
                    temp.addAll(NumberFormatUtils.splitCommaList(contact.getPhone()));
                    if (temp.size() == 1) {
                        showCallDialog(temp.get(0));
                    } else {
                        showPhoneDialog(temp);
                    }
                }
                break;
            case R.id.tv_info:
                intent = new Intent(context, ContactInfoActivity.class);
                intent.putExtra("bean", contact);
                // Request 21 brings back the edited contact and a flag; onActivityResult handles
                // both.
                startActivityForResult(intent, 21);
                break;
            case R.id.linkman_detail_business:
                intent = new Intent(context, LinkManBusinessActivity.class);
                intent.putExtra("bean", contact);
                startActivity(intent);
                break;
            case R.id.linkman_detail_schedule:
                intent = new Intent(context, LinkManScheduleActivity.class);
                intent.putExtra("bean", contact);
                // Request 3 returns the updated schedule count as a string.
                startActivityForResult(intent, 3);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; cancelled screens leave the page as it was.
        if (resultCode == Activity.RESULT_OK) {
            // Request 0 comes from the add-record popup entry; the list is reloaded rather than
            // patched.
            if (requestCode == 0) {// 添加新跟踪记录
                loadData();
            } else if (requestCode == 1 || requestCode == 2) {
                // 刷新跟踪记录列表
                Dynamic temp = (Dynamic) data.getSerializableExtra("bean");
                // A missing Dynamic ends handling here. Otherwise the row with the same dynId is
                // replaced, and if isDelete is true that row is then removed and recordCount drops
                // by one, so a count of 12 becomes 11.
                if (temp == null) {
                    return;
                }
                if (temp != null) {
                    for (int i = 0; i < dataList.size(); i++) {
                        if (((Dynamic) dataList.get(i)).getDynId().equals(temp.getDynId())) {
                            dataList.set(i, temp);
                            break;
                        }
                    }
                }
                if (data.getBooleanExtra("isDelete", false)) {
                    for (int i = 0; i < dataList.size(); i++) {
                        if (((Dynamic) dataList.get(i)).getDynId().equals(temp.getDynId())) {
                            dataList.remove(i);
                            recordCount -= 1;
                            break;
                        }
                    }
                }

                // The record label is rewritten even when no row matched.
                linkmanDetailRecord.setText(recordCount + "\n记录");
            } else if (requestCode == 11) {// 添加联系人日程
                // Request 11 comes from the schedule popup entry; the count is raised locally
                // instead of being fetched again.
                scheduleCount += 1;
                linkmanDetailSchedule.setText(scheduleCount + "\n日程");
            } else if (requestCode == 21) {
                // For request 21 the returned contact replaces the current one; flag 0 closes this
                // screen, and any other value, including the default -1, refreshes only the name
                // and company.
                contact = (Contact) data.getSerializableExtra("bean");
                int flag = data.getIntExtra("flag", -1);
                if (flag == 0) {
                    finish();
                } else {
                    linkemanTitle.setText(contact.getRealName());
                    tvLinkmanCompany.setText(contact.getCompName());
                }
            } else if (requestCode == 3) {
                String scheduleNum = data.getStringExtra("scheduleNum");
                // An empty or absent count leaves the label unchanged.
                if (scheduleNum != null && !"".equals(scheduleNum)) {
                    linkmanDetailSchedule.setText(scheduleNum + "\n日程");
                }
            } else {
                // 其他请求的结果作为对话框事件发出
                DialogEvent event = new DialogEvent(requestCode, resultCode, data);
                EventBus.getDefault().post(event);
            }
        }
    }

    // 拨打号码
    private void showCallDialog(final String phone) {
        // An empty number shows a toast instead of opening a dialog.
        if (TextUtils.isEmpty(phone)) {
            showToast("请添加联系人电话");
        } else {
            // The dialog is created once and kept in phoneCallDialog; the window settings below
            // are reapplied on each call.
            if (phoneCallDialog == null)
                phoneCallDialog = new CustomPhoneDialog(context, R.style.popup_dialog_style);
            Window window = phoneCallDialog.getWindow();
            window.setGravity(Gravity.CENTER | Gravity.BOTTOM);
            window.setWindowManager((WindowManager) getSystemService(WINDOW_SERVICE), null, null);
            phoneCallDialog.setCanceledOnTouchOutside(true);
            window.setWindowAnimations(R.style.ContactAnimationPreview);// 设置窗口弹出动画
            phoneCallDialog.show();
            // Text and listener are set after show() on every call, so the reused dialog always
            // carries the latest number.
            phoneCallDialog.setCallText(phone);
            phoneCallDialog.setMessageText(phone);
            phoneCallDialog.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.dialog_call:
                            Intent intent_call = new Intent();
                            // ACTION_DIAL opens the dialer with the number filled in and does not
                            // place the call itself; ACTION_SENDTO with an smsto: URI opens a
                            // message addressed to the same number.
                            intent_call.setAction(Intent.ACTION_DIAL);
                            intent_call.setData(Uri.parse("tel:" + (phone)));
                            startActivity(intent_call);
                            phoneCallDialog.dismiss();
                            break;
                        case R.id.dialog_message:
                            Intent intent_mms = new Intent();
                            intent_mms.setAction(Intent.ACTION_SENDTO);
                            intent_mms.setData(Uri.parse("smsto:" + (phone)));
                            startActivity(intent_mms);
                            phoneCallDialog.dismiss();
                            break;
                        case R.id.dialog_cancle:
                            phoneCallDialog.dismiss();
                            break;
                        default:
                            break;
                    }
                }
            });
        }

    }

    // 选择号码
    private void showPhoneDialog(List<String> phones) {
        // Same reuse pattern as the call dialog; the number list is set after show() on each call.
        if (phoneListDialog == null)
            phoneListDialog = new PhoneTelDialog(context, R.style.popup_dialog_style);
        Window window = phoneListDialog.getWindow();
        window.setGravity(Gravity.CENTER | Gravity.BOTTOM);
        window.setWindowManager((WindowManager) context.getSystemService(WINDOW_SERVICE), null, null);
        phoneListDialog.setCanceledOnTouchOutside(true);
        window.setWindowAnimations(R.style.ContactAnimationPreview);// 设置窗口弹出动画
        phoneListDialog.show();
        phoneListDialog.setPhones(phones);
        phoneListDialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the cancel id is handled by this listener.
                switch (v.getId()) {
                    case R.id.dialog_tv_cancle:
                        phoneListDialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void showAddPopup() {
        // Focus plus a background drawable lets the popup close on an outside touch and on the
        // back key; the transparent ColorDrawable keeps the layout's own look.
        addPopup.setFocusable(true);
        addPopup.setBackgroundDrawable(new ColorDrawable(0));
        // Shown below the add button, shifted 50 pixels to the left.
        addPopup.showAsDropDown(add, -50, 0);
        addPopup.setAnimationStyle(R.style.PopupAnimation);
        // Touches that reach the content view's own listener dismiss the popup and are consumed;
        // the item views have their own click listeners below.
        addPopup.getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent me) {
                addPopup.dismiss();
                return true;
            }
        });
        // Listeners are reassigned on every show. Each closes the popup before starting its
        // screen, with request 11 for a schedule and 0 for a record, and onActivityResult handles
        // both.
        addScheduleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addPopup.dismiss();
                Intent intent = new Intent(context, ScheduleApplyActivity.class);
                intent.putExtra("linkman", contact);
                startActivityForResult(intent, 11);
            }
        });
        addRecordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addPopup.dismiss();
                Intent intent = new Intent(context, AddLinkManRecordActivity.class);
                intent.putExtra("bean", contact);
                intent.putExtra("limit", "500");
                startActivityForResult(intent, 0);
            }
        });
        addCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addPopup.dismiss();
            }
        });
    }

    /**
     * Loads one page of record dynamics on a background thread and merges it into dataList on the
     * main thread.
     */
    private class RecordsTask extends AsyncTask<String, Object, Object> {

        @Override
        protected Object doInBackground(String... params) {
            return fetchRecords(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showRecords((String) result);
        }

        protected String fetchRecords(String... params) {
            // Pages hold 10 items: a refresh asks for page 1, and otherwise the next page after
            // what is loaded is requested, e.g. 20 loaded rows give 20 / 10 + 1 = 3.
            int start = isRefresh ? 0 : dataList.size();
            int pageNo = start / 10 + 1;
            return ApiRequests.queryContactPage(userId, "" + contact.getContactId(), String.valueOf(pageNo));
        }

        protected void showRecords(String response) {
            try {
                // Parsing and UI updates happen only when the session check accepts the response;
                // any exception is printed and stops the update at that point.
                if (SessionManager.getInstance().handleResponseCode(context, response)) {
                    JSONObject object = new JSONObject(response);

                    String records = object.getString("records");
                    // The server total, not the list size, drives the record label, and it is also
                    // copied onto contact.
                    recordCount = object.getInt("contactRecordsCounts");
                    List<Dynamic> dynamics = JsonParser.getInstance().parseDynamics(records);

                    linkmanDetailRecord.setText(recordCount + "\n记录");

                    contact.setContactRecordCounts(object.getInt("contactRecordsCounts"));

                    // A page shorter than 10 items, or an empty one, marks the end of the data;
                    // e.g. 7 items set hasMoreData to false, and 10 set it to true.
                    if (dynamics != null && dynamics.size() > 0) {
                        if (dynamics.size() < 10) {
                            hasMoreData = false;
                        } else {
                            hasMoreData = true;
                        }
                    } else {
                        hasMoreData = false;
                    }

                    // A refresh replaces the list, while a further page is appended.
                    if (isRefresh) {
                        dataList.clear();
                    }

                    dataList.addAll(dynamics);

                    // An empty list hides the list view and shows the no-data message; otherwise
                    // the reverse.
                    if (dataList == null || dataList.size() <= 0) {
                        if (tvError != null) {
                            tvError.setText("暂无数据");
                            tvError.setVisibility(View.VISIBLE);
                        }

                        if (baseListview != null) {
                            baseListview.setVisibility(View.GONE);
                        }
                    } else {
                        if (tvError != null) {
                            tvError.setVisibility(View.GONE);
                        }

                        if (baseListview != null) {
                            baseListview.setVisibility(View.VISIBLE);
                        }
                    }

                    // With an adapter already attached, the list is notified and a refresh scrolls
                    // back to the top; otherwise a new adapter is created and attached.
                    if (recordAdapter != null) {
                        recordAdapter.notifyDataSetChanged();
                        if (isRefresh)
                            listView.setSelection(0);
                    } else {
                        listView.setAdapter(createAdapter());
                    }
                    // onLoadComplete runs only on the accepted-response path.
                    onLoadComplete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(response);
        }

    }

    /**
     * Fetches the contact's detail behind a loading dialog, then fills the counters and header.
     */
    private class ContactDetailTask extends AsyncTask<String, Object, Object> {

        @Override
        protected Object doInBackground(String... params) {
            return fetchDetail(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showDetail((String) result);
        }

        protected String fetchDetail(String... params) {
            return ApiRequests.queryContactHistory(userId, "" + contact.getContactId());
        }

        @Override
        protected void onPreExecute() {
            showLoadingDialog();
        }

        protected void showDetail(String response) {
            // Dismissing comes first, so the dialog closes even when the response is rejected or
            // parsing fails.
            dismissProgressDialog();
            try {
                if (SessionManager.getInstance().handleResponseCode(context, response)) {
                    JSONObject object = new JSONObject(response);

                    scheduleCount = object.getInt("contactScheduleCounts");
                    int businessCount = object.getInt("contactChanceCounts");
                    Gson gson = new Gson();
                    // The whole response body is parsed into a new Contact, replacing the one from
                    // the intent; the counts are read from the same body first.
                    contact = gson.fromJson(response, Contact.class);

                    linkmanDetailSchedule.setText(scheduleCount + "\n日程");
                    linkmanDetailBusiness.setText(businessCount + "\n商机");
                    // bindContact then redraws the header from the new object.
                    bindContact(contact);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(response);
        }

    }

    /**
     * 关注
     */
    private class FollowTask extends AsyncTask<String, Object, Object> {
        /**
         * Keeps the id sent with the request so the local database row can be updated when the
         * result arrives.
         */
        String lastContactId = "0";

        @Override
        protected Object doInBackground(String... params) {
            return requestFollow(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onFollowResult((String) result);
        }

        /**
         * Exceptions during the request are printed, and null is passed on to onFollowResult.
         */
        protected String requestFollow(String... params) {
            lastContactId = params[0];
            String result = null;
            try {
                result = ApiRequests.removeFavorite(userId, "2", params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog("正在关注...");
            super.onPreExecute();
        }

        protected void onFollowResult(String response) {
            dismissProgressDialog();
            try {
                // Success sets the followed image, the flag "1" on contact and the same flag in
                // the local ContactDao; failure shows the not-followed image. The server message
                // is shown either way.
                if (SessionManager.getInstance().handleResponseCode(context, response)) {
                    ResultMessage resultMessage = JsonUtils.fromJson(response, ResultMessage.class);

                    if (resultMessage.result) {
                        ivGuanzhuStatus.setImageDrawable(getResources().getDrawable(R.drawable.icon_custom_manager_detail_guanzhu));
                        contact.setFavoriteFlag("1");
                        ContactDao.getInstance(context).setContactFavorite("1", lastContactId);
                    } else {
                        ivGuanzhuStatus.setImageDrawable(getResources().getDrawable(R.drawable.icon_custom_manager_detail_weiguanzhu));
                    }

                    ToastUtil.showLongToast(context, resultMessage.msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 取消关注
     */
    private class UnfollowTask extends AsyncTask<String, Object, Object> {
        /**
         * Same role as lastContactId in FollowTask.
         */
        String lastContactId = "0";

        @Override
        protected Object doInBackground(String... params) {
            return requestUnfollow(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onUnfollowResult((String) result);
        }

        protected String requestUnfollow(String... params) {
            lastContactId = params[0];
            return ApiRequests.addFavorite(userId, "2", params[0]);
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog("正在取消...");
        }

        protected void onUnfollowResult(String response) {
            dismissProgressDialog();
            try {
                if (SessionManager.getInstance().handleResponseCode(context, response)) {

                    // The response is read with JSONObject here; a missing result or msg key
                    // throws and is printed, leaving the icon and flag unchanged.
                    JSONObject object = new JSONObject(response);
                    boolean result = object.getBoolean("result");
                    String msg = object.getString("msg");

                    // Success shows the not-followed image and stores flag "0" on contact and in
                    // ContactDao; failure restores the followed image.
                    if (result) {
                        ivGuanzhuStatus.setImageDrawable(getResources().getDrawable(R.drawable.icon_custom_manager_detail_weiguanzhu));
                        contact.setFavoriteFlag("0");
                        ContactDao.getInstance(context).setContactFavorite("0", lastContactId);
                    } else {
                        ivGuanzhuStatus.setImageDrawable(getResources().getDrawable(R.drawable.icon_custom_manager_detail_guanzhu));
                    }

                    ToastUtil.showLongToast(context, msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
