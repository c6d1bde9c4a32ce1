/*
 * Binds a list of feed posts ("dynamics") into list rows and wires every tap on a row to a detail
 * screen, dialog or network task. getView reuses or inflates a row and sets the header, text and
 * links. It then picks one of eight per-type layouts (forward, share, opportunity, customer,
 * knowledge, contact, visit, work report) and calls bindDynamicExtras to fill pictures, voice,
 * location, attachments and related records. A like tap runs ZanTask, which posts the new state
 * and, on success, animateZan flips the count and saves it locally; the icon's view tag carries
 * the current like state between these steps. An avatar tap runs UserLoadTask to fetch a profile,
 * and a link tap opens a confirm dialog through showActionDialog.
 */
package com.zenmeza.cn.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zenmeza.cn.MainApplication;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.MyLocationActivity;
import com.zenmeza.cn.activity.common.NetPicShowActivity;
import com.zenmeza.cn.activity.common.NewFileViewerActivity;
import com.zenmeza.cn.activity.common.VoicePlayActivity;
import com.zenmeza.cn.activity.dynamic.DynamicDetailActivity;
import com.zenmeza.cn.activity.dynamic.DynamicForwardActivity;
import com.zenmeza.cn.activity.dynamic.DynamicRangePersonActivity;
import com.zenmeza.cn.activity.dynamic.DynamicUtil;
import com.zenmeza.cn.activity.dynamic.WorkReportDynamicDetailActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.database.DynamicActionDao;
import com.zenmeza.cn.dialog.CommentDialog;
import com.zenmeza.cn.dialog.ConfirmDialog;
import com.zenmeza.cn.dialog.DynFileSearchDialog;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.dialog.ReplyDialog;
import com.zenmeza.cn.emoji.EmojiTextView;
import com.zenmeza.cn.entity.Business;
import com.zenmeza.cn.entity.Contact;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.entity.DynFile;
import com.zenmeza.cn.entity.DynImg;
import com.zenmeza.cn.entity.Dynamic;
import com.zenmeza.cn.entity.DynamicRange;
import com.zenmeza.cn.entity.Knowledge;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.widget.VoiceFileView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The NewApi lint check is suppressed for the whole adapter. The list is held by reference and
 * rows are recycled, so every view whose visibility or text depends on the post must be set on
 * each bind.
 */
@SuppressLint("NewApi")
public class DynamicListAdapter extends BaseAdapter {
    /**
     * Read once at construction and compared with the work report's marker id, so the review bar
     * appears only for the logged-in reviewer.
     */
    User currentUser;
    /**
     * Shared with the caller, not copied: changes the caller makes to this list show up after
     * notifyDataSetChanged, because getCount and getItem read it directly.
     */
    private List<Dynamic> dynamics;
    private Activity activity;

    /**
     * Each of the two dialog fields holds one dialog for the whole list. It is reused only when it
     * was built for the same Dynamic instance (compared by reference); otherwise the field is
     * replaced with a new dialog.
     */
    CommentDialog commentDialog;
    ReplyDialog replyDialog;
    /**
     * Created lazily on the first attachment tap and reused for every later post.
     */
    private DynFileSearchDialog dynFileDialog;

    /**
     * The activity is the host for every startActivity, startActivityForResult and dialog in this
     * adapter. Detail screens are opened with request code 1, so the host receives their results
     * in onActivityResult.
     */
    public DynamicListAdapter(Activity activity, List<Dynamic> dynamics) {
        this.activity = activity;
        this.dynamics = dynamics;
        currentUser = UserCache.getUser(activity);
    }

    @Override
    public int getCount() {
        // Reads the live list size on each call, so an empty list gives zero rows and no getView
        // calls.
        return this.dynamics.size();
    }

    @Override
    public Object getItem(int i) {
        return this.dynamics.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are stable only while the list order is
        // unchanged.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder2 viewHolder;
        // A null convertView means no recycled row is available, so a row is inflated and every
        // child view is looked up once and cached in a holder stored as the view's tag.
        if (view == null) {
            viewHolder = new ViewHolder2();
            // Inflated without a parent, so layout parameters on the item layout's root are not
            // applied against the list.
            view = activity.getLayoutInflater().inflate(
                    R.layout.item_dynamic_list, null);
            viewHolder.userHead = (ImageView) view
                    .findViewById(R.id.ic_userHead);
            viewHolder.userName = (TextView) view
                    .findViewById(R.id.item_dynamic_list_user);
            viewHolder.time = (TextView) view
                    .findViewById(R.id.item_dynamic_list_time);
            viewHolder.from = (TextView) view
                    .findViewById(R.id.item_dynamic_list_from);
            viewHolder.content = (EmojiTextView) view
                    .findViewById(R.id.item_dynamic_list_content);
            viewHolder.picLayout = (FrameLayout) view
                    .findViewById(R.id.fl_item_dynamic_list_pic);
            viewHolder.locationLayout = (FrameLayout) view
                    .findViewById(R.id.fl_item_dynamic_list_ltlayout);
            viewHolder.attachmentLayout = (FrameLayout) view
                    .findViewById(R.id.fl_item_dynamic_list_attachment);
            viewHolder.voice = (VoiceFileView) view
                    .findViewById(R.id.item_dynamic_list_voicelayout);
            viewHolder.locationBar = (LinearLayout) view
                    .findViewById(R.id.ll_dynamic_list_location);
            viewHolder.locationAddr = (TextView) view
                    .findViewById(R.id.item_dynamic_list_locationaddr);
            viewHolder.picNum = (TextView) view
                    .findViewById(R.id.item_dynamic_list_picnum);
            viewHolder.attachmentNum = (TextView) view
                    .findViewById(R.id.item_dynamic_attachment_num);
            viewHolder.pic = (ImageView) view
                    .findViewById(R.id.item_dynamic_list_pic);
            viewHolder.customValue = (TextView) view
                    .findViewById(R.id.tv_item_dynamic_list_custom_value);
            viewHolder.contactValue = (TextView) view
                    .findViewById(R.id.tv_item_dynamic_list_contact_value);
            viewHolder.chanceValue = (TextView) view
                    .findViewById(R.id.tv_item_dynamic_list_chance_value);

            viewHolder.type = (TextView) view
                    .findViewById(R.id.tv_item_dynamic_type);
            viewHolder.replyBar = (LinearLayout) view
                    .findViewById(R.id.ll_item_reply);
            viewHolder.zanBar = (LinearLayout) view
                    .findViewById(R.id.ll_item_zan);
            viewHolder.annoBar = (LinearLayout) view
                    .findViewById(R.id.ll_item_anno);
            viewHolder.replyCount = (TextView) view
                    .findViewById(R.id.item_dynamic_reply);
            viewHolder.zanNum = (TextView) view
                    .findViewById(R.id.item_dynamic_zannum);
            viewHolder.annoNum = (TextView) view
                    .findViewById(R.id.item_dynamic_annonum);
            viewHolder.zanIcon = (ImageView) view.findViewById(R.id.item_iv_zan);

            viewHolder.annoLine = (ImageView) view.findViewById(R.id.item_iv_annotion_line);
            viewHolder.annoIcon = (ImageView) view.findViewById(R.id.item_iv_anno);

            viewHolder.forwardBar = (LinearLayout) view
                    .findViewById(R.id.ll_item_forward);
            viewHolder.forwardLine = (ImageView) view.findViewById(R.id.item_iv_forward_line);

            viewHolder.forwardContainer = (LinearLayout) view
                    .findViewById(R.id.ll_forward);
            viewHolder.deleteForward = (LinearLayout) view
                    .findViewById(R.id.delete_forward);

            viewHolder.forwardUser = (TextView) view
                    .findViewById(R.id.item_dynamic_list_forward_user);
            viewHolder.forwardContent = (EmojiTextView) view
                    .findViewById(R.id.item_dynamic_list_forward_content);
            viewHolder.myDynamic = (LinearLayout) view
                    .findViewById(R.id.ll_mydynamic);
            viewHolder.businessLayout = (LinearLayout) view.findViewById(R.id.business_layout);
            viewHolder.businessName = (TextView) view.findViewById(R.id.business_name);
            viewHolder.workReportDec = (TextView) view.findViewById(R.id.work_report_dec);
            viewHolder.businessLine = (ImageView) view.findViewById(R.id.business_line);
            viewHolder.recordType = (TextView) view.findViewById(R.id.tv_item_dynamic_list_record_type);
            viewHolder.annoNumTv = (TextView) view.findViewById(R.id.item_dynamic_annonum_tv);
            viewHolder.workReportAnno = (TextView) view.findViewById(R.id.work_report_anno);
            viewHolder.followTimeLayout = (LinearLayout) view.findViewById(R.id.follow_time_layout);
            viewHolder.followTv = (TextView) view.findViewById(R.id.tv_follow);

            // The holder is stored on the row so the else branch can read back the cached child
            // views instead of calling findViewById again.
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder2) view.getTag();
        }

        // Every bind step below runs inside one try block. An exception such as a null field on
        // the post stops binding partway, prints the trace, and the row is still returned with
        // whatever was set so far.
        try {
            final Dynamic dynamic = this.dynamics.get(i);
            final Dynamic refDynamic = dynamic.getRefDynamic();
            viewHolder.userName.setText(dynamic.getCreateUserName());

            // The stored face path is turned into a full URL by the app's URL builder before the
            // head image loads.
            ImageLoaderHelper.loadHeadImage(activity, AppConstants.ApiUrlBuilder.buildApiUrl(dynamic.getCreateUserFace()), viewHolder.userHead);
            viewHolder.userHead.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // On the person page itself, tapping a head opens the picture full screen.
                    // Anywhere else it fetches that user's profile with UserLoadTask, which then
                    // opens the person page.
                    if (activity != null && activity instanceof DynamicRangePersonActivity) {
                        NetPicShowActivity.startSingle(activity, dynamic.getCreateUserFace());
                    } else {
                        new UserLoadTask(activity).execute(dynamic.getCreateUserId());
                    }
                }
            });

            // The server's time string is formatted relative to now.
            viewHolder.time.setText(DateUtils.formatTimeAgoFromString(dynamic
                    .getCreateTime()));

            viewHolder.from.setText("来自" + dynamic.getChannel()); // 来源：XXX

            // @后面的内容处理
            SpannableStringBuilder content = DynamicUtil.buildAtSpannable(
                    activity, dynamic.getAtDynamics());
            // toString drops any spans the builder produced, so the view first receives plain
            // trimmed text.
            String temp = content.toString().trim();
            viewHolder.content.setText(temp);

            // 将链接替换为自定义的可点击样式
            CharSequence sText = viewHolder.content.getText();
            // URL spans can exist only if the view holds its text as a Spannable, for example
            // after link detection. Each URL span is swapped for a LinkSpan so tapping a link goes
            // through the confirm dialog instead of opening straight away.
            if (sText instanceof Spannable) {
                int end = sText.length();
                Spannable sp = (Spannable) viewHolder.content.getText();
                URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                SpannableStringBuilder style = new SpannableStringBuilder(sText);
                // clearSpans strips every span from the copy, not only URL spans, so only the
                // LinkSpans added next remain.
                style.clearSpans();
                for (URLSpan url : urls) {
                    LinkSpan myURLSpan = new LinkSpan(url.getURL());
                    // Each LinkSpan covers exactly the range of the URL span it replaces.
                    // EXCLUSIVE_INCLUSIVE makes text inserted at the span's end extend the link.
                    style.setSpan(myURLSpan, sp.getSpanStart(url),
                            sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                viewHolder.content.setText(style);
            }

            // Hidden before the type chain so that only the work-report branch, and only for its
            // reviewer, can show the review bar.
            viewHolder.annoBar.setVisibility(View.GONE);
            viewHolder.annoLine.setVisibility(View.GONE);
            // XXX转发了XXX的动态
            if (2 == dynamic.getType()) {
                // Both checks go through StringUtil.isNotEmpty. Without both values the else
                // branch hides the quoted author and text.
                if (refDynamic != null && StringUtil.isNotEmpty((Object) refDynamic.getContent()) && StringUtil.isNotEmpty((Object) refDynamic.getCreateUserName())) {
                    viewHolder.type.setText("转发");
                    viewHolder.forwardUser.setVisibility(View.VISIBLE);
                    viewHolder.forwardContent.setVisibility(View.VISIBLE);
                    viewHolder.forwardBar.setVisibility(View.GONE);
                    viewHolder.forwardLine.setVisibility(View.GONE);
                    viewHolder.businessName.setVisibility(View.GONE);
                    viewHolder.businessLine.setVisibility(View.GONE);
                    viewHolder.workReportDec.setVisibility(View.GONE);
                    viewHolder.workReportAnno.setVisibility(View.GONE);

                    viewHolder.forwardContainer
                            .setBackgroundResource(R.drawable.iv_dynamic_forward_bg);// forwardContainer：我的动态的转发item的背景容器

                    // Shows the original post's author and its text, rebuilt with @-mention spans,
                    // not the forwarder's own text.
                    viewHolder.forwardUser.setText(refDynamic.getCreateUserName());//forwardUser被转发动态的发布人
                    viewHolder.forwardContent.setText(DynamicUtil
                            .buildAtSpannable(activity,
                                    refDynamic.getAtDynamics()));//forwardContent：被转发的动态内容

                    // The review bar is reset before the type chain. Only the type-specific
                    // fields above are reset here.
                    bindDynamicExtras(i, viewHolder, refDynamic);
                } else {
                    // Forward without a usable original: the quoted author and text are hidden.
                    // The extras use the original post when it exists, even with empty content,
                    // and fall back to the forwarding post.
                    viewHolder.type.setText("转发");
                    viewHolder.forwardUser.setVisibility(View.GONE);
                    viewHolder.forwardContent.setVisibility(View.GONE);
                    viewHolder.forwardBar.setVisibility(View.GONE);
                    viewHolder.forwardLine.setVisibility(View.GONE);
                    viewHolder.workReportDec.setVisibility(View.GONE);
                    viewHolder.workReportAnno.setVisibility(View.GONE);
                    bindDynamicExtras(i, viewHolder, refDynamic != null ? refDynamic : dynamic);
                }
            } else if (1 == dynamic.getType()) {
                if (dynamic != null) {
                    viewHolder.type.setText("分享");
                    viewHolder.forwardUser.setVisibility(View.GONE);
                    viewHolder.forwardContent.setVisibility(View.GONE);
                    viewHolder.businessName.setVisibility(View.GONE);
                    viewHolder.businessLine.setVisibility(View.GONE);
                    // forwardBar leads to DynamicForwardActivity through the click listener set
                    // further down.
                    viewHolder.forwardBar.setVisibility(View.VISIBLE);
                    viewHolder.forwardLine.setVisibility(View.VISIBLE);
                    viewHolder.annoBar.setVisibility(View.GONE);
                    viewHolder.annoLine.setVisibility(View.GONE);
                    viewHolder.workReportDec.setVisibility(View.GONE);
                    viewHolder.workReportAnno.setVisibility(View.GONE);
                    viewHolder.forwardContainer
                            .setBackgroundResource(R.drawable.ic_list_item_session_bg_normal);
                    bindDynamicExtras(i, viewHolder, dynamic);
                }
            } else if (3 == dynamic.getType()) {//商机处理
                if (dynamic != null) {
                    viewHolder.type.setText("商机记录");
                    viewHolder.forwardUser.setVisibility(View.GONE);
                    viewHolder.forwardContent.setVisibility(View.GONE);
                    // Business name visibility set here is provisional. bindDynamicExtras always
                    // sets it again from the related opportunity list, so the name shows only when
                    // that list is non-empty.
                    viewHolder.businessName.setVisibility(View.VISIBLE);
                    viewHolder.businessLine.setVisibility(View.VISIBLE);
                    viewHolder.forwardBar.setVisibility(View.GONE);
                    viewHolder.forwardLine.setVisibility(View.GONE);
                    viewHolder.annoBar.setVisibility(View.GONE);
                    viewHolder.annoLine.setVisibility(View.GONE);
                    viewHolder.workReportAnno.setVisibility(View.GONE);
                    viewHolder.workReportDec.setVisibility(View.GONE);
                    viewHolder.forwardContainer
                            .setBackgroundResource(R.drawable.ic_list_item_session_bg_normal);
                    bindDynamicExtras(i, viewHolder, dynamic);
                }
            } else if (7 == dynamic.getType()) {//客户记录
                if (dynamic != null) {
                    viewHolder.type.setText("客户记录");
                    viewHolder.forwardUser.setVisibility(View.GONE);
                    viewHolder.forwardContent.setVisibility(View.GONE);
                    viewHolder.businessName.setVisibility(View.VISIBLE);
                    viewHolder.businessLine.setVisibility(View.VISIBLE);
                    viewHolder.forwardBar.setVisibility(View.GONE);
                    viewHolder.forwardLine.setVisibility(View.GONE);
                    viewHolder.annoBar.setVisibility(View.GONE);
                    viewHolder.annoLine.setVisibility(View.GONE);
                    viewHolder.workReportAnno.setVisibility(View.GONE);
                    viewHolder.workReportDec.setVisibility(View.GONE);

                    viewHolder.forwardContainer
                            .setBackgroundResource(R.drawable.ic_list_item_session_bg_normal);
                    bindDynamicExtras(i, viewHolder, dynamic);
                }
            } else if (4 == dynamic.getType()) {//知识库
                if (dynamic != null) {
                    viewHolder.type.setText("知识库");
                    viewHolder.forwardUser.setVisibility(View.GONE);
                    viewHolder.forwardContent.setVisibility(View.GONE);
                    viewHolder.businessName.setVisibility(View.GONE);
                    viewHolder.businessLine.setVisibility(View.GONE);
                    viewHolder.forwardBar.setVisibility(View.GONE);
                    viewHolder.forwardLine.setVisibility(View.GONE);
                    viewHolder.annoBar.setVisibility(View.GONE);
                    viewHolder.annoLine.setVisibility(View.GONE);
                    viewHolder.workReportAnno.setVisibility(View.GONE);
                    viewHolder.workReportDec.setVisibility(View.GONE);

                    viewHolder.forwardContainer
                            .setBackgroundResource(R.drawable.ic_list_item_session_bg_normal);
                    bindDynamicExtras(i, viewHolder, dynamic);
                }
            } else if (5 == dynamic.getType()) {
                if (dynamic != null) {  //联系人记录
                    viewHolder.type.setText("联系人记录");
                    viewHolder.forwardUser.setVisibility(View.GONE);
                    viewHolder.forwardContent.setVisibility(View.GONE);
                    viewHolder.businessName.setVisibility(View.GONE);
                    viewHolder.businessLine.setVisibility(View.GONE);
                    viewHolder.forwardBar.setVisibility(View.GONE);
                    viewHolder.forwardLine.setVisibility(View.GONE);
                    viewHolder.annoBar.setVisibility(View.GONE);
                    viewHolder.annoLine.setVisibility(View.GONE);
                    viewHolder.workReportDec.setVisibility(View.GONE);
                    viewHolder.workReportAnno.setVisibility(View.GONE);

                    viewHolder.forwardContainer
                            .setBackgroundResource(R.drawable.ic_list_item_session_bg_normal);
                    bindDynamicExtras(i, viewHolder, dynamic);
                }
            } else if (6 == dynamic.getType()) {//拜访
                if (dynamic != null) {
                    viewHolder.type.setText("拜访总结");
                    viewHolder.forwardUser.setVisibility(View.GONE);
                    viewHolder.forwardContent.setVisibility(View.GONE);
                    viewHolder.businessName.setVisibility(View.GONE);
                    viewHolder.businessLine.setVisibility(View.GONE);
                    viewHolder.forwardBar.setVisibility(View.GONE);
                    viewHolder.forwardLine.setVisibility(View.GONE);
                    viewHolder.annoBar.setVisibility(View.GONE);
                    viewHolder.annoLine.setVisibility(View.GONE);
                    viewHolder.workReportDec.setVisibility(View.GONE);
                    viewHolder.workReportAnno.setVisibility(View.GONE);
                    viewHolder.forwardContainer
                            .setBackgroundResource(R.drawable.ic_list_item_session_bg_normal);
                    bindDynamicExtras(i, viewHolder, dynamic);

                }
            } else if (8 == dynamic.getType()) {//工作报告
                // Type 8 is a work report. Its label combines report period (workType 1, 2, 3) and
                // review state (status 2 pending, 3 reviewed). It is set only when marker info is
                // present and both values are in those ranges.
                if (dynamic != null) {
                    viewHolder.forwardUser.setVisibility(View.GONE);
                    viewHolder.forwardContent.setVisibility(View.GONE);
                    viewHolder.businessName.setVisibility(View.GONE);
                    viewHolder.businessLine.setVisibility(View.GONE);
                    viewHolder.forwardBar.setVisibility(View.GONE);
                    viewHolder.forwardLine.setVisibility(View.GONE);
                    viewHolder.workReportDec.setVisibility(View.VISIBLE);
                    viewHolder.workReportAnno.setVisibility(View.VISIBLE);
                    // Marker info carries the reviewer id, name, review status and report period.
                    // Without it, neither the review bar nor the review texts are updated.
                    if (dynamic.getMarkerInfoEnty() != null) {
                        // The current user's id is parsed to a long and compared with the marker
                        // id, so only the assigned reviewer sees the review bar and can open the
                        // comment dialog from it.
                        if (dynamic.getMarkerInfoEnty().marker == StringUtil.parseLongSafe(currentUser.getUserId())) {
                            viewHolder.annoBar.setVisibility(View.VISIBLE);
                            viewHolder.annoLine.setVisibility(View.VISIBLE);

                        } else {
                            viewHolder.annoBar.setVisibility(View.GONE);
                            viewHolder.annoLine.setVisibility(View.GONE);
                        }
                        // Status 3 shows the selected star and the reviewed wording. Status 2
                        // shows the review icon and the review prompt. Any other status leaves the
                        // icon and text as they were.
                        if (dynamic.getMarkerInfoEnty().status == 3) {
                            viewHolder.annoNumTv.setText("已批阅");
                            viewHolder.annoIcon.setImageResource(R.drawable.ic_dynamic_samll_star_select);
                            if (dynamic.getMarkerInfoEnty().workType == 1) {
                                viewHolder.type.setText("日报-已批阅");
                            } else if (dynamic.getMarkerInfoEnty().workType == 2) {
                                viewHolder.type.setText("周报-已批阅");
                            } else if (dynamic.getMarkerInfoEnty().workType == 3) {
                                viewHolder.type.setText("月报-已批阅");
                            }
                        } else if (dynamic.getMarkerInfoEnty().status == 2) {
                            viewHolder.annoNumTv.setText("批阅");
                            viewHolder.annoIcon.setImageResource(R.drawable.ic_dynamic_samll_dp);
                            if (dynamic.getMarkerInfoEnty().workType == 1) {
                                viewHolder.type.setText("日报-待批阅");
                            } else if (dynamic.getMarkerInfoEnty().workType == 2) {
                                viewHolder.type.setText("周报-待批阅");
                            } else if (dynamic.getMarkerInfoEnty().workType == 3) {
                                viewHolder.type.setText("月报-待批阅");
                            }
                        }
                        // The reviewer's name is placed into a fixed sentence stating who reviews
                        // the report.
                        viewHolder.workReportAnno.setText("该工作报告由" + dynamic.getMarkerInfoEnty().markerName + "批阅。");

                        // The report's period display text, followed by a colon, heads the
                        // description line. It is only set when the report object exists.
                        if (dynamic.getDynWorkReport() != null) {
                            viewHolder.workReportDec.setText(dynamic.getDynWorkReport().timeDisplay + ":");
                        }
                    }

                    viewHolder.forwardContainer
                            .setBackgroundResource(R.drawable.ic_list_item_session_bg_normal);
                    bindDynamicExtras(i, viewHolder, dynamic);
                }
            }

            // Reply and like counts are written only when StringUtil.isNotEmpty accepts the value.
            // Otherwise the text from the previous post bound to this recycled row remains.
            if (StringUtil.isNotEmpty(dynamic.getReplyNum()))
                viewHolder.replyCount.setText("回复 " + dynamic.getReplyNum());

            if (StringUtil.isNotEmpty(dynamic.getUpNum()))
                viewHolder.zanNum.setText(dynamic.getUpNum() + "");

            // Forwards get two targets: the row body opens the forwarding post, and the quoted
            // container opens the original.
            if (2 == dynamic.getType()) {
                viewHolder.myDynamic.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (8 == dynamic.getType()) {
                            Intent intent = new Intent(activity, WorkReportDynamicDetailActivity.class);
                            intent.putExtra("bean", dynamic);
                            activity.startActivityForResult(intent, 1);
                        } else {
                            Intent intent = new Intent(activity,
                                    DynamicDetailActivity.class);
                            intent.putExtra("bean", dynamic);
                            activity.startActivityForResult(intent, 1);
                        }
                    }
                });
                // An original with state 0 counts as deleted. The quoted container is then swapped
                // for the deleted placeholder, and tapping the container shows a toast.
                if (refDynamic != null && refDynamic.getState() != 0) {
                    viewHolder.forwardContainer.setVisibility(View.VISIBLE);
                    viewHolder.deleteForward.setVisibility(View.GONE);
                } else {
                    viewHolder.forwardContainer.setVisibility(View.GONE);
                    viewHolder.deleteForward.setVisibility(View.VISIBLE);
                }
                // The listener re-checks the same state captured at bind time. It opens the
                // original, not the forward, in the detail screen.
                viewHolder.forwardContainer.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (refDynamic != null && refDynamic.getState() != 0) {
                            Intent intent = new Intent(activity,
                                    DynamicDetailActivity.class);
                            intent.putExtra("bean", refDynamic);
                            activity.startActivityForResult(intent, 1);
                        } else {
                            ToastUtil.showToast("原分享已删除");
                        }
                    }
                });
            } else {
                // For every non-forward type, the container is always visible and opens the post
                // itself, while the row body opens the work-report detail for type 8 and the
                // general detail otherwise.
                viewHolder.forwardContainer.setVisibility(View.VISIBLE);
                viewHolder.deleteForward.setVisibility(View.GONE);
                // Type 8 posts need their own detail screen. Both screens receive the post as the
                // "bean" extra and report back under request code 1.
                viewHolder.myDynamic.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (8 == dynamic.getType()) {
                            Intent intent = new Intent(activity, WorkReportDynamicDetailActivity.class);
                            intent.putExtra("bean", dynamic);
                            activity.startActivityForResult(intent, 1);
                        } else {
                            Intent intent = new Intent(activity,
                                    DynamicDetailActivity.class);
                            intent.putExtra("bean", dynamic);
                            activity.startActivityForResult(intent, 1);
                        }
                    }
                });
                // The container here opens the general detail screen for every type, including
                // work reports.
                viewHolder.forwardContainer.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity,
                                DynamicDetailActivity.class);
                        intent.putExtra("bean", dynamic);
                        activity.startActivityForResult(intent, 1);
                    }
                });
            }


            // With existing replies, the reply bar opens the detail screen so the thread is
            // visible. With zero replies it opens the quick reply dialog instead.
            viewHolder.replyBar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getReplyNum is compared as a number here. Zero and negative counts both take
                    // the dialog path.
                    if (dynamic.getReplyNum() > 0) {
                        Intent intent = new Intent(activity,
                                DynamicDetailActivity.class);
                        intent.putExtra("bean", dynamic);
                        activity.startActivityForResult(intent, 1);
                    } else {
                        // Keeps a partly typed reply when the same post is tapped again. Tapping a
                        // different post replaces the dialog and its contents.
                        if (replyDialog != null && replyDialog.getDynamic() == dynamic) {
                            replyDialog.show();
                        } else {
                            replyDialog = new ReplyDialog(activity, dynamic, R.style.popup_dialog_style);
                            replyDialog.show();
                        }

                    }
                }
            });
//forwardBar：转发的主容器，
            viewHolder.forwardBar.setOnClickListener(new OnClickListener() {
                // Opens the forward composer for this post. startActivity is used, so no result
                // comes back to the host.
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity,
                            DynamicForwardActivity.class);
                    intent.putExtra("bean", dynamic);
                    activity.startActivity(intent);
                }
            });

            // An upState of "1" means the current user has liked the post, and the pressed icon is
            // shown. Any other value, including null, shows the normal icon.
            if ("1".equals(dynamic.getUpState())) {
                viewHolder.zanIcon
                        .setImageResource(R.drawable.ic_dynamic_samll_zan_btn_press);
            } else {
                viewHolder.zanIcon
                        .setImageResource(R.drawable.ic_dynamic_samll_zan_btn_normal);
            }

            // The views are captured in finals for the listener. Tapping this row later still
            // targets these same views, which after recycling may show another post.
            final ImageView zanIconView = viewHolder.zanIcon;
            final TextView zanCountView = viewHolder.zanNum;
            // The tag records the like state as a drawable id. ZanTask reads it to choose the
            // request state, and animateZan reads and flips it, so it must be set before any tap
            // is handled.
            if ("1".equals(dynamic.getUpState())) {
                zanIconView.setTag(R.drawable.ic_dynamic_samll_zan_btn_press);
            } else {
                zanIconView.setTag(R.drawable.ic_dynamic_samll_zan_btn_normal);
            }

            // A like tap posts the toggled state. The icon and count change only after the server
            // reports success.
            viewHolder.zanBar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no network, the helper shows a toast and returns false, so no request
                    // is sent.
                    if (NetworkUtil.getInstance().checkNetworkOrToast(activity)) {
                        new ZanTask(activity, dynamic, zanIconView, zanCountView).execute();
                    }
                }
            });

            // The review bar is visible only to the reviewer of a work report with marker info, so
            // this listener assumes marker info is present.
            viewHolder.annoBar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a pending report (status 2) opens the comment dialog, reused for the
                    // same post as with replies. Every other status only shows the
                    // already-reviewed toast.
                    if (dynamic.getMarkerInfoEnty().status == 2) {
                        if (commentDialog != null && commentDialog.getDynamic() == dynamic) {
                            commentDialog.show();
                        } else {
                            commentDialog = new CommentDialog(activity, dynamic, R.style.popup_dialog_style);
                            commentDialog.show();
                        }
                    } else {
                        ToastUtil.showToast("已批阅！");
                    }


                }
            });


        } catch (Exception e) {
            // Errors in binding are printed and swallowed, so the list keeps scrolling past a bad
            // post.
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Fills the shared media and relation sections of a row from the given post, which for
     * forwards is the original post. Each section is shown or hidden on every call, so recycled
     * rows never keep another post's sections. The click listeners capture this post, so picture,
     * location and attachment taps open the data of the post passed in.
     */
    private void bindDynamicExtras(int position, ViewHolder2 vh, Dynamic dynamic) {
        final List<String> imgList = new ArrayList<String>();
        final Map<String, String> listThumbPath = new HashMap<String, String>();
        // A non-empty image list shows the picture block. A null or empty list hides it, and the
        // picture click then opens the viewer with empty lists.
        if (dynamic.getDynImg() != null && dynamic.getDynImg().size() > 0) {
            // 图片缩略图显示
            vh.picLayout.setVisibility(View.VISIBLE);
            // The post's own thumbnail is preferred. Otherwise the first image's full path is
            // loaded, with the failure drawable as placeholder.
            if (dynamic.getDynthumb() != null && !"".equals(dynamic.getDynthumb())) {
                ImageLoaderHelper.loadImageWithPlaceholder(MainApplication
                                .getInstance(), "https://www.server.example:8888/" + dynamic
                                        .getDynthumb(),
                        vh.pic, R.drawable.url_image_failed);
            } else {
                ImageLoaderHelper.loadImageWithPlaceholder(MainApplication
                                .getInstance(), "https://www.server.example:8888/" + dynamic
                                        .getDynImg().get(0).getImgPath(),
                        vh.pic, R.drawable.url_image_failed);
            }
            // The count covers all entries in the image list, including any with empty paths that
            // the loop below skips. For three images it reads "3张图片".
            vh.picNum.setText(dynamic.getDynImg().size() + "张图片");

            // The viewer gets only images with non-empty paths. The thumbnail map is keyed by full
            // path, so two images sharing a path leave one map entry but two list entries.
            for (DynImg dynImg : dynamic.getDynImg()) {
                if (!TextUtils.isEmpty(dynImg.getImgPath())) {
                    imgList.add(dynImg.getImgPath());
                    listThumbPath.put(dynImg.getImgPath(), dynImg.getImgThumb());
                }
            }
        } else {
            vh.picLayout.setVisibility(View.GONE);
        }

        // A voice path binds the voice view with the duration and row position, and a tap opens
        // the player with the same URL and duration.
        if (StringUtil.isNotEmpty((Object) dynamic.getVoicePath())) {  //语音处理
            vh.voice.bind(dynamic.getVoicePath(),
                    dynamic.getVoiceDuration(), position);
            vh.voice.setVisibility(View.VISIBLE);
            vh.voice.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, VoicePlayActivity.class);
                    intent.putExtra("voice_url", dynamic.getVoicePath());
                    intent.putExtra("duration", dynamic.getVoiceDuration());
                    activity.startActivity(intent);
                }
            });
        } else {
            vh.voice.setVisibility(View.GONE);
        }

        // The map block needs both coordinates non-null and non-zero. A point with either
        // coordinate exactly 0 is treated as having no location.
        if (dynamic.getLongitude() != null && dynamic.getLatitude() != null
                && dynamic.getLongitude() != 0 && dynamic.getLatitude() != 0) {
            vh.locationLayout.setVisibility(View.VISIBLE);
        } else {
            vh.locationLayout.setVisibility(View.GONE);
        }

        // The address bar depends only on the address text, independent of the coordinate check
        // above, so an address can show without a map block and the other way round.
        if (StringUtil.isNotEmpty((Object) dynamic.getLocation())) {
            vh.locationBar.setVisibility(View.VISIBLE);
            vh.locationAddr.setText(dynamic.getLocation());
        } else {
            vh.locationBar.setVisibility(View.GONE);
        }

        // Shows the attachment count, for example "2个附件". The list itself is read again when the
        // block is tapped.
        if (dynamic.getFileList() != null && dynamic.getFileList().size() > 0) {
            vh.attachmentLayout.setVisibility(View.VISIBLE);
            vh.attachmentNum.setText(dynamic.getFileList().size() + "个附件");
        } else {
            vh.attachmentLayout.setVisibility(View.GONE);
        }


        // Builds the label by appending each customer name followed by the 、 separator, then
        // cutting the last character. Customers A and B give "关联客户:A、B、", which becomes
        // "关联客户:A、B".
        if (dynamic.getRelationCustom() != null && dynamic.getRelationCustom().size() > 0) {
            vh.customValue.setVisibility(View.VISIBLE);
            String customAppear = "关联客户:";
            for (Iterator iterator = dynamic.getRelationCustom().iterator(); iterator.hasNext(); ) {
                Custom custom = (Custom) iterator.next();
                customAppear += custom.getCustName() + "、";
            }

            // Safe to cut one character because the list is non-empty here, so at least one
            // separator was appended.
            customAppear = customAppear.substring(0, customAppear.length() - 1);
            vh.customValue.setText(customAppear);
        } else {
            vh.customValue.setVisibility(View.GONE);
        }

        if (dynamic.getRelationContact() != null && dynamic.getRelationContact().size() > 0) {
            vh.contactValue.setVisibility(View.VISIBLE);
            String contactAppear = "关联联系人:";
            for (Iterator iterator = dynamic.getRelationContact().iterator(); iterator.hasNext(); ) {
                Contact contact = (Contact) iterator.next();
                contactAppear += contact.getRealName() + "、";
            }
            contactAppear = contactAppear.substring(0, contactAppear.length() - 1);
            vh.contactValue.setText(contactAppear);
        } else {
            vh.contactValue.setVisibility(View.GONE);
        }

        //显示商机
        if (dynamic.getRelationChance() != null && dynamic.getRelationChance().size() > 0) {
            // Related opportunities use the same join-and-trim pattern. They also decide the
            // business name and its divider for every type, overriding what the type chain set.
            vh.chanceValue.setVisibility(View.VISIBLE);
            String chanceAppear = "关联商机:";
            for (Iterator iterator = dynamic.getRelationChance().iterator(); iterator.hasNext(); ) {
                Business chance = (Business) iterator.next();
                chanceAppear += chance.getChanceName() + "、";
            }
            chanceAppear = chanceAppear.substring(0, chanceAppear.length() - 1);
            vh.chanceValue.setText(chanceAppear);

            // Only the first opportunity's name appears in the business name line. The full list
            // is in the related-opportunity label above.
            vh.businessName.setText(dynamic.getRelationChance().get(0).getChanceName());
            vh.businessName.setVisibility(View.VISIBLE);
            vh.businessLine.setVisibility(View.VISIBLE);
        } else {
            vh.chanceValue.setVisibility(View.GONE);
            vh.businessName.setVisibility(View.GONE);
            vh.businessLine.setVisibility(View.GONE);
        }

        // Opens the location screen with coordinates, address and flag "0". The listener is set
        // even when the location block is hidden.
        vh.locationLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity,
                        MyLocationActivity.class);
                intent.putExtra("latitude", dynamic.getLatitude());
                intent.putExtra("longitude", dynamic.getLongitude());
                intent.putExtra("address", dynamic.getLocation());
                intent.putExtra("flag", "0");
                activity.startActivity(intent);
            }
        });
        // Passes the image paths as an ArrayList and the thumbnails as a HashMap, both
        // Serializable, under the keys the picture viewer reads.
        vh.picLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity,
                        NetPicShowActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("listPath",
                        (Serializable) imgList);
                bundle.putSerializable("listThumbPath",
                        (Serializable) listThumbPath);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });

        // Re-checks the attachment list at tap time before opening the dialog.
        vh.attachmentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dynamic != null && dynamic.getFileList() != null
                        && dynamic.getFileList().size() > 0) {
                    showAttachments(dynamic);
                }
            }
        });

        // The record label is shown when non-empty and hidden otherwise.
        if (!TextUtils.isEmpty(dynamic.getRecordLabel())) {
            vh.recordType.setVisibility(View.VISIBLE);
            vh.recordType.setText(dynamic.getRecordLabel());

        } else {
            vh.recordType.setVisibility(View.GONE);
        }

        // The follow-up line needs both a follow time and reminder text. A remindId of "1" shows
        // only the time, and any other id appends the reminder text in parentheses.
        if (StringUtil.isNotEmpty((Object) dynamic.getFollowTime()) && StringUtil.isNotEmpty((Object) dynamic.getRemindTex())) {
            vh.followTimeLayout.setVisibility(View.VISIBLE);
            if ("1".equals(dynamic.getRemindId())) {
                vh.followTv.setText("下次回访时间:" + dynamic.getFollowTime());
            } else {
                vh.followTv.setText("下次回访时间:" + dynamic.getFollowTime() + "(" + dynamic.getRemindTex() + ")");
            }
        } else {
            vh.followTimeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Plays a bounce on the like icon and, at the start of the animation, flips the local like
     * state to match what ZanTask just sent. It runs only after the server confirms success.
     */
    private void animateZan(ImageView zanIcon, TextView zanCount,
                            final Dynamic dynamic) {
        // Scales from zero to 120% around the icon's centre. fillAfter is false, so the icon
        // returns to normal size when the animation ends.
        ScaleAnimation animation = new ScaleAnimation(0f, 1.2f, 0f, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        animation.setFillAfter(false);

        animation.setInterpolator(AnimationUtils.loadInterpolator(activity,
                android.R.anim.bounce_interpolator));
        animation.setDuration(800);
        final ImageView zanIconView = zanIcon;
        final TextView zanCountView = zanCount;
        animation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // A pressed tag means the post was liked, so this was an unlike. Example: 5 likes
                // and upState "1" become 4 and "0", saved through DynamicActionDao, and the tag
                // becomes normal.
                if ((Integer) zanIconView.getTag() == R.drawable.ic_dynamic_samll_zan_btn_press) {
                    zanIconView
                            .setImageResource(R.drawable.ic_dynamic_samll_zan_btn_press);
                    // The new count is computed from the post object, not from the text shown, and
                    // written to the text view, the post and the local store together.
                    int count = dynamic.getUpNum() - 1;
                    zanCountView.setText(count + "");
                    dynamic.setUpNum(count);
                    dynamic.setUpState("0");

                    DynamicActionDao action = DynamicActionDao.getInstance(activity);
                    action.updateUpState(count + "", "0", dynamic.getDynId());

                    // The icon image is left unchanged during the bounce. onAnimationEnd draws the
                    // image that matches this new tag.
                    zanIconView.setTag(R.drawable.ic_dynamic_samll_zan_btn_normal);
                } else {
                    zanIconView
                            .setImageResource(R.drawable.ic_dynamic_samll_zan_btn_normal);
                    // Like path: the count goes up by one, upState becomes "1", the local store is
                    // updated, and the tag turns to pressed.
                    int count = dynamic.getUpNum() + 1;
                    zanCountView.setText(count + "");

                    dynamic.setUpNum(count);
                    dynamic.setUpState("1");

                    DynamicActionDao action = DynamicActionDao.getInstance(activity);
                    action.updateUpState(count + "", "1", dynamic.getDynId());

                    zanIconView.setTag(R.drawable.ic_dynamic_samll_zan_btn_press);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // Draws the final icon from the tag flipped at start, so the image matches the state
            // only once the bounce ends.
            @Override
            public void onAnimationEnd(Animation animation) {
                if ((Integer) zanIconView.getTag() == R.drawable.ic_dynamic_samll_zan_btn_press)
                    zanIconView
                            .setImageResource(R.drawable.ic_dynamic_samll_zan_btn_press);
                else
                    zanIconView
                            .setImageResource(R.drawable.ic_dynamic_samll_zan_btn_normal);
            }
        });
        zanIcon.startAnimation(animation);
    }

    /**
     * Shows the post's attachments in a bottom sheet. Tapping one opens the file viewer and closes
     * the sheet.
     */
    private void showAttachments(final Dynamic dynamic) {

        // Built once and reused, so the gravity, window manager, animation and listener are
        // applied again on every call.
        if (dynFileDialog == null) {
            dynFileDialog = new DynFileSearchDialog(activity,
                    R.style.popup_dialog_style);
        }

        // Anchored to the bottom centre, with the host's window manager and a slide animation. A
        // touch outside the sheet closes it.
        Window window = dynFileDialog.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager windowManager = (WindowManager) activity
                .getSystemService(Context.WINDOW_SERVICE);
        dynFileDialog.getWindow().setWindowManager(windowManager, null, null);
        dynFileDialog.setCanceledOnTouchOutside(true);

        window.setWindowAnimations(R.style.ContactAnimationPreview);
        // Title, file list and item listener are set after show, so the sheet fills in once it is
        // already on screen.
        dynFileDialog.show();
        dynFileDialog.setTitleText("相关附件");
        // Replaces the files from any earlier post, so the reused dialog always lists the tapped
        // post's attachments.
        dynFileDialog.setFiles(dynamic.getFileList());
        dynFileDialog.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The tapped file is copied into a Knowledge object, with the post's creation time
                // and author, because that is the form the file viewer takes as "bean".
                DynFile file = (DynFile) parent.getItemAtPosition(position);
                Intent intent;
                intent = new Intent(activity,
                        NewFileViewerActivity.class);
                Knowledge know = new Knowledge();
                know.setFilesize(file.getFileSize());
                know.setFilepath(file.getFilePath());
                know.setFileName(file.getFileName());
                know.setCreateTime(dynamic.getCreateTime());
                know.setUserName(dynamic.getCreateUserName());

                intent.putExtra("bean", know);
                activity.startActivity(intent);
                // Closing after launch means returning from the viewer lands back on the list, not
                // on the sheet.
                dynFileDialog.dismiss();
            }
        });
    }

    /**
     * Asks the user to confirm before acting on a tapped link. Confirming opens web links in a
     * browser, starts a call for tel links, and closes the dialog.
     */
    private void showActionDialog(String title, final String url) {
        final ConfirmDialog dialog = new ConfirmDialog(activity,
                R.style.popup_dialog_style, title, url);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager windowManager = (WindowManager) activity
                .getSystemService(Context.WINDOW_SERVICE);
        dialog.getWindow().setWindowManager(windowManager, null, null);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        dialog.setClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.order_audit_dialog_cancel:
                        dialog.dismiss();
                        break;
                    case R.id.order_audit_dialog_done:
                        if (url.contains("http://") || url.contains("https://")) {
                            Uri uri = Uri.parse(url);
                            Intent it = new Intent(Intent.ACTION_VIEW, uri);
                            activity.startActivity(it);
                        } else if (url.contains("tel")) {
                            // ACTION_CALL dials directly without showing the dialer, so it needs
                            // the CALL_PHONE permission. The URL already carries the "tel:" scheme.
                            Intent callIntent = new Intent(Intent.ACTION_CALL,
                                    Uri.parse(url));
                            activity.startActivity(callIntent);
                        }
                        // Closes the dialog after confirm for every URL, including ones that
                        // matched neither branch and so opened nothing.
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Holds the row's child views so recycled rows skip findViewById. It is filled once at
     * inflation and stored as the row tag.
     */
    private class ViewHolder2 {
        ImageView annoLine;
        ImageView annoIcon;
        LinearLayout forwardBar;
        ImageView forwardLine;//转发线
        LinearLayout forwardContainer;
        LinearLayout deleteForward;
        TextView forwardUser;
        EmojiTextView forwardContent;

        TextView recordType;
        TextView annoNumTv;
        TextView workReportAnno;
        LinearLayout businessLayout;
        LinearLayout followTimeLayout;
        TextView businessName;
        TextView followTv;
        TextView workReportDec;
        ImageView businessLine;
        ImageView userHead;
        TextView userName;
        TextView time;
        TextView from;//来源
        EmojiTextView content;
        TextView picNum;
        ImageView pic;

        TextView attachmentNum;
        FrameLayout picLayout;
        FrameLayout locationLayout;
        FrameLayout attachmentLayout;
        LinearLayout locationBar;
        TextView locationAddr;
        VoiceFileView voice;


        TextView customValue;
        TextView contactValue;
        TextView chanceValue;

        TextView type;
        LinearLayout myDynamic;

        ImageView zanIcon;
        LinearLayout replyBar;
        LinearLayout zanBar;
        LinearLayout annoBar;
        TextView replyCount;
        TextView zanNum;
        TextView annoNum;
    }

    /**
     * Posts a like or unlike for one post in the background, then on the UI thread animates and
     * updates counts only if the server reports success. The icon tag is read twice, once to build
     * the request and again, unchanged, when animateZan flips it.
     */
    private class ZanTask extends AsyncTask<Void, Void, String> {
        Activity activity;
        Dynamic dynamic;
        ImageView zanIcon;
        TextView zanCount;

        public ZanTask(Activity activity, Dynamic dynamic, ImageView zanIcon,
                       TextView zanCount) {
            this.dynamic = dynamic;
            this.activity = activity;
            this.zanIcon = zanIcon;
            this.zanCount = zanCount;
        }

        @Override
        protected String doInBackground(Void... params) {

            // Runs off the UI thread, but reads the icon's tag, so the state sent is whatever the
            // tag says when the task starts.
            return requestZan(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleZanResult(result);
        }

        /**
         * Sends the post id, the cached user's id and the target state: "0" when the icon is
         * currently pressed (unlike), "1" otherwise (like).
         */
        protected String requestZan(Void... params) {
            List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();

            parameters.add(new BasicNameValuePair("dynId", dynamic.getDynId()));
            parameters.add(new BasicNameValuePair("userId", String
                    .valueOf(UserCache.getUser(activity).getUserId())));
            if ((Integer) zanIcon.getTag() == R.drawable.ic_dynamic_samll_zan_btn_press) {// 图标为点亮状态
                parameters.add(new BasicNameValuePair("state", "0"));
            } else {
                parameters.add(new BasicNameValuePair("state", "1"));
            }

            // The raw response string, possibly an error payload, is handed to onPostExecute
            // unchanged.
            return ApiClient.postRequest(ApiUrls.dynamicUp, parameters);
        }

        /**
         * Runs on the UI thread. Only responses that the session manager accepts are parsed.
         */
        protected void handleZanResult(String result) {

            // handleResponseCode decides, from the raw result, whether to go on. When it returns
            // false, nothing is animated or shown here.
            if (SessionManager.getInstance().handleResponseCode(activity, result)) {
                try {
                    JSONObject json = new JSONObject(result);
                    String msg = json.getString("msg");

                    // "msg" is read before "result", so a response missing "msg" throws before the
                    // success flag is checked, and nothing changes.
                    boolean success = json.getBoolean("result");
                    if (success) {
                        animateZan(zanIcon, zanCount, dynamic);
                    }

                    // The server message is shown both on success and on failure.
                    ToastUtil.showShortToastNoGravity(activity, msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // AsyncTask's own onPostExecute does nothing, so this call has no effect.
            super.onPostExecute(result);
        }
    }

    /**
     * 通过网络请求获取用户信息
     *
     */
    public static class UserLoadTask extends AsyncTask<String, Void, String> {
        /**
         * The loading dialog opened in onPreExecute and closed first thing in handleUserInfo,
         * whatever the response holds.
         */
        private LoadingDialog progressDialog = null;
        Context context;

        public UserLoadTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) {
            return requestUserInfo(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleUserInfo(result);
        }

        /**
         * Expects the user id as the first argument. Calling execute with no arguments would throw
         * here.
         */
        protected String requestUserInfo(String... params) {
            List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();

            parameters.add(new BasicNameValuePair("userId", params[0]));

            return ApiClient.postRequest(ApiUrls.userGetByUserId, parameters);
        }

        /**
         * Closes the loading dialog and, if the session manager accepts the response, opens the
         * person page with the fetched profile.
         */
        protected void handleUserInfo(String result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (SessionManager.getInstance().handleResponseCode(context, result)) {
                try {
                    JSONObject json = new JSONObject(result);
                    // Every field is read with getString, so a response missing any of these keys
                    // throws, is caught below, and the person page is not opened.
                    DynamicRange dynamicRange = new DynamicRange();
                    dynamicRange.setUserId(json.getString("userId"));
                    dynamicRange.setReceiverName(json.getString("userName"));
                    dynamicRange.setReceiverDepartName(json.getString("departName"));
                    dynamicRange.setReceiverPost(json.getString("post"));
                    dynamicRange.setReceiverPhone(json.getString("phone"));
                    dynamicRange.setReceiverPhoto(json.getString("minPhoto"));

                    // The same JSON is also parsed into a full User with Gson, so the person page
                    // receives both the range entry and the user.
                    Gson gson = new Gson();
                    User user = gson.fromJson(result, User.class);
                    Intent intent = new Intent(context, DynamicRangePersonActivity.class);
                    intent.putExtra("bean", dynamicRange);
                    intent.putExtra("user", user);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // As in ZanTask, the base onPostExecute does nothing.
            super.onPostExecute(result);
        }

        /**
         * Runs on the UI thread before the request, so the loading dialog is showing while the
         * profile downloads.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = DialogManager.getInstance().showTipDialog(
                    context, "正在加载数据, 请稍候...");
        }
    }

    /**
     * Stands in for the platform URLSpan in post text so link taps go through this adapter rather
     * than straight to another app.
     */
    private class LinkSpan extends ClickableSpan {

        private String url;

        LinkSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            // Web and tel links go to the confirm dialog with an empty title. The check is
            // substring based, like the one in showActionDialog.
            if (url.contains("http://") || url.contains("https://")
                    || url.contains("tel")) {
                showActionDialog("", url);
            } else {
                // Any other link target is only shown as a long toast and is not opened.
                Toast.makeText(activity, url, Toast.LENGTH_LONG).show();
            }

        }
    }
}
