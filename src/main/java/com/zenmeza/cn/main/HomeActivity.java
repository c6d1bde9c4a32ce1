/*
 * Hosts the main screen, where a radio group switches between two fragments declared in the layout
 * and a title button opens GroupUserSelectActivity. A floating action menu shows up to four
 * shortcuts read from MenuInfoDao, plus a fixed fifth entry labelled 设置. The menu is built in
 * onCreate and built again when the activity started for request 1 returns RESULT_OK. On each
 * resume where the network check passes, a background task fetches user data for userId and
 * upserts the parsed users through UserDao. onPause and touch dispatch close the menu when it is
 * open.
 */
package com.zenmeza.cn.main;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.GroupUserSelectActivity;
import com.zenmeza.cn.activity.NewSignInActivity;
import com.zenmeza.cn.activity.business.AddBusinessActivity;
import com.zenmeza.cn.activity.contact.AddContactActivity;
import com.zenmeza.cn.activity.custom.AddCustomActivity;
import com.zenmeza.cn.activity.dynamic.DynamicApplyActivity;
import com.zenmeza.cn.activity.order.AddAgreementActivity;
import com.zenmeza.cn.activity.order.AddHuikuanMPlanActivity;
import com.zenmeza.cn.activity.order.AddHuikuanMRecordActivity;
import com.zenmeza.cn.activity.order.AddOrderActivity;
import com.zenmeza.cn.activity.sales.PromotionApplyActivity;
import com.zenmeza.cn.activity.schedule.ScheduleApplyActivity;
import com.zenmeza.cn.activity.secret.PublishSecretActiviy;
import com.zenmeza.cn.activity.workreport.AddWorkReportActivity;
import com.zenmeza.cn.base.BaseNoSwipeBackActivity;
import com.zenmeza.cn.database.MenuInfoDao;
import com.zenmeza.cn.database.UserDao;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.menu.MenuItem2;
import com.zenmeza.cn.menu.MenuListActivity;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.wukong.screen.DensityUtil;

import java.util.List;

/**
 * Implements OnCheckedChangeListener so that the radio group reports tab changes to
 * onCheckedChanged.
 */
public class HomeActivity extends BaseNoSwipeBackActivity implements RadioGroup.OnCheckedChangeListener{

    @Bind(R.id.radioGroup)
    RadioGroup radioGroup;

    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    /**
     * Index 0 holds session_fragment and index 1 holds new_statistical, and onCheckedChanged
     * relies on this order to match btn1 and btn2.
     */
    private Fragment[] fragments;

    @Bind(R.id.title_wechat_add_btn)
    ImageView titleWechatAddBtn;

    /**
     * Reassigned on every loadMenuItems call, and null until the first build, which onPause and
     * dispatchTouchEvent check for.
     */
    private FloatingActionMenu floatingMenu;
    private FloatingActionButton menuButton;
    MenuInfoDao menuProvider;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);
        // Binding must come before the next line, because radioGroup stays null until the
        // generated binder fills it.
        ButterKnife.bind(this);

        radioGroup.setOnCheckedChangeListener(this);

        fragments = new Fragment[2];

        fragmentManager = getSupportFragmentManager();
        // Both fragments come from the inflated layout rather than being added here, so they
        // already exist and only their visibility is switched.
        fragments[0] = fragmentManager.findFragmentById(R.id.session_fragment);
        fragments[1] = fragmentManager.findFragmentById(R.id.new_statistical);

        // Both are hidden and the first is shown in a single commit, so the screen starts on index
        // 0.
        fragmentTransaction = fragmentManager.beginTransaction()
                .hide(fragments[0])
                .hide(fragments[1]);

        fragmentTransaction.show(fragments[0]).commit();

        menuProvider = MenuInfoDao.getInstance(this);
        loadMenuItems();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, not only the first, so users are fetched again each time the
        // screen comes back. Nothing starts when the check returns false.
        if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
            // Passing a String[] to the raw execute(Object...) makes that array the params itself,
            // which is why doInBackground can cast params to String[].
            new SyncUsersTask().execute(new String[]{userId});
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each switch starts with both fragments hidden and then shows one. An id other than btn1
        // or btn2 leaves the transaction uncommitted, so nothing changes on screen.
        fragmentTransaction = fragmentManager.beginTransaction()
                .hide(fragments[0])
                .hide(fragments[1]);
        if(checkedId == R.id.btn1){
            // The title add button is visible only while the first fragment is shown.
            titleWechatAddBtn.setVisibility(View.VISIBLE);
            fragmentTransaction.show(fragments[0]).commit();
        }else if(checkedId == R.id.btn2){
            titleWechatAddBtn.setVisibility(View.GONE);
            fragmentTransaction.show(fragments[1]).commit();
        }
    }

    /**
     * Wired by the generated HomeActivity$$ViewBinder through a debouncing listener, and the
     * switch limits the action to the title button's id.
     */
    @OnClick({R.id.title_wechat_add_btn})
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_wechat_add_btn: {
                Intent intent = new Intent(context, GroupUserSelectActivity.class);
                // select_type is passed as the string "0", not as an int.
                intent.putExtra("select_type", "0");
                startActivity(intent);
                break;
            }
        }
    }

    /**
     * 构建悬浮操作菜单
     */
    public void loadMenuItems() {
        // The first four entries fill the four shortcut slots in order. A null list, or one with
        // fewer than four items, leaves the remaining slots as items with an empty name, which the
        // click listener ignores except for closing the menu. For example, a list of two gives
        // slots 3 and 4 blank labels.
        List<MenuItem2> productLines = menuProvider.getMenusOfType1(userId);
        MenuItem2 item1;
        if (productLines != null&&productLines.size()>0) {
            item1 = productLines.get(0);
        } else {
            item1 = new MenuItem2("");
        }

        MenuItem2 item2;
        if (productLines != null&&productLines.size()>1) {
            item2 = productLines.get(1);
        } else {
            item2 = new MenuItem2("");
        }

        MenuItem2 item3;
        if (productLines != null&&productLines.size()>2) {
            item3 = productLines.get(2);
        } else {
            item3 = new MenuItem2("");
        }

        MenuItem2 item4;
        if (productLines != null&&productLines.size()>3) {
            item4 = productLines.get(3);
        } else {
            item4 = new MenuItem2("");
        }

        // The state listener below rotates this same icon view, so it is captured as final.
        final ImageView icon = new ImageView(this);

        icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_new));

        menuButton = new FloatingActionButton.Builder(this)
                .setContentView(icon)
                .setBackgroundDrawable(R.drawable.button_action_menu_ce_selector)
                .build();

        // Each of the five sub-buttons gets its own builder so that each can carry a different
        // background drawable.
        SubActionButton.Builder rLSubBuilder = new SubActionButton.Builder(this);
        SubActionButton.Builder rLSubBuilder2 = new SubActionButton.Builder(this);
        SubActionButton.Builder rLSubBuilder3 = new SubActionButton.Builder(this);
        SubActionButton.Builder rLSubBuilder4 = new SubActionButton.Builder(this);
        SubActionButton.Builder rLSubBuilder5 = new SubActionButton.Builder(this);

        TextView fabIconNew = new TextView(this);
        fabIconNew.setText(item1.getName());
        fabIconNew.setTextColor(getResources().getColor(R.color.white));
        fabIconNew.setTextSize(13f);
        fabIconNew.setGravity(Gravity.CENTER);
        rLSubBuilder.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_action_menu_one_selector));
        SubActionButton rightLowerButton = rLSubBuilder.setContentView(fabIconNew).build();
        rightLowerButton.setOnClickListener(new MenuItemClickListener(item1));

        TextView fabIconNew2 = new TextView(this);
        fabIconNew2.setText(item2.getName());
        fabIconNew2.setTextColor(getResources().getColor(R.color.white));
        fabIconNew2.setTextSize(13f);
        fabIconNew2.setGravity(Gravity.CENTER);
        rLSubBuilder2.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_action_menu_two_selector));
        SubActionButton rightLowerButton2 = rLSubBuilder2.setContentView(fabIconNew2).build();
        rightLowerButton2.setOnClickListener(new MenuItemClickListener(item2));

        TextView fabIconNew3 = new TextView(this);
        fabIconNew3.setText(item3.getName());
        fabIconNew3.setTextColor(getResources().getColor(R.color.white));
        fabIconNew3.setTextSize(13f);
        fabIconNew3.setGravity(Gravity.CENTER);
        rLSubBuilder3.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_action_menu_three_selector));
        SubActionButton rightLowerButton3 = rLSubBuilder3.setContentView(fabIconNew3).build();
        rightLowerButton3.setOnClickListener(new MenuItemClickListener(item3));

        TextView fabIconNew4 = new TextView(this);
        fabIconNew4.setText(item4.getName());
        fabIconNew4.setTextColor(getResources().getColor(R.color.white));
        fabIconNew4.setTextSize(13f);
        fabIconNew4.setGravity(Gravity.CENTER);
        rLSubBuilder4.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_action_menu_four_selector));
        SubActionButton rightLowerButton4 = rLSubBuilder4.setContentView(fabIconNew4).build();
        rightLowerButton4.setOnClickListener(new MenuItemClickListener(item4));

        TextView fabIconNew5 = new TextView(this);
        fabIconNew5.setText("设置");
        fabIconNew5.setTextColor(getResources().getColor(R.color.white));
        fabIconNew5.setTextSize(13f);
        fabIconNew5.setGravity(Gravity.CENTER);
        rLSubBuilder5.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_action_menu_five_selector));
        SubActionButton rightLowerButton5 = rLSubBuilder5.setContentView(fabIconNew5).build();
        // The fifth entry is built here with the fixed name the listener checks first, so the
        // settings screen stays reachable whatever the stored menu holds.
        MenuItem2 item5 = new MenuItem2();
        item5.setName("设置");
        rightLowerButton5.setOnClickListener(new MenuItemClickListener(item5));

        // All five sub-buttons are 52 dp square and sit on a 140 dp radius, spread over the 100
        // degree arc from 175 to 275 degrees.
        floatingMenu = new FloatingActionMenu.Builder(this)
                .addSubActionView(rightLowerButton, DensityUtil.dpToPx(52f),DensityUtil.dpToPx(52f))
                .addSubActionView(rightLowerButton2,DensityUtil.dpToPx(52f),DensityUtil.dpToPx(52f))
                .addSubActionView(rightLowerButton3,DensityUtil.dpToPx(52f),DensityUtil.dpToPx(52f))
                .addSubActionView(rightLowerButton4,DensityUtil.dpToPx(52f),DensityUtil.dpToPx(52f))
                .addSubActionView(rightLowerButton5,DensityUtil.dpToPx(52f),DensityUtil.dpToPx(52f))
                .attachTo(menuButton)
                .setStartAngle(175)
                .setEndAngle(275)
                .setRadius(DensityUtil.dpToPx(140f))
                .build();

        floatingMenu.setStateChangeListener(new FloatingActionMenu.MenuStateChangeListener() {
            @Override
            public void onMenuOpened(FloatingActionMenu fabMenu) {
                // Setting the start rotation explicitly makes the animation run from 0 to 135
                // degrees, even if an earlier close animation was cut short.
                icon.setRotation(0);
                PropertyValuesHolder pvhR = PropertyValuesHolder.ofFloat(View.ROTATION, 135);
                ObjectAnimator.ofPropertyValuesHolder(icon, pvhR).start();

            }

            @Override
            public void onMenuClosed(FloatingActionMenu fabMenu) {
                // This mirrors onMenuOpened: the icon is forced to 135 degrees, then animated back
                // to 0.
                icon.setRotation(135);
                PropertyValuesHolder pvhR = PropertyValuesHolder.ofFloat(View.ROTATION, 0);
                ObjectAnimator.ofPropertyValuesHolder(icon, pvhR).start();

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(floatingMenu != null) {
            // Closing with animation here means the menu is no longer open when the activity comes
            // back.
            floatingMenu.close(true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only a finger-down is checked, so a touch outside closes an open menu once, at the start
        // of the gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (floatingMenu != null && isTouchOutside(menuButton, event)) {
                if (floatingMenu.isOpen()) {
                    floatingMenu.close(true);
                }
            }
        }
        // The event is always passed on, so closing the menu does not consume the touch that
        // caused it.
        return super.dispatchTouchEvent(event);
    }

    /**
     * Returns true when the event lies outside the view's rectangle stretched 100 px above and 100
     * px below it. A null view returns false.
     */
    private boolean isTouchOutside(View view, MotionEvent event) {
        if (view == null)
            return false;

        int coords[] = {0, 0};
        view.getLocationInWindow(coords);
        int x1 = coords[0];
        int y1 = coords[1] - 100;
        int x2 = coords[0] + view.getWidth();
        int y2 = y1 + view.getHeight() + 200;
        // For a 168 x 168 view at window position (900, 1700), x runs from 900 to 1068 and y from
        // 1600 to 1968. The comparisons are strict, so a point exactly on an edge counts as
        // outside.
        return !(event.getX() > x1 && event.getX() < x2 && event.getY() > y1 && event.getY() < y2);
    }

    /**
     * 悬浮菜单项点击事件
     */
    public class MenuItemClickListener implements View.OnClickListener {

        /**
         * The item's name picks the action on each click.
         */
        private MenuItem2 menuItem;

        public MenuItemClickListener(MenuItem2 menuItem) {
            this.menuItem = menuItem;
        }

        @Override
        public void onClick(View view) {
            String menuItemName = menuItem.getName();
            if(floatingMenu != null) {
                // The menu closes before any launch, so it also closes for names that match no
                // branch.
                floatingMenu.close(true);
            }

            // Only the fixed entry uses startActivityForResult, with request code 1, which
            // onActivityResult checks before rebuilding the menu.
            if(menuItemName.equals("设置")){
                Intent intent = new Intent(context, MenuListActivity.class);
                startActivityForResult(intent, 1);
            }else if(menuItemName.equals("新建客户")){
                startActivity(new Intent(context, AddCustomActivity.class));
            }else if(menuItemName.equals("新建联系人")){
                Intent intent_add_contact = new Intent(context, AddContactActivity.class);
                // Only this branch, the business branch and the order branch put extras on their
                // intents; the others start their screens without any.
                intent_add_contact.putExtra("userId", userId);
                startActivity(intent_add_contact);
            }else if(menuItemName.equals("新建商机")){
                Intent intent_add_business = new Intent(context, AddBusinessActivity.class);
                intent_add_business.putExtra("flagType", "0");
                startActivity(intent_add_business);
            }else if(menuItemName.equals("发布分享")){
                Intent intent = new Intent(context, DynamicApplyActivity.class);
                startActivity(intent);
            }else if(menuItemName.equals("移动签到")){
                Intent intent = new Intent(context, NewSignInActivity.class);
                startActivity(intent);
            }else if(menuItemName.equals("促销申请")){
                Intent intent = new Intent(context, PromotionApplyActivity.class);
                startActivity(intent);
            }else if(menuItemName.equals("新增日程")){
                Intent intent = new Intent(context, ScheduleApplyActivity.class);
                startActivity(intent);
            }else if(menuItemName.equals("新建密令")){
                Intent intent = new Intent(context, PublishSecretActiviy.class);
                startActivity(intent);
            }else if(menuItemName.equals("新增回款计划")){
                Intent intent = new Intent(context, AddHuikuanMPlanActivity.class);
                startActivity(intent);
            }else if(menuItemName.equals("新增回款记录")){
                Intent intent = new Intent(context, AddHuikuanMRecordActivity.class);
                startActivity(intent);
            }else if(menuItemName.equals("新建订单")){
                Intent intent = new Intent(context, AddOrderActivity.class);
                intent.putExtra("flag", "2");
                startActivity(intent);
            }else if(menuItemName.equals("新建合同")){
                Intent intent = new Intent(context, AddAgreementActivity.class);
                startActivity(intent);
            }else if(menuItemName.equals("写日报")){
                // The three report labels pass the codes 1, 3 and 2 to
                // AddWorkReportActivity.start, so the codes do not follow the order of the
                // branches.
                AddWorkReportActivity.start(context, 1);
            }else if(menuItemName.equals("写月报")){
                AddWorkReportActivity.start(context, 3);
            }else if(menuItemName.equals("写周报")){
                AddWorkReportActivity.start(context, 2);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK leaves the current menu as it is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1: {
                    // Rebuilding creates a new button and a new menu and replaces both fields.
                    loadMenuItems();
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * 联系人同步
     */
    private class SyncUsersTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            // Runs on a background thread, and the String[] cast matches the array that onResume
            // passes to execute.
            return resolveSessionId((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the main thread with the string that doInBackground returned.
            syncContacts((String) result);
        }

        protected String resolveSessionId(String... params) {
            // Only the first parameter is read, and onResume supplies userId there.
            String sessionId = params[0];
            return ApiRequests.fetchUserData(sessionId);
        }

        protected void syncContacts(String jsonResult) {
            // Users are parsed and stored only when handleResponseCode returns true for the
            // response; otherwise the result is dropped.
            if (SessionManager.getInstance().handleResponseCode(context, jsonResult)) {
                JsonParser parser = JsonParser.getInstance();
                List<User> users = parser.parseUsers(jsonResult);

                UserDao userProvider = UserDao.getInstance(context);
                // upsertAll receives the whole parsed list in a single call.
                userProvider.upsertAll(users);
            }
        }
    }
}
