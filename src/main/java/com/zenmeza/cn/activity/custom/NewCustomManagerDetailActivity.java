/*
 * Shows one customer's detail screen: a header with the name, follow state, value label, owner and
 * activity counts, two popup menus that lead to related screens, and a paged list of follow-up
 * records below. initViews reads the Custom passed in the "bean" extra and its list position,
 * inflates both popups, registers for EventBus events and starts the detail load; loadData fetches
 * record pages. The shared custom field is overwritten by each detail response and by most
 * child-screen results. finish hands it back with the position so the calling list can update its
 * row. EventBus posts and returning child screens trigger fresh detail or record loads.
 */
package com.zenmeza.cn.activity.custom;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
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
import com.zenmeza.cn.activity.business.AddBusinessActivity;
import com.zenmeza.cn.activity.business.CustomBusinessActivity;
import com.zenmeza.cn.activity.contact.AddContactActivity;
import com.zenmeza.cn.activity.contact.ContactListActivity;
import com.zenmeza.cn.activity.order.AddAgreementActivity;
import com.zenmeza.cn.activity.order.AddOrderActivity;
import com.zenmeza.cn.activity.order.OrderHistoryActivity;
import com.zenmeza.cn.activity.visit.SeeCustomHitoryList;
import com.zenmeza.cn.adapter.DynamicAdapter;
import com.zenmeza.cn.base.BasePuToListActivity;
import com.zenmeza.cn.database.CustomDao;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.entity.CustomSourceDetailEntity;
import com.zenmeza.cn.entity.DialogEvent;
import com.zenmeza.cn.entity.Dynamic;
import com.zenmeza.cn.entity.ResultMessage;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.JsonUtils;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * dataList, isRefresh, hasMoreData, listView, baseListview, tvError, userId and context are not
 * declared here and come from the list base class.
 */
public class NewCustomManagerDetailActivity extends BasePuToListActivity {

    /**
     * Created in createAdapter over the shared dataList, so any change made to dataList in this
     * class becomes visible after notifyDataSetChanged.
     */
    DynamicAdapter adapter;
    @Bind(R.id.customsea)
    ImageView customsea;
    @Bind(R.id.add)
    ImageView add;
    /**
     * Filled only when the detail response has inputFrom "3". Otherwise it stays null or keeps an
     * earlier load's value, and the info screen is opened without the customsource extra.
     */
    CustomSourceDetailEntity customSource;
    @Bind(R.id.agreement_title)
    TextView agreementTitle;
    @Bind(R.id.iv_guanzhu_status)
    ImageView ivGuanzhuStatus;
    @Bind(R.id.custom_type)
    TextView customType;
    @Bind(R.id.tv_approve_info)
    TextView tvApproveInfo;
    @Bind(R.id.tv_order_username)
    TextView tvOrderUsername;
    @Bind(R.id.tv_order_detail)
    TextView tvOrderDetail;
    @Bind(R.id.header)
    LinearLayout header;
    @Bind(R.id.bm_record)
    TextView bmRecord;
    @Bind(R.id.bm_linkman)
    TextView bmLinkman;
    @Bind(R.id.tv_chance)
    TextView tvChance;
    @Bind(R.id.bm_schedule)
    TextView bmSchedule;
    @Bind(R.id.bm_more)
    TextView bmMore;

    /**
     * Read from the detail response and passed to the visit screen as the "area" extra. It is 0
     * until a detail load succeeds.
     */
    private double distance;
    /**
     * -1 means the screen was opened without a position; finish then returns an empty result
     * intent.
     */
    private int position = -1;   // 记录在客户列表的位置
    /**
     * Reset from totalCounts on each page load and decremented locally when a child reports a
     * deletion, so the bmRecord label can change before the refetch.
     */
    private int totalRecordCount;  // 动态记录的总数

    /**
     * Hold the last detail response's display strings; the same values are also written into
     * custom.
     */
    private String custTypeDisplay;
    private String custValueDisplay;

    /**
     * The customer being shown, passed as "bean" to every child screen. Results with codes 10, 12
     * and 17 through 24 replace it with the Custom the child returns.
     */
    Custom custom;
    /**
     * Owner id taken from the customer; customsea is shown only when it equals the logged-in
     * userId.
     */
    String ownerUserId;
    /**
     * Both popups and their content views are built once in initViews. The six pop*Text labels
     * live inside moreMenuView and show counts set by bindCustomCounts.
     */
    private PopupWindow moreMenuWindow;
    private View moreMenuView;
    private PopupWindow addMenuWindow;
    private View addMenuView;
    private TextView popOrderText;
    private TextView popSaleText;
    private TextView popLookText;
    private TextView popReserveText;
    private TextView popFastSellText;
    private TextView popMatchText;

    /**
     * Pairs with the register call in initViews, so posts are not delivered to a destroyed screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_custom_manage_infos;
    }

    @Override
    public BaseAdapter createAdapter() {
        adapter = new DynamicAdapter(this, dataList);
        return adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Each call starts a new background page load. The page requested depends on isRefresh and the
     * current dataList size; see fetchDynamicPage.
     */
    @Override
    public void loadData() {
        new LoadDynamicPageTask().execute();
    }

    /**
     * custom must be read from the intent before LoadCustomDetailTask starts, because the task
     * reads its id in the background and writes results back into the same object. The pop*Text
     * views must be looked up before bindCustomCounts writes to them.
     */
    @Override
    public void initViews() {
        super.initViews();
        // Registered here and unregistered in onDestroy; the three onEventMainThread methods
        // receive Custom, Dynamic and StageStatistic posts.
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        custom = (Custom) intent.getSerializableExtra("bean");
        position = intent.getIntExtra("position", -1);

        // Inflated without a parent; each PopupWindow then sizes its content with WRAP_CONTENT.
        moreMenuView = LayoutInflater.from(context).inflate(R.layout.custom_manage_pop, null);
        addMenuView = LayoutInflater.from(context).inflate(R.layout.custom_manage_addpop, null);
        popOrderText = (TextView) moreMenuView.findViewById(R.id.pop_order);
        popSaleText = (TextView) moreMenuView.findViewById(R.id.pop_sale);
        popReserveText = (TextView) moreMenuView.findViewById(R.id.pop_reserve);
        popLookText = (TextView) moreMenuView.findViewById(R.id.pop_look);
        popFastSellText = (TextView) moreMenuView.findViewById(R.id.pop_fast_sell);
        popMatchText = (TextView)moreMenuView.findViewById(R.id.pop_match);

        moreMenuWindow = new PopupWindow(moreMenuView,WRAP_CONTENT,WRAP_CONTENT);
        addMenuWindow = new PopupWindow(addMenuView,WRAP_CONTENT,WRAP_CONTENT);

        // With no network the detail task is skipped and bindCustomInfo is never called, so the
        // header keeps its layout defaults.
        if (isNetworkAvailable()) {
            new LoadCustomDetailTask().execute();
        }
    }

    /**
     * Reached from applyCustomDetail after custom has been refreshed. A null custom leaves every
     * view untouched.
     */
    private void bindCustomInfo(Custom custom){
        if (custom != null){
            agreementTitle.setText(custom.getCustName());
            // Only the string "1" shows the followed icon; null, "0" or any other value shows the
            // other icon.
            if (custom.getFavoriteFlag() != null && "1".equals(custom.getFavoriteFlag())){
                ivGuanzhuStatus.setImageDrawable(getResources().getDrawable(R.drawable.icon_custom_manager_detail_guanzhu));
            }else {
                ivGuanzhuStatus.setImageDrawable(getResources().getDrawable(R.drawable.icon_custom_manager_detail_weiguanzhu));
            }
            if (StringUtil.isNotEmpty(custom.getCustValueDisplay())){
                customType.setText(custom.getCustValueDisplay());
            }else{
                customType.setText("暂无客户价值");
            }
            tvApproveInfo.setText("开始拜访");
            // The bracketed number is the follow users plus one for the owner, so two follow users
            // give "name(3)". A null list counts as the owner alone.
            tvOrderUsername.setText(custom.getUserName() + "(" +(custom.getFollowUser() == null?1:(custom.getFollowUser().size()+1))+")");
            tvOrderDetail.setText("详细信息");
            ownerUserId = custom.getUserId();
            // The customsea button is shown only to the customer's owner, and an empty owner id
            // always hides it.
            if (StringUtil.isNotEmpty(ownerUserId) && ownerUserId.equals(userId)){
                customsea.setVisibility(View.VISIBLE);
            }else {
                customsea.setVisibility(View.GONE);
            }
            bindCustomCounts(custom);
        }
    }


    /**
     * Writes each count on a line above its label, so contactNum 4 gives "4", a newline, then the
     * contact label. Six of the nine labels sit in the more popup, so they are current before it
     * opens.
     */
    private void bindCustomCounts(Custom custom){
        bmLinkman.setText(custom.getContactNum()+"\n"+getString(R.string.c_history_contact));
        bmSchedule.setText(custom.getVisitNum()+"\n"+getString(R.string.c_history_visit));
        tvChance.setText(custom.getChanceNum()+"\n"+getString(R.string.c_history_chance));
        popOrderText.setText(custom.getOrderNum()+"\n"+getString(R.string.c_history_order));
        popSaleText.setText(custom.getSaleNum()+"\n"+getString(R.string.c_history_report));
        popMatchText.setText(custom.getCompleteNum()+"\n"+getString(R.string.c_history_jp));
        popReserveText.setText(custom.getStoreNum()+"\n"+getString(R.string.c_history_stock));
        popLookText.setText(custom.getExhibitNum()+"\n"+getString(R.string.c_history_jc));
        popFastSellText.setText(custom.getPromotenum()+"\n"+getString(R.string.c_history_sale));

    }

    /**
     * Always returns RESULT_OK. The customer and position are attached only when a position was
     * passed in, so the caller can replace that row with the updated customer.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        if (position != -1) {
            intent.putExtra("bean", custom);
            intent.putExtra("position", position);
        }
        setResult(RESULT_OK, intent);
        super.finish();
    }

    /**
     * The item listeners are set again on every opening. setOnClickListener replaces the previous
     * listener, so repeated openings do not stack handlers.
     */
    private void showAddMenu(){
        addMenuWindow.setFocusable(true);
        // A transparent background drawable together with focusable lets a touch outside the
        // popup, or the back key, close it.
        addMenuWindow.setBackgroundDrawable(new ColorDrawable(0));
        addMenuWindow.showAsDropDown(add, -50, 0);
        // Because the animation style is set after showAsDropDown, it takes effect from the next
        // time the popup is shown.
        addMenuWindow.setAnimationStyle(R.style.PopupAnimation);
        // A touch that reaches the content view itself dismisses the popup and consumes the event.
        addMenuWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                addMenuWindow.dismiss();
                return true;
            }
        });
        // Each item dismisses the popup and then opens its screen for a result. The request code
        // selects the branch in onActivityResult: 3 record, 10 contact, 18 order, 23 agreement, 19
        // stocktaking, 20 report data, 17 business.
        addMenuView.findViewById(R.id.add_bm_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addMenuWindow.dismiss();
                Intent intent = new Intent(context, AddCustomRecordActivity.class);
                intent.putExtra("bean", custom);
                intent.putExtra("limit","500");
                startActivityForResult(intent, 3);
            }
        });

        addMenuView.findViewById(R.id.add_bm_linkman).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addMenuWindow.dismiss();
                Intent intent = new Intent(context, AddContactActivity.class);
                intent.putExtra("bean", custom);
                intent.putExtra("flag", "1");
                intent.putExtra("userId", userId);
                startActivityForResult(intent, 10);
            }
        });

        addMenuView.findViewById(R.id.add_bm_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addMenuWindow.dismiss();
                Intent intent = new Intent(context, AddOrderActivity.class);
                intent.putExtra("flag", "1");
                intent.putExtra("back", "客户详情");
                intent.putExtra("bean", custom);
                startActivityForResult(intent, 18);
            }
        });

        addMenuView.findViewById(R.id.add_bm_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addMenuWindow.dismiss();
                Intent intent = new Intent(context, AddAgreementActivity.class);
                intent.putExtra("flag", "2");
                intent.putExtra("back", "客户详情");
                intent.putExtra("bean", custom);
                startActivityForResult(intent, 23);
            }
        });


        addMenuView.findViewById(R.id.add_bm_reserve).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addMenuWindow.dismiss();
                Intent intent = new Intent(context, CustomStocktakingActivity.class);
                intent.putExtra("bean", custom);
                startActivityForResult(intent, 19);
            }
        });

        addMenuView.findViewById(R.id.add_bm_sale).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addMenuWindow.dismiss();
                Intent intent = new Intent(context, CustomReportDataActivity.class);
                intent.putExtra("bean", custom);
                startActivityForResult(intent, 20);
            }
        });

        addMenuView.findViewById(R.id.add_bm_chance).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addMenuWindow.dismiss();
                Intent intent = new Intent(context, AddBusinessActivity.class);
                intent.putExtra("bean", custom);
                startActivityForResult(intent, 17);
            }
        });

        addMenuView.findViewById(R.id.add_bm_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addMenuWindow.dismiss();
            }
        });
    }

    /**
     * The posted Custom is not used; any Custom event only reloads the detail of the customer
     * already shown.
     */
    public void onEventMainThread(Custom custom) {
        if (isNetworkAvailable()) {
            new LoadCustomDetailTask().execute();
        }
    }

    /**
     * Replaces the entry of dataList equal to the dynamic (by its equals); others are ignored.
     */
    public void onEventMainThread(Dynamic dynamic) {
        Logger.logInfo("onEventMainThread", " ------" + dynamic.getReplyNum());
        if (dataList.contains(dynamic)) {
            dataList.set(dataList.indexOf(dynamic) , dynamic);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Only the count field chooses the action. 31 closes the screen through finish, so the caller
     * still gets the result intent; 45 reloads the detail when online; any other count only logs.
     */
    public void onEventMainThread(StageStatistic stageStatistic) {
        Logger.logInfo("onEventMainThread", " ------" + stageStatistic.getAmount());
        if (31 == stageStatistic.getCount()) {
            finish();
        } else if (45 == stageStatistic.getCount()) {
            if (isNetworkAvailable()) {
                new LoadCustomDetailTask().execute();
            }
        }
    }

    /**
     * Set up the same way as showAddMenu but anchored under bmMore. These items use startActivity,
     * so nothing comes back and their counts change only on a later detail load.
     */
    private void showMoreMenu(){
        moreMenuWindow.setFocusable(true);
        moreMenuWindow.setBackgroundDrawable(new ColorDrawable(0));
        moreMenuWindow.showAsDropDown(bmMore, -50, 0);
        moreMenuWindow.setAnimationStyle(R.style.PopupAnimation);
        moreMenuWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                moreMenuWindow.dismiss();
                return true;
            }
        });

        popOrderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreMenuWindow.dismiss();
                Intent intent = new Intent(context, OrderHistoryActivity.class);
                intent.putExtra("bean", custom);
                startActivity(intent);
            }
        });

        popSaleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreMenuWindow.dismiss();
                Intent intent = new Intent(context, MyHistoryReportActivity.class);
                intent.putExtra("bean", custom);
                startActivity(intent);
            }
        });

        popReserveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreMenuWindow.dismiss();
                Intent intent = new Intent(context, HitoryCheckListActivity.class);
                intent.putExtra("bean", custom);
                startActivity(intent);
            }
        });

        popLookText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreMenuWindow.dismiss();
                Intent intent = new Intent(context, HistoryExhibitCheckListActivity.class);
                intent.putExtra("bean", custom);
                startActivity(intent);
            }
        });

        popFastSellText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreMenuWindow.dismiss();
                Intent intent = new Intent(context, CustomRelationActivity.class);
                intent.putExtra("bean", custom);
                intent.putExtra("backflag", "1");
                startActivity(intent);
            }
        });

        popMatchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreMenuWindow.dismiss();
                Intent intent = new Intent(context, HitoryRecordListActivity.class);
                intent.putExtra("bean",custom);
                startActivity(intent);
            }
        });

    }

    /**
     * One handler for every bound click, switching on the view id. Each child opened for a result
     * uses its own request code so onActivityResult knows which label to refresh.
     */
    @OnClick({R.id.add, R.id.bm_linkman,R.id.tv_order_username,R.id.iv_guanzhu_status, R.id.bm_schedule, R.id.customsea,R.id.tv_chance, R.id.tv_order_detail, R.id.tv_approve_info, R.id.bm_more,R.id.agreement_status_layout})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add:
                showAddMenu();
                break;
            case R.id.agreement_status_layout:
                Intent intent2 = new Intent(context, CustomSingleSelectionActivity.class);
                intent2.putExtra("bean",custom);
                startActivityForResult(intent2, 24);
                break;

            case R.id.tv_approve_info:
                // A visit needs an address and both coordinates; if any is empty, a toast is shown
                // instead of opening the visit screen.
                if (custom != null && (StringUtil.isEmpty(custom.getCustAddr()) || StringUtil.isEmpty(custom.getLatitude()) || StringUtil.isEmpty(custom.getLongitude()))){
                    ToastUtil.showToastRes(context, R.string.custom_no_address);
                }else{
                    Intent intent = new Intent(context, CustomVisitActivity.class);
                    intent.putExtra("custom", custom);
                    intent.putExtra("area", distance);
                    // Request code 3 is shared with the add-record item. onActivityResult only
                    // marks a refresh for it before reloading the record list.
                    startActivityForResult(intent, 3);
                }
                break;

            case R.id.tv_order_username:
                //跟进人员
                Intent userIntent = new Intent(context, EditCustomFollowPeoActivity.class);
                userIntent.putExtra("bean", custom);
                startActivityForResult(userIntent, 12);
                break;

            case R.id.tv_order_detail:
                Intent infoIntent = new Intent(context, CustomDetailActivity.class);
                infoIntent.putExtra("bean", custom);
                // The extra is added only when the last detail load carried lead info.
                if (customSource != null){
                    infoIntent.putExtra("customsource", customSource);
                }
                startActivityForResult(infoIntent, 22);
                break;

            case R.id.iv_guanzhu_status:
                // The flag is the one from the last detail load or favorite result. "1" starts
                // UnfavoriteTask and anything else starts FavoriteTask, each given the customer id
                // as a string.
                if (isNetworkAvailable()){
                    if ("1".equals(custom.getFavoriteFlag())) {
                        new UnfavoriteTask().execute("" + custom.getCustId());
                    } else {
                        new FavoriteTask().execute("" + custom.getCustId());
                    }
                }
                break;
            case R.id.bm_linkman:
                if (custom != null){
                    Intent linkmanIntent = new Intent(context, ContactListActivity.class);
                    linkmanIntent.putExtra("bean", custom);
                    // Passes the customer's owner id, not the logged-in userId, as the "userId"
                    // extra.
                    linkmanIntent.putExtra("userId", custom.getUserId());
                    startActivityForResult(linkmanIntent, 10);
                }
                break;
            case R.id.bm_schedule:
                Intent intent = new Intent(context, SeeCustomHitoryList.class);
                intent.putExtra("bean", custom);
                startActivityForResult(intent, 21);
                break;

            case R.id.customsea:
                // Opened through the target's static start with the customer id, not for a result,
                // so this screen gets no callback from it.
                SelectCustomSeaActivity.start(context, custom.getCustId());
                break;

            case R.id.tv_chance:
                //商机
                Intent bussinessIntent = new Intent(context, CustomBusinessActivity.class);
                bussinessIntent.putExtra("bean", custom);
                bussinessIntent.putExtra("backflag", "1");
                startActivityForResult(bussinessIntent, 17);
                break;

            case R.id.bm_more:
                showMoreMenu();
                break;
        }
    }


    /**
     * Only RESULT_OK is handled. Each handled branch then falls through to a first-page record
     * reload when online, so the list and bmRecord match the server after any child screen. super
     * is called for every result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RESULT_OK == resultCode) {
            // The returned Dynamic is matched against dataList by dynId, and the first entry with
            // that id is replaced.
            if (requestCode == 2 || requestCode == 1) {
                Dynamic dynamic = (Dynamic) data.getSerializableExtra("bean");
                if (dynamic != null){
                    for (int i = 0; i < dataList.size(); i++) {
                        if (((Dynamic) dataList.get(i)).getDynId().equals(dynamic.getDynId())) {
                            dataList.set(i, dynamic);
                            break;
                        }
                    }
                    // On isDelete the matching entry is removed and the count lowered; 12 records
                    // show as 11 until the reload below fetches the server's total.
                    if (data.getBooleanExtra("isDelete", false)){
                        for (int i = 0; i < dataList.size(); i++) {
                            if (((Dynamic) dataList.get(i)).getDynId().equals(dynamic.getDynId())) {
                                dataList.remove(i);
                                totalRecordCount--;
                                break;
                            }
                        }
                        bmRecord.setText(totalRecordCount+"\n记录");
                    }
                    adapter.notifyDataSetChanged();
                }
            }else if (requestCode == 3){
                isRefresh = true;
            }else if (requestCode == 10){
                //联系人返回
                custom = (Custom)data.getSerializableExtra("bean");
                // Only the label for what this child changed is refreshed here; the other counts
                // stay as they were.
                bmLinkman.setText(custom.getContactNum()+"\n联系人");
            }else if (requestCode == 18){
                //订单信息返回
                custom = (Custom)data.getSerializableExtra("bean");
                popOrderText.setText(custom.getOrderNum()+"\n"+getString(R.string.c_history_order));
            }else if (requestCode == 17){
                //商机返回
                custom = (Custom)data.getSerializableExtra("bean");
                tvChance.setText(custom.getChanceNum()+"\n"+getString(R.string.c_history_chance));
            }else if (requestCode == 19){
                custom = (Custom)data.getSerializableExtra("bean");
                popReserveText.setText(custom.getStoreNum()+"\n"+getString(R.string.c_history_stock));
            }else if (requestCode == 20){
                custom = (Custom)data.getSerializableExtra("bean");
                popSaleText.setText(custom.getSaleNum()+"\n"+getString(R.string.c_history_report));
            }else if (requestCode == 12){
                // 跟进人员
                custom = (Custom)data.getSerializableExtra("bean");
                // Same arithmetic as bindCustomInfo: a null list gives 0, plus one for the owner.
                int size = custom.getFollowUser()==null?0:custom.getFollowUser().size(); // 设置负责人
                tvOrderUsername.setText(custom.getUserName()+"("+(size+1)+")");
            }else if (requestCode == 21){
                // 日程
                custom = (Custom)data.getSerializableExtra("bean");
                bmSchedule.setText(custom.getVisitNum()+"\n"+getString(R.string.c_history_visit));
            }else if (requestCode == 22){
                custom = (Custom)data.getSerializableExtra("bean");
                int size = custom.getFollowUser()==null?0:custom.getFollowUser().size(); // 设置负责人
                tvOrderUsername.setText(custom.getUserName()+"("+(size+1)+")");
            }else if (requestCode == 23) {
                custom = (Custom)data.getSerializableExtra("bean");
                popOrderText.setText(custom.getOrderNum()+"\n"+getString(R.string.c_history_order));
            }else if (requestCode == 24){
                custom = (Custom)data.getSerializableExtra("bean");
                customType.setText(custom.getCustValueDisplay());
            } else {
                // Other codes are posted on the EventBus as a DialogEvent carrying the request
                // code, result code and data for other subscribers.
                EventBus.getDefault().post(new DialogEvent(requestCode, resultCode, data));
            }

            // Forcing isRefresh makes fetchDynamicPage request page 1 and makes applyDynamicPage
            // clear the list before adding.
            if (isNetworkAvailable()){
                isRefresh = true;
                new LoadDynamicPageTask().execute();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds a User from minPhoto, userName and userId in each array element. A parse error stops
     * the loop and returns the users read so far, so bad input yields an empty or partial list,
     * never null.
     */
    private List<User> parseCustomerUsers(String jsonStr){
        List<User> users = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            for(int i = 0; i < jsonArray.length(); i++){
                User user = new User();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                user.setMinPhoto(jsonObject.getString("minPhoto"));
                user.setUserName(jsonObject.getString("userName"));
                user.setUserId(jsonObject.getString("userId"));
                users.add(user);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return users;
    }

    /**
     * Fetches one page of records off the main thread and merges it into dataList on the main
     * thread.
     */
    private class LoadDynamicPageTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return fetchDynamicPage(params);
        }

        @Override
        protected void onPostExecute(String s) {
            applyDynamicPage(s);
        }

        protected String fetchDynamicPage(String... params) {
            // Pages hold 10 records and start at 1. A refresh asks for page 1; otherwise 30 loaded
            // records give 30 / 10 + 1 = page 4.
            return ApiRequests.queryCustomerFollowUps(userId, custom.getCustId(), String.valueOf(((isRefresh ? 0 : dataList.size()) / 10 + 1)));
        }

        protected void applyDynamicPage(final String json) {
            // Nothing changes unless the response passes the session check; onLoadComplete still
            // ends the refresh.
            if (SessionManager.getInstance().handleResponseCode(context, json)) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String response = jsonObject.getString("records");
                    totalRecordCount = jsonObject.getInt("totalCounts");
                    List<Dynamic> customers = JsonParser.getInstance().parseDynamics(response);
                    if (customers != null && customers.size() > 0) {
                        // A page with fewer than 10 entries is taken as the last. Exactly 10 keeps
                        // hasMoreData true, so the next request may return an empty page.
                        if (customers.size() < 10) {
                            hasMoreData = false;
                        } else {
                            hasMoreData = true;
                        }
                    } else {
                        hasMoreData = false;
                    }
                    // Clearing happens only after records and totalCounts have been read. A
                    // response missing either key throws first and leaves the previous list on
                    // screen.
                    if (isRefresh) {
                        dataList.clear();
                    }
                    dataList.addAll(customers);

                    // An empty result shows the error text in place of the list, and a non-empty
                    // one restores the list.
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
                    // If no adapter exists yet, one is created and set. On refresh the list
                    // scrolls back to the first row.
                    if(adapter!=null){
                        adapter.notifyDataSetChanged();
                        if(isRefresh){
                            listView.setSelection(0);
                        }
                    }else{
                        listView.setAdapter(createAdapter());
                    }
                    bmRecord.setText(totalRecordCount+"\n记录");
                    onLoadComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                onLoadComplete();
            }
            super.onPostExecute(json);
        }
    }

    /**
     * Loads the customer's detail and counts with a loading dialog shown, copies every field into
     * the shared custom, then rebinds the header.
     */
    private class LoadCustomDetailTask extends AsyncTask<String, Void, String>{

        @Override
        protected String doInBackground(String... params) {
            return fetchCustomDetail(params);
        }

        @Override
        protected void onPostExecute(String s) {
            applyCustomDetail(s);
        }

        protected String fetchCustomDetail(String... params){
            String apiUrl = ApiUrls.customerStaticNum;
            String result = null;
            // Network errors are caught and give a null result, which applyCustomDetail hands to
            // the session check.
            try {
                result = ApiRequests.queryCustomerDetailByUser(apiUrl, userId, custom.getCustId());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPreExecute() {
            showLoadingDialog();
        }

        /**
         * getString and getInt throw on a missing key. That skips every later setter and
         * bindCustomInfo, while fields already set on custom keep their new values.
         */
        protected void applyCustomDetail(final String response) {
            dismissProgressDialog();
            try {
                if (SessionManager.getInstance().handleResponseCode(context, response)) {
                    JSONObject jsonObject = new JSONObject(response);

                    custTypeDisplay = jsonObject.getString("custTypeDisplay");
                    custValueDisplay = jsonObject.getString("custValueDisplay");

                    custom.setCustTypeDisplay(custTypeDisplay);
                    custom.setCustValueDisplay(custValueDisplay);
                    custom.setCustName(jsonObject.getString("custName"));
                    custom.setCustAddr(jsonObject.getString("custAddr"));
                    custom.setCustPhone(jsonObject.getString("custPhone"));
                    custom.setCustType(jsonObject.getString("custType"));
                    custom.setCustValue(jsonObject.getString("custValue"));
                    custom.setMinPhoto(jsonObject.getString("minPhoto"));
                    custom.setUserName(jsonObject.getString("userName"));
                    String longitude = jsonObject.getString("longitude");
                    String latitude = jsonObject.getString("latitude");
                    custom.setLatitude(latitude);
                    custom.setLongitude(longitude);
                    // customerUserList arrives as a JSON array in string form and replaces the
                    // follow-user list used for the bracketed count.
                    custom.setFollowUser(parseCustomerUsers(jsonObject.getString("customerUserList")));
                    custom.setExUserName(jsonObject.getString("exUserName"));
                    custom.setExUserId(jsonObject.getString("exUserId"));
                    custom.setVisitStateStr(jsonObject.getString("visitStateStr"));
                    custom.setContactNum(jsonObject.getInt("contactNum"));
                    custom.setChanceNum(jsonObject.getInt("chanceNum"));
                    custom.setOrderNum(jsonObject.getInt("orderNum"));
                    custom.setSaleNum(jsonObject.getInt("saleNum"));
                    custom.setStoreNum(jsonObject.getInt("storeNum"));
                    custom.setExhibitNum(jsonObject.getInt("exhibitNum"));
                    custom.setPromotenum(jsonObject.getInt("promotenum"));
                    custom.setCompleteNum(jsonObject.getInt("completeNum"));
                    custom.setVisitNum(jsonObject.getInt("visitNum"));
                    custom.setFavoriteFlag(jsonObject.getString("favoriteFlag"));
                    custom.setUserId(jsonObject.getString("userId"));
                    custom.setIndustry(jsonObject.getString("industry"));
                    custom.setFollowTime(jsonObject.getString("lastCustRecordTime"));
                    custom.setVisitTime(jsonObject.getString("lastVisitRecordTime"));
                    custom.setCreatTime(jsonObject.getString("createTime"));
                    custom.setCustAuditNum(jsonObject.getInt("custAuditNum"));
                    custom.setCity(jsonObject.getString("city"));
                    custom.setProvince(jsonObject.getString("province"));
                    custom.setCustAuditNum(jsonObject.getInt("custAuditNum"));

                    // Only inputFrom "3" reads leadInfo, a nested JSON object given as a string,
                    // into a new CustomSourceDetailEntity.
                    String inputFrom = jsonObject.getString("inputFrom");
                    if ("3".equals(inputFrom)){
                        JSONObject leadInfoJsonObject = new JSONObject(jsonObject.getString("leadInfo"));
                        customSource = new CustomSourceDetailEntity();
                        customSource.regNo = leadInfoJsonObject.getString("regNo");
                        customSource.legalPerson = leadInfoJsonObject.getString("legalPerson");
                        customSource.opscope = leadInfoJsonObject.getString("opscope");
                        customSource.dom = leadInfoJsonObject.getString("dom");
                        customSource.category = leadInfoJsonObject.getString("category");
                        customSource.website = leadInfoJsonObject.getString("website");
                        customSource.regStatus = leadInfoJsonObject.getString("regStatus");
                        customSource.regcap = leadInfoJsonObject.getString("regcap");
                        customSource.registerDate = leadInfoJsonObject.getString("registerDate");
                        customSource.opbegin = leadInfoJsonObject.getString("opbegin");
                        customSource.contact = leadInfoJsonObject.getString("contact");
                        customSource.phone = leadInfoJsonObject.getString("phone");
                        customSource.title = leadInfoJsonObject.getString("title");
                        customSource.province = leadInfoJsonObject.getString("province");
                        customSource.city = leadInfoJsonObject.getString("city");
                        customSource.companyName = leadInfoJsonObject.getString("companyName");
                    }

                    // getInt truncates a fractional distance, so 2.7 becomes 2.
                    distance = jsonObject.getInt("distance");

                    // The header is bound only after every field above has been read without
                    // error.
                    bindCustomInfo(custom);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Started when the customer is not followed. A positive result sets the flag to "1", swaps the
     * icon and writes the flag through CustomDao; a negative one sets "0". The server's msg is
     * toasted either way.
     */
    private class FavoriteTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return requestFavorite(params);
        }

        @Override
        protected void onPostExecute(String s) {
            applyFavoriteResult(s);
        }

        protected String requestFavorite(String... custIds) {
            String result = null;
            try {
                result = ApiRequests.removeFavorite(UserCache.getUser(context).getUserId(), "1", custIds[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is dismissed first thing in applyFavoriteResult, whatever the response.
            showProgressDialog("正在关注...");
            super.onPreExecute();
        }

        protected void applyFavoriteResult(final String json) {
            dismissProgressDialog();
            try {
                if (SessionManager.getInstance().handleResponseCode(context, json)) {
                    ResultMessage result = JsonUtils.fromJson(json, ResultMessage.class);
                    if (result.result){
                        custom.setFavoriteFlag("1");
                        ivGuanzhuStatus.setImageDrawable(getResources().getDrawable(R.drawable.icon_custom_manager_detail_guanzhu));
                        CustomDao.getInstance(context);
                        CustomDao.setCustomFavorite("1", custom.getCustId());
                    }else{
                        custom.setFavoriteFlag("0");
                        ivGuanzhuStatus.setImageDrawable(getResources().getDrawable(R.drawable.icon_custom_manager_detail_weiguanzhu));
                    }
                    ToastUtil.showLongToast(context, result.msg);
                } else {
                    // A response rejected by the session check gets a fixed failure toast in place
                    // of the server message.
                    ToastUtil.showLongToast(context, "关注失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Counterpart of FavoriteTask for a followed customer, reading result and msg straight from
     * the JSON. Success sets "0", writes it through CustomDao and toasts msg; failure restores "1"
     * without a toast; a rejected session shows nothing.
     */
    private class UnfavoriteTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return requestUnfavorite(params);
        }

        @Override
        protected void onPostExecute(String s) {
            applyUnfavoriteResult(s);
        }

        /**
         * Uses the inherited userId, while FavoriteTask takes the id from UserCache.
         */
        protected String requestUnfavorite(String... custIds) {
            return ApiRequests.addFavorite(userId, "1", custIds[0]);
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog("正在取消...");
        }

        protected void applyUnfavoriteResult(final String json) {
            dismissProgressDialog();
            try {
                if (SessionManager.getInstance().handleResponseCode(context, json)) {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getBoolean("result")) {
                        custom.setFavoriteFlag("0");
                        ivGuanzhuStatus.setImageDrawable(getResources().getDrawable(R.drawable.icon_custom_manager_detail_weiguanzhu));
                        CustomDao.getInstance(context);
                        CustomDao.setCustomFavorite("0", custom.getCustId());
                        String msg = jsonObject.getString("msg");
                        ToastUtil.showLongToast(context, msg);
                    }else{
                        custom.setFavoriteFlag("1");
                        ivGuanzhuStatus.setImageDrawable(getResources().getDrawable(R.drawable.icon_custom_manager_detail_guanzhu));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
