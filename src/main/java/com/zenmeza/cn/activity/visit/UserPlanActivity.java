/*
 * Shows one user's visit plan for a chosen date, both as a two-page pager of unvisited and visited
 * customers and as numbered map markers. initViews reads the user id, name and date from the
 * intent and calls loadPlans, which fetches and parses the plan on a worker thread and posts the
 * parsed list to messageHandler with what 0. On the main thread, the handler keeps every entry
 * whose state is not "-1" in the static visitCustomList, rebuilds the pager and redraws one marker
 * per entry. The switch button's label records whether the map container is showing, and a back
 * press hides the map before it closes the activity.
 */
package com.zenmeza.cn.activity.visit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.zenmeza.cn.R;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.activity.custom.NewCustomManagerDetailActivity;
import com.zenmeza.cn.adapter.CustomAdapter;
import com.zenmeza.cn.adapter.FragmentListPagerAdapter;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.fragment.VisitedCustomerFragment;
import com.zenmeza.cn.fragment.UnvisitedCustomerFragment;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.ImageUtils2;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.interfaces.OnMyOrderCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户拜访计划
 */
public class UserPlanActivity extends BaseActivity implements AMap.InfoWindowAdapter,OnMyOrderCallBack {

    /**
     * Static, so it outlives this instance and is overwritten by the next one; initViews sets it
     * from the "userId" extra, and the loader thread sends it with the plan query.
     */
    public static String planUserId = null;
    private MapView mapView;
    /**
     * Refilled by messageHandler after each load; the list adapter is built over this same list
     * object, and the switch button only opens the map when it is non-empty.
     */
    public static   List<Custom> visitCustomList = new ArrayList<Custom>();
    CustomAdapter adapter = null;
    TextView titleView = null;
    private String userName = null;
    private LoadingDialog loadingDialog = null;
    private Button switchButton = null;
    private RadioGroup visitRadioGroup = null;
    private RadioButton haveVisitedRadio = null;
    private RadioButton notVisitRadio = null;
    private ViewPager pager = null;
    private  ArrayList<Fragment> fragments = new ArrayList<Fragment>() ;
    public static String today = null;
    /**
     * Set from the "dateTime" extra; it is the date sent with the plan query and the date compared
     * with today before a customer can be opened.
     */
    private static String dateTime = null;// 制定时间
    private AMap aMap = null;
    /**
     * Holds only the icon made for the last marker in the handler's loop, which is the one
     * onDestroy recycles.
     */
    BitmapDescriptor markerIcon = null;
    /**
     * Set in onDestroy so that a load result posted after that point is ignored by messageHandler.
     */
    private boolean destroyed = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userplan);
        mapView = (MapView) findViewById(R.id.mapView);// 地图控件
        // 必须要写
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        // getMap must come after mapView.onCreate, and initViews registers its listeners on this
        // aMap, so the call order here matters.
        aMap = mapView.getMap();
        initBackButton();
        initViews();
    }
    @SuppressWarnings("deprecation")
    void initViews() {
        Intent intent = getIntent();
        planUserId = intent.getStringExtra("userId");
        userName = intent.getStringExtra("userName");
        dateTime = intent.getStringExtra("dateTime");
        switchButton = (Button) findViewById(R.id.rank);
        switchButton.setText("地图");
        switchButton.setVisibility(View.VISIBLE);
        switchButton.setOnClickListener(this);
        // The adapter is given visitCustomList itself, which is why the handler calls
        // notifyDataSetChanged on it after refilling that list.
        this.adapter = new CustomAdapter(UserPlanActivity.this, visitCustomList,1);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText("当天拜访计划(" + userName + ")");
        visitRadioGroup = (RadioGroup) findViewById(R.id.rg_visit);
        visitRadioGroup.setOnCheckedChangeListener(checkedChangeListener);
        notVisitRadio = (RadioButton) findViewById(R.id.rb_notvisit);// 未拜访
        haveVisitedRadio = (RadioButton) findViewById(R.id.rb_havevisited);// 已拜访
        pager = (ViewPager) findViewById(R.id.pager);
        // Kept as a static field and compared with dateTime in the info-window click handler
        // below.
        today = DateUtils.getToday();
        // The result comes back through messageHandler on the main thread, after initViews has
        // returned, so the map listeners below are already set when markers are added.
        loadPlans(messageHandler);//获取拜访计划
        aMap.setInfoWindowAdapter(this);// 设置弹出框
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            // 监听点击Marker事
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning true consumes the click, so the map's default handling does not run
                // and the info window is shown by this call instead.
                marker.showInfoWindow(); // 设置点击marker显示信息
                return true;
            }
        });
        aMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent arg0) {
                List<Marker> mapScreenMarkers = UserPlanActivity.this.aMap.getMapScreenMarkers();
                for (Marker marker : mapScreenMarkers) {
                }
            }
        });
        aMap.setOnInfoWindowClickListener(new AMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // The object is the Bundle attached in messageHandler: "bean" is the Custom and "state"
                // its visit state.
                Bundle object = (Bundle)marker.getObject();
                Custom custom = (Custom) object.getSerializable("bean");
                String state = object.getString("state");
                // State "1" opens the visit record using MyPlanActivity.currentDate and the cached
                // user's id. Any other state goes on only when both dates are non-empty; otherwise
                // the click does nothing.
                if (state!=null&&state.equals("1")) {
                    // 跳转拜访记录
                    VisitCustomHitoryRecordDetail.launch(UserPlanActivity.this, custom.getCustId(),MyPlanActivity.currentDate,""+UserCache.getUser(UserPlanActivity.this).getUserId());
                }else if (today!=null&&dateTime!=null&&!"".equals(today)&&!"".equals(dateTime)) {
                    // Any compareDates result other than -1 or 1 lets the customer detail open
                    // with flag "1"; a date before or after today only shows the toast.
                    if (DateUtils.compareDates(today, dateTime) == -1 || DateUtils.compareDates(today, dateTime) == 1) {
                        ToastUtil.showLongToast(UserPlanActivity.this, "应选择当天时间进行拜访");
                    } else {
                        Intent intent = new Intent(UserPlanActivity.this, NewCustomManagerDetailActivity.class);
                        intent.putExtra("bean", custom);
                        intent.putExtra("flag", "1");
                        startActivity(intent);
                    }
                }
            }
        });
    }
    //自定义infoWinow窗口
    public void renderInfoWindow(Marker marker, View view) {
        // Fills the title and snippet views of the inflated window, using empty text when the
        // marker has no title or snippet.
        String title = marker.getTitle();
        TextView titleUi = ((TextView) view.findViewById(R.id.title));
        if (title != null) {
            titleUi.setText(title);
        } else {
            titleUi.setText("");
        }

        String snippet = marker.getSnippet();
        TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
        if (snippet != null) {
            snippetUi.setText(snippet);
        } else {
            snippetUi.setText("");
        }
    }

    @Override
    protected void onResume() {
        // The null checks keep the map calls out of the way if the view was never found.
        if (mapView != null) {
            mapView.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Both steps are needed: removing queued messages drops a result already posted, and the
        // flag drops one the still-running loader thread posts later.
        destroyed = true;
        messageHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
        if (markerIcon!=null) {
            markerIcon.recycle();
        }
    }

    public void onBackPressed() {// 点击手机返回键（物理实体）响应
        // A label of "列表" means the map container is visible, so back hides it and flips the label
        // instead of leaving.
        if (switchButton.getText().equals("列表")) {
            switchButton.setText("地图");
            findViewById(R.id.fl_myplan).setVisibility(View.GONE);
        } else {
            finish();
        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == switchButton) {
            // Label "地图" means the map is hidden; it opens only when at least one plan entry was
            // loaded, and otherwise a toast explains why.
            if (switchButton.getText().equals("地图")) {
                if (visitCustomList != null && visitCustomList.size() > 0) {
                    switchButton.setText("列表");
                    findViewById(R.id.fl_myplan).setVisibility(View.VISIBLE);
                } else {
                    ToastUtil.showLongToast(UserPlanActivity.this, "暂无计划,地图模式不可用");
                }
            } else {
                switchButton.setText("地图");
                findViewById(R.id.fl_myplan).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean tag = false;
        // Only the first back event of a press is handled here, so a held key does not repeat it;
        // returning true consumes the press when it only closes the map.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (switchButton.getText().equals("列表")) {
                switchButton.setText("地图");
                findViewById(R.id.fl_myplan).setVisibility(View.GONE);
                tag = true;
            } else {
                tag = super.onKeyDown(keyCode, event);
            }
        } else {
            tag = super.onKeyDown(keyCode, event);
        }
        return tag;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // A new view is inflated for every marker whose window is shown, then filled by
        // renderInfoWindow.
        View infoWindow = getLayoutInflater().inflate(R.layout.custom_info_window, null);
        renderInfoWindow(marker, infoWindow);
        return infoWindow;
    }

    @Override
    public View getInfoContents(Marker arg0) {
        return null;
    }

    /***************************************拜访数据（listview）***********************************************************************************/

    private void setupViewPager() {
        // Runs on every load result: the old fragments are dropped and the adapter is detached
        // before two new pages are added. Index 0 is unvisited and 1 is visited, which matches the
        // radio mapping in checkedChangeListener and PageChangeListener.
        fragments.clear();
        pager.setAdapter(null);
        UnvisitedCustomerFragment unvisitedCustomerFragment = new UnvisitedCustomerFragment();
        VisitedCustomerFragment visitedCustomerFragment = new VisitedCustomerFragment();
        fragments.add(unvisitedCustomerFragment);//未拜访
        fragments.add(visitedCustomerFragment);//已拜访
        FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(new PageChangeListener());
        // With only two pages, a limit of 1 keeps both fragments alive while either one is shown.
        pager.setOffscreenPageLimit(1);
        pager.setCurrentItem(0);
        // The first page is shown and its radio is checked, so a reload always returns to the
        // unvisited list.
        notVisitRadio.setChecked(true);
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        public void onPageScrollStateChanged(int state) {

        }

        public void onPageSelected(int position) {
            // Checking the radio also fires checkedChangeListener, which sets the pager to this
            // same index, so the tab and the page stay in step whichever side changed first.
            if (position == 0) {
                notVisitRadio.setChecked(true);
                notVisitRadio.performClick();

            } else if (position == 1) {
                haveVisitedRadio.setChecked(true);
                haveVisitedRadio.performClick();
            }
        }
    }

    public RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Maps the checked radio id to a page index; ids from other buttons leave the pager
            // alone.
            if (checkedId == R.id.rb_notvisit) {
                notVisitRadio.setChecked(true);
                pager.setCurrentItem(0);
            } else if (checkedId == R.id.rb_havevisited) {
                haveVisitedRadio.setChecked(true);
                pager.setCurrentItem(1);
            }

        }

    };

    /**
     * 加载计划
     * @param mHandler
     */
    private void loadPlans( final Handler mHandler) {
        // With no network, checkNetworkOrToast returns false and nothing else happens: no dialog
        // and no message, so the list and map stay as they were.
        if (NetworkUtil.getInstance().checkNetworkOrToast(UserPlanActivity.this)) {
            loadingDialog =  DialogManager.getInstance().showDialog(UserPlanActivity.this);
            Thread t = new Thread() {
                @Override
                @SuppressWarnings("deprecation")
                public void run() {
                    try {
                        String response = null;
                        // Results always go to messageHandler with what 0.
                        Message msg = messageHandler.obtainMessage(0);
                        List<Custom> customList = new ArrayList<Custom>();
                        String url = ApiUrls.visitPlanList;
                        response = ApiRequests.queryVisitPlan(url, planUserId,dateTime);
                        if(SessionManager.getInstance().handleResponseCode(UserPlanActivity.this, response)){
                            JSONArray jsArr = new JSONArray(response);
                            for (int i = 0; i < jsArr.length(); i++) {
                                JSONObject jsObj = jsArr.getJSONObject(i);
                                String customer = jsObj.getString("customer");//客户信息
                                // Skips a missing or empty customer object: "{}" has length 2, so
                                // it is not parsed and adds no entry.
                                if (customer != null && customer.length() > 5) {//避免为空{}
                                    JSONObject js_customer = new JSONObject(customer);
                                    // getString throws on a missing key. One incomplete entry ends
                                    // the whole load in the catch block, which then sends an
                                    // empty result.
                                    String state =  jsObj.getString("state");// 状态
                                    String visitRecordId =  jsObj.getString("visitRecordId");//拜访记录id
                                    Custom custom = new Custom();
                                    custom.setState(state);
                                    custom.setVisitRecordId(visitRecordId);
                                    custom.setVisitplanId( jsObj.getString("visitplanId"));//计划id
                                    custom.setCompId(js_customer.getString("compId"));
                                    custom.setCustAddr(js_customer.getString("custAddr"));
                                    custom.setCustId(js_customer.getString("custId"));
                                    custom.setCustName(js_customer.getString("custName"));
                                    custom.setCustPhone(js_customer.getString("custPhone"));
                                    custom.setCus_rank(js_customer.getString("custScale"));
                                    custom.setCustType(js_customer.getString("custType"));
                                    custom.setPromoting(js_customer.getString("promoting"));
                                    custom.setLatitude(js_customer.getString("latitude"));
                                    custom.setLongitude(js_customer.getString("longitude"));
                                    custom.setPinyin(js_customer.getString("pinyin"));
                                    custom.setUserId(js_customer.getString("userId"));
                                    custom.setProvince(js_customer.getString("province"));
                                    custom.setFax(js_customer.getString("fax"));
                                    custom.setUrl(js_customer.getString("url"));
                                    custom.setPostCode(js_customer.getString("postCode"));
                                    custom.setIndustry(js_customer.getString("industry"));
                                    custom.setCustMemo(js_customer.getString("custMemo"));
                                    customList.add(custom);
                                }
                            }
                            // Only a response that passes handleResponseCode gets the parsed list
                            // attached; the message is sent in both branches.
                            msg.obj = customList;
                        } else {
                            // On a rejected response the list is cleared and the dialog dismissed
                            // here, and the empty message that follows makes the handler clear the
                            // map as well.
                            visitCustomList.clear();
                            dismissProgressDialog();
                        }
                        msg.sendToTarget();
                    } catch (Exception e) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        e.printStackTrace();
                        // Sends what 0 with no list, so the handler still runs and shows an empty
                        // plan after any parse or request error.
                        messageHandler.obtainMessage(0).sendToTarget();
                    }
                }
            };
            t.start();
        }
    }

    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Only what 0 carries a load result; other message codes fall through with no effect.
            if (msg.what == 0 && !destroyed) {
                visitCustomList.clear();
                List<Custom> datas = (List<Custom>) msg.obj;
                if (datas!=null&&datas.size()>0) {
                    for (int i = 0; i < datas.size(); i++) {
                        String state = datas.get(i).getState();// 状态
                        // Entries with a null state or state "-1" are dropped. For example, states
                        // "1", "-1" and "0" keep two entries, which become markers 1 and 2.
                        if (state!=null&&!state.equals("-1")) {
                            //状态不为-1的保留
                            visitCustomList.add(datas.get(i));
                        }
                    }
                }
                // The pages are rebuilt only after visitCustomList has been refilled.
                setupViewPager();
                adapter.notifyDataSetChanged();
                // Old markers are removed before the new set is drawn, so a reload never leaves
                // stale markers on the map.
                aMap.clear();
                if (visitCustomList != null && visitCustomList.size() > 0) {
                    for (int i = 0; i < visitCustomList.size(); i++) {
                        String state = visitCustomList.get(i).getState();
                        String longitude = visitCustomList.get(i).getLongitude();
                        String latitude = visitCustomList.get(i).getLatitude();
                        LatLng source = new LatLng(StringUtil.parseDoubleSafe(latitude), StringUtil.parseDoubleSafe(longitude));
                        Bundle bundle = new Bundle();
                        bundle.putString("custName", visitCustomList.get(i).getCustName());
                        bundle.putString("custAddr", visitCustomList.get(i).getCustAddr());
                        bundle.putSerializable("bean",visitCustomList.get(i) );
                        bundle.putString("state", state);
                        // State "1" gets a green badge and any other state a red one; the badge
                        // number i + 1 is the entry's position in the filtered list.
                        if (state!=null&&state.equals("1")) {
                            markerIcon = BitmapDescriptorFactory.fromBitmap(ImageUtils2.createGreenBadgeBitmap(UserPlanActivity.this,i + 1));//已签到（绿色图标）
                        }else {
                            markerIcon = BitmapDescriptorFactory.fromBitmap(ImageUtils2.createRedBadgeBitmap(UserPlanActivity.this, i + 1));//未签到（红色图标）
                        }
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(source, 17));
                        MarkerOptions options = new MarkerOptions();
                        options.position(source);
                        options.icon(markerIcon);
                        options.title(visitCustomList.get(i).getCustName()).snippet(visitCustomList.get(i).getCustAddr());
                        options.draggable(true);
                        // The Bundle also stores custName and custAddr, while the click handler
                        // reads only "bean" and "state".
                        aMap.addMarker(options).setObject(bundle);
                    }
                    // The camera moves for every marker in the loop, and this final move leaves it
                    // on the first customer at zoom 17.
                    String longitude = visitCustomList.get(0).getLongitude();
                    String latitude = visitCustomList.get(0).getLatitude();
                    LatLng source = new LatLng(StringUtil.parseDoubleSafe(latitude), StringUtil.parseDoubleSafe(longitude));
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(source, 17));
                }else {
                    aMap.clear();
                }
                // The dialog is dismissed only once the markers are drawn, so it stays up for the
                // whole redraw.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        }
    };

    /**
     * 隐藏虚拟键盘
     *
     */
    @Override public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // isOutsideEditText returns true only for a non-null EditText, so v is never null when
            // its token is read here.
            if (isOutsideEditText(v, ev)) {
                messageHandler.obtainMessage(1).sendToTarget();
                hideKeyboard(v.getWindowToken());
            }
        }
        // The event is always passed on, so the touch still reaches its target after the keyboard
        // is hidden.
        return super.dispatchTouchEvent(ev);  }

    private boolean isOutsideEditText(View v, MotionEvent ev) {
        boolean isOutside = false;
        // Any focus that is not an EditText, including no focus, counts as inside, so the keyboard
        // is left alone.
        if ((v != null) && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The comparisons are strict, so a touch exactly on an edge counts as outside. For
            // example, with left 100 and width 200, x 150 is inside and x 100 is outside.
            if ((ev.getX() > left) && (ev.getX() < right) && (ev.getY() > top) && (ev.getY() < bottom)) {
                // 点中了编辑框
                isOutside = false;
            }else{
                // 点中了编辑框以外的区域
                isOutside = true;
            }
        }
        return isOutside; }

    /** 隐藏虚拟键盘 */
    private void hideKeyboard(IBinder token) {
        // A null token means there is no window to hide the keyboard from, so nothing is done.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);}
    }
    @Override
    public void onArticleSelected(String flag,String size) {
        // Flag "1" updates the visited tab and "0" the unvisited tab, and any other flag is
        // ignored. For example, flag "1" with size "3" shows "已拜访(3)".
        if (flag!=null&&flag.equals("1")) {
            haveVisitedRadio.setText("已拜访("+size+")");
        }else if (flag!=null&&flag.equals("0")) {
            notVisitRadio.setText("未拜访("+size+")");
        }
    }
}
