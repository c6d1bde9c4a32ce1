/*
 * Shows one contact's detail screen: a list header with name, company, follow state and the
 * record, opportunity and schedule counts, above a paged list of Dynamic records. onCreate reads
 * the Contact from the intent "bean" extra and builds the header and list. It then starts
 * LoadContactTask to refresh the contact, and LoadRecordsTask for the first page when the network
 * check passes; scrolling to the footer fetches further pages of 10. The tasks, the scroll
 * listener and onActivityResult share contact, dynamics, pageIndex, recordCount and scheduleCount.
 * Follow and unfollow tasks switch the favorite flag on the server and in ContactDao, and EventBus
 * events update the schedule count or single records.
 */
package com.zenmeza.cn.activity.contact;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.DynamicAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.database.ContactDao;
import com.zenmeza.cn.dialog.CustomPhoneDialog;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.dialog.PhoneTelDialog;
import com.zenmeza.cn.entity.Contact;
import com.zenmeza.cn.entity.DialogEvent;
import com.zenmeza.cn.entity.Dynamic;
import com.zenmeza.cn.entity.ResultMessage;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.upload.PlayerManager;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.JsonUtils;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.NumberFormatUtils;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.widget.CustomHeaderView;
import com.zenmeza.cn.widget.HeaderListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

public class LinkManDetailActivity extends BaseActivity {

    private TextView realNameView;
    private TextView compNameView;
    private TextView recordCountView;
    private TextView businessView;
    private TextView scheduleView;
    private TextView emptyHintView;
    private ImageView favoriteIcon;
    private TextView favoriteText;

    private CustomHeaderView headerView;
    /**
     * Shared by FollowTask and UnfollowTask; each task's onPreExecute overwrites it with the
     * dialog that task shows.
     */
    private LoadingDialog favoriteDialog;
    private PopupWindow addPopup;
    private View addPopupContent;
    private View addRecordButton;
    private View addScheduleButton;
    private View addCancelButton;

    private Contact contact;
    /**
     * Total record count taken from the server's contactRecordsCounts, then adjusted locally by
     * onActivityResult when a record is added or deleted.
     */
    private int recordCount;
    /**
     * Set from contactScheduleCounts by LoadContactTask; raised by one for request code 11 and
     * shown plus one for the StageStatistic event.
     */
    private int scheduleCount;

    private LoadingDialog contactLoadingDialog = null;

    private CustomPhoneDialog callDialog = null;
    private PhoneTelDialog phoneListDialog = null;

    /**
     * Backing list handed to DynamicAdapter; page loads append to it, while results and events
     * replace or remove entries in place, so notifyDataSetChanged must follow each change.
     */
    private List<Dynamic> dynamics = new ArrayList<Dynamic>();
    private HeaderListView listView = null;
    private DynamicAdapter adapter = null;
    private View footerView = null;

    /**
     * Total list rows minus the header and footer, refreshed on every scroll callback and compared
     * with the adapter count to decide whether another page may load.
     */
    private int dataItemCount = 0;
    /**
     * Raised before each records load, and only the value 1 matters: it makes the request ask for
     * page 1 and the response replace the list. Starting at 1 makes the first load see 2 and
     * append to the empty list; onActivityResult sets it to 0 so the next load sees 1.
     */
    private int pageIndex = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linkman_detail);
        initBackButton();

        // Paired with EventBus.getDefault().unregister(this) in onDestroy.
        EventBus.getDefault().register(this);

        // The intent must carry a Contact under "bean"; contact.getContactId() is called on it
        // below without a null check.
        contact = (Contact) getIntent().getSerializableExtra("bean");

        // initHeaderView creates listView, footerView, adapter and the header TextViews, so it
        // must run before initListAndLoad and showContact, which use them.
        initHeaderView();
        initListAndLoad();
        showContact(contact);
        // Cached data is shown first and then refreshed from the server; userId is passed as the
        // request's first argument.
        new LoadContactTask().execute(userId, "" + contact.getContactId());
    }

    public void onEventMainThread(StageStatistic stage) {
        // Only a StageStatistic whose count is 28 is handled; it shows one more than the loaded
        // scheduleCount without changing the field, so repeated events keep showing scheduleCount
        // + 1.
        if (28 == stage.getCount()) {
            scheduleView.setText((scheduleCount + 1) + "\n日程");
        }
    }

    public void onEventMainThread(Dynamic i) {
        Logger.logInfo("onEventMainThread", " ------" + i.getReplyNum());
        // The position is found with Dynamic.equals, and an event for a record that is not in the
        // loaded pages is ignored.
        int index = dynamics.indexOf(i);
        if (index >= 0) {
            dynamics.set(index, i);
            adapter.notifyDataSetChanged();
        }
    }

    private void initHeaderView() {
        headerView = (CustomHeaderView) LayoutInflater.from(this).inflate(R.layout.layout_manager_linkman_header, null);
        realNameView = (TextView) headerView.findViewById(R.id.linkman_detail_linkManName);
        compNameView = (TextView) headerView.findViewById(R.id.linkman_detail_CustomName);
        favoriteIcon = (ImageView) headerView.findViewById(R.id.iv_gaunzhu_heat);
        favoriteText = (TextView) headerView.findViewById(R.id.tv_gaunzhu_);
        // One listener serves the follow row, its icon and its text, choosing the task from the
        // contact's current flag: "0" follows, any other value, including null, unfollows.
        View.OnClickListener favoriteClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if ("0".equals(contact.getFavoriteFlag())) {
                    new FollowTask().execute("" + contact.getContactId());
                } else {
                    new UnfollowTask().execute("" + contact.getContactId());
                }
            }
        };
        headerView.findViewById(R.id.ll_guanzhu).setOnClickListener(favoriteClickListener);
        headerView.findViewById(R.id.iv_gaunzhu_heat).setOnClickListener(favoriteClickListener);
        headerView.findViewById(R.id.tv_gaunzhu_).setOnClickListener(favoriteClickListener);
        headerView.findViewById(R.id.tv_info).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(LinkManDetailActivity.this, ContactInfoActivity.class);
                i.putExtra("bean", contact);
                // Request code 21 comes back to onActivityResult with the edited contact, or with
                // a flag of 0 that closes this screen.
                startActivityForResult(i, 21);
            }
        });
        recordCountView = (TextView) headerView.findViewById(R.id.linkman_detail_record);
        businessView = (TextView) headerView.findViewById(R.id.linkman_detail_business);
        scheduleView = (TextView) headerView.findViewById(R.id.linkman_detail_schedule);
        footerView = LayoutInflater.from(this).inflate(R.layout.listview_footer, null);
        // The empty-state hint is a child of the header view, not of the activity layout.
        emptyHintView = (TextView) headerView.findViewById(R.id.linkman_detail_no_data_hint);

        listView = (HeaderListView) findViewById(R.id.linkman_detail_listview);
        // Header and footer are added before setAdapter; onScroll subtracts 2 from the total row
        // count to account for exactly these two views.
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);
        adapter = new DynamicAdapter(this, dynamics);
        listView.setAdapter(adapter);

        addPopupContent = LayoutInflater.from(this).inflate(R.layout.linkman_addpop, null);
        addRecordButton = addPopupContent.findViewById(R.id.add_linkman_record);
        addScheduleButton = addPopupContent.findViewById(R.id.add_linkman_schedule);
        addCancelButton = addPopupContent.findViewById(R.id.add_linkman_cancel);
        addPopup = new PopupWindow(addPopupContent, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Does nothing for null. Favorite flag "1" shows the followed text with the red heart; any
     * other value shows the unfollowed state. The call icon is looked up in the activity layout
     * and is hidden when the contact has no phone.
     */
    public void showContact(Contact c) {
        if (c != null) {
            realNameView.setText(c.getRealName());
            compNameView.setText(c.getCompName());
            businessView.setText(c.getContactChanceCounts() + "\n商机");
            scheduleView.setText(c.getContactScheduleCounts() + "\n日程");
            if ("1".equals(c.getFavoriteFlag())) {
                favoriteText.setText("已关注");
                favoriteIcon.setBackgroundResource(R.drawable.icon_heart_red_32);
            } else {
                favoriteText.setText("关注");
                favoriteIcon.setBackgroundResource(R.drawable.icon_heart_white);
            }

            if (TextUtils.isEmpty(c.getPhone())) {
                findViewById(R.id.icon_tele_ib).setVisibility(View.GONE);
            } else {
                findViewById(R.id.icon_tele_ib).setVisibility(View.VISIBLE);
            }
        }
    }

    private void initListAndLoad() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (dynamics.size() == 0 || dynamics.isEmpty()) {
                    return;
                }

                // scrollEnd is true only when the footer is the last visible row; an exception
                // from the lookup leaves it false.
                boolean scrollEnd = false;
                try {
                    if (view.getPositionForView(footerView) == view.getLastVisiblePosition()) {
                        scrollEnd = true;
                    }
                } catch (Exception e) {
                }
                // A next page loads only when scrolling stops with the footer as the last visible
                // row and the rows between header and footer equal the adapter count. Example: 10
                // records plus header and footer give a total of 12, so dataItemCount is 10 and
                // matches an adapter count of 10. Once handleRecords removes the footer, the total
                // drops by one and paging stops.
                if ((dataItemCount == adapter.getCount() && scrollState == SCROLL_STATE_IDLE) && scrollEnd) {
                    new LoadRecordsTask().execute();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                dataItemCount = totalItemCount - 2;
            }
        });
        // Offline, a screen that already holds records keeps them; an empty one shows a record
        // count of 0, the network error text and hides the list.
        if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
            new LoadRecordsTask().execute();
        } else {
            if (adapter.getCount() != 0) {
                emptyHintView.setVisibility(View.GONE);
            } else {
                recordCountView.setText("0\n记录");
                emptyHintView.setVisibility(View.VISIBLE);
                emptyHintView.setText(R.string.net_error);
                listView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.linkman_detail_schedule) {
            Intent i = new Intent(this, LinkManScheduleActivity.class);
            i.putExtra("bean", contact);
            startActivityForResult(i, 3);
        } else if (v.getId() == R.id.linkman_detail_business) {
            Intent i = new Intent(this, LinkManBusinessActivity.class);
            i.putExtra("bean", contact);
            startActivity(i);
        } else if (v.getId() == R.id.linkman_detail_info || v.getId() == R.id.icon_tele_ib) {
            // Nothing happens when the phone field is empty, even if a landline exists. Otherwise
            // the landline is appended to the numbers that splitCommaList returns for the phone
            // field. One entry opens the call and SMS dialog for getPhone(), and more open the
            // list dialog. Example: one phone and no landline give 1 entry; one phone plus a
            // landline give 2.
            String phones = contact.getPhone();
            String tele = contact.getTele();
            if (!StringUtil.isEmpty(phones)) {
                List<String> phoneList = new ArrayList<String>();
                phoneList.addAll(NumberFormatUtils.splitCommaList(phones));
                if (!TextUtils.isEmpty(tele)) {
                    phoneList.add(tele);
                }
                if (phoneList.size() == 1) {
                    showCallDialog(contact);
                } else {
                    showPhoneDialog(phoneList);
                }
            }
        }
    }

    /**
     * The dialog is created once and reused; each call reapplies bottom placement, outside-touch
     * cancel and the animation, then shows it and sets its texts and listener.
     */
    private void showCallDialog(final Contact contact) {
        if (callDialog == null)
            callDialog = new CustomPhoneDialog(this, R.style.popup_dialog_style);
        Window w = callDialog.getWindow();
        w.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        w.setWindowManager((WindowManager) getSystemService(Context.WINDOW_SERVICE), null, null);
        callDialog.setCanceledOnTouchOutside(true);
        w.setWindowAnimations(R.style.ContactAnimationPreview);
        callDialog.show();
        callDialog.setCallText(contact.getPhone());
        callDialog.setMessageText(contact.getPhone());
        callDialog.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.dialog_call:
                    Intent intent = new Intent();
                    // ACTION_DIAL opens the dialer with the number filled in; it does not place
                    // the call itself.
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + contact.getPhone()));
                    startActivity(intent);
                    callDialog.dismiss();
                    break;
                case R.id.dialog_message:
                    Intent inte = new Intent();
                    // ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the
                    // number.
                    inte.setAction(Intent.ACTION_SENDTO);
                    inte.setData(Uri.parse("smsto:" + contact.getPhone()));
                    startActivity(inte);
                    callDialog.dismiss();
                    break;
                case R.id.dialog_cancle:
                    callDialog.dismiss();
                    break;
                }
            }
        });
    }

    /**
     * Reuses one PhoneTelDialog in the same way as showCallDialog; this listener reacts only to
     * the cancel view and ignores other clicks.
     */
    private void showPhoneDialog(final List<String> phones) {
        if (phoneListDialog == null) {
            phoneListDialog = new PhoneTelDialog(this, R.style.popup_dialog_style);
        }
        Window w = phoneListDialog.getWindow();
        w.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        w.setWindowManager((WindowManager) getSystemService(Context.WINDOW_SERVICE), null, null);
        phoneListDialog.setCanceledOnTouchOutside(true);
        w.setWindowAnimations(R.style.ContactAnimationPreview);
        phoneListDialog.show();
        phoneListDialog.setPhones(phones);
        phoneListDialog.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.dialog_tv_cancle:
                    phoneListDialog.dismiss();
                    break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled. Each known request code updates one part of the
        // screen, and any other code is reposted on EventBus as a DialogEvent.
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                recordCount++;
                recordCountView.setText(recordCount + "\n记录");
                // Setting pageIndex to 0 makes the next LoadRecordsTask raise it to 1, so it
                // requests page 1 and clears the list before adding the response. The contact is
                // reloaded as well so the header counts match the server.
                pageIndex = 0;
                new LoadRecordsTask().execute();
                new LoadContactTask().execute(userId, "" + contact.getContactId());
            } else if (requestCode == 1
                    || requestCode == 2) {
                // data must be non-null here. The returned Dynamic replaces the entry with the
                // same dynId; if isDelete is set, that entry is then removed and recordCount
                // lowered by one.
                Dynamic d = (Dynamic) data.getSerializableExtra("bean");
                if (d != null) {
                    // 更新列表记录
                    for (int i = 0; i < dynamics.size(); i++) {
                        if (dynamics.get(i).getDynId().equals(d.getDynId())) {
                            dynamics.set(i, d);
                            break;
                        }
                    }
                    if (data.getBooleanExtra("isDelete", false)) {
                        for (int i = 0; i < dynamics.size(); i++) {
                            if (dynamics.get(i).getDynId().equals(d.getDynId())) {
                                dynamics.remove(i);
                                recordCount--;
                                break;
                            }
                        }
                    }
                    recordCountView.setText(recordCount + "\n记录");
                    // Reaching zero records shows the empty hint text.
                    if (recordCount == 0) {
                        emptyHintView.setVisibility(View.VISIBLE);
                        emptyHintView.setText("暂无记录");
                    }

                    adapter.notifyDataSetChanged();
                }
            } else if (requestCode == 11) {
                // Request code 11 adds one schedule to the local count without reloading.
                scheduleCount++;
                scheduleView.setText(scheduleCount + "\n日程");
            } else if (requestCode == 21) {
                // The returned contact replaces the field. A flag of 0 closes this screen; any
                // other flag, or a missing one read as -1, refreshes only the name and company.
                contact = (Contact) data.getSerializableExtra("bean");
                int flag = data.getIntExtra("flag", -1);
                if (flag == 0) {
                    finish();
                } else {
                    realNameView.setText(contact.getRealName());
                    compNameView.setText(contact.getCompName());
                }
            } else if (requestCode == 3) {
                // The schedule screen returns its count as a string; null or empty leaves the
                // current text unchanged.
                String scheduleNum = data.getStringExtra("scheduleNum");
                if (scheduleNum != null && !"".equals(scheduleNum)) {
                    scheduleView.setText(scheduleNum + "\n日程");
                }
            } else {
                EventBus.getDefault().post(new DialogEvent(requestCode, resultCode, data));
            }
        }
    }

    @Override
    protected void onPause() {
        // Sounds started through PlayerManager are stopped, and its maps cleared, whenever the
        // screen leaves the foreground.
        PlayerManager.getInstance().clearMaps();
        PlayerManager.getInstance().stopAllSounds();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Loads the contact's detail through ApiRequests.queryContactHistory with the user id and
     * contact id, showing DialogManager's loading dialog meanwhile.
     */
    private class LoadContactTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            contactLoadingDialog = DialogManager.getInstance().showDialog(LinkManDetailActivity.this);
        }

        @Override
        protected String doInBackground(String... args) {
            return requestDetail(args);
        }

        @Override
        protected void onPostExecute(String result) {
            handleDetail(result);
        }

        protected String requestDetail(String... args) {
            return ApiRequests.queryContactHistory(args[0], args[1]);
        }

        protected void handleDetail(String result) {
            // When handleResponseCode accepts the response, contactScheduleCounts fills
            // scheduleCount and Gson maps the whole JSON onto a new Contact that replaces the
            // field before the header is redrawn. A parse error keeps the old contact. The loading
            // dialog is dismissed only inside this branch.
            if (SessionManager.getInstance().handleResponseCode(LinkManDetailActivity.this, result)) {
                try {
                    JSONObject j = new JSONObject(result);
                    scheduleCount = j.getInt("contactScheduleCounts");
                    Gson g = new Gson();
                    contact = g.fromJson(result, Contact.class);
                    showContact(contact);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (contactLoadingDialog != null && contactLoadingDialog.isShowing()) {
                        contactLoadingDialog.dismiss();
                    }
                }
            }
            super.onPostExecute(result);
        }
    }

    private class LoadRecordsTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the request, so requestRecords already sees the
            // raised pageIndex.
            pageIndex++;
        }

        @Override
        protected String doInBackground(String... args) {
            return requestRecords(args);
        }

        @Override
        protected void onPostExecute(String result) {
            handleRecords(result);
        }

        protected String requestRecords(String... args) {
            // The page number comes from the list size with a page size of 10, except that a load
            // started after pageIndex was reset always requests page 1.
            // 0 items requests page 1, 20 items requests page 3, and 25 items also requests page
            // 3.
            return ApiRequests.queryContactPage(UserCache.getUser(LinkManDetailActivity.this).getUserId(),
                    "" + contact.getContactId(), "" + (pageIndex == 1 ? 1 : dynamics.size() / 10 + 1));
        }

        protected void handleRecords(String result) {
            if (SessionManager.getInstance().handleResponseCode(LinkManDetailActivity.this, result)) {
                try {
                    JSONObject j = new JSONObject(result);
                    // The records arrive as a JSON string under "records", which JsonParser turns
                    // into Dynamic objects; a missing key throws JSONException and skips straight
                    // to finally.
                    String recordJsons = j.getString("records");
                    recordCount = j.getInt("contactRecordsCounts");
                    if (StringUtil.isNotEmpty(recordJsons)) {
                        List<Dynamic> dymicList = new ArrayList<Dynamic>();
                        dymicList.addAll(JsonParser.getInstance().parseDynamics(recordJsons));
                        // Only a reload (pageIndex 1) clears the list; later pages append.
                        if (pageIndex == 1) {
                            dynamics.clear();
                        }
                        dynamics.addAll(dymicList);
                        // A page of fewer than 10 means no more data, so the footer is dropped and
                        // the scroll listener stops paging. A full page removes and re-adds the
                        // footer so exactly one visible copy stays attached.
                        if (dymicList.size() < 10) {
                            listView.removeFooterView(footerView);
                        } else {
                            listView.removeFooterView(footerView);
                            footerView.setVisibility(View.VISIBLE);
                            listView.addFooterView(footerView);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    recordCountView.setText(recordCount + "\n记录");
                    // The server count is also copied into the contact that is passed to other
                    // screens.
                    contact.setContactRecordCounts(j.getInt("contactRecordsCounts"));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The empty or list state is set from dynamics here whether or not parsing
                    // succeeded.
                    if (dynamics.size() > 0) {
                        listView.setVisibility(View.VISIBLE);
                        emptyHintView.setVisibility(View.GONE);
                    } else {
                        emptyHintView.setVisibility(View.VISIBLE);
                        emptyHintView.setText("暂无记录");
                    }
                }
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Sends ApiRequests.removeFavorite with type "2" and the contact id. On a true result it marks
     * the contact as followed in the header, in the Contact and in ContactDao.
     */
    private class FollowTask extends AsyncTask<String, Integer, String> {

        /**
         * Set from args[0] in the background so the post-execute step writes the flag to
         * ContactDao for the same id.
         */
        String contactId = "0";

        @Override
        protected String doInBackground(String... args) {
            return requestFavorite(args);
        }

        @Override
        protected void onPostExecute(String result) {
            handleFavorite(result);
        }

        @Override
        protected void onPreExecute() {
            favoriteDialog = DialogManager.getInstance().showTipDialog(LinkManDetailActivity.this, "正在关注...");
            super.onPreExecute();
        }

        protected String requestFavorite(String... args) {
            contactId = args[0];
            String result = null;
            // Any exception is printed and leaves result null, which is then passed to
            // handleResponseCode.
            try {
                result = ApiRequests.removeFavorite(UserCache.getUser(LinkManDetailActivity.this).getUserId(),
                        "2", args[0]);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void handleFavorite(String result) {
            try {
                if (SessionManager.getInstance().handleResponseCode(LinkManDetailActivity.this, result)) {
                    // The toast shows msg whether or not the call succeeded, and a false result
                    // keeps the unfollowed look.
                    ResultMessage res = JsonUtils.fromJson(result, ResultMessage.class);
                    if (res.result) {
                        favoriteText.setText("已关注");
                        favoriteIcon.setBackgroundResource(R.drawable.icon_heart_red_32);
                        contact.setFavoriteFlag("1");
                        ContactDao.getInstance(LinkManDetailActivity.this).setContactFavorite("1", contactId);
                    } else {
                        favoriteIcon.setBackgroundResource(R.drawable.icon_heart_white);
                        favoriteText.setText("关注");
                    }
                    ToastUtil.showLongToast(LinkManDetailActivity.this, res.msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Dismissed in finally, so the tip dialog closes even if parsing throws.
                if (favoriteDialog != null && favoriteDialog.isShowing()) {
                    favoriteDialog.dismiss();
                }
            }
        }
    }

    /**
     * Sends ApiRequests.addFavorite with type "2" and the contact id, showing DialogManager's
     * loading dialog meanwhile. On success it sets flag "0" in the header, the Contact and
     * ContactDao.
     */
    private class UnfollowTask extends AsyncTask<String, Integer, String> {

        /**
         * Set from args[0] in the background so the post-execute step writes the flag to
         * ContactDao for the same id.
         */
        String contactId = "0";

        @Override
        protected String doInBackground(String... args) {
            return requestUnfavorite(args);
        }

        @Override
        protected void onPostExecute(String result) {
            handleUnfavorite(result);
        }

        @Override
        protected void onPreExecute() {
            favoriteDialog = DialogManager.getInstance().showDialog(LinkManDetailActivity.this);
        }

        protected String requestUnfavorite(String... args) {
            contactId = args[0];
            return ApiRequests.addFavorite(UserCache.getUser(LinkManDetailActivity.this).getUserId(),
                    "2", args[0]);
        }

        protected void handleUnfavorite(String result) {
            boolean isSuccess = false;
            try {
                if (SessionManager.getInstance().handleResponseCode(LinkManDetailActivity.this, result)) {
                    // The response is read with JSONObject here. A missing result or msg key
                    // throws JSONException and skips the toast, while a false result restores the
                    // followed look.
                    JSONObject j = new JSONObject(result);
                    isSuccess = j.getBoolean("result");
                    String msg = j.getString("msg");
                    if (isSuccess) {
                        favoriteText.setText("关注");
                        favoriteIcon.setBackgroundResource(R.drawable.icon_heart_white);
                        contact.setFavoriteFlag("0");
                        ContactDao.getInstance(LinkManDetailActivity.this).setContactFavorite("0", contactId);
                    } else {
                        favoriteIcon.setBackgroundResource(R.drawable.icon_heart_red_32);
                        favoriteText.setText("已关注");
                    }
                    ToastUtil.showLongToast(LinkManDetailActivity.this, msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Dismissal goes through DialogManager in finally, so it runs after success,
                // failure or a JSON error.
                DialogManager.getInstance().dismissDialog(favoriteDialog);
            }
        }
    }
}
