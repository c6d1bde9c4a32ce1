/*
 * Shows one Business (received as the "bean" extra) with its money, stage, follower count,
 * per-kind counters and a paged list of follow-up records, and opens related screens from the
 * header or from an add popup. initViews reads the bean and list position, builds the popup and
 * starts DetailTask, whose JSON reply becomes a fresh Business that replaces the shared field and
 * is written to the views by bindBusiness. RecordListTask, started by loadData, fills the
 * inherited dataList ten records per page. Clicks go through onClick or the popup rows, which
 * start child screens with request codes that onActivityResult matches to update the business
 * field, dataList or single counters. EventBus events trigger reloads or replace one record, and
 * onBackPressed hands the current bean back to the caller.
 */
package com.zenmeza.cn.activity.business;

import de.greenrobot.event.EventBus;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.order.AddAgreementActivity;
import com.zenmeza.cn.activity.order.AddOrderActivity;
import com.zenmeza.cn.activity.schedule.ScheduleApplyActivity;
import com.zenmeza.cn.adapter.DynamicAdapter;
import com.zenmeza.cn.base.BasePuToListActivity;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.Business;
import com.zenmeza.cn.entity.DialogEvent;
import com.zenmeza.cn.entity.Dynamic;
import com.zenmeza.cn.entity.ResultMessage;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.JsonUtils;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.util.NumberFormatUtils;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewBussinessManageDetailActivity extends BasePuToListActivity {

    @Bind(R.id.add)
    ImageView add;
    @Bind(R.id.bussinee_money)
    TextView bussineeMoney;
    @Bind(R.id.iv_guanzhu_status)
    ImageView ivGuanzhuStatus;
    @Bind(R.id.tv_bussiness_custom)
    TextView tvBussinessCustom;
    @Bind(R.id.custom_type)
    TextView customType;
    @Bind(R.id.bussiness_status_layout)
    LinearLayout bussinessStatusLayout;
    @Bind(R.id.tv_approve_info)
    TextView tvApproveInfo;
    @Bind(R.id.tv_order_username)
    TextView tvOrderUsername;
    @Bind(R.id.tv_order_detail)
    TextView tvOrderDetail;
    @Bind(R.id.bm_record)
    TextView bmRecord;
    @Bind(R.id.bm_linkman)
    TextView bmLinkman;
    @Bind(R.id.bm_product)
    TextView bmProduct;
    @Bind(R.id.bm_schedule)
    TextView bmSchedule;
    @Bind(R.id.bm_order)
    TextView bmOrder;

    /**
     * Created once in initPopup and reused by every showPopup call; the row views declared below
     * are found inside popupView.
     */
    PopupWindow popupWindow;
    View popupView;
    View addRecordView, addOrderView, addAgreementView, addLinkmanView, addProductView, addScheduleView, cancelView;
    /**
     * The bean shared by every handler: it starts as the intent's copy, is replaced by DetailTask
     * and by several result codes, is passed to each child screen, and is what onBackPressed
     * returns.
     */
    Business business;
    /**
     * Stays -1 when the caller passed no position; onBackPressed then returns an intent without
     * the bean or position.
     */
    int position = -1;

    DynamicAdapter adapter;
    /**
     * Total taken from the last RecordListTask reply; it is lowered locally when a record is
     * deleted so the record label can change without a reload.
     */
    private int recordCount;

    @Override
    public int getLayoutId() {
        return R.layout.activity_business_manage_infos;
    }

    @Override
    public void loadData() {
        new RecordListTask().execute();
    }

    @Override
    public void initViews() {
        super.initViews();
        // Registered here and unregistered in onDestroy, so the onEventMainThread handlers below
        // receive events only while the activity exists.
        EventBus.getDefault().register(this);

        Intent intent = getIntent();
        // The bean must not be null, since DetailTask and RecordListTask both read its chance id
        // when they run.
        business = (Business) intent.getSerializableExtra("bean");
        position = intent.getIntExtra("position", -1);

        // The popup is built before any click can reach showPopup, which only attaches listeners
        // and shows it.
        initPopup();

        // Without network the detail request is skipped and bindBusiness is not called here, so
        // the header is filled only later by an event or a returned result.
        if (isNetworkAvailable()) {
            new DetailTask().execute();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in initViews; leaving it out would keep the finished activity
        // reachable from the bus.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only a StageStatistic whose count is 28 reloads the header; other counts are ignored.
     * DetailTask does not read the execute arguments and takes the user and chance id from fields
     * instead.
     */
    public void onEventMainThread(StageStatistic stat) {
        if (28 == stat.getCount()) {
            Logger.logError(tag, "onEventMainThread" + stat.getAmount());
            if (isNetworkAvailable()) {
                new DetailTask().execute(userId, String.valueOf(business.getChanceId()));
            }
        }
    }

    /**
     * Any Business posted on the bus reloads the header and the record list; the posted object is
     * only a trigger, because the chance id comes from this.business and not from the parameter.
     */
    public void onEventMainThread(Business business) {
        Logger.logError(tag, "onEventMainThreadbusiness");
        if (isNetworkAvailable()) {
            new DetailTask().execute(userId, String.valueOf(this.business.getChanceId()));
            new RecordListTask().execute();
        }
    }

    public void onEventMainThread(Dynamic dynamic) {
        Logger.logInfo("onEventMainThread", " ------" + dynamic.getReplyNum());
        // The incoming Dynamic is matched with equals against dataList, and the entry found is
        // replaced so the adapter shows its new reply count; one not in the list is ignored.
        int index = dataList.indexOf(dynamic);
        if (index < 0) {
            return;
        }
        dataList.set(index, dynamic);
        adapter.notifyDataSetChanged();
    }

    /**
     * Writes a Business into the header and counters; a null bean leaves every view unchanged.
     * dealMoney has to parse as a double, because parseDouble runs before any other view is set.
     */
    private void bindBusiness(Business biz) {
        if (biz != null) {
            bussineeMoney.setText(NumberFormatUtils.formatCurrency(Double.parseDouble(biz.getDealMoney())));
            tvBussinessCustom.setText(biz.getChanceName());
            // The failed background and the close reason are used only when the percentage prints
            // as "0.0"; any other value, such as 0.5, gives the normal background and the stage
            // label.
            if ("0.0".equals(String.valueOf(biz.getOverallPercentage()))) {
                bussinessStatusLayout.setBackgroundResource(R.drawable.bussiness_type_faile_bg);
                customType.setText(biz.getCloseReasonDisplay());
            } else {
                bussinessStatusLayout.setBackgroundResource(R.drawable.bussiness_type_bg);
                customType.setText(biz.getStageDisplay());
            }
            tvApproveInfo.setText("跟进概况");
            // The number in brackets counts the owner plus the followers: two followers give
            // "(3)", and a null follower list gives "(1)".
            tvOrderUsername.setText(biz.getUserName() + "(" + String.valueOf(biz.getFollowUser() == null ? 1 : biz.getFollowUser().size()+1) + ")");
            tvOrderDetail.setText("详细信息");
            bmLinkman.setText(biz.getLinkManCounts()+"\n联系人");
            bmProduct.setText(biz.getProductCounts()+"\n产品");
            bmSchedule.setText(biz.getScheduleCounts()+"\n日程");
            bmOrder.setText(biz.getOrderCounts()+"\n合同/订单");
            // Only the string "1" counts as followed; any other flag, including null, shows the
            // not-followed icon.
            if ("1".equals(biz.getFavoriteFlag())) {
                ivGuanzhuStatus.setImageDrawable(getResources().getDrawable(R.drawable.icon_custom_manager_detail_guanzhu));
            } else {
                ivGuanzhuStatus.setImageDrawable(getResources().getDrawable(R.drawable.icon_custom_manager_detail_weiguanzhu));
            }
        }
    }

    @Override
    public BaseAdapter createAdapter() {
        // The adapter is built over dataList itself and kept in a field, so handlers change the
        // list and call notifyDataSetChanged instead of making a new adapter.
        adapter = new DynamicAdapter(this, dataList);
        return adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    public void initPopup() {
        popupView = LayoutInflater.from(context).inflate(R.layout.business_manage_addpop, null);
        addRecordView = popupView.findViewById(R.id.add_bm_record);
        addOrderView = popupView.findViewById(R.id.add_bm_order);
        addAgreementView = popupView.findViewById(R.id.add_bm_agreement);
        addLinkmanView = popupView.findViewById(R.id.add_bm_linkman);
        addProductView = popupView.findViewById(R.id.add_bm_product);
        addScheduleView = popupView.findViewById(R.id.add_bm_schedule);
        cancelView = popupView.findViewById(R.id.add_bm_cancel);

        // WRAP_CONTENT in both directions sizes the window to the inflated rows; focus,
        // background, animation and listeners are set later in showPopup.
        popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Only RESULT_OK results are handled; each request code matches a startActivityForResult call
     * in onClick or showPopup and decides which part of the screen to refresh. Cases that read
     * "bean" replace the shared business with the returned copy, so later clicks pass that copy
     * on. The base class is always called at the end, whatever the code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RESULT_OK == resultCode) {
            Logger.logError("requestCode", requestCode + "==" + resultCode + "=-=");
            if (requestCode == 2 || requestCode == 1) {
                // a record came back edited or deleted
                Dynamic record = (Dynamic) data.getSerializableExtra("bean");
                if (record != null) {
                    // Records are matched by dynId, and the first match is replaced with the
                    // returned copy so an edit shows without reloading.
                    for (int i = 0; i < dataList.size(); i++) {
                        if (((Dynamic) dataList.get(i)).getDynId().equals(record.getDynId())) {
                            dataList.set(i, record);
                            break;
                        }
                    }
                    // With isDelete set, the matched record is removed and recordCount drops by
                    // one (for example 5 becomes 4), keeping the record label in step without a
                    // reload.
                    if (data.getBooleanExtra("isDelete", false)) {
                        for (int i = 0; i < dataList.size(); i++) {
                            if (((Dynamic) dataList.get(i)).getDynId().equals(record.getDynId())) {
                                dataList.remove(i);
                                recordCount--;
                                break;
                            }
                        }
                        bmRecord.setText(recordCount+"\n记录");
                    }
                    adapter.notifyDataSetChanged();
                }
            } else if (requestCode == 3) {
                // A record was added from the popup; the records are fetched again instead of
                // inserting the returned one.
                loadData();
            } else if (requestCode == 4) {
                // Code 4 comes from the add-order row; the returned bean replaces business and
                // only the order counter is rewritten.
                business = (Business) data.getSerializableExtra("bean");
                bmOrder.setText(StringUtil.parseIntSafe(business.getOrderCounts())+"\n合同/订单");
            }
            else if (requestCode == 41) {
                // Code 41 comes from the order list screen, which returns just a count string; it
                // is stored on the current bean instead of replacing the bean.
                String orderCount = data.getStringExtra("orderCount");
                this.business.setOrderCounts(orderCount);
                bmOrder.setText(StringUtil.parseIntSafe(business.getOrderCounts()) + "\n合同/订单");
            }
            else if (requestCode == 5) {
                // Codes 5 and 12 (info screen and follower editing) return a whole bean, so the
                // full header is rebuilt through bindBusiness.
                business = (Business) data.getSerializableExtra("bean");
                bindBusiness(business);
            } else if (requestCode == 7) {
                business = (Business) data.getSerializableExtra("bean");
                bmProduct.setText(StringUtil.parseIntSafe(business.getProductCounts())+"\n产品");
            } else if (requestCode == 6) {
                business = (Business) data.getSerializableExtra("bean");
                bmLinkman.setText(StringUtil.parseIntSafe(business.getLinkManCounts())+"\n联系人");
            } else if (requestCode == 8) {
                // Code 8 means one schedule was added: the stored count is raised locally, so "3"
                // becomes "4". Integer.parseInt needs the stored count to be numeric.
                int listNum = Integer.parseInt(business.getScheduleCounts());
                business.setScheduleCounts(String.valueOf(listNum + 1));
                bmSchedule.setText(StringUtil.parseIntSafe(business.getScheduleCounts())+"\n日程");
            } else if (requestCode == 9) {
                // Code 9 (contact list) and code 6 (choose-contact row) both refresh only the
                // contact counter from the returned bean.
                business = (Business) data.getSerializableExtra("bean");
                bmLinkman.setText(StringUtil.parseIntSafe(business.getLinkManCounts())+"\n联系人");
            } else if (requestCode == 10) {
                // Codes 10 and 11 come from the schedule and product list screens. When listNum is
                // missing the current count is kept, but that count is parsed first in either
                // case, so it must be numeric.
                int listNum = data.getIntExtra("listNum", Integer.parseInt(business.getScheduleCounts()));
                business.setScheduleCounts(String.valueOf(listNum));
                bmSchedule.setText(StringUtil.parseIntSafe(business.getScheduleCounts())+"\n日程");
            } else if (requestCode == 11) {
                int listNum = data.getIntExtra("listNum", Integer.parseInt(business.getProductCounts()));
                business.setProductCounts(String.valueOf(listNum));
                bmProduct.setText(StringUtil.parseIntSafe(business.getProductCounts())+"\n产品");
            } else if (requestCode == 12) {
                business = (Business) data.getSerializableExtra("bean");
                bindBusiness(business);
            } else if (requestCode == 13) {
                // Code 13 comes from the add-agreement row and updates the same order counter as
                // code 4.
                business = (Business) data.getSerializableExtra("bean");
                bmOrder.setText(StringUtil.parseIntSafe(business.getOrderCounts())+"\n合同/订单");
            }else if (requestCode == 14) {
                // Code 14 replaces the bean but updates only the stage text.
                business = (Business) data.getSerializableExtra("bean");
                customType.setText(business.getStageDisplay());
            } else {
                // pass any other result on to listeners
                EventBus.getDefault().post(new DialogEvent(requestCode, resultCode, data));
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles the eleven header and counter views bound above. Most start a child screen with the
     * request code that onActivityResult later matches; the follow summary and the stage pickers
     * use startActivity and get no result back.
     */
    @OnClick({R.id.add, R.id.iv_guanzhu_status,R.id.bussiness_status_layout, R.id.tv_approve_info, R.id.tv_order_username,
            R.id.tv_order_detail,R.id.bm_record,R.id.bm_linkman,R.id.bm_product,R.id.bm_schedule,R.id.bm_order})
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.bm_linkman:
                intent = new Intent(context, BusinessManageLinkManActivity.class);
                intent.putExtra("bean", business);
                startActivityForResult(intent, 9);
                break;
            case R.id.bm_product:
                // Stores 1 under PRODUCT_CHECK_KEY in preferences before the product list opens.
                AppPrefs.saveLongValue(context, AppConstants.PRODUCT_CHECK_KEY, 1);
                intent = new Intent(context, BusinessManageProductActivity.class);
                intent.putExtra("bean", business);
                startActivityForResult(intent, 11);
                break;
            case R.id.bm_schedule:
                intent = new Intent(context, BusinessManageScheduleActivity.class);
                intent.putExtra("bean", business);
                startActivityForResult(intent, 10);
                break;
            case R.id.bm_order:
                intent = new Intent(context, BusinessManageOrderActivity.class);
                intent.putExtra("bean", business);
                startActivityForResult(intent, 41);
                break;
            case R.id.tv_order_detail:
                intent = new Intent(context, BusinessManageInfoActivity.class);
                intent.putExtra("bean", business);
                // An empty userId sends canEditFlag 0 to the info screen; the same test makes the
                // add button and the status block show a toast instead of acting.
                if (TextUtils.isEmpty(business.getUserId())) {
                    intent.putExtra("canEditFlag", 0);
                }
                startActivityForResult(intent, 5);
                break;
            case R.id.tv_order_username:
                intent = new Intent(context, EditFollowPeoActivity.class);
                intent.putExtra("bean", business);
                startActivityForResult(intent, 12);
                break;
            case R.id.tv_approve_info:
                intent = new Intent(context, BussinessFollowActivity.class);
                intent.putExtra("bean", business);
                startActivity(intent);
                break;
            case R.id.add:
                if (TextUtils.isEmpty(business.getUserId())) {
                    ToastUtil.showToast(context, context.getResources().getString(R.string.no_handle_chance));
                } else {
                    showPopup();
                }
                break;
            case R.id.bussiness_status_layout:
                if (TextUtils.isEmpty(business.getUserId())) {
                    ToastUtil.showToast(context, context.getResources().getString(R.string.no_handle_chance));
                } else if(currentUser.getProfessionLevel()==1){
                    intent = new Intent(context,ChanceStateSelecteActivity.class);
                    intent.putExtra("bean", business);
                    startActivity(intent);
                }else if(currentUser.getProfessionLevel()==0){
                    intent = new Intent(context,NormalChanceStateSelecteActivity.class);
                    intent.putExtra("bean", business);
                    startActivity(intent);
                }
                break;
            case R.id.iv_guanzhu_status:
                // The icon toggles on the stored flag: "1" starts UnfollowTask and anything else
                // starts FollowTask, each with the chance id as its only argument. Without network
                // the click does nothing.
                if (isNetworkAvailable()) {
                    if ("1".equals(business.getFavoriteFlag())) {
                        new UnfollowTask().execute(business.getChanceId() + "");
                    } else {
                        new FollowTask().execute(business.getChanceId() + "");
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is always set, even when nothing changed; the bean and position are added only
        // when the caller supplied a position, so the caller knows which row to replace.
        Intent intent = new Intent();
        if (position != -1) {
            intent.putExtra("bean", business);
            intent.putExtra("position", position);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Listeners are attached on every call to the views built once in initPopup; setting a click
     * listener replaces the previous one, so repeated opens do not stack handlers. The window
     * appears below add, shifted 50 pixels to the left.
     */
    private void showPopup() {
        popupWindow.setFocusable(true);
        // Focus together with a background drawable (fully transparent here) lets a touch outside
        // the window dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.showAsDropDown(add, -50, 0);
        // The animation style is set after the window is shown, so it applies to later shows of
        // this reused window.
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        // A touch that no row consumes reaches the content view, which closes the popup and
        // consumes the event.
        popupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popupWindow.dismiss();
                return true;
            }
        });

        // Each row closes the popup before starting its screen; the codes used here (4, 13, 6, 7,
        // 8 and 3) are the ones onActivityResult handles for newly added items.
        addOrderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent intent = new Intent(context, AddOrderActivity.class);
                intent.putExtra("flag", "3");
                intent.putExtra("bean", business);
                intent.putExtra("chanceId", business.getChanceId());
                intent.putExtra("custName", business.getCustName());
                intent.putExtra("chanceName", business.getChanceName());
                startActivityForResult(intent, 4);
            }
        });
        addAgreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent intent = new Intent(context, AddAgreementActivity.class);
                intent.putExtra("flag", "1");
                intent.putExtra("bean", business);
                startActivityForResult(intent, 13);
            }
        });
        addLinkmanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent intent = new Intent(context, BusinessChooseContactActivity.class);
                intent.putExtra("bean", business);
                startActivityForResult(intent, 6);
            }
        });
        addProductView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent intent = new Intent(context, AddBusinessProductActivity.class);
                intent.putExtra("bean", business);
                startActivityForResult(intent, 7);
            }
        });
        addScheduleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent intent = new Intent(context, ScheduleApplyActivity.class);
                intent.putExtra("bean", business);
                startActivityForResult(intent, 8);
            }
        });
        addRecordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent intent = new Intent(context, AddBusinessRecordActivity.class);
                intent.putExtra("bean", business);
                intent.putExtra("limit", "500");
                startActivityForResult(intent, 3);
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

    }

    /**
     * Runs when the bean is followed: it shows a progress dialog, sends the request off the main
     * thread, then sets the icon and favoriteFlag from the reply's boolean result and toasts the
     * reply's msg. A false result leaves the followed state in place.
     */
    private class UnfollowTask extends AsyncTask<String, Object, String> {
        @Override
        protected String doInBackground(String... params) {
            return requestUnfollow(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleUnfollowResult(result);
        }

        protected String requestUnfollow(String... params) {
            // Sends type "3" and the chance id taken from params[0], so execute must be given that
            // id.
            return ApiRequests.addFavorite(userId, "3", params[0]);
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog("正在取消...");
        }

        protected void handleUnfollowResult(String result) {
            dismissProgressDialog();
            try {
                // handleResponseCode gates the parse; when it returns false a failure toast
                // appears and the flag is left as it was. Any parse error is only printed, after
                // the dialog has already been closed.
                if (SessionManager.getInstance().handleResponseCode(context, result)) {
                    JSONObject response = new JSONObject(result);
                    boolean followResult = response.getBoolean("result");
                    if (followResult) {
                        ivGuanzhuStatus.setImageDrawable(getResources().getDrawable(R.drawable.icon_custom_manager_detail_weiguanzhu));
                        business.setFavoriteFlag("0");
                    } else {
                        business.setFavoriteFlag("1");
                        ivGuanzhuStatus.setImageDrawable(getResources().getDrawable(R.drawable.icon_custom_manager_detail_guanzhu));
                    }
                    String msg = response.getString("msg");
                    ToastUtil.showLongToast(context, msg);
                } else {
                    ToastUtil.showLongToast(context, "关注失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Counterpart of UnfollowTask for a bean that is not followed. The reply is read into a
     * ResultMessage, and a true result sets the followed icon and flag "1".
     */
    private class FollowTask extends AsyncTask<String, Object, String> {
        @Override
        protected String doInBackground(String... params) {
            return requestFollow(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleFollowResult(result);
        }

        protected String requestFollow(String... params) {
            // An exception from the request is printed and null is returned, so handleFollowResult
            // receives null in that case.
            String result = null;
            try {
                result = ApiRequests.removeFavorite(userId, "3", params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog("正在关注...");
            super.onPreExecute();
        }

        protected void handleFollowResult(String result) {
            dismissProgressDialog();
            try {
                if (SessionManager.getInstance().handleResponseCode(context, result)) {
                    ResultMessage message = JsonUtils.fromJson(result, ResultMessage.class);
                    if (message.result) {
                        ivGuanzhuStatus.setImageDrawable(getResources().getDrawable(R.drawable.icon_custom_manager_detail_guanzhu));
                        business.setFavoriteFlag("1");
                    } else {
                        business.setFavoriteFlag("0");
                        ivGuanzhuStatus.setImageDrawable(getResources().getDrawable(R.drawable.icon_custom_manager_detail_weiguanzhu));
                    }
                    String msg = message.msg;
                    ToastUtil.showLongToast(context, msg);
                } else {
                    ToastUtil.showLongToast(context, "关注失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the summary for business's chance id and rebuilds the header from it. The execute
     * arguments are not used; the user id and chance id are read from fields when doInBackground
     * runs.
     */
    private class DetailTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return requestDetail(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleDetailResult(result);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            handleProgress(values);
        }

        protected void handleProgress(Void... values) {
            super.onProgressUpdate(values);
        }

        protected String requestDetail(String... params) {
            return ApiRequests.queryChanceSummary(userId, String.valueOf(business.getChanceId()));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void handleDetailResult(String result) {
            // Every key is read with a throwing JSONObject getter, so one missing key skips the
            // whole update and leaves business and the views unchanged.
            if (SessionManager.getInstance().handleResponseCode(context, result)) {
                try {
                    JSONObject jobject = new JSONObject(result);
                    Business bean = new Business();
                    Long chanceId = jobject.getLong("chanceId");
                    String chanceContactCounts = jobject.getString("chanceContactCounts");
                    String chanceProductCounts = jobject.getString("chanceProductCounts");
                    String chanceScheduleCounts = jobject.getString("chanceScheduleCounts");
                    String chanceName = jobject.getString("chanceName");
                    Long compId = jobject.getLong("compId");
                    String contactId = jobject.getString("contactId");
                    String exUserId = jobject.getString("exUserId");
                    String chanceUserList = jobject.getString("chanceUserList");
                    String exUserName = jobject.getString("exUserName");
                    String createTime = jobject.getString("createtime");
                    String chanceSource = jobject.getString("chanceSource");
                    String dealDate = jobject.getString("dealDate");
                    String userName = jobject.getString("userName");
                    String minPhoto = jobject.getString("minPhoto");
                    String custId = jobject.getString("custId");
                    String dealMoney = jobject.getString("dealMoney");
                    String memo = jobject.getString("memo");
                    int stage = jobject.getInt("stage");
                    String custName = jobject.getString("custName");
                    String orderCounts = jobject.getString("orderCounts");
                    String recordCounts = jobject.getString("recordCounts");
                    String realName = jobject.getString("realName");
                    bean.setMinIcon(minPhoto);
                    String chanceSourceDisplay = jobject.getString("chanceSourceDisplay");
                    String userId = jobject.getString("userId");
                    String exUserMinPhoto = jobject.getString("exUserMinPhoto");
                    String stageDisplay = jobject.getString("stageDisplay");
                    String favoriteFlag = jobject.getString("favoriteFlag");
                    String closeReasonDisplay = jobject.getString("closeReasonDisplay");
                    String overallPercentage = jobject.getString("overallPercentage");
                    String lastRecordTime = jobject.getString("lastRecordTime");
                    String itemIds = jobject.getString("itemIds");

                    // followers other than the owner
                    List<User> lists = new ArrayList<>();
                    if (StringUtil.isNotEmpty((Object) chanceUserList)) {
                        JSONArray jsonArray = new JSONArray(chanceUserList);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo = jsonArray.getJSONObject(i);
                            String uid = jo.getString("userId");
                            String uname = jo.getString("userName");
                            String uicon = jo.getString("minPhoto");
                            // The owner's own entry, matched by userId, is left out so
                            // bindBusiness can add one for the owner: three users including the
                            // owner give two followers and a label ending in "(3)".
                            if (!userId.equals(uid)) {
                                User user = new User();
                                user.setUserId(uid);
                                user.setUserName(uname);
                                user.setMinPhoto(uicon);
                                lists.add(user);
                            }
                        }
                    }
                    bean.setLinkManCounts(chanceContactCounts);
                    bean.setProductCounts(chanceProductCounts);
                    bean.setScheduleCounts(chanceScheduleCounts);
                    bean.setFollowUser(lists);
                    bean.setChanceId(chanceId);
                    bean.setExUserMinPhoto(exUserMinPhoto);
                    bean.setChanceName(chanceName);
                    bean.setUserName(userName);
                    bean.setExUserId(exUserId);
                    bean.setExUserName(exUserName);
                    bean.setCreatetime(createTime);
                    bean.setDealDate(dealDate);
                    bean.setRecordCounts(recordCounts);
                    bean.setOrderCounts(orderCounts);
                    bean.setDealMoney(dealMoney);
                    bean.setCustId(custId);
                    bean.setMemo(memo);
                    bean.setRealName(realName);
                    bean.setCustName(custName);
                    bean.setChanceSource(chanceSource);
                    bean.setStage(stage);
                    bean.setUserId(userId);
                    bean.setChanceSourceDisplay(chanceSourceDisplay);
                    bean.setStageDisplay(stageDisplay);
                    bean.setCompId(compId);
                    bean.setContactId(contactId);
                    bean.setFavoriteFlag(favoriteFlag);
                    bean.setCloseReasonDisplay(closeReasonDisplay);
                    bean.setFollowTime(lastRecordTime);
                    // The percentage text becomes the float that bindBusiness later compares with
                    // "0.0".
                    float overall = StringUtil.parseFloatSafe(overallPercentage);
                    bean.setOverallPercentage(overall);
                    bean.setItemIds(itemIds);

                    // The new bean replaces business entirely, so fields of the old bean that are
                    // not set above are not carried over to later screens.
                    business = bean;
                    bindBusiness(bean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Loads one page of follow-up records, updates the record counter, and replaces or extends
     * dataList before redrawing.
     */
    private class RecordListTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return requestRecords(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleRecordsResult(result);
        }

        protected String requestRecords(String... params) {
            // Pages start at 1 and hold ten records: a refresh asks for page 1, and with 20
            // records already loaded the next request is 20 / 10 + 1 = 3.
            return ApiRequests.queryChanceFollowUps(userId, String.valueOf(business.getChanceId()), String.valueOf((isRefresh ? 0 : dataList.size()) / 10 + 1));
        }

        protected void handleRecordsResult(String result) {
            if (SessionManager.getInstance().handleResponseCode(context, result)) {
                try {
                    List<Dynamic> rts;
                    JSONObject jobject = new JSONObject(result);
                    String records = jobject.getString("records");
                    // The counter is updated before the records are checked, so it changes even
                    // when the records field is empty.
                    recordCount = jobject.getInt("totalCounts");
                    bmRecord.setText(recordCount + "\n记录");
                    // When records is empty, the list, hasMoreData and onLoadComplete are all left
                    // untouched.
                    if (StringUtil.isNotEmpty((Object) records)) {
                        rts = JsonParser.getInstance().parseDynamics(records);
                        // a full page of 10 means there may be more
                        if (rts == null || rts.size() <= 0) {
                            hasMoreData = false;
                        } else {
                            // For example, a page of 10 keeps paging on, while a page of 7 turns
                            // it off.
                            if (rts.size() < 10) {
                                hasMoreData = false;
                            } else {
                                hasMoreData = true;
                            }
                        }
                        // A refresh clears the list first so the new first page replaces the old
                        // records; otherwise the page is appended.
                        if (isRefresh) {
                            dataList.clear();
                        }
                        dataList.addAll(rts);

                        // The empty-state text and the list visibility follow the list size after
                        // the merge, not the size of this page.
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
                        // With an adapter already in place only a redraw is needed, and a refresh
                        // also scrolls back to the top; otherwise createAdapter builds and stores
                        // one.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                            if (isRefresh) {
                                listView.setSelection(0);
                            }
                        } else {
                            listView.setAdapter(createAdapter());
                        }
                        onLoadComplete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.onPostExecute(result);
        }
    }

}
