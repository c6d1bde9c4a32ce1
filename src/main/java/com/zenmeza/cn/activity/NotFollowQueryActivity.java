/*
 * Lists customers, contacts or sales chances that have gone without follow-up for a chosen day
 * range, and queryFlag from the Intent picks which of the three. initViews sets up the range popup
 * and starts FollowDaysTask. Its result, with a fixed label entry added at the end, fills the
 * popup and at once starts the query task for the first range. Picking a range in the popup starts
 * the matching query again, and each query task switches the main list between its adapter and a
 * no-data message. Tapping a row opens that record's detail screen, and the letter hint view is
 * added to the window in onResume and removed in onPause.
 */
package com.zenmeza.cn.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.business.NewBussinessManageDetailActivity;
import com.zenmeza.cn.activity.contact.NewLinkManDetailActivity;
import com.zenmeza.cn.activity.custom.NewCustomManagerDetailActivity;
import com.zenmeza.cn.adapter.ChanceFollowTimeAdapter;
import com.zenmeza.cn.adapter.ContactFollowTimeAdapter;
import com.zenmeza.cn.adapter.CustomFollowTimeAdapter;
import com.zenmeza.cn.base.BaseBindActivity;
import com.zenmeza.cn.entity.Business;
import com.zenmeza.cn.entity.Contact;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.entity.CustomerFollowTime;
import com.zenmeza.cn.entity.FollowDays;
import com.zenmeza.cn.entity.noFollowTimeChance;
import com.zenmeza.cn.entity.noFollowTimeContact;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.JsonUtils;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.widget.SideBar;

import java.util.ArrayList;
import java.util.List;

public class NotFollowQueryActivity extends BaseBindActivity {

    @Bind(R.id.title)
    CheckedTextView title;
    @Bind(R.id.not_follow_listview)
    ListView notFollowListview;
    @Bind(R.id.contact_sideBar)
    SideBar contactSideBar;
    @Bind(R.id.tv_error)
	TextView tvError;

    private PopupWindow popupWindow;
	private View popupView;// popupWindow视图
    private ListView popupListView;
    /**
     * Day ranges shown in the popup; after FollowDaysTask it holds the server list plus one
     * appended label entry, and the code treats the last index as that label throughout.
     */
    private List<FollowDays> followDays = new ArrayList<FollowDays>();
    private String queryFlag;// 1 从未查询客户； 2 从未查询联系人； 3 从未查询销售机会
    private WindowManager windowManager = null;
    /**
     * Letter hint overlay handed to the SideBar; it lives in its own window rather than in the
     * layout.
     */
    TextView positionView;


    @Override
    public int getLayoutId() {
        return R.layout.activity_not_follow;
    }

	@Override
	public void initViews() {
		super.initViews();
        // queryFlag is compared only with the strings 1, 2 and 3; any other value loads no list
        // and opens no detail screen.
        queryFlag = getIntent().getStringExtra("flag");
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // 初始化Popwindow布局
        popupView = LayoutInflater.from(this).inflate(R.layout.nearcustom_pop, null);
        popupListView = (ListView) popupView.findViewById(R.id.lv);
        notFollowListview.setSelector(R.color.transparent);

        // 首字母提示视图
        positionView = (TextView) LayoutInflater.from(context).inflate(
                R.layout.list_position, null);
        // Starts hidden; the SideBar receives it through setTextView below.
        positionView.setVisibility(View.INVISIBLE);
       // When online the list is shown, with the letter side bar hidden only for chances; offline,
       // the title is set to the same label used for the appended last range, and an error message
       // replaces the list.
       if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {

            notFollowListview.setVisibility(View.VISIBLE);
            tvError.setVisibility(View.GONE);
           if ("3".equals(queryFlag))
               contactSideBar.setVisibility(View.GONE);
            else contactSideBar.setVisibility(View.VISIBLE);
           contactSideBar.setTextView(positionView);// 设置该字母首字母对话框
       } else {
           title.setText("从未跟进");
           contactSideBar.setVisibility(View.GONE);
           notFollowListview.setVisibility(View.GONE);
           tvError.setVisibility(View.VISIBLE);
           tvError.setText("请检查您的网络,重新加载");
        }

        // Created once here at wrap-content size; showPopup configures and shows it on each title
        // tap. After this, the range task starts if the device is online, and a network toast is
        // shown otherwise.
        popupWindow = new PopupWindow(popupView,
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        popupWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                title.setCheckMarkDrawable(R.drawable.ic_angle_down);
            }
        });
        // 加载未跟进天数选项
        if (NetworkUtil.getInstance().checkNetworkOrToast(this))
            new FollowDaysTask().execute();
        else
            ToastUtil.showToast(R.string.net_error);
        // 监听天数列表点击事件
        popupListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked FollowDays comes from the adapter, which holds the same list as
                // followDays.
                FollowDays followDay = ((FollowDays)parent.getItemAtPosition(position));
                // Only the appended last entry shows its range as it is; every other range gets
                // the suffix, matching FollowDaysAdapter.getView.
                if (position != followDays.size() - 1)
                    title.setText(followDay.range + "天未跟进");
                else title.setText(followDay.range);
                // Closing the popup also fires its dismiss listener, which turns the title arrow
                // back down.
                popupWindow.dismiss();
                // 根据天数加载列表
                if (NetworkUtil.getInstance().checkNetworkOrToast(NotFollowQueryActivity.this)) {
                    // The chosen range string is sent unchanged as the query parameter, and that
                    // includes the label text when the last entry is picked.
                    if ("1".equals(queryFlag))
                        new NotFollowCustomerTask().execute(followDay.range);
                    else if ("2".equals(queryFlag))
                        new NotFollowContactTask().execute(followDay.range);
                    else if ("3".equals(queryFlag))
                        new NotFollowChanceTask().execute(followDay.range);
                } else ToastUtil.showToast(R.string.net_error);
            }
        });

        // 监听列表点击事件
        notFollowListview.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each branch builds a new entity that holds only the record's id and passes it as
                // the bean extra to the matching detail screen.
                if ("1".equals(queryFlag)) {
                    // 跳转到客户详情页
                    CustomerFollowTime cust = (CustomerFollowTime) parent.getItemAtPosition(position);
                    Intent intent = new Intent(context, NewCustomManagerDetailActivity.class);
                    Custom custom = new Custom();
                    // The numeric customer id is turned into text because setCustId takes a
                    // String.
                    custom.setCustId(cust.custId + "");
                    intent.putExtra("bean", custom);
                    startActivity(intent);
                } else if ("2".equals(queryFlag)){
                    noFollowTimeContact contact = (noFollowTimeContact) parent.getItemAtPosition(position);
                    Contact contact1 = new Contact();
                    contact1.setContactId(contact.contactId);
                    Intent intent = new Intent(context, NewLinkManDetailActivity.class);
                    intent.putExtra("bean", contact1);
                    startActivity(intent);
                } else if ("3".equals(queryFlag)) {
                    noFollowTimeChance chance = (noFollowTimeChance) parent.getItemAtPosition(position);
                    Business business = new Business();
                    // The chance id goes through its string form into Long.parseLong, so a
                    // non-numeric value throws NumberFormatException here.
                    business.setChanceId(Long.parseLong("" +chance.chanceId));
                    Intent intent = new Intent(context, NewBussinessManageDetailActivity.class);
                    intent.putExtra("bean", business);
                    startActivity(intent);
                }
            }
        });
    }

    @OnClick(R.id.title)
    public void onClick() {
        // The arrow points up while the popup is open; both dismiss listeners turn it back down.
        title.setCheckMarkDrawable(R.drawable.ic_angle_up);
        showPopup();
    }



    @Override
    protected void onResume() {
        super.onResume();
        // The hint view is added as its own translucent window that takes neither focus nor
        // touches, so it floats over the list without blocking it.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        windowManager.addView(positionView, lp);
    }

    @Override
    public void onPause() {
        // onResume adds the view and this call removes it, so the two must stay paired; a view can
        // be added to the window manager only once at a time.
        if (positionView != null)
            windowManager.removeView(positionView);
        super.onPause();
    }

    private void showPopup() {
        // The popup takes focus and drops 30 pixels right of the title's left edge; its
        // transparent background and dismiss listener are set again on every show.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(title, 30, 0);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                title.setCheckMarkDrawable(R.drawable.ic_angle_down);
            }
        });
    }

    /**
     * Adapter for the range popup; each row keeps a tagged ItemHolder so a recycled row skips the
     * findViewById lookup.
     */
    public class FollowDaysAdapter extends BaseAdapter {
        private List<FollowDays> days;
        private Context context;
        public class ItemHolder {
            public TextView rangeView;// 天数显示textView
        }

        public FollowDaysAdapter(Context context, List<FollowDays> days) {
            this.days = days;
            this.context = context;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return days != null ? days.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return days.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_near_custom_adapter, null);
                holder = new ItemHolder();
                holder.rangeView = (TextView) convertView.findViewById(R.id.item_near_textView);
                convertView.setTag(holder);
            } else holder = (ItemHolder) convertView.getTag();

            FollowDays day = days.get(position);
            if (day != null) {
                // Example: with ranges 30 and 60 plus the appended label, the rows read 30天未跟进,
                // 60天未跟进 and the label alone.
                if (position != days.size() - 1)
                    holder.rangeView.setText(day.range + "天未跟进");
                else holder.rangeView.setText(day.range);
            }
            return convertView;
        }
    }

    /**
     * 查询数据
     */
    public class FollowDaysTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return fetchFollowDays(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showFollowDays(result);
        }

        protected String fetchFollowDays(String... paramsStrings) {
            // Runs on the background thread; requests the range list for the current userId and
            // returns the raw response text.
            return ApiRequests.queryFollowRangeList(userId);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog shown here is dismissed first thing in showFollowDays, whatever the
            // response.
            showProgressDialog("正在加载数据,请稍后...");
        }

        protected void showFollowDays(String result) {
            super.onPostExecute(result);
            dismissProgressDialog();
            try {
                // 返回值处理
                if (SessionManager.getInstance().handleResponseCode(context, result)) {
                    // Reached only when handleResponseCode accepts the response; the parsed list
                    // replaces followDays, and the label entry is appended as its last element.
                    followDays = (List<FollowDays>) JsonUtils.fromJson(result, new TypeToken<List<FollowDays>>() {}.getType());
                    FollowDays day = new FollowDays();
                    day.range = "从未跟进";
                    followDays.add(day);
                    FollowDaysAdapter adapter = new FollowDaysAdapter(context, followDays);
                    popupListView.setAdapter(adapter);
                    // A size of one means the server sent no ranges, so only the label exists and
                    // the title shows it without the suffix; the range of the first entry then
                    // drives the first query.
                    if (followDays.size() == 1)
                        title.setText(followDays.get(0).range);
                    else
                        title.setText(followDays.get(0).range + "天未跟进");
                    // 根据天数加载列表
                    if ("1".equals(queryFlag)) {
                        new NotFollowCustomerTask().execute(followDays.get(0).range);
                    } else if ("2".equals(queryFlag))
                        new NotFollowContactTask().execute(followDays.get(0).range);
                    else if ("3".equals(queryFlag))
                        new NotFollowChanceTask().execute(followDays.get(0).range);
                }
            } catch (Exception e) {
                // Any exception while parsing or binding the ranges is caught and printed here.
                e.printStackTrace();
            }
        }
    }

    /**
     * 查询从未跟进数据
     */
    public class NotFollowCustomerTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return fetchCustomerData(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showCustomerData(result);
        }

        protected String fetchCustomerData(String... paramsStrings) {
            // params[0] is the selected range string; the request runs on the background thread
            // with the current userId.
            return ApiRequests.queryNoFollowCustomers(userId, paramsStrings[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("正在加载数据,请稍后...");
        }

        /**
         * The three query tasks share this shape: dismiss the progress dialog, let
         * handleResponseCode accept or handle the response, then parse a list and show it or a
         * no-data message. A rejected response leaves the screen as it was.
         */
        protected void showCustomerData(String result) {
            super.onPostExecute(result);
            dismissProgressDialog();
            // 返回值处理
            if (SessionManager.getInstance().handleResponseCode(context, result)) {
                List<CustomerFollowTime> mCustomerTimes = (List<CustomerFollowTime>) JsonUtils.fromJson(result, new TypeToken<List<CustomerFollowTime>>() {}.getType());
                // 设置适配器
                if (mCustomerTimes != null && mCustomerTimes.size() > 0 && notFollowListview != null) {
                    CustomFollowTimeAdapter adapter = new CustomFollowTimeAdapter(context, mCustomerTimes);
                    notFollowListview.setAdapter(adapter);
                    contactSideBar.setVisibility(View.VISIBLE);
                    // The side bar is pointed at the list after the new adapter is set.
                    contactSideBar.setListView(notFollowListview);// 设置listview
                    notFollowListview.setVisibility(View.VISIBLE);
                    tvError.setVisibility(View.GONE);
                } else {
                    notFollowListview.setVisibility(View.GONE);
                    tvError.setText("暂无数据");
                    tvError.setVisibility(View.VISIBLE);
                    contactSideBar.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 查询从未跟进数据
     */
    public class NotFollowContactTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return fetchContactData(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showContactData(result);
        }

        protected String fetchContactData(String... paramsStrings) {
            // Same request as the customer query, but for contacts in the selected range.
            return ApiRequests.queryNoFollowContacts(userId, paramsStrings[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("正在加载数据，请稍后...");
        }

        /**
         * Mirrors showCustomerData with ContactFollowTimeAdapter, including showing or hiding the
         * side bar.
         */
        protected void showContactData(String result) {
            super.onPostExecute(result);
            dismissProgressDialog();
            // 返回值处理
            if (SessionManager.getInstance().handleResponseCode(context, result)) {
                List<noFollowTimeContact> contactList = (List<noFollowTimeContact>) JsonUtils.fromJson(result, new TypeToken<List<noFollowTimeContact>>() {}.getType());
                // 设置适配器
                if (contactList != null && contactList.size() > 0 && notFollowListview != null) {
                    ContactFollowTimeAdapter adapter = new ContactFollowTimeAdapter(context, contactList);
                    notFollowListview.setAdapter(adapter);
                    contactSideBar.setVisibility(View.VISIBLE);
                    contactSideBar.setListView(notFollowListview);// 设置listview
                    notFollowListview.setVisibility(View.VISIBLE);
                    tvError.setVisibility(View.GONE);
                } else {
                    notFollowListview.setVisibility(View.GONE);
                    tvError.setText("暂无数据");
                    tvError.setVisibility(View.VISIBLE);
                    contactSideBar.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 查询从未跟进数据
     */
    public class NotFollowChanceTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return fetchChanceData(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showChanceData(result);
        }

        protected String fetchChanceData(String... paramsStrings) {
            return ApiRequests.queryNoFollowChances(userId, paramsStrings[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("正在加载数据，请稍后...");
        }

        protected void showChanceData(String result) {
            super.onPostExecute(result);
            dismissProgressDialog();
            // 返回值处理
            if (SessionManager.getInstance().handleResponseCode(context, result)) {
                List<noFollowTimeChance> chanceList = (List<noFollowTimeChance>) JsonUtils.fromJson(result, new TypeToken<List<noFollowTimeChance>>() {}.getType());
                // 设置适配器
                if (chanceList != null && chanceList.size() > 0 && notFollowListview != null) {
                    // The chance branch never touches the side bar, which initViews hides when
                    // queryFlag is 3.
                    ChanceFollowTimeAdapter adapter = new ChanceFollowTimeAdapter(context, chanceList);
                    notFollowListview.setAdapter(adapter);
                    notFollowListview.setVisibility(View.VISIBLE);
                    tvError.setVisibility(View.GONE);
                } else {
                    notFollowListview.setVisibility(View.GONE);
                    tvError.setText("暂无数据");
                    tvError.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
