/*
 * Shows one feed post, the Dynamic passed in the intent under "bean", and lets the user like it,
 * reply, forward it, follow it, delete it and open the records linked to it. onCreate reads the
 * post, then initViews builds the views and binds the post's fixed parts through bindBaseInfo and
 * bindDynamic, then setListeners wires the clicks and pull-to-refresh. A pull down or pull up
 * starts ReplyListTask and ZanListTask, which rebuild the shared replies and zanUsers lists in
 * place and then call updateReplyVisibility. Like, follow and delete each post to the server
 * through an AsyncTask and change the local DAO and the dynamic object only on success. The back
 * key and a successful delete go through finishWithResult, which returns the possibly changed
 * dynamic with an isDelete flag.
 */
package com.zenmeza.cn.activity.dynamic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.business.NewBussinessManageDetailActivity;
import com.zenmeza.cn.activity.common.NetPicShowActivity;
import com.zenmeza.cn.activity.common.NewFileViewerActivity;
import com.zenmeza.cn.activity.common.VoicePlayActivity;
import com.zenmeza.cn.activity.contact.NewLinkManDetailActivity;
import com.zenmeza.cn.activity.custom.NewCustomManagerDetailActivity;
import com.zenmeza.cn.activity.custom.SignMapActivity;
import com.zenmeza.cn.activity.visit.VisitCustomHitoryRecordDetail;
import com.zenmeza.cn.adapter.GalleryAdapter;
import com.zenmeza.cn.adapter.DynamicReplyAdapter;
import com.zenmeza.cn.adapter.UserListAdapter2;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.database.DynamicActionDao;
import com.zenmeza.cn.dialog.ReplyDialog;
import com.zenmeza.cn.dialog.LoadingDialog;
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
import com.zenmeza.cn.entity.Knowledge;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.event.TextPair;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.FileIconHelper;
import com.zenmeza.cn.util.FileUtils2;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshScrollView;
import com.zenmeza.cn.widget.MyGridView;
import com.zenmeza.cn.widget.ReListView;

import de.greenrobot.event.EventBus;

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
 * Lint's NewApi check is switched off for the whole activity, so calls such as setTextIsSelectable
 * in bindBaseInfo are made without an API-level guard.
 */
@SuppressLint("NewApi")
public class DynamicDetailActivity extends BaseActivity {

	/**
	 * The order matters: the lists must exist before initViews, because the adapters built there
	 * wrap these same list objects. The "bean" extra must be read before initViews, which binds it
	 * straight away. setListeners must run before the refresh request, so the pull-down listener
	 * that loads replies and likes is already attached.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_detail);

		initBackButton();

		// Registration is paired with unregister in onDestroy. While registered, any Dynamic
		// posted on the default bus reaches onEventMainThread and reloads this screen.
		EventBus.getDefault().register(this);
		loginUser = UserCache.getUser(this);
		// A Dynamic under "bean" is required. initViews and bindBaseInfo dereference it with no
		// null check.
		dynamic = (Dynamic) getIntent().getSerializableExtra("bean");
		imagePaths = new ArrayList<String>(0);
		thumbPaths = new ArrayList<String>(0);
		zanUsers = new ArrayList<User>(0);
		replies = new ArrayList<DynReply>(0);

		initViews();
		setListeners();

		if (isNetworkAvailable()) {
			refreshScrollView.doPullRefreshing(true, 500);
		}
	}

	/**
	 * greenrobot EventBus finds this handler by its name and runs it on the main thread for every
	 * posted Dynamic. Clearing replyDialog makes the next reply tap build a fresh ReplyDialog
	 * rather than reuse the old one. The reload then goes through the same pull-down path as
	 * onCreate.
	 */
	public void onEventMainThread(Dynamic dynamic) {
		replyDialog = null;

		if (isNetworkAvailable()) {
			refreshScrollView.doPullRefreshing(true, 500);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops the bus from holding this finished activity and calling it.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 控制列表显示隐藏
	 */
	public void updateReplyVisibility() {
		// noZan and noReplies are set by the latest ZanListTask and ReplyListTask results. Either
		// task may finish first, so each calls this after setting its flag. The like/reply block
		// is hidden only when both lists are empty. INVISIBLE keeps the block's space in the
		// layout.
		if (noReplies && noZan) {
			zanReplyLayout.setVisibility(View.INVISIBLE);
		} else {
			// The likes grid is toggled invisible and back to visible around showing its parent
			// layouts. It is made unfocusable so it does not take focus inside the scroll view.
			zanGridView.setVisibility(View.INVISIBLE);
			zanReplyLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.reply_layout).setVisibility(View.VISIBLE);
			zanGridView.setVisibility(View.VISIBLE);
			zanGridView.setFocusable(false);
		}
	}

	/** 动态内容 */
	LinearLayout scrollContent;

	/** 滚动 */
	PullToRefreshScrollView refreshScrollView;
	/**
	 * The inner ScrollView of refreshScrollView. initViews adds scrollContent to it as its only
	 * child.
	 */
	ScrollView scrollView;

	/** 头部父控件 */
	private LinearLayout topLayout;

	/** 点赞、回复 */
	private LinearLayout zanReplyLayout;
	;

	/** 更多按钮，删除、收藏 */
	Button moreButton;

	/** 查看更多 */
	private TextView visitMoreTv;

	/** 回复 */
	private LinearLayout replyLayout;

	/** 转发 */
	private LinearLayout bottomForwardLayout;

	/** 赞 */
	private LinearLayout zanLayout;

	/** 原动态内容 */
	LinearLayout contentLayout;

	/** 原动态删除 */
	LinearLayout deleteForwardLayout;

	/** 头像 */
	ImageView headImage;
	/** 姓名 */
	TextView nameTv;
	/** 时间 */
	TextView timeTv;
	/** 来源 */
	TextView deviceTv;
	/** 分享 */
	TextView shareTv;
	/** 范围 */
	TextView rangeTv;
	/** 记录类型 */
	TextView recordTypeTv;
	/** 内容 */
	EmojiTextView contentTv;
	/** 动态转发内容 */
	EmojiTextView forwardContentTv;
	/** 图片 */
	MyGridView photoGrid;
	/** 图片适配器 */
	GalleryAdapter imageAdapter;
	/** 原图路径 */
	List<String> imagePaths;
	/** 缩略图路径 */
	List<String> thumbPaths;
	/** 图片父控件 */
	private RelativeLayout imagesLayout;
	/** 首张图片 */
	private ImageView imageLogo;
	/** 图片数量 */
	private TextView imageCountTv;
	/** 语音父控件 */
	RelativeLayout voiceLayout;
	/** 语音 */
	LinearLayout voicePlayLayout;
	/** 语音logo */
	ImageView voiceIcon;
	/** 播放动画 */
	ImageView voiceAnimIcon;
	/** 语音 */
	TextView voiceTv;
	/** 语音路径 */
	String voicePath;
	/** 地址 */
	TextView locationTv;
	/** 转发 */
	LinearLayout forwardLayout;
	/** 赞 */
	ImageView zanIcon;
	/** 赞列表 */
	MyGridView zanGridView;
	/** 关联客户 */
	LinearLayout clientLayout;
	/** 关联客户个数 */
	TextView clientCountTv;
	/**
	 * These containers receive the rows built by addContactView, addBusinessView and addFileView.
	 * fileCountTv shows the attachment count.
	 */
	LinearLayout contactListLayout;
	LinearLayout businessListLayout;
	LinearLayout dynamicFileLayout;
	TextView fileCountTv;
	/** 关联联系人个数 */
	TextView contactCountTv;
	/** 关联商机 */
	TextView businessCountTv;
	/** 回复列表 */
	ReListView replyListView;

	/** 关联*/
	LinearLayout customLayout;

	/** 联系人*/
	LinearLayout contactLayout;

	/** 商机*/
	LinearLayout businessLayout;

	/** 文件*/
	LinearLayout fileLayout;

	/** 回访时间*/
	private LinearLayout followTimeLayout;

	/** 回访时间*/
	private TextView followTv;

	/**
	 * zanAdapter and replyAdapter hold these exact list objects. The tasks mutate them in place
	 * and then notify, so assigning new lists would leave the adapters showing stale data.
	 */
	List<User> zanUsers;
	List<DynReply> replies;
	UserListAdapter2 zanAdapter;
	DynamicReplyAdapter replyAdapter;

	/** 回复Dialog */
	ReplyDialog replyDialog;
	/** dialog加载框 */
	LoadingDialog loadingDialog;
	/** 当前登陆用户 */
	User loginUser;
	/** 传递过来的dynamic */
	Dynamic dynamic;
	/**
	 * Set by the pull listeners. true means the next reply result replaces the list; false means
	 * it is appended (load more).
	 */
	private boolean refreshing = true;
	/**
	 * The reply page sent to the server. It starts at 1, resets to 1 on pull down, goes up by one
	 * on pull up, and is rolled back when no request is sent.
	 */
	private int pageNo = 1;

	// 是否存在赞和回复
	public boolean noReplies = true;
	/**
	 * Both flags start true, so the like/reply block stays hidden until a task reports at least
	 * one item.
	 */
	public boolean noZan = true;

	/**
	 * 收藏pop
	 */
	PopupWindow morePopup;
	/**
	 * popupView is inflated once in initViews and reused by every PopupWindow that showMorePopup
	 * creates. deleteItem, favouriteItem and favouriteTv live inside it.
	 */
	View popupView;
	LinearLayout deleteItem;
	LinearLayout favouriteItem;
	TextView favouriteTv;
	/**
	 * Maps each full image path to its thumbnail path. bindDynamic fills it, and it is handed to
	 * NetPicShowActivity along with imagePaths.
	 */
	final Map<String, String> thumbMap = new HashMap<String, String>();

	private void initViews() {
		// The scrolling content is inflated with no parent and attached to the scroll view below.
		// Views inside it are looked up through scrollContent, while the bottom bar and the more
		// button come from the activity layout.
		scrollContent = (LinearLayout) getLayoutInflater().inflate(
				R.layout.layout_dynaimc_detail_scrollview_content, null);
		zanReplyLayout = (LinearLayout) scrollContent
				.findViewById(R.id.layout_zan_reply);
		// 查看详情
		visitMoreTv = (TextView) scrollContent.findViewById(R.id.dynamic_detail_vist_more);
		// 头部父控件
		topLayout = (LinearLayout) scrollContent.findViewById(R.id.dynamic_detail_top);
		// The pull-to-refresh wrapper comes from the activity layout. getRefreshableView returns
		// the ScrollView it manages.
		refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.dynamic_detail_content);
		scrollView = refreshScrollView.getRefreshableView();
		scrollView.smoothScrollTo(0, 0);
		scrollView.setVerticalScrollBarEnabled(false);
		// 启用下拉刷新
		refreshScrollView.setPullRefreshEnabled(true);

		// scrollContent becomes the ScrollView's single child, which is all a ScrollView can hold.
		scrollView.addView(scrollContent);

		// 更多
		moreButton = (Button) findViewById(R.id.dynamic_detail_more_btn);
		// The activity itself is the click listener. Every view registered this way is dispatched
		// by id in onClick.
		moreButton.setOnClickListener(this);

		// 回复
		replyLayout = (LinearLayout) findViewById(R.id.layout_dynamic_reply);
		// The bottom-bar forward and reply buttons are routed through onClick to the same handlers
		// as the layouts registered below.
		findViewById(R.id.dynamic_detail_bottom_Forward).setOnClickListener(this);
		findViewById(R.id.dynamic_detail_bottom_reply).setOnClickListener(this);
		// 回访时间
		followTimeLayout = (LinearLayout) scrollContent.findViewById(R.id.follow_time_layout);
		followTv = (TextView) scrollContent.findViewById(R.id.tv_follow);
		/** 转发 */
		bottomForwardLayout = (LinearLayout) findViewById(R.id.fowardLayout);
		/** 赞 */
		zanLayout = (LinearLayout) findViewById(R.id.dynamic_detail_bottom_zan_layout);
		replyLayout.setOnClickListener(this);
		bottomForwardLayout.setOnClickListener(this);
		zanLayout.setOnClickListener(this);

		// 原动态内容子控件父布局
		contentLayout = (LinearLayout) scrollContent
				.findViewById(R.id.ll_dynamic_detail_content);
		// Shown in place of contentLayout when a forwarded post's original has state 0. The tap
		// handler then shows a toast instead of opening it.
		deleteForwardLayout = (LinearLayout) scrollContent
				.findViewById(R.id.delete_forward);

		// 原内容转发
		forwardContentTv = (EmojiTextView) scrollContent
				.findViewById(R.id.tv_dynamic_detail_forwardcontent);
		// 头像
		headImage = ((ImageView) scrollContent
				.findViewById(R.id.dynamic_detail_headIv));
		// 姓名
		nameTv = ((TextView) scrollContent
				.findViewById(R.id.dynamic_detail_name_tv));
		// 时间
		timeTv = ((TextView) scrollContent
				.findViewById(R.id.dynamic_detail_time_tv));
		// 来源
		deviceTv = ((TextView) scrollContent
				.findViewById(R.id.dynamic_detail_device_tv));
		// 分享
		shareTv = ((TextView) scrollContent
				.findViewById(R.id.dynamic_detail_share_tv));
		// 范围
		rangeTv = ((TextView) scrollContent
				.findViewById(R.id.dynamic_detail_range_tv));
		// 记录类型
		recordTypeTv = ((TextView) scrollContent
				.findViewById(R.id.dynamic_detail_record_type_tv));
		// 内容
		contentTv = ((EmojiTextView) scrollContent
				.findViewById(R.id.dynamic_detail_content_tv));
		// 图片
		photoGrid = ((MyGridView) scrollContent
				.findViewById(R.id.dynamic_detail_photo_gv));
		// 图片父页面
		imagesLayout = ((RelativeLayout) scrollContent
				.findViewById(R.id.dynamic_detail_images_layout));
		// The first image's preview. bindDynamic loads imagePaths.get(0) into it.
		imageLogo = ((ImageView) scrollContent
				.findViewById(R.id.image_layout_logo_default));
		// 图片数量
		imageCountTv = ((TextView) scrollContent
				.findViewById(R.id.dynamic_detail_image_text));
		// 语音
		voiceLayout = ((RelativeLayout) scrollContent
				.findViewById(R.id.dynamic_detail_voice_layout));
		// The voice views. bindDynamic reveals voiceLayout only when both a duration and a path
		// exist, and a tap on voicePlayLayout reaches playVoice.
		voicePlayLayout = ((LinearLayout) scrollContent
				.findViewById(R.id.voice_play_layout));
		voiceIcon = ((ImageView) scrollContent
				.findViewById(R.id.dynamic_detail_voice_logo_default));
		voiceAnimIcon = ((ImageView) scrollContent
				.findViewById(R.id.dynamic_detail_voice_logo_anim));
		voiceTv = ((TextView) scrollContent
				.findViewById(R.id.dynamic_detail_voice_text));

		// 地址
		locationTv = (TextView) scrollContent
				.findViewById(R.id.dynamic_detail_location_tv);
		// 转发
		forwardLayout = (LinearLayout) findViewById(R.id.fowardLayout);
		// 赞
		zanIcon = (ImageView) findViewById(R.id.ivDynamicZan);
		// Each relation has a count label and a container. The container receives one row per
		// linked record from bindDynamic.
		clientLayout = (LinearLayout) scrollContent
				.findViewById(R.id.dynamic_detail_client_layout);
		clientCountTv = (TextView) scrollContent
				.findViewById(R.id.dynamic_detail_client_count_tv);
		contactListLayout = (LinearLayout) scrollContent
				.findViewById(R.id.dynamic_detail_contact_layout);
		contactCountTv = (TextView) scrollContent
				.findViewById(R.id.dynamic_detail_contact_count_tv);
		businessListLayout = (LinearLayout) scrollContent
				.findViewById(R.id.dynamic_detail_business_layout);
		businessCountTv = (TextView) scrollContent
				.findViewById(R.id.dynamic_detail_business_count_tv);
		dynamicFileLayout = (LinearLayout) scrollContent
				.findViewById(R.id.dynamic_detail_file_layout);
		fileCountTv = (TextView) scrollContent
				.findViewById(R.id.dynamic_detail_file_count_tv);
		zanGridView = (MyGridView) scrollContent
				.findViewById(R.id.dynamic_detail_up_gv);
		replyListView = (ReListView) scrollContent
				.findViewById(R.id.dynamic_detail_reply_list_lv);

		// The outer wrappers of each relation section. bindDynamic hides the whole section when
		// its list is empty.
		customLayout = (LinearLayout) scrollContent.findViewById(R.id.customLayout);
		contactLayout = (LinearLayout) scrollContent.findViewById(R.id.contactLayout);
		businessLayout = (LinearLayout) scrollContent.findViewById(R.id.businessLayout);
		fileLayout = (LinearLayout) scrollContent.findViewById(R.id.fileLayout);

		scrollView.smoothScrollTo(0, 20);
		// 回复列表
		replyListView.setFocusable(false);

		// 收藏
		popupView = getLayoutInflater().inflate(
				R.layout.layout_dynamic_detail_popup_right, null);
		// The popup menu items. Their visibility and text are set in bindBaseInfo, and their
		// clicks go to onClick.
		favouriteItem = (LinearLayout) popupView
				.findViewById(R.id.dynamic_detail_faviourte);
		deleteItem = (LinearLayout) popupView
				.findViewById(R.id.dynamic_detail_delete);
		favouriteTv = (TextView) popupView
				.findViewById(R.id.tv_dynamic_detail_faviourte);
		// 图片列表
		imageAdapter = new GalleryAdapter(this, thumbPaths);
		photoGrid.setAdapter(imageAdapter);
		// 赞
		zanAdapter = new UserListAdapter2(this, zanUsers);
		zanGridView.setAdapter(zanAdapter);
		// 回复
		replyAdapter = new DynamicReplyAdapter(this, replies, dynamic);
		replyListView.setAdapter(replyAdapter);
		// 绑定
		bindBaseInfo();

		// 转发区内容
		if (2 == dynamic.getType() && dynamic.getRefDynamic() != null) {
			forwardContentTv.setVisibility(View.VISIBLE);
			// Only the plain text of the built Spannable is kept. The original's text therefore
			// appears without the spans that buildAtSpannable produced.
			Spannable span = DynamicUtil.buildAtSpannable(this,
					dynamic.getRefDynamic().getAtDynamics());
			String content = span.toString();
			forwardContentTv.setText(TextUtils.isEmpty(content) ? ""
					: (content));
			forwardContentTv.setMovementMethod(LinkMovementMethod.getInstance());
			contentLayout.setBackgroundResource(R.drawable.iv_dynamic_forward_bg);
			// A non-zero state shows the original's content block. State 0 swaps in the
			// deleted-original placeholder.
			if (dynamic.getRefDynamic().getState() != 0) {
				contentLayout.setVisibility(View.VISIBLE);
				deleteForwardLayout.setVisibility(View.GONE);
			} else {
				contentLayout.setVisibility(View.GONE);
				deleteForwardLayout.setVisibility(View.VISIBLE);
			}

			bindDynamic(dynamic.getRefDynamic());
			// A tap on the original's text opens another instance of this activity for the
			// original, as long as its state is not 0.
			forwardContentTv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (dynamic.getRefDynamic().getState() != 0) {
						Intent intent = new Intent(DynamicDetailActivity.this,
								DynamicDetailActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("bean", dynamic.getRefDynamic());
						DynamicDetailActivity.this.startActivity(intent);
					} else {
						ToastUtil.showToast("原分享已删除！");
					}
				}
			});
		} else {
			forwardContentTv.setVisibility(View.GONE);
			// Not a forward, or no original attached, so the post's own media and relations are
			// bound.
			bindDynamic(dynamic);
		}

		// The default item selector of both grids is replaced with a plain white drawable.
		photoGrid.setSelector(new ColorDrawable(Color.WHITE));
		zanGridView.setSelector(new ColorDrawable(Color.WHITE));
		
		// The "view more" link is made visible only for type 6 in bindBaseInfo. It opens the
		// history of the first linked customer, using this post's create time and author. It does
		// nothing when no customer is linked.
		visitMoreTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (dynamic.getRelationCustom() != null && dynamic.getRelationCustom().size() > 0) {
					Custom bean = dynamic.getRelationCustom().get(0);
					VisitCustomHitoryRecordDetail.launch(DynamicDetailActivity.this, bean.getCustId(), dynamic.getCreateTime(), dynamic.getCreateUserId());
				}
			}
		});
	}

	/**
	 * 绑定基本信息
	 */
	private void bindBaseInfo() {

		// 已关注
		if (this.isFavorite()) {
			// A favState of 1 means already followed, so the menu offers the opposite action.
			// handleFavoriteResult flips this text after the server succeeds.
			favouriteTv.setText("取消关注");
		} else {
			favouriteTv.setText("关注");
		}

		// 动态类型
		if (dynamic.getType() == 2) {
			// Each type code from 1 to 7 gets its own label. Type 8 is labelled only when marker
			// info exists, and then by workType 1, 2 or 3. Any other case leaves the layout's
			// default text, for example type 8 with workType 4.
			shareTv.setText("转发");
		} else if (dynamic.getType() == 1) {
			shareTv.setText("分享");
		} else if (dynamic.getType() == 3) {
			shareTv.setText("商机记录");
		} else if (dynamic.getType() == 4) {
			shareTv.setText("知识库");
		} else if (dynamic.getType() == 5) {
			shareTv.setText("联系人记录");
		} else if (dynamic.getType() == 6) {
			shareTv.setText("拜访总结");
			// Type 6 is the only case that reveals visitMoreTv.
			visitMoreTv.setVisibility(View.VISIBLE);
		} else if (dynamic.getType() == 7) {
			shareTv.setText("客户记录");
		} else if (dynamic.getType() == 8 && dynamic.getMarkerInfoEnty() != null) {
			if (dynamic.getMarkerInfoEnty().workType == 1) {
				shareTv.setText("日报");
			} else if (dynamic.getMarkerInfoEnty().workType == 2) {
				shareTv.setText("周报");
			} else if (dynamic.getMarkerInfoEnty().workType == 3) {
				shareTv.setText("月报");
			}

		}

		// 当前用户是否为发布人，显示删除按钮
		if (loginUser.getUserId().equals(dynamic.getCreateUserId())) {
			// Delete is offered only when the logged-in user's id string equals the post's creator
			// id. loginUser must be non-null here.
			deleteItem.setVisibility(View.VISIBLE);
		} else {
			deleteItem.setVisibility(View.GONE);
		}
		// 头像
		ImageLoaderHelper.loadHeadImage(this,"https://server.example:8888/" + dynamic.getCreateUserFace(),headImage);
		// A tap on the header fetches the author's profile with UserDetailTask, which then opens
		// DynamicRangePersonActivity.
		topLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new UserDetailTask(DynamicDetailActivity.this)
						.execute(dynamic.getCreateUserId());

			}
		});
		// 姓名
		nameTv.setText(dynamic.getCreateUserName());
		// 时间
		timeTv.setText(DateUtils.formatTimeAgoFromString(dynamic
				.getCreateTime()));
		// 来源
		deviceTv.setText("来自" + dynamic.getChannel());
		// 范围
		String receiverNumStr = dynamic.getRange();
		// The range text from the post is shown at first. Each successful ReplyListTask overwrites
		// it with the server's "receiverStr".
		if (com.zenmeza.cn.util.StringUtil.isNotEmpty((Object) dynamic.getRange())) {
			rangeTv.setText("发送范围:" + receiverNumStr);
		} else {
			rangeTv.setVisibility(View.GONE);
		}
		// 内容
		contentTv.setText(DynamicUtil.buildAtSpannable(this,
				dynamic.getAtDynamics()));
		// LinkMovementMethod makes the spans clickable. HideReturnsTransformationMethod displays
		// carriage returns as zero-width characters. setTextIsSelectable lets the user copy both
		// texts.
		contentTv.setMovementMethod(LinkMovementMethod.getInstance());
		contentTv.setTransformationMethod(HideReturnsTransformationMethod
				.getInstance());
		contentTv.setTextIsSelectable(true);
		forwardContentTv.setTextIsSelectable(true);

		// Types 2 to 7 hide the forward button; types 1, 8 and any other code show it. For
		// example, type 7 hides it and type 8 shows it.
		if (2 == dynamic.getType() || 3 == dynamic.getType()
				|| 4 == dynamic.getType() || 5 == dynamic.getType()
				|| 6 == dynamic.getType() || 7 == dynamic.getType()) {
			forwardLayout.setVisibility(View.GONE);
		} else {
			forwardLayout.setVisibility(View.VISIBLE);
		}
		
		// An upState of "1" means the current user has liked the post. The drawable id is also
		// stored as the tag. ZanToggleTask and playZanAnimation read the tag to learn the current
		// state, so it must be set before either runs.
		if ("1".equals(dynamic.getUpState())) {
			zanIcon.setImageResource(R.drawable.ic_dynamic_samll_zan_btn_press);
			zanIcon.setTag(R.drawable.ic_dynamic_samll_zan_btn_press);
		} else {
			zanIcon.setImageResource(R.drawable.ic_dynamic_samll_zan_btn_normal);
			zanIcon.setTag(R.drawable.ic_dynamic_samll_zan_btn_normal);
		}
	}

	/**
	 * 绑定动态
	 */
	private void bindDynamic(Dynamic dynamic) {
		// The parameter shadows the field. It is either the post itself or a forward's original,
		// and nothing is bound when it is null.
		if (dynamic != null) {
			List<DynImg> imgs = dynamic.getDynImg();
			if (imgs != null && imgs.size() > 0) {
				// The path lists are cleared before refilling, so repeated binding does not
				// duplicate images. thumbMap is only overwritten key by key.
				imagePaths.clear();
				thumbPaths.clear();
				for (int i = 0; i < imgs.size(); i++) {
					DynImg dynimg = imgs.get(i);
					imagePaths.add(dynimg.getImgPath());
					thumbPaths.add(dynimg.getImgThumb());
					thumbMap.put(dynimg.getImgPath(), dynimg.getImgThumb());
				}
				// The grid adapter wraps thumbPaths, so it must be told after the list is
				// refilled.
				imageAdapter.notifyDataSetChanged();
				// 图片layout
					ImageLoaderHelper.loadImageWithDefaultPlaceholder(this,"https://server.example:8888/" + imagePaths.get(0),imageLogo);
				// The label carries the image count; for example, three images produce "共有3张图片".
				imageCountTv.setText(String.format("共有%d张图片",imagePaths == null ? 0 : imagePaths.size()));
				// Tapping the preview opens the viewer at its default position. The casts hold
				// because the path list is an ArrayList and thumbMap is a HashMap, both
				// Serializable.
				imagesLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(DynamicDetailActivity.this, NetPicShowActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("listPath",(Serializable) imagePaths);
						bundle.putSerializable("listThumbPath",(Serializable) thumbMap);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
			} else {
				// With no images, both the grid and the preview block are removed from the layout.
				photoGrid.setVisibility(View.GONE);
				imagesLayout.setVisibility(View.GONE);
			}

			// Attachments are shown only when contentFile is non-empty and fileList has entries;
			// fileList is expected to be non-null whenever contentFile is set. For example, two
			// files give "附件数量(2)" and rows inserted at indexes 0 and 1.
			if (com.zenmeza.cn.util.StringUtil.isNotEmpty((Object) dynamic.getContentFile()) && dynamic.getFileList().size()>0) {
				fileLayout.setVisibility(View.VISIBLE);
				fileCountTv.setText("附件数量("+dynamic.getFileList().size()+")");
				for (int i = 0; i < dynamic.getFileList().size(); i++) {
					addFileView(dynamicFileLayout,dynamic.getFileList().get(i),i);
				}
			}else{
				fileLayout.setVisibility(View.GONE);
			}
			// 语音
			if (com.zenmeza.cn.util.StringUtil.isNotEmpty((Object) dynamic.getVoiceDuration())
					&& com.zenmeza.cn.util.StringUtil.isNotEmpty((Object) dynamic.getVoicePath())) {
				voicePath = dynamic.getVoicePath();

				voiceLayout.setVisibility(View.VISIBLE);
				voiceTv.setText("录音总时长" + dynamic.getVoiceDuration() + "秒");
			} else {
				voiceLayout.setVisibility(View.GONE);
			}

			// A coordinate of exactly 0 counts as unset, so the location line needs non-empty text
			// plus a non-zero latitude and longitude.
			if (com.zenmeza.cn.util.StringUtil.isNotEmpty((Object) dynamic.getLocation())
					&& dynamic.getLatitude() != 0
					&& dynamic.getLongitude() != 0) {
				locationTv.setVisibility(View.VISIBLE);
				locationTv.setText(dynamic.getLocation());
			} else {
				locationTv.setVisibility(View.GONE);
			}

			// The label shows the count, and each customer row is inserted at its list index, so
			// rows keep the server order. An empty or null list hides the whole section.
			if (dynamic.getRelationCustom() != null
					&& dynamic.getRelationCustom().size() > 0) {
				clientCountTv.setText("关联客户("
						+ dynamic.getRelationCustom().size() + ")");
				for (int i = 0; i < dynamic.getRelationCustom().size(); i++) {
					Custom bean = dynamic.getRelationCustom().get(i);
					addCustomView(clientLayout, bean, i);
				}
			} else {
				clientCountTv.setText("关联客户(0)");
				customLayout.setVisibility(View.GONE);
			}

			if (dynamic.getRelationContact() != null
					&& dynamic.getRelationContact().size() > 0) {
				contactCountTv.setText("关联联系人("
						+ dynamic.getRelationContact().size() + ")");
				for (int i = 0; i < dynamic.getRelationContact().size(); i++) {
					Contact bean = dynamic.getRelationContact().get(i);
					addContactView(contactListLayout, bean, i);

				}
			} else {
				contactCountTv.setText("关联联系人(0)");
				contactLayout.setVisibility(View.GONE);
			}

			if (dynamic.getRelationChance() != null && dynamic.getRelationChance().size() > 0) {
				// The business label shows no number when entries exist; only the empty case shows
				// "(0)".
				businessCountTv.setText("关联商机");
				for (int i = 0; i < dynamic.getRelationChance().size(); i++) {
					Business bean = dynamic.getRelationChance().get(i);
					addBusinessView(businessListLayout, bean, i);
				}
			} else {
				businessCountTv.setText("关联商机(0)");
				businessLayout.setVisibility(View.GONE);
			}

			// The record-type badge appears only when the server sent a non-empty label.
			if (!TextUtils.isEmpty(dynamic.getRecordLabel())) {
				recordTypeTv.setVisibility(View.VISIBLE);
				recordTypeTv.setText(dynamic.getRecordLabel());
			} else {
				recordTypeTv.setVisibility(View.GONE);
			}

			// The follow-up line needs both a follow time and reminder text. A remindId of "1"
			// shows the time alone; any other value appends the reminder text in parentheses.
			if (com.zenmeza.cn.util.StringUtil.isNotEmpty((Object) dynamic.getFollowTime()) && com.zenmeza.cn.util.StringUtil.isNotEmpty((Object) dynamic.getRemindTex())) {
				followTimeLayout.setVisibility(View.VISIBLE);
				if("1".equals(dynamic.getRemindId())){
					followTv.setText("下次回访时间:"+dynamic.getFollowTime());
				}else{
					followTv.setText("下次回访时间:"+dynamic.getFollowTime()+"(" +dynamic.getRemindTex()+")");
				}
			}else{
				followTimeLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 设置监听事件
	 */
	private void setListeners() {
		// These views use the activity as listener and are handled by id in onClick.
		voicePlayLayout.setOnClickListener(this);
		locationTv.setOnClickListener(this);
		favouriteItem.setOnClickListener(this);
		deleteItem.setOnClickListener(this);
		rangeTv.setOnClickListener(this);

		// The grid position indexes thumbPaths, which is filled in the same order as imagePaths,
		// so the viewer opens at the tapped image.
		photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				NetPicShowActivity.start2(DynamicDetailActivity.this,imagePaths, thumbMap,position);
			}
		});
		replyListView.setVisibility(View.VISIBLE);
		// Pull down resets to page 1 in replace mode and re-enables pull-up loading. When there is
		// no network or no dynId, the spinner is stopped at once, because only ReplyListTask would
		// otherwise stop it.
		refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// 刷新
				refreshing = true;
				pageNo = 1;
				replyListView.setVisibility(View.VISIBLE);
				zanReplyLayout.setVisibility(View.VISIBLE);
				refreshScrollView.setPullLoadEnabled(true);
				if (NetworkUtil.getInstance().checkNetworkOrToast(DynamicDetailActivity.this)
						&& dynamic != null
						&& com.zenmeza.cn.util.StringUtil.isNotEmpty((Object) dynamic.getDynId())) {
					// Replies and likes load in two independent tasks. ReplyListTask ends the
					// refresh animation, and ZanListTask replaces the like list wholesale.
					new ReplyListTask().execute(dynamic.getDynId());
					new ZanListTask().execute(dynamic.getDynId());
				} else {
					refreshScrollView.onPullDownRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// 加载更多
				refreshing = false;
				// The page advances before the request. If the request cannot be sent, the page is
				// rolled back so the next attempt asks for the same page; for example, page 2
				// becomes 3 and then returns to 2.
				pageNo++;
				replyListView.setVisibility(View.VISIBLE);
				if (NetworkUtil.getInstance().checkNetworkOrToast(DynamicDetailActivity.this)
						&& dynamic != null
						&& com.zenmeza.cn.util.StringUtil.isNotEmpty((Object) dynamic.getDynId())) {
					new ReplyListTask().execute(dynamic.getDynId());
					// Likes are reloaded on load-more too. ZanListTask clears the list first, so
					// this does not duplicate users.
					new ZanListTask().execute(dynamic.getDynId());
				} else {
					pageNo--;
					refreshScrollView.onPullUpRefreshComplete();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The post is returned with isDelete false, so the caller can refresh its copy of the like
		// count, follow state and reply count.
		super.onBackPressed();
		finishWithResult(false);
	}

	@Override
	public void onClick(View v) {
		// BaseActivity's own click handling runs first. The switch then dispatches only the ids
		// registered in this activity.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.dynamic_detail_more_btn:// 更多
			showMorePopup();
			break;

		case R.id.layout_dynamic_reply:// 回复
			// The reply dialog is built on first use and kept. onEventMainThread clears it so that
			// a fresh one is built.
			if (null == replyDialog) {
				replyDialog = new ReplyDialog(this, dynamic, R.style.popup_dialog_style);
			}
			replyDialog.show();
			break;

		case R.id.dynamic_detail_bottom_reply:// 回复
			if (null == replyDialog) {
				replyDialog = new ReplyDialog(this, dynamic, R.style.popup_dialog_style);
			}
			replyDialog.show();
			break;

		case R.id.fowardLayout:// 转发
			// Forwarding hands the current post to DynamicForwardActivity under the same "bean"
			// key.
			Intent intent = new Intent(this, DynamicForwardActivity.class);
			intent.putExtra("bean", dynamic);
			startActivity(intent);
			break;

		case R.id.dynamic_detail_bottom_Forward:// 转发
			Intent intent2 = new Intent(this, DynamicForwardActivity.class);
			intent2.putExtra("bean", dynamic);
			startActivity(intent2);
			break;

		case R.id.dynamic_detail_bottom_zan_layout:// 赞
			// The like request goes out only with network. The icon, count and list change only
			// after the server accepts the request.
			if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
				new ZanToggleTask().execute();
			}
			break;

		case R.id.dynamic_detail_range_tv:// 范围
			if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
				Intent rangeIntent = new Intent(this, DynamicRangeActivity.class);
				// dynId is passed as a string extra.
				rangeIntent.putExtra("dynId", dynamic.getDynId()+"");
				startActivity(rangeIntent);
			}
			break;

		case R.id.dynamic_detail_voice_layout:// 语音
			playVoice();
			break;

		case R.id.voice_play_layout:// 语音
			playVoice();
			break;

		case R.id.dynamic_detail_location_tv:// 地址
			// For a forward, the map opens the original's location, which matches what bindDynamic
			// displayed.
			if (dynamic.getRefDynamic() != null) {

				Intent intent3 = new Intent(this, SignMapActivity.class);
				intent3.putExtra("location",
						dynamic.getRefDynamic().getLocation());
				intent3.putExtra("lon", dynamic.getRefDynamic().getLongitude());
				intent3.putExtra("lat", dynamic.getRefDynamic().getLatitude());
				intent3.putExtra("titleName", "签到地址");
				startActivity(intent3);

			} else {
				Intent intent3 = new Intent(this, SignMapActivity.class);
				intent3.putExtra("location", dynamic.getLocation());
				intent3.putExtra("lon", dynamic.getLongitude());
				intent3.putExtra("lat",dynamic.getLatitude());
				intent3.putExtra("titleName", "签到地址");
				startActivity(intent3);

			}
			break;

		// The popup is dismissed whether or not the request is started. morePopup is non-null here
		// because these items are reachable only through showMorePopup.
		case R.id.dynamic_detail_faviourte:// 收藏
			if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
				new FavoriteToggleTask().execute();
			}
			morePopup.dismiss();
			break;

		case R.id.dynamic_detail_delete:// 删除
			if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
				new DeleteDynamicTask().execute();
			}
			morePopup.dismiss();
			break;

		default:
			break;
		}
	}

	/**
	 * 是否已收藏
	 */
	private boolean isFavorite() {
		// Only the value 1 counts as followed; any other value is treated as not followed.
		return dynamic.getFavState() == 1;
	}

	/**
	 * 显示收藏Pop
	 */
	private void showMorePopup() {
		// A new PopupWindow wraps the shared popupView on each tap. Being focusable and having a
		// background drawable lets a tap outside, or back, dismiss it. It drops below the more
		// button, offset 10 px to the right.
		morePopup = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		morePopup.setFocusable(true);
		morePopup.setBackgroundDrawable(new BitmapDrawable());
		morePopup.showAsDropDown(moreButton, 10, 0);
	}

	/**
	 * 添加客户View
	 */
	public void addCustomView(LinearLayout parent, final Custom custom, int index) {
		// A tap fetches the customer with the login user's id and the customer id, and
		// CustomDetailTask opens the detail screen on success.
		TextView customName = new TextView(this);
		customName.setText(custom.getCustName());
		customName.setTextColor(getResources().getColor(R.color.gary_7896c8));
		customName.setPadding(0, 2, 0, 2);
		customName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetworkUtil.getInstance().checkNetworkOrToast(
						DynamicDetailActivity.this)) {
					new CustomDetailTask().execute(
							loginUser.getUserId(), custom.getCustId());
				}
			}
		});
		parent.addView(customName, index);
	}

	/**
	 * 添加联系人View
	 */
	public void addContactView(LinearLayout parent, final Contact contact, int index) {
		// A tap fetches the contact through ContactDetailTask. The numeric contact id is turned
		// into a string first.
		TextView customName = new TextView(this);
		customName.setText(contact.getRealName());
		customName.setTextColor(getResources().getColor(R.color.gary_7896c8));
		customName.setPadding(0, 2, 0, 2);
		customName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetworkUtil.getInstance().checkNetworkOrToast(DynamicDetailActivity.this)) {
					new ContactDetailTask().execute(loginUser.getUserId(),
							contact.getContactId() + "");
				}
			}
		});
		parent.addView(customName, index);
	}

	public void addBusinessView(LinearLayout parent, final Business bean,
			int index) {
		// A tap starts BusinessLookupTask, which resolves the opportunity and then chains to
		// BusinessDetailTask.
		TextView businessName = new TextView(this);
		businessName.setText(bean.getChanceName());
		businessName.setPadding(0, 2, 0, 2);
		businessName.setTextColor(getResources().getColor(R.color.gary_7896c8));
		businessName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetworkUtil.getInstance().checkNetworkOrToast(
						DynamicDetailActivity.this)) {
					new BusinessLookupTask().execute(loginUser.getUserId(),""+bean.getChanceId());

				}
			}
		});
		parent.addView(businessName, index);
	}

	/**
	 * 添加文件
	 * @param parent
	 * @param dynFile
	 * @param index
     */
	public void addFileView(LinearLayout parent,final DynFile dynFile,int index){
		// Builds one attachment row. The status text depends on whether a local file exists at
		// downloadDir, then a folder named from the server path after FileUtils2.stripDirectory
		// and stripExtension, then the file name.
		View view = getLayoutInflater().inflate(R.layout.dyn_file_item, null);
		ImageView imageBtn = (ImageView) view.findViewById(R.id.dynamic_file_inage);
		TextView dynTextViewName = (TextView) view.findViewById(R.id.dynamic_file_name);
		TextView dynTextViewSize = (TextView) view.findViewById(R.id.dynamic_file_size);
		TextView dynTextViewDownType = (TextView) view.findViewById(R.id.dynamic_file_down_type);
		imageBtn.setImageResource(FileIconHelper.getInstance(this).getFileIconResByPath(dynFile.getFileName(),true));
		dynTextViewName.setText(dynFile.getFileName());
		dynTextViewSize.setText(dynFile.getFileSize());
		File file = new File(FileUtils2.downloadDir+"/"+ FileUtils2.stripExtension(FileUtils2.stripDirectory(dynFile.getFilePath()))+"/"+dynFile.getFileName());
		if(file.exists()){
			dynTextViewDownType.setText("已下载");
		}else{
			dynTextViewDownType.setText("未下载");
		}
		// This replaces the raw size set a few steps above with the formatted one. parseDoubleSafe
		// is used because the size arrives as a string.
		dynTextViewSize.setText(FileUtils2.formatSize(StringUtil.parseDoubleSafe(dynFile.getFileSize())));
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The viewer expects a Knowledge bean, so the file's size, path and name are
				// copied into one, together with the post's create time and author name.
				Intent intent = new Intent(DynamicDetailActivity.this, NewFileViewerActivity.class);
				Knowledge bean = new Knowledge();
				bean.setFilesize(dynFile.getFileSize());
				bean.setFilepath(dynFile.getFilePath());
				bean.setFileName(dynFile.getFileName());
				bean.setCreateTime(dynamic.getCreateTime());
				bean.setUserName(dynamic.getCreateUserName());
				intent.putExtra("bean", bean);
				startActivity(intent);
			}
		});

		parent.addView(view, index);
	}

	/**
	 * 播放录音
	 */
	private void playVoice() {
		// For a forward, the original's recording is played, matching the voice block that
		// bindDynamic showed.
		Dynamic source = (2 == dynamic.getType() && dynamic.getRefDynamic() != null) ? dynamic.getRefDynamic() : dynamic;
		Intent intent = new Intent(this, VoicePlayActivity.class);
		intent.putExtra("voice_url", source.getVoicePath());
		intent.putExtra("duration", source.getVoiceDuration());
		startActivity(intent);
	}

	/**
	 * 播放点赞动画
	 */
	private void playZanAnimation() {
		// The icon scales from 0 to 1.2 around its centre with a bounce over 800 ms and is not
		// held at the final scale. The local like state flips when the animation starts, not when
		// it ends.
		ScaleAnimation animation = new ScaleAnimation(0f, 1.2f, 0f, 1.2f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setFillAfter(false);
		animation.setInterpolator(AnimationUtils.loadInterpolator(this,android.R.anim.bounce_interpolator));
		animation.setDuration(800);
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation anim) {
				// The tag must be an Integer, which bindBaseInfo guarantees. A pressed tag means
				// the post was liked, so the user is unliking: the count drops by one, for example
				// from 5 to 4, the state becomes "0", the DAO row is updated, and the first entry
				// with the login user's id is removed.
				if ((Integer) zanIcon.getTag() == R.drawable.ic_dynamic_samll_zan_btn_press) {
					zanIcon.setImageResource(R.drawable.ic_dynamic_samll_zan_btn_press);
					int upNum = dynamic.getUpNum() - 1;
					dynamic.setUpNum(upNum);
					dynamic.setUpState("0");
					 DynamicActionDao.getInstance(DynamicDetailActivity.this).updateUpState( "" + upNum, "0", dynamic.getDynId());
					zanIcon.setTag(R.drawable.ic_dynamic_samll_zan_btn_normal);
					// 移除自己
					for (int i = 0; i < zanUsers.size(); i++) {
						if (zanUsers.get(i).getUserId().equals(loginUser.getUserId())) {
							zanUsers.remove(i);
							zanAdapter.notifyDataSetChanged();
							break;
						}
					}
				} else {
					// Otherwise the user is liking: the count rises by one, the state becomes "1",
					// and loginUser is appended locally until ZanListTask replaces the list with
					// the server's version.
					zanIcon.setImageResource(R.drawable.ic_dynamic_samll_zan_btn_normal);
					int upNum = dynamic.getUpNum() + 1;
					dynamic.setUpNum(upNum);
					dynamic.setUpState("1");
					 DynamicActionDao.getInstance(DynamicDetailActivity.this).updateUpState( "" + upNum, "1", dynamic.getDynId());
					zanIcon.setTag(R.drawable.ic_dynamic_samll_zan_btn_press);
					// 添加自己
					zanUsers.add(loginUser);
					zanAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onAnimationRepeat(Animation anim) {

			}

			@Override
			public void onAnimationEnd(Animation anim) {
				// Once the animation ends, the icon is set from the tag that was already flipped
				// at the start, so it shows the new state.
				if ((Integer) zanIcon.getTag() == R.drawable.ic_dynamic_samll_zan_btn_press) {
					zanIcon.setImageResource(R.drawable.ic_dynamic_samll_zan_btn_press);
				} else {
					zanIcon.setImageResource(R.drawable.ic_dynamic_samll_zan_btn_normal);
				}
			}
		});

		zanIcon.startAnimation(animation);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only OK results are handled. Request code 1 reloads the replies and likes. Every other
		// OK result is reposted on the bus as a DialogEvent for its subscribers. Non-OK results
		// are passed only to super.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				// 回复动态
				refreshScrollView.doPullRefreshing(true, 500);
			} else {
				EventBus.getDefault().post(new DialogEvent(requestCode, resultCode, data));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 更新刷新时间
	 */
	private void updateRefreshTime() {
		// The label uses the default locale and time zone, with month-day and 24-hour time.
		String label = new SimpleDateFormat("MM-dd HH:mm").format(new Date(System.currentTimeMillis()));
		refreshScrollView.setLastUpdatedLabel(label);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		// Only the first down event of the back key is intercepted. Returning true consumes it, so
		// this press finishes through finishWithResult. Repeats and other keys go to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finishWithResult(false);
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	/**
	 * 返回结果并关闭页面
	 */
	private void finishWithResult(boolean isDelete) {
		// The result is always RESULT_OK. The extra is the same dynamic object that this screen
		// may have changed (upNum, upState, favState, replyNum).
		Intent intent = new Intent();
		intent.putExtra("bean", dynamic);
		intent.putExtra("isDelete", isDelete);
		setResult(RESULT_OK, intent);
		finish();
	}

	/************************************************************
	 ********************************
	 * 异步任务
	 ******************************************************************************
	 *******************************************************************************/

	private class FavoriteToggleTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return fetchFavorite(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleFavoriteResult(result);
		}

		/**
		 * 将在doInBackground中被调用 切换关注状态
		 */
		protected String fetchFavorite(Void... params) {
			// The state sent is the target: 0 when the post is currently followed, 1 when it is
			// not. The user id is read from UserCache again rather than from loginUser.
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("dynId", dynamic.getDynId()));
			nvps.add(new BasicNameValuePair("userId", String.valueOf(UserCache.getUser(DynamicDetailActivity.this).getUserId())));
			if (isFavorite()) {
				nvps.add(new BasicNameValuePair("state", String.valueOf(0)));
			} else {
				nvps.add(new BasicNameValuePair("state", String.valueOf(1)));
			}
			return ApiClient.postRequest(ApiUrls.dynamicFav, nvps);
		}

		/**
		 * 处理收藏结果
		 */
		protected void handleFavoriteResult(String result) {
			// The body is parsed only when SessionManager accepts the response. On success the DAO
			// row, the dynamic object and the menu label are all flipped together. The server's
			// msg is toasted whether the result is true or false, and a malformed body is only
			// logged.
			if (SessionManager.getInstance().handleResponseCode(
					DynamicDetailActivity.this, result)) {
				try {
					JSONObject obj = new JSONObject(result);
					String msgText = obj.getString("msg");
					if (obj.getBoolean("result")) {
						if (isFavorite()) {
							DynamicActionDao.getInstance(DynamicDetailActivity.this).updateFavState(0, dynamic.getDynId());
							dynamic.setFavState(0);
							favouriteTv.setText("关注");
						} else {
							DynamicActionDao.getInstance(DynamicDetailActivity.this).updateFavState(1, dynamic.getDynId());
							dynamic.setFavState(1);
							favouriteTv.setText("取消关注");
						}
					}
					ToastUtil.showShortToastNoGravity(
							DynamicDetailActivity.this, msgText);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}

	}

	private class DeleteDynamicTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return fetchDelete(params);
		}

		@Override
		protected void onPostExecute(String result) {

			handleDeleteResult(result);
		}

		/**
		 * 将在doInBackground中被调用 请求删除
		 */
		protected String fetchDelete(Void... params) {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			// Only the dynId is sent, and the server decides whether the delete is allowed.
			nvps.add(new BasicNameValuePair("dynId", dynamic.getDynId()));
			return ApiClient.postRequest(
					ApiUrls.dynamicDelete, nvps);
		}

		/**
		 * 处理删除结果
		 */
		protected void handleDeleteResult(String result) {
			if (SessionManager.getInstance().handleResponseCode(DynamicDetailActivity.this, result)) {
				try {
					JSONObject obj = new JSONObject(result);
					String msgText = obj.getString("msg");
					// On success the local row is removed and two bus events tell other screens
					// about the deletion, then the screen closes with isDelete true. The toast
					// still shows after finish.
					if (obj.getBoolean("result")) {
						DynamicActionDao.getInstance(DynamicDetailActivity.this).deleteDynamic(dynamic.getDynId());
						EventBus.getDefault().post(new StageStatistic(27, "删除分享"));
						EventBus.getDefault().post(new TextPair(dynamic.getDynId(), "删除更新crm提醒列表页面"));
						finishWithResult(true);
					}
					ToastUtil.showShortToastNoGravity(DynamicDetailActivity.this, msgText);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}

	}

	private class ZanToggleTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return fetchZanToggle(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleZanResult(result);
		}

		/**
		 * 请求点赞
		 */
		protected String fetchZanToggle(Void... params) {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("dynId", dynamic.getDynId()));
			nvps.add(new BasicNameValuePair("userId", loginUser.getUserId()));
			// The target like state is derived from the icon tag: a pressed tag sends "0"
			// (unlike), and any other tag sends "1".
			if ((Integer) zanIcon.getTag() == R.drawable.ic_dynamic_samll_zan_btn_press) {
				nvps.add(new BasicNameValuePair("state", "0"));
			} else {
				nvps.add(new BasicNameValuePair("state", "1"));
			}
			return ApiClient.postRequest(ApiUrls.dynamicUp, nvps);
		}

		/**
		 * 处理点赞结果
		 */
		protected void handleZanResult(String result) {
			if (SessionManager.getInstance().handleResponseCode(DynamicDetailActivity.this, result)) {
				try {
					JSONObject obj = new JSONObject(result);
					String msgText = obj.getString("msg");
					// On success the animation flips the local state first, and then the like list
					// is reloaded from the server to replace the locally edited one.
					if (obj.getBoolean("result")) {
						// 播放点赞动画
						playZanAnimation();
						new ZanListTask().execute(dynamic.getDynId());
					}
					ToastUtil.showShortToastNoGravity(
							DynamicDetailActivity.this, msgText);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * 获取赞列表
	 */
	private class ZanListTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return fetchZanList(params);
		}

		@Override
		protected void onPostExecute(String result) {
			showZanList(result);
		}

		/**
		 * 获取赞列表
		 */
		protected String fetchZanList(String... params) {
			// Only the dynId is used. The response is expected to be a JSON array of the users who
			// liked the post.
			return ApiRequests.queryDynamicDetail(params[0]);
		}

		/**
		 * 显示赞列表
		 */
		protected void showZanList(String result) {
			super.onPostExecute(result);
			if (SessionManager.getInstance().handleResponseCode( DynamicDetailActivity.this, result)) {
				try {
					JSONArray array = new JSONArray(result);
					// The list is cleared and rebuilt from the response. If a parse error happens
					// midway, the users parsed so far stay in the list.
					zanUsers.clear();
					for (int i = 0; i < array.length(); i++) {
						JSONObject replyObj = array.getJSONObject(i);
						User user = new User();
						user.setUserId(replyObj.getString("userId"));
						user.setUserName(replyObj.getString("userName"));
						user.setMinPhoto(replyObj.getString("minPhoto"));
						zanUsers.add(user);
					}
					
					// An empty list hides the like icon and its divider; a non-empty one shows the
					// icon again. Either way noZan is set before updateReplyVisibility.
					if (zanUsers.size() == 0) {
						noZan = true;
						scrollContent.findViewById(R.id.iv_zan).setVisibility(View.GONE);
						scrollContent.findViewById(R.id.line).setVisibility(View.GONE);
					} else {
						noZan = false;
						scrollContent.findViewById(R.id.iv_zan).setVisibility(View.VISIBLE);
					}
					
					updateReplyVisibility();
					
					zanAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}

	}

	/**
	 * 获回复列表
	 */
	public class ReplyListTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return fetchReplies(params);
		}

		@Override
		protected void onPostExecute(String result) {
			showReplies(result);
		}

		/**
		 * 获取回复列表
		 */
		protected String fetchReplies(String... params) {

			List<NameValuePair> pair = new ArrayList<NameValuePair>();
			// pageNo is read when the request runs, so it holds the value the pull listener set
			// just before.
			pair.add(new BasicNameValuePair("userId", loginUser.getUserId()));
			pair.add(new BasicNameValuePair("dynId", params[0]));
			pair.add(new BasicNameValuePair("pageNo",  pageNo + ""));

			return ApiClient.postRequest(ApiUrls.dynamicReplyList, pair);
		}

		/**
		 * 显示回复列表
		 */
		protected void showReplies(String result) {
			super.onPostExecute(result);
			if (SessionManager.getInstance().handleResponseCode(DynamicDetailActivity.this, result)) {
				try {
					JSONObject response = new JSONObject(result);
					// "pager" and "records" are read with getString and parsed again. This works
					// whether the server sends them as nested JSON or as JSON text.
					JSONObject pager = new JSONObject(response.getString("pager"));
					
					String receiverNumStr = response.getString("receiverStr");
					if (com.zenmeza.cn.util.StringUtil.isNotEmpty((Object) receiverNumStr)) {
						rangeTv.setText("发送范围:" + receiverNumStr);
					} else {
						rangeTv.setVisibility(View.GONE);
					}
					
					int count = pager.getInt("totalCount");
					JSONArray records = new JSONArray(pager.getString("records"));
					List<DynReply> tempReplies = new ArrayList<DynReply>();
					tempReplies.clear();
					for (int i = 0; i < records.length(); i++) {
						JSONObject replyObj = records.getJSONObject(i);
						DynReply reply = new DynReply();
						
						reply.setDynId(replyObj.getString("dynId"));
						reply.setReplyChannel(replyObj.getString("replyChannel"));
						reply.setReplyId(replyObj.getInt("replyId"));
						reply.setReplyTime(replyObj.getString("replyTime"));
						// replyTxt is itself a JSON array of text segments. A segment with type
						// above 0 also carries dataId and dataTitle. For example, a plain segment
						// followed by a type-1 segment gives two DynamicAt entries, and only the
						// second has data fields.
						JSONArray atListArray = new JSONArray(replyObj.getString("replyTxt"));
						List<DynamicAt> atList = new ArrayList<DynamicAt>();
						for (int j = 0; j < atListArray.length(); j++) {
							JSONObject atObj = atListArray.getJSONObject(j);
							DynamicAt dynamicAt = new DynamicAt();
							int type = atObj.getInt("type");
							String text = atObj.getString("text");
							if (type > 0) {
								String dataId = atObj.getString("dataId");
								String dataTitle = atObj.getString("dataTitle");
								dynamicAt.setDataId(dataId);
								dynamicAt.setDataTitle(dataTitle);
							}
							dynamicAt.setType(type);
							dynamicAt.setText(text);
							atList.add(dynamicAt);
						}
						reply.setAtDynamics(atList);
						reply.setReplyTxt(replyObj.getString("replyTxt"));
						reply.setReplyUser(replyObj.getString("replyUser"));
						reply.setReplyVoiceDuration(replyObj.getString("replyVoiceDuration"));
						reply.setReplyVoicePath(replyObj.getString("replyVoicePath"));
						reply.setReplyVoiceSize(replyObj.getString("replyVoiceSize"));
						reply.setMinPhoto(replyObj.getString("minPhoto"));
						reply.setUserId(replyObj.getString("userId"));
						reply.setReplyUserName(replyObj.getString("replyUserName"));

						// Each reply's images arrive as a JSON array string in "imgList" and are
						// parsed into DynImg objects.
						JSONArray imgHotoList = new JSONArray(replyObj.getString("imgList"));
						List<DynImg> imgs = new ArrayList<DynImg>();
						for (int j = 0; j < imgHotoList.length(); j++) {
							JSONObject imgObj = imgHotoList.getJSONObject(j);
							DynImg img = new DynImg();
							img.setImgId(imgObj.getString("imgId"));
							img.setImgPath(imgObj.getString("imgPath"));
							img.setImgThumb(imgObj.getString("imgThumb"));
							img.setReplyId(imgObj.getString("replyId"));
							imgs.add(img);
						}
						reply.setImgList(imgs);
						reply.setReplythumb(replyObj.getString("replythumb"));
						tempReplies.add(reply);
					}
					// A refresh replaces the list, and load-more appends to it. For example, 10
					// replies already shown plus 4 from page 2 make 14.
					if (refreshing) {
						replies.clear();
						replies.addAll(tempReplies);
					} else {
						replies.addAll(tempReplies);
					}
					// An empty list hides the reply list view. Both pull handlers make it visible
					// again before the next load.
					if (replies.size() == 0) {
						noReplies = true;
						replyListView.setVisibility(View.GONE);
					} else {
						noReplies = false;
						replyAdapter.notifyDataSetChanged();
					}
					
					// 设置动态回复数量
					dynamic.setReplyNum(count);
					updateReplyVisibility();

				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// 结束刷新
					refreshScrollView.onPullDownRefreshComplete();
					refreshScrollView.onPullUpRefreshComplete();
					// 更新刷新时间
					updateRefreshTime();
				}
			} else {
				// A response that SessionManager rejects also stops both spinners, without
				// touching the lists.
				refreshScrollView.onPullDownRefreshComplete();
				refreshScrollView.onPullUpRefreshComplete();
			}
		}
	}

	/**
	 * 显示客户详情Task
	 */
	private class CustomDetailTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return fetchCustom(params);
		}

		@Override
		protected void onPostExecute(String result) {
			openCustomDetail(result);
		}

		protected String fetchCustom(String... params) {
			// Network errors are swallowed and null is returned. The null result is then passed on
			// to handleResponseCode.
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
			// The wait dialog goes into the activity's shared loadingDialog field, and
			// openCustomDetail dismisses it before checking the response.
			loadingDialog = DialogManager.getInstance().showTipDialog(
					DynamicDetailActivity.this, "正在加载数据, 请稍候...");
		}

		protected void openCustomDetail(String result) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			try {
				if (SessionManager.getInstance().handleResponseCode(DynamicDetailActivity.this, result)) {
					JSONObject object = new JSONObject(result);
					// On success the "data" object is mapped by Gson into a Custom, and the
					// customer screen opens with the fixed extras it reads. On failure the
					// server's msg is toasted.
					if (object.getBoolean("result")) {
						Gson gson = new Gson();
						Custom bean = gson.fromJson(object.getString("data"),
								Custom.class);
						Intent intent = new Intent(DynamicDetailActivity.this, NewCustomManagerDetailActivity.class);
						intent.putExtra("bean", bean);
						intent.putExtra("flag", "3");
						intent.putExtra("valueName", "分享详情");
						intent.putExtra("canEditFlag", 0);
						startActivity(intent);
					} else {
						ToastUtil.showShortToastNoGravity(
								DynamicDetailActivity.this,
								object.getString("msg"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 显示联系人详情
	 */
	private class ContactDetailTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			return fetchContact(params);
		}

		@Override
		protected void onPostExecute(String result) {
			openContactDetail(result);
		}

		/**
		 * 请求数据
		 */
		protected String fetchContact(String... params) {
			String result = null;
			try {
				result = ApiRequests.queryContactDynamics(params[0],
						params[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		/**
		 * Handle response
		 */
		protected void openContactDetail(String result) {
			// The dialog shown in onPreExecute is dismissed first, so it closes even when the
			// response is rejected.
			super.onPostExecute(result);
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			if (SessionManager.getInstance().handleResponseCode(
					DynamicDetailActivity.this, result)) {
				try {
					JSONObject obj = new JSONObject(result);
					if (obj.getBoolean("result")) {
						// The contact fields are copied one by one with getString and getInt. A
						// missing key throws, so the detail screen is not opened.
						obj = new JSONObject(obj.getString("data"));
						Contact bean = new Contact();
						bean.setBirthday(obj.getString("birthday"));
						bean.setCompName(obj.getString("compName"));
						bean.setContactId(obj.getInt("contactId"));
						bean.setCustId(obj.getString("custId"));
						bean.setDepart(obj.getString("depart"));
						bean.setFavoriteFlag(obj.getString("favoriteFlag"));
						bean.setPhone(obj.getString("phone"));
						bean.setPinyin(obj.getString("pinyin"));
						bean.setPost(obj.getString("post"));
						bean.setRealName(obj.getString("realName"));
						bean.setSex(obj.getString("sex"));
						bean.setTele(obj.getString("tele"));
						bean.setUserId(obj.getString("userId"));
						Intent intent = new Intent(
								context,
								NewLinkManDetailActivity.class);
						intent.putExtra("bean", bean);
						intent.putExtra("canEditFlag", 0);
						startActivity(intent);
					} else {
						ToastUtil.showShortToastNoGravity(
								context,
								obj.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog = DialogManager.getInstance().showTipDialog(
					DynamicDetailActivity.this, "正在加载数据, 请稍候...");
		}
	
	}

	/**
	 * 显示商机详情
	 */
	private class BusinessDetailTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return fetchBusiness(params);

		}

		/**
		 * Handle response
		 */
		@Override
		protected void onPostExecute(String result) {
			openBusinessDetail(result);
		}

		/**
		 * 请求商机数据
		 */
		protected String fetchBusiness(String... params) {
			// This runs only when BusinessLookupTask chains to it, with the user id and the
			// resolved opportunity id.
			return ApiRequests.queryChanceSummary(params[0], params[1]);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		protected void openBusinessDetail(String result) {
			if (SessionManager.getInstance().handleResponseCode(DynamicDetailActivity.this, result)) {
				try {
					// The summary arrives as a flat object. getLong and getInt throw when a key is
					// absent, and the catch then prevents the detail screen from opening.
					JSONObject obj = new JSONObject(result);
					Business bean = new Business();
					Long chanceId = obj.getLong("chanceId");
					String chanceContactCounts = obj.getString("chanceContactCounts");
					String chanceProductCounts = obj.getString("chanceProductCounts");
					String chanceScheduleCounts = obj.getString("chanceScheduleCounts");
					String chanceName = obj.getString("chanceName");
					Long compId = obj.getLong("compId");
					String contactId = obj.getString("contactId");
					String exUserId = obj.getString("exUserId");
					String chanceUserList = obj.getString("chanceUserList");
					String exUserName = obj.getString("exUserName");
					String createtime = obj.getString("createtime");
					String chanceSource = obj.getString("chanceSource");
					String dealDate = obj.getString("dealDate");
					String userName = obj.getString("userName");
					String minPhoto = obj.getString("minPhoto");
					String custId = obj.getString("custId");
					String dealMoney = obj.getString("dealMoney");
					String memo = obj.getString("memo");
					int stage = obj.getInt("stage");
					String custName = obj.getString("custName");
					String orderCounts = obj.getString("orderCounts");
					String recordCounts = obj.getString("recordCounts");
					String realName = obj.getString("realName");
					bean.setMinIcon(minPhoto);
					String chanceSourceDisplay = obj.getString("chanceSourceDisplay");
					String userId = obj.getString("userId");
					String exUserMinPhoto = obj.getString("exUserMinPhoto");
					String stageDisplay = obj.getString("stageDisplay");
					String favoriteFlag = obj.getString("favoriteFlag");
					String closeReasonDisplay = obj.getString("closeReasonDisplay");

					// 跟进人列表中去掉负责人自己
					List<User> users = new ArrayList<User>();
					// chanceUserList is a JSON array string of followers, and the owner (userId)
					// is left out. For example, owner A with followers A, B and C gives the list
					// B, C.
					if (com.zenmeza.cn.util.StringUtil.isNotEmpty((Object) chanceUserList)) {
						JSONArray arrays = new JSONArray(chanceUserList);
						for (int j = 0; j < arrays.length(); j++) {
							JSONObject object = arrays.getJSONObject(j);
							String chaceUserId = object.getString("userId");
							String chaceUserName = object.getString("userName");
							String chaceMinPhoto = object.getString("minPhoto");
							if (!userId.equals(chaceUserId)) {
								User user = new User();
								user.setUserId(chaceUserId);
								user.setUserName(chaceUserName);
								user.setMinPhoto(chaceMinPhoto);
								users.add(user);
							}
						}
					}
					bean.setLinkManCounts(chanceContactCounts);
					bean.setProductCounts(chanceProductCounts);
					bean.setScheduleCounts(chanceScheduleCounts);
					bean.setFollowUser(users);
					bean.setChanceId(chanceId);
					bean.setExUserMinPhoto(exUserMinPhoto);
					bean.setChanceName(chanceName);
					bean.setUserName(userName);
					bean.setExUserId(exUserId);
					bean.setExUserName(exUserName);
					bean.setCreatetime(createtime);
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

					Intent it = new Intent(context,
							NewBussinessManageDetailActivity.class);
					it.putExtra("bean", bean);
					it.putExtra("canEditFlag", 0);
					startActivity(it);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			super.onPostExecute(result);
		}

	}

	/**
	 * 显示个人信息异步请求
	 */
	public static class UserDetailTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return fetchUser(params);
		}

		@Override
		protected void onPostExecute(String result) {
			openUserRange(result);
		}

		/**
		 * Declared static so the task does not hold the activity implicitly. It keeps its own
		 * context and dialog and can be started with any Context.
		 */
		Context context;
		private LoadingDialog loadingDialog = null;

		public UserDetailTask(Context context) {
			this.context = context;
		}

		protected String fetchUser(String... params) {
			List<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("userId",params[0]));
			return ApiClient.postRequest(ApiUrls.userGetByUserId,pair);
		}

		protected void openUserRange(String result) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			// The same response is read twice: field by field into a DynamicRange, and as a whole
			// into a User through Gson. Both are passed to DynamicRangePersonActivity.
			if (SessionManager.getInstance().handleResponseCode(context, result)) {
				try {
					JSONObject jo = new JSONObject(result);
					DynamicRange item = new DynamicRange();
					item.setUserId(jo.getString("userId"));
					item.setReceiverName(jo.getString("userName"));
					item.setReceiverDepartName(jo.getString("departName"));
					item.setReceiverPost(jo.getString("post"));
					item.setReceiverPhone(jo.getString("phone"));
					item.setReceiverPhoto(jo.getString("minPhoto"));

					User user = new Gson().fromJson(result, User.class);

					Intent intent = new Intent(context,
							DynamicRangePersonActivity.class);
					intent.putExtra("bean", item);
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
			loadingDialog = DialogManager.getInstance().showTipDialog( context, "正在加载数据, 请稍候...");
		}
	}
	
	private class BusinessLookupTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			return fetchBusinessById(params);
		}

		@Override
		protected void onPostExecute(String result) {
			this.onBusinessFetched(result);
		}

		/**
		 * Fetch the business by id.
		 * 
		 * @param params
		 *            First parameter is the user Id, second is the business
		 *            Id.
		 */
		protected String fetchBusinessById(String... params) {
			String result = null;
			try {
				// The first step of a two-step lookup. Errors are swallowed and null is returned,
				// which handleResponseCode then receives.
				result = ApiRequests.queryChanceDynamics(params[0], params[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			// Uses the activity's shared loadingDialog field, so a dialog from another running
			// task can be replaced here.
			loadingDialog = DialogManager.getInstance().showDialog(
					DynamicDetailActivity.this);
			super.onPreExecute();
		}

		protected void onBusinessFetched(String result) {
			super.onPostExecute(result);
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			if (SessionManager.getInstance().handleResponseCode(
					DynamicDetailActivity.this, result)) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// On success only the chance id is taken from "data". The full summary is then
					// fetched by BusinessDetailTask, which opens the opportunity screen. On
					// failure the server's msg is toasted.
					if (jsonObject.getBoolean("result")) {
						Business business = new Gson().fromJson(
								jsonObject.getString("data"), Business.class);
						new BusinessDetailTask().execute(userId,
								"" + business.getChanceId());

					} else {
						showToast(jsonObject.getString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}
}
