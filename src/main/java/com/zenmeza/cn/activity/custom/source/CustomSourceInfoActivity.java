/*
 * Shows one company record fetched by the id of the entity passed in the starting intent. The user
 * can call or message its numbers, open its address on a map, favorite or unfavorite it, or
 * convert it to a customer. initViews chooses one of two loading tasks by the intent flag. Each
 * task stores its parsed result in detail and renders it, and later clicks and tasks read and
 * update that shared detail. The phone is shown in full or masked, depending on state and favFlag.
 * Each network call runs in an AsyncTask, and its result must pass the SessionManager response
 * check before it is used.
 */
package com.zenmeza.cn.activity.custom.source;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.custom.CustomMapActivity;
import com.zenmeza.cn.base.BaseBindActivity;
import com.zenmeza.cn.dialog.CustomPhoneDialog;
import com.zenmeza.cn.dialog.NormalDialog;
import com.zenmeza.cn.dialog.PhoneTelDialog;
import com.zenmeza.cn.entity.CustomSourceDetailEntity;
import com.zenmeza.cn.entity.CustomSourceEntity;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.util.DeviceUtils;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.JsonUtils;
import com.zenmeza.cn.util.NumberFormatUtils;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

public class CustomSourceInfoActivity extends BaseBindActivity {

    @Bind(R.id.tv_company_name)
    TextView tvCompanyName;
    @Bind(R.id.tv_profession)
    TextView tvProfession;
    @Bind(R.id.tv_contact_phone)
    TextView tvContactPhone;
    @Bind(R.id.tv_address)
    TextView tvAddress;
    @Bind(R.id.btn_collection)
    Button btnCollection;
    @Bind(R.id.btn_cast_customer)
    Button btnCastCustomer;
    @Bind(R.id.tv_tips)
    TextView tvTips;
    @Bind(R.id.iv_call)
    ImageView ivCall;
    @Bind(R.id.tv_company_number)
    TextView tvCompanyNumber;
    @Bind(R.id.tv_company_contact_name)
    TextView tvCompanyContactName;
    @Bind(R.id.tv_company_contact_position)
    TextView tvCompanyContactPosition;
    @Bind(R.id.tv_company_lead_person)
    TextView tvCompanyLeadPerson;
    @Bind(R.id.tv_opscope)
    TextView tvOpscope;
    @Bind(R.id.tv_province)
    TextView tvProvince;
    @Bind(R.id.tv_city)
    TextView tvCity;
    @Bind(R.id.tv_registerDate)
    TextView tvRegisterDate;
    @Bind(R.id.tv_opbegin)
    TextView tvOpbegin;
    @Bind(R.id.tv_website)
    TextView tvWebsite;
    @Bind(R.id.tv_regStatus)
    TextView tvRegStatus;
    @Bind(R.id.tv_regcap)
    TextView tvRegcap;
    @Bind(R.id.address_more_iv)
    ImageView addressMoreIv;
    @Bind(R.id.linearLayout_address)
    LinearLayout linearLayoutAddress;

    /**
     * This is the entity read from the intent. Its id keys every request except conversion, and
     * its phone string drives the call icon, so the icon uses the list numbers, not the phone of
     * the loaded detail.
     */
    CustomSourceEntity sourceEntity;

    private PhoneTelDialog phoneListDialog;//电话列表
    /**
     * It is created on the first call and then reused, and its listener is replaced on every use.
     */
    CustomPhoneDialog callDialog;

    /**
     * It stays null until a load task parses a result. The address and collection handlers do
     * nothing while it is null. Conversion reads detail.id, so it needs a loaded detail.
     */
    CustomSourceDetailEntity detail;
    /**
     * Copied from the "flag" extra, with 0 as the default. A value of 1 selects the cached load
     * path and makes a successful unfavorite close the screen; any other value uses the standard
     * path.
     */
    int flag;

    /**
     * The from value is stored as the "flag" extra. initViews reads the entity back with
     * getSerializableExtra, so the "bean" extra must be stored as a Serializable.
     */
    public static void start(Context context, CustomSourceEntity entity, int from) {
        Intent intent = new Intent(context, CustomSourceInfoActivity.class);
        intent.putExtra("bean", entity);
        intent.putExtra("flag", from);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_custom_source_info;
    }

    @Override
    public void initViews() {
        Intent intent = getIntent();
        sourceEntity = (CustomSourceEntity) intent.getSerializableExtra("bean");
        flag = intent.getIntExtra("flag", 0);

        // Example: start(ctx, entity, 1) loads through LoadCachedDetailTask, which forces favFlag
        // to 1. start(ctx, entity, 0), or any other value, loads through LoadDetailTask.
        if (1 == flag) {
            new LoadCachedDetailTask().execute();
        } else {
            new LoadDetailTask().execute();
        }
    }

    @OnClick({R.id.iv_call, R.id.tv_address, R.id.linearLayout_address, R.id.btn_collection, R.id.btn_cast_customer})
    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.iv_call:
                // It returns without opening any dialog when sourceEntity is null or
                // StringUtil.isNotEmpty rejects its phone string.
                if (sourceEntity == null || !StringUtil.isNotEmpty(sourceEntity.phone))
                    return;

                List<String> phones = new ArrayList<>();
                phones.addAll(NumberFormatUtils.splitCommaList(sourceEntity.phone));

                // Exactly one entry goes straight to the call-or-message dialog. Any other count,
                // including zero, opens the list dialog; for example, two comma-separated numbers
                // give a two-element list.
                if (phones.size() == 1)
                    callPhone(phones.get(0));
                else
                    showPhoneListDialog(phones);

                break;
            case R.id.linearLayout_address:
            case R.id.tv_address:
                // If detail has not loaded yet, detail.dom throws a NullPointerException and the
                // catch makes the tap do nothing. The map screen receives the address, both
                // coordinate strings, the flag "1" and a title.
                try {
                    Intent intent = new Intent(CustomSourceInfoActivity.this, CustomMapActivity.class);
                    intent.putExtra("location", detail.dom);
                    intent.putExtra("lon", detail.longtitude);
                    intent.putExtra("lat", detail.latitude);
                    intent.putExtra("flag", "1");
                    intent.putExtra("title", "企业地址");
                    startActivity(intent);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_collection:
                if (sourceEntity == null || !StringUtil.isNotEmpty(sourceEntity.id))
                    return;

                // Without a loaded detail favFlag is unknown, so the tap is ignored. A favFlag
                // other than 0 or 1 starts no request either.
                if (detail == null)
                    return;

                // favFlag==0，收藏
                if (detail.favFlag == 0) {
                    new FavoriteTask().execute();
                }
                // favFlag==1，取消收藏
                else if (detail.favFlag == 1) {
                    new UnfavoriteTask().execute();
                }
                break;
            case R.id.btn_cast_customer:
                // This only asks for confirmation. The conversion request starts from the done
                // button of the dialog.
                showConvertDialog();
                break;
            default:
                break;
        }
    }

    private void callPhone(final String phone) {

        // An empty number shows a toast and opens no dialog.
        if (TextUtils.isEmpty(phone)) {
            showToast("请添加联系人电话");

        } else {
            // The dialog is created once and reused. Its bottom placement, animation and
            // cancel-on-outside-touch are set again on every call before show.
            if (null == callDialog)
                callDialog = new CustomPhoneDialog(this, R.style.popup_dialog_style);
            Window window = callDialog.getWindow();
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            window.setWindowManager((WindowManager) getSystemService(Context.WINDOW_SERVICE), null, null);
            callDialog.setCanceledOnTouchOutside(true);
            window.setWindowAnimations(R.style.ContactAnimationPreview);
            callDialog.show();

            // The texts and the listener are set on every call, so a reused dialog always acts on
            // the phone passed this time. The dial and message choices open the system dialer or
            // SMS composer with that number filled in; ACTION_DIAL places no call by itself.
            callDialog.setCallText(phone);
            callDialog.setMessageText(phone);
            callDialog.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                        case R.id.dialog_call:
                            Intent callIntent = new Intent();
                            callIntent.setAction(Intent.ACTION_DIAL);
                            callIntent.setData(Uri.parse("tel:" + phone));
                            startActivity(callIntent);
                            callDialog.dismiss();
                            break;
                        case R.id.dialog_message:
                            Intent smsIntent = new Intent();
                            smsIntent.setAction(Intent.ACTION_SENDTO);
                            smsIntent.setData(Uri.parse("smsto:" + phone));
                            startActivity(smsIntent);
                            callDialog.dismiss();
                            break;
                        case R.id.dialog_cancle:
                            callDialog.dismiss();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Renders a detail from the cached path. The convert button is shown and contacts appear in
     * full whatever the state. The collection button gets the same label refreshCollectionButton
     * uses for favFlag 1, matching the flag that LoadCachedDetailTask sets.
     */
    private void showDetail(CustomSourceDetailEntity detail) {
        if (detail == null)
            return;

        fillCompanyFields(detail);
        if (btnCastCustomer != null) {
            btnCastCustomer.setVisibility(View.VISIBLE);
        }
        fillContactFields(detail);
        if (btnCollection != null) {
            btnCollection.setText("取消收藏");
        }
    }

    /**
     * Renders a detail from the standard path, where the convert button is always hidden. State 1
     * disables the collection button and shows contacts in full. For any other state, favFlag 0
     * masks the phone and every other favFlag shows it in full; for example, state 0 with favFlag
     * 2 is rendered as favorited.
     */
    private void showDetailForState(CustomSourceDetailEntity detail) {
        if (detail == null) {
            return;
        }

        fillCompanyFields(detail);

        if (btnCastCustomer != null)
            btnCastCustomer.setVisibility(View.GONE);

        //已转换为客户
        if (1 == detail.state) {
            if (btnCollection != null) {
                btnCollection.setText("已经是您的客户");
                btnCollection.setClickable(false);
            }
            fillContactFields(detail);
        } else {
            // 未收藏
            if (detail.favFlag == 0) {
                fillMaskedPhone(detail);
                if (btnCollection != null)
                    btnCollection.setText("收藏客户");
            }
            // 已收藏
            else {
                fillContactFields(detail);
                if (btnCollection != null) {
                    btnCollection.setText("取消收藏");
                }
            }
        }
    }

    /**
     * Writes the company fields that appear in every state. The phone is left to fillContactFields
     * or fillMaskedPhone.
     */
    private void fillCompanyFields(CustomSourceDetailEntity detail) {

        if (tvCompanyName != null)
            tvCompanyName.setText(detail.companyName);
        if (tvProfession != null)
            tvProfession.setText(detail.category);
        if (tvAddress != null)
            tvAddress.setText(detail.dom);
        if (tvCompanyNumber != null)
            tvCompanyNumber.setText(detail.regNo);
        if (tvCompanyContactName != null)
            tvCompanyContactName.setText(detail.contact);
        if (tvCompanyContactPosition != null)
            tvCompanyContactPosition.setText(detail.title);
        if (tvCompanyLeadPerson != null)
            tvCompanyLeadPerson.setText(detail.legalPerson);
        if (tvOpscope != null)
            tvOpscope.setText(detail.opscope);
        if (tvProvince != null)
            tvProvince.setText(detail.province);
        if (tvCity != null)
            tvCity.setText(detail.city);
        if (tvRegisterDate != null)
            tvRegisterDate.setText(detail.registerDate);
        if (tvOpbegin != null)
            tvOpbegin.setText(detail.opbegin);
        if (tvWebsite != null)
            tvWebsite.setText(detail.website);
        if (tvRegStatus != null)
            tvRegStatus.setText(detail.regStatus);
        if (tvRegcap != null) {
            // Only the exact string "0" gives the placeholder hint, and the text itself is left
            // unchanged. For example, "500" is displayed as "500万元".
            if ("0".equals(detail.regcap)) {
                tvRegcap.setHint("暂无");
            } else {
                tvRegcap.setText(detail.regcap + "万元");
            }
        }

        // The arrow shows and the row takes taps only when both coordinate strings are non-empty.
        // If either is empty, the arrow is hidden and the row ignores taps.
        if (!StringUtil.isEmpty(detail.longtitude) && !StringUtil.isEmpty(detail.latitude)) {
            if (addressMoreIv != null)
                addressMoreIv.setVisibility(View.VISIBLE);
            if (linearLayoutAddress != null)
                linearLayoutAddress.setClickable(true);
        } else {
            if (addressMoreIv != null)
                addressMoreIv.setVisibility(View.GONE);
            if (linearLayoutAddress != null)
                linearLayoutAddress.setClickable(false);
        }
    }

    /**
     * Shows the full phone and hides the tip. The call icon is shown only when there is a number.
     */
    private void fillContactFields(CustomSourceDetailEntity detail) {
        if (tvContactPhone != null)
            tvContactPhone.setText(detail.phone);

        // 无手机号码，不显示打电话按钮
        if (StringUtil.isNotEmpty(detail.phone)) {
            if (ivCall != null)
                ivCall.setVisibility(View.VISIBLE);
        } else {
            if (ivCall != null)
                ivCall.setVisibility(View.GONE);
        }

        if (tvTips != null)
            tvTips.setVisibility(View.GONE);
    }

    private void fillMaskedPhone(CustomSourceDetailEntity detail) {
        // The text becomes the result of StringUtil.firstFiveChars with five asterisks appended,
        // and an empty phone leaves the field blank. The call icon is hidden in both cases, so a
        // masked record cannot be dialed from this screen.
        if (StringUtil.isNotEmpty(detail.phone)) {
            String phone = StringUtil.firstFiveChars(detail.phone);
            if (tvContactPhone != null)
                tvContactPhone.setText(phone + "*****");
        } else if (StringUtil.isEmpty(detail.phone)) {
            if (tvContactPhone != null)
                tvContactPhone.setText("");
        }

        if (ivCall != null)
            ivCall.setVisibility(View.GONE);
        if (tvTips != null)
            tvTips.setVisibility(View.VISIBLE);
    }

    /**
     * Re-renders after favFlag has changed, and detail must be non-null. favFlag 1 shows the phone
     * in full and 0 masks it. Any other value leaves the button and the phone as they were.
     */
    private void refreshCollectionButton() {
        if (btnCollection == null)
            return;

        // 已收藏
        if (detail.favFlag == 1) {
            btnCollection.setText("取消收藏");
            fillContactFields(detail);
            if (tvTips != null)
                tvTips.setVisibility(View.GONE);
        }
        // 未收藏
        else if (detail.favFlag == 0) {
            fillMaskedPhone(detail);
            btnCollection.setText("收藏客户");
        }
    }

    /**
     * 转为客户提示
     */
    private void showConvertDialog() {
        // A new dialog is built on each call. The done button starts ConvertCustomerTask and then
        // dismisses; cancel only dismisses, and other ids are ignored.
        final NormalDialog dialog = new NormalDialog(CustomSourceInfoActivity.this, R.style.popup_dialog_style);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowManager((WindowManager) getSystemService(Context.WINDOW_SERVICE), null, null);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        dialog.setContentText("确定转为客户？");
        dialog.setTitle("温馨提示!");
        dialog.setCancelText("取消");
        dialog.setDoneText("确定");
        dialog.setButtonsClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.normal_dialog_done:
                        new ConvertCustomerTask().execute();
                        dialog.dismiss();
                        break;
                    case R.id.normal_dialog_cancel:
                        dialog.dismiss();
                        break;
                }
            }
        });
    }

    /**
     * 获取线索详情
     */
    public class LoadDetailTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            // This runs off the main thread and reads sourceEntity.id, so sourceEntity must be
            // non-null when the task starts.
            return ApiRequests.queryLeadDetail(userId, sourceEntity.id);
        }

        @Override
        protected void onPostExecute(String result) {
            onDetailLoaded(result);
        }

        protected void onDetailLoaded(String result) {
            // This runs on the main thread after the request. The progress dialog is closed first,
            // so it goes away even when the session check or parsing fails. A parse exception is
            // only printed, and detail and the screen stay as they were.
            dismissProgressDialog();

            if (!SessionManager.getInstance().handleResponseCode(context, result)) {
                return;
            }

            try {
                detail = JsonUtils.fromJson(result, CustomSourceDetailEntity.class);
                showDetailForState(detail);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取线索详情并标记为已收藏
     */
    public class LoadCachedDetailTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            // This path uses a different query and parses with JsonParser instead of JsonUtils.
            return ApiRequests.queryLeadDetailNova(userId, sourceEntity.id);
        }

        @Override
        protected void onPostExecute(String result) {
            onCachedDetailLoaded(result);
        }

        protected void onCachedDetailLoaded(String result) {
            dismissProgressDialog();

            if (!SessionManager.getInstance().handleResponseCode(context, result)) {
                return;
            }

            try {
                detail = JsonParser.getInstance().parseCustomSourceDetail(result);
                if (detail == null) {
                    return;
                }

                // favFlag is forced to 1 after parsing, so on this path the collection button
                // starts an unfavorite request.
                detail.favFlag = 1;
                showDetail(detail);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 收藏
     */
    public class FavoriteTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("请稍后...");
        }

        @Override
        protected String doInBackground(String... params) {
            return ApiRequests.favoriteLead(userId, sourceEntity.id);
        }

        @Override
        protected void onPostExecute(String result) {
            onFavoriteResult(result);
        }

        protected void onFavoriteResult(String result) {
            dismissProgressDialog();

            if (!SessionManager.getInstance().handleResponseCode(context, result)) {
                return;
            }

            try {
                JSONObject object = new JSONObject(result);
                boolean success = object.getBoolean("result");
                String msg = object.getString("msg");
                // Only a true result changes state: favFlag becomes 1 and the phone is shown in
                // full. A false result shows no toast. A missing "result" or "msg" key makes
                // org.json throw a JSONException, which is caught below.
                if (success) {
                    ToastUtil.showToast(msg);
                    detail.favFlag = 1;
                    refreshCollectionButton();

                    EventBus.getDefault().post(new StageStatistic(43));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 取消收藏
     */
    public class UnfavoriteTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("请稍后...");
        }

        @Override
        protected String doInBackground(String... params) {
            return ApiRequests.cancelLeadFavorite(userId, sourceEntity.id);
        }

        @Override
        protected void onPostExecute(String result) {
            onUnfavoriteResult(result);
        }

        protected void onUnfavoriteResult(String result) {
            dismissProgressDialog();

            if (!SessionManager.getInstance().handleResponseCode(context, result)) {
                return;
            }

            try {
                JSONObject object = new JSONObject(result);
                boolean success = object.getBoolean("result");
                String msg = object.getString("msg");
                if (success) {
                    ToastUtil.showToast(msg);
                    detail.favFlag = 0;
                    // On the cached path (flag 1) a successful unfavorite finishes the activity.
                    // refreshCollectionButton and the event still run afterwards, because finish
                    // only schedules the close.
                    if (flag == 1) {
                        finish();
                    }
                    refreshCollectionButton();
                    EventBus.getDefault().post(new StageStatistic(43));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 转为客户
     */
    public class ConvertCustomerTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("请稍后...");
        }

        @Override
        protected String doInBackground(String... params) {
            // The record is identified here by detail.id, not sourceEntity.id, and the device
            // model is sent with it.
            return ApiRequests.convertLeadToCustomer(userId, detail.id, DeviceUtils.getDeviceModel());
        }

        @Override
        protected void onPostExecute(String result) {
            onConvertResult(result);
        }

        protected void onConvertResult(String result) {
            dismissProgressDialog();

            if (!SessionManager.getInstance().handleResponseCode(context, result)) {
                return;
            }

            try {
                JSONObject object = new JSONObject(result);
                boolean success = object.getBoolean("result");
                String msg = object.getString("msg");
                // On success two statistic events are posted, the server message is shown and the
                // screen closes. On failure only the message is shown, and the screen stays open.
                if (success) {
                    EventBus.getDefault().post(new StageStatistic(31));
                    EventBus.getDefault().post(new StageStatistic(43));
                    ToastUtil.showToast(msg);
                    finish();
                } else {
                    ToastUtil.showToast(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void showPhoneListDialog(List<String> phones) {
        // It is created once with context and reused. The phones are set after show. Only the
        // cancel id dismisses the dialog; other ids reaching this listener are ignored.
        if (null == phoneListDialog)
            phoneListDialog = new PhoneTelDialog(context, R.style.popup_dialog_style);
        Window window = phoneListDialog.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setWindowManager((WindowManager) context.getSystemService(Context.WINDOW_SERVICE), null, null);
        phoneListDialog.setCanceledOnTouchOutside(true);
        window.setWindowAnimations(R.style.ContactAnimationPreview);
        phoneListDialog.show();

        phoneListDialog.setPhones(phones);
        phoneListDialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.dialog_tv_cancle:
                        phoneListDialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
