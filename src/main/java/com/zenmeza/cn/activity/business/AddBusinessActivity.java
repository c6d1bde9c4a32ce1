/*
 * Collects the fields of a new business opportunity into one Business object and submits it as
 * JSON. On creation it seeds the customer from a Custom or Contact extra, then starts two
 * background loads: one fills the default stage and source, the other fetches the dynamic extra
 * fields shown in expand_listview. Each row click opens a picker or input screen whose answer
 * returns through onActivityResult under a fixed request code; for the source, a worker thread
 * posts to resultHandler, which opens a shared selection dialog that uses tag to decide which
 * field a pick sets. Saving runs validateInput, then SubmitBusinessTask posts the object and
 * returns RESULT_OK to the caller.
 */
package com.zenmeza.cn.activity.business;

import de.greenrobot.event.EventBus;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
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
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.common.ClientUserSelectActivity;
import com.zenmeza.cn.activity.common.EditInputActivity;
import com.zenmeza.cn.activity.common.FormFieldLauncher;
import com.zenmeza.cn.adapter.DynamicFormAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.dialog.CustomTypeDialog;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.dialog.VisitSummaryHintDialog;
import com.zenmeza.cn.entity.Business;
import com.zenmeza.cn.entity.Contact;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.entity.CustomTypeAndRank;
import com.zenmeza.cn.entity.DynimacFormBean;
import com.zenmeza.cn.entity.DynimacFormBean.ItemFormField;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.timehandler.picker.DateTimePickerPopup;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.DeviceUtils;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.FormUtils;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.ResourceUtils;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddBusinessActivity extends BaseActivity {
    /**
     * Customer passed in as the "bean" extra; when present the customer row is fixed, and after a
     * successful save its chance count is raised and sent back to the caller.
     */
    Custom custom;
    private LinearLayout l_custName, ll_bcustomcontact;
    TextView tv_bname, et_userName;
    VisitSummaryHintDialog exitDialog;
    private CustomTypeDialog dialog = null;
    /**
     * Single mutable record that every picker writes into and SubmitBusinessTask reads; request
     * codes 5 and 200 replace it with the copy the sub-screen returns.
     */
    private Business business = new Business();
    private Button add_save;
    SimpleDateFormat dateFormat;
    /**
     * Source options for the selection dialog; cleared on every response so repeated taps do not
     * stack duplicate entries.
     */
    private List<CustomTypeAndRank> list4 = new ArrayList<>();
    /**
     * Stage options filled when resultHandler receives what 1, cleared the same way before each
     * parse.
     */
    private List<CustomTypeAndRank> list5 = new ArrayList<CustomTypeAndRank>();
    private CustomTypeAndRank selCusTypeRank;
    /**
     * Expected deal date as yyyy-MM-dd; written only by the date picker callback and copied into
     * the business on save.
     */
    private String selDate;

    /**
     * Tells the shared selection dialog which field a pick belongs to: "0" writes the stage, "1"
     * the source; while null a pick only closes the dialog.
     */
    private String tag = null;

    private Contact contact = null;
    private ListView expand_listview;
    private DynamicFormAdapter expandAdapter;
    /**
     * The same list instance is handed to DynamicFormAdapter, so it is refilled in place rather
     * than replaced; validation and the payload read it too.
     */
    private List<DynimacFormBean> expandForms = new ArrayList<DynimacFormBean>();
    /**
     * Set on each extra-field click before the input screen opens; it may still be null when a
     * result arrives, which the result handlers check.
     */
    private DynimacFormBean currentBean;// 当前选中实体（扩展字段选择后回调使用）

    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs on
     * the UI thread and may touch views and dialogs. Message what 0 carries the source list JSON,
     * what 1 the stage list JSON.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0) {
                dismissProgressDialog();
                list4.clear();
                String iptcTypeString = (String) msg.obj;
                // handleResponseCode decides whether the body is a usable payload; when it is not,
                // the failure toast appears and, since the list was just cleared, the "no sources
                // configured" toast follows as well.
                if (SessionManager.getInstance().handleResponseCode(context, iptcTypeString)) {
                    try {
                        // Expects a JSON array of dictionary entries; getString throws on any
                        // missing key, which abandons the loop but keeps the entries already
                        // added, so a partly bad array still shows its leading items.
                        JSONArray iptcJsonArray = new JSONArray(iptcTypeString);
                        for (int i = 0; i < iptcJsonArray.length(); i++) {
                            JSONObject json = iptcJsonArray.getJSONObject(i);
                            CustomTypeAndRank ct = new CustomTypeAndRank();
                            ct.setKey(json.getString("key"));
                            ct.setMemo(json.getString("memo"));
                            ct.setName(json.getString("dictName"));
                            ct.setOrderby(json.getString("orderBy"));
                            ct.setState(json.getString("state"));
                            ct.setText(json.getString("text"));
                            ct.setCode(json.getString("code"));
                            ct.setCompId(json.getString("compId"));
                            ct.setDictId(json.getString("dictId"));
                            list4.add(ct);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.showLongToast(context, "获取商机来源失败");
                }
                // The dialog opens with the first item preselected; for example, three parsed
                // entries give a three-row dialog with position 0 chosen.
                if (list4 != null && list4.size() > 0) {
                    showDialog(list4, "请选择商机来源", 0);
                } else {
                    ToastUtil.showLongToast(context, "暂无商机来源, 您需要在【我】-【设置数据标签】-【商机来源】中配置商机来源");
                }
            } else if (msg.what == 1) {
                dismissProgressDialog();
                list5.clear();
                String iptcTypeString = (String) msg.obj;
                if (SessionManager.getInstance().handleResponseCode(context, iptcTypeString)) {
                    try {
                        JSONArray array = new JSONArray(iptcTypeString);
                        List<CustomTypeAndRank> stageList = new ArrayList<CustomTypeAndRank>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            CustomTypeAndRank rank = new CustomTypeAndRank();
                            // Only the display text and the stage id are kept; the id becomes the
                            // key that the dialog parses with Integer.parseInt when tag is "0".
                            String displayStage = object.getString("stageDisplay");
                            String stageId = object.getString("stage");
                            rank.setText(displayStage);
                            rank.setKey(stageId);
                            stageList.add(rank);
                        }
                        // Entries are gathered in a local list first, so a parse error leaves
                        // list5 empty instead of partly filled.
                        list5.addAll(stageList);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.showLongToast(context, "获取商机阶段失败");
                }

                if (list5 != null && list5.size() > 0) {
                    showDialog(list5, "请选择所处阶段", 0);
                } else {
                    ToastUtil.showLongToast(context, "暂无商机阶段, 您需要在【我】-【设置数据标签】-【商机阶段】中配置商机阶段");
                }
            }
        }

        ;
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_businessmanage);

        initBackButton();

        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Both extras are optional; when both are present, initViews runs afterwards and the
        // contact's company name and id overwrite the customer set here.
        custom = (Custom) this.getIntent().getSerializableExtra("bean");
        contact = (Contact) getIntent().getSerializableExtra("linkman");

        if (custom != null) {
            business.setCustName(custom.getCustName());
            business.setCustId(custom.getCustId());
            setTextById(R.id.et_userName, custom.getCustName());
            ((TextView) findViewById(R.id.et_userName)).setHint("");
            // Disabling the row as well as the text keeps the fixed customer from being changed
            // through the customer selector.
            findViewById(R.id.et_userName).setEnabled(false);
            findViewById(R.id.l_custName).setEnabled(false);
        } else {
            ((TextView) findViewById(R.id.et_userName)).setHint("请选择客户名称");
        }

        initViews();
        // Both loads run in parallel with userId as their only argument; their results reach the
        // UI thread in whichever order the server answers.
        new LoadChanceDataTask().execute(new String[]{userId});//获取商机的阶段和来源
        new LoadFormFieldsTask().execute(new String[]{userId});
    }

    void initViews() {
        tv_bname = (TextView) findViewById(R.id.tv_bname);
        et_userName = (TextView) findViewById(R.id.et_userName);

        add_save = (Button) findViewById(R.id.add_save);
        add_save.setOnClickListener(this);

        l_custName = (LinearLayout) findViewById(R.id.l_custName);
        ll_bcustomcontact = (LinearLayout) findViewById(R.id.ll_bcustomcontact);
        // Owner and company come from the logged-in user; compId must be a numeric string or
        // parseLong throws here during onCreate.
        business.setUserId(currentUser.getUserId());
        business.setCompId(Long.parseLong(currentUser.getCompId()));
        //设置联系人
        if (contact != null) {
            business.setCustName(contact.getCompName());
            business.setCustId(contact.getCustId());
            business.setRealName(contact.getRealName());
            business.setContactId(contact.getContactId() + "");

            setTextById(R.id.et_userName, contact.getCompName());
            setTextById(R.id.tv_bcustomcontact, contact.getRealName());

            ((TextView) findViewById(R.id.et_userName)).setTextColor(getResources().getColor(R.color.gray_666666));
            ((TextView) findViewById(R.id.tv_bcustomcontact)).setTextColor(getResources().getColor(R.color.gray_666666));
        } else {
            l_custName.setOnClickListener(this);
            ll_bcustomcontact.setOnClickListener(this);
        }
        // Listeners are attached again here regardless of the branch above, so the customer and
        // contact rows respond to clicks in both cases unless onCreate disabled the view.
        l_custName.setOnClickListener(this);
        findViewById(R.id.l_bname).setOnClickListener(this);
        findViewById(R.id.ll_btime).setOnClickListener(this);
        findViewById(R.id.ll_bmoney).setOnClickListener(this);
        findViewById(R.id.ll_bstage).setOnClickListener(this);
        findViewById(R.id.ll_bsource).setOnClickListener(this);
        ll_bcustomcontact.setOnClickListener(this);
        findViewById(R.id.ll_bcustomfollowpeople).setOnClickListener(this);
        findViewById(R.id.ll_bmemo).setOnClickListener(this);

        expand_listview = (ListView) findViewById(R.id.expand_listview);
        // Extra fields use their own click listener, which records the tapped bean before
        // launching its input screen.
        expand_listview.setOnItemClickListener(new ExpandItemClickListener());
    }

    /**
     * Only RESULT_OK results are applied; a cancelled sub-screen leaves everything unchanged.
     * Codes 0 to 2 come from startEditInput, 3 from the customer selector, 4 the contact picker, 5
     * the follower picker, 20 an extra-field screen and 200 the stage picker. Text screens return
     * their value in the "flag" extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent it) {
        String date;
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    date = it.getStringExtra("flag");

                    // An empty name restores the required-field hint and also clears the stored
                    // name, so validateInput will block saving.
                    if (!StringUtil.isEmpty(date) && date.length() > 0) {
                        tv_bname.setHint("");
                    } else {
                        tv_bname.setHint("必填项");
                    }
                    tv_bname.setText(date);
                    business.setChanceName(date);

                    break;
                case 1:
                    date = it.getStringExtra("flag");
                    setTextById(R.id.tv_bmoney, date);
                    // The label always shows the returned text, but an empty value does not clear
                    // a previously stored amount.
                    if (date != null && !"".equals(date)) {
                        business.setDealMoney(date);
                    }
                    break;
                case 2:
                    date = it.getStringExtra("flag");
                    setTextById(R.id.tv_bmemo, date);
                    business.setMemo(date);
                    break;
                case 3:
                    // The selector returns name and id separately; both are stored so the contact
                    // picker, which requires custId, can be opened afterwards.
                    date = it.getStringExtra("custName");
                    String id = it.getStringExtra("custId");

                    if (!StringUtil.isEmpty(date) && date.length() > 0) {
                        et_userName.setHint("");
                    } else {
                        et_userName.setHint("必填项");
                    }
                    business.setCustName(date);
                    business.setCustId(id);

                    et_userName.setText(date);
                    break;
                case 4:
                    try {
                        String contactId = it.getStringExtra("contactId");
                        String contactName = it.getStringExtra("contactName");
                        if (contactId != null && !"".equals(contactId)) {
                            // The label shows a head count, not names: ids "12,15,20" split into
                            // three parts and display as "3人". Any exception in this case is
                            // swallowed, leaving the earlier contact data in place.
                            setTextById(R.id.tv_bcustomcontact, contactId.split(",").length + "人");
                        } else {
                            setTextById(R.id.tv_bcustomcontact, "");
                        }
                        business.setRealName(contactName);
                        business.setContactId(contactId);
                    } catch (Exception e) {

                    }
                    break;
                case 5:
                    // The follower screen returns the whole Business it was given, now holding the
                    // chosen users, and it replaces the local object.
                    business = (Business) it.getSerializableExtra("bean");
                    List<User> followUsers = business.getFollowUser();
                    String exUname = "", exUphoto = "", exUids = "";
                    if (followUsers != null) {
                        if (followUsers.size() > 0) {
                            // Builds three parallel comma lists and trims the trailing comma on
                            // the last pass: users A and B give names "A,B". An empty or null list
                            // leaves all three strings empty.
                            for (int i = 0; i < followUsers.size(); i++) {
                                exUids += followUsers.get(i).getUserId() + ",";
                                exUname += followUsers.get(i).getUserName() + ",";
                                exUphoto += followUsers.get(i).getMinPhoto() + ",";
                                if (i == followUsers.size() - 1) {
                                    exUname = exUname.substring(0, exUname.length() - 1).toString().trim();
                                    exUids = exUids.substring(0, exUids.length() - 1).toString().trim();
                                    exUphoto = exUphoto.substring(0, exUphoto.length() - 1).toString().trim();
                                }
                            }
                        }
                    }
                    business.setExUserId(exUids);
                    business.setExUserMinPhoto(exUphoto);
                    business.setExUserName(exUname);
                    business.setFollowUser(followUsers);
                    // The label shows the number of followers, for example two users give "2人".
                    setTextById(R.id.tv_bcustomfollowpeople, business.getFollowUser().size() + "人");
                    break;

                case 20: // 扩展字段
                    String val = it.getStringExtra("flag");
                    List<ItemFormField> listForms = (List<ItemFormField>) it.getSerializableExtra("selectList");
                    // Multi-select screens return no "flag" but a selectList; ids and labels are
                    // joined separately, so items with ids 3 and 7 labelled X and Y store fieldVal
                    // "3,7" and fieldNameVal "X,Y" once removeLastChar drops the trailing comma.
                    // Otherwise the typed value fills both.
                    if (TextUtils.isEmpty(val) && listForms != null) {
                        StringBuilder sb = new StringBuilder();
                        StringBuilder sb2 = new StringBuilder();
                        for (ItemFormField itemFormField : listForms) {
                            sb.append(itemFormField.getItemId()).append(",");
                            sb2.append(itemFormField.getItemLabel()).append(",");
                        }
                        if (currentBean != null) {
                            currentBean.setFieldVal(StringUtil.removeLastChar(sb.toString()));
                            currentBean.setFieldNameVal(StringUtil.removeLastChar(sb2.toString()));
                        }
                    } else {
                        if (currentBean != null) {
                            currentBean.setFieldVal(val);
                            currentBean.setFieldNameVal(val);
                        }
                    }
                    if (expandAdapter != null) {
                        expandAdapter.notifyDataSetChanged();
                    }
                    break;
                case 200:
                    // The stage screen returns the edited Business; a close reason with its
                    // display text takes the label's place, otherwise the stage text is shown.
                    business = (Business) it.getSerializableExtra("bean");
                    if (!TextUtils.isEmpty(business.getCloseReason()) && !TextUtils.isEmpty(business.getCloseReasonDisplay())) {
                        setTextById(R.id.tv_bstage, business.getCloseReasonDisplay());
                    } else {
                        setTextById(R.id.tv_bstage, business.getStageDisplay());
                    }
                    break;

                default:
                    break;
            }

            // 扩展字段选择结果处理
            currentBean = FormFieldLauncher.applyFormResult(requestCode, resultCode, it, currentBean);
            if (expandAdapter != null) {
                expandAdapter.notifyDataSetChanged();
            }
        }
        super.onActivityResult(requestCode, resultCode, it);
    }

    /**
     * On each finger-down the focused view is checked; if it is an EditText and the touch falls
     * outside it, the soft keyboard is hidden, and the event still continues through normal
     * dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            View v = getCurrentFocus();

            if (isTouchOutsideEditText(v, event)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its window
     * rectangle; any other view, or null, gives false. Example: a view at left 100, top 200, size
     * 300 by 80 spans x 100 to 400 and y 200 to 280, so a touch at x 50 is outside. Strict
     * comparisons make a touch exactly on a border count as outside.
     */
    private boolean isTouchOutsideEditText(View view, MotionEvent event) {
        boolean isOutside = false;
        if (view != null && (view instanceof EditText)) {
            int[] leftTop = {0, 0};

            view.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();

            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                isOutside = false;
            } else {
                isOutside = true;
            }
        }
        return isOutside;
    }

    private void hideKeyboard(IBinder token) {
        // A focused view not attached to a window yields a null token, in which case nothing is
        // hidden.
        if (token != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Dispatches on the clicked view id; each row either starts a screen for a result under the
     * code handled in onActivityResult or opens a popup or selection dialog.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.l_custName) {
            Intent intent = new Intent(context,
                    ClientUserSelectActivity.class);
            startActivityForResult(intent, 3);
        } else if (v.getId() == R.id.l_bname) {
            // Arguments are title, character limit, the label whose current text is prefilled, the
            // request code and canBeNull; the name allows 40 characters and the amount 12.
            startEditInput("商机名称", "40", R.id.tv_bname, 0, 1);
        } else if (v.getId() == R.id.ll_bmoney) {
            startEditInput("预计成交金额", "12", R.id.tv_bmoney, 1, 1);
        } else if (v.getId() == R.id.ll_btime) {
            DateTimePickerPopup.create(context).withDate(selDate, "yyyy-MM-dd").open("yyyy-MM-dd", new DateTimePickerPopup.DateTimeListener() {
                @Override
                public void onDateTimeSelected(String date, String time, String dateTime, String timestamp) {
                    // Today's date is formatted as yyyy-MM-dd and compared with the picked date;
                    // only results 1 and 0 from DateUtils.compareDates are accepted, and any other
                    // result shows the toast and keeps the previous date.
                    Date date1 = new Date();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    sdf.format(date1);
                    int i = DateUtils.compareDates(dateTime, sdf.format(date1));
                    if (i == 1 || i == 0) {
                        selDate = dateTime;
                        Date date2 = null;
                        try {
                            // Parsing and re-formatting normalizes the picked text to the
                            // yyyy-MM-dd pattern before it is shown and kept in selDate.
                            date2 = sdf.parse(selDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        selDate = sdf.format(date2);
                        setTextById(R.id.tv_btime, selDate);
                    } else {
                        ToastUtil.showToast(context, "您选择时间必须大于当前时间");
                    }
                }
            });
        } else if (v.getId() == R.id.ll_bstage) {
            // Which stage screen opens depends on currentUser.isProfession; both receive the
            // current business with flag 1 and answer under code 200.
            if (currentUser.isProfession()) {
                Intent it = new Intent(context, ChanceStateSelecteActivity.class);
                it.putExtra("bean", business);
                it.putExtra("flag", 1);
                startActivityForResult(it, 200);
            } else {
                Intent it = new Intent(context, NormalChanceStateSelecteActivity.class);
                it.putExtra("bean", business);
                it.putExtra("flag", 1);
                startActivityForResult(it, 200);
            }
        } else if (v.getId() == R.id.ll_bsource) {
            if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
                // Marks the upcoming dialog pick as a source choice before the list is fetched;
                // resultHandler calls dismissProgressDialog when the message arrives.
                tag = "1";
                showProgressDialog("");
                new Thread() {
                    @Override
                    public void run() {
                        // The message is sent only when the request returns. On an I/O error
                        // nothing reaches resultHandler.
                        Message msg = resultHandler.obtainMessage(0);
                        try {
                            // 执行耗时操作
                            String returnMoney = ApiRequests.checkVerifyCode(
                                    ApiUrls.sysDictList, AppConstants.CHANCE_SOURCE_KEY, userId);
                            msg.obj = returnMoney;
                            msg.sendToTarget();
                        } catch (ClientProtocolException e1) {
                            e1.printStackTrace();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }

                    }
                }.start();
            }
        } else if (v.getId() == R.id.ll_bcustomcontact) {
            // Contacts belong to a customer, so the picker needs custId; the current contact ids
            // are passed along so it can start from them.
            if (!TextUtils.isEmpty(business.getCustId())) {
                Intent intent = new Intent(context,
                        BusinessChooseCustomContactActivity.class);
                intent.putExtra("flag", "1");
                intent.putExtra("custId", business.getCustId());
                intent.putExtra("contactId", business.getContactId());
                startActivityForResult(intent, 4);

            } else {
                ToastUtil.showLongToast(context, "请先选择客户后再执行此操作");
            }
        } else if (v.getId() == R.id.ll_bmemo) {
            // The description allows 200 characters and passes canBeNull 0, unlike the name and
            // amount rows, which pass 1.
            startEditInput("商机描述", "200", R.id.tv_bmemo, 2, 0);
        } else if (v.getId() == R.id.add_save) {
            // Creation date and deal date are stamped only after validation passes, and the
            // request starts only when isNetworkAvailable reports a connection.
            if (validateInput()) {
                business.setCreatetime(DateUtils.getToday());
                business.setDealDate(selDate);
                business.setExpandForms(expandForms);
                if (isNetworkAvailable()) {
                    new SubmitBusinessTask().execute(new String[0]);
                }
            }
        } else if (v.getId() == R.id.back) {
            onBackPressed();
        } else if (v.getId() == R.id.ll_bcustomfollowpeople) {
            Intent intent = new Intent(context, AddBusinessFollowPeoActivity.class);
            // Passes the whole business so the follower screen can return it updated under code 5.
            intent.putExtra("bean", business);
            intent.putExtra("select_type", "0");
            startActivityForResult(intent, 5);
        }
    }

    /**
     * Checks in screen order and stops at the first gap with a toast naming it. The deal date is
     * read from the label text, not from selDate, and the stage passes with either a stage text or
     * a close reason text. Last, FormUtils.checkRequiredFields runs on the extra fields, and
     * saving continues only when it returns false.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(business.getCustName())) {
            ToastUtil.showLongToast(context, "客户名称不能为空");
            return false;
        }

        if (TextUtils.isEmpty(business.getChanceName())) {
            ToastUtil.showLongToast(context, "商机名称不能为空");
            return false;
        }

        if (TextUtils.isEmpty(((TextView) findViewById(R.id.tv_btime)).getText())) {
            ToastUtil.showLongToast(context, "预计成交时间不能为空");
            return false;
        }

        if (TextUtils.isEmpty(business.getDealMoney())) {
            ToastUtil.showLongToast(context, "预计成交金额不能为空");
            return false;
        }

        if (TextUtils.isEmpty(business.getStageDisplay()) && TextUtils.isEmpty(business.getCloseReasonDisplay())) {
            ToastUtil.showLongToast(context, "所处阶段不能为空");
            return false;
        }

        if (TextUtils.isEmpty(business.getChanceSource())) {
            ToastUtil.showLongToast(context, "商机来源不能为空");
            return false;
        }

        // 扩展字段必填项校验
        boolean hasNoEmpty = FormUtils.checkRequiredFields(expandForms);
        return !hasNoEmpty;
    }

    /**
     * Opens the shared text input screen; its answer comes back in the "flag" extra under request
     * code i and is handled in onActivityResult.
     */
    private void startEditInput(String title, String num, int currText, int i, int can) {
        Intent intent = new Intent(context,
                EditInputActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("limit", num);
        intent.putExtra("canBeNull", can);
        intent.putExtra("flag", ResourceUtils.getInstance().getTextViewText(
                this, currText));
        startActivityForResult(intent, i);
    }

    private void setTextById(int id, String text) {
        TextView textView = (TextView) findViewById(id);
        textView.setText(text);
    }

    /**
     * 显示选择对话框
     *
     * @param dataList    返回展示在dialog列表中的数据源
     * @param title       显示在dialog标题上的文本信息
     * @param currentPosi 列表中默认的选择项
     */
    private void showDialog(List<CustomTypeAndRank> dataList, String title,
                            int currentPosi) {
        // One CustomTypeDialog is created lazily and reused for every list, anchored at the bottom
        // with the contact animation; items are set after show. The click listener reads tag when
        // the pick happens, not when the dialog opened, and always dismisses the dialog.
        if (dialog == null) {
            dialog = new CustomTypeDialog(context, R.style.popup_dialog_style);
        }
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        window.setWindowManager(wm, null, null);
        dialog.setCanceledOnTouchOutside(true);
        // 设置显示动画
        window.setWindowAnimations(R.style.ContactAnimationPreview);
        dialog.show();
        dialog.setTypes(dataList, currentPosi);
        dialog.setTitleText(title);
        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                selCusTypeRank = new CustomTypeAndRank();
                selCusTypeRank = dataList.get(position);
                if ("0".equals(tag)) {
                    // The stage key must be an integer string, since it is parsed with
                    // Integer.parseInt.
                    business.setStage(Integer.parseInt(selCusTypeRank.getKey()));
                    String showText = selCusTypeRank.getText();
                    business.setStageDisplay(showText);
                    setTextById(R.id.tv_bstage, showText);
                } else if ("1".equals(tag)) {
                    String showText = selCusTypeRank.getText();
                    // For a source, the key is stored for the payload and the text is shown on
                    // screen.
                    business.setChanceSource(selCusTypeRank.getKey());
                    setTextById(R.id.tv_bsource, showText);
                }
                dialog.dismiss();
            }
        };
        dialog.setItemClickListener(listener);
    }

    /**
     * @see #onBackPressed()
     */
    private boolean isEdited() { // 如果有编辑内容, 则返回true； 无编辑内容返回false;
        if (StringUtil.isNotEmpty(business.getCustName())
                || StringUtil.isNotEmpty(business.getChanceName())
                || StringUtil.isNotEmpty(((TextView) findViewById(R.id.tv_btime)).getText())
                || StringUtil.isNotEmpty(business.getDealMoney())
                || StringUtil.isNotEmpty(business.getStageDisplay())
                || StringUtil.isNotEmpty(business.getChanceSource())
                || StringUtil.isNotEmpty(business.getContactId())
                || StringUtil.isNotEmpty(((TextView) findViewById(R.id.tv_bcustomfollowpeople)).getText())
                || StringUtil.isNotEmpty(business.getMemo())) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        if (isEdited()) {
            showExitDialog();
        } else {
            finish();
        }
    }

    /**
     * One exit dialog is created lazily and reused; dialog_call closes the activity, dialog_cancle
     * only closes the dialog. The click listener is attached after show.
     */
    private void showExitDialog() {
        if (exitDialog == null) {
            exitDialog = new VisitSummaryHintDialog(this, R.style.popup_dialog_style);
        }
        Window window = exitDialog.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        window.setWindowManager(wm, null, null);
        exitDialog.setCanceledOnTouchOutside(true);
        // 设置显示动画
        window.setWindowAnimations(R.style.ContactAnimationPreview);

        exitDialog.show();
        exitDialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
     * Raw AsyncTask that fetches the user's default stage and source with
     * ApiRequests.queryUserItemsD on a worker thread and applies them on the UI thread.
     */
    private class LoadChanceDataTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return loadChanceData((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            renderChanceData((String) result);
        }

        @Override
        protected void onPreExecute() {
        }

        protected String loadChanceData(String... args) {
            return ApiRequests.queryUserItemsD(args[0]);
        }

        protected void renderChanceData(String result) {
            try {
                // The reply must be a JSON object with chanceStageName, chanceStageId,
                // chanceSource and chanceSourceDisplay; a missing key throws JSONException, caught
                // below, and nothing is applied.
                if (SessionManager.getInstance().handleResponseCode(context, result)) {
                    JSONObject object = new JSONObject(result);
                    String chanceStageName = object.getString("chanceStageName");
                    String chanceStageId = object.getString("chanceStageId");
                    String chanceSourceId = object.getString("chanceSource");
                    String chanceSource = object.getString("chanceSourceDisplay");
                    // A non-numeric stage id is ignored, leaving the stage number unchanged while
                    // its display text is still set.
                    if (!TextUtils.isEmpty(chanceStageId)) {
                        try {
                            business.setStage(Integer.parseInt(chanceStageId));
                        } catch (Exception e) {
                        }
                    }
                    business.setStageDisplay(chanceStageName);
                    setTextById(R.id.tv_bstage, chanceStageName);

                    business.setChanceSource(chanceSourceId);
                    setTextById(R.id.tv_bsource, chanceSource);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the JSON payload from business, posts it with ApiRequests.saveChanceJson off the UI
     * thread, then applies the server reply on the UI thread.
     */
    private class SubmitBusinessTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return submitBusiness((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onSummitBusiness((String) result);
        }

        protected String submitBusiness(String... args) {
            JSONObject jsonObject = new JSONObject();
            String result = "";
            try {
                jsonObject.put("custName", business.getCustName());
                jsonObject.put("custId", business.getCustId());
                // Contact ids "0" and "-1" are sent as an empty string; any other value is sent as
                // stored.
                if ((String.valueOf(business.getContactId()) != null)) {
                    if ("0".equals(String.valueOf(business.getContactId())) || "-1".equals(String.valueOf(business.getContactId()))) {
                        jsonObject.put("contactId", "");
                    } else {
                        jsonObject.put("contactId", business.getContactId());
                    }
                } else {
                    jsonObject.put("contactId", "");
                }
                jsonObject.put("chanceName", business.getChanceName());
                jsonObject.put("dealDate", business.getDealDate());
                jsonObject.put("dealMoney", business.getDealMoney());
                jsonObject.put("chanceSource", business.getChanceSource());
                jsonObject.put("memo", business.getMemo());
                jsonObject.put("createtime", business.getCreatetime());
                jsonObject.put("userId", business.getUserId());
                jsonObject.put("compId", business.getCompId());

                // Follower ids always appear in the payload, as an empty string when none were
                // chosen.
                if (StringUtil.isNotEmpty(business.getExUserId())) {
                    jsonObject.put("exUserId", business.getExUserId());
                } else {
                    jsonObject.put("exUserId", "");
                }
                // 扩展字段表单实体集合
                jsonObject.put("fieldItemJson", FormUtils.toJsonArray(business.getExpandForms()));
                jsonObject.put("stage", business.getStage());
                // Optional item ids and the close reason default to empty strings instead of being
                // left out.
                String tempItemIds = TextUtils.isEmpty(business.getItemIds()) ? "" : business.getItemIds();
                jsonObject.put("itemIds", tempItemIds);
                jsonObject.put("closeReason", TextUtils.isEmpty(business.getCloseReason()) ? "" : business.getCloseReason());
                jsonObject.put("overallPercentage", business.getOverallPercentage());

                //发送事件

                EventBus.getDefault().post(new StageStatistic(14));
            } catch (Exception e) {
                // A failure while filling the object is only printed; the request is still sent
                // with the keys put so far.
                e.printStackTrace();
            }

            result = ApiRequests.saveChanceJson(userId, jsonObject.toString(), DeviceUtils.getDeviceModel());
            return result;
        }

        /**
         * Re-enables the save button for any outcome. Only when handleResponseCode accepts the
         * reply is the check flag reset to 0, the server's "msg" shown and the activity finished
         * with RESULT_OK.
         */
        protected void onSummitBusiness(String result) {
            dismissProgressDialog();
            add_save.setClickable(true);
            boolean pass = SessionManager.getInstance().handleResponseCode(
                    context, result);

            if (pass) {
                try {
                    AppPrefs.saveLongValue(context, AppConstants.BUSINESS_CHECK_KEY, 0);
                    JSONObject object = new JSONObject(result);
                    String msg = object.getString("msg");
                    ToastUtil.showLongToast(context, msg);
                    Intent intent = new Intent();

                    // A non-empty flagType received at launch is echoed back to the caller.
                    if (getIntent().getStringExtra("flagType") != null && !getIntent().getStringExtra("flagType").equals("")) {
                        intent.putExtra("flagType", getIntent().getStringExtra("flagType"));
                    }
                    if (custom != null) {
                        // The caller's Custom comes back with its chance count raised by one, for
                        // example 4 becomes 5.
                        custom.setChanceNum(custom.getChanceNum() + 1);
                        intent.putExtra("bean", custom);
                    }
                    //发送事件
                    EventBus.getDefault().post(new StageStatistic(45));
                    setResult(RESULT_OK, intent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.onPostExecute(result);
        }

        /**
         * Save is made unclickable while the request runs so a second tap cannot submit twice;
         * onSummitBusiness makes it clickable again.
         */
        @Override
        protected void onPreExecute() {
            showLoadingDialog();
            super.onPreExecute();
            add_save.setClickable(false);
        }
    }

    /**
     * Fetches the extra field definitions with ApiRequests.queryUserTargets, showing its own
     * loading dialog until the reply arrives.
     */
    private class LoadFormFieldsTask extends AsyncTask {
        private LoadingDialog progressDialog = null;

        @Override
        protected Object doInBackground(Object[] params) {
            return loadFormData((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            renderFormFields((String) result);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = DialogManager.getInstance().showTipDialog(context, "正在加载数据, 请稍候...");
        }

        protected String loadFormData(String... args) {
            return ApiRequests.queryUserTargets(args[0]);
        }

        protected void renderFormFields(String result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            try {
                if (SessionManager.getInstance().handleResponseCode(context, result)) {
                    // Gson maps the reply to a list of DynimacFormBean; a malformed body throws,
                    // is caught, and leaves the previous fields.
                    List<DynimacFormBean> list = new Gson().fromJson(
                            result, new TypeToken<List<DynimacFormBean>>() {
                            }.getType());

                    // expandForms is refilled in place because the adapter holds this same list.
                    expandForms.clear();
                    expandForms.addAll(list);

                    // The header and divider appear only when at least one field exists; with
                    // none, the section stays hidden.
                    if (list != null && list.size() > 0) {
                        findViewById(R.id.expand_tv).setVisibility(View.VISIBLE);
                        findViewById(R.id.expand_iv_line).setVisibility(View.VISIBLE);
                        // The adapter is created once; later loads only notify it.
                        if (expandAdapter == null) {
                            expandAdapter = new DynamicFormAdapter(context, expandForms);
                        } else {
                            expandAdapter.notifyDataSetChanged();
                        }
                        expand_listview.setAdapter(expandAdapter);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Remembers the tapped field in currentBean so onActivityResult can write the chosen value
     * into it, then lets FormFieldLauncher open the matching input screen.
     */
    public class ExpandItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            currentBean = expandAdapter.getBean(position);
            FormFieldLauncher.launchInputForm(AddBusinessActivity.this, expandAdapter, currentBean);
        }
    }
}
