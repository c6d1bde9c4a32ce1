/*
 * Edits an existing business record that arrives as a serialized Business under the "bean" extra.
 * Each row either opens another screen for a result, opens a date picker, or loads a source list.
 * onActivityResult and the picker and dialog callbacks write the chosen values back into that one
 * Business field. initViews must bind the bean and build the form adapter before
 * LoadExpandFormsTask runs, because that task reads the chance id and fills the adapter. Saving
 * checks the required fields, sends the bean as JSON, and on success returns it to the caller and
 * posts it on EventBus.
 */
package com.zenmeza.cn.activity.business;

import de.greenrobot.event.EventBus;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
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
import com.zenmeza.cn.entity.CustomTypeAndRank;
import com.zenmeza.cn.entity.DynimacFormBean;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.timehandler.picker.DateTimePickerPopup;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.DeviceUtils;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.FormUtils;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.ResourceUtils;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditBusinessActivity extends BaseActivity {
    /**
     * Id of the signed-in user, taken from currentUser in initViews. The follow-people row and the
     * follow-people text view compare it with the record's owner id.
     */
    private String loginUserId = null;
    private Intent launchIntent = null;
    private CustomTypeDialog sourceDialog = null;
    private Business business;
    private Button saveButton = null;
    /**
     * Sent to the contact chooser under "editflag"; this class never changes it.
     */
    private String editFlag = "edit";
    /**
     * contactIds holds the comma-separated ids from the contact chooser and goes back to it on the
     * next open. contactName is set only by request 4 and is read by hasUnsavedChanges.
     */
    private String contactIds = null, contactName = null;
    /**
     * This list object is reused for the loaded extra form fields. The same object is handed to
     * the business and to the adapter, so edits made through the adapter are the ones that get
     * saved.
     */
    private List<DynimacFormBean> expandForms = new ArrayList<DynimacFormBean>();
    private DynamicFormAdapter expandAdapter;
    private ListView expandListView;
    /**
     * The extra form field last tapped. After the next activity result it is replaced by what
     * FormFieldLauncher.applyFormResult returns.
     */
    private DynimacFormBean selectedExpandForm;
    TextView nameView;
    private CustomTypeAndRank selectedSource;
    /**
     * Refilled from scratch on every source-dictionary response, so tapping the row repeatedly
     * does not pile up duplicate entries.
     */
    private List<CustomTypeAndRank> sourceList = new ArrayList<CustomTypeAndRank>();
    VisitSummaryHintDialog exitDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_businessmanage);
        initBackButton();
        initViews();

        // Runs after initViews, so business is already read from the intent. The two params become
        // ids[0] and ids[1] in requestExpandForms.
        new LoadExpandFormsTask().execute(userId, business.getChanceId() + "");
    }

    void initViews() {
        nameView = (TextView) findViewById(R.id.tv_bname);
        saveButton = (Button) findViewById(R.id.add_save);
        saveButton.setOnClickListener(this);
        setTitleText("编辑商机");
        launchIntent = getIntent();
        // Everything on this screen edits and saves this instance. onActivityResult swaps it for
        // the returned copy in cases 5 and 200.
        business = (Business) launchIntent.getSerializableExtra("bean");

        loginUserId = currentUser.getUserId();
        findViewById(R.id.l_custName).setOnClickListener(this);
        findViewById(R.id.l_bname).setOnClickListener(this);
        findViewById(R.id.ll_btime).setOnClickListener(this);
        findViewById(R.id.ll_bmoney).setOnClickListener(this);
        findViewById(R.id.ll_bstage).setOnClickListener(this);
        findViewById(R.id.ll_bsource).setOnClickListener(this);
        findViewById(R.id.ll_bcustomcontact).setOnClickListener(this);
        findViewById(R.id.ll_bcustomfollowpeople).setOnClickListener(this);
        findViewById(R.id.ll_bmemo).setOnClickListener(this);
        expandListView = (ListView) this.findViewById(R.id.expand_listview);
        // Taps on extra form rows go to ExpandItemClickListener, which opens an input screen for
        // the tapped field.
        expandListView.setOnItemClickListener(new ExpandItemClickListener());
        if (business != null) {

            bindBusiness(business);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, and the bean and views stay unchanged. Request codes 0, 1
        // and 2 come from startEditInput, 4 from the contact chooser, and 5 and 200 from the
        // follow-people and stage screens.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    String chanceName = data.getStringExtra("flag");
                    // An empty name brings back the required-field hint. Either way the text, even
                    // empty, is stored on the bean, so validateInput catches an empty name at save
                    // time.
                    if (StringUtil.isEmpty(chanceName) || chanceName.length() <= 0) {
                        nameView.setHint("必填项");
                    } else {
                        nameView.setHint("");
                    }
                    nameView.setText(chanceName);
                    business.setChanceName(chanceName);
                    break;
                case 1:
                    String dealMoney = data.getStringExtra("flag");
                    setViewText(R.id.tv_bmoney, dealMoney);
                    // The view always shows the returned text, but the bean keeps its old amount
                    // when the returned text is empty.
                    if (dealMoney != null && !"".equals(dealMoney)) {
                        business.setDealMoney(dealMoney);
                    }
                    break;
                case 2:
                    String memo = data.getStringExtra("flag");
                    setViewText(R.id.tv_bmemo, memo);
                    business.setMemo(memo);
                    break;
                case 3:
                    String custName = data.getStringExtra("custName");
                    String custId = data.getStringExtra("custId");
                    setViewText(R.id.et_userName, custName);
                    business.setCustName(custName);
                    business.setCustId(custId);
                    // A new customer clears the linked contact id, the contact name and the
                    // contact text, so a contact picked for the previous customer is not kept.
                    business.setContactId(null);
                    business.setRealName(null);
                    setViewText(R.id.tv_bcustomcontact, null);
                    break;
                case 4:
                    try {
                        contactIds = data.getStringExtra("contactId");
                        contactName = data.getStringExtra("contactName");
                        if (contactIds != null && !"".equals(contactIds)) {
                            // The count shown is the number of comma-separated ids. For example,
                            // "12,15,20" splits into 3, giving the text "3" with the 人 suffix and
                            // a link-man count of "3". An empty result blanks the text but leaves
                            // the stored count as it was.
                            String[] split = contactIds.split(",");
                            setViewText(R.id.tv_bcustomcontact, split.length + "人");
                            business.setLinkManCounts(split.length + "");
                        } else {
                            setViewText(R.id.tv_bcustomcontact,
                                    "");
                        }

                        // Name and ids are stored even when empty, so clearing the choice also
                        // clears them on the bean.
                        business.setRealName(contactName);
                        business.setContactId(contactIds);
                    } catch (Exception e) {
                    }

                    break;
                case 5:
                    // The whole bean is replaced by the one the follow-people screen returns.
                    // Earlier edits survive only because the current bean was passed to that
                    // screen under "bean". The returned bean gets back the form list the adapter
                    // shows, so later edits to the expand forms are still validated and saved.
                    List<DynimacFormBean> shownForms = business.getExpandForms();
                    business = (Business) data.getSerializableExtra("bean");
                    if (business != null) {
                        business.setExpandForms(shownForms);
                        List<User> followUser = business.getFollowUser();
                        // With a null follower list the text becomes "0". Otherwise it is the list
                        // size followed by the 人 suffix.
                        String btext = "0";
                        if (followUser != null) {
                            btext = followUser.size() + "人";
                        }
                        setViewText(R.id.tv_bcustomfollowpeople, btext);
                    }
                    break;
                case 200:
                    // Same replacement as case 5. The stage screens received the current bean, so
                    // the returned bean carries both the stage and the earlier edits; it gets back
                    // the form list the adapter shows, as in case 5.
                    List<DynimacFormBean> stageForms = business.getExpandForms();
                    business = (Business) data.getSerializableExtra("bean");
                    business.setExpandForms(stageForms);
                    // The closed label with its reason in brackets is used only when both the
                    // close reason key and its display text are non-empty. Otherwise the plain
                    // stage text is shown.
                    if (!TextUtils.isEmpty(business.getCloseReason()) && !TextUtils.isEmpty(business.getCloseReasonDisplay())) {
                        setViewText(R.id.tv_bstage,
                                "关闭" + "(" + business.getCloseReasonDisplay() + ")");

                    } else {
                        setViewText(R.id.tv_bstage,
                                business.getStageDisplay());
                    }
                    break;
                default:
                    break;
            }
            // This runs for every successful result, whatever the request code, so an answer from
            // an extra form input screen reaches the field remembered in selectedExpandForm. The
            // adapter refresh then shows the new value.
            selectedExpandForm = FormFieldLauncher.applyFormResult(requestCode, resultCode, data, selectedExpandForm);
            if (expandAdapter != null) {
                expandAdapter.notifyDataSetChanged();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /*
    * 点击输入法之外的区域隐藏输入法
    * */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the initial touch of a gesture is checked. The event is always passed on to super
        // afterwards, so hiding the keyboard never swallows the touch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isOutsideEditText(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its window
     * bounds. Any other focused view, or no focus, returns false. For example, a field at left 40,
     * top 300, size 600x100 gives right 640 and bottom 400, so a touch at (100, 450) is outside.
     * The comparisons are strict, so a touch exactly on an edge also counts as outside.
     */
    private boolean isOutsideEditText(View view, MotionEvent event) {
        boolean isOutside = false;
        if (view != null && (view instanceof EditText)) {
            int[] location = {0, 0};
            view.getLocationInWindow(location);
            int left = location[0], top = location[1], bottom = top + view.getHeight(), right = left
                    + view.getWidth();
            isOutside = !(event.getX() > left && event.getX() < right &&
                    event.getY() > top && event.getY() < bottom);
        }
        return isOutside;
    }

    private void hideSoftInput(IBinder token) {
        // A null token means there is no window to hide the keyboard from, so nothing is done.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.l_bname) {

            // Field title, maximum length as a string, the view whose current text is prefilled,
            // and request code 0, which onActivityResult handles as the name.
            startEditInput("商机名称", "40",
                    R.id.tv_bname, 0);

        } else if (v.getId() == R.id.ll_bmoney) {

            startEditInput("预计成交金额", "12",
                    R.id.tv_bmoney, 1);

        } else if (v.getId() == R.id.ll_btime) {

            // The picker opens on the stored deal date in yyyy-MM-dd form.
            DateTimePickerPopup.create(context).
                    withDate(business.getDealDate(), "yyyy-MM-dd").open("yyyy-MM-dd", new DateTimePickerPopup.DateTimeListener() {
                @Override
                public void onDateTimeSelected(String year, String month, String dateText, String time) {
                    Date date = new Date();
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    String nowDateTime = format.format(date);
                    // A date is accepted only when DateUtils.compareDates returns 1 or 0 for the
                    // picked date against today's date. Any other return shows a toast and leaves
                    // the bean unchanged.
                    int i = DateUtils.compareDates(dateText, nowDateTime);
                    if (i == 1 || i == 0) {
                        Date myDate = null;
                        try {
                            // The picked text is parsed and formatted again with the same pattern,
                            // so the view and the bean hold identical yyyy-MM-dd text.
                            myDate = format.parse(dateText);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        String dateString = format.format(myDate);
                        setViewText(R.id.tv_btime, dateString);
                        business.setDealDate(dateString);
                    } else {
                        ToastUtil.showToast(context, "您选择时间必须大于当前时间");
                    }

                }
            });
        }else if (v.getId() == R.id.ll_bstage) {
            // Professional users get one stage screen and other users another. Both receive the
            // same extras and request code 200, so a single result case handles either.
            if (currentUser.isProfession()) {
                Intent intent = new Intent(context,
                        ChanceStateSelecteActivity.class);
                intent.putExtra("bean", business);
                intent.putExtra("flag", 1);
                startActivityForResult(intent, 200);
            } else {
                Intent intent = new Intent(context,
                        NormalChanceStateSelecteActivity.class);
                intent.putExtra("bean", business);
                intent.putExtra("flag", 1);
                startActivityForResult(intent, 200);
            }

        } else if (v.getId() == R.id.ll_bsource) {

            // Nothing happens without a network. Otherwise a progress dialog is shown and the
            // dictionary request runs on a plain thread, because it blocks. The response reaches
            // sourceHandler as message 0 on the main thread.
            if (NetworkUtil.getInstance()
                    .checkNetworkOrToast(context)) {
                showProgressDialog("");
                new Thread() {
                    @Override
                    public void run() {
                        Message msg = sourceHandler.obtainMessage(0);
                        try {
                            msg.obj = com.zenmeza.cn.net.ApiRequests.checkVerifyCode(
                                    ApiUrls.sysDictList, AppConstants.CHANCE_SOURCE_KEY, loginUserId);
                            // The message is sent only when the request returns. If an IOException
                            // is thrown, nothing is posted.
                            msg.sendToTarget();
                        } catch (ClientProtocolException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }

        } else if (v.getId() == R.id.ll_bcustomcontact) {
            if (business != null) {
                Intent intent = new Intent(context, BusinessChooseCustomContactActivity.class);
                intent.putExtra("custId", business.getCustId() + "");
                intent.putExtra("editflag", editFlag);
                intent.putExtra("back", "商机");
                // Passes the contact ids chosen so far, or the ones bound from the record,
                // together with the customer id the chooser lists contacts for.
                intent.putExtra("contactId", contactIds);
                startActivityForResult(intent, 4);
            } else {
                ToastUtil.showLongToast(context, "请先选择客户后再执行此操作");
            }

        } else if (v.getId() == R.id.ll_bmemo) {

            startEditInput("商机描述", "200",
                    R.id.tv_bmemo, 2);

        } else if (v == saveButton) {

            if (validateInput()) {

                // The create time is overwritten with today's date just before each save.
                business.setCreatetime(DateUtils.getToday());

                new SaveBusinessTask().execute();
            }

        } else if (v.getId() == R.id.back) {

            onBackPressed();

        } else if (v.getId() == R.id.ll_bcustomfollowpeople) {
            // Only the record's owner may change follow people; the owner id is compared as a
            // string.
            if (loginUserId != null && loginUserId.equals(business.getUserId() + "")) {
                Intent chooseFollowPepo = new Intent(context, AddBusinessFollowPeoActivity.class);
                chooseFollowPepo.putExtra("bean", business);
                chooseFollowPepo.putExtra("select_type", "0");
                startActivityForResult(chooseFollowPepo, 5);
            } else {
                ToastUtil.showShortToastNoGravity(context, "您不是创建者,不能选择跟进人");
            }
        }
    }

    /**
     * The checks run in a fixed order, and at most one toast is shown, for the first empty field.
     * The stage passes when either the stage text or the close reason text is set. When
     * FormUtils.checkRequiredFields returns true, the empty branch leads to the final return
     * false, so the save does not start.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(business.getCustName())) {
            ToastUtil.showLongToast(context, "客户名称不能为空");
        } else
            if (TextUtils.isEmpty(business.getChanceName())) {
                ToastUtil.showLongToast(context, "商机名称不能为空");
            } else if (TextUtils.isEmpty(business.getDealDate())) {
                ToastUtil.showLongToast(context, "成交时间不能为空");
            } else if (TextUtils.isEmpty(business.getDealMoney())) {
                ToastUtil.showLongToast(context, "成交金额不能为空");
            } else if (TextUtils.isEmpty(business.getStageDisplay()) && TextUtils.isEmpty(business.getCloseReasonDisplay())) {
                ToastUtil.showLongToast(context, "所处阶段不能为空");
            } else if (TextUtils.isEmpty(business.getChanceSourceDisplay())) {
                ToastUtil.showLongToast(context, "商机来源不能为空");
            } else if (FormUtils.checkRequiredFields(business.getExpandForms())) {
            } else {
                return true;
            }
        return false;
    }

    /**
     * Shows a progress dialog, posts the edited record off the main thread, then reads the server
     * reply on the main thread. It is executed with no arguments, and submitBusiness does not read
     * params.
     */
    private class SaveBusinessTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            return submitBusiness(params);
        }

        @Override
        protected void onPostExecute(String result) {

            handleSaveResult(result);
        }

        @Override
        protected void onProgressUpdate(Void... values) {

            reportProgress(values);
        }

        protected void reportProgress(Void[] values) {
            super.onProgressUpdate(values);
        }

        /**
         * Copies the bean's fields into one JSON object under the server's key names and sends it
         * together with the user id and the device model. The returned string is passed unchanged
         * to handleSaveResult.
         */
        protected String submitBusiness(String[] params) {

            JSONObject jsonObj = new JSONObject();
            try {
                String ids = "";
                // Builds a comma-joined id list with a trailing comma, checking for a null
                // follower list on every pass. For example, users 7 and 9 give "7,9,".
                for (int i = 0; business.getFollowUser() != null && i < business.getFollowUser().size(); i++) {
                    ids += business.getFollowUser().get(i).getUserId() + ",";
                }
                jsonObj.put("chanceId", business.getChanceId());
                jsonObj.put("custName", business.getCustName());
                jsonObj.put("custId", business.getCustId());
                // The contact id is sent only when its string form is neither "0" nor "-1".
                // Otherwise put is given null, which with org.json removes the key, so contactId
                // is left out of the request.
                if (String.valueOf(business.getContactId()) != null

                        && !"0".equals(String.valueOf(business.getContactId()))
                        && !"-1".equals(String.valueOf(business.getContactId()))) {
                    jsonObj.put("contactId", business.getContactId());
                } else {
                    jsonObj.put("contactId", null);
                }
                jsonObj.put("chanceName", business.getChanceName());
                jsonObj.put("dealDate", business.getDealDate());
                jsonObj.put("dealMoney", business.getDealMoney());
                jsonObj.put("stage", business.getStage());
                jsonObj.put("chanceSource", business.getChanceSource());
                jsonObj.put("memo", business.getMemo());
                jsonObj.put("createtime", business.getCreatetime());
                jsonObj.put("userId", business.getUserId());
                jsonObj.put("compId", business.getCompId());
                jsonObj.put("closeReason", business.getCloseReason());
                jsonObj.put("overallPercentage", business.getOverallPercentage());
                jsonObj.put("itemIds", business.getItemIds());
                if(StringUtil.isNotEmpty(ids)){
                    // Cuts the trailing comma. For example, "7,9," becomes "7,9", which is both
                    // sent and stored on the bean. No followers sends an empty string.
                    if(ids.contains(",")){
                        jsonObj.put("exUserId", ids.substring(0, ids.lastIndexOf(",")));
                        business.setExUserId(ids.substring(0, ids.lastIndexOf(",")));
                    }else{
                        jsonObj.put("exUserId", ids);
                        business.setExUserId(ids);
                    }
                }else{
                    jsonObj.put("exUserId", "");
                }

                // The extra form fields are sent as a nested JSON array under fieldItemJson.
                jsonObj.put("fieldItemJson", FormUtils.toJsonArray(business.getExpandForms()));

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return ApiRequests.updateChanceJson(
                    userId, jsonObj.toString(), DeviceUtils.getDeviceModel());
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog("正在保存...");
            super.onPreExecute();
        }

        /**
         * The progress dialog is dismissed first, whatever the outcome. The reply is read only
         * when SessionManager accepts it. The server message is always toasted, and only "result"
         * true returns the bean with RESULT_OK, posts it on EventBus and closes the screen. A
         * false result leaves the user on the form to retry.
         */
        protected void handleSaveResult(String result) {

            dismissProgressDialog();
            if (SessionManager.getInstance().handleResponseCode(
                    context, result)) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    String desc = jsonObj.getString("msg");
                    ToastUtil.showLongToast(context, desc);
                    boolean flag = jsonObj.getBoolean("result");
                    if (flag) {
                        Intent intent = new Intent();
                        intent.putExtra("bean", business);
                        setResult(RESULT_OK, intent);
                        EventBus.getDefault().post(business);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Opens the shared text input screen with a title, a length limit given as a string,
     * permission to return empty text, and the current text of view id as the starting value. The
     * answer comes back under "flag" with the given request code.
     */
    private void startEditInput(String title, String limit,
                                int id, int requestCode) {
        Intent intent = new Intent(context, EditInputActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("limit", limit);
        intent.putExtra("canBeNull", 1);
        intent.putExtra("flag", ResourceUtils.getInstance().getTextViewText(this, id));
        startActivityForResult(intent, requestCode);
    }

    /**
     * The id must belong to a TextView, or the cast fails. A null text shows as empty.
     */
    private void setViewText(int vId, String text) {
        TextView tv = (TextView) findViewById(vId);
        tv.setText(text);
    }

    /**
     * Fills every row from the record. The whole body is inside a try whose catch is empty, so a
     * failure part way leaves the later rows unfilled without any message.
     */
    private void bindBusiness(Business bean) {
        try {
            contactIds = bean.getContactId() + "";
            setViewText(R.id.et_userName, bean.getCustName());
            setViewText(R.id.tv_bname, bean.getChanceName());
            setViewText(R.id.tv_bmemo, bean.getMemo());
            setViewText(R.id.tv_bmoney, bean.getDealMoney());
            // A link-man count of "0" or empty shows nothing. Any other count is shown with the 人
            // suffix.
            if ("0".equals(bean.getLinkManCounts())) {
                setViewText(R.id.tv_bcustomcontact, "");
            } else {
                setViewText(R.id.tv_bcustomcontact, TextUtils.isEmpty(bean.getLinkManCounts()) ? "" : bean.getLinkManCounts() + "人");
            }
            setViewText(R.id.tv_bsource, bean.getChanceSourceDisplay());
            // The stage text and the close reason text are joined by a space, and the reason part
            // is left empty when there is none.
            setViewText(R.id.tv_bstage, bean.getStageDisplay() + " " + (TextUtils.isEmpty(bean.getCloseReasonDisplay()) ? "" : bean.getCloseReasonDisplay()));
            setViewText(R.id.tv_btime, DateUtils.reformatDate(bean.getDealDate()));
            // The customer field and its row are disabled, so the customer of an existing record
            // cannot be changed here.
            findViewById(R.id.et_userName).setEnabled(false);
            findViewById(R.id.l_custName).setEnabled(false);
            if (bean.getFollowUser() != null && bean.getFollowUser().size() > 0) {
                setViewText(R.id.tv_bcustomfollowpeople, bean.getFollowUser().size() + "人");
            } else {
                setViewText(R.id.tv_bcustomfollowpeople, "");
            }
            // Non-owners see the follow-people text disabled. The row click is separately refused
            // in onClick.
            if (!String.valueOf(bean.getUserId()).equals(loginUserId)) {
                findViewById(R.id.tv_bcustomfollowpeople).setEnabled(false);
            }
            if (bean.getExpandForms() != null && bean.getExpandForms().size() > 0) {
                findViewById(R.id.expand_tv).setVisibility(View.VISIBLE);
                findViewById(R.id.expand_iv_line).setVisibility(View.VISIBLE);
            }

            // The adapter is built once, over the bean's own form list. Later binds only refresh
            // it. LoadExpandFormsTask later swaps in the loaded list through setBeans.
            if (expandAdapter == null) {
                expandAdapter = new DynamicFormAdapter(context, bean.getExpandForms());
            } else {
                expandAdapter.notifyDataSetChanged();
            }
            expandListView.setAdapter(expandAdapter);
        } catch (Exception e) {
        }

    }

    /**
     * 加载扩展表单
     */
    private class LoadExpandFormsTask extends AsyncTask<String, Integer, String> {
        private LoadingDialog loadingDialog;

        @Override
        protected String doInBackground(String... params) {
            return requestExpandForms(params);
        }

        @Override
        protected void onPostExecute(String result) {
            parseExpandForms(result);
        }

        protected String requestExpandForms(String[] ids) {
            // ids[0] is the user id and ids[1] the chance id, as passed in onCreate.
            return ApiRequests.queryChanceRecords(ids[0], ids[1]);
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = DialogManager.getInstance().showTipDialog(context, "正在加载数据, 请稍候...");
        }

        /**
         * 解析扩展表单
         */
        protected void parseExpandForms(String resultStr) {
            // The loading dialog is dismissed before parsing, so it closes even when the reply is
            // rejected or cannot be parsed.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            try {
                SessionManager sessionManager = SessionManager.getInstance();
                boolean sessionValid = sessionManager.handleResponseCode(
                        context, resultStr);

                if (sessionValid) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<DynimacFormBean>>() {
                    }.getType();
                    // The whole reply is read as a JSON array of form beans. An empty or missing
                    // list leaves the forms bound from the record in place.
                    List<DynimacFormBean> forms = gson.fromJson(
                            resultStr, type);
                    if (forms != null && forms.size() > 0) {
                        expandForms.clear();
                        expandForms.addAll(forms);
                        findViewById(R.id.expand_tv).setVisibility(View.VISIBLE);
                        findViewById(R.id.expand_iv_line).setVisibility(View.VISIBLE);
                        // The same list object is given to the bean and to the adapter, so field
                        // edits in the list are what submitBusiness serializes.
                        business.setExpandForms(expandForms);
                        expandAdapter.setBeans(expandForms);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Remembers the tapped field before opening its input screen, because the answer arrives later
     * in onActivityResult and is applied to that remembered field.
     */
    public class ExpandItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            selectedExpandForm = expandAdapter.getBean(position);
            FormFieldLauncher.launchInputForm(EditBusinessActivity.this,
                    expandAdapter, selectedExpandForm);
        }
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs there and may touch
     * views and show the dialog.
     */
    private Handler sourceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                dismissProgressDialog();
                sourceList.clear();
                String result = (String) msg.obj;

                SessionManager sessionManager = SessionManager.getInstance();
                boolean sessionValid = sessionManager.handleResponseCode(
                        context, result);

                // A reply rejected by SessionManager is not parsed, so the list stays empty and
                // the failure toast below is shown.
                if (sessionValid) {

                    try {
                        JSONArray jsonArray = new JSONArray(result);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObj = jsonArray
                                    .getJSONObject(i);

                            CustomTypeAndRank type = new CustomTypeAndRank();

                            // Each key is read with getString, which throws when a key is missing.
                            // The catch then keeps the items parsed before that entry.
                            type.setKey(jsonObj.getString("key"));
                            type.setMemo(jsonObj.getString("memo"));
                            type.setName(jsonObj.getString("dictName"));
                            type.setOrderby(jsonObj.getString("orderBy"));
                            type.setState(jsonObj.getString("state"));
                            type.setText(jsonObj.getString("text"));
                            type.setCode(jsonObj.getString("code"));
                            type.setCompId(jsonObj.getString("compId"));
                            type.setDictId(jsonObj.getString("dictId"));
                            sourceList.add(type);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (sourceList != null && sourceList.size() > 0) {
                    showSourceDialog(sourceList, "请选择商机来源", 0);
                } else {
                    ToastUtil.showLongToast(context, "获取商机来源失败");
                }
            }
        }
    };

    /**
     * The dialog is created once and reused. Its window is anchored to the bottom centre and
     * animated, and the list is set after show. The list is preselected at index first, which is 0
     * from the only caller.
     */
    private void showSourceDialog(final List<CustomTypeAndRank> sourceList, String titleText, int first) {
        if (sourceDialog == null) {
            sourceDialog = new CustomTypeDialog(context, R.style.popup_dialog_style);
        }
        Window dialogWindow = sourceDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager m = (WindowManager) getSystemService(Activity.WINDOW_SERVICE);
        dialogWindow.setWindowManager(m, null, null);
        sourceDialog.setCanceledOnTouchOutside(true);
        dialogWindow.setWindowAnimations(R.style.ContactAnimationPreview);// 设置窗口弹出动画
        sourceDialog.show();
        sourceDialog.setTypes(sourceList, first);
        sourceDialog.setTitleText(titleText);
        sourceDialog.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The display text is what validateInput checks and the row shows. The key is what
                // submitBusiness sends as chanceSource.
                selectedSource = sourceList.get(position);
                String text = selectedSource.getText();
                business.setChanceSourceDisplay(text);
                business.setChanceSource(selectedSource.getKey());
                setViewText(R.id.tv_bsource, text);
                sourceDialog.dismiss();
            }
        });
    }

    /**
     * Returns true only when every listed value is empty. The deal date and the follow-people
     * values are read from their views, and the contact value comes from contactName, which only
     * request 4 sets.
     */
    private boolean hasUnsavedChanges() {
        return (!StringUtil.isNotEmpty(business.getCustName())
                && !StringUtil.isNotEmpty(business.getChanceName())
                && !StringUtil.isNotEmpty(((TextView) findViewById(R.id.tv_btime)).getText()) &&
                !StringUtil.isNotEmpty(business.getDealMoney())
                && !StringUtil.isNotEmpty(business.getStageDisplay())
                && !StringUtil.isNotEmpty(business.getChanceSource())
                && !StringUtil.isNotEmpty(contactName)
                && !StringUtil.isNotEmpty(((TextView) findViewById(R.id.tv_bcustomfollowpeople)).getText())
                && !StringUtil.isNotEmpty(business.getMemo()));
    }

    @Override
    public void onBackPressed() {
        // When everything is empty the screen closes at once. Otherwise the exit dialog asks the
        // user to confirm.
        if (hasUnsavedChanges()) {
            finish();
        } else {
            showExitDialog();
        }
    }

    /**
     * Reuses one dialog and sets its click listener again on each show. dialog_call closes the
     * screen and dialog_cancle only dismisses the dialog.
     */
    private void showExitDialog() {
        if (exitDialog == null) {
            exitDialog = new VisitSummaryHintDialog(this, R.style.popup_dialog_style);
        }
        Window dialogWindow = exitDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager m = (WindowManager) getSystemService(Activity.WINDOW_SERVICE);
        dialogWindow.setWindowManager(m, null, null);
        exitDialog.setCanceledOnTouchOutside(true);
        dialogWindow.setWindowAnimations(R.style.ContactAnimationPreview);// 设置窗口弹出动画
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
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first press of the back key, not a repeat, goes through onBackPressed. The key event
        // is then still passed to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }
}
