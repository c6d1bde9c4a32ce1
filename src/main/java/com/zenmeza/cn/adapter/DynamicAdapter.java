/*
 * Renders a list of Dynamic feed items as rows and connects each row's taps to detail, forward,
 * reply, up-state, image, voice, map and attachment screens. getView inflates or reuses a row
 * through ViewHolder2 and fills the header. It then picks a label and the forward and business
 * views from the item's type value, and hands the shared body to bindItemDetails, which for type 2
 * renders the referenced item instead of the wrapper. An up-state tap runs ZanTask, which posts to
 * the server; on success animateZan flips the icon tag, the count, the model and the local
 * database together. Attachment taps go through one shared dialog that opens a local file, asks
 * before downloading off Wi-Fi, or starts FileDownloadTask, and UserInfoTask loads a user by id
 * and opens a person screen.
 */
package com.zenmeza.cn.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.MyLocationActivity;
import com.zenmeza.cn.activity.common.NetPicShowActivity;
import com.zenmeza.cn.activity.common.VoicePlayActivity;
import com.zenmeza.cn.activity.dynamic.DynamicDetailActivity;
import com.zenmeza.cn.activity.dynamic.DynamicForwardActivity;
import com.zenmeza.cn.activity.dynamic.DynamicRangePersonActivity;
import com.zenmeza.cn.activity.dynamic.DynamicUtil;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.database.DynamicActionDao;
import com.zenmeza.cn.dialog.DynFileSearchDialog;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.dialog.NormalDialog;
import com.zenmeza.cn.dialog.ReplyDialog;
import com.zenmeza.cn.emoji.EmojiTextView;
import com.zenmeza.cn.entity.Business;
import com.zenmeza.cn.entity.Contact;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.entity.DynFile;
import com.zenmeza.cn.entity.DynImg;
import com.zenmeza.cn.entity.Dynamic;
import com.zenmeza.cn.entity.DynamicRange;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.FileOpener;
import com.zenmeza.cn.util.FileUtils2;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.widget.VoiceFileView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态列表适配器
 *
 */
public class DynamicAdapter extends BaseAdapter {

    /**
     * Host screen used to inflate rows, start screens and build dialogs; every child screen is
     * started from it.
     */
    private Activity activity;
    /**
     * Kept by reference, not copied, so changes the caller makes to this list show up after the
     * adapter is told the data changed.
     */
    private List<Dynamic> dynamics;
    /**
     * Single cached reply dialog; it is reused only when it was built for the very same Dynamic
     * instance (reference equality), otherwise a new one replaces it.
     */
    ReplyDialog replyDialog;

    public DynamicAdapter(Activity activity, List<Dynamic> dynamics) {
        this.activity = activity;
        this.dynamics = dynamics;
    }

    @Override
    public int getCount() {
        // Row count is exactly the list size; every row maps one-to-one to a list entry.
        return dynamics.size();
    }

    @Override
    public Object getItem(int position) {
        return dynamics.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when items are inserted or removed.
        return position;
    }

    /**
     * Builds one row: reuses the holder when a recycled view is passed in, fills header and body,
     * then sets all click listeners. Listeners are set again on every call, so a recycled row
     * never keeps a handler bound to the item it showed before.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder2 viewHolder2;
        // A null convertView means nothing to recycle, so the row layout is inflated and every
        // child view is looked up once and cached in the holder.
        if (convertView == null) {
            viewHolder2 = new ViewHolder2();
            convertView = activity.getLayoutInflater().inflate(R.layout.item_dynamic_list, null);
            viewHolder2.userHead = (ImageView) convertView.findViewById(R.id.ic_userHead);
            viewHolder2.userName = (TextView) convertView.findViewById(R.id.item_dynamic_list_user);
            viewHolder2.time = (TextView) convertView.findViewById(R.id.item_dynamic_list_time);
            viewHolder2.from = (TextView) convertView.findViewById(R.id.item_dynamic_list_from);
            viewHolder2.content = (EmojiTextView) convertView.findViewById(R.id.item_dynamic_list_content);
            viewHolder2.picLayout = (FrameLayout) convertView.findViewById(R.id.fl_item_dynamic_list_pic);
            viewHolder2.lbsLayout = (FrameLayout) convertView.findViewById(R.id.fl_item_dynamic_list_ltlayout);
            viewHolder2.attachmentLayout = (FrameLayout) convertView.findViewById(R.id.fl_item_dynamic_list_attachment);
            viewHolder2.voiceLayout = (VoiceFileView) convertView.findViewById(R.id.item_dynamic_list_voicelayout);
            viewHolder2.locationLayout = (LinearLayout) convertView.findViewById(R.id.ll_dynamic_list_location);
            viewHolder2.locationAddr = (TextView) convertView.findViewById(R.id.item_dynamic_list_locationaddr);
            viewHolder2.picNum = (TextView) convertView.findViewById(R.id.item_dynamic_list_picnum);
            viewHolder2.attachmentNum = (TextView) convertView.findViewById(R.id.item_dynamic_attachment_num);
            viewHolder2.pic = (ImageView) convertView.findViewById(R.id.item_dynamic_list_pic);
            viewHolder2.customValue = (TextView) convertView.findViewById(R.id.tv_item_dynamic_list_custom_value);
            viewHolder2.contactValue = (TextView) convertView.findViewById(R.id.tv_item_dynamic_list_contact_value);
            viewHolder2.chanceValue = (TextView) convertView.findViewById(R.id.tv_item_dynamic_list_chance_value);
            viewHolder2.typeText = (TextView) convertView.findViewById(R.id.tv_item_dynamic_type);

            viewHolder2.replyLayout = (LinearLayout) convertView.findViewById(R.id.ll_item_reply);
            viewHolder2.zanLayout = (LinearLayout) convertView.findViewById(R.id.ll_item_zan);
            viewHolder2.replyText = (TextView) convertView.findViewById(R.id.item_dynamic_reply);
            viewHolder2.zanNum = (TextView) convertView.findViewById(R.id.item_dynamic_zannum);
            viewHolder2.zanIcon = (ImageView) convertView.findViewById(R.id.item_iv_zan);
            viewHolder2.forwardLayout = (LinearLayout) convertView.findViewById(R.id.ll_item_forward);
            viewHolder2.forwardLine = (ImageView) convertView.findViewById(R.id.item_iv_forward_line);
            viewHolder2.forwardContainer = (LinearLayout) convertView.findViewById(R.id.ll_forward);
            viewHolder2.deleteForward = (LinearLayout) convertView.findViewById(R.id.delete_forward);
            viewHolder2.forwardUser = (TextView) convertView.findViewById(R.id.item_dynamic_list_forward_user);
            viewHolder2.forwardContent = (TextView) convertView.findViewById(R.id.item_dynamic_list_forward_content);

            viewHolder2.myDynamicLayout = (LinearLayout) convertView.findViewById(R.id.ll_mydynamic);

            viewHolder2.businessLayout = (LinearLayout) convertView.findViewById(R.id.business_layout);
            viewHolder2.businessName = (TextView) convertView.findViewById(R.id.business_name);
            viewHolder2.businessLine = (ImageView) convertView.findViewById(R.id.business_line);

            viewHolder2.recordType = (TextView) convertView.findViewById(R.id.tv_item_dynamic_list_record_type);
            viewHolder2.workReportDesc = (TextView) convertView.findViewById(R.id.work_report_dec);

            viewHolder2.followTimeLayout = (LinearLayout) convertView.findViewById(R.id.follow_time_layout);
            viewHolder2.followText = (TextView) convertView.findViewById(R.id.tv_follow);

            // The holder is stored as the view's tag so a recycled row can skip the findViewById
            // lookups.
            convertView.setTag(viewHolder2);
        } else {
            viewHolder2 = (ViewHolder2) convertView.getTag();
        }
        // Only type 2 rows use refDynamic; for them the body comes from the referenced item, while
        // the row header still shows the wrapper's author and time.
        final Dynamic dynamic = dynamics.get(position);
        final Dynamic refDynamic = dynamic.getRefDynamic();
        // The business layout is hidden for every row regardless of type.
        viewHolder2.businessLayout.setVisibility(View.GONE);
        viewHolder2.userName.setText(dynamic.getCreateUserName());
        // The creator's face path is turned into a full URL before loading into the round head
        // view.
        ImageLoaderHelper.loadHeadImage(activity, AppConstants.ApiUrlBuilder.buildApiUrl(dynamic.getCreateUserFace()), viewHolder2.userHead);
        viewHolder2.userHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new UserInfoTask for the creator's id; the task shows its own
                // loading dialog and opens the person screen when it finishes.
                new UserInfoTask(activity).execute(dynamic.getCreateUserId());
            }
        });
        viewHolder2.time.setText(DateUtils.formatTimeAgoFromString(dynamic.getCreateTime()));
        viewHolder2.from.setText("来自" + dynamic.getChannel());
        // The content text is built from the item's at-list rather than a plain content field, so
        // mentions get their own spans.
        viewHolder2.content.setText(DynamicUtil.buildAtSpannable(activity, dynamic.getAtDynamics()));

        // 设置头部设置
        if (2 == dynamic.getType()) {
            // A type 2 row is filled only when the referenced item exists and has both content and
            // author name.
            if (refDynamic != null
                    && StringUtil.isNotEmpty(refDynamic.getContent())
                    && StringUtil.isNotEmpty(refDynamic.getCreateUserName())) {
                viewHolder2.typeText.setText("转发");
                viewHolder2.forwardUser.setVisibility(View.VISIBLE);
                viewHolder2.forwardContent.setVisibility(View.VISIBLE);
                viewHolder2.forwardLayout.setVisibility(View.GONE);
                viewHolder2.forwardLine.setVisibility(View.GONE);
                viewHolder2.businessName.setVisibility(View.GONE);
                viewHolder2.businessLine.setVisibility(View.GONE);
                // The container gets a distinct background for type 2, while every other type
                // resets it to the normal item background, which a recycled row needs.
                viewHolder2.forwardContainer.setBackgroundResource(R.drawable.iv_dynamic_forward_bg);
                viewHolder2.forwardUser.setText(refDynamic.getCreateUserName());
                viewHolder2.forwardContent.setText(DynamicUtil.joinAtTexts(activity, refDynamic.getAtDynamics()));
                // The body (images, voice, location, relations) is drawn from refDynamic, not from
                // the wrapper row.
                bindItemDetails(position, viewHolder2, refDynamic);
            }

        } else if (1 == dynamic.getType()) {
            // For type 1 the forward action and its divider are shown and the quoted-author views
            // are hidden.
            if (dynamic != null) {
                viewHolder2.typeText.setText("分享");
                viewHolder2.forwardUser.setVisibility(View.GONE);
                viewHolder2.forwardContent.setVisibility(View.GONE);
                viewHolder2.businessName.setVisibility(View.GONE);
                viewHolder2.businessLine.setVisibility(View.GONE);
                viewHolder2.forwardLayout.setVisibility(View.VISIBLE);
                viewHolder2.forwardLine.setVisibility(View.VISIBLE);
                viewHolder2.forwardContainer.setBackgroundResource(R.drawable.ic_list_item_session_bg_normal);
                bindItemDetails(position, viewHolder2, dynamic);
            }

        } else if (3 == dynamic.getType()) {
            if (dynamic != null) {
                // Types 3 and 5 ask for the business name and line here, but bindItemDetails runs
                // afterwards and sets them again from whether relation chances exist, so its
                // result is the one that shows.
                viewHolder2.typeText.setText("商机记录");
                viewHolder2.forwardUser.setVisibility(View.GONE);
                viewHolder2.forwardContent.setVisibility(View.GONE);
                viewHolder2.businessName.setVisibility(View.VISIBLE);
                viewHolder2.businessLine.setVisibility(View.VISIBLE);
                viewHolder2.forwardLayout.setVisibility(View.GONE);
                viewHolder2.forwardLine.setVisibility(View.GONE);
                viewHolder2.forwardContainer.setBackgroundResource(R.drawable.ic_list_item_session_bg_normal);
                bindItemDetails(position, viewHolder2, dynamic);
            }
        } else if (5 == dynamic.getType()) {
            if (dynamic != null) {
                viewHolder2.typeText.setText("联系人记录");
                viewHolder2.forwardUser.setVisibility(View.GONE);
                viewHolder2.forwardContent.setVisibility(View.GONE);
                viewHolder2.businessName.setVisibility(View.VISIBLE);
                viewHolder2.businessLine.setVisibility(View.VISIBLE);
                viewHolder2.forwardLayout.setVisibility(View.GONE);
                viewHolder2.forwardLine.setVisibility(View.GONE);
                viewHolder2.forwardContainer.setBackgroundResource(R.drawable.ic_list_item_session_bg_normal);
                bindItemDetails(position, viewHolder2, dynamic);
            }
        } else if (6 == dynamic.getType()) {
            if (dynamic != null) {
                // Types 6 and 7 hide the forward, quoted and business views; they differ from each
                // other only in the label text.
                viewHolder2.typeText.setText("拜访总结");
                viewHolder2.forwardUser.setVisibility(View.GONE);
                viewHolder2.forwardContent.setVisibility(View.GONE);
                viewHolder2.businessName.setVisibility(View.GONE);
                viewHolder2.businessLine.setVisibility(View.GONE);
                viewHolder2.forwardLayout.setVisibility(View.GONE);
                viewHolder2.forwardLine.setVisibility(View.GONE);
                viewHolder2.forwardContainer.setBackgroundResource(R.drawable.ic_list_item_session_bg_normal);
                bindItemDetails(position, viewHolder2, dynamic);
            }
        } else if (7 == dynamic.getType()) {
            if (dynamic != null) {
                viewHolder2.typeText.setText("客户记录");
                viewHolder2.forwardUser.setVisibility(View.GONE);
                viewHolder2.forwardContent.setVisibility(View.GONE);
                viewHolder2.businessName.setVisibility(View.GONE);
                viewHolder2.businessLine.setVisibility(View.GONE);
                viewHolder2.forwardLayout.setVisibility(View.GONE);
                viewHolder2.forwardLine.setVisibility(View.GONE);
                viewHolder2.forwardContainer.setBackgroundResource(R.drawable.ic_list_item_session_bg_normal);
                bindItemDetails(position, viewHolder2, dynamic);
            }
        }
        // The work report description is hidden for every row.
        viewHolder2.workReportDesc.setVisibility(View.GONE);

        // 设置底部设置
        if (StringUtil.isNotEmpty(dynamic.getReplyNum())) {
            viewHolder2.replyText.setText("回复 " + dynamic.getReplyNum());
        }
        if (StringUtil.isNotEmpty(dynamic.getReplyNum())) {
            viewHolder2.replyText.setText("回复 " + dynamic.getReplyNum());
        }
        if (StringUtil.isNotEmpty(dynamic.getUpNum())) {
            // Concatenating with an empty string turns the up count into text.
            viewHolder2.zanNum.setText(dynamic.getUpNum() + "");
        }

        //点击进入动态详情的界面
        if (2 == dynamic.getType()) {//转发的布局
            // For type 2 rows a tap on the row body opens the wrapper item, while the quoted
            // container below opens the referenced item.
            viewHolder2.myDynamicLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, DynamicDetailActivity.class);
                    intent.putExtra("bean", dynamic);
                    // Every detail screen here is started with request code 1, so the host
                    // activity can handle the result the same way whatever was tapped.
                    activity.startActivityForResult(intent, 1);
                }
            });
            // A state of 0 means the referenced item is gone, so the quoted container is swapped
            // for the deleted placeholder; a null reference gets the placeholder too.
            if (refDynamic != null && refDynamic.getState() != 0) {
                viewHolder2.forwardContainer.setVisibility(View.VISIBLE);
                viewHolder2.deleteForward.setVisibility(View.GONE);
            } else {
                viewHolder2.forwardContainer.setVisibility(View.GONE);
                viewHolder2.deleteForward.setVisibility(View.VISIBLE);

            }
            viewHolder2.forwardContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // State is checked again at tap time, so a referenced item marked deleted
                    // after binding gets a toast instead of opening.
                    if (refDynamic.getState() != 0) {
                        Intent intent = new Intent(activity, DynamicDetailActivity.class);
                        intent.putExtra("bean", refDynamic);
                        activity.startActivityForResult(intent, 1);
                    } else {
                        ToastUtil.showToast("原分享已删除！");
                    }
                }
            });
        } else {
            viewHolder2.myDynamicLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, DynamicDetailActivity.class);
                    intent.putExtra("bean", dynamic);
                    activity.startActivityForResult(intent, 1);
                }
            });
            // For non-forwarded types the item's own state chooses between the container and the
            // deleted placeholder.
            if (dynamic.getState() != 0) {
                viewHolder2.forwardContainer.setVisibility(View.VISIBLE);
                viewHolder2.deleteForward.setVisibility(View.GONE);
            } else {
                viewHolder2.forwardContainer.setVisibility(View.GONE);
                viewHolder2.deleteForward.setVisibility(View.VISIBLE);

            }
            viewHolder2.forwardContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dynamic.getState() != 0) {
                        Intent intent = new Intent(activity, DynamicDetailActivity.class);
                        intent.putExtra("bean", dynamic);
                        activity.startActivityForResult(intent, 1);
                    } else {
                        ToastUtil.showToast("原分享已删除！");
                    }
                }
            });
        }

        //回复
        viewHolder2.replyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An item that already has replies opens its detail screen; only an item with zero
                // replies gets the inline reply dialog.
                if (dynamic.getReplyNum() > 0) {
                    Intent intent = new Intent(activity, DynamicDetailActivity.class);
                    intent.putExtra("bean", dynamic);
                    activity.startActivityForResult(intent, 1);
                } else {
                    // Reusing the dialog for the same item keeps any half-typed reply; tapping a
                    // different item builds a fresh dialog.
                    if (replyDialog != null && replyDialog.getDynamic() == dynamic) {
                        replyDialog.show();
                    } else {
                        replyDialog = new ReplyDialog(activity, dynamic, R.style.popup_dialog_style);
                        replyDialog.show();
                    }
                }
            }
        });

        //转发
        viewHolder2.forwardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwarding is started without a result code, unlike the detail screens.
                Intent intent = new Intent(activity, DynamicForwardActivity.class);
                intent.putExtra("bean", dynamic);
                activity.startActivity(intent);
            }
        });

        // 赞
        //设置状态
        if ("1".equals(dynamic.getUpState())) {
            // An up state of "1" shows the pressed icon; any other value, including null, shows
            // the normal one.
            viewHolder2.zanIcon.setImageResource(R.drawable.ic_dynamic_samll_zan_btn_press);
        } else {
            viewHolder2.zanIcon.setImageResource(R.drawable.ic_dynamic_samll_zan_btn_normal);
        }
        // Copied into final locals so the click listener and ZanTask can reach the views of this
        // row.
        final ImageView zanIcon = viewHolder2.zanIcon;
        final TextView zanNum = viewHolder2.zanNum;

        // The icon's tag, not the model, is the state that ZanTask and animateZan read and flip.
        // Example: an item with up state "1" gets the pressed tag, so the next tap sends state
        // "0".
        if ("1".equals(dynamic.getUpState())) {
            zanIcon.setTag(R.drawable.ic_dynamic_samll_zan_btn_press);
        } else {
            zanIcon.setTag(R.drawable.ic_dynamic_samll_zan_btn_normal);
        }
        viewHolder2.zanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network check shows its own toast and returns false when offline, so no task
                // is started then.
                if (NetworkUtil.getInstance().checkNetworkOrToast(activity)) {
                    new ZanTask(activity, dynamic, zanIcon, zanNum).execute();
                }
            }
        });
        return convertView;
    }

    /**
     * Fills the body parts shared by all types from the given item: image, voice, map, location,
     * follow-up time, attachments, relation lines and record label. Each part is shown or hidden
     * explicitly, which a recycled row needs, and the image, map and attachment listeners capture
     * this item and its lists.
     */
    private void bindItemDetails(final int position, ViewHolder2 viewHolder2, final Dynamic dynamic) {
        // 照片
        final ArrayList<String> list = new ArrayList<String>();
        final Map<String, Object> map = new HashMap<String, Object>();
        if (dynamic.getDynImg() != null && dynamic.getDynImg().size() > 0) {
            viewHolder2.picLayout.setVisibility(View.VISIBLE);
            //判断加载原始图片还是压缩图
            if (dynamic.getDynthumb() != null && !"".equals(dynamic.getDynthumb())) {
                String path = "https://files.server.example:8888/" + dynamic.getDynthumb();
                ImageLoaderHelper.loadImageWithPlaceholder(activity, path, viewHolder2.pic, R.drawable.url_image_failed);
            } else {
                String path = "https://files.server.example:8888/" + dynamic.getDynImg().get(0).getImgPath();
                ImageLoaderHelper.loadImageWithPlaceholder(activity, path, viewHolder2.pic, R.drawable.url_image_failed);
            }

            // The caption counts every image in the list, while the path list below keeps only
            // entries with a non-empty path. Example: three images with one empty path show a
            // count of 3 and pass 2 paths.
            viewHolder2.picNum.setText(dynamic.getDynImg().size() + "张图片");
            //获取原始图片路径和缩略图路径，用以替换
            for (DynImg dynImg : dynamic.getDynImg()) {
                // The map links each full image path to its thumbnail, so the viewer can show the
                // thumbnail for a given path.
                if (!TextUtils.isEmpty(dynImg.getImgPath())) {
                    list.add(dynImg.getImgPath());
                    map.put(dynImg.getImgPath(), dynImg.getImgThumb());
                }
            }
        } else {
            viewHolder2.picLayout.setVisibility(View.GONE);
        }

        // 音频
        if (StringUtil.isNotEmpty(dynamic.getVoicePath())) {
            // The voice view is bound with the row position along with the path and duration.
            viewHolder2.voiceLayout.bind(dynamic.getVoicePath(), dynamic.getVoiceDuration(), position);
            viewHolder2.voiceLayout.setVisibility(View.VISIBLE);
            viewHolder2.voiceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, VoicePlayActivity.class);
                    intent.putExtra("voice_url", dynamic.getVoicePath());
                    intent.putExtra("duration", dynamic.getVoiceDuration());
                    activity.startActivity(intent);
                }
            });
        } else {
            viewHolder2.voiceLayout.setVisibility(View.GONE);
        }

        // 位置
        if ((dynamic.getLongitude() != null && dynamic.getLatitude() != null)
                && (dynamic.getLongitude() != 0 && dynamic.getLatitude() != 0)) {
            viewHolder2.lbsLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder2.lbsLayout.setVisibility(View.GONE);
        }

        // The address line is independent of the coordinates; an item may show an address without
        // the map entry, or the reverse.
        if (StringUtil.isNotEmpty(dynamic.getLocation())) {
            viewHolder2.locationLayout.setVisibility(View.VISIBLE);
            viewHolder2.locationAddr.setText(dynamic.getLocation());
        } else {
            viewHolder2.locationLayout.setVisibility(View.GONE);
        }

        //下次回访时间
        if (StringUtil.isNotEmpty(dynamic.getFollowTime()) && StringUtil.isNotEmpty(dynamic.getRemindTex())) {
            viewHolder2.followTimeLayout.setVisibility(View.VISIBLE);
            if ("1".equals(dynamic.getRemindId()))
                viewHolder2.followText.setText("下次回访时间:" + dynamic.getFollowTime());
            else
                viewHolder2.followText.setText("下次回访时间:" + dynamic.getFollowTime() + "(" + dynamic.getRemindTex() + ")");
        } else {
            viewHolder2.followTimeLayout.setVisibility(View.GONE);
        }
        //附件
        if (dynamic.getFileList() != null && dynamic.getFileList().size() > 0) {
            viewHolder2.attachmentLayout.setVisibility(View.VISIBLE);
            viewHolder2.attachmentNum.setText(dynamic.getFileList().size() + "个附件");
        } else {
            viewHolder2.attachmentLayout.setVisibility(View.GONE);
        }

        // Names are joined with a separator after each one, and the trailing separator is removed.
        // Example: customers A and B give the prefix followed by "A、B". The list is known to be
        // non-empty here, so there is always a separator to cut.
        if (dynamic.getRelationCustom() != null && dynamic.getRelationCustom().size() > 0) {
            viewHolder2.customValue.setVisibility(View.VISIBLE);
            String customText = "关联客户:";
            for (Custom con : dynamic.getRelationCustom()) {
                customText += con.getCustName() + "、";
            }
            customText = customText.substring(0, customText.length() - 1);
            viewHolder2.customValue.setText(customText);
        } else {
            viewHolder2.customValue.setVisibility(View.GONE);
        }

        // Contact names are joined the same way, from each contact's real name.
        if (dynamic.getRelationContact() != null && dynamic.getRelationContact().size() > 0) {
            viewHolder2.contactValue.setVisibility(View.VISIBLE);
            String customText = "关联联系人:";
            for (Contact con : dynamic.getRelationContact()) {
                customText += con.getRealName() + "、";
            }
            customText = customText.substring(0, customText.length() - 1);
            viewHolder2.contactValue.setText(customText);
        } else {
            viewHolder2.contactValue.setVisibility(View.GONE);
        }

        // Chance names are joined the same way; the first chance's name also goes into the
        // business name view.
        if (dynamic.getRelationChance() != null && dynamic.getRelationChance().size() > 0) {
            viewHolder2.chanceValue.setVisibility(View.VISIBLE);
            String customText = "关联商机:";
            for (Business con : dynamic.getRelationChance()) {
                customText += con.getChanceName() + "、";
            }
            customText = customText.substring(0, customText.length() - 1);
            viewHolder2.chanceValue.setText(customText);
            viewHolder2.businessName.setText(dynamic.getRelationChance().get(0).getChanceName());
            // Setting visibility here overrides what the type branch in getView set, because this
            // method runs after that branch.
            viewHolder2.businessName.setVisibility(View.VISIBLE);
            viewHolder2.businessLine.setVisibility(View.VISIBLE);

        } else {
            viewHolder2.chanceValue.setVisibility(View.GONE);
            viewHolder2.businessName.setVisibility(View.GONE);
            viewHolder2.businessLine.setVisibility(View.GONE);
        }

        // 设置监听器
        viewHolder2.lbsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, MyLocationActivity.class);
                intent.putExtra("latitude", dynamic.getLatitude());
                intent.putExtra("longitude", dynamic.getLongitude());
                intent.putExtra("address", dynamic.getLocation());
                // Flag "0" is passed to the location screen with the item's coordinates and
                // address.
                intent.putExtra("flag", "0");
                activity.startActivity(intent);
            }
        });

        viewHolder2.picLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 点击图片跳转
                Intent intent = new Intent(activity, NetPicShowActivity.class);
                Bundle bundle = new Bundle();
                // Both the path list and the path-to-thumbnail map are passed as serializable
                // extras for the picture viewer.
                bundle.putSerializable("listPath", list);
                bundle.putSerializable("listThumbPath", (Serializable) map);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });

        // 设置附件监听器
        viewHolder2.attachmentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file list is checked again at tap time, so the dialog only opens when there
                // is something to show.
                if (dynamic != null && dynamic.getFileList() != null && dynamic.getFileList().size() > 0) {
                    showAttachments(dynamic.getFileList());
                }
            }
        });

        // The record label line is shown only when the label text is non-empty.
        if (!TextUtils.isEmpty(dynamic.getRecordLabel())) {
            viewHolder2.recordType.setVisibility(View.VISIBLE);
            viewHolder2.recordType.setText(dynamic.getRecordLabel());
        } else {
            viewHolder2.recordType.setVisibility(View.GONE);
        }
    }

    /**
     * Caches the child views of one row so a recycled row can be refilled without lookups; one
     * instance is stored as the row's tag.
     */
    private class ViewHolder2 {
        LinearLayout forwardContainer;
        LinearLayout deleteForward;
        ImageView userHead;
        TextView userName;
        TextView time;
        TextView from;
        EmojiTextView content;
        TextView picNum;
        ImageView pic;
        FrameLayout picLayout;
        FrameLayout lbsLayout;
        FrameLayout attachmentLayout;
        TextView attachmentNum;
        LinearLayout locationLayout;
        TextView locationAddr;
        VoiceFileView voiceLayout;
        TextView customValue;
        TextView contactValue;
        TextView chanceValue;
        TextView typeText;
        LinearLayout myDynamicLayout;

        LinearLayout replyLayout;
        LinearLayout zanLayout;
        TextView replyText;
        TextView zanNum;
        ImageView zanIcon;

        LinearLayout forwardLayout;
        TextView forwardUser;
        TextView forwardContent;
        TextView recordType;
        TextView workReportDesc;
        LinearLayout businessLayout;
        TextView businessName;
        ImageView businessLine;

        LinearLayout followTimeLayout;
        TextView followText;
        ImageView forwardLine;
    }

    /**
     * 点赞任务
     */
    private class ZanTask extends AsyncTask<Void, Void, String> {
        /**
         * Posts the up-state toggle for one item in the background, then on the UI thread runs the
         * icon animation if the server reports success; the row's icon and count views are passed
         * in so the result lands on the tapped row.
         */
        Activity activity;
        Dynamic dynamic;
        ImageView zanIcon;
        TextView zanNum;

        public ZanTask(Activity activity, Dynamic dynamic, ImageView zanIcon, TextView zanNum) {
            this.dynamic = dynamic;
            this.activity = activity;
            this.zanIcon = zanIcon;
            this.zanNum = zanNum;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs off the UI thread; the return value is the raw response string handed to
            // onPostExecute.
            return requestZan(params);
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the UI thread, so it may touch the icon and count views.
            handleZanResult(s);
        }

        protected String requestZan(Void... params) {
            List<NameValuePair> nvpList = new ArrayList<>();
            nvpList.add(new BasicNameValuePair("dynId", dynamic.getDynId()));
            // The current user's id comes from the user cache, read through the task's activity.
            nvpList.add(new BasicNameValuePair("userId", String.valueOf(UserCache.getUser(activity).getUserId())));
            // The request asks for the opposite of the current tag: pressed sends state "0",
            // normal sends "1". The tag must have been set in getView as an int drawable id, or
            // this cast fails.
            if ((int) zanIcon.getTag() == R.drawable.ic_dynamic_samll_zan_btn_press) {
                nvpList.add(new BasicNameValuePair("state", "0"));
            } else {
                nvpList.add(new BasicNameValuePair("state", "1"));
            }
            return ApiClient.postRequest(ApiUrls.dynamicUp, nvpList);
        }

        protected void handleZanResult(String result) {
            // The session handler decides whether the response may be processed; only when it
            // returns true is the JSON parsed.
            if (SessionManager.getInstance().handleResponseCode(activity, result)) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    String msg = jsonObj.getString("msg");
                    boolean isSucceed = jsonObj.getBoolean("result");
                    if (isSucceed) {
                        // Only a successful result flips the state; the server message is shown as
                        // a toast whenever it could be read, even on failure.
                        animateZan(zanIcon, zanNum, dynamic);
                    }
                    ToastUtil.showShortToastNoGravity(activity, msg);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            super.onPostExecute(result);
        }
    }

    /**
     * set animation.
     */
    private void animateZan(final ImageView zanIcon, final TextView zanNum, final Dynamic dynamic) {
        // Scales from nothing up to 1.2 times the size, around the view's center, to give a pop
        // effect.
        ScaleAnimation scaleAniRotate = new ScaleAnimation(0f, 1.2f, 0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAniRotate.setFillAfter(false);// 设置是否停留在播放结束的状态
        scaleAniRotate.setInterpolator(AnimationUtils.loadInterpolator(this.activity, android.R.anim.bounce_interpolator));
        // The bounce lasts 800 ms.
        scaleAniRotate.setDuration(800);
        scaleAniRotate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The flip happens when the animation starts: the tag, count, model and database
                // all move together. Example: a pressed tag with 5 ups sets the count to 4, the up
                // state to "0" and the tag to normal.
                if ((int) zanIcon.getTag() == R.drawable.ic_dynamic_samll_zan_btn_press) {
                    // The image still shows the old state while the bounce plays; onAnimationEnd
                    // swaps it to match the new tag.
                    zanIcon.setImageResource(R.drawable.ic_dynamic_samll_zan_btn_press);
                    int upNum = dynamic.getUpNum();
                    upNum -= 1;
                    zanNum.setText(upNum + "");
                    dynamic.setUpNum(upNum);
                    dynamic.setUpState("0");
                    // The local store keeps the new count as text together with the state and item
                    // id, so a reload from the database matches the screen.
                    DynamicActionDao.getInstance(activity).updateUpState(upNum+"","0",dynamic.getDynId());
                    zanIcon.setTag(R.drawable.ic_dynamic_samll_zan_btn_normal);
                } else {
                    zanIcon.setImageResource(R.drawable.ic_dynamic_samll_zan_btn_normal);
                    // The normal-to-pressed case mirrors the branch above. Example: 5 ups become
                    // 6, the state becomes "1" and the tag becomes pressed.
                    int upNum = dynamic.getUpNum();
                    upNum += 1;
                    zanNum.setText(upNum + "");
                    dynamic.setUpNum(upNum);
                    dynamic.setUpState("1");
                    DynamicActionDao.getInstance(activity).updateUpState(upNum+"","1",dynamic.getDynId());
                    zanIcon.setTag(R.drawable.ic_dynamic_samll_zan_btn_press);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // By now the tag holds the new state, so the image is set to match it.
                if ((int) zanIcon.getTag() == R.drawable.ic_dynamic_samll_zan_btn_press) {
                    zanIcon.setImageResource(R.drawable.ic_dynamic_samll_zan_btn_press);
                } else {
                    zanIcon.setImageResource(R.drawable.ic_dynamic_samll_zan_btn_normal);
                }
            }
        });
        zanIcon.startAnimation(scaleAniRotate);
    }

    /**
     * 附件对话框
     */
    private DynFileSearchDialog attachmentDialog;

    private void showAttachments(List<DynFile> dynFiles) {
        if (attachmentDialog == null)
            attachmentDialog = new DynFileSearchDialog(activity, R.style.popup_dialog_style);
        Window window = attachmentDialog.getWindow();
        // The dialog is pinned to the bottom center of the screen, with a custom window animation.
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager m = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        window.setWindowManager(m, null, null);
        attachmentDialog.setCanceledOnTouchOutside(true);
        window.setWindowAnimations(R.style.ContactAnimationPreview);
        // The title and files are set on the dialog after it is shown.
        attachmentDialog.show();
        attachmentDialog.setTitleText("相关附件");
        attachmentDialog.setFiles(dynFiles);
        // The listener is set again on each call, so taps always refer to the file list just
        // passed in.
        attachmentDialog.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DynFile dynFile = (DynFile) parent.getItemAtPosition(position);
                // The local file name comes straight from the server's file name, placed under the
                // download directory.
                File fileDown = new File(FileUtils2.downloadDir + "/" + dynFile.getFileName());
                // A name that resolves outside the download directory is refused with a failure
                // toast before anything is opened or fetched.
                if (!isInDownloadDir(fileDown)) {
                    ToastUtil.showShortToastNoGravity(activity, "文件下载失败");
                } else if (fileDown.exists()) {
                    // An already-downloaded file is opened directly, with no network use.
                    FileOpener.openFile(activity, fileDown);
                } else if (!NetworkUtil.isWifiConnected(activity)) {
                    // Off Wi-Fi the user is asked before downloading; on Wi-Fi the download starts
                    // at once.
                    confirmDownload(dynFile.getFileName(), dynFile.getFilePath());
                } else {
                    new FileDownloadTask().execute(new String[]{dynFile.getFileName(), dynFile.getFilePath()});
                }
                // The list dialog closes after any choice, including the refused case.
                attachmentDialog.dismiss();
            }
        });
    }

    /**
     * Resolves both paths to canonical form and requires the file to sit strictly under the
     * download directory. Example: with base /d, /d/a.pdf passes, /d/../e.pdf resolves to /e.pdf
     * and fails, and /dx/a.pdf fails because of the separator after the base. Any IOException
     * counts as outside.
     */
    private static boolean isInDownloadDir(File file) {
        try {
            String base = new File(String.valueOf(FileUtils2.downloadDir)).getCanonicalPath();
            return file.getCanonicalPath().startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Asks before a download off Wi-Fi; the confirm button checks the network again and starts
     * FileDownloadTask with the same name and path.
     */
    private void confirmDownload(final String fileName, final String filePath) {
        final NormalDialog dialog = new NormalDialog(activity, R.style.popup_dialog_style);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager m = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        window.setWindowManager(m, null, null);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.setTitleText("下载文件提示!");
        dialog.setContentText("需要从服务器端下载该文件才可以展示, 下载需要一段时间.");
        dialog.setDoneText("下载");
        dialog.setCancelText("取消");
        dialog.setButtonsClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Buttons are told apart by view id; both close the dialog.
                switch (v.getId()) {
                    case R.id.normal_dialog_done:
                        // Offline, the network check shows its own toast and no task starts, but
                        // the dialog still closes.
                        if (NetworkUtil.getInstance().checkNetworkOrToast(activity)) {
                            new FileDownloadTask().execute(new String[]{fileName, filePath});
                        }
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
     * Downloads one attachment into the download directory and opens it. Params are the file name
     * then the server path; a loading dialog covers the whole run.
     */
    private class FileDownloadTask extends AsyncTask<String, String, String> {
        private LoadingDialog loadingDialog;

        /**
         * Set only when the file exists after the download, and read only when the status is
         * "200".
         */
        private File downloadedFile;

        @Override
        protected String doInBackground(String... params) {
            return downloadFile(params);
        }

        @Override
        protected void onPostExecute(String s) {
            showDownloadResult(s);
        }

        protected String downloadFile(String... params) {
            String downloadName = params[0];
            String downloadPath = params[1];
            String downStatus = null;
            // The path is checked again here because this task can be started without the dialog's
            // check.
            if (!isInDownloadDir(new File(FileUtils2.downloadDir + "/" + downloadName))) {
                return downStatus;
            }
            try {
                // The server path is appended to a fixed file-server prefix.
                URL url = new URL("https://files.server.example:8888/" + downloadPath);
                URLConnection conn = url.openConnection();
                InputStream inputStream = conn.getInputStream();
                // Copies the stream in 1024-byte chunks until read returns -1.
                byte[] b = new byte[1024];
                int len;
                FileOutputStream fos = new FileOutputStream(FileUtils2.downloadDir + "/" + downloadName);
                while ((len = inputStream.read(b)) != -1) {
                    fos.write(b, 0, len);
                }
                inputStream.close();
                fos.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // On an I/O error the partial file is deleted, so the existence check below does
                // not report success for a broken file.
                new File(FileUtils2.downloadDir + "/" + downloadName).delete();
            }
            // Success is judged only by whether the file exists afterwards, reported as status
            // "200"; otherwise the status stays null.
            if (FileUtils2.fileExists(FileUtils2.downloadDir + "/" + downloadName)) {
                downStatus = "200";
                downloadedFile = new File(FileUtils2.downloadDir + "/" + downloadName);
            }
            return downStatus;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work, so the loading dialog is up for
            // the whole download.
            loadingDialog = DialogManager.getInstance().showTipDialog(activity, "正在下载, 请稍候...");
        }

        protected void showDownloadResult(String s) {
            // The loading dialog is closed first whatever the outcome.
            if (loadingDialog != null && loadingDialog.isShowing())
                loadingDialog.dismiss();
            // session 失效
            if (SessionManager.getInstance().handleResponseCode(activity, s)) {
                if (s.equals("200")) {
                    ToastUtil.showShortToastNoGravity(activity, "文件下载成功!");
                    // The file is opened only if it still exists at this point.
                    if (downloadedFile.exists()) {
                        FileOpener.openFile(activity, downloadedFile);
                    }
                }
            } else {
                ToastUtil.showShortToastNoGravity(activity, "文件下载失败");
            }
        }
    }

    /**
     * 根据用户id获取用户信息
     */
    public static class UserInfoTask extends AsyncTask<String, Void, String> {
        private LoadingDialog loadingDialog = null;
        Context context;

        @Override
        protected String doInBackground(String... params) {
            return fetchUserInfo(params);
        }

        @Override
        protected void onPostExecute(String result) {
            openUserDetail(result);
        }

        public UserInfoTask(Context context) {
            this.context = context;
        }

        protected String fetchUserInfo(String... params) {
            List<NameValuePair> nvpList = new ArrayList<>();
            // Only the first parameter is read; it is the user id.
            nvpList.add(new BasicNameValuePair("userId", params[0]));
            return ApiClient.postRequest(ApiUrls.userGetByUserId, nvpList);
        }

        protected void openUserDetail(String result) {
            if (loadingDialog != null && loadingDialog.isShowing())
                loadingDialog.dismiss();
            // session 失效
            if (SessionManager.getInstance().handleResponseCode(context, result)) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    //创建一个DynamicRange用以跳转传值
                    DynamicRange dynamicRange = new DynamicRange();
                    // Each getString throws if the field is missing, which lands in the catch
                    // below, so no screen opens for an incomplete response.
                    dynamicRange.setUserId(jsonObject.getString("userId"));
                    dynamicRange.setReceiverName(jsonObject.getString("userName"));
                    dynamicRange.setReceiverDepartName(jsonObject.getString("departName"));
                    dynamicRange.setReceiverPost(jsonObject.getString("post"));
                    dynamicRange.setReceiverPhone(jsonObject.getString("phone"));
                    dynamicRange.setReceiverPhoto(jsonObject.getString("minPhoto"));
                    // The same response is parsed a second time with Gson into a full User, passed
                    // along as a separate extra.
                    User user = new Gson().fromJson(result, User.class);

                    Intent intent = new Intent(context, DynamicRangePersonActivity.class);
                    intent.putExtra("bean", dynamicRange);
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
            // The loading dialog is shown before the request and closed in openUserDetail whatever
            // the outcome.
            loadingDialog = DialogManager.getInstance().showTipDialog(context, "正在加载数据, 请稍候...");
        }
    }
}
