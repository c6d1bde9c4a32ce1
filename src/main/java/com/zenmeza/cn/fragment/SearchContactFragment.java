/*
 * A form for filtering contacts by name, phone, company, department, profession, sex and a
 * start/end date range. On confirm it reads the fields into a ContactSearchParams tagged with the
 * "flag" argument and posts it on the default EventBus. It also subscribes to StageStatistic
 * events: count 48 refills the form from JSON stored in AppPrefs under the flag, and count 47
 * blanks that store and the form. Sex and dates live only in the fields below until submit, while
 * text values are read from the EditTexts at submit time, and onDestroy unregisters and blanks the
 * stored search.
 */
package com.zenmeza.cn.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.greenrobot.event.EventBus;

import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseFragment;
import com.zenmeza.cn.dialog.UserHeadDialog;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.timehandler.picker.DateTimePickerPopup;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.JsonUtils;
import com.zenmeza.cn.util.KeyboardUtils;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.util.ToastUtil;

public class SearchContactFragment extends BaseFragment {
    /**
     * These views are bound in onCreateView and set to null in onDestroyView, so they are usable
     * only while the view exists.
     */
    @Bind(R.id.custom_name_et)
    EditText customNameEt;

    @Bind(R.id.cus_phone_et)
    EditText cusPhoneEt;

    @Bind(R.id.cus_company_et)
    EditText cusCompanyEt;

    @Bind(R.id.cus_depart_et)
    EditText cusDepartEt;

    @Bind(R.id.cus_profession_et)
    EditText cusProfessionEt;

    @Bind(R.id.cus_sex_et)
    TextView cusSexEt;

    @Bind(R.id.start_time)
    TextView startTime;

    @Bind(R.id.end_time)
    TextView endTime;
    /**
     * Working copy of the form. The text values are refreshed from the EditTexts in submitSearch
     * and by restore; sexCode/sexText and the two date values change only through the sex dialog,
     * the pickers, restore and reset, and they outlive the view.
     */
    private String customName;
    private String phone;
    private String company;
    private String depart;
    private String profession;
    private String sexCode;
    private String startTimeValue;
    private String endTimeValue;
    private String sexText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime rather than the view's, so StageStatistic
        // events can arrive while no view is bound; onEventMainThread handles that case.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_search, null);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Only logs the flag. Precondition: the fragment must be created with arguments
            // holding "flag", because onDestroy, the event handler and submitSearch read it
            // without a null check.
            Logger.logError(TAG, "" + arguments.getInt("flag"));
        }
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Overwrites the saved search for this flag with an empty string, so a later event 48 for
        // the same flag finds no saved values from this form.
        AppPrefs.setContactSearchType(mContext, getArguments().getInt("flag"), "");
    }

    /**
     * EventBus delivers each posted StageStatistic here on the main thread, so views may be
     * touched. Counts other than 48 and 47 are ignored.
     */
    public void onEventMainThread(StageStatistic event) {
        if (48 == event.getCount()) {
            // The stored string is parsed as a ContactSearchParams; restore runs only when parsing
            // yields an object and the view is bound, otherwise the form stays as it is.
            String orderContent = AppPrefs.getContactSearchType(mContext, getArguments().getInt("flag"));
            ContactSearchParams queryParams = JsonUtils.fromJson(orderContent, ContactSearchParams.class);
            if (queryParams != null && customNameEt != null) {
                restore(queryParams);
            }
        } else if (47 == event.getCount()) {
            AppPrefs.setContactSearchType(mContext, getArguments().getInt("flag"), "");
            if (customNameEt != null) {
                reset();
            } else {
                sexCode = "";
                sexText = "";
                startTimeValue = "";
                endTimeValue = "";
            }
        }
    }

    /**
     * reset runs first so that a value missing from the saved params leaves its field blank
     * instead of keeping what the user typed. Each non-empty value is then copied into its view.
     * The sex text is shown only when both code and text are present, so a half-filled pair leaves
     * the view empty while the fields still hold the partial values.
     */
    private void restore(ContactSearchParams queryParams) {
        reset();
        customName = queryParams.customName;
        phone = queryParams.phone;
        company = queryParams.company;
        depart = queryParams.depart;
        profession = queryParams.profession;
        sexCode = queryParams.sexCode;
        sexText = queryParams.sexText;
        startTimeValue = queryParams.startTimeValue;
        endTimeValue = queryParams.endTimeValue;
        if (!TextUtils.isEmpty(customName)) {
            customNameEt.setText(customName);
        }

        if (!TextUtils.isEmpty(phone)) {
            cusPhoneEt.setText(phone);
        }

        if (!TextUtils.isEmpty(company)) {
            cusCompanyEt.setText(company);
        }

        if (!TextUtils.isEmpty(depart)) {
            cusDepartEt.setText(depart);
        }

        if (!TextUtils.isEmpty(profession)) {
            cusProfessionEt.setText(profession);
        }

        if (!TextUtils.isEmpty(sexCode) && !TextUtils.isEmpty(sexText)) {
            cusSexEt.setText(sexText);
        }

        if (!TextUtils.isEmpty(startTimeValue)) {
            startTime.setText(startTimeValue);
        }

        if (!TextUtils.isEmpty(endTimeValue)) {
            endTime.setText(endTimeValue);
        }
    }

    @OnClick({R.id.start_time, R.id.end_time, R.id.bt_clear, R.id.back, R.id.bt_ok, R.id.follow_layout, R.id.layout_contact_name, R.id.layout_contact_phone, R.id.layout_contact_com, R.id
            .layout_contact_depart, R.id.layout_contact_zhiwei})
    @Override
    public void onClick(View v) {
        // Every bound id arrives here; ids not listed fall through with no action.
        switch (v.getId()) {
            case R.id.back:
                // Posts count 46 with a description string and does nothing else here; any
                // handling is left to other subscribers.
                EventBus.getDefault().post(new StageStatistic(46, "商机客户联系人等多功能搜索 侧滑 返回 事件"));
                break;
            case R.id.start_time:
                // The name field's window token belongs to this fragment's window, so it hides a
                // keyboard opened from any field before the picker covers the screen.
                hideKeyboard(customNameEt.getWindowToken());
                // The picker opens on the current start value read as yyyy-MM-dd; the string
                // passed back as day is what gets stored and displayed.
                DateTimePickerPopup.create(mContext).withDate(startTimeValue, "yyyy-MM-dd").open("yyyy-MM-dd", new
                        DateTimePickerPopup.DateTimeListener() {
                            @Override
                            public void onDateTimeSelected(String year, String month, String day, String
                                    time) {
                                // Both pickers call DateUtils.isValidDateRange as (end, start). A
                                // new start is rejected with a toast when an end date is set and
                                // the check fails, and the old start stays in place; with no end
                                // date any start is accepted.
                                if (!TextUtils.isEmpty(endTimeValue) && !DateUtils.isValidDateRange(endTimeValue, day)) {
                                    ToastUtil.showToast("开始时间不能大于结束时间");
                                } else {
                                    startTimeValue = day;
                                    startTime.setText(day);
                                }
                            }
                        });
                break;
            case R.id.end_time:
                hideKeyboard(customNameEt.getWindowToken());
                DateTimePickerPopup.create(mContext).withDate(endTimeValue, "yyyy-MM-dd").open("yyyy-MM-dd", new DateTimePickerPopup
                        .DateTimeListener() {
                    @Override
                    public void onDateTimeSelected(String year, String month, String day, String time) {
                        // Mirrors the start check: with a start set, the new end is tested as
                        // isValidDateRange(newEnd, start) and rejected on failure.
                        if (!TextUtils.isEmpty(startTimeValue) && !DateUtils.isValidDateRange(day, startTimeValue)) {
                            ToastUtil.showToast("开始时间不能大于结束时间");
                        } else {
                            endTimeValue = day;
                            endTime.setText(day);
                        }
                    }
                });
                break;
            case R.id.bt_ok:
                submitSearch();
                break;
            case R.id.bt_clear:
                reset();
                break;
            case R.id.follow_layout:
                // The "sex" type string goes to UserHeadDialog; the listener set in showSexDialog
                // maps the dialog's buttons to sex values.
                showSexDialog("sex");
                break;
            case R.id.layout_contact_name:
                // Each row hands its own EditText to KeyboardUtils.showKeyboard, so a tap anywhere
                // on the row opens input for that field.
                KeyboardUtils.showKeyboard(customNameEt);
                break;
            case R.id.layout_contact_phone:
                KeyboardUtils.showKeyboard(cusPhoneEt);
                break;
            case R.id.layout_contact_com:
                KeyboardUtils.showKeyboard(cusCompanyEt);
                break;
            case R.id.layout_contact_depart:
                KeyboardUtils.showKeyboard(cusDepartEt);
                break;
            case R.id.layout_contact_zhiwei:
                KeyboardUtils.showKeyboard(cusProfessionEt);
                break;
        }
    }

    /**
     * Clears every text view and the sex pair. The date views are cleared only when their values
     * are non-empty, which keeps view and value in step because every other place sets them
     * together. customName and the other text fields are left as they are, since submitSearch
     * rereads them.
     */
    private void reset() {
        customNameEt.setText("");
        cusPhoneEt.setText("");
        cusCompanyEt.setText("");
        cusDepartEt.setText("");
        cusProfessionEt.setText("");
        cusSexEt.setText("");

        sexCode = "";
        sexText = "";

        if (!TextUtils.isEmpty(startTimeValue)) {
            startTime.setText("");
            startTimeValue = "";
        }
        if (!TextUtils.isEmpty(endTimeValue)) {
            endTime.setText("");
            endTimeValue = "";
        }
    }

    private void submitSearch() {
        // Text values are taken trimmed at submit time, so surrounding spaces never reach the
        // query and a blank field becomes an empty string.
        customName = customNameEt.getText().toString().trim();

        phone = cusPhoneEt.getText().toString().trim();

        company = cusCompanyEt.getText().toString().trim();


        depart = cusDepartEt.getText().toString().trim();


        profession = cusProfessionEt.getText().toString().trim();


        // The params carry the flag argument; the object is posted as it is and is not saved to
        // AppPrefs by this fragment.
        ContactSearchParams queryParams = new ContactSearchParams(getArguments().getInt("flag"));
        queryParams.customName = customName;
        queryParams.phone = phone;
        queryParams.company = company;
        queryParams.depart = depart;
        queryParams.profession = profession;
        queryParams.sexCode = sexCode;
        queryParams.sexText = sexText;
        queryParams.startTimeValue = startTimeValue;
        queryParams.endTimeValue = endTimeValue;
        EventBus.getDefault().post(queryParams);
    }

    /**
     * Kept in a field so the click listener below can dismiss the dialog it belongs to; each
     * showSexDialog call replaces it.
     */
    UserHeadDialog dialog;

    private void showSexDialog(String type) {
        // The dialog is shown at the bottom centre with its own window manager and animation, and
        // touching outside it cancels it.
        dialog = new UserHeadDialog(mContext, R.style.popup_dialog_style, type);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        window.setWindowManager((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE),
                null, null);
        dialog.setCanceledOnTouchOutside(true);
        window.setWindowAnimations(R.style.ContactAnimationPreview);
        dialog.show();
        dialog.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // contact_dialog_camera sets code "1" with text "男" and contact_dialog_photo sets
                // "2" with "女", updating view and fields together before dismissing. Cancel
                // dismisses and keeps the earlier choice.
                switch (v.getId()) {
                    case R.id.contact_dialog_cancel:
                        dialog.dismiss();
                        break;
                    case R.id.contact_dialog_camera:
                        cusSexEt.setText("男");
                        sexCode = "1";
                        sexText = "男";
                        dialog.dismiss();
                        break;
                    case R.id.contact_dialog_photo:
                        cusSexEt.setText("女");
                        sexCode = "2";
                        sexText = "女";
                        dialog.dismiss();
                        break;
                }
            }
        });
    }

    /**
     * A null token, as when the view is not attached to a window, skips hiding; HIDE_NOT_ALWAYS
     * leaves in place a keyboard shown with SHOW_FORCED.
     */
    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) mContext.getSystemService(Context
                    .INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Plain data holder for one search, built and posted by submitSearch and parsed from AppPrefs
     * in onEventMainThread. Only flag is set by the constructor; the other fields are assigned
     * directly and may stay null.
     */
    public static class ContactSearchParams {
        public String customName;
        public String phone;
        public String company;
        public int flag;
        public String depart;
        public String profession;
        public String sexCode;
        public String startTimeValue;
        public String endTimeValue;
        public String sexText;

        public ContactSearchParams(int flag) {
            this.flag = flag;
        }
    }
}
