/*
 * Lets the user enter a new customer record and send it to the server, optionally starting from a
 * Contact passed in the intent. Most fields are chosen on child screens: map location, phone,
 * follower users and the extra form fields return through onActivityResult by request code, and
 * the industry returns as an EventBus String event. At start, two AsyncTasks load the default type
 * and value and the extra form definitions; the type and value lists are fetched on tap and shown
 * in one reusable bottom dialog. Background work reports to resultHandler with message codes, and
 * the shared Custom object collects choices until submitCustom fills the rest and saves it.
 */
package com.zenmeza.cn.activity.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.common.EditInputActivity;
import com.zenmeza.cn.activity.common.FormFieldLauncher;
import com.zenmeza.cn.activity.custom.source.CustomIndustrySelectionActivity;
import com.zenmeza.cn.adapter.DynamicFormAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.dialog.CustomTypeDialog;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.dialog.VisitSummaryHintDialog;
import com.zenmeza.cn.entity.Contact;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.entity.CustomTypeAndRank;
import com.zenmeza.cn.entity.DynimacFormBean;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.util.DeviceUtils;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.FormUtils;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.PinyinAbbrUtil;
import com.zenmeza.cn.util.PinyinHelper;
import com.zenmeza.cn.util.ResourceUtils;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建自定义客户
 */

public class AddCustomActivity extends BaseActivity {
    private EditText nameInput;
    private TextView addressView = null;
    /**
     * Map address as returned by the map screen; on save it is overwritten with the address view's
     * text, which may carry a province and city prefix.
     */
    private String address = "";
    private LinearLayout rankLayout = null;
    private LinearLayout typeLayout = null;
    private LinearLayout mapLayout = null;
    /**
     * Longitude and latitude arrive as strings from the map screen and are sent as strings; a
     * length above 3 is taken to mean a location was picked.
     */
    private String longitude = "";
    private String latitude = "";
    private TextView rankView = null;
    private TextView typeView = null;
    /**
     * Filled by message 0 from the type dictionary and shown in the type dialog (mode 0), despite
     * its name.
     */
    private List<CustomTypeAndRank> customRanks = new ArrayList<>();
    /**
     * Filled by LoadRanksTask with value entries (key, display text, star) and shown in the dialog
     * in mode 1.
     */
    private List<CustomTypeAndRank> customValues = new ArrayList<>();
    private String custName = null;
    private String custRank = null;
    private String custType = null;
    private String phone = null;
    private TextView phoneView = null;
    private TextView professionView;
    private TextView followPeopleView;
    private Button addSaveButton;
    /**
     * Record that collects type, value, location and follower choices as they are made; replaced
     * wholesale by the bean returned from the follower screen (request 10).
     */
    private Custom custom = null;
    private User user = null;
    private String compId = null;
    private String contactId = null;
    private String city = null;
    private String province;
    private Intent intent = null;
    private Contact contact = null;
    private List<DynimacFormBean> expandForms = new ArrayList<>();
    private DynamicFormAdapter formAdapter;
    /**
     * Form row last tapped in the extra-form list, so its child-screen result can be applied in
     * onActivityResult's default branch.
     */
    private DynimacFormBean selectedForm;
    private LoadingDialog loadingDialog;
    /**
     * Created once and reused for both the type list and the value list; each show replaces its
     * items and click listener.
     */
    private CustomTypeDialog typeDialog;
    private String industry;
    private TextView usernameIcon;
    private ListView expandListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // EventBus registration comes before any child screen can post the industry String, and is
        // paired with unregister in onDestroy.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_user);
        initBackButton();
        EventBus.getDefault().register(this);
        initViews();
        // Both tasks run at once with the same userId: one fills default type and value, the other
        // builds the extra form list.
        new LoadDefaultsTask().execute(userId);
        new LoadFormsTask().execute(userId);
    }

    void initViews() {
        intent = getIntent();
        // When user is null it is loaded from the local login store, but compId is read from the
        // base class's currentUser.
        if (user != null) {
            compId = user.getCompId();
        } else {
            user = UserLoginDao.getInstance(AddCustomActivity.this).getUser();
            compId = currentUser.getCompId();
        }

        custom = new Custom();
        nameInput = (EditText) findViewById(R.id.et_userName);
        professionView = (TextView) findViewById(R.id.l_chose_profession_tv);
        phoneView = (TextView) findViewById(R.id.et_userPhone);
        mapLayout = (LinearLayout) findViewById(R.id.l_map);
        rankLayout = (LinearLayout) findViewById(R.id.l_rank);
        typeLayout = (LinearLayout) findViewById(R.id.l_type);
        addSaveButton = (Button) findViewById(R.id.add_save);
        usernameIcon = (TextView) findViewById(R.id.iv_username_icon);
        addSaveButton.setOnClickListener(this);
        mapLayout.setOnClickListener(this);
        rankLayout.setOnClickListener(this);
        typeLayout.setOnClickListener(this);
        phoneView.setOnClickListener(this);
        usernameIcon.setOnClickListener(this);
        rankView = (TextView) findViewById(R.id.userrank);
        typeView = (TextView) findViewById(R.id.usertype);
        followPeopleView = (TextView) findViewById(R.id.l_chose_follow_people_tv);
        rankView.setOnClickListener(this);
        typeView.setOnClickListener(this);
        addressView = (TextView) findViewById(R.id.tv_loadwebadress);
        addressView.setOnClickListener(this);
        // A Contact passed as "bean" pre-fills the contact id, the customer name and the phone.
        contact = (Contact) intent.getSerializableExtra("bean");
        if (contact != null) {
            contactId = String.valueOf(contact.getContactId());
            custName = contact.getCompName();
            // Keeps only the first comma-separated number, e.g. "111,222" gives "111"; a phone of
            // just "," splits into an empty array, so the raw string is kept.
            phone = contact.getPhone().split(",").length > 0 ? contact.getPhone().split(",")[0]
                    : contact.getPhone();
        }

        // The contact's company name is stored in custName but not written into nameInput, so the
        // save click, which rereads nameInput, replaces it.
        phoneView.setText(phone);
        expandListView = (ListView) findViewById(R.id.expand_listview);
        expandListView.setOnItemClickListener(new ExpandItemClickListener());
    }

    /**
     * 收到选择的行业
     */
    public void onEventMainThread(String profession) {
        // EventBus delivers every posted String event here; the value is kept for submitCustom and
        // shown in the profession view.
        industry = profession;
        professionView.setText(profession);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are used only on RESULT_OK; a cancelled child screen leaves every field as it
        // was.
        if (resultCode == Activity.RESULT_OK) {
            // Request 1 is the map screen, started from the address or map views.
            if (requestCode == 1) {
                longitude = data.getStringExtra("lon");
                address = data.getStringExtra("location");
                latitude = data.getStringExtra("lat");
                city = data.getStringExtra("city");
                province = data.getStringExtra("province");
                if (String.valueOf(longitude).length() > 3
                        && String.valueOf(latitude).length() > 3
                        && address.length() > 0) {

                    // Adds province and city in front only if the address holds neither, e.g.
                    // address "Main St 5", province "P", city "C" displays "PCMain St 5", while
                    // custAddr keeps "Main St 5".
                    if (address.contains(province) || address.contains(city)) {
                        addressView.setText(address);
                    } else {
                        if (StringUtil.isNotEmpty((Object) province) && StringUtil.isNotEmpty((Object) city)) {
                            addressView.setText(province + city + address);
                        } else {
                            addressView.setText(address);
                        }
                    }
                    custom.setCustAddr(address);
                    custom.setLatitude(latitude);
                    custom.setLongitude(longitude);
                    custom.setCity(city);
                    custom.setProvince(province);
                }
            } else if (requestCode == 2) {
                // Request 2 is the phone editor; its "flag" extra carries the edited text.
                phone = data.getStringExtra("flag");
                ((TextView) findViewById(R.id.et_userPhone)).setText(phone);
            } else if (requestCode == 10) {
                followPeopleView.setText(data.getStringExtra("flag"));
                // The returned bean replaces custom, so later saves carry whatever type, value and
                // location that bean holds.
                custom = (Custom) data.getSerializableExtra("bean");
                List<User> follows = custom.getFollowUser();
                String followNames = "";

                // Builds a comma-joined id list, trimming the trailing comma on the last entry,
                // e.g. users 7 and 9 give "7,9"; with no followers it stays "".
                exUserIds = "";
                String imgUrls = "";
                if (follows != null && follows.size() > 0) {
                    for (int i = 0; i < follows.size(); i++) {
                        exUserIds += follows.get(i).getUserId() + ",";
                        followNames += follows.get(i).getUserName() + ",";
                        imgUrls += follows.get(i).getMinPhoto() + ",";
                        if (i == follows.size() - 1) {
                            followNames = followNames.substring(0, followNames.length() - 1)
                                    .toString().trim();
                            exUserIds = exUserIds.substring(0, exUserIds.length() - 1).toString()
                                    .trim();
                            imgUrls = imgUrls.substring(0, imgUrls.length() - 1).toString().trim();
                        }
                    }
                }

                // Overwrites the text set from "flag" above with a count, e.g. two followers show
                // "2人".
                setTextById(R.id.l_chose_follow_people_tv, (follows != null ? follows.size() : 0) + "人");
            } else {
                // Any other request code is taken to come from an extra form field; the launcher
                // applies the result to selectedForm, then the list is redrawn.
                selectedForm = FormFieldLauncher.applyFormResult(requestCode, resultCode, data,
                        selectedForm);
                if (formAdapter != null) {
                    formAdapter.notifyDataSetChanged();
                }
            }
        }

    }

    private void setTextById(int rid, String str) {
        ((TextView) findViewById(rid)).setText(str);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.add_save) {
            // Fields are reread from the views at save time, so the address sent is the displayed
            // text, including any province and city prefix.
            custName = nameInput.getText().toString().trim();
            address = addressView.getText().toString().trim();
            custRank = rankView.getText().toString().trim();
            custType = typeView.getText().toString().trim();
            phone = phoneView.getText().toString().trim();
            // Validation runs first and short-circuits, so the network check and its toast happen
            // only for valid input.
            if (validateInput() && NetworkUtil.getInstance().checkNetworkOrToast(this)) {
                submitCustom();
            }
        } else if (v == addressView || v == mapLayout || v.getId() == R.id.l_mapaddress) {
            // When a location is already picked, its coordinates and address go to the map screen;
            // otherwise only the "0" flag is sent.
            if (String.valueOf(longitude).length() > 3
                    && String.valueOf(latitude).length() > 3
                    && address.length() > 0) {
                Intent mintent = new Intent(AddCustomActivity.this, CustomMapActivity.class);
                mintent.putExtra("location", address);
                mintent.putExtra("lon", longitude);
                mintent.putExtra("lat", latitude);
                mintent.putExtra("flag", "0");
                startActivityForResult(mintent, 1);
            } else {
                Intent mintent = new Intent(AddCustomActivity.this, CustomMapActivity.class);
                mintent.putExtra("flag", "0");
                startActivityForResult(mintent, 1);
            }
        } else if (v == rankView || v == rankLayout || v.getId() == R.id.l_custrank) {
            if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
                // The value list is fetched on every tap. LoadRanksTask hands it to resultHandler as
                // message 1.
                new LoadRanksTask().execute(UserCache.getUser(this).getUserId());
            }
        } else if (v == typeView || v == typeLayout || v.getId() == R.id.l_custtype) {
            // The type list is fetched on every tap on a plain thread; the progress dialog is
            // closed by resultHandler when message 0 arrives.
            if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
                showProgressDialog("");
                new Thread() {
                    @Override
                    public void run() {
                        // Message 0 carries the raw type-dictionary response to resultHandler.
                        Message message = resultHandler.obtainMessage(0);
                        try {
                            // If an exception is thrown, obj stays null and message 0 is still
                            // sent.
                            message.obj = ApiRequests.checkVerifyCode(ApiUrls.sysDictList,
                                    AppConstants.CUST_TYPE_KEY, userId);
                        } catch (ClientProtocolException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        message.sendToTarget();
                    }

                }.start();
            }
        } else if (v == phoneView || v.getId() == R.id.l_custPhone) {
            Intent nameIntent = new Intent(AddCustomActivity.this, EditInputActivity.class);
            nameIntent.putExtra("title", "联系电话");
            nameIntent.putExtra("limit", "16");
            // The current phone text goes to the editor, which allows up to 16 characters and
            // returns on request 2.
            nameIntent.putExtra("flag",
                    ResourceUtils.getInstance().getTextViewText(this, R.id.et_userPhone));
            startActivityForResult(nameIntent, 2);
        } else if (v.getId() == R.id.l_chose_follow_people || v.getId() == R.id.l_chose_follow_people_l || v.getId() == R.id.l_chose_follow_people_tv) {
            // 相关人员
            Intent intent = new Intent(AddCustomActivity.this,
                    AddCustomFollowPeoActivity.class);
            // The current custom is passed so the follower screen can return it updated on request
            // 10.
            intent.putExtra("select_type", "0");
            intent.putExtra("bean", custom);
            startActivityForResult(intent, 10);
        } else if (v.getId() == R.id.iv_username_icon) {
            String CustomName = nameInput.getText().toString().trim();
            Intent intentCustomer = new Intent(AddCustomActivity.this,
                    FuzzySearchActivity.class);
            intentCustomer.putExtra("custName", CustomName);
            // Opened without a result; the typed name is passed as the search term.
            startActivity(intentCustomer);
        } else if (v.getId() == R.id.l_chose_profession || v.getId() == R.id.l_chose_profession_l || v.getId() == R.id.l_chose_profession_tv) {
            // No result code is used; the chosen industry comes back through onEventMainThread.
            CustomIndustrySelectionActivity.start(this.context, "行业选择");
        }
    }

    @Override
    public void onBackPressed() {
        // Checks only the cached fields, not the live views, so text typed but not yet captured by
        // a save or handler message does not count.
        if (isAllEmpty()) {
            finish();
        } else {
            showExitDialog();
        }
    }

    private boolean validateInput() {
        boolean valueValid = false;
        // An empty name shows a toast and blocks the save.
        if (custName == null || "".equals(custName)) {
            ToastUtil.showLongToast(this, "客户名称不能为空");
        } else if (!FormUtils.checkRequiredFields(expandForms)) {
            valueValid = true;
        }
        return valueValid;
    }

    private boolean isAllEmpty() {
        boolean isEmpty;
        isEmpty = !StringUtil.isNotEmpty((Object) custName) && !StringUtil.isNotEmpty((Object) phone)
                && !StringUtil.isNotEmpty((Object) custType)
                && !StringUtil.isNotEmpty((Object) custRank)
                && !StringUtil.isNotEmpty((Object) address);
        return isEmpty;
    }

    private void submitCustom() {

        // Runs on a plain thread; the message is pre-set to code 5, so any exception, parse
        // failure or rejected response code ends in the generic failure toast.
        showProgressDialog("正在提交，请稍候...");
        new Thread() {
            public void run() {
                Message mesg = resultHandler.obtainMessage(5);
                try {
                    // Only the fields below are copied from activity state; type, value and city
                    // were already set on custom by the dialog, the defaults task or the map
                    // result.
                    custom.setContactId(contactId);
                    custom.setCustName(custName);
                    custom.setLatitude(latitude);
                    custom.setLongitude(longitude);
                    custom.setCustAddr(address);
                    custom.setCustPhone(phone);
                    custom.setProvince(province);
                    custom.setCompId(compId);
                    custom.setUserId(userId);
                    custom.setExUserId(exUserIds);
                    custom.setExpandForms(expandForms);
                    custom.setIndustry(industry);
                    String pinyinAbbr = PinyinAbbrUtil.toPinyinAbbr(custName);
                    // Uses the abbreviation unless it is null, empty or "#", in which case the
                    // full pinyin of the name is sent.
                    if (pinyinAbbr == null || "".equals(pinyinAbbr) || pinyinAbbr.equals("#")) {
                        pinyinAbbr = PinyinHelper.toPinyin(custName);
                    }
                    custom.setPinyin(pinyinAbbr);

                    String bskrs = ApiRequests.saveCustomer(ApiUrls.customerOSave, custom,
                            DeviceUtils.getDeviceModel());
                    // The response must pass SessionManager's code check before being read as a
                    // JSON object with "msg" and "result".
                    if (SessionManager.getInstance().handleResponseCode(AddCustomActivity.this, bskrs)) {
                        JSONObject object = new JSONObject(bskrs);
                        String msg = object.getString("msg");
                        boolean flag = object.getBoolean("result");
                        // A true result maps to code 2 (success, finish); false maps to code 4,
                        // which shows the server's message.
                        if (flag) {
                            mesg.what = 2;
                            mesg.obj = msg;
                        } else {
                            mesg.obj = msg;
                            mesg.what = 4;
                        }
                    } else {
                        mesg.what = 5;
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mesg.sendToTarget();
            };
        }.start();
    }

    /**
     * Created as a field of the activity on the main thread, so every message from the background
     * threads and tasks is handled on the UI thread.
     */
    private Handler resultHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Each message first copies the live name into custName and custom and closes the
            // progress dialog, whatever its code.
            custName = nameInput.getText().toString();
            custom.setCustName(custName);
            dismissProgressDialog();

            if (msg.what == 0) {
                // The list is cleared first, so a failed or empty response leaves it empty and
                // leads to the configuration toast below.
                customRanks.clear();
                String typesString = (String) msg.obj;
                if (SessionManager.getInstance().handleResponseCode(AddCustomActivity.this, typesString)) {
                    // 获取数据字典表客户分类成功后的返回
                    try {
                        JSONArray JSONarray = new JSONArray(typesString);
                        // Each dictionary entry must have all nine keys; a missing key throws,
                        // which is caught and keeps only the entries parsed before it.
                        for (int i = 0; i < JSONarray.length(); i++) {
                            JSONObject json = JSONarray.getJSONObject(i);
                            CustomTypeAndRank bean = new CustomTypeAndRank();
                            bean.setKey(json.getString("key"));
                            bean.setMemo(json.getString("memo"));
                            bean.setName(json.getString("dictName"));
                            bean.setOrderby(json.getString("orderBy"));
                            bean.setState(json.getString("state"));
                            bean.setText(json.getString("text"));
                            bean.setCode(json.getString("code"));
                            bean.setCompId(json.getString("compId"));
                            bean.setDictId(json.getString("dictId"));
                            customRanks.add(bean);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.showLongToast(AddCustomActivity.this, "获取客户类型失败");
                }
                if (customRanks != null && customRanks.size() > 0) {
                    showCustomTypeDialog(customRanks, "请选择客户类型", 0);
                } else {
                    ToastUtil.showLongToast(AddCustomActivity.this,
                            "暂无客户类型, 您需要在【我】-【设置数据标签】-【客户类型】中配置客户类型");
                }
            } else if (msg.what == 1) {
                // Code 1 comes from LoadRanksTask's finally block, so it arrives after every
                // fetch, successful or not.
                dismissProgressDialog();
                if (customValues != null && customValues.size() > 0) {
                    showCustomTypeDialog(customValues, "请选择客户价值", 1);
                } else {
                    ToastUtil.showLongToast(AddCustomActivity.this, "获取客户价值失败");
                }
            } else if (msg.what == 2) {
                dismissProgressDialog();
                String message1 = (String) msg.obj;
                ToastUtil.showLongToast(getApplicationContext(), message1);
                // Event 31 asks listeners to refresh the customer list before this screen closes.
                EventBus.getDefault().post(
                        new StageStatistic(31, "新增客户时，刷新列表"
                                + tag));
                finish();
            } else if (msg.what == 3) {
                ToastUtil.showLongToast(AddCustomActivity.this, "信息不能为空");
            } else if (msg.what == 4) {
                String message = (String) msg.obj;
                ToastUtil.showLongToast(AddCustomActivity.this, message);
            } else if (msg.what == 5) {
                ToastUtil.showLongToast(AddCustomActivity.this, "服务器获取数据失败,请重试");
            }
        }
    };

    private void showCustomTypeDialog(final List<CustomTypeAndRank> items, String title,
                                      final int types) {
        if (typeDialog == null) {
            typeDialog = new CustomTypeDialog(AddCustomActivity.this, R.style.popup_dialog_style);
        }
        Window window = typeDialog.getWindow();
        // Shown at the bottom, dismissed by a touch outside and animated with the contact preview
        // style.
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        window.setWindowManager(manager, null, null);
        typeDialog.setCanceledOnTouchOutside(true);
        window.setWindowAnimations(R.style.ContactAnimationPreview);
        typeDialog.show();
        // Items and mode are set after show(), and a new listener is attached each time, so the
        // dialog always acts on the latest list.
        typeDialog.setTypes(items, types);
        typeDialog.setTitleText(title);
        typeDialog.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (items != null && items.size() > 0) {
                    CustomTypeAndRank bean = items.get(position);
                    String typeName = bean.getText();
                    String key = bean.getKey();
                    String value = bean.getCustValueStar();
                    // Mode 0 stores the type key and shows its text; mode 1 stores the value key,
                    // star and display text and shows the text in the rank view.
                    if (types == 0) {
                        custom.setCustType(key);
                        typeView.setText(typeName);
                    } else if (types == 1) {
                        custom.setCustValue(key);
                        custom.setCustValueStar(value);
                        custom.setCustValueDisplay(typeName);
                        rankView.setText(typeName);
                    }
                }
                typeDialog.dismiss();
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked; the event is always passed on, so the tapped view still
        // gets its touch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (shouldHideKeyboard(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    // 点击位置在输入框之外时返回 true
    private boolean shouldHideKeyboard(View v, MotionEvent event) {
        // Returns false when no EditText has focus, so the keyboard is left alone.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            // Compares the touch point with the field's window bounds using strict checks, e.g. a
            // field at left 20, top 100, 300 by 50 hides the keyboard for a touch at (10, 120); a
            // touch on the border counts as outside.
            return !(event.getX() > left && event.getX() < right && event.getY() > top
                    && event.getY() < bottom);
        }
        return false;
    }

    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves a keyboard that the user opened explicitly.
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Exit confirmation dialog, created on first use and reused on later back presses.
     */
    VisitSummaryHintDialog exitDialog;

    private void showExitDialog() {
        if (exitDialog == null) {
            exitDialog = new VisitSummaryHintDialog(AddCustomActivity.this,
                    R.style.popup_dialog_style);
        }
        Window window = exitDialog.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        window.setWindowManager(manager, null, null);
        exitDialog.setCanceledOnTouchOutside(true);
        window.setWindowAnimations(R.style.ContactAnimationPreview);
        exitDialog.show();
        exitDialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dialog_call discards the input and closes the screen; dialog_cancle only closes
                // the dialog.
                switch (v.getId()) {
                    case R.id.dialog_call:
                        finish();
                        exitDialog.dismiss();
                        break;
                    case R.id.dialog_cancle:
                        exitDialog.dismiss();
                        break;
                }
            }
        });
    }

    /**
     * Fetches the value list for the user id given to execute and hands it to resultHandler as
     * message 1.
     */
    private class LoadRanksTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String[] params) {
            return fetchRanks(params);
        }

        @Override
        protected void onPostExecute(String result) {
            applyRanks(result);
        }

        protected String fetchRanks(String... params) {
            return ApiRequests.queryUserSchedules(params[0]);
        }

        @Override
        protected void onPreExecute() {
            // Stores the dialog in the activity's loadingDialog field, which applyRanks dismisses.
            loadingDialog = DialogManager.getInstance().showDialog(AddCustomActivity.this);
        }

        protected void applyRanks(String result) {
            try {
                // Cleared before parsing, so a rejected response code leaves the list empty and
                // message 1 shows the failure toast.
                customValues.clear();
                if (SessionManager.getInstance().handleResponseCode(AddCustomActivity.this, result)) {
                    JSONObject object;
                    // Entries are built in a separate list and added only after the whole array
                    // parses, so a bad entry leaves customValues empty.
                    List<CustomTypeAndRank> valueList = new ArrayList<>();
                    JSONArray JSONarray = new JSONArray(result);
                    for (int i = 0; i < JSONarray.length(); i++) {
                        object = JSONarray.getJSONObject(i);
                        CustomTypeAndRank bean = new CustomTypeAndRank();
                        String custValue = object.getString("custValue");
                        String custValueName = object.getString("custValueName");
                        String custValueStar = object.getString("custValueStar");
                        bean.setKey(custValue);
                        bean.setText(custValueName);
                        bean.setCustValueStar(custValueStar);
                        valueList.add(bean);
                    }
                    customValues.addAll(valueList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Runs in finally so message 1 is sent and the dialog closed even when parsing
                // throws.
                resultHandler.obtainMessage(1).sendToTarget();
                DialogManager.getInstance().dismissDialog(loadingDialog);
            }
        }
    }

    /**
     * Loads the user's default type and value and applies them to custom and the two labels before
     * the user picks anything.
     */
    private class LoadDefaultsTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String[] params) {
            return fetchDefaults(params);
        }

        @Override
        protected void onPostExecute(String result) {
            applyDefaults(result);
        }

        protected String fetchDefaults(String... params) {
            return ApiRequests.queryUserItemsC(params[0]);
        }

        @Override
        protected void onPreExecute() {

        }

        protected void applyDefaults(String result) {
            try {
                if (SessionManager.getInstance().handleResponseCode(AddCustomActivity.this, result)) {
                    JSONObject object = new JSONObject(result);
                    String custValueName = object.getString("custValueName");
                    String custValueId = object.getString("custValueId");
                    String custType = object.getString("custType");
                    String custTypeDisplay = object.getString("custTypeDisplay");
                    // Defaults go straight into custom, so they are submitted unless the user
                    // picks other entries in the dialog.
                    custom.setCustValue(custValueId);
                    custom.setCustValueDisplay(custValueName);
                    custom.setCustType(custType);
                    custom.setCustTypeDisplay(custTypeDisplay);
                    // A non-empty display text replaces the hint; otherwise the hint marks the
                    // field as optional.
                    if (!"".equals(custTypeDisplay) && custTypeDisplay != null) {
                        typeView.setHint("");
                        typeView.setText(custTypeDisplay);
                    } else {
                        typeView.setHint("选填项");
                    }
                    if (!"".equals(custValueName) && custValueName != null) {
                        rankView.setHint("");
                        rankView.setText(custValueName);
                    } else {
                        rankView.setHint("选填项");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Comma-joined follower user ids built on request 10 and sent with the customer as its ex-user
     * id list.
     */
    String exUserIds = "";

    public class ExpandItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Remembers the tapped form row, then lets the launcher open its input screen with
            // startActivityForResult.
            selectedForm = formAdapter.getBean(position);
            FormFieldLauncher.launchInputForm(AddCustomActivity.this, formAdapter, selectedForm);
        }
    }

    private class LoadFormsTask extends AsyncTask<String, Integer, String> {

        /**
         * Own dialog field, separate from the activity's loadingDialog used by LoadRanksTask,
         * since both can be open at start.
         */
        private LoadingDialog loadingDialog = null;

        @Override
        protected String doInBackground(String[] params) {
            return fetchForms(params);
        }

        @Override
        protected void onPostExecute(String result) {
            applyForms(result);
        }

        protected String fetchForms(String... params) {
            return ApiRequests.queryUserStock(params[0]);
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = DialogManager.getInstance().showTipDialog(context, "正在加载数据, 请稍候...");
        }

        protected void applyForms(String result) {
            // The dialog is closed first, before parsing, so it goes away even if the response is
            // rejected or fails to parse.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            try {
                if (SessionManager.getInstance().handleResponseCode(AddCustomActivity.this, result)) {
                    Gson gson = new Gson();
                    Type setType = new TypeToken<List<DynimacFormBean>>() {
                    }.getType();
                    // Gson turns the JSON array into form beans; a parse error is caught below and
                    // leaves the list as it was.
                    List<DynimacFormBean> forms = (List<DynimacFormBean>) gson.fromJson(result, setType);
                    // The list is refilled in place because the adapter holds this same list
                    // object.
                    expandForms.clear();
                    expandForms.addAll(forms);
                    // The section title and divider are shown only when the server returns at
                    // least one form.
                    if (forms != null && forms.size() > 0) {
                        findViewById(R.id.expand_tv).setVisibility(View.VISIBLE);
                        findViewById(R.id.expand_iv_line).setVisibility(View.VISIBLE);
                        if (formAdapter == null) {
                            formAdapter = new DynamicFormAdapter(context, expandForms);
                        } else {
                            formAdapter.notifyDataSetChanged();
                        }
                        expandListView.setAdapter(formAdapter);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so no further String events reach this screen.
        EventBus.getDefault().unregister(this);
    }
}
