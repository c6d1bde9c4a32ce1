/*
 * Shows one sales chance passed in under the "bean" extra: LoadDetailTask fetches its summary and
 * rebuilds the header through bindBusinessInfo, and LoadRecordsTask fills the record list ten
 * entries per page as the user scrolls. The header counters and the add popup open child screens
 * for result, and onActivityResult uses each request code to update the business field and the
 * matching counter. EventBus events on the main thread trigger reloads or replace a single record.
 * The business field, dynamicList (shared with DynamicAdapter) and pageNumber are shared by the UI
 * callbacks and the tasks. onBackPressed hands the current business and its list position back to
 * the caller.
 */
package com.zenmeza.cn.activity.business;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.activity.order.AddAgreementActivity;
import com.zenmeza.cn.activity.order.AddOrderActivity;
import com.zenmeza.cn.activity.schedule.ScheduleApplyActivity;
import com.zenmeza.cn.adapter.DynamicAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.Business;
import com.zenmeza.cn.entity.DialogEvent;
import com.zenmeza.cn.entity.Dynamic;
import com.zenmeza.cn.entity.ResultMessage;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.NumberFormatUtils;
import com.zenmeza.cn.util.JsonUtils;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.image.ImageLoaderHelper;
import de.greenrobot.event.EventBus;
import com.zenmeza.cn.widget.CustomHeaderView;
import com.zenmeza.cn.widget.HeaderListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商机管理详情页面
 */
public class BusinessManageDetailActivity extends BaseActivity {
    /**
     * Holds the launching intent; a local of the same name inside onClick and the listeners
     * shadows it.
     */
    private Intent intent = null;
    /**
     * 加载数据Dialog
     */
    private LoadingDialog loadingDialog = null;
    /**
     * 商机记录 数据列表
     */
    private List<Dynamic> dynamicList = new ArrayList<>();
    /**
     * Gets the record list, with one header (the chance summary) and at most one footer (the
     * load-more view).
     */
    private HeaderListView listView = null;
    /**
     * Renders dynamicList directly, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
    private DynamicAdapter adapter = null;
    /**
     * The load-more footer; it stays attached only while the last page returned a full ten
     * records.
     */
    private View footerView = null;
    /**
     * 当前页数
     */
    private int pageNumber = 0;
    /**
     * Equals onScroll's totalItemCount minus the header and footer. Load-more compares it with the
     * adapter count.
     */
    private int lastVisibleOffset = 0;

    /**
     * Inflated from a layout and added as the list header. All the counters and the favorite
     * controls live inside it.
     */
    private CustomHeaderView headerView;
    private TextView chanceNameText;
    private TextView favoriteText, stageText;
    private ImageView favoriteIcon;
    private ImageView userHeadView;
    private TextView recordCountText, orderCountText, linkmanCountText, productCountText, scheduleCountText, moneyText;
    private TextView peopleCountText, noDataText;
    private PopupWindow addPopup;
    private View addPopupView;
    private View addRecordView, addOrderView, addAgreementView, addLinkmanView, addProductView, addScheduleView, addCancelView;
    private ImageView addButton;

    /**
     * The server's totalCounts from the last record load. Deleting a record decrements it so the
     * label stays in step.
     */
    private int recordTotal = 0;
    /**
     * Index of this chance in the caller's list; -1 means none was passed, and then no bean is
     * returned on back.
     */
    private int position = -1;
    /**
     * Current chance shown on screen. LoadDetailTask and several result codes replace the whole
     * object, not single fields.
     */
    private Business business = null;
    /**
     * Guide overlay, shown only while AppPrefs.isBusDetail is true; tapping it clears the flag for
     * good.
     */
    private RelativeLayout guideLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_manage_infos);
        // Subscribes the three onEventMainThread handlers; onDestroy unregisters them.
        EventBus.getDefault().register(this);
        initBackButton();
        intent = getIntent();
        business = (Business) intent.getSerializableExtra("bean");
        position = intent.getIntExtra("position", -1);
        // Must run before setupListeners, which uses the views and list created here.
        initHeaderView();
        setupListeners();
        if(AppPrefs.isBusDetail(this)){//是否显示引导页
            guideLayout.setVisibility(View.VISIBLE);
        }else{
            guideLayout.setVisibility(View.GONE);
        }
        // Task params are userId first, then the chance id as a string.
        new LoadDetailTask().execute(userId,business.getChanceId() + "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The event's own Business is ignored (and shadows the field); the chance is reloaded by the
     * current field's id.
     */
    public void onEventMainThread(Business business) {
        Logger.logError(tag, "onEventMainThreadbusiness");
        new LoadDetailTask().execute(userId,this.business.getChanceId() + "");
        // Reset before the task starts because LoadRecordsTask reads pageNumber in the background,
        // and page 0 clears the list instead of appending.
        pageNumber=0;
        new LoadRecordsTask().execute();
    }

    public void onEventMainThread(StageStatistic stage) {
        // Only a StageStatistic whose count is 28 causes a summary reload; any other count is
        // ignored.
        if(28 == stage.getCount()) {
            Logger.logError(tag, "onEventMainThread" + stage.getAmount());
            new LoadDetailTask().execute(userId,this.business.getChanceId() + "");
        }
    }

    public void onEventMainThread(Dynamic dynamic) {
        Logger.logInfo("onEventMainThread", " ------" + dynamic.getReplyNum());
        // The entry equal to the event is replaced; an event for a dynamic not in the list only redraws.
        if (dynamicList.contains(dynamic)) {
            dynamicList.set(dynamicList.indexOf(dynamic),dynamic);
        }
        adapter.notifyDataSetChanged();

    }

    private void initHeaderView() {
        headerView = (CustomHeaderView) LayoutInflater.from(this).inflate(
                R.layout.layout_business_manager_header, null);
        stageText = (TextView) headerView.findViewById(R.id.bm_state);
        chanceNameText = (TextView) headerView.findViewById(R.id.tv_userName);
        favoriteIcon = (ImageView) headerView.findViewById(R.id.business_favoriteFlag);
        favoriteText = (TextView) headerView.findViewById(R.id.tv_favoriteFlag);

        headerView.findViewById(R.id.tv_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BusinessManageDetailActivity.this, BusinessManageInfoActivity.class);
                intent.putExtra("bean", business);
                // canEditFlag 0 is added only for a chance with no owner userId; otherwise the
                // extra is left out.
                if(TextUtils.isEmpty(business.getUserId())){
                    //公共商机禁止直接编辑
                    intent.putExtra("canEditFlag",0);
                }
                // Request code 5 comes back to onActivityResult, which rebinds the header from the
                // returned bean.
                BusinessManageDetailActivity.this.startActivityForResult(intent, 5);
            }
        });
        headerView.findViewById(R.id.tv_business_follow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BusinessManageDetailActivity.this, BussinessFollowActivity.class);
                intent.putExtra("bean", business);
                BusinessManageDetailActivity.this.startActivity(intent);
            }
        });
        userHeadView = (ImageView) headerView.findViewById(R.id.ic_userHead);
        peopleCountText = (TextView) headerView.findViewById(R.id.tv_people_count);
        noDataText = (TextView) headerView.findViewById(R.id.no_data_hint);
        recordCountText = (TextView) headerView.findViewById(R.id.bm_record);
        linkmanCountText = (TextView) headerView.findViewById(R.id.bm_linkman);
        productCountText = (TextView) headerView.findViewById(R.id.bm_product);
        scheduleCountText = (TextView) headerView.findViewById(R.id.bm_schedule);
        orderCountText = (TextView) headerView.findViewById(R.id.bm_order);
        moneyText = (TextView) headerView.findViewById(R.id.bm_money);

        footerView = LayoutInflater.from(this).inflate(R.layout.listview_footer, null);
        listView = (HeaderListView) findViewById(R.id.business_record_list);
        // Header and footer are added before setAdapter, which older Android versions require.
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);
        adapter = new DynamicAdapter(this,dynamicList);
        listView.setAdapter(adapter);

        addPopupView = LayoutInflater.from(this).inflate(R.layout.business_manage_addpop, null);
        addRecordView = addPopupView.findViewById(R.id.add_bm_record);
        addOrderView = addPopupView.findViewById(R.id.add_bm_order);
        addAgreementView = addPopupView.findViewById(R.id.add_bm_agreement);
        addLinkmanView = addPopupView.findViewById(R.id.add_bm_linkman);
        addProductView = addPopupView.findViewById(R.id.add_bm_product);
        addScheduleView = addPopupView.findViewById(R.id.add_bm_schedule);
        addCancelView = addPopupView.findViewById(R.id.add_bm_cancel);
        // The popup sizes itself to its content; showAddPopup sets focus, background and the
        // option handlers on every show.
        addPopup = new PopupWindow(addPopupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addButton = (ImageView) findViewById(R.id.add);
        guideLayout = (RelativeLayout) findViewById(R.id.business_guide_layout);

    }

    private void setupListeners() {
        // Runs the record label's click handling (onClick's bm_record branch, if wired there),
        // which starts the first record load.
        recordCountText.performClick();
        //去掉引导页
        guideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPrefs.setBusDetail(BusinessManageDetailActivity.this, false);
                guideLayout.setVisibility(View.GONE);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView scrollView, int scrollState) {
                // Without records there is no page to continue from, so scrolling never triggers a
                // load.
                if (dynamicList.size() == 0 || dynamicList.isEmpty()) {
                    return;
                }
                boolean loadMoreEvent = false;
                boolean isBottom = false;
                try {
                    // getPositionForView can throw when the footer is detached; the exception is
                    // swallowed and isBottom stays false.
                    isBottom = scrollView.getPositionForView(footerView) == scrollView.getLastVisiblePosition();
                } catch (Exception e) {}
                // Example: ten records with the footer attached give totalItemCount 12, offset 10,
                // equal to the adapter count; with the footer visible as the last row and
                // scrolling stopped, the next page loads.
                loadMoreEvent = (lastVisibleOffset == adapter.getCount()) && scrollState == SCROLL_STATE_IDLE && isBottom;
                if (loadMoreEvent) {
                    // Pages are ten records each, so 10 loaded records request page 2 and 20
                    // request page 3; 1 to 9 records give page 1, which also shows the loading
                    // dialog.
                    pageNumber=adapter.getCount()/10+1;
                    new LoadRecordsTask().execute();
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //不计头部和底部视图的条目数
                lastVisibleOffset = totalItemCount - 2;
            }
        });

    }

    /**
     * 绑定商机信息
     *
     * @param business
     */
    public void bindBusinessInfo(Business business) {
        if (business != null) {
            chanceNameText.setText(business.getChanceName());
            View.OnClickListener favoriteClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the flag of the Business passed in, while the favorite tasks update
                    // the business field; "1" means already followed, so the cancel task runs.
                    if ("1".equals(business.getFavoriteFlag())) {
                        new CancelFavoriteTask().execute(business.getChanceId() + "");
                    } else {
                        new AddFavoriteTask().execute(business.getChanceId() + "");
                    }
                }
            };
            favoriteText.setOnClickListener(favoriteClickListener);
            favoriteIcon.setOnClickListener(favoriteClickListener);
            headerView.findViewById(R.id.ll_guanzhu).setOnClickListener(favoriteClickListener);

            if (business.getFavoriteFlag() != null && business.getFavoriteFlag().equals("1")) {
                favoriteText.setText("已关注");
                favoriteIcon.setBackgroundResource(R.drawable.icon_heart_red);
            } else {
                favoriteIcon.setBackgroundResource(R.drawable.icon_heart_gray);
                favoriteText.setText(" 关 注 ");
            }
            // dealMoney must parse as a double; a null or non-numeric value throws out of this
            // method.
            moneyText.setText(NumberFormatUtils.formatCurrency(Double.parseDouble(business.getDealMoney())));
            // parseIntSafe turns each count string into the number shown above its label.
            linkmanCountText.setText(StringUtil.parseIntSafe(business.getLinkManCounts()) + "\n联系人");
            productCountText.setText(StringUtil.parseIntSafe(business.getProductCounts()) + "\n产品");
            scheduleCountText.setText(StringUtil.parseIntSafe(business.getScheduleCounts()) + "\n日程");
            orderCountText.setText(StringUtil.parseIntSafe(business.getOrderCounts()) + "\n合同/订单");
            // Which case applies is decided by the business field, not the parameter. followUser
            // never contains the owner (handleDetailResult filters it out), so an owned chance
            // adds one for the owner: two other followers show 3.
            if(TextUtils.isEmpty(this.business.getUserId())){//公海商机
                peopleCountText.setText(String.valueOf(business.getFollowUser() == null ? 0 : business.getFollowUser().size()));
            }else{
                peopleCountText.setText(String.valueOf(business.getFollowUser() == null ? 1 : business.getFollowUser().size() + 1));
            }
            stageText.setText(business.getStageDisplay());
            // The avatar path is turned into a full API URL before loading.
            ImageLoaderHelper.loadHeadImage(this, AppConstants.ApiUrlBuilder.buildApiUrl(business.getMinIcon()), userHeadView);
        }
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.bm_record) {
            // Offline, nothing is requested; the no-data hint shows only if the adapter is empty.
            if (!NetworkUtil.getInstance().checkNetworkOrToast(this)) {
                if (adapter.getCount() != 0) {
                    noDataText.setVisibility(View.GONE);
                } else {
                    noDataText.setVisibility(View.VISIBLE);
                    noDataText.setText("暂无商机记录");
                }

            } else {
                // Online, the list restarts from page 0, which replaces rather than appends.
                pageNumber=0;
                new LoadRecordsTask().execute();
            }
        } else if (view.getId() == R.id.bm_order) {
            //订单
            Intent intent = new Intent(this, BusinessManageOrderActivity.class);
            intent.putExtra("bean", business);
            startActivityForResult(intent, 41);
        } else if (view.getId() == R.id.bm_linkman) {
            //联系人
            Intent intent = new Intent(this, BusinessManageLinkManActivity.class);
            intent.putExtra("bean", business);
            startActivityForResult(intent, 9);
        } else if (view.getId() == R.id.bm_schedule) {
            //日程
            Intent intent = new Intent(this, BusinessManageScheduleActivity.class);
            intent.putExtra("bean", business);
            startActivityForResult(intent, 10);
        } else if (view.getId() == R.id.bm_product) {
            //产品
            AppPrefs.saveLongValue(BusinessManageDetailActivity.this, AppConstants.PRODUCT_CHECK_KEY,1);
            Intent intent = new Intent(this, BusinessManageProductActivity.class);
            intent.putExtra("bean", business);
            startActivityForResult(intent, 11);
        } else if (view.getId() == R.id.add) {
            // A chance without an owner userId cannot be added to, and a toast explains why.
            if(TextUtils.isEmpty(business.getUserId())){//公海商机
                ToastUtil.showToast(context,context.getResources().getString(R.string.no_handle_chance));
            }else{
                showAddPopup();//添加
            }
        } else if (view.getId() == R.id.bm_state) {
            //商机状态
            if(TextUtils.isEmpty(business.getUserId())){//公海商机
                ToastUtil.showToast(context,context.getResources().getString(R.string.no_handle_chance));
            }else{
                // Level 1 and level 0 users get different stage pickers; any other level does
                // nothing.
                if (currentUser.getProfessionLevel() == 1) {
                    Intent intent = new Intent(this, ChanceStateSelecteActivity.class);
                    intent.putExtra("bean", business);
                    startActivity(intent);
                } else if (currentUser.getProfessionLevel() == 0) {
                    Intent intent = new Intent(this, NormalChanceStateSelecteActivity.class);
                    intent.putExtra("bean", business);
                    startActivity(intent);
                }
            }

        } else if (view.getId() == R.id.follow) {
            //跟进人
            Intent intent = new Intent(this, EditFollowPeoActivity.class);
            intent.putExtra("bean", business);
            startActivityForResult(intent, 12);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; every result still reaches super at the end.
        if (RESULT_OK == resultCode) {
            Logger.logError("requestCode",requestCode+"=="+resultCode + "=-=");
            // Codes 1 and 2 return an edited record. It replaces the entry with the same dynId,
            // and if isDelete is set that entry is then removed.
            if(requestCode==2||requestCode==1){//编辑记录
                Dynamic dynamic = (Dynamic) data.getSerializableExtra("bean");
                if (null != dynamic) {
                    for (int i = 0; i < dynamicList.size(); i++) {
                        if (dynamicList.get(i).getDynId().equals(dynamic.getDynId())) {
                            dynamicList.set(i, dynamic);
                            break;
                        }
                    }
                    if(data.getBooleanExtra("isDelete",false)){//删除
                        for (int i = 0; i < dynamicList.size(); i++) {
                            if (dynamicList.get(i).getDynId().equals(dynamic.getDynId())) {
                                dynamicList.remove(i);
                                // Keeps recordTotal in step so the label drops by one, for example
                                // 12 to 11.
                                recordTotal--;
                                break;
                            }
                        }
                        recordCountText.setText(recordTotal + "\n记录");
                    }
                    adapter.notifyDataSetChanged();
                }

            }else if(requestCode==3){//添加记录
                // A new record may have changed the chance, so the returned bean (if any) becomes
                // current, the summary is reloaded and the records restart from page 0.
                Business business2 = (Business) data.getSerializableExtra("bean");
                if(business2!=null){
                    business = business2;
                }
                new LoadDetailTask().execute(userId,business.getChanceId() + "");
                // bindBusinessInfo returns without doing anything when business2 is null.
                bindBusinessInfo(business2);
                recordCountText.performClick();
            }else if(requestCode==4){//合同
                business = (Business) data.getSerializableExtra("bean");
                orderCountText.setText(StringUtil.parseIntSafe(business.getOrderCounts()) + "\n合同/订单");
            }else if(requestCode==41){//订单
                // The order list returns its count as a string; it is stored back on the business
                // before display.
                String orderCounts = data.getStringExtra("orderCount");
                business.setOrderCounts(orderCounts);
                orderCountText.setText(StringUtil.parseIntSafe(business.getOrderCounts()) + "\n合同/订单");
            }else if(requestCode==5){//修改信息
                business = (Business) data.getSerializableExtra("bean");
                bindBusinessInfo(business);
            }else if(requestCode==7){//产品
                business = (Business) data.getSerializableExtra("bean");
                productCountText.setText(StringUtil.parseIntSafe(business.getProductCounts()) + "\n产品");
            }else if(requestCode==6){//联系人
                business = (Business) data.getSerializableExtra("bean");
                linkmanCountText.setText(StringUtil.parseIntSafe(business.getLinkManCounts()) + "\n联系人");
            }else if(requestCode==8){//日程申请
                // The schedule request only adds one to the stored count, e.g. "4" becomes "5".
                // The count must be numeric or parseInt throws.
                business.setScheduleCounts((Integer.parseInt(business.getScheduleCounts()) + 1) + "");
                scheduleCountText.setText(StringUtil.parseIntSafe(business.getScheduleCounts()) + "\n日程");
            }else if(requestCode==9){//添加联系人
                business = (Business) data.getSerializableExtra("bean");
                linkmanCountText.setText(StringUtil.parseIntSafe(business.getLinkManCounts()) + "\n联系人");
            }else if(requestCode==10){
                // listNum defaults to the current count, so a missing extra leaves the number
                // unchanged.
                int counts = data.getIntExtra("listNum",Integer.parseInt(business.getScheduleCounts()));
                business.setScheduleCounts(""+counts);
                scheduleCountText.setText(StringUtil.parseIntSafe(business.getScheduleCounts()) + "\n日程");
            }else if(requestCode==11){
                int count = data.getIntExtra("listNum",Integer.parseInt(business.getProductCounts()));
                business.setProductCounts(""+count);
                productCountText.setText(StringUtil.parseIntSafe(business.getProductCounts()) + "\n产品");//编辑产品数量
            }else if(requestCode==12) {//修改跟进人
                business = (Business) data.getSerializableExtra("bean");
                bindBusinessInfo(business);
            }else if(requestCode == 13){//添加合同
                business = (Business) data.getSerializableExtra("bean");
                orderCountText.setText(StringUtil.parseIntSafe(business.getOrderCounts()) + "\n合同/订单");
            }else if(requestCode == 14) {//商机阶段
                // Only the stage label is refreshed here; the other header fields keep their last
                // binding.
                business = (Business) data.getSerializableExtra("bean");
                stageText.setText(business.getStageDisplay());
            }else{
                // Any other request code is forwarded as a DialogEvent, carrying the code, result
                // and data, to EventBus subscribers.
                EventBus.getDefault().post(new DialogEvent(requestCode,resultCode,data));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The result is always RESULT_OK; bean and position are attached only when the caller
        // supplied a position.
        if (position != -1) {
            intent.putExtra("bean", business);
            intent.putExtra("position", position);
        }
        setResult(RESULT_OK,intent);
        finish();
    }

    /**
     * 显示添加的Popupwindow
     */
    private void showAddPopup() {
        // Focus plus a non-null background let the popup close on an outside touch or on back.
        addPopup.setFocusable(true);
        addPopup.setBackgroundDrawable(new ColorDrawable(0));
        // Drops below the add button, shifted 50 pixels to the left.
        addPopup.showAsDropDown(addButton, -50, 0);
        addPopup.setAnimationStyle(R.style.PopupAnimation);
        // Touches that no option row takes reach the content view and close the popup.
        addPopup.getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                addPopup.dismiss();
                return true;
            }
        });
        //添加订单
        addOrderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPopup.dismiss();
                Intent intent = new Intent(BusinessManageDetailActivity.this, AddOrderActivity.class);
                intent.putExtra("flag","3");
                intent.putExtra("bean",business);
                intent.putExtra("chanceId", business.getChanceId());
                intent.putExtra("custName", business.getCustName());
                intent.putExtra("chanceName", business.getChanceName());
                // Request code 4 returns the updated chance, whose order count refreshes the order
                // label.
                BusinessManageDetailActivity.this.startActivityForResult(intent, 4);
            }
        });
        //添加协议
        addAgreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPopup.dismiss();
                Intent intent = new Intent(BusinessManageDetailActivity.this, AddAgreementActivity.class);
                intent.putExtra("flag", "1");
                intent.putExtra("bean",business);
                BusinessManageDetailActivity.this.startActivityForResult(intent, 13);
            }
        });
        //添加联系人
        addLinkmanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPopup.dismiss();
                Intent intent = new Intent(BusinessManageDetailActivity.this, BusinessChooseContactActivity.class);
                intent.putExtra("bean",business);
                // Request code 6 refreshes the contact counter from the returned bean.
                BusinessManageDetailActivity.this.startActivityForResult(intent, 6);
            }
        });
        //添加产品
        addProductView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPopup.dismiss();
                Intent intent = new Intent(BusinessManageDetailActivity.this, AddBusinessProductActivity.class);
                intent.putExtra("bean",business);
                BusinessManageDetailActivity.this.startActivityForResult(intent, 7);
            }
        });
        //添加日程
        addScheduleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addPopup.dismiss();
                Intent intent = new Intent(BusinessManageDetailActivity.this, ScheduleApplyActivity.class);
                intent.putExtra("bean",business);
                // Request code 8 adds one to the schedule count without reading any returned data.
                BusinessManageDetailActivity.this.startActivityForResult(intent, 8);
            }
        });
        //添加记录
        addRecordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPopup.dismiss();
                Intent intent = new Intent(BusinessManageDetailActivity.this, AddBusinessRecordActivity.class);
                intent.putExtra("bean",business);
                intent.putExtra("limit","500");
                // Request code 3 makes onActivityResult reload both the summary and the record
                // list.
                BusinessManageDetailActivity.this.startActivityForResult(intent, 3);
            }
        });
        //取消
        addCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPopup.dismiss();
            }
        });
    }

    /**
     * 加载商机详情任务
     */
    private class LoadDetailTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // Network call runs off the main thread; onPostExecute binds the result on the main
            // thread.
            return requestDetail(params);
        }
        @Override
        protected void onPostExecute(String result) {
            handleDetailResult(result);
        }
        @Override
        protected void onProgressUpdate(Void... values) {
            updateProgress(values);
        }
        protected String requestDetail(String... params) {
            // Expects params[0] as the user id and params[1] as the chance id.
            return ApiRequests.queryChanceSummary(params[0], params[1]);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        protected void updateProgress(Void... values) {
            super.onProgressUpdate(values);
        }
        protected void handleDetailResult(String response) {
            // Parsing runs only when the session check accepts the response; otherwise the screen
            // keeps its current data.
            boolean succeed = SessionManager.getInstance().handleResponseCode(BusinessManageDetailActivity.this,response);
            if(succeed){
                try{
                    // Every key below is read with a throwing getter, so one missing key aborts
                    // the whole parse into the catch, and the old business stays.
                    JSONObject jsonObject=new JSONObject(response);
                    Business singleBusiness=new Business();
                    Long chanceId = jsonObject.getLong("chanceId");
                    String chanceContactCounts = jsonObject.getString("chanceContactCounts");
                    String chanceProductCounts = jsonObject.getString("chanceProductCounts");
                    String chanceScheduleCounts = jsonObject.getString("chanceScheduleCounts");
                    String chanceName = jsonObject.getString("chanceName");
                    Long compId = jsonObject.getLong("compId");
                    String contactId = jsonObject.getString("contactId");
                    String exUserId = jsonObject.getString("exUserId");
                    String chanceUserList = jsonObject.getString("chanceUserList");
                    String exUserName = jsonObject.getString("exUserName");
                    String createtime = jsonObject.getString("createtime");
                    String chanceSource = jsonObject.getString("chanceSource");
                    String dealDate = jsonObject.getString("dealDate");
                    String userName = jsonObject.getString("userName");
                    String minPhoto=jsonObject.getString("minPhoto");
                    String custId = jsonObject.getString("custId");
                    String dealMoney = jsonObject.getString("dealMoney");
                    String memo = jsonObject.getString("memo");
                    int stage = jsonObject.getInt("stage");
                    String custName = jsonObject.getString("custName");
                    String orderCounts = jsonObject.getString("orderCounts");
                    String recordCounts = jsonObject.getString("recordCounts");
                    String realName = jsonObject.getString("realName");
                    singleBusiness.setMinIcon(minPhoto);

                    String chanceSourceDisplay=jsonObject.getString("chanceSourceDisplay");
                    String userId = jsonObject.getString("userId");
                    String exUserMinPhoto = jsonObject.getString("exUserMinPhoto");
                    String stageDisplay = jsonObject.getString("stageDisplay");
                    String favoriteFlag=jsonObject.getString("favoriteFlag");
                    String closeReasonDisplay = jsonObject.getString("closeReasonDisplay");
                    String overallPercentage = jsonObject.getString("overallPercentage");
                    //最后跟进时间
                    String lastRecordTime=jsonObject.getString("lastRecordTime");
                    //产品id
                    String itemIds =jsonObject.getString("itemIds");

                    List<User> followUsers = new ArrayList<>();
                    //有跟进人
                    if (StringUtil.isNotEmpty((Object) chanceUserList)) {
                        JSONArray jsonArray=new JSONArray(chanceUserList);
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject jo=jsonArray.getJSONObject(i);
                            String userIdValue = jo.getString("userId");
                            String userNameValue = jo.getString("userName");
                            String minPhotoValue = jo.getString("minPhoto");
                            // The owner (top-level userId) is left out, which is why
                            // bindBusinessInfo adds one for an owned chance.
                            if(!userId.equals(userIdValue)){//判断是否是主跟进人
                                User user = new User();
                                user.setUserId(userIdValue);
                                user.setUserName(userNameValue);
                                user.setMinPhoto(minPhotoValue);
                                followUsers.add(user);
                            }

                        }
                    }

                    singleBusiness.setLinkManCounts(chanceContactCounts);
                    singleBusiness.setProductCounts(chanceProductCounts);
                    singleBusiness.setScheduleCounts(chanceScheduleCounts);
                    singleBusiness.setFollowUser(followUsers);

                    singleBusiness.setChanceId(chanceId);
                    singleBusiness.setExUserMinPhoto(exUserMinPhoto);
                    singleBusiness.setChanceName(chanceName);
                    singleBusiness.setUserName(userName);
                    singleBusiness.setExUserId(exUserId);
                    singleBusiness.setExUserName(exUserName);
                    singleBusiness.setCreatetime(createtime);
                    singleBusiness.setDealDate(dealDate);
                    singleBusiness.setRecordCounts(recordCounts);
                    singleBusiness.setOrderCounts(orderCounts);
                    singleBusiness.setDealMoney(dealMoney);
                    singleBusiness.setCustId(custId);
                    singleBusiness.setMemo(memo);
                    singleBusiness.setRealName(realName);
                    singleBusiness.setCustName(custName);
                    singleBusiness.setChanceSource(chanceSource);
                    singleBusiness.setStage(stage);
                    singleBusiness.setUserId(userId);

                    singleBusiness.setChanceSourceDisplay(chanceSourceDisplay);
                    singleBusiness.setStageDisplay(stageDisplay);
                    singleBusiness.setCompId(compId);
                    singleBusiness.setContactId(contactId);
                    singleBusiness.setFavoriteFlag(favoriteFlag);
                    singleBusiness.setCloseReasonDisplay(closeReasonDisplay);
                    singleBusiness.setFollowTime(lastRecordTime);
                    singleBusiness.setOverallPercentage(StringUtil.parseFloatSafe(overallPercentage));
                    singleBusiness.setItemIds(itemIds);

                    // Replaces the field with a fresh object, so only the properties set above are
                    // present from now on.
                    business=singleBusiness;
                    bindBusinessInfo(singleBusiness);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            super.onPostExecute(response);
        }
    }

    /**
     * 关注商机
     */
    private class AddFavoriteTask extends AsyncTask<String, Void, String> {

        /**
         * Each task keeps its own dialog, separate from the activity's loadingDialog used by
         * record loads.
         */
        private LoadingDialog loadingDialog = null;

        @Override
        protected String doInBackground(String... params) {
            return sendAddFavorite(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleAddFavoriteResult(result);
        }

        protected String sendAddFavorite(String... params) {
            String response = null;
            try {
                // Any exception is printed and a null response is handed to the result handler.
                response = ApiRequests.removeFavorite(UserCache.getUser(BusinessManageDetailActivity.this).getUserId(), "3", params[0]);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPreExecute() {
            // Shown before the request and dismissed in the handler's finally block, whatever the
            // outcome.
            loadingDialog = DialogManager.getInstance().showDialog(BusinessManageDetailActivity.this);
            super.onPreExecute();
        }

        protected void handleAddFavoriteResult(String response) {
            try {
                // A response the session check rejects only gets a failure toast; the flag and
                // icon stay as they were.
                if (SessionManager.getInstance().handleResponseCode(BusinessManageDetailActivity.this, response)) {
                    ResultMessage message = JsonUtils.fromJson(response, ResultMessage.class);
                    // ResultMessage's result decides the flag and icon, and its msg is always
                    // shown as a toast.
                    if (message.result) {
                        favoriteText.setText("已关注");
                        favoriteIcon.setBackgroundResource(R.drawable.icon_heart_red);
                        business.setFavoriteFlag("1");
                    }else{
                        business.setFavoriteFlag("0");
                        favoriteIcon.setBackgroundResource(R.drawable.icon_heart_gray);
                        favoriteText.setText(" 关 注");
                    }
                    ToastUtil.showLongToast(BusinessManageDetailActivity.this, message.msg);
                } else {
                    ToastUtil.showLongToast(BusinessManageDetailActivity.this, "关注失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                DialogManager.getInstance().dismissDialog(loadingDialog);
            }
        }
    }

    /**
     * 取消关注商机
     */
    private class CancelFavoriteTask extends AsyncTask<String, Void, String> {
        private LoadingDialog loadingDialog = null;

        @Override
        protected String doInBackground(String... params) {
            return sendCancelFavorite(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleCancelFavoriteResult(result);
        }

        protected String sendCancelFavorite(String... params) {
            // The response must hold boolean "result" and string "msg", or a JSONException skips
            // the UI update.
            return ApiRequests.addFavorite(UserCache.getUser(BusinessManageDetailActivity.this).getUserId(), "3", params[0]);
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = DialogManager.getInstance().showDialog(BusinessManageDetailActivity.this);
        }

        protected void handleCancelFavoriteResult(String response) {
            try {
                if (SessionManager.getInstance().handleResponseCode(BusinessManageDetailActivity.this, response)) {
                    JSONObject json = new JSONObject(response);
                    // true shows the not-followed state; false puts back the followed state and
                    // flag "1".
                    boolean result = json.getBoolean("result");
                    if (result) {//取消关注成功
                        favoriteText.setText(" 关 注");
                        favoriteIcon.setBackgroundResource(R.drawable.icon_heart_gray);
                        business.setFavoriteFlag("0");
                    }else{
                        business.setFavoriteFlag("1");
                        favoriteIcon.setBackgroundResource(R.drawable.icon_heart_red);
                        favoriteText.setText("已关注");
                    }
                    String msg = json.getString("msg");
                    ToastUtil.showLongToast(BusinessManageDetailActivity.this, msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                DialogManager.getInstance().dismissDialog(loadingDialog);
            }
        }
    }

    /**
     * 加载商机跟进记录任务
     */
    private class LoadRecordsTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return requestRecords(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleRecordsResult(result);
        }


        protected String requestRecords(String... params) {
            // Reads the userId, business and pageNumber fields at run time, not task params, so
            // callers set pageNumber before execute.
            return ApiRequests.queryChanceFollowUps(userId,business.getChanceId()+"",pageNumber+"");
        }

        @Override
        protected void onPreExecute() {
            // The dialog is shown only for page 1; page 0 (refresh) and later pages load without
            // it.
            if(pageNumber==1){
                loadingDialog = DialogManager.getInstance().showDialog(BusinessManageDetailActivity.this);
            }

            super.onPreExecute();
        }


        protected void handleRecordsResult(String response) {
            // A showing dialog means a page-1 load; closing it also detaches the footer, and a
            // full page re-adds it below.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                listView.removeFooterView(footerView);
            }

            if(SessionManager.getInstance().handleResponseCode(BusinessManageDetailActivity.this, response)){
                try {
                    JSONObject json = new JSONObject(response);
                    String recordsJson = json.getString("records");
                    // totalCounts is required; without it the parse is skipped, though the finally
                    // block still updates the empty hint.
                    recordTotal = json.getInt("totalCounts");

                    // An empty records string leaves the list unchanged, even on a refresh.
                    if(StringUtil.isNotEmpty((Object) recordsJson)){
                        List<Dynamic> newList = new ArrayList<>();

                        newList.addAll(JsonParser.getInstance().parseDynamics(recordsJson));
                        // Pages 0 and 1 replace the list; later pages append.
                        if (pageNumber == 1 || pageNumber == 0) {
                            dynamicList.clear();
                        }
                        dynamicList.addAll(newList);
                        // A short page means no more data, so the footer stays removed. A full
                        // page detaches it first so that it is attached exactly once.
                        if (newList.size() < 10) {
                            listView.removeFooterView(footerView);
                        } else {
                            listView.removeFooterView(footerView);
                            footerView.setVisibility(View.VISIBLE);
                            listView.addFooterView(footerView);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    // The posted runnable runs after this method returns, so the label ends up
                    // showing recordTotal, not the loaded count written just below.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            recordCountText.setText(recordTotal + "\n记录");
                        }
                    });
                    // The stored record count is the number loaded so far, e.g. 20 after two
                    // pages, not the server total.
                    business.setRecordCounts(adapter.getCount()+"");
                    recordCountText.setText(String.valueOf(adapter.getCount()) + "\n记录");
                    // Rebinds the header so counters and favorite state match the current
                    // business.
                    bindBusinessInfo(business);
                } catch (Exception e) {
                    e.printStackTrace();
                }finally{
                    // Runs only after an accepted response. An empty list shows the hint but
                    // leaves the list view's visibility unchanged.
                    if (dynamicList.size() > 0) {
                        listView.setVisibility(View.VISIBLE);
                        noDataText.setVisibility(View.GONE);
                    } else {
                        noDataText.setVisibility(View.VISIBLE);
                        noDataText.setText("暂无商机记录");
                    }
                }
            }

            super.onPostExecute(response);
        }
    }
    /**
     * Created with the activity on the main thread, so posted runnables run on the UI thread after
     * the current callback.
     */
    Handler handler = new Handler();
}
