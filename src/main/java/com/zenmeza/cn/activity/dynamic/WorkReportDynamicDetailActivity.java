/*
 * Shows one post (a Dynamic) in detail, mainly work reports with a reviewer's rating but also
 * shares, forwards and record kinds chosen by an integer type, and lets the user like, reply,
 * follow, delete, forward and open linked customers, contacts, deals and files. The post passed in
 * the launching intent is rendered at once by showDynamicDetail; ReloadDynamicTask then fetches it
 * again and renders it into the same views. The pull-to-refresh listener runs LoadRepliesTask and
 * FetchZanListTask to page through replies and reload the users who liked the post. Each network
 * call is an AsyncTask: it builds the request in the background, then checks the response through
 * SessionManager before parsing JSON and updating views. The dynamicData field is shared state: a
 * reload replaces it, click handlers and tasks read it, and it is returned to the caller when the
 * screen finishes.
 */
package com.zenmeza.cn.activity.dynamic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.google.gson.Gson;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.business.BusinessManageInfoActivity;
import com.zenmeza.cn.activity.common.NetPicShowActivity;
import com.zenmeza.cn.activity.common.NewFileViewerActivity;
import com.zenmeza.cn.activity.common.VoicePlayActivity;
import com.zenmeza.cn.activity.contact.ContactInfoActivity;
import com.zenmeza.cn.activity.custom.CustomDetailActivity;
import com.zenmeza.cn.activity.custom.SignMapActivity;
import com.zenmeza.cn.activity.visit.VisitCustomHitoryRecordDetail;
import com.zenmeza.cn.adapter.DynamicFormAdapter2;
import com.zenmeza.cn.adapter.DynamicReplyAdapter;
import com.zenmeza.cn.adapter.UserListAdapter2;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.database.DynamicActionDao;
import com.zenmeza.cn.database.UserDao;
import com.zenmeza.cn.dialog.CommentDialog;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.dialog.ReplyDialog;
import com.zenmeza.cn.emoji.EmojiTextView;
import com.zenmeza.cn.entity.Business;
import com.zenmeza.cn.entity.Contact;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.entity.DialogEvent;
import com.zenmeza.cn.entity.DynFile;
import com.zenmeza.cn.entity.DynImg;
import com.zenmeza.cn.entity.DynReply;
import com.zenmeza.cn.entity.Dynamic;
import com.zenmeza.cn.entity.DynamicAt;
import com.zenmeza.cn.entity.DynamicRange;
import com.zenmeza.cn.entity.DynimacFormBean;
import com.zenmeza.cn.entity.Knowledge;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.event.TextPair;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshScrollView;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.FileIconHelper;
import com.zenmeza.cn.util.FileUtils2;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.JsonUtils;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.widget.MyGridView;
import com.zenmeza.cn.widget.ReListView;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Everything here runs on the main thread except the doInBackground bodies of the inner tasks.
 * Those bodies also read fields such as dynamicData, pageNo and the like icon's tag, so these must
 * hold the intended values before a task starts. The NewApi lint warning is suppressed for the
 * whole class, so each platform call newer than the minimum level has to be checked by hand.
 */
@SuppressLint("NewApi")
public class WorkReportDynamicDetailActivity extends BaseActivity {
    /**
     * The post on screen. It starts as the intent's "bean" extra and is replaced by
     * ReloadDynamicTask after each reload. Click handlers, tasks and finishWithResult all read it,
     * so code that keeps an older reference sees stale data after a reload.
     */
    Dynamic dynamicData;

    /**
     * refreshScrollView wraps scrollView, whose only child is scrollContent; almost every view of
     * the body lives inside scrollContent.
     */
    PullToRefreshScrollView refreshScrollView;
    ScrollView scrollView;
    LinearLayout scrollContent;


    //中间
    ImageView headIcon;
    TextView nameText;
    TextView timeText;
    TextView deviceText;
    TextView shareText;
    TextView rangeText;
    TextView recordTypeText;
    EmojiTextView contentText;
    private RelativeLayout imagesLayout;
    private ImageView imageLogoDefault;
    private TextView imageCountText;
    RelativeLayout voiceLayout;
    LinearLayout voicePlayLayout;
    ImageView voicePlayLogoDefault;
    ImageView voiceLogoAnim;
    TextView voiceText;
    ReListView replyListView;
    TextView locationText;
    EmojiTextView forwardContentText;
    //分享
    LinearLayout forwardContentLayout;
    LinearLayout deleteForwardLayout;
    //中间

    //底部
    LinearLayout forwardBottomLayout;
    /**
     * Its tag holds a drawable resource id, pressed or normal, and serves as the like state.
     * showDynamicHeader sets it from the post, ZanToggleTask reads it to choose the request state,
     * and playZanAnimation flips it after a successful toggle.
     */
    ImageView zanIcon;
    //底部

    //日志档案
    LinearLayout contactCountLayout;
    TextView contactCountText;
    LinearLayout businessCountLayout;
    TextView businessCountText;
    LinearLayout fileListLayout;
    TextView fileCountText;
    private LinearLayout forwardLayout;
    private LinearLayout zanLayout;

    //日志档案


    List<String> imgPaths;
    List<String> thumbPaths;
    String voicePath;

    //赞的人

    MyGridView upGridView;
    /**
     * Users who liked the post, wrapped directly by zanAdapter. FetchZanListTask replaces its
     * contents and playZanAnimation adds or removes the current user, so it must stay the same
     * instance the adapter holds.
     */
    List<User> zanUsers;
    UserListAdapter2 zanAdapter;

    //赞的人

    //评论
    DynamicReplyAdapter replyAdapter;
    /**
     * Kept so a half-written reply survives closing and reopening the dialog. onClick rebuilds it
     * when it was created for replyDraft (a reply to the reviewer), so a plain reply never reuses
     * that target. onEventMainThread drops it after a post update.
     */
    ReplyDialog replyDialog;
    /**
     * Review dialog, built on first use by showCommentDialog and reused until onEventMainThread
     * drops it.
     */
    private CommentDialog commentDialog;
    /**
     * Shared by FetchChanceIdTask, FetchContactTask and FetchCustomTask. Each stores its own
     * dialog here in onPreExecute and dismisses whatever is stored here when it finishes, so
     * overlapping tasks of these kinds act on the most recently shown dialog.
     */
    LoadingDialog loadingDialog;

    /**
     * Replies shown by replyAdapter. LoadRepliesTask either replaces its contents (refresh) or
     * appends a page, keeping the same instance, so each adapter built in showDynamicDetail sees
     * the loaded replies.
     */
    List<DynReply> replies;

    //评论

    //弹出框
    Button moreButton;
    /**
     * Created anew by each showPopupMenu call around the same popupView, so it stays null until
     * the more button is first tapped. The favourite and delete handlers dismiss it; their rows
     * sit inside the popup and can only be tapped while it is shown.
     */
    PopupWindow popupWindow;
    /**
     * Inflated once in initViews. favouriteLayout, deleteLayout and favouriteText live inside it
     * and keep their text and visibility between popups.
     */
    View popupView;
    LinearLayout deleteLayout;
    LinearLayout favouriteLayout;
    TextView favouriteText;

    /**
     * Made visible only for type 6 posts in showDynamicHeader; its click listener is set again on
     * every render.
     */
    private TextView visitMoreText;
    //弹出框

    private boolean refreshing = true;
    /**
     * Maps each image's full path to its thumbnail path. showDynamicDetail fills it, and the whole
     * map is passed to the picture viewer.
     */
    final Map<String, String> thumbMap = new HashMap<String, String>();
    /**
     * Reply page to request next. Pull-down resets it to 1; pull-up increments it before loading
     * and decrements it again if no load can start. LoadRepliesTask reads its value when it builds
     * the request.
     */
    private int pageNo = 1;

    /**
     * Single reply object reused as the target for replying to the reviewer. onClick recognises
     * the reviewer-reply dialog by comparing the dialog's reply with this exact instance using ==,
     * so the field must not be reassigned.
     */
    DynReply replyDraft = new DynReply();
    private LinearLayout dynamicTopLayout;
    private TextView ratingLevelText;

    private TextView annoNumText;
    private ImageView annoLine;
    private LinearLayout annoLayout;
    private TextView replyReplyText;

    /**
     * noReplies and noZan are both true until the reply and like loads report otherwise;
     * refreshReplyArea hides the combined area only while both are true.
     */
    public boolean noReplies = true;
    public boolean noZan = true;
    /**
     * Read from the intent's isFlag extra. It sets the first visibility of the review button,
     * which showDynamicHeader may override for work-report posts that carry reviewer info.
     */
    private boolean fromFlag;
    private LinearLayout zanReplyLayout;
    private LinearLayout replyLayout;
    private RatingBar topRatingBar;
    private TextView workReportDescText;
    private TextView workReportAnnoText;
    private ImageView annoHeadIcon;
    private TextView annoNameText;
    private TextView annoTimeText;
    private RatingBar annoRatingBar;
    private TextView annoContentText;
    private RelativeLayout annoRelativeLayout;
    /**
     * Found in scrollContent here and looked up again from the activity by fillFormItems before
     * each bind.
     */
    private ListView formListView;
    private DynamicFormAdapter2 formAdapter;
    LinearLayout customLayout;
    LinearLayout clientLayout;
    TextView clientCountText;
    LinearLayout fileLayout;
    LinearLayout contactLayout;
    LinearLayout businessLayout;


    /**
     * Order matters here. The intent is read before initViews because initViews uses fromFlag, and
     * initListeners runs after initViews because it attaches listeners to views and popup rows
     * that initViews found. The bus registration is undone in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_detail);
        initBackButton();
        EventBus.getDefault().register(this);


        Intent intent = getIntent();
        dynamicData = (Dynamic) intent.getSerializableExtra("bean");
        fromFlag = intent.getBooleanExtra("isFlag", false);

        imgPaths = new ArrayList<String>();
        thumbPaths = new ArrayList<>();
        zanUsers = new ArrayList<>();

        replies = new ArrayList<>();

        initViews();
        initListeners();
        // With a network, the full post is fetched again and a pull-down refresh is started, which
        // is handled by the listener set in initListeners. Without one, a toast is shown and only
        // the intent's copy is displayed. That copy is rendered right after either way, so the
        // screen is filled before any network result arrives.
        if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
            //从网络重新加载动态详情
            new ReloadDynamicTask().execute(dynamicData.getDynId());
            refreshScrollView.doPullRefreshing(true, 500);
        }
        showDynamicDetail(dynamicData);
    }

    /**
     * Removes the bus subscription made in onCreate, so the finished activity gets no more Dynamic
     * events.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //移除事件总线
        EventBus.getDefault().unregister(this);
    }

    /**
     * 接收到消息
     *
     * @param dynamic 动态信息
     */
    public void onEventMainThread(Dynamic dynamic) {
        // Called by the event bus on the main thread when a Dynamic is posted. Both dialog
        // references are dropped, so the next reply or review tap builds a new dialog bound to the
        // reloaded post. The posted object only supplies the id to reload.
        if (replyDialog != null) {
            replyDialog = null;
        }
        if (commentDialog != null) {
            commentDialog = null;
        }
        if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
            refreshScrollView.doPullRefreshing(true, 500);
            new ReloadDynamicTask().execute(dynamic.getDynId());
        }
    }

    /**
     * Shows or hides the combined like-and-reply area from noReplies and noZan. INVISIBLE rather
     * than GONE keeps the area's space in the layout when there are no likes and no replies.
     * Otherwise the like grid, the area and the reply layout are made visible, and the grid is
     * made non-focusable. The reply layout is looked up in the activity each time.
     */
    public void refreshReplyArea() {
        if (noReplies && noZan) {
            zanReplyLayout.setVisibility(View.INVISIBLE);
        } else {
            upGridView.setVisibility(View.INVISIBLE);
            zanReplyLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.reply_layout).setVisibility(View.VISIBLE);
            upGridView.setVisibility(View.VISIBLE);
            upGridView.setFocusable(false);
        }
    }

    /**
     * Finds every view once. Views in the scrolling body are looked up in scrollContent, which is
     * inflated without a parent and then added as the scroll view's only child. The more button,
     * bottom bar and review button are looked up in the activity layout. The popup is inflated
     * here too, so initListeners can attach to its rows before any popup is shown.
     */
    private void initViews() {
        scrollContent = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_dynaimc_wr_detail_scrollview_content, null);
        zanReplyLayout = (LinearLayout) scrollContent.findViewById(R.id.layout_zan_reply);
        visitMoreText = (TextView) scrollContent.findViewById(R.id.dynamic_detail_vist_more);

        dynamicTopLayout = (LinearLayout) scrollContent.findViewById(R.id.dynamic_detail_top);
        ratingLevelText = (TextView) scrollContent.findViewById(R.id.tv_ratingBar);
        topRatingBar = (RatingBar) scrollContent.findViewById(R.id.top_ratingbar);


        refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.dynamic_detail_content);
        scrollContent.setFocusable(true);
        scrollContent.setFocusableInTouchMode(true);
        scrollContent.requestFocus();
        scrollView = refreshScrollView.getRefreshableView();
        scrollView.smoothScrollTo(0, 0);
        scrollView.setVerticalScrollBarEnabled(false);
        refreshScrollView.setPullRefreshEnabled(true);
        scrollView.addView(scrollContent);


        moreButton = (Button) findViewById(R.id.dynamic_detail_more_btn);
        moreButton.setOnClickListener(this);
        replyLayout = (LinearLayout) findViewById(R.id.layout_dynamic_reply);
        findViewById(R.id.dynamic_detail_bottom_Forward).setOnClickListener(this);
        findViewById(R.id.dynamic_detail_bottom_reply).setOnClickListener(this);

        annoLayout = (LinearLayout) findViewById(R.id.ll_item_anno);
        annoLayout.setOnClickListener(this);
        annoNumText = (TextView) findViewById(R.id.item_dynamic_annonum_tv);
        annoLine = (ImageView) findViewById(R.id.item_iv_annotion_line);

        forwardLayout = (LinearLayout) findViewById(R.id.fowardLayout);
        zanLayout = (LinearLayout) findViewById(R.id.dynamic_detail_bottom_zan_layout);

        replyLayout.setOnClickListener(this);
        forwardLayout.setOnClickListener(this);
        zanLayout.setOnClickListener(this);


        formListView = (ListView) scrollContent.findViewById(R.id.expand_listview);
        formListView.setFocusable(false);

        //分享
        forwardContentLayout = (LinearLayout) scrollContent.findViewById(R.id.ll_dynamic_detail_content);
        deleteForwardLayout = (LinearLayout) scrollContent.findViewById(R.id.delete_forward);
        forwardContentText = (EmojiTextView) scrollContent.findViewById(R.id.tv_dynamic_detail_forwardcontent);

        //中间
        headIcon = (ImageView) scrollContent.findViewById(R.id.dynamic_detail_headIv);
        nameText = (TextView) scrollContent.findViewById(R.id.dynamic_detail_name_tv);
        timeText = (TextView) scrollContent.findViewById(R.id.dynamic_detail_time_tv);
        deviceText = (TextView) scrollContent.findViewById(R.id.dynamic_detail_device_tv);
        shareText = (TextView) scrollContent.findViewById(R.id.dynamic_detail_share_tv);
        rangeText = (TextView) scrollContent.findViewById(R.id.dynamic_detail_range_tv);
        recordTypeText = (TextView) scrollContent.findViewById(R.id.dynamic_detail_record_type_tv);
        contentText = (EmojiTextView) scrollContent.findViewById(R.id.dynamic_detail_content_tv);

        imagesLayout = (RelativeLayout) scrollContent.findViewById(R.id.dynamic_detail_images_layout);
        imageLogoDefault = (ImageView) scrollContent.findViewById(R.id.image_layout_logo_default);
        imageCountText = (TextView) scrollContent.findViewById(R.id.dynamic_detail_image_text);

        voiceLayout = (RelativeLayout) scrollContent.findViewById(R.id.dynamic_detail_voice_layout);
        voicePlayLayout = (LinearLayout) scrollContent.findViewById(R.id.voice_play_layout);
        voicePlayLogoDefault = (ImageView) scrollContent.findViewById(R.id.dynamic_detail_voice_logo_default);
        voiceLogoAnim = (ImageView) scrollContent.findViewById(R.id.dynamic_detail_voice_logo_anim);
        voiceText = (TextView) scrollContent.findViewById(R.id.dynamic_detail_voice_text);

        locationText = (TextView) scrollContent.findViewById(R.id.dynamic_detail_location_tv);

        workReportDescText = (TextView) scrollContent.findViewById(R.id.work_report_dec);

        workReportAnnoText = (TextView) scrollContent.findViewById(R.id.work_report_anno);
        //中间

        //底部
        forwardBottomLayout = (LinearLayout) findViewById(R.id.fowardLayout);
        zanIcon = (ImageView) findViewById(R.id.ivDynamicZan);
        //底部

        //日志档案
        clientLayout = (LinearLayout) scrollContent.findViewById(R.id.dynamic_detail_client_layout);
        clientCountText = (TextView) scrollContent.findViewById(R.id.dynamic_detail_client_count_tv);
        contactCountLayout = (LinearLayout) scrollContent.findViewById(R.id.dynamic_detail_contact_layout);
        contactCountText = (TextView) scrollContent.findViewById(R.id.dynamic_detail_contact_count_tv);
        businessCountLayout = (LinearLayout) scrollContent.findViewById(R.id.dynamic_detail_business_layout);
        businessCountText = (TextView) scrollContent.findViewById(R.id.dynamic_detail_business_count_tv);
        fileListLayout = (LinearLayout) scrollContent.findViewById(R.id.dynamic_detail_file_layout);
        fileCountText = (TextView) scrollContent.findViewById(R.id.dynamic_detail_file_count_tv);


        annoRelativeLayout = (RelativeLayout) scrollContent.findViewById(R.id.layout_anno);
        annoHeadIcon = (ImageView) scrollContent.findViewById(R.id.head_icon);
        annoNameText = (TextView) scrollContent.findViewById(R.id.anno_name);
        annoTimeText = (TextView) scrollContent.findViewById(R.id.anno_time);
        annoRatingBar = (RatingBar) scrollContent.findViewById(R.id.ratingBar);
        annoContentText = (TextView) scrollContent.findViewById(R.id.anno_content);

        customLayout = (LinearLayout) scrollContent.findViewById(R.id.customLayout);
        contactLayout = (LinearLayout) scrollContent.findViewById(R.id.contactLayout);
        businessLayout = (LinearLayout) scrollContent.findViewById(R.id.businessLayout);
        fileLayout = (LinearLayout) scrollContent.findViewById(R.id.fileLayout);

        //日志档案

        //赞的人
        upGridView = (MyGridView) scrollContent.findViewById(R.id.dynamic_detail_up_gv);
        //赞的人

        replyReplyText = (TextView) scrollContent.findViewById(R.id.tv_reply_reply);


        //评论
        replyListView = (ReListView) scrollContent.findViewById(R.id.dynamic_detail_reply_list_lv);
        //评论

        annoHeadIcon.setOnClickListener(this);
        replyReplyText.setOnClickListener(this);


        scrollView.smoothScrollTo(0, 20);
        replyListView.setFocusable(false);

        //popupwindow
        popupView = getLayoutInflater().inflate(R.layout.layout_dynamic_detail_popup_right, null);
        favouriteLayout = (LinearLayout) popupView.findViewById(R.id.dynamic_detail_faviourte);
        deleteLayout = (LinearLayout) popupView.findViewById(R.id.dynamic_detail_delete);
        favouriteText = (TextView) popupView.findViewById(R.id.tv_dynamic_detail_faviourte);
        // Sets the review button from the intent flag. For type 8 posts with reviewer info,
        // showDynamicHeader resets it by comparing the reviewer id with the current user.
        if (fromFlag) {
            annoLayout.setVisibility(View.VISIBLE);
        } else {
            annoLayout.setVisibility(View.GONE);
        }

        //popupwindow


        zanAdapter = new UserListAdapter2(context, zanUsers);
        upGridView.setAdapter(zanAdapter);

    }

    /**
     * 显示动态头部信息,这个头部信息指的是包括头像、姓名、时间、右上角弹出菜单的信息
     *
     * @param dynamic 动态
     */
    private void showDynamicHeader(final Dynamic dynamic) {

        // Fills the header and the type label from the post. The integer type picks the label: 1
        // to 7 each have a fixed text (type 6 also shows the visit-history link), and type 8 is a
        // work report whose text depends on the reviewer info's workType (1, 2 or 3) and status (3
        // reviewed, 2 awaiting review). Any other type leaves the label as it was. The follow
        // label depends on dynamicData, not the parameter, which matters when this runs for a
        // referenced post.
        if (isFavourite()) {
            favouriteText.setText("取消关注");
        } else {
            favouriteText.setText("关注");
        }
        if (dynamic.getType() == 2) {
            shareText.setText("转发");
        } else if (dynamic.getType() == 1) {
            shareText.setText("分享");
        } else if (dynamic.getType() == 3) {
            shareText.setText("商机记录");
        } else if (dynamic.getType() == 4) {
            shareText.setText("知识库");
        } else if (dynamic.getType() == 5) {
            shareText.setText("联系人记录");
        } else if (dynamic.getType() == 6) {
            shareText.setText("拜访总结");
            visitMoreText.setVisibility(View.VISIBLE);
        } else if (dynamic.getType() == 7) {
            shareText.setText("客户记录");
        } else if (dynamic.getType() == 8) {
            if (dynamic.getMarkerInfoEnty() != null) {
                // The review button is shown only when the reviewer id equals the current user id
                // parsed as a long, so only the assigned reviewer sees it. Status 3 shows the mark
                // on the top rating bar with a selected-star icon; status 2 hides the bar and
                // shows the pending icon. Any other status changes neither.
                if (dynamic.getMarkerInfoEnty().marker == StringUtil.parseLongSafe(userId)) {
                    annoLayout.setVisibility(View.VISIBLE);
                } else {
                    annoLayout.setVisibility(View.GONE);
                }

                if (dynamic.getMarkerInfoEnty().status == 3) {
                    annoNumText.setText("已批阅");

                    if (dynamic.getMarkerInfoEnty().workType == 1) {
                        shareText.setText("日报-已批阅");
                    } else if (dynamic.getMarkerInfoEnty().workType == 2) {
                        shareText.setText("周报-已批阅");
                    } else if (dynamic.getMarkerInfoEnty().workType == 3) {
                        shareText.setText("月报-已批阅");
                    }

                    topRatingBar.setVisibility(View.VISIBLE);
                    topRatingBar.setRating(dynamic.getMarkerInfoEnty().mark);
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_dynamic_samll_star_select);
                    // setCompoundDrawables draws with the bounds the drawable already has, so the
                    // bounds are first set to its minimum width and height.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    annoNumText.setCompoundDrawables(drawable, null, null, null);
                } else if (dynamic.getMarkerInfoEnty().status == 2) {
                    annoNumText.setText("批阅");
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_dynamic_samll_dp);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    annoNumText.setCompoundDrawables(drawable, null, null, null);

                    if (dynamic.getMarkerInfoEnty().workType == 1) {
                        shareText.setText("日报-待批阅");
                    } else if (dynamic.getMarkerInfoEnty().workType == 2) {
                        shareText.setText("周报-待批阅");
                    } else if (dynamic.getMarkerInfoEnty().workType == 3) {
                        shareText.setText("月报-待批阅");
                    }
                    topRatingBar.setVisibility(View.GONE);
                }
            }
            // Delete is offered in the popup only to the post's creator while the report still
            // awaits review (status 2). For other post types this method leaves the delete row's
            // visibility unchanged.
            if (userId.equals(dynamic.getCreateUserId()) && dynamic.getMarkerInfoEnty().status == 2) {
                deleteLayout.setVisibility(View.VISIBLE);
            } else {
                deleteLayout.setVisibility(View.GONE);
            }
        }

        // The avatar address is the server base joined with the relative face path from the post.
        String headUrl = "https://www.server.example:8888/" + dynamic.getCreateUserFace();
        ImageLoaderHelper.loadHeadImage(this, headUrl, headIcon);

        // Tapping the header fetches the creator's profile by user id and opens the person screen
        // with it. The listener captures the post passed to this call and is replaced on the next
        // render.
        dynamicTopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new FetchUserRangeTask(context).execute(dynamic.getCreateUserId());
            }
        });

        nameText.setText(dynamic.getCreateUserName());
        timeText.setText(DateUtils.formatTimeAgoFromString(dynamic.getCreateTime()));

        // An empty channel gives an empty device text, not a bare prefix.
        String from = TextUtils.isEmpty(dynamic.getChannel()) ? "" : "来自" + dynamic.getChannel();
        deviceText.setText(from);
        String range = dynamic.getRange();

        // The range line is filled from the post here. LoadRepliesTask later overwrites it with
        // the server's receiver string or hides it.
        if (StringUtil.isNotEmpty(dynamic.getRange())) {
            rangeText.setVisibility(View.VISIBLE);
            rangeText.setText("发送范围:" + range);
            rangeText.setBackgroundResource(R.drawable.ic_dynamic_detail_gary_bg);
        } else {
            rangeText.setVisibility(View.GONE);
        }
        // The body is built from the post's structured at-segments into spans rather than from
        // plain text. The scrolling movement method lets the text scroll inside its own bounds,
        // and selection is enabled so it can be copied.
        contentText.setText(DynamicUtil.buildAtSpannable(WorkReportDynamicDetailActivity.this, dynamic.getAtDynamics()));
        contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
        contentText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        contentText.setTextIsSelectable(true);
        forwardContentText.setTextIsSelectable(true);

        // Forwards, record types and work reports hide the forward entry. Nothing here shows it
        // again, so once hidden it stays hidden on this screen, even if a reload changes the type.
        if (2 == dynamic.getType() || 3 == dynamic.getType() || 4 == dynamic.getType() || 5 == dynamic.getType() || 6 == dynamic.getType() || 7 == dynamic.getType() || 8 == dynamic.getType()) {
            //转发、各类记录和工作报告类型隐藏转发入口
            forwardBottomLayout.setVisibility(View.GONE);
        }

        // upState "1" means the current user already liked the post. The drawable id is also
        // stored as the tag because an ImageView cannot report which resource it shows.
        if ("1".equals(dynamic.getUpState())) {
            //已经点赞
            zanIcon.setImageResource(R.drawable.ic_dynamic_samll_zan_btn_press);
            zanIcon.setTag(R.drawable.ic_dynamic_samll_zan_btn_press);
        } else {
            zanIcon.setImageResource(R.drawable.ic_dynamic_samll_zan_btn_normal);
            zanIcon.setTag(R.drawable.ic_dynamic_samll_zan_btn_normal);
        }
    }

    /**
     * Binds the work report's form fields to the list. The list view is looked up again from the
     * activity, replacing the reference initViews took from scrollContent. This finds it because
     * initViews attaches scrollContent to the window before any render.
     */
    private void fillFormItems(List<DynimacFormBean> list) {


        formListView = (ListView) findViewById(R.id.expand_listview);


        // Each call binds an adapter built around the list it is given.
        formAdapter = new DynamicFormAdapter2(context, list);
        formListView.setAdapter(formAdapter);


    }

    /**
     * 显示动态信息
     *
     * @param dynamic 动态
     */
    private void showDynamicDetail(Dynamic dynamic) {

        // Renders every section of the post into the shared views. Each optional section is either
        // filled and shown or hidden, so a later render of another post replaces the earlier one
        // section by section. A null post renders nothing. The reply adapter is rebuilt around the
        // shared replies list on each call, so replies already loaded survive a reload.
        if (dynamic != null) {
            showDynamicHeader(dynamic);
            replyAdapter = new DynamicReplyAdapter(this, replies, dynamic);
            replyListView.setAdapter(replyAdapter);

            //如果是转发动态，将要展示的ui内容进行处理设置
            if (2 == dynamic.getType() && dynamic.getRefDynamic() != null) {
                forwardContentText.setVisibility(View.VISIBLE);
                String forwardContent = DynamicUtil.buildAtSpannable(WorkReportDynamicDetailActivity.this, dynamic.getRefDynamic().getAtDynamics()).toString();
                forwardContentText.setText(forwardContent);
                forwardContentText.setMovementMethod(LinkMovementMethod.getInstance());
                forwardContentLayout.setBackgroundResource(R.drawable.iv_dynamic_forward_bg);

                //设置分享可见性
                if (dynamic.getRefDynamic().getState() != 0) {
                    forwardContentLayout.setVisibility(View.VISIBLE);
                    deleteForwardLayout.setVisibility(View.GONE);
                } else {
                    forwardContentLayout.setVisibility(View.GONE);
                    deleteForwardLayout.setVisibility(View.VISIBLE);
                }

                //显示转发的动态详情
                showDynamicDetail(dynamic.getRefDynamic());
                showDynamicHeader(dynamic);
                replyAdapter = new DynamicReplyAdapter(this, replies, dynamic);
                replyListView.setAdapter(replyAdapter);
                // Shown again because the recursive call, rendering a post that is not a forward,
                // hides forwardContentText in its else branch.
                forwardContentText.setVisibility(View.VISIBLE);

                forwardContentText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dynamic.getRefDynamic().getState() != 0) {
                            // The referenced post opens in a new instance of this screen. No
                            // result is requested, so closing that screen does not refresh this
                            // one.
                            Intent intent = new Intent(context, WorkReportDynamicDetailActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("bean", dynamic.getRefDynamic());
                            startActivity(intent);

                        } else {
                            ToastUtil.showToast("原分享已删除！");
                        }

                    }
                });

            } else {
                //不是转发
                forwardContentText.setVisibility(View.GONE);
            }
            upGridView.setSelector(new ColorDrawable(Color.WHITE));

            // The visit-history link uses only the first related customer, with the post's
            // creation time and creator; with no related customers a tap does nothing.
            visitMoreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dynamic.getRelationCustom() != null && dynamic.getRelationCustom().size() > 0) {
                        Custom custom = dynamic.getRelationCustom().get(0);
                        VisitCustomHitoryRecordDetail.launch(context, custom.getCustId(), dynamic.getCreateTime(), dynamic.getCreateUserId());
                    }
                }
            });


            // imgPaths and thumbPaths are cleared and refilled in the same order, so index i of
            // each refers to the same image, and only the first image is loaded as the preview.
            // Example: three images give a preview of the first and a count text built from 3.
            if (dynamic.getDynImg() != null && dynamic.getDynImg().size() > 0) {
                imagesLayout.setVisibility(View.VISIBLE);

                imgPaths.clear();
                thumbPaths.clear();
                for (int i = 0; i < dynamic.getDynImg().size(); i++) {
                    DynImg dynImg = dynamic.getDynImg().get(i);
                    imgPaths.add(dynImg.getImgPath());
                    thumbPaths.add(dynImg.getImgThumb());
                    thumbMap.put(dynImg.getImgPath(), dynImg.getImgThumb());
                }
                ImageLoaderHelper.loadImageWithDefaultPlaceholder(
                        context,
                        "https://www.server.example:8888/" + imgPaths.get(0),
                        imageLogoDefault);
                int imgCount = imgPaths == null ? 0 : imgPaths.size();
                imageCountText.setText(String.format("共有%d张图片", imgCount));

                // The full path list and the path-to-thumbnail map go to the picture viewer as
                // serializable extras. The casts work because ArrayList and HashMap are
                // serializable.
                imagesLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, NetPicShowActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("listPath", (Serializable) imgPaths);
                        bundle.putSerializable("listThumbPath", (Serializable) thumbMap);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            } else {
                imagesLayout.setVisibility(View.GONE);
            }


            //设置附件
            if (StringUtil.isNotEmpty(dynamic.getContentFile()) && dynamic.getFileList().size() > 0) {
                fileLayout.setVisibility(View.VISIBLE);
                fileCountText.setText("附件数量(" + dynamic.getFileList().size() + ")");
                // Example: if the previous render added 2 file rows and this one has 3,
                // clearAddedRows removes the first two children and records 3, and the loop then
                // inserts the new rows at 0, 1 and 2, ahead of the layout's fixed children.
                clearAddedRows(fileListLayout, dynamic.getFileList().size());
                for (int i = 0; i < dynamic.getFileList().size(); i++) {
                    DynFile file = dynamic.getFileList().get(i);
                    // Rows are inserted at position i of fileListLayout, after the rows from an
                    // earlier render have been removed.
                    addFileView(fileListLayout, file, i);
                }
            } else {
                fileLayout.setVisibility(View.GONE);
            }

            //设置语音
            if (StringUtil.isNotEmpty(dynamic.getVoiceDuration()) && StringUtil.isNotEmpty(dynamic.getVoicePath())) {
                voicePath = dynamic.getVoicePath();
                voiceLayout.setVisibility(View.VISIBLE);
                voiceText.setText("录音总时长" + dynamic.getVoiceDuration() + "秒");
            } else {
                voiceLayout.setVisibility(View.GONE);
            }

            //设置位置信息
            if (StringUtil.isNotEmpty(dynamic.getLocation()) && dynamic.getLatitude() != 0.0 && dynamic.getLongitude() != 0.0) {
                locationText.setVisibility(View.VISIBLE);
                locationText.setText(dynamic.getLocation());
            } else {
                locationText.setVisibility(View.GONE);
            }

            // Customers, contacts and deals follow one pattern: when there are items, show the
            // section and its count, clear the earlier rows and insert one tappable name per item;
            // otherwise hide the section and reset the count text.
            if (dynamic.getRelationCustom() != null && dynamic.getRelationCustom().size() > 0) {
                customLayout.setVisibility(View.VISIBLE);
                clientCountText.setText("关联客户(" + dynamic.getRelationCustom().size() + ")");
                clearAddedRows(clientLayout, dynamic.getRelationCustom().size());
                for (int i = 0; i < dynamic.getRelationCustom().size(); i++) {
                    final Custom custom = dynamic.getRelationCustom().get(i);
                    addCustomView(clientLayout, custom, i);
                }
            } else {
                clientCountText.setText("关联客户(0)");
                customLayout.setVisibility(View.GONE);
            }

            if (dynamic.getRelationContact() != null && dynamic.getRelationContact().size() > 0) {
                contactLayout.setVisibility(View.VISIBLE);
                contactCountText.setText("关联联系人(" + dynamic.getRelationContact().size() + ")");
                clearAddedRows(contactCountLayout, dynamic.getRelationContact().size());
                for (int i = 0; i < dynamic.getRelationContact().size(); i++) {
                    final Contact contact = dynamic.getRelationContact().get(i);
                    addContactView(contactCountLayout, contact, i);
                }
            } else {
                contactCountText.setText("关联联系人(0)");
                contactLayout.setVisibility(View.GONE);
            }
            if (dynamic.getRelationChance() != null && dynamic.getRelationChance().size() > 0) {
                businessCountText.setText("关联商机");
                clearAddedRows(businessCountLayout, dynamic.getRelationChance().size());
                businessLayout.setVisibility(View.VISIBLE);
                for (int i = 0; i < dynamic.getRelationChance().size(); i++) {
                    final Business business = dynamic.getRelationChance().get(i);
                    addBusinessView(businessCountLayout, business, i);
                }
            } else {
                businessCountText.setText("关联商机(0)");
                businessLayout.setVisibility(View.GONE);

            }
            // A record label, when present, is shown as an extra tag; an empty one hides it.
            if (!TextUtils.isEmpty(dynamic.getRecordLabel())) {
                recordTypeText.setVisibility(View.VISIBLE);
                recordTypeText.setText(dynamic.getRecordLabel());
            } else {
                recordTypeText.setVisibility(View.GONE);
            }
            // The work-report part applies only when the post carries a report: its form fields,
            // its period text and the reviewer line.
            if (dynamic.getDynWorkReport() != null) {
                List<DynimacFormBean> dynimacFormBeen = dynamic.getDynWorkReport().dFormFiledList;

                fillFormItems(dynimacFormBeen);
                workReportAnnoText.setText("该工作报告由" + dynamic.getMarkerInfoEnty().markerName + "批阅。");
                workReportDescText.setText(dynamic.getDynWorkReport().timeDisplay);


                // The reviewer's block appears only after review (status 3): avatar, name, time,
                // comment spans and the mark on the rating bar. Marks 1 to 5 each set a level
                // label; any other mark leaves the previous label text. Example: mark 4 sets the
                // bar to 4 and picks the fourth label.
                if (dynamic.getMarkerInfoEnty() != null && dynamic.getMarkerInfoEnty().status == 3) {
                    annoRelativeLayout.setVisibility(View.VISIBLE);
                    String headUrl = "https://www.server.example:8888/" + dynamic.getMarkerInfoEnty().markerMinPhoto;
                    ImageLoaderHelper.loadHeadImage(this, headUrl, annoHeadIcon);
                    annoNameText.setText(dynamic.getMarkerInfoEnty().markerName);
                    annoTimeText.setText(dynamic.getMarkerInfoEnty().markTime);
                    annoContentText.setText(DynamicUtil.buildAtSpannable(WorkReportDynamicDetailActivity.this, dynamic.getMarkerInfoEnty().annoAtList));
                    annoContentText.setMovementMethod(LinkMovementMethod.getInstance());
                    annoContentText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    annoContentText.setTextIsSelectable(true);
                    annoRatingBar.setRating(dynamic.getMarkerInfoEnty().mark);
                    if (dynamic.getMarkerInfoEnty().mark == 1) {
                        ratingLevelText.setText("严重批评");
                    } else if (dynamic.getMarkerInfoEnty().mark == 2) {
                        ratingLevelText.setText("不合格");
                    } else if (dynamic.getMarkerInfoEnty().mark == 3) {
                        ratingLevelText.setText("符合要求");
                    } else if (dynamic.getMarkerInfoEnty().mark == 4) {
                        ratingLevelText.setText("超过预期");
                    } else if (dynamic.getMarkerInfoEnty().mark == 5) {
                        ratingLevelText.setText("非常满意");
                    }
                } else {
                    annoRelativeLayout.setVisibility(View.GONE);
                }


            }

        }

    }

    /**
     * Must run after initViews. Pull-down starts over at page 1 and marks the load as a refresh,
     * so LoadRepliesTask replaces the replies; pull-up asks for the next page and marks the load
     * as an append. Both also reload the whole like list. When there is no network or no post id,
     * no task starts, so the indicator is completed here and pull-up restores pageNo.
     */
    private void initListeners() {

        voicePlayLayout.setOnClickListener(this);
        locationText.setOnClickListener(this);
        favouriteLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        rangeText.setOnClickListener(this);
        replyListView.setVisibility(View.VISIBLE);

        refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                refreshing = true;
                pageNo = 1;
                replyListView.setVisibility(View.VISIBLE);
                zanReplyLayout.setVisibility(View.VISIBLE);
                // Loading by pulling up is switched on by any pull-down, so paging is offered once
                // a first page has been requested.
                refreshScrollView.setPullLoadEnabled(true);

                if (NetworkUtil.getInstance().checkNetworkOrToast(context) && dynamicData != null && StringUtil.isNotEmpty(dynamicData.getDynId())) {
                    new LoadRepliesTask().execute(dynamicData.getDynId());
                    new FetchZanListTask().execute(dynamicData.getDynId());
                } else {
                    refreshScrollView.onPullDownRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                refreshing = false;
                // Example: after page 1, pull-up sets pageNo to 2 and requests page 2. If the
                // request cannot be sent, pageNo returns to 1, so the next pull-up asks for page 2
                // again.
                pageNo++;
                replyListView.setVisibility(View.VISIBLE);
                if (NetworkUtil.getInstance().checkNetworkOrToast(context) && dynamicData != null && StringUtil.isNotEmpty(dynamicData.getDynId())) {
                    new LoadRepliesTask().execute(dynamicData.getDynId());
                    new FetchZanListTask().execute(dynamicData.getDynId());
                } else {
                    pageNo--;
                    refreshScrollView.onPullUpRefreshComplete();
                }
            }
        });
    }

    /**
     * Runs the default back handling, then hands the current post back with isDelete false through
     * finishWithResult.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishWithResult(false);
    }

    /**
     * Click handler for every view that has this activity as its listener; the superclass sees
     * each click first. Cases that need the network check for it before starting a task, and most
     * screens opened here receive dynamicData as the "bean" extra.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.dynamic_detail_more_btn:
                showPopupMenu();
                break;
            case R.id.ll_item_anno:
                // The review dialog opens only while the report awaits review (status 2). Any
                // other state, or no reviewer info, shows a toast instead.
                if (dynamicData.getMarkerInfoEnty() != null && dynamicData.getMarkerInfoEnty().status == 2) {
                    showCommentDialog();
                } else {
                    showToast("已批阅");
                }
                break;
            case R.id.layout_dynamic_reply:
                // A new reply dialog is built when none exists or when the stored one targets the
                // reviewer through replyDraft. Otherwise the stored dialog, with any text typed
                // into it, is shown again.
                if (replyDialog == null || replyDialog.getDynReply() == replyDraft) {
                    replyDialog = new ReplyDialog(WorkReportDynamicDetailActivity.this, dynamicData, R.style.popup_dialog_style);
                }
                replyDialog.show();
                break;
            case R.id.dynamic_detail_bottom_reply:
                if (replyDialog == null || replyDialog.getDynReply() == replyDraft) {
                    replyDialog = new ReplyDialog(WorkReportDynamicDetailActivity.this, dynamicData, R.style.popup_dialog_style);
                }
                replyDialog.show();
                break;
            case R.id.fowardLayout:
                Intent i2 = new Intent(WorkReportDynamicDetailActivity.this, DynamicForwardActivity.class);
                i2.putExtra("bean", dynamicData);
                startActivity(i2);
                break;
            case R.id.dynamic_detail_bottom_Forward:
                Intent i3 = new Intent(WorkReportDynamicDetailActivity.this, DynamicForwardActivity.class);
                i3.putExtra("bean", dynamicData);
                startActivity(i3);
                break;
            case R.id.dynamic_detail_bottom_zan_layout:
                if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
                    new ZanToggleTask().execute();
                }
                break;
            case R.id.tv_reply_reply:
                // Reply to the reviewer: replyDraft is pointed at this post and the reviewer's
                // name. The stored dialog is reused if it is still the one bound to replyDraft;
                // otherwise a new dialog is built and bound to replyDraft, so the checks in the
                // reply cases can recognise it.
                replyDraft.setDynId(dynamicData.getDynId());
                replyDraft.setReplyUserName(dynamicData.getMarkerInfoEnty().markerName);
                if (replyDialog != null && replyDialog.getDynReply() == replyDraft) {
                    replyDialog.show();
                } else {
                    replyDialog = new ReplyDialog(context, dynamicData, replyDraft.getReplyUserName(), R.style.popup_dialog_style);
                    replyDialog.setDynReply(replyDraft);
                    replyDialog.show();
                }
                break;
            // The receiver list screen loads its data over the network, so it opens only when a
            // network is available, and it gets the post id as a string.
            case R.id.dynamic_detail_range_tv:
                if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {//要请求网络
                    Intent i5 = new Intent(WorkReportDynamicDetailActivity.this, DynamicRangeActivity.class);
                    i5.putExtra("dynId", dynamicData.getDynId() + "");
                    startActivity(i5);
                }
                break;
            case R.id.dynamic_detail_voice_layout:
                playVoice();
                break;
            case R.id.voice_play_layout:
                playVoice();
                break;
            // For a forward, the map shows the referenced post's location, otherwise the post's
            // own. The map screen receives the name, longitude and latitude.
            case R.id.dynamic_detail_location_tv:
                //转发跳转
                if (dynamicData.getRefDynamic() != null) {
                    Intent i = new Intent(context,
                            SignMapActivity.class);
                    i.putExtra("location", dynamicData.getRefDynamic().getLocation());
                    i.putExtra("lon", dynamicData.getRefDynamic().getLongitude());
                    i.putExtra("lat", dynamicData.getRefDynamic().getLatitude());
                    i.putExtra("titleName", "签到地址");
                    startActivity(i);
                }
                //非转发
                else {
                    Intent i = new Intent(context,
                            SignMapActivity.class);
                    i.putExtra("location", dynamicData.getLocation());
                    i.putExtra("lon", dynamicData.getLongitude());
                    i.putExtra("lat", dynamicData.getLatitude());
                    i.putExtra("titleName", "签到地址");
                    startActivity(i);
                }

                break;
            // The reviewer avatar opens the person screen with whatever the local user table
            // returns for the reviewer's id.
            case R.id.head_icon:
                User user = UserDao.getInstance(context).getByUserId(dynamicData.getMarkerInfoEnty().marker + "");
                Intent toContactDetail = new Intent(context, DynamicRangePersonActivity.class);
                toContactDetail.putExtra("user", user);
                startActivity(toContactDetail);
                break;
            case R.id.dynamic_detail_faviourte:
                //关注或取消关注
                if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
                    new FavouriteTask().execute();
                }
                popupWindow.dismiss();
                break;
            case R.id.dynamic_detail_delete:
                //删除
                if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
                    new DeleteDynamicTask().execute();
                }
                popupWindow.dismiss();
                break;
            default:
                break;
        }

    }

    /**
     * Reuses the review dialog once built, with its contents, until onEventMainThread drops it.
     */
    private void showCommentDialog() {
        if (commentDialog != null) {
            commentDialog.show();
        } else {
            commentDialog = new CommentDialog(context, dynamicData, R.style.popup_dialog_style);
            commentDialog.show();
        }

    }

    /**
     * favState 1 means followed; any other value counts as not followed. It reads dynamicData, so
     * it reflects the latest reload or toggle.
     */
    private boolean isFavourite() {
        return dynamicData.getFavState() == 1;
    }


    /**
     * 显示菜单
     */
    private void showPopupMenu() {
        // Each tap builds a new wrap-content popup around the same popupView and shows it below
        // the more button, shifted 10 pixels to the right. Making it focusable lets it receive key
        // and touch focus while shown.
        popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(moreButton, 10, 0);
    }


    /**
     * Inserts a tappable customer name at index i. Inserting at i rather than appending keeps the
     * added rows ahead of the layout's fixed children, which are the rows clearAddedRows later
     * removes. A tap fetches the customer with the current user id and opens its detail.
     */
    public void addCustomView(LinearLayout layout, final Custom custom, int i) {
        TextView textView = new TextView(this);
        textView.setText(custom.getCustName());
        textView.setTextColor(getResources().getColor(R.color.gary_7896c8));
        textView.setPadding(0, 2, 0, 2);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
                    new FetchCustomTask().execute(userId, custom.getCustId());
                }
            }
        });
        layout.addView(textView, i);
    }


    /**
     * Same as addCustomView, for a contact; the contact id is turned into a string for the task.
     */
    public void addContactView(LinearLayout layout, final Contact contact, int i) {
        TextView textView = new TextView(this);
        textView.setText(contact.getRealName());
        textView.setTextColor(getResources().getColor(R.color.gary_7896c8));
        textView.setPadding(0, 2, 0, 2);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
                    new FetchContactTask().execute(userId, contact.getContactId() + "");
                }
            }
        });
        layout.addView(textView, i);
    }


    /**
     * Same pattern for a deal. The tap first resolves the deal through FetchChanceIdTask, which
     * then starts FetchBusinessTask.
     */
    public void addBusinessView(LinearLayout layout, final Business business, int index) {
        TextView textView = new TextView(this);
        textView.setText(business.getChanceName());
        textView.setPadding(0, 2, 0, 2);
        textView.setTextColor(getResources().getColor(R.color.gary_7896c8));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
                    new FetchChanceIdTask().execute(userId, business.getChanceId() + "");
                }
            }
        });
        layout.addView(textView, index);
    }

    /**
     * Builds one attachment row (an icon chosen from the file name, the name, a downloaded flag
     * and a size) and inserts it at index i. The downloaded flag only checks whether a file of the
     * same name exists in the download directory.
     */
    public void addFileView(LinearLayout layout, final DynFile file, int i) {
        View view = getLayoutInflater().inflate(R.layout.dyn_file_item, null);
        ImageView fileIcon = (ImageView) view.findViewById(R.id.dynamic_file_inage);
        TextView fileName = (TextView) view.findViewById(R.id.dynamic_file_name);
        TextView fileSize = (TextView) view.findViewById(R.id.dynamic_file_size);
        TextView fileDown = (TextView) view.findViewById(R.id.dynamic_file_down_type);
        fileIcon.setImageResource(FileIconHelper.getInstance(context).getFileIconResByPath(file.getFileName(), true));
        fileName.setText(file.getFileName());
        fileSize.setText(file.getFileSize());
        String downName = FileUtils2.downloadDir + "/" + file.getFileName();
        File fileTemp = new File(downName);
        if (fileTemp.exists()) {
            fileDown.setText("已下载");
        } else {
            fileDown.setText("未下载");
        }
        // The formatted size replaces the raw text set above. The size must be numeric text:
        // otherwise parseDouble throws NumberFormatException and the row is never added.
        fileSize.setText(FileUtils2.formatSize(Double.parseDouble(file.getFileSize())));
        // The viewer takes a Knowledge object, so the attachment's size, path and name are copied
        // into one, with the post's creation time and creator name added.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, NewFileViewerActivity.class);
                Knowledge knowledge = new Knowledge();
                knowledge.setFilesize(file.getFileSize());
                knowledge.setFilepath(file.getFilePath());
                knowledge.setFileName(file.getFileName());
                knowledge.setCreateTime(dynamicData.getCreateTime());
                knowledge.setUserName(dynamicData.getCreateUserName());

                intent.putExtra("bean", knowledge);
                context.startActivity(intent);
            }
        });
        layout.addView(view, i);
    }

    /**
     * Removes the rows an earlier render inserted at the start of layout and records how many the
     * current render inserts.
     */
    private void clearAddedRows(LinearLayout layout, int newCount) {
        // The layout's tag holds the number of rows added last time, so nothing else may use the
        // tags of these layouts. On the first render the tag is not an Integer and nothing is
        // removed. Example: a tag of 2 and newCount 5 remove the first two children and store 5.
        Object added = layout.getTag();
        if (added instanceof Integer) {
            layout.removeViews(0, (Integer) added);
        }
        layout.setTag(newCount);
    }

    /**
     * 播放录音
     */
    private void playVoice() {
        // Opens the player with the voice path and duration taken from dynamicData.
        Intent intent = new Intent(WorkReportDynamicDetailActivity.this, VoicePlayActivity.class);
        intent.putExtra("voice_url", dynamicData.getVoicePath());
        intent.putExtra("duration", dynamicData.getVoiceDuration());
        startActivity(intent);
    }

    /**
     * 播放赞动画
     */
    private void playZanAnimation() {
        // Runs after the server accepts a like toggle and applies the toggle locally when the
        // animation starts, reading the tag as the state before the toggle. Example: tag pressed
        // and upNum 5 give upNum 4, upState "0", the local record updated, the tag set to normal
        // and the current user removed. Tag normal and upNum 5 give 6, "1", pressed, and the user
        // appended. The icon scales from 0 to 1.2 about its centre with a bounce over 800 ms and
        // does not keep the end scale.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1.2f, 0, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setFillAfter(false);
        scaleAnimation.setInterpolator(AnimationUtils.loadInterpolator(context,
                android.R.anim.bounce_interpolator));
        scaleAnimation.setDuration(800);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // At the start the icon still shows the drawable for the old state; onAnimationEnd
                // then shows the drawable matching the new tag.
                if ((int) zanIcon.getTag() == R.drawable.ic_dynamic_samll_zan_btn_press) {
                    zanIcon.setImageResource(R.drawable.ic_dynamic_samll_zan_btn_press);
                    int currentZanCount = dynamicData.getUpNum() - 1;
                    dynamicData.setUpNum(currentZanCount);
                    dynamicData.setUpState("0");
                    DynamicActionDao.getInstance(context).updateUpState(currentZanCount + "", "0", dynamicData.getDynId());
                    zanIcon.setTag(R.drawable.ic_dynamic_samll_zan_btn_normal);
                    for (int i = 0; i < zanUsers.size(); i++) {
                        // Only the first entry with the current user's id is removed.
                        // ZanToggleTask reloads the full like list right after this animation
                        // starts.
                        if (zanUsers.get(i).getUserId().equals(userId)) {
                            zanUsers.remove(i);
                            zanAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                } else {
                    zanIcon.setImageResource(R.drawable.ic_dynamic_samll_zan_btn_normal);
                    int currentZanCount = dynamicData.getUpNum() + 1;
                    dynamicData.setUpNum(currentZanCount);
                    dynamicData.setUpState("1");
                    DynamicActionDao.getInstance(context).updateUpState(currentZanCount + "", "1", dynamicData.getDynId());
                    zanIcon.setTag(R.drawable.ic_dynamic_samll_zan_btn_press);
                    zanUsers.add(currentUser);
                    zanAdapter.notifyDataSetChanged();

                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if ((int) zanIcon.getTag() == R.drawable.ic_dynamic_samll_zan_btn_press) {
                    zanIcon.setImageResource(R.drawable.ic_dynamic_samll_zan_btn_press);
                } else {
                    zanIcon.setImageResource(R.drawable.ic_dynamic_samll_zan_btn_normal);
                }
            }
        });
        zanIcon.startAnimation(scaleAnimation);
    }

    /**
     * Only successful results are handled. Request code 1 starts a pull-down refresh; any other
     * code is posted again on the event bus as a DialogEvent carrying the code, result and data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                refreshScrollView.doPullRefreshing(true, 500);
            } else {
                EventBus.getDefault().post(new DialogEvent(requestCode, resultCode, data));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 刷新最后更新时间
     */
    private void updateRefreshTime() {
        // Stamps the refresh header with the current local time as month-day hour:minute.
        SimpleDateFormat formatDate = new SimpleDateFormat("MM-dd HH:mm");
        String lasUpdate = formatDate.format(new Date(System.currentTimeMillis()));
        refreshScrollView.setLastUpdatedLabel(lasUpdate);

    }

    /**
     * The first key-down of the back key is consumed here and finishes the screen with a result.
     * Repeats, other actions and other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;

        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            finishWithResult(false);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    /**
     * Returns RESULT_OK with the current post and whether it was deleted, so the caller can update
     * or drop its copy. A statistic event with code 34 is posted before the screen finishes.
     */
    private void finishWithResult(boolean isDelete) {
        Intent j = new Intent();
        j.putExtra("bean", dynamicData);
        j.putExtra("isDelete", isDelete);
        setResult(RESULT_OK, j);
        EventBus.getDefault().post(new StageStatistic(34, "工作报告批阅中从详情退出时候刷新列表"));
        finish();
    }

    /**
     * 从网络加载动态详细
     */
    public class ReloadDynamicTask extends AsyncTask<String, Void, String> {

        /**
         * Fetches the full post by id in the background. On the main thread it replaces
         * dynamicData with the parsed post and renders it again. A response rejected by
         * SessionManager, or one that fails to parse, leaves the current post and views as they
         * were; parse errors are only printed.
         */
        @Override
        protected String doInBackground(String... params) {
            return requestDynamic(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onDynamicLoaded(result);

        }

        protected String requestDynamic(String... params) {
            // The request combines the current user id with the post id passed as the first
            // parameter.
            return ApiRequests.queryDynamicComments(userId, params[0]);
        }

        protected void onDynamicLoaded(String result) {
            if (SessionManager.getInstance().handleResponseCode(context, result)) {
                try {
                    JSONObject object = new JSONObject(result);
                    dynamicData = JsonParser.parseDynamicObject(object);
                    showDynamicDetail(dynamicData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.onPostExecute(result);
        }
    }

    /**
     * 获取用户信息
     */
    public static class FetchUserRangeTask extends AsyncTask<String, Void, String> {
        /**
         * Static, so it keeps no reference to the activity other than the context it is given. It
         * shows a loading dialog before the request and dismisses it when the result arrives. The
         * response is read twice: field by field into a DynamicRange, and whole into a User with
         * Gson; both go to the person screen. A missing field makes getString throw, which is
         * caught, so no screen opens.
         */
        private LoadingDialog loadingDialog = null;
        Context context;

        @Override
        protected String doInBackground(String... params) {
            return requestUser(params);
        }

        @Override
        protected void onPostExecute(String result) {
            openUserRange(result);

        }

        public FetchUserRangeTask(Context context) {
            super();
            this.context = context;
        }

        protected String requestUser(String... params) {
            List<NameValuePair> requestParams = new ArrayList<>();
            // The user id is sent as a single form field.
            requestParams.add(new BasicNameValuePair("userId", params[0]));
            return ApiClient.postRequest(ApiUrls.userGetByUserId, requestParams);
        }

        protected void openUserRange(String result) {
            if (loadingDialog != null) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
            if (SessionManager.getInstance().handleResponseCode(context, result)) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    DynamicRange s = new DynamicRange();
                    s.setUserId(jsonObject.getString("userId"));
                    s.setReceiverName(jsonObject.getString("userName"));
                    s.setReceiverDepartName(jsonObject.getString("departName"));
                    s.setReceiverPost(jsonObject.getString("post"));
                    s.setReceiverPhone(jsonObject.getString("phone"));
                    s.setReceiverPhoto(jsonObject.getString("minPhoto"));

                    User user = new Gson().fromJson(result, User.class);
                    Intent intent = new Intent(context, DynamicRangePersonActivity.class);
                    intent.putExtra("bean", s);
                    intent.putExtra("user", user);
                    context.startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = DialogManager.getInstance().showTipDialog(context, "正在加载数据, 请稍候...");
        }
    }

    /**
     * 获取商机信息
     */
    private class FetchBusinessTask extends AsyncTask<String, Void, String> {

        /**
         * Second step for a deal link, after FetchChanceIdTask: it fetches the deal summary for
         * (user id, deal id), copies each field by hand into a Business and opens the deal screen
         * with editing off (canEditFlag 0). Every field is read with getString, getLong or getInt,
         * which throw on a missing key, so one absent field means no screen opens. The progress
         * and pre-execute overrides only pass through to the superclass.
         */
        @Override
        protected String doInBackground(String... params) {
            return requestBusiness(params);
        }

        @Override
        protected void onPostExecute(String result) {
            openBusinessDetail(result);

        }

        @Override
        protected void onProgressUpdate(Void... progress) {
            onProgress(progress);
        }

        protected String requestBusiness(String... params) {
            return ApiRequests.queryChanceSummary(params[0], params[1]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onProgress(Void... progress) {
            super.onProgressUpdate(progress);
        }

        protected void openBusinessDetail(String result) {
            if (SessionManager.getInstance().handleResponseCode(context, result)) {
                try {

                    JSONObject object = new JSONObject(result);
                    Business business = new Business();

                    Long chanceId = object.getLong("chanceId");
                    String contactCounts = object.getString("chanceContactCounts");
                    String productCounts = object.getString("chanceProductCounts");
                    String scheduleCounts = object.getString("chanceScheduleCounts");
                    String chanceName = object.getString("chanceName");
                    Long compId = object.getLong("compId");
                    String contactId = object.getString("contactId");
                    String exUserId = object.getString("exUserId");
                    String chanceUserList = object.getString("chanceUserList");
                    String exUserName = object.getString("exUserName");
                    String createtime = object.getString("createtime");
                    String chanceSource = object.getString("chanceSource");
                    String dealDate = object.getString("dealDate");
                    String userName = object.getString("userName");
                    String minPhoto = object.getString("minPhoto");
                    String custId = object.getString("custId");
                    String dealMoney = object.getString("dealMoney");
                    String memo = object.getString("memo");
                    int stage = object.getInt("stage");
                    String custName = object.getString("custName");
                    String orderCounts = object.getString("orderCounts");
                    String recordCounts = object.getString("recordCounts");
                    String realName = object.getString("realName");
                    business.setMinIcon(minPhoto);
                    String chanceSourceDisplay = object.getString("chanceSourceDisplay");
                    // This local userId is the deal owner's id from the response. It hides the
                    // activity's userId for the rest of the block, so the follower filter and
                    // setUserId below use the owner.
                    String userId = object.getString("userId");
                    String exUserMinPhoto = object.getString("exUserMinPhoto");
                    String stageDisplay = object.getString("stageDisplay");
                    String favoriteFlag = object.getString("favoriteFlag");
                    String closeReasonDisplay = object.getString("closeReasonDisplay");

                    List<User> chanceUserListEntity = new ArrayList<>();
                    // chanceUserList arrives as JSON text. Followers are built from it, skipping
                    // the entry whose id matches the owner, so the owner is not listed as a
                    // follower; an empty string gives no followers.
                    if (StringUtil.isNotEmpty(chanceUserList)) {
                        JSONArray jsonArray = new JSONArray(chanceUserList);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            String userIdTemp = obj.getString("userId");
                            String userNameTemp = obj.getString("userName");
                            String userPhoto = obj.getString("minPhoto");
                            if (!userId.equals(userIdTemp)) {
                                User user = new User();
                                user.setUserId(userIdTemp);
                                user.setUserName(userNameTemp);
                                user.setMinPhoto(userPhoto);
                                chanceUserListEntity.add(user);
                            }

                        }
                    }
                    business.setLinkManCounts(contactCounts);
                    business.setProductCounts(productCounts);
                    business.setScheduleCounts(scheduleCounts);
                    business.setFollowUser(chanceUserListEntity);
                    business.setChanceId(chanceId);
                    business.setExUserMinPhoto(exUserMinPhoto);
                    business.setChanceName(chanceName);
                    business.setUserName(userName);
                    business.setExUserId(exUserId);
                    business.setExUserName(exUserName);
                    business.setCreatetime(createtime);
                    business.setDealDate(dealDate);
                    business.setRecordCounts(recordCounts);
                    business.setOrderCounts(orderCounts);
                    business.setDealMoney(dealMoney);
                    business.setCustId(custId);
                    business.setMemo(memo);
                    business.setRealName(realName);
                    business.setCustName(custName);
                    business.setChanceSource(chanceSource);
                    business.setStage(stage);
                    business.setUserId(userId);
                    business.setChanceSourceDisplay(chanceSourceDisplay);
                    business.setStageDisplay(stageDisplay);
                    business.setCompId(compId);
                    business.setContactId(contactId);
                    business.setFavoriteFlag(favoriteFlag);
                    business.setCloseReasonDisplay(closeReasonDisplay);


                    Intent intent = new Intent(context, BusinessManageInfoActivity.class);
                    intent.putExtra("bean", business);
                    intent.putExtra("canEditFlag", 0);
                    startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            super.onPostExecute(result);
        }

    }


    /**
     * 获取chanceId
     */
    private class FetchChanceIdTask extends AsyncTask<String, Void, String> {

        /**
         * First step for a deal link: it queries by (user id, deal id). When result is true it
         * reads data into a Business with Gson, only to take its chanceId and start
         * FetchBusinessTask; when false it shows the server's msg. An exception during the request
         * is printed and gives a null result, which then goes through the session check.
         */
        @Override
        protected String doInBackground(String... params) {
            return requestChance(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onChanceLoaded(result);

        }

        protected String requestChance(String... params) {
            String result = null;
            try {
                result = ApiRequests.queryChanceDynamics(params[0], params[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;

        }


        @Override
        protected void onPreExecute() {
            // The loading dialog is stored in the shared activity field and dismissed at the start
            // of onChanceLoaded, before the response is checked.
            loadingDialog = DialogManager.getInstance().showDialog(context);
            super.onPreExecute();
        }

        protected void onChanceLoaded(String result) {
            super.onPostExecute(result);
            if (loadingDialog != null) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            if (SessionManager.getInstance().handleResponseCode(context, result)) {
                try {
                    JSONObject object = new JSONObject(result);
                    boolean resultState = object.getBoolean("result");
                    if (resultState) {
                        Gson g = new Gson();
                        Business business = g.fromJson(object.getString("data"), Business.class);
                        new FetchBusinessTask().execute(userId, business.getChanceId() + "");
                    } else {
                        showToast(object.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

    }


    /**
     * 获取联系人信息
     */
    private class FetchContactTask extends AsyncTask<String, Void, String> {

        /**
         * Loads a contact for (user id, contact id) and opens its detail with editing off. The
         * data value arrives as JSON text and is parsed a second time, then copied field by field.
         * Only JSONException is caught here, and a false result shows the server's msg.
         */
        @Override
        protected String doInBackground(String... params) {
            return requestContact(params);
        }

        @Override
        protected void onPostExecute(String result) {
            openContact(result);

        }

        protected String requestContact(String... params) {
            String result = null;
            try {
                result = ApiRequests.queryContactDynamics(params[0], params[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;


        }

        protected void openContact(String result) {

            super.onPostExecute(result);
            if (loadingDialog != null) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            if (SessionManager.getInstance().handleResponseCode(context, result)) {
                try {
                    JSONObject object = new JSONObject(result);
                    boolean resultState = object.getBoolean("result");
                    if (resultState) {

                        JSONObject json = new JSONObject(object.getString("data"));
                        Contact contact = new Contact();
                        contact.setBirthday(json.getString("birthday"));
                        contact.setCompName(json.getString("compName"));
                        contact.setContactId(json.getInt("contactId"));
                        contact.setCustId(json.getString("custId"));
                        contact.setDepart(json.getString("depart"));
                        contact.setFavoriteFlag(json.getString("favoriteFlag"));
                        contact.setPhone(json.getString("phone"));
                        contact.setPinyin(json.getString("pinyin"));
                        contact.setPost(json.getString("post"));
                        contact.setRealName(json.getString("realName"));
                        contact.setSex(json.getString("sex"));
                        contact.setTele(json.getString("tele"));
                        contact.setUserId(json.getString("userId"));


                        Intent intent = new Intent(context, ContactInfoActivity.class);
                        intent.putExtra("bean", contact);
                        intent.putExtra("canEditFlag", 0);
                        startActivity(intent);
                    } else {
                        ToastUtil.showShortToastNoGravity(context, object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = DialogManager.getInstance().showTipDialog(context, "正在加载数据, 请稍候...");
        }
    }

    /**
     * 获取客户信息
     */
    private class FetchCustomTask extends AsyncTask<String, Void, String> {

        /**
         * Loads a customer for (user id, customer id). On success it opens the customer detail
         * with flag "3", a title text and editing off; a false result shows the server's msg. The
         * session check runs inside the try here, so any exception from it or from parsing is
         * caught and printed.
         */
        @Override
        protected String doInBackground(String... params) {
            return requestCustom(params);
        }

        @Override
        protected void onPostExecute(String result) {
            openCustom(result);

        }

        protected String requestCustom(String... params) {
            String result = null;
            try {
                result = ApiRequests.queryCustomerDynamics(params[0], params[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = DialogManager.getInstance().showTipDialog(context, "正在加载数据, 请稍候...");
        }

        protected void openCustom(String result) {
            if (loadingDialog != null) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
            try {
                if (SessionManager.getInstance().handleResponseCode(context, result)) {
                    JSONObject object = new JSONObject(result);
                    boolean resultState = object.getBoolean("result");
                    if (resultState) {
                        // JsonUtils maps the data text straight into a Custom.
                        Custom custom = JsonUtils.fromJson(object.getString("data"), Custom.class);
                        Intent intent = new Intent(context, CustomDetailActivity.class);
                        intent.putExtra("bean", custom);
                        intent.putExtra("flag", "3");
                        intent.putExtra("valueName", "分享详情");
                        intent.putExtra("canEditFlag", 0);
                        startActivity(intent);
                    } else {
                        ToastUtil.showShortToastNoGravity(context, object.getString("msg"));
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * 获取赞的列表
     */
    private class FetchZanListTask extends AsyncTask<String, Void, String> {

        /**
         * Reloads the full list of users who liked the post. The response is a bare JSON array of
         * objects with userId, userName and minPhoto, and the list is cleared before it is
         * refilled. An empty result sets noZan and hides the like icon and divider; otherwise the
         * like icon is shown. refreshReplyArea then updates the combined area before the grid is
         * notified.
         */
        @Override
        protected String doInBackground(String... params) {
            return requestZanList(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onZanListLoaded(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String requestZanList(String... params) {
            // Only the post id is sent.
            return ApiRequests.queryDynamicDetail(params[0]);
        }

        protected void onZanListLoaded(String result) {
            super.onPostExecute(result);
            boolean status = SessionManager.getInstance().handleResponseCode(context, result);
            try {
                if (status) {
                    JSONArray zanListAy = new JSONArray(result);
                    zanUsers.clear();
                    for (int j = 0; j < zanListAy.length(); j++) {
                        JSONObject zanObject = zanListAy.getJSONObject(j);
                        User temp = new User();
                        temp.setUserId(zanObject.getString("userId"));
                        temp.setUserName(zanObject.getString("userName"));
                        temp.setMinPhoto(zanObject.getString("minPhoto"));
                        zanUsers.add(temp);
                    }
                    if (zanUsers.size() == 0) {
                        noZan = true;
                        scrollContent.findViewById(R.id.iv_zan).setVisibility(View.GONE);
                        scrollContent.findViewById(R.id.line).setVisibility(View.GONE);
                    } else {
                        noZan = false;
                        scrollContent.findViewById(R.id.iv_zan).setVisibility(View.VISIBLE);
                    }
                    refreshReplyArea();

                    zanAdapter.notifyDataSetChanged();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


    }


    /**
     * 点赞或取消赞
     */
    private class ZanToggleTask extends AsyncTask<Void, String, String> {

        /**
         * Sends the new like state for the current user: "0" when the icon tag says the post is
         * liked, "1" otherwise. On success, playZanAnimation flips the local state and the like
         * list is reloaded. The server's msg is shown as a toast whenever the session check
         * passes, whether or not the toggle succeeded. The tag is read in the background when the
         * request is built, so it must not change between the tap and the request.
         */
        @Override
        protected String doInBackground(Void... params) {
            return requestZanToggle(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onZanResult(result);
        }

        protected String requestZanToggle(Void... arg0) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("dynId", dynamicData.getDynId()));
            params.add(new BasicNameValuePair("userId", userId));
            if ((int) zanIcon.getTag() == R.drawable.ic_dynamic_samll_zan_btn_press) {
                params.add(new BasicNameValuePair("state", "0"));
            } else {
                params.add(new BasicNameValuePair("state", "1"));
            }
            return ApiClient.postRequest(ApiUrls.dynamicUp, params);

        }

        protected void onZanResult(String result) {
            if (SessionManager.getInstance().handleResponseCode(context, result)) {
                try {
                    JSONObject object = new JSONObject(result);
                    String msg = object.getString("msg");
                    boolean mResult = object.getBoolean("result");
                    if (mResult) {
                        playZanAnimation();
                        new FetchZanListTask().execute(dynamicData.getDynId());
                    }
                    ToastUtil.showShortToastNoGravity(context, msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            super.onPostExecute(result);
        }
    }

    /**
     * 删除动态
     */
    private class DeleteDynamicTask extends AsyncTask<Void, String, String> {

        /**
         * Deletes the post by id. On success the local copy is removed, two bus events announce
         * the deletion (a statistic with code 27 and a TextPair with the post id), and the screen
         * finishes with isDelete true. The server's message is shown as a toast either way.
         */
        @Override
        protected String doInBackground(Void... params) {
            return requestDelete(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onDeleteResult(result);
        }

        protected String requestDelete(Void... arg0) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("dynId", dynamicData.getDynId()));
            return ApiClient.postRequest(ApiUrls.dynamicDelete, params);

        }

        protected void onDeleteResult(String result) {
            if (SessionManager.getInstance().handleResponseCode(context, result)) {
                try {
                    JSONObject object = new JSONObject(result);
                    String msg = object.getString("msg");
                    boolean mResult = object.getBoolean("result");
                    if (mResult) {
                        DynamicActionDao.getInstance(context).deleteDynamic(dynamicData.getDynId());
                        EventBus.getDefault().post(new StageStatistic(27, "删除分享"));
                        EventBus.getDefault().post(new TextPair(dynamicData.getDynId(), "删除更新办公提醒列表页面"));
                        finishWithResult(true);
                    }
                    ToastUtil.showShortToastNoGravity(context, msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            super.onPostExecute(result);
        }


    }

    /**
     * 关注或者取消关注
     */
    private class FavouriteTask extends AsyncTask<Void, String, String> {

        /**
         * Toggles following: state "0" unfollows when the post is followed, "1" follows otherwise.
         * The user id here comes from UserCache. On success the local database, dynamicData and
         * the popup label are flipped together; isFavourite still reports the old state at that
         * point, because nothing changes favState between the request and the result.
         */
        @Override
        protected String doInBackground(Void... params) {
            return requestFavourite(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onFavouriteResult(result);
        }

        protected String requestFavourite(Void... arg0) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("dynId", dynamicData.getDynId()));

            User user = UserCache.getUser(context);
            params.add(new BasicNameValuePair("userId", String.valueOf(user.getUserId())));
            if (isFavourite()) {
                params.add(new BasicNameValuePair("state", String.valueOf(0)));
            } else {
                params.add(new BasicNameValuePair("state", String.valueOf(1)));
            }

            return ApiClient.postRequest(ApiUrls.dynamicFav, params);

        }

        protected void onFavouriteResult(String result) {
            if (SessionManager.getInstance().handleResponseCode(context, result)) {
                try {
                    JSONObject object = new JSONObject(result);
                    String msg = object.getString("msg");
                    boolean mResult = object.getBoolean("result");
                    if (mResult) {
                        if (isFavourite()) {
                            DynamicActionDao.getInstance(context).updateFavState(0, dynamicData.getDynId());
                            dynamicData.setFavState(0);
                            favouriteText.setText("关注");
                        } else {
                            DynamicActionDao.getInstance(context).updateFavState(1, dynamicData.getDynId());
                            dynamicData.setFavState(1);
                            favouriteText.setText("取消关注");
                        }
                    }
                    ToastUtil.showShortToastNoGravity(context, msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            super.onPostExecute(result);
        }


    }


    /**
     * 加载动态评论列表
     */
    public class LoadRepliesTask extends AsyncTask<String, Void, String> {

        /**
         * Loads one page of replies. The response holds receiverStr, which updates or hides the
         * range line, and pager, itself JSON text holding totalCount and records. Each record is
         * copied into a DynReply, with replyTxt parsed into at-segments and imgList into images. A
         * refresh replaces the replies and a page load appends them; both pull indicators are
         * completed whatever the outcome.
         */
        @Override
        protected String doInBackground(String... params) {
            return requestReplies(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onRepliesLoaded(result);
        }


        protected String requestReplies(String... params) {
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("userId", userId));
            param.add(new BasicNameValuePair("dynId", params[0]));
            // pageNo is read in the background when the request is built, so it carries the value
            // set by the last pull.
            param.add(new BasicNameValuePair("pageNo", pageNo + ""));

            return ApiClient.postRequest(ApiUrls.dynamicReplyList, param);

        }

        protected void onRepliesLoaded(String result) {
            super.onPostExecute(result);

            if (SessionManager.getInstance().handleResponseCode(context, result)) {
                try {

                    JSONObject object = new JSONObject(result);
                    JSONObject pager = new JSONObject(object.getString("pager"));
                    String recevicerString = object.getString("receiverStr");
                    if (StringUtil.isNotEmpty(recevicerString)) {
                        rangeText.setText("发送范围:" + recevicerString);
                    } else {
                        rangeText.setVisibility(View.GONE);
                    }
                    int totalCount = pager.getInt("totalCount");
                    JSONArray jsonArray = new JSONArray(pager.getString("records"));

                    List<DynReply> dynReplyList = new ArrayList<DynReply>();
                    dynReplyList.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);

                        DynReply entity = new DynReply();
                        //封装数据
                        entity.setDynId(obj.getString("dynId"));
                        entity.setReplyChannel(obj.getString("replyChannel"));
                        entity.setReplyId(obj.getInt("replyId"));
                        entity.setReplyTime(obj.getString("replyTime"));
                        // replyTxt is JSON text holding an array of segments. Every segment has a
                        // type and text, and a type above 0 also carries dataId and dataTitle,
                        // which mark a link to another item. The raw replyTxt text is stored as
                        // well.
                        JSONArray array = new JSONArray(obj.getString("replyTxt"));//评论内容 ,  .json是List<DynamicAt>
                        List<DynamicAt> alist = new ArrayList<DynamicAt>();
                        for (int j = 0; j < array.length(); j++) {
                            JSONObject object1 = array.getJSONObject(j);
                            DynamicAt at = new DynamicAt();
                            int type = object1.getInt("type");
                            String text = object1.getString("text");
                            if (type > 0) {
                                String dataId = object1.getString("dataId");
                                String dataTitle = object1.getString("dataTitle");

                                //链接类型  有ID 有标题
                                at.setDataId(dataId);
                                at.setDataTitle(dataTitle);
                            }
                            //所有类型 都有文字
                            at.setType(type);
                            at.setText(text);

                            //添加每一条at信息
                            alist.add(at);
                        }
                        //设置评论的at信息
                        entity.setAtDynamics(alist);
                        entity.setReplyTxt(obj.getString("replyTxt"));
                        entity.setReplyUser(obj.getString("replyUser"));
                        entity.setReplyVoiceDuration(obj.getString("replyVoiceDuration"));
                        entity.setReplyVoicePath(obj.getString("replyVoicePath"));
                        entity.setReplyVoiceSize(obj.getString("replyVoiceSize"));
                        entity.setMinPhoto(obj.getString("minPhoto"));
                        entity.setUserId(obj.getString("userId"));
                        entity.setReplyUserName(obj.getString("replyUserName"));

                        JSONArray imgArray = new JSONArray(obj.getString("imgList"));
                        List<DynImg> dynimgList = new ArrayList<DynImg>();
                        for (int j = 0; j < imgArray.length(); j++) {
                            JSONObject imgObject = imgArray.getJSONObject(j);
                            DynImg img = new DynImg();
                            img.setImgId(imgObject.getString("imgId"));
                            img.setImgPath(imgObject.getString("imgPath"));
                            img.setImgThumb(imgObject.getString("imgThumb"));
                            img.setReplyId(imgObject.getString("replyId"));
                            dynimgList.add(img);
                        }
                        //添加每条评论的图片列表
                        entity.setImgList(dynimgList);
                        entity.setReplythumb(obj.getString("replythumb"));
                        dynReplyList.add(entity);
                    }




                    // Example: a pull-down loading 10 replies replaces the list with those 10, and
                    // a following pull-up whose page 2 returns 4 makes 14. A refresh that returns
                    // none empties the list.
                    if(refreshing) {
                        replies.clear();
                        replies.addAll(dynReplyList);
                    } else {
                        replies.addAll(dynReplyList);
                    }

                    // With no replies the list is hidden; otherwise the adapter from the last
                    // render, if any, is notified. The pull listeners make the list visible again,
                    // not this code.
                    if (replies.size() == 0) {
                        noReplies = true;
                        replyListView.setVisibility(View.GONE);
                    } else {
                        noReplies = false;
                        if (replyAdapter != null) {
                            replyAdapter.notifyDataSetChanged();
                        }
                    }
                    // The reply count kept on the post is the server's total, not the number
                    // loaded so far, and it goes back to the caller through finishWithResult.
                    dynamicData.setReplyNum(totalCount);
                    //刷新评论和赞区域
                    refreshReplyArea();


                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // These run after a JSON error too.
                    refreshScrollView.onPullDownRefreshComplete();
                    refreshScrollView.onPullUpRefreshComplete();
                    updateRefreshTime();
                }

            } else {
                // When the session check fails, both indicators are still completed, so neither
                // pull stays in its loading state.
                refreshScrollView.onPullDownRefreshComplete();
                refreshScrollView.onPullUpRefreshComplete();
            }

        }
    }

}
