/*
 * Hosts a three-page ViewPager kept in step with a three-button RadioGroup, and holds department,
 * scope and filter state that other classes can read through public getters. The search icon opens
 * a popup with two options. One loads the user's departments in a background task and lists them
 * in a bottom dialog. The other switches to scope 1. A dialog choice or the scope-1 option clears
 * the filters and rebuilds the pages. On the first resume, and on each resume after a count
 * response has arrived, a second task posts the user id and shows the returned plan count in a
 * badge. Back and destroy also clear the department and the filters.
 */
package com.zenmeza.cn.activity.visit;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.common.PublishWebViewActivity;
import com.zenmeza.cn.adapter.FragmentListPagerAdapter;
import com.zenmeza.cn.base.BaseBindActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.dialog.DepartDialog;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.entity.Depart;
import com.zenmeza.cn.fragment.VisitOrderListFragment;
import com.zenmeza.cn.fragment.VisitPlanFragment;
import com.zenmeza.cn.fragment.VisitPlanFragment2;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.interfaces.OnMyOrderCallBack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拜访主界面
 */

public class VisitPlanManageActivity extends BaseBindActivity implements RadioGroup.OnCheckedChangeListener, OnMyOrderCallBack {

    @Bind(R.id.visit_search)ImageView iv_search;
    @Bind(R.id.one)RadioButton btn1;
    @Bind(R.id.two)RadioButton btn2;
    @Bind(R.id.three)RadioButton btn3;
    @Bind(R.id.l_week) RadioGroup radioGroup;
    @Bind(R.id.pager) ViewPager mViewPager;
    @Bind(R.id.visitplancount)TextView tv_count;

    LinearLayout levelDepart;
    LinearLayout downDepart;
    View searchView;
    PopupWindow popupWindow;
    DepartDialog departDialog;
    Dialog loadingDialog;
    private Custom custom = null;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Department selection: null means all subordinates, set by the company row or a back press;
     * otherwise it holds the id chosen in the dialog or passed in through onArticleSelected.
     */
    public String selectedDepartId = null;
    public String ownDepartId = null;
    /**
     * Current page as the string "0", "1" or "2"; setupViewPager uses it to reopen the same page
     * after a rebuild.
     */
    private String selectedTab = "0";
    /**
     * Static, so it is not tied to one instance; it is set only when the starting intent carries a
     * Custom under "bean".
     */
    public static String customerId = null;
    public String filterName = null;
    public String filterCategory = null;
    public String filterStatus = null;
    /**
     * Sum of childUserNum over the last department load, passed to the department dialog.
     */
    int totalUserCount = 0;
    private List<Depart> departs;
    /**
     * Guards the count request: onResume clears it before starting the task and the result handler
     * sets it again, so a resume during a request starts no second one.
     */
    boolean shouldRefresh = true;
    /**
     * 0 after choosing the subordinate-department option, 1 after the own-department option; read
     * through getScope.
     */
    int scope = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_visitmanage;
    }

    @Override
    public void initViews() {
        departs = new ArrayList<>();
        // The popup content is inflated once here and reused each time the search icon builds a
        // new PopupWindow around it.
        searchView = getLayoutInflater().inflate(R.layout.layout_visit_search_right, null);
        ownDepartId = currentUser.getDepartId();
        custom = (Custom) getIntent().getSerializableExtra("bean");
        if (custom != null) {
            customerId = custom.getCustId();
        }
        radioGroup.setOnCheckedChangeListener(this);
        downDepart = (LinearLayout) searchView.findViewById(R.id.down_depart);
        levelDepart = (LinearLayout) searchView.findViewById(R.id.level_depart);
        setupViewPager();
        downDepart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Scope changes now, but the pages are rebuilt only after a department is picked
                // in the dialog.
                scope = 0;
                if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
                    new DepartListTask().execute();
                }
                // popupWindow is non-null here because these rows live in searchView, which is
                // shown only inside the popup that onClick creates.
                popupWindow.dismiss();
            }
        });

        levelDepart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                scope = 1;
                // Own-department scope needs no department list, so the filters are cleared and
                // the pages rebuilt at once.
                resetFilters();
                setupViewPager();
                popupWindow.dismiss();
                setTitleText("我的部门");
            }
        });
    }

    /**
     * Replaces the three pages with new fragment instances in a new adapter, then reopens the page
     * named by selectedTab and checks its button. The page order is VisitPlanFragment2,
     * VisitPlanFragment, VisitOrderListFragment, matching buttons one, two and three.
     */
    void setupViewPager() {
        // Clearing first keeps the list at exactly three entries across rebuilds.
        fragments.clear();
        VisitPlanFragment2 fragment3 = new VisitPlanFragment2();
        VisitPlanFragment fragment1 = new VisitPlanFragment();
        VisitOrderListFragment fragment2 = new VisitOrderListFragment();
        fragments.add(fragment3);
        fragments.add(fragment1);
        fragments.add(fragment2);
        FragmentListPagerAdapter mAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(),fragments);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setAddStatesFromChildren(false);
        mViewPager.setOnPageChangeListener(new PageChangeListener());
        mViewPager.setOffscreenPageLimit(0);
        if (selectedTab.equals("0")){
            mViewPager.setCurrentItem(0);
            btn1.setChecked(true);
        }else if (selectedTab.equals("1")){
            mViewPager.setCurrentItem(1);
            btn2.setChecked(true);
        }else if (selectedTab.equals("2")){
            mViewPager.setCurrentItem(2);
            btn3.setChecked(true);
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * A swipe to page n records n in selectedTab and clicks the matching button. The group's
         * listener then points the pager at the page it already shows. Positions outside 0 to 2
         * are ignored.
         */
        @Override
        public void onPageSelected(int arg0) {
            if(arg0 == 0) {
                selectedTab = "0";
                btn1.performClick();
            }else if(arg0 == 1){
                selectedTab = "1";
                btn2.performClick();
            }else if (arg0 == 2){
                selectedTab = "2";
                btn3.performClick();
            }
        }
    }
    /** 下拉菜单、我的拜访计划、帮助 */
    @Override
    @OnClick({R.id.visit_search,R.id.btn_visitrecord_plan,R.id.title_help})
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.title_help:
                PublishWebViewActivity.start(context,"拜访管理",getResources().getString(R.string.help_baifang));
                break;
            case R.id.visit_search:
                // A new PopupWindow is made on each tap, wrapping the same searchView and sized to
                // its content.
                popupWindow = new PopupWindow(searchView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                popupWindow.setFocusable(true);
                // A background drawable is what lets a focusable popup close on an outside touch
                // or the back key.
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                // Shown under the search icon, shifted 10 px right and 20 px up.
                popupWindow.showAsDropDown(iv_search, 10, -20);
                break;
            case R.id.btn_visitrecord_plan:
                startActivity(new Intent(context, MyPlanActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup dg, int position) {
        // The second argument is the checked button's id, not an index; each of the three ids maps
        // to tab 0, 1 or 2 and moves the pager there.
        if(position == R.id.one) {
            selectedTab = "0";
            btn1.setChecked(true);
            mViewPager.setCurrentItem(0);
        }else if(position == R.id.two) {
            selectedTab = "1";
            btn2.setChecked(true);
            mViewPager.setCurrentItem(1);
        }else if(position == R.id.three){
            selectedTab = "2";
            btn3.setChecked(true);
            mViewPager.setCurrentItem(2);
        }
    }

    /**
     * Loads the user's department list off the main thread. The loading dialog opens before the
     * request and is closed in the finally block after parsing.
     */
    private class DepartListTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... arg) {
            String result = null;
            try {
                // A failure is printed and yields null, which is then handed to the session check.
                result = ApiRequests.queryUserProfile(userId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = DialogManager.getInstance().showDialog(context);
        }

        @Override
        protected void onPostExecute(String result) {
            showDepartList(result);
        }

        protected void showDepartList(String result) {
            try {
                // handleResponseCode decides whether the response is usable; only then is it
                // parsed as a JSON array.
                boolean checkLogin = SessionManager.getInstance().handleResponseCode(context, result);
                if (checkLogin) {
                    JSONArray array = new JSONArray(result);
                    departs.clear();
                    resetFilters();
                    totalUserCount = 0;
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        Depart depart = new Depart();
                        depart.setId(object.getString("departId"));
                        depart.setName(object.getString("departName"));
                        depart.setChildUserNum(object.getString("childUserNum"));
                        // Example: departments with childUserNum "3" and "5" give totalUserCount
                        // 8.
                        totalUserCount += Integer.parseInt(object.getString("childUserNum"));
                        departs.add(depart);
                    }
                    Depart depart = new Depart();
                    depart.setName(currentUser.getCompName());
                    depart.setId(null);// 公司整体，ID置空
                    // A company row with a null id goes in front, so the dialog lists it at
                    // position 0; with the example the list becomes the company, then the two
                    // departments.
                    departs.add(0, depart);
                    showDepartDialog(departs, currentUser.getCompName(), totalUserCount);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        }
    }

    /**
     * Shows the department list in a bottom-anchored dialog and applies the chosen department. The
     * dialog is built on the first call and reused afterwards, so title and total reach only its
     * constructor.
     */
    private void showDepartDialog(List<Depart> departs, String title,int total) {
        if (departDialog == null) {
            departDialog = new DepartDialog(context, R.style.popup_dialog_style,title,total);
        }
        Window window = departDialog.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setWindowManager((WindowManager) getSystemService(Context.WINDOW_SERVICE), null, null);
        departDialog.setCanceledOnTouchOutside(true);
        window.setWindowAnimations(R.style.ContactAnimationPreview);
        departDialog.show();
        // The departs are set after show, and the item listener is replaced on every call.
        departDialog.setDeparts(departs);
        departDialog.setTitleText("下属所属部门");
        departDialog.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Depart depart = departDialog.getDepart(position);
                // Position 0 is the company row, so the selection is cleared to mean all
                // subordinates. Other rows use the department's id, and its name as the title.
                // Both branches clear the filters and rebuild the pages.
                if(position == 0){
                    setTitleText("所有下属");
                    selectedDepartId = null;
                    resetFilters();
                    setupViewPager();
                }else{
                    selectedDepartId = depart.getId();
                    setTitleText(depart.getName());
                    resetFilters();
                    setupViewPager();
                }
                departDialog.dismiss();
            }
        });
    }

    /**
     * 处理回调传来的数据
     */
    @Override
    public void onArticleSelected(String tab, String selectedPersonId) {
        // Only the tabs "0", "1" and "2" act; a null or other tab leaves state untouched. The id
        // passed in is stored as selectedDepartId and the pager moves, but the pages are not
        // rebuilt.
        if (tab != null && tab.equals("0")) {
            selectedDepartId = selectedPersonId;
            mViewPager.setCurrentItem(0);
        } else if (tab != null && tab.equals("1")) {
            selectedDepartId = selectedPersonId;
            mViewPager.setCurrentItem(1);
        } else if (tab != null && tab.equals("2")) {
            selectedDepartId = selectedPersonId;
            mViewPager.setCurrentItem(2);
        }
    }
    /**
     * Raw AsyncTask: the Object[] params are copied into a String[] for fetchVisitPlanCount, and
     * the Object result is cast back to String.
     */
    class VisitPlanCountTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchVisitPlanCount(Arrays.copyOf(params, params.length, String[].class));
        }
        @Override
        protected void onPostExecute(Object result) {
            showVisitPlanCount((String)result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        protected String fetchVisitPlanCount(String... params) {

            String str = null;
            List<NameValuePair> data = new ArrayList<>();
            // The user id is posted as the single form field.
            data.add(new BasicNameValuePair("userId", String.valueOf(userId)));
            try {
                str = ApiClient.postRequest(ApiUrls.customerManageSearchCrm, data);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return str;
        }

        protected void showVisitPlanCount(String str) {
            // Set first so the next resume can request again, even when the response fails the
            // check or cannot be parsed.
            shouldRefresh = true;
            boolean checkLogin = SessionManager.getInstance().handleResponseCode(context, str);
            try {
                if (checkLogin) {
                    JSONObject jsonObject = new JSONObject(str);
                    String count = jsonObject.getString("visitplanCount");
                    // Example: "150" shows "(99+)" and "7" shows "(7)"; "0" leaves the badge text
                    // unchanged.
                    if(!StringUtil.isEmpty((Object) count)&& Integer.parseInt(count) != 0){
                        if(Integer.parseInt(count)>99){
                            tv_count.setText("(99+)");
                        }else{
                            tv_count.setText("("+count+")");
                        }
                    }
                }
            }
            catch (Exception e) {

            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event of a press clears the department and the filters; the key then
        // goes on to the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
            selectedDepartId = null;
            resetFilters();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // shouldRefresh starts true, so the first resume fetches the count; later resumes fetch
        // only after the previous response has arrived.
        if (shouldRefresh) {
            shouldRefresh = false;
            if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
                new VisitPlanCountTask().execute();
            }
        }
    }

    @Override
    public void onDestroy() {
        // The shared department and filter state is cleared before the activity goes away.
        selectedDepartId = null;
        resetFilters();
        super.onDestroy();
    }

    /**
     * Clears the name, category and status filters; the department id and scope are left as they
     * are.
     */
    private void resetFilters() {
        setFilterName(null);
        setFilterCategory(null);
        setFilterStatus(null);
    }

    /**
     * Public getters and setters expose this state to other classes; getOwnDepartId returns the
     * user's own department read in initViews.
     */
    public String getSelectedDepartId() {
        return selectedDepartId;
    }

    public String getOwnDepartId() {
        return ownDepartId;
    }

    public int getScope() {
        return scope;
    }
    public String getFilterName() {
        return filterName;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public String getFilterCategory() {
        return filterCategory;
    }

    public void setFilterCategory(String filterCategory) {
        this.filterCategory = filterCategory;
    }

    public String getFilterStatus() {
        return filterStatus;
    }

    public void setFilterStatus(String filterStatus) {
        this.filterStatus = filterStatus;
    }
}
