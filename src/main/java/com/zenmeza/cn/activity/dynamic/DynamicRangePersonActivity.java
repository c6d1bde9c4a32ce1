/*
 * Shows one person's header and a paged list of their posts. onCreate reads a DynamicRange, a
 * User, or both from the intent, and fills whichever is missing from the other so both describe
 * the same person. It then fills the header and starts the first load. DynamicLoadTask posts the
 * person's id, the logged-in user's id and a 1-based page number, then merges the parsed posts
 * into the base class's dataList: on refresh they replace the list, otherwise they are appended.
 * Single posts are updated through EventBus events or onActivityResult, and taps on the header
 * open other pages or a contact dialog.
 */
package com.zenmeza.cn.activity.dynamic;

import de.greenrobot.event.EventBus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.common.NetPicShowActivity;
import com.zenmeza.cn.activity.setting.UserInfoDetailActivity;
import com.zenmeza.cn.adapter.DynamicListAdapter;
import com.zenmeza.cn.base.BasePuToListActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.dialog.ContactDialog;
import com.zenmeza.cn.entity.DialogEvent;
import com.zenmeza.cn.entity.Dynamic;
import com.zenmeza.cn.entity.DynamicRange;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.wukong.ChatLauncher;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 朋友圈个人
 */
public class DynamicRangePersonActivity extends BasePuToListActivity {
    @Bind(R.id.blank_view)
    View blankView;
    @Bind(R.id.tv_dynamic_range_person_info)
    TextView tvUserInfo;
    @Bind(R.id.tv_dynamic_range_person_name)
    TextView tvUserName;
    @Bind(R.id.iv_dynamic_range_personicon)
    ImageView userIcon;
    /**
     * Shown only when someone else's page has a phone number; tapping it opens the contact dialog.
     */
    @Bind(R.id.iv_icon_tele)
    TextView iv_icon_tele;
    /**
     * Holds the receiver fields of the person whose page this is; the header, the load task and
     * the reply and at-me pages all read it.
     */
    private DynamicRange dynamicRange;
    /**
     * Set to "1" when the person has a phone and "2" when not, and left unset on the user's own
     * page; bindUserInfo sets it and showContactDialog reads it.
     */
    private String callState;
    /**
     * Mirrors dynamicRange; passed to the profile page and to chat.
     */
    User user;
    /**
     * Stays null until the first successful load calls createAdapter.
     */
    private DynamicListAdapter adapter = null;
    /**
     * Created on first use and reused on later taps.
     */
    ContactDialog contactDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered so that onEventMainThread receives posted Dynamic updates; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
        dynamicRange = (DynamicRange) getIntent().getSerializableExtra("bean");
        user = (User) getIntent().getSerializableExtra("user");
        if (dynamicRange != null && user == null) {

        }
        // With only a User, a DynamicRange is built from its fields: a user named "Li" in "Sales"
        // becomes a range whose receiver name is "Li" and whose department is "Sales". Every other
        // case reads dynamicRange, so at least one of the two extras must be present.
        if (user != null && dynamicRange == null) {
            dynamicRange = new DynamicRange();
            dynamicRange.setReceiverDepartName(user.getDepartName());
            dynamicRange.setReceiverName(user.getUserName());
            dynamicRange.setReceiverPhone(user.getPhone());
            dynamicRange.setReceiverPost(user.getPost());
            dynamicRange.setReceiverPhoto(user.getMinPhoto());
            dynamicRange.setUserId(user.getUserId());
        } else {
            // Sex and email are copied only into a newly built User; a passed-in User keeps its
            // own.
            if (user == null) {
                user = new User();
                user.setSex(dynamicRange.getReceiverSex());
                user.setEmail(dynamicRange.getReceiverEmail());
            }
            user.setDepartName(dynamicRange.getReceiverDepartName());
            user.setUserName(dynamicRange.getReceiverName());
            user.setPhone(dynamicRange.getReceiverPhone());
            user.setPost(dynamicRange.getReceiverPost());
            user.setMinPhoto(dynamicRange.getReceiverPhoto());
            // Only one receiver photo exists, so the small and large photo both get it.
            user.setMaxPhoto(dynamicRange.getReceiverPhoto());
            user.setUserId(dynamicRange.getUserId());
        }
        // The header must be filled before loading, because the load task reads dynamicRange's
        // user id.
        bindUserInfo();
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The match uses Dynamic's equals, and only the first equal item is replaced; the list is
     * redrawn whether or not one matched.
     */
    public void onEventMainThread(Dynamic dynamic) {
        if (dataList.contains(dynamic)) {
            dataList.set(dataList.indexOf(dynamic), dynamic);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void loadData() {
        new DynamicLoadTask().execute();
    }

    private void bindUserInfo() {
        tvUserName.setText(dynamicRange.getReceiverName());
        String receiverDepartName = dynamicRange.getReceiverDepartName();
        String receiverPost = dynamicRange.getReceiverPost();
        String receiverPhone = dynamicRange.getReceiverPhone();
        // Department "Sales" with post "Manager" shows "Sales-Manager"; if only one of them is
        // non-empty, only that one shows; if both are empty, the text is cleared.
        if (StringUtil.isNotEmpty((Object) receiverDepartName) && StringUtil.isNotEmpty((Object) receiverPost)) {
            tvUserInfo.setText(dynamicRange.getReceiverDepartName() + "-" + dynamicRange.getReceiverPost());
        } else if (StringUtil.isNotEmpty((Object) receiverDepartName) && StringUtil.isEmpty((Object) receiverPost)) {
            tvUserInfo.setText(receiverDepartName);
        } else if (StringUtil.isEmpty((Object) receiverDepartName) && StringUtil.isNotEmpty((Object) receiverPost)) {
            tvUserInfo.setText(receiverPost);
        } else {
            tvUserInfo.setText("");
        }
        // The page owner's id is compared with the logged-in user's id from the cache; on the
        // user's own page the phone icon and spacer hide and callState stays unset.
        User user = UserCache.getUser(this);
        if (dynamicRange.getUserId().equals(user.getUserId())) {
            iv_icon_tele.setVisibility(View.GONE);
            blankView.setVisibility(View.GONE);
        } else {
            // Only a phone number that is neither null nor "" shows the phone icon and allows
            // calls.
            if (receiverPhone != null && !"".equals(receiverPhone)) {
                iv_icon_tele.setVisibility(View.VISIBLE);
                blankView.setVisibility(View.VISIBLE);
                callState = "1";
            } else {
                iv_icon_tele.setVisibility(View.GONE);
                blankView.setVisibility(View.GONE);
                callState = "2";
            }
        }
        // The stored photo path is turned into a full URL before it is loaded into the avatar.
        ImageLoaderHelper.loadHeadImage(DynamicRangePersonActivity.this, AppConstants.ApiUrlBuilder.buildApiUrl(dynamicRange.getReceiverPhoto()), userIcon);
        // The listener passes the callState that is current at tap time.
        iv_icon_tele.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContactDialog(dynamicRange, callState);
            }
        });
    }

    @Override
    public BaseAdapter createAdapter() {
        // The adapter wraps the shared dataList, so list changes appear once notifyDataSetChanged
        // runs.
        adapter = new DynamicListAdapter(DynamicRangePersonActivity.this, dataList);
        return adapter;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_dynamic_range_person;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
    }

    /**
     * The binder routes all four views here, and the view id picks the action.
     */
    @OnClick({R.id.iv_dynamic_range_personicon, R.id.tv_info, R.id.tv_dynamic_range_workreply, R.id.tv_dynamic_range_workat})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_dynamic_range_personicon:// 点击图片
                NetPicShowActivity.startSingle(context, dynamicRange.getReceiverPhoto());
                break;
            // 个人信息
            case R.id.tv_info:
                Intent intents = new Intent(this, UserInfoDetailActivity.class);
                // Passes the merged user, so the profile page sees the fields copied from
                // dynamicRange.
                intents.putExtra("bean", user);
                startActivity(intents);
                break;
            // 回复留言的动态
            case R.id.tv_dynamic_range_workreply:
                Intent replyIntent = new Intent(this, DynamicPersonReplyActivity.class);
                replyIntent.putExtra("bean", dynamicRange);
                startActivity(replyIntent);
                break;
            // 圈子@我
            case R.id.tv_dynamic_range_workat:
                Intent dynamicRangeIntent = new Intent(this, DynamicRangePersonAtmineActivity.class);
                dynamicRangeIntent.putExtra("bean", dynamicRange);
                startActivity(dynamicRangeIntent);
                break;
        }
    }

    /**
     * The dialog is anchored at the bottom and closes on an outside tap. A state of "1" shows the
     * call and SMS buttons; any other value hides them. The button listener is set again on every
     * call, replacing the previous one.
     */
    private void showContactDialog(final DynamicRange dynamicRange, String state) {
        if (contactDialog == null) {
            contactDialog = new ContactDialog(this, R.style.popup_dialog_style);
        }
        Window window = contactDialog.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager manage = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        window.setWindowManager(manage, null, null);
        contactDialog.setCanceledOnTouchOutside(true);
        window.setWindowAnimations(R.style.ContactAnimationPreview);
        contactDialog.show();
        // The number is set after show, together with the button visibility below.
        contactDialog.setPhoneNumber(dynamicRange.getReceiverPhone());
        if ("1".equals(state)) {
            contactDialog.findViewById(R.id.contact_dialog_call).setVisibility(View.VISIBLE);
            contactDialog.findViewById(R.id.contact_dialog_message).setVisibility(View.VISIBLE);
        } else {
            contactDialog.findViewById(R.id.contact_dialog_call).setVisibility(View.GONE);
            contactDialog.findViewById(R.id.contact_dialog_message).setVisibility(View.GONE);
        }
        View.OnClickListener dialogOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.contact_dialog_wechat:
                        // Chat uses the merged user built in onCreate.
                        ChatLauncher.startChat(DynamicRangePersonActivity.this, user);
                        contactDialog.dismiss();
                        break;
                    case R.id.contact_dialog_user_trend:
                        contactDialog.dismiss();
                        break;
                    case R.id.contact_dialog_call:
                        Intent intent = new Intent();
                        // ACTION_DIAL opens the dialer with the number filled in; it does not
                        // place the call.
                        intent.setAction(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + dynamicRange.getReceiverPhone()));
                        startActivity(intent);
                        contactDialog.dismiss();
                        break;
                    case R.id.contact_dialog_message:
                        Intent intent1 = new Intent();
                        // SENDTO with an smsto: URI opens a messaging app addressed to the number.
                        intent1.setAction(Intent.ACTION_SENDTO);
                        intent1.setData(Uri.parse("smsto:" + dynamicRange.getReceiverPhone()));
                        startActivity(intent1);
                        contactDialog.dismiss();
                        break;
                    case R.id.contact_dialog_cancel:
                        contactDialog.dismiss();
                        break;
                }
            }
        };
        contactDialog.setButtonClickListener(dialogOnClickListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are handled only when OK. Request codes 1 and 2 carry an edited post under
        // "bean": the list item with the same dynId is replaced, then removed if "isDelete" is
        // true. Other codes are forwarded as a DialogEvent to EventBus subscribers.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1 || requestCode == 2) {
                Dynamic dynamics = (Dynamic) data.getSerializableExtra("bean");
                if (dynamics != null) {
                    for (int i = 0; i < dataList.size(); i++) {
                        if (((Dynamic) dataList.get(i)).getDynId().equals(dynamics.getDynId())) {
                            dataList.set(i, dynamics);
                            break;
                        }
                    }
                    //判断是否需要删除
                    boolean isDelete = data.getBooleanExtra("isDelete", false);
                    // The second scan matches by dynId again, so a deleted post goes away even
                    // though it was just replaced.
                    if (isDelete) {
                        for (int i = 0; i < dataList.size(); i++) {
                            if (((Dynamic) dataList.get(i)).getDynId().equals(dynamics.getDynId())) {
                                dataList.remove(i);
                                break;
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            } else {
                EventBus.getDefault().post(new DialogEvent(requestCode, resultCode, data));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The request runs off the main thread, and handleResponse runs on the main thread with the
     * raw response.
     */
    public class DynamicLoadTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            String result = fetchDynamicPage(arg0);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            handleResponse(result);

        }

        protected String fetchDynamicPage(Void... params) {
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("userId", "" + dynamicRange.getUserId()));
            User user = UserCache.getUser(DynamicRangePersonActivity.this);
            param.add(new BasicNameValuePair("loginUserId", user.getUserId()));
            // Pages hold 10 posts. A refresh asks for page 1; otherwise the page is size / 10 + 1,
            // so with 20 posts loaded, pageNo is 3.
            int currentPage = isRefresh ? 0 : dataList.size() / 10;
            param.add(new BasicNameValuePair("pageNo", String.valueOf(currentPage + 1)));

            String url = ApiUrls.dynamicMyCreateListCopy;
            String result = ApiClient.postRequest(url, param);

            return result;
        }

        protected void handleResponse(String result) {
            try {
                // If the response code check fails, the list is left untouched and onLoadComplete
                // is not called.
                boolean flag = SessionManager.getInstance().handleResponseCode(context, result);
                if (flag) {
                    List<Dynamic> dynamicList = new ArrayList<Dynamic>();
                    JSONObject jsonObject = new JSONObject(result);
                    // "records" holds the posts as a JSON string, which is handed to the parser.
                    String jsonArray = jsonObject.getString("records");
                    dynamicList = JsonParser.getInstance().parseDynamics(jsonArray);
                    if (dynamicList != null && dynamicList.size() > 0) {
                        // A page with fewer than 10 posts ends paging; a full page of 10 assumes
                        // more may follow; an empty or null result ends paging.
                        if (dynamicList.size() < 10) {
                            hasMoreData = false;
                        } else {
                            hasMoreData = true;
                        }
                    } else {
                        hasMoreData = false;
                    }
                    // On refresh the list is cleared first, so page 1 replaces the old posts.
                    if (isRefresh) {
                        dataList.clear();
                    }
                    dataList.addAll(dynamicList);
                    // With no posts, "暂无数据" is shown and the list is hidden; otherwise the list is
                    // shown and the message hidden.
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
                    // The first successful load creates the adapter and attaches it; later loads
                    // only redraw, and a refresh also scrolls to the top.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                        if (isRefresh) {
                            listView.setSelection(0);//刷新到顶部
                        }
                    } else {
                        listView.setAdapter(createAdapter());
                    }
                    onLoadComplete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }
    }
}
