/*
 * Binds a list of Dynamic posts into reusable row views and wires each row's taps to the detail,
 * forward, reply, location, picture, voice and attachment screens. getView inflates or recycles a
 * row through the ViewHolder2 cache and resets which optional parts are visible. It calls
 * bindDetails only for type-6 posts, which fills pictures, voice, location, attachments, related
 * records and the follow-up time. A like tap runs ZanTask; when the server accepts,
 * playZanAnimation flips the count and state in the Dynamic object and in DynamicActionDao, and
 * the icon's tag holds the current like state throughout. Attachments open from the download
 * directory when already there; otherwise AttachmentDownloadTask fetches them, after a
 * confirmation dialog when Wi-Fi is not connected.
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
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.config.AppConstants;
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
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.upload.UserCache;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list passed to the constructor is kept by reference, not copied, so getCount and getView
 * always read whatever the caller's list holds at that moment.
 */
public class DynamicAdapter2 extends BaseAdapter {
    private Activity activity;
    private List<Dynamic> dynamics;
    /**
     * Sent as the "custom" extra when the row body opens DynamicDetailActivity; it starts null and
     * nothing in this class assigns it.
     */
    Custom custom = null;
    /**
     * Shared by all rows. A reply tap reuses it only while it was built for the very same Dynamic
     * instance, compared by reference, and handleActivityResult passes activity results to it.
     */
    ReplyDialog replyDialog;
    /**
     * Created on the first attachment tap and reused for every later one; its title, file list and
     * item listener are set again each time it is shown.
     */
    private DynFileSearchDialog attachmentDialog;

    /**
     * Caches the child views of one inflated item_dynamic_list row, so a recycled row skips the
     * findViewById lookups; an instance is stored as the row view's tag.
     */
    private class ViewHolder2 {
        ImageView avatar;// 头像
        TextView userName, time, from; //用户名, 评论时间, 来自
        EmojiTextView content;// 评论内容
        //图片附件
        FrameLayout picLayout, ltLayout, attachmentLayout;
        TextView attachmentNum;
        LinearLayout locationLayout;
        TextView locationAddr, picNum;
        ImageView picView;
        VoiceFileView voiceView;
        TextView customValue;// 客户
        TextView contactValue;// 联系人
        TextView chanceValue;// 机会
        TextView typeText;
        LinearLayout mydynamicLayout, replyLayout, zanLayout;//动态
        // 回复, 赞
        TextView replyNum, zanNum;
        ImageView zanIcon, forwardLine;
        LinearLayout forwardLayout, forwardContainer, deleteForward;
        TextView forwardUser, forwardContent;
        LinearLayout businessLayout;
        TextView businessName;
        ImageView businessLine;
        LinearLayout followTimeLayout;
        TextView followText;
    }

    /**
     * The activity is used to inflate rows, start screens, show dialogs and reach the database
     * helper.
     */
    public DynamicAdapter2(Activity activity, List<Dynamic> dynamicList) {
        this.activity = activity;
        this.dynamics = dynamicList;
    }

    // 获取项目数量
    @Override
    public int getCount() {
        // A null list passed to the constructor makes this throw.
        return dynamics.size();
    }

    @Override
    public Object getItem(int position) {
        return dynamics.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot in the list, not the post in
        // it.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder2 holder;
        // A null convertView means there is no row to recycle: inflate a fresh one, look up every
        // child view once and keep them in the tag. Otherwise the holder stored by an earlier
        // inflation is reused as is.
        if (convertView == null) {
            holder = new ViewHolder2();
            convertView = activity.getLayoutInflater().inflate(
                    R.layout.item_dynamic_list, null);

            holder.avatar = (ImageView) convertView.findViewById(R.id.ic_userHead);
            holder.userName = (TextView) convertView.findViewById(R.id.item_dynamic_list_user);
            holder.time = (TextView) convertView.findViewById(R.id.item_dynamic_list_time);
            holder.from = ((TextView) convertView.findViewById(R.id.item_dynamic_list_from));
            holder.content = (EmojiTextView) convertView.findViewById(R.id.item_dynamic_list_content);
            //图片
            holder.picLayout = (FrameLayout) convertView.findViewById(R.id.fl_item_dynamic_list_pic);
            holder.ltLayout = (FrameLayout) convertView.findViewById(R.id.fl_item_dynamic_list_ltlayout);
            holder.attachmentLayout = (FrameLayout) convertView.findViewById(R.id.fl_item_dynamic_list_attachment);
            holder.voiceView = (VoiceFileView) convertView.findViewById(R.id.item_dynamic_list_voicelayout);
            holder.locationLayout = (LinearLayout) convertView.findViewById(R.id.ll_dynamic_list_location);
            holder.locationAddr = (TextView) convertView.findViewById(R.id.item_dynamic_list_locationaddr);
            holder.picNum = (TextView) convertView.findViewById(R.id.item_dynamic_list_picnum);
            holder.attachmentNum = (TextView) convertView.findViewById(R.id.item_dynamic_attachment_num);
            holder.picView = (ImageView) convertView.findViewById(R.id.item_dynamic_list_pic);

            //客户,联系人,机会
            holder.customValue = (TextView) convertView.findViewById(R.id.tv_item_dynamic_list_custom_value);
            holder.contactValue = (TextView) convertView.findViewById(R.id.tv_item_dynamic_list_contact_value);
            holder.chanceValue = (TextView) convertView.findViewById(R.id.tv_item_dynamic_list_chance_value);

            holder.typeText = (TextView) convertView.findViewById(R.id.tv_item_dynamic_type);
            //底部, 回复, 赞
            holder.replyLayout = (LinearLayout) convertView.findViewById(R.id.ll_item_reply);
            holder.zanLayout = (LinearLayout) convertView.findViewById(R.id.ll_item_zan);
            holder.replyNum = (TextView) convertView.findViewById(R.id.item_dynamic_reply);// 回复数量
            holder.zanNum = (TextView) convertView.findViewById(R.id.item_dynamic_zannum);// 赞数量
            holder.zanIcon = (ImageView) convertView.findViewById(R.id.item_iv_zan);//赞图标

            holder.forwardLayout = (LinearLayout) convertView.findViewById(R.id.ll_item_forward);
            holder.forwardLine = (ImageView) convertView.findViewById(R.id.item_iv_forward_line);
            holder.forwardContainer = (LinearLayout) convertView.findViewById(R.id.ll_forward);
            holder.deleteForward = (LinearLayout) convertView.findViewById(R.id.delete_forward);
            //转发
            holder.forwardUser = (TextView) convertView.findViewById(R.id.item_dynamic_list_forward_user);
            holder.forwardContent = (TextView) convertView.findViewById(R.id.item_dynamic_list_forward_content);
            // 动态
            holder.mydynamicLayout = (LinearLayout) convertView.findViewById(R.id.ll_mydynamic);
            // 客户商机
            holder.businessLayout = (LinearLayout) convertView.findViewById(R.id.business_layout);
            holder.businessName = (TextView) convertView.findViewById(R.id.business_name);
            holder.businessLine = (ImageView) convertView.findViewById(R.id.business_line);

            // 下次回访时间
            holder.followTimeLayout = (LinearLayout) convertView.findViewById(R.id.follow_time_layout);
            holder.followText = (TextView) convertView.findViewById(R.id.tv_follow);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }

        // refDynamic is read below only when the type is 2, to take the forwarded post's state.
        final Dynamic dynamic = dynamics.get(position);
        Dynamic refDynamic = dynamic.getRefDynamic();

        // Hidden for every row; nothing in this adapter makes it visible again.
        holder.businessLayout.setVisibility(View.GONE);

        holder.userName.setText(dynamic.getCreateUserName());
        // 加载头像
        ImageLoaderHelper.loadHeadImage(activity, AppConstants.ApiUrlBuilder.buildApiUrl(dynamic.getCreateUserFace()), holder.avatar);
        //跳转到这个人的信息页面查看
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The author's id is the task's only parameter; the task fetches the user and
                // opens the profile screen.
                new UserInfoTask(activity).execute(new String[]{dynamic.getCreateUserId()});
            }
        });

        holder.time.setText(DateUtils.formatTimeAgoFromString(dynamic.getCreateTime()));
        holder.from.setText("来自" + dynamic.getChannel());
        // The body text is built by DynamicUtil from the post's at-mention list, not taken from a
        // plain content string.
        holder.content.setText(DynamicUtil.buildAtSpannable(activity, dynamic.getAtDynamics()));
        // Type 6 rows get a visit label numbered from the list position, e.g. position 0 gives
        // "第1次拜访", hide the forward controls and the business name, and get the full detail
        // binding. The number therefore counts row positions in this list.
        if (6 == dynamic.getType() && dynamic != null) {
            holder.typeText.setText(String.format("第%d次拜访", position + 1));
            holder.forwardUser.setVisibility(View.GONE);
            holder.forwardContent.setVisibility(View.GONE);
            holder.businessName.setVisibility(View.GONE);
            holder.businessLine.setVisibility(View.GONE);
            holder.forwardLayout.setVisibility(View.GONE);
            holder.forwardLine.setVisibility(View.GONE);
            holder.forwardContainer.setBackgroundResource(R.drawable.ic_list_item_session_bg_normal);
            bindDetails(position, holder, dynamic);
        } else {
            // Every other type clears the label and hides every part that bindDetails would fill,
            // because a recycled row may still show them from an earlier type-6 post.
            holder.typeText.setText("");
            holder.forwardUser.setVisibility(View.VISIBLE);
            holder.forwardContent.setVisibility(View.VISIBLE);
            holder.forwardLayout.setVisibility(View.VISIBLE);
            holder.forwardLine.setVisibility(View.VISIBLE);
            holder.picLayout.setVisibility(View.GONE);
            holder.voiceView.setVisibility(View.GONE);
            holder.ltLayout.setVisibility(View.GONE);
            holder.locationLayout.setVisibility(View.GONE);
            holder.attachmentLayout.setVisibility(View.GONE);
            holder.customValue.setVisibility(View.GONE);
            holder.contactValue.setVisibility(View.GONE);
            holder.chanceValue.setVisibility(View.GONE);
            holder.followTimeLayout.setVisibility(View.GONE);
        }
        // The reply label and like count are only written when the post has a value for them.
        if (StringUtil.isNotEmpty(dynamic.getReplyNum())) {
            holder.replyNum.setText("回复 " + dynamic.getReplyNum());
        }
        if (StringUtil.isNotEmpty(dynamic.getUpNum())) {
            holder.zanNum.setText(dynamic.getUpNum() + "");
        }

        holder.mydynamicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the body opens the detail screen with request code 1, so the result
                // comes back to the hosting activity.
                Intent intent = new Intent(activity, DynamicDetailActivity.class);
                intent.putExtra("bean", dynamic);
                intent.putExtra("custom", custom);
                activity.startActivityForResult(intent, 1);
            }
        });
        // 动态转发处理

        if (2 == dynamic.getType()) {
            if (refDynamic.getState() != 0) {
                holder.forwardContainer.setVisibility(View.VISIBLE);
                holder.deleteForward.setVisibility(View.GONE);
            } else {
                holder.forwardContainer.setVisibility(View.GONE);
                holder.deleteForward.setVisibility(View.VISIBLE);
            }
        } else {
            if (dynamic.getState() != 0) {
                holder.forwardContainer.setVisibility(View.VISIBLE);
                holder.deleteForward.setVisibility(View.GONE);
            } else {
                holder.forwardContainer.setVisibility(View.GONE);
                holder.deleteForward.setVisibility(View.VISIBLE);
            }
        }

        holder.replyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With at least one reply the tap opens the detail screen; this intent carries no
                // "custom" extra, unlike the body tap. With none, the reply dialog opens directly.
                if (dynamic.getReplyNum() > 0) {
                    Intent intent = new Intent(activity, DynamicDetailActivity.class);
                    intent.putExtra("bean", dynamic);
                    activity.startActivityForResult(intent, 1);
                } else {
                    // no reply dialog yet, or it belongs to a different dynamic: create a new one
                    if (replyDialog == null || replyDialog.getDynamic() != dynamic) {
                        replyDialog = new ReplyDialog(activity, dynamic, R.style.popup_dialog_style);
                        replyDialog.show();
                    } else {
                        replyDialog.show();
                    }
                }
            }
        });
        holder.forwardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, DynamicForwardActivity.class);
                intent.putExtra("bean", dynamic);
                activity.startActivity(intent);
            }
        });
        // The picture and the tag are both chosen from upState "1". The tag holds a drawable id
        // and is what ZanTask and playZanAnimation later read as the current like state, not the
        // picture.
        if ("1".equals(dynamic.getUpState())) {
            holder.zanIcon.setImageResource(R.drawable.ic_dynamic_samll_zan_btn_press);
        } else {
            holder.zanIcon.setImageResource(R.drawable.ic_dynamic_samll_zan_btn_normal);
        }
        // Final locals so the click listener and the task it starts reach this row's icon and
        // count views.
        final ImageView zanIcon = holder.zanIcon;
        final TextView zanCount = holder.zanNum;
        if ("1".equals(dynamic.getUpState())) {
            zanIcon.setTag(R.drawable.ic_dynamic_samll_zan_btn_press);
        } else {
            zanIcon.setTag(R.drawable.ic_dynamic_samll_zan_btn_normal);
        }
        holder.zanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without network a toast is shown and no request is sent.
                if (NetworkUtil.getInstance().checkNetworkOrToast(activity)) {
                    new ZanTask(activity, dynamic, zanIcon, zanCount).execute(new Void[0]);
                }
            }
        });
        return convertView;
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes activity results through to replyDialog, the dialog most recently built by a
        // reply tap.
        replyDialog.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fills the detail parts of a type-6 row and gathers picture data for the viewer. Each part is
     * shown only when its data exists and hidden otherwise, so nothing lingers from a recycled
     * row.
     */
    private void bindDetails(int position, ViewHolder2 holder, final Dynamic dynamic) {

        // Built fresh on every bind, so each row's picture listener captures only its own images
        // and thumbnails.
        final ArrayList<String> picPaths = new ArrayList<String>();
        final Map<String, String> thumbMap = new HashMap<String, String>();

        if (dynamic.getDynImg() != null && dynamic.getDynImg().size() > 0) {
            holder.picLayout.setVisibility(View.VISIBLE);
            // The cover uses the post's thumbnail when set, otherwise the first image's path, both
            // under the fixed file host. The label counts all images, e.g. three images give
            // "3张图片".
            if (dynamic.getDynthumb() != null && !"".equals(dynamic.getDynthumb())) {
                ImageLoaderHelper.loadImageWithPlaceholder(activity,
                        "https://files.example:8888/" + dynamic.getDynthumb(),
                        holder.picView,
                        R.drawable.url_image_failed);
            } else {
                ImageLoaderHelper.loadImageWithPlaceholder(activity,
                        "https://files.example:8888/" + dynamic.getDynImg().get(0).getImgPath(),
                        holder.picView,
                        R.drawable.url_image_failed);
            }
            holder.picNum.setText(dynamic.getDynImg().size() + "张图片");
            // put data to picPaths and thumbMap
            for (DynImg img : dynamic.getDynImg()) {
                if (!TextUtils.isEmpty(img.getImgPath())) {
                    picPaths.add(img.getImgPath());
                    thumbMap.put(img.getImgPath(), img.getImgThumb());
                }
            }
        } else {
            holder.picLayout.setVisibility(View.GONE);
        }
        if (StringUtil.isNotEmpty(dynamic.getVoicePath())) {
            // The row position is passed to the voice view along with the path and duration; a tap
            // opens VoicePlayActivity with the same path and duration.
            holder.voiceView.bind(dynamic.getVoicePath(), dynamic.getVoiceDuration(), position);
            holder.voiceView.setVisibility(View.VISIBLE);
            holder.voiceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, VoicePlayActivity.class);
                    intent.putExtra("voice_url", dynamic.getVoicePath());
                    intent.putExtra("duration", dynamic.getVoiceDuration());
                    activity.startActivity(intent);
                }
            });
        } else {
            holder.voiceView.setVisibility(View.GONE);
        }
        // The map entry shows only when both coordinates are present and non-zero; a point lying
        // exactly on latitude 0 or longitude 0 is treated as having no location.
        if (dynamic.getLongitude() != null && dynamic.getLatitude() != null && dynamic.getLongitude() != 0 && dynamic.getLatitude() != 0) {
            holder.ltLayout.setVisibility(View.VISIBLE);
        } else {
            holder.ltLayout.setVisibility(View.GONE);
        }
        // The address line is independent of the map entry and can show without coordinates.
        if (StringUtil.isNotEmpty(dynamic.getLocation())) {
            holder.locationLayout.setVisibility(View.VISIBLE);
            holder.locationAddr.setText(dynamic.getLocation());
        } else {
            holder.locationLayout.setVisibility(View.GONE);
        }
        // The attachment label shows the file count, e.g. two files give "2个附件".
        if (dynamic.getFileList() != null && dynamic.getFileList().size() > 0) {
            holder.attachmentLayout.setVisibility(View.VISIBLE);
            holder.attachmentNum.setText(dynamic.getFileList().size() + "个附件");
        } else {
            holder.attachmentLayout.setVisibility(View.GONE);
        }

        //相关客户, 联系人, 机会
        if (dynamic.getRelationCustom() != null && dynamic.getRelationCustom().size() > 0) {
            holder.customValue.setVisibility(View.VISIBLE);
            String displayCus = "关联客户:";
            for (Custom cus : dynamic.getRelationCustom()) {
                displayCus += cus.getCustName() + "、";
            }
            displayCus = displayCus.substring(0, displayCus.length() - 1);
            holder.customValue.setText(displayCus);
        } else {
            holder.customValue.setVisibility(View.GONE);
        }

        // Contacts are joined the same way, e.g. one contact named C gives "关联联系人:C".
        if (dynamic.getRelationContact() != null && dynamic.getRelationContact().size() > 0) {
            holder.contactValue.setVisibility(View.VISIBLE);
            String displayContact = "关联联系人:";
            for (Contact contact : dynamic.getRelationContact()) {
                displayContact += contact.getRealName() + "、";
            }
            displayContact = displayContact.substring(0, displayContact.length() - 1);
            holder.contactValue.setText(displayContact);
        } else {
            holder.contactValue.setVisibility(View.GONE);
        }
        // Chances are joined the same way. The first chance's name also goes into businessName
        // with its divider, which is the only place in this adapter that shows them.
        if (dynamic.getRelationChance() != null && dynamic.getRelationChance().size() > 0) {
            holder.chanceValue.setVisibility(View.VISIBLE);
            String displayChance = "关联商机:";
            for (Business chance : dynamic.getRelationChance()) {
                displayChance += chance.getChanceName() + "、";
            }
            displayChance = displayChance.substring(0, displayChance.length() - 1);
            holder.chanceValue.setText(displayChance);

            // show the first related chance
            holder.businessName.setText(dynamic.getRelationChance().get(0).getChanceName());
            holder.businessName.setVisibility(View.VISIBLE);
            holder.businessLine.setVisibility(View.VISIBLE);

        } else {
            holder.chanceValue.setVisibility(View.GONE);
            holder.businessName.setVisibility(View.GONE);
            holder.businessLine.setVisibility(View.GONE);
        }

        /** 下次回访时间 */
        if (StringUtil.isNotEmpty(dynamic.getFollowTime()) && StringUtil.isNotEmpty(dynamic.getRemindTex())) {
            holder.followTimeLayout.setVisibility(View.VISIBLE);
            if ("1".equals(dynamic.getRemindId())) {
                holder.followText.setText("下次回访时间:" + dynamic.getFollowTime());
            } else {
                holder.followText.setText("下次回访时间:" + dynamic.getFollowTime() + "(" + dynamic.getRemindTex() + ")");
            }
        } else {
            holder.followTimeLayout.setVisibility(View.GONE);
        }

        // These listeners are attached even when their part is hidden; a hidden view gets no taps.
        // The map screen receives the coordinates, the address and flag "0".
        holder.ltLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, MyLocationActivity.class);
                intent.putExtra("latitude", dynamic.getLatitude());
                intent.putExtra("longitude", dynamic.getLongitude());
                intent.putExtra("address", dynamic.getLocation());
                intent.putExtra("flag", "0");
                activity.startActivity(intent);
            }
        });
        // The picture viewer gets both collections as serializable extras; the HashMap built above
        // is Serializable, so the cast holds.
        holder.picLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent picIntent = new Intent(activity, NetPicShowActivity.class);
                Bundle bd = new Bundle();
                bd.putSerializable("listPath", picPaths);
                bd.putSerializable("listThumbPath", (Serializable) thumbMap);
                picIntent.putExtras(bd);
                activity.startActivity(picIntent);
            }
        });

        holder.attachmentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file list is checked again at tap time before the picker opens.
                if (dynamic != null && dynamic.getFileList() != null && dynamic.getFileList().size() > 0) {
                    showAttachmentDialog(dynamic.getFileList());
                }
            }
        });
    }

    /**
     * Runs only after the server accepts a like change. At animation start it reads the tag: liked
     * means count minus one and state "0", otherwise count plus one and state "1". For example, 5
     * and liked becomes 4 and not liked. The new values go to the Dynamic and to DynamicActionDao,
     * and the tag flips.
     */
    private void playZanAnimation(final ImageView zanIcon, final TextView zanCount, final Dynamic dynamic) {
        // Scales the icon from nothing up to 1.2 times its size around its centre with a bounce
        // over 800 ms. Fill-after is off, so the view returns to its normal size afterward.
        ScaleAnimation animation = new ScaleAnimation(0f, 1.2f, 0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setFillAfter(false);
        animation.setInterpolator(AnimationUtils.loadInterpolator(activity, android.R.anim.bounce_interpolator));
        animation.setDuration(800);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Here the picture keeps showing the old state and only the tag flips.
                // onAnimationEnd then sets the picture to match the new tag.
                if ((Integer) zanIcon.getTag() == R.drawable.ic_dynamic_samll_zan_btn_press) {
                    zanIcon.setImageResource(R.drawable.ic_dynamic_samll_zan_btn_press);
                    // update count
                    int newCount = dynamic.getUpNum() - 1;
                    zanCount.setText(newCount + "");
                    dynamic.setUpNum(newCount);
                    dynamic.setUpState("0");
                    DynamicActionDao.getInstance(activity).updateUpState(newCount + "", "0", dynamic.getDynId());
                    zanIcon.setTag(R.drawable.ic_dynamic_samll_zan_btn_normal);
                } else {
                    zanIcon.setImageResource(R.drawable.ic_dynamic_samll_zan_btn_normal);
                    int newCount = dynamic.getUpNum() + 1;
                    zanCount.setText(newCount + "");
                    dynamic.setUpNum(newCount);
                    dynamic.setUpState("1");
                    DynamicActionDao.getInstance(activity).updateUpState(newCount + "", "1", dynamic.getDynId());
                    zanIcon.setTag(R.drawable.ic_dynamic_samll_zan_btn_press);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The picture follows the tag flipped at start, so the visible icon changes once
                // the bounce ends.
                if ((Integer) zanIcon.getTag() == R.drawable.ic_dynamic_samll_zan_btn_press) {
                    zanIcon.setImageResource(R.drawable.ic_dynamic_samll_zan_btn_press);
                } else {
                    zanIcon.setImageResource(R.drawable.ic_dynamic_samll_zan_btn_normal);
                }
            }
        });
        zanIcon.startAnimation(animation);
    }

    /**
     * 查看动态中某一个人的信息
     */
    public static class UserInfoTask extends AsyncTask {

        /**
         * The class is static and holds no adapter reference; this context shows the loading
         * dialog and starts the profile screen.
         */
        Context context;
        private LoadingDialog loadingDialog = null;

        public UserInfoTask(Context context) {
            this.context = context;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // params[0] is the user id, posted as "userId" on the background thread.
            return requestUserInfo((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleUserInfo((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading dialog appears before the request starts and is dismissed first thing in
            // handleUserInfo.
            loadingDialog = DialogManager.getInstance().showTipDialog(context, "正在加载数据, 请稍候...");
        }

        protected String requestUserInfo(String... params) {
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("userId", params[0]));
            return ApiClient.postRequest(ApiUrls.userGetByUserId, pairs);
        }

        protected void handleUserInfo(String data) {

            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            // Only a reply that SessionManager accepts is parsed. A missing key or a parse failure
            // is printed, and no screen opens.
            if (SessionManager.getInstance().handleResponseCode(context, data)) {

                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // 把jsonObject转成DynamicRange, 传给DynamicRangePersonActivity
                    DynamicRange dynamicRange = new DynamicRange();
                    // Selected fields are copied into a DynamicRange, while Gson maps the same
                    // JSON into a full User. Both go to DynamicRangePersonActivity as "bean" and
                    // "user".
                    dynamicRange.setUserId(jsonObject.getString("userId"));
                    dynamicRange.setReceiverName(jsonObject.getString("userName"));
                    dynamicRange.setReceiverDepartName(jsonObject.getString("departName"));
                    dynamicRange.setReceiverPost(jsonObject.getString("post"));
                    dynamicRange.setReceiverPhone(jsonObject.getString("phone"));
                    dynamicRange.setReceiverPhoto(jsonObject.getString("minPhoto"));

                    // 得到完整的user信息, 为DynamicRangePersonActivity准备
                    User user = new Gson().fromJson(data, User.class);

                    Intent intent = new Intent(context, DynamicRangePersonActivity.class);
                    intent.putExtra("bean", dynamicRange);
                    intent.putExtra("user", user);
                    context.startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            super.onPostExecute(data);
        }
    }

    private void showAttachmentDialog(List<DynFile> files) {
        if (attachmentDialog == null) {
            attachmentDialog = new DynFileSearchDialog(activity, R.style.popup_dialog_style);
        }
        // Places the window at the bottom centre, lets an outside touch close it and sets its
        // animation, all before show.
        final Window window = attachmentDialog.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        window.setWindowManager(windowManager, null, null);
        attachmentDialog.setCanceledOnTouchOutside(true);
        window.setWindowAnimations(R.style.ContactAnimationPreview);
        attachmentDialog.show();
        // Title, files and item listener are set after show, on every call, so the reused dialog
        // always lists the tapped post's files.
        attachmentDialog.setTitleText("相关附件");
        attachmentDialog.setFiles(files);
        attachmentDialog.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final DynFile selFile = (DynFile) parent.getItemAtPosition(position);
                // A null result means the name does not resolve inside the download directory; the
                // picker just closes.
                File fileAttach = resolveDownloadFile(selFile.getFileName());
                if (fileAttach == null) {
                    attachmentDialog.dismiss();
                    return;
                }
                // A file already on disk opens at once. Otherwise, off Wi-Fi the user must confirm
                // first, and on Wi-Fi the download starts directly. The picker is dismissed on
                // every path.
                if (fileAttach.exists()) {
                    FileOpener.openFile(activity, fileAttach);
                } else {
                    if (!NetworkUtil.isWifiConnected(activity)) {
                        showDownloadDialog(selFile.getFileName(), selFile.getFilePath());
                    } else {
                        new AttachmentDownloadTask().execute(new String[]{selFile.getFileName(), selFile.getFilePath()});
                    }
                }
                attachmentDialog.dismiss();
            }
        });
    }

    /**
     * Joins fileName to FileUtils2.downloadDir and returns the result only if its canonical path
     * lies inside the directory's canonical path. A separator is appended before the prefix test,
     * so a sibling directory whose name merely starts with the same text does not match. For
     * example "../a.txt" resolves outside and yields null, as do a null name or a canonicalization
     * failure.
     */
    private static File resolveDownloadFile(String fileName) {
        if (fileName == null) {
            return null;
        }
        File base = new File(String.valueOf(FileUtils2.downloadDir));
        File target = new File(base, fileName);
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            if (targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
                return target;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void showDownloadDialog(final String fileName, final String filePath) {
        // A new dialog is built on each call. Its done button checks the network again before
        // downloading; both buttons dismiss it.
        final NormalDialog dialog = new NormalDialog(activity, R.style.popup_dialog_style);
        final Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        window.setWindowManager(windowManager, null, null);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.setTitleText("下载文件提示!");
        dialog.setContentText("需要从服务器端下载该文件才可以展示, 下载需要一段时间.");
        dialog.setDoneText("下载");
        dialog.setCancelText("取消");
        dialog.setButtonsClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.normal_dialog_done:
                        if (NetworkUtil.getInstance().checkNetworkOrToast(activity)) {
                            new AttachmentDownloadTask().execute(new String[]{fileName, filePath});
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
     * Inner task that uses the adapter's activity. downloadedFile is set on the background thread
     * and read afterwards in onPostExecute.
     */
    private class AttachmentDownloadTask extends AsyncTask {
        private LoadingDialog loadingDialog;
        private File downloadedFile;

        @Override
        protected Object doInBackground(Object[] params) {
            return downloadFile((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleDownloadResult((String) o);
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = DialogManager.getInstance().showTipDialog(activity, "正在下载, 请稍候...");
        }

        /**
         * params[0] is the file name and params[1] the server path. The body streams from the
         * fixed file host in 1024-byte chunks into the resolved file, and returns "200" only when
         * the target file exists afterwards, null otherwise.
         */
        protected String downloadFile(String... params) {
            String result = null;
            String filename = params[0];
            String filePath = params[1];
            File targetFile = resolveDownloadFile(filename);
            if (targetFile == null) {
                return null;
            }
            try {
                URL courseUrl = new URL("https://files.example:8888/" + filePath);
                InputStream ins = courseUrl.openConnection().getInputStream();
                int len;
                byte[] buffer = new byte[1024];
                FileOutputStream outStream = new FileOutputStream(targetFile);
                while ((len = ins.read(buffer)) != -1) {
                    outStream.write(buffer, 0, len);
                }
                ins.close();
                outStream.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // The partial file is deleted on a read or write failure, so the existence check
                // below reports failure.
                targetFile.delete();
            } catch (IOException e) {
                e.printStackTrace();
                targetFile.delete();
            }

            if (targetFile.exists()) {
                downloadedFile = targetFile;
                result = "200";
            }
            return result;
        }

        protected void handleDownloadResult(String data) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // Success needs SessionManager to accept the result and the result to be "200": the
            // code then shows a toast and opens the file. When SessionManager rejects it, a
            // failure toast is shown.
            if (SessionManager.getInstance().handleResponseCode(activity, data)) {
                if (data.equals("200")) {
                    ToastUtil.showShortToastNoGravity(activity, "文件下载成功!");
                    if (downloadedFile.exists()) {
                        FileOpener.openFile(activity, downloadedFile);
                    }
                }
            } else {
                ToastUtil.showShortToastNoGravity(activity, "文件下载失败");
            }
        }
    }

    private class ZanTask extends AsyncTask {
        /**
         * Holds the tapped row's icon and count views so the server reply can animate them.
         */
        Dynamic dynamic;
        Activity activity;
        ImageView zanIcon;
        TextView zanCount;

        public ZanTask(Activity activity, Dynamic dyn, ImageView zanIcon, TextView zanCount) {
            this.dynamic = dyn;
            this.activity = activity;
            this.zanIcon = zanIcon;
            this.zanCount = zanCount;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return requestZan((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleZanResult((String) o);
        }

        protected String requestZan(Void... params) {
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("dynId", dynamic.getDynId()));
            // The user id comes from UserCache for the current activity.
            pairs.add(new BasicNameValuePair("userId", String.valueOf(UserCache.getUser(activity).getUserId())));
            // The state sent is the target state: "0" when the tag says liked, "1" otherwise. The
            // tag is only flipped later, by playZanAnimation.
            if ((Integer) zanIcon.getTag() == R.drawable.ic_dynamic_samll_zan_btn_press) {
                pairs.add(new BasicNameValuePair("state", "0"));
            } else {
                pairs.add(new BasicNameValuePair("state", "1"));
            }
            return ApiClient.postRequest(ApiUrls.dynamicUp, pairs);
        }

        protected void handleZanResult(String data) {
            // After SessionManager accepts the reply, "msg" is always toasted and the animation
            // runs only when "result" is true. A missing key is printed and nothing is shown.
            if (SessionManager.getInstance().handleResponseCode(activity, data)) {
                try {
                    JSONObject jsonObj = new JSONObject(data);
                    String msg = jsonObj.getString("msg");
                    boolean result = jsonObj.getBoolean("result");
                    if (result) {
                        playZanAnimation(zanIcon, zanCount, dynamic);
                    }

                    ToastUtil.showShortToastNoGravity(activity, msg);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            super.onPostExecute(data);
        }
    }
}
