/*
 * Settings screen that shows the logged-in user's name, department and post, avatar and a
 * new-version badge, with rows that open other settings screens, a share dialog and logout.
 * onCreate binds the views, reads the user once and shows or hides rows by menu switches. onResume
 * then fills in the profile text and applies the admin and demo-data rules, which can override
 * some of those switch choices. Taps go through onClick. Logout reuses the avatar dialog with type
 * "dolog", whose camera button runs logout, and logout clears session state and ends the process.
 */
package com.zenmeza.cn.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.wukong.auth.AuthService;
import com.chat.client.ConversationManager;
import com.igexin.sdk.PushManager;
import com.zenmeza.cn.MainApplication;
import com.zenmeza.cn.R;
import com.zenmeza.cn.upload.ShareHelper;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.activity.MyCenterActivity;
import com.zenmeza.cn.activity.common.NetPicShowActivity;
import com.zenmeza.cn.activity.common.PublishWebViewActivity;
import com.zenmeza.cn.activity.login.LoginActivity;
import com.zenmeza.cn.activity.login.TasteNoticeActivity;
import com.zenmeza.cn.activity.setting.AboutActivity;
import com.zenmeza.cn.activity.setting.SettingPushNoticeActivity;
import com.zenmeza.cn.activity.setting.SettingSysdictTypeActivity;
import com.zenmeza.cn.activity.setting.SettingUpDownActivity;
import com.zenmeza.cn.base.BaseNoSwipeBackActivity;
import com.zenmeza.cn.database.DatabaseHelper;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.database.MenuControlDao;
import com.zenmeza.cn.dialog.ShareDialog;
import com.zenmeza.cn.dialog.UserHeadDialog;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.util.NotificationHelper;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.WebViewHelper;
import com.zenmeza.cn.util.BroadcastUtils;
import com.zenmeza.cn.util.FileOpener;
import com.zenmeza.cn.util.FileUtils2;

import java.io.File;
import java.util.Map;
import java.util.UUID;

public class SettingActivity extends BaseNoSwipeBackActivity {

    @Bind(R.id.setting_info_pic)
    ImageView settingInfoPic;
    @Bind(R.id.setting_name)
    TextView settingName;
    @Bind(R.id.setting_compname)
    TextView settingCompname;

    @Bind(R.id.setting_up_down_layout)
    RelativeLayout settingUpDownLayout;
    @Bind(R.id.setting_up_down_view)
    View settingUpDownView;
    @Bind(R.id.setting_shuju_zidian_layout)
    RelativeLayout settingShujuZidianLayout;
    @Bind(R.id.setting_shuju_zidian_view)
    View settingShujuZidianView;
    @Bind(R.id.setting_client_taste_opportunity)
    RelativeLayout settingClientTasteOpportunity;
    @Bind(R.id.setting_client_taste_view)
    View settingClientTasteView;
    @Bind(R.id.setting_push_notice)
    RelativeLayout settingPushNotice;
    @Bind(R.id.setting_invite_friend_layout)
    RelativeLayout settingInviteFriendLayout;


    @Bind(R.id.setting_font_black_chatmark2)
    ImageView settingFontBlackChatmark2;
    @Bind(R.id.setting_system_setting_layout)
    RelativeLayout settingSystemSettingLayout;
    @Bind(R.id.setting_help_view)
    View settingHelpView;
    @Bind(R.id.setting_help)
    RelativeLayout settingHelp;


    /**
     * Read once in onCreate and reused by every onResume; if it is null, onResume's first call
     * throws and the catch skips the whole refresh.
     */
    User user = null;
    /**
     * Each time the camera or gallery option is chosen, this is reset to a new random .jpg path
     * under FileUtils2.cacheDir.
     */
    String imagePath = null;
    /**
     * Copied from user in onResume; logout needs it to unbind the push alias and to clear the
     * stored password.
     */
    String userId = null;
    String userName = null;
    String phone = null;
    /**
     * Content URI for imagePath that the camera app writes the photo to.
     */
    Uri photoUri = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Binding must run before applySettingVisibility, which sets visibility on the bound
        // fields and would hit null fields otherwise.
        ButterKnife.bind(this);
        user = UserLoginDao.getInstance(this).getUser();
        // Runs once per creation. onResume later forces the scale and dictionary rows visible for
        // users whose admin flag is not "N", overriding the switches.
        applySettingVisibility();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A NullPointerException from any getter ends the refresh at that point and leaves the
        // later views as they were.
        try {
            userId = user.getUserId();
            phone = user.getPhone();
            userName = user.getUserName();
            // Both present gives "department-post", for example "Sales" and "Lead" give
            // "Sales-Lead". One present shows just that one. When both are empty the old text
            // stays.
            if (!user.getDepartName().equals("") && !user.getPost().equals("")) {
                settingCompname.setText(user.getDepartName() + "-" + user.getPost());
            } else if (!user.getDepartName().equals("") && user.getPost().equals("")) {
                settingCompname.setText(user.getDepartName());
            } else if (user.getDepartName().equals("") && !user.getPost().equals("")) {
                settingCompname.setText(user.getPost());
            }
            settingName.setText(userName);
            // The badge is shown when hasNewVersion reports that the stored version code is newer
            // than the installed version name.
            String versionCode = AppPrefs.getVersionCode(SettingActivity.this);
            if (WebViewHelper.hasNewVersion(WebViewHelper.getVersionName(SettingActivity.this), versionCode)) {
                settingFontBlackChatmark2.setVisibility(View.VISIBLE);
            } else {
                settingFontBlackChatmark2.setVisibility(View.GONE);
            }

            // minPhoto is a relative path and is appended to a fixed server prefix to form the
            // image URL.
            ImageLoaderHelper.loadHeadImage(this, "https://www.app.example:8888/" + user.getMinPhoto(), settingInfoPic);

            // Only the exact value "N" hides the admin rows; null or any other value shows them.
            if (user.getIsAdmin() != null && user.getIsAdmin().equals("N")) {

                settingUpDownLayout.setVisibility(View.GONE);
                settingUpDownView.setVisibility(View.GONE);
                settingShujuZidianLayout.setVisibility(View.GONE);
                settingShujuZidianView.setVisibility(View.GONE);


                // A non-admin gets a 14dp gap above the first row left after the hidden admin
                // rows. That is the taste row unless demoData is "0", because the check below
                // hides the taste row in that case, and then the push notice row gets the gap.
                if (user.getDemoData() == null || user.getDemoData().equals("") || !user.getDemoData().equals("0")) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) settingClientTasteOpportunity.getLayoutParams();
                    // dip2px turns 14dp into pixels for the screen density, for example 42px at 3x
                    // density, assuming it scales by density.
                    params.topMargin = WebViewHelper.dip2px(SettingActivity.this, 14.0F);
                    settingClientTasteOpportunity.setLayoutParams(params);
                } else {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) settingPushNotice.getLayoutParams();
                    params.topMargin = WebViewHelper.dip2px(SettingActivity.this, 14.0F);
                    settingPushNotice.setLayoutParams(params);
                }
            } else {
                settingUpDownLayout.setVisibility(View.VISIBLE);
                settingUpDownView.setVisibility(View.VISIBLE);
                settingShujuZidianLayout.setVisibility(View.VISIBLE);
                settingShujuZidianView.setVisibility(View.VISIBLE);
            }
            /**如果演示数据0  不显示*/
            if (!TextUtils.isEmpty(user.getDemoData()) && user.getDemoData().equals("0")) {
                settingClientTasteOpportunity.setVisibility(View.GONE);
                settingClientTasteView.setVisibility(View.GONE);
            } else {
                settingClientTasteOpportunity.setVisibility(View.VISIBLE);
                settingClientTasteView.setVisibility(View.VISIBLE);
            }

            // Sent on every resume, with null passed as the map argument.
            Map<String, String> map = null;
            BroadcastUtils.sendBroadcast((Context) this, "com.zenmeza.cn.connection.RECEIVED", map);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each menu switch key controls one row, plus its divider view where the row has one. Push
     * notice, invite and about have no divider here.
     */
    public void applySettingVisibility() {
        if (MenuControlDao.isMenuOpen(this, "set_scale")) {
            settingUpDownLayout.setVisibility(View.VISIBLE);
            settingUpDownView.setVisibility(View.VISIBLE);
        } else {
            this.settingUpDownLayout.setVisibility(View.GONE);
            this.settingUpDownView.setVisibility(View.GONE);
        }
        if (MenuControlDao.isMenuOpen(this, "set_dict")) {
            settingShujuZidianLayout.setVisibility(View.VISIBLE);
            settingShujuZidianView.setVisibility(View.VISIBLE);
        } else {
            this.settingShujuZidianLayout.setVisibility(View.GONE);
            this.settingShujuZidianView.setVisibility(View.GONE);
        }
        if (MenuControlDao.isMenuOpen(this, "set_remind")) {
            settingPushNotice.setVisibility(View.VISIBLE);
        } else {
            this.settingPushNotice.setVisibility(View.GONE);
        }
        if (MenuControlDao.isMenuOpen(this, "set_share")) {
            settingInviteFriendLayout.setVisibility(View.VISIBLE);
        } else {
            this.settingInviteFriendLayout.setVisibility(View.GONE);
        }
        if (MenuControlDao.isMenuOpen(this, "set_about")) {
            settingSystemSettingLayout.setVisibility(View.VISIBLE);
        } else {
            this.settingSystemSettingLayout.setVisibility(View.GONE);
        }
        if (MenuControlDao.isMenuOpen(this, "set_help")) {
            settingHelp.setVisibility(View.VISIBLE);
            settingHelpView.setVisibility(View.VISIBLE);
        } else {
            this.settingHelp.setVisibility(View.GONE);
            this.settingHelpView.setVisibility(View.GONE);
        }
    }

    /**
     * One bottom dialog serves two uses chosen by type. "head" offers camera or gallery for a new
     * avatar. For "dolog" the camera button confirms logout. Any other type only dismisses the
     * dialog.
     */
    private void showAvatarPicker(final String type) {
        final UserHeadDialog dialog = new UserHeadDialog(this,
                R.style.popup_dialog_style, type);
        Window window = dialog.getWindow();
        // Anchors the dialog to the bottom centre of the screen, with the slide animation set
        // below.
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setWindowManager((WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE), null, null);
        dialog.setCanceledOnTouchOutside(true);
        window.setWindowAnimations(R.style.ContactAnimationPreview);
        dialog.show();
        // The listener is set after show(), so the dialog must not fire clicks during show.
        dialog.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.contact_dialog_cancel:
                        dialog.dismiss();
                        break;
                    case R.id.contact_dialog_camera:
                        // 拍照
                        if (type.equals("head")) {
                            try {
                                Intent intent = new Intent(
                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                // 把图片保存到SD卡里
                                imagePath = FileUtils2.cacheDir + "/"
                                        + UUID.randomUUID().toString() + ".jpg";
                                // 调用系统的拍照功能
                                photoUri = FileProvider.getUriForFile(SettingActivity.this, FileOpener.AUTHORITY, (new File(imagePath)));
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                                // The write grant lets the camera app write to the content URI
                                // without broader storage permission.
                                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                // Request code 0 marks a camera result, and 1 below marks a
                                // gallery pick.
                                startActivityForResult(intent, 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if (type.equals("dolog")) {
                            // This runs only when the user confirms logout from the logout dialog.
                            logout();
                        }
                        dialog.dismiss();
                        break;
                    case R.id.contact_dialog_photo:
                        if (type.equals("head")) {
                            dialog.dismiss();
                            // 从相册选
                            imagePath = FileUtils2.cacheDir
                                    + "/" + UUID.randomUUID().toString() + ".jpg";
                            Intent intent = new Intent(
                                    Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            // ACTION_PICK on the external images collection opens a gallery app,
                            // which returns the chosen image's URI.
                            startActivityForResult(intent, 1);
                        }

                        dialog.dismiss();
                        break;
                    default:
                        break;
                }

            }
        });
    }

    /**
     * Uses the same bottom anchoring and animation as the avatar dialog. The share buttons hand
     * off to ShareHelper and leave the dialog open; only the SMS option dismisses it.
     */
    private void showShareDialog() {
        final ShareDialog dialog = new ShareDialog(this,
                R.style.popup_dialog_style);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setWindowManager((WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE), null, null);
        dialog.setCanceledOnTouchOutside(true);
        window.setWindowAnimations(R.style.ContactAnimationPreview);
        dialog.show();
        dialog.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                switch (v.getId()) {
                    // 微信朋友圈
                    case R.id.ib_wechat:

                        ShareHelper.shareToMoments(SettingActivity.this);


                        break;
                    // 微信好友
                    case R.id.ib_weixin:

                        ShareHelper.shareToWechat(SettingActivity.this);

                        break;

                    // QQ好友
                    case R.id.ib_qq:
                        ShareHelper.shareToQQ(SettingActivity.this);
                        break;
                    case R.id.ib_sinaweibo:
                        ShareHelper.shareStub(SettingActivity.this);
                        break;
                    case R.id.ib_tencentweibo:
                        ShareHelper.shareEmpty(SettingActivity.this);
                        break;
                    case R.id.ib_message:
                        // A bare "smsto:" URI opens the SMS composer with no recipient, so the
                        // user picks one; sms_body prefills the promotion text.
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                        intent.putExtra("sms_body", "销售专家，将销售管理装进手机里，助力企业提高销售效率、提升销售业绩！详情请访问：http://www.app.example");
                        startActivity(intent);
                        dialog.dismiss();

                        break;
                    default:
                        break;
                }

            }
        });
    }


    /**
     * Steps run in order. The push alias is unbound while userId is still set, then the update
     * flag, chat login and stored password are reset. Next the database helper and user cache are
     * dropped, the other screens are closed and notifications are cancelled. Finally login is
     * started, this screen finishes and the process is killed, which discards all in-memory state.
     */
    public void logout() {
        PushManager.getInstance().unBindAlias(this, userId, false);
        AppPrefs.saveUpdateVersionFlag(context, 0);
        AuthService.getInstance().logout();
        UserLoginDao.getInstance(this);
        // Overwrites the stored password for this userId with an empty string.
        UserLoginDao.updatePassword("", userId);
        // Clearing the static instance means the next use builds a new database helper instead of
        // reusing the old user's.
        DatabaseHelper.instance = null;
        UserCache.clearUser();
        MainApplication.getInstance().finishActivitiesExceptLogin();
        NotificationHelper.getInstance().cancelAllNotifications(this);
        startActivity(new Intent(this, LoginActivity.class));
        finish();
        ConversationManager.reset(context);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * This id list must match the views the binder attaches listeners to. A view listed here
     * without a case below does nothing when tapped.
     */
    @OnClick({R.id.setting_mycenter_layout, R.id.setting_system_layout, R.id.setting_shuju_zidian_layout, R.id.setting_client_taste_opportunity, R.id.setting_push_notice, R.id.setting_up_down_layout, R.id.setting_invite_friend_layout, R.id.setting_help, R.id.setting_info_pic, R.id.setting_system_setting_layout, R.id.logout_btn})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_info_pic:
                // Opens a full-screen view of the same relative photo path used for the avatar.
                NetPicShowActivity.startSingle(context, user.getMinPhoto());
                break;
            case R.id.setting_mycenter_layout:
                startActivity(new Intent(SettingActivity.this, MyCenterActivity.class));
                break;
            case R.id.setting_up_down_layout:
                startActivity(new Intent(SettingActivity.this, SettingUpDownActivity.class));
                break;
            case R.id.setting_shuju_zidian_layout:
                //数据字典
                startActivity(new Intent(SettingActivity.this, SettingSysdictTypeActivity.class));
                break;
            case R.id.setting_client_taste_opportunity:
                startActivity(new Intent(SettingActivity.this, TasteNoticeActivity.class));
                break;
            case R.id.setting_push_notice:
                startActivity(new Intent(SettingActivity.this, SettingPushNoticeActivity.class));
                break;

            case R.id.setting_invite_friend_layout:
                showShareDialog();
                break;
            case R.id.setting_help:
                // The help page's title is fixed here and its address or content comes from the
                // help_help string resource.
                PublishWebViewActivity.start(context, " 帮助中心", getResources().getString(R.string.help_help));
                break;
            case R.id.setting_system_setting_layout:
                startActivity(new Intent(SettingActivity.this, AboutActivity.class));
                break;
            case R.id.logout_btn:
                // Logout first shows the shared dialog in "dolog" mode, and the actual logout runs
                // only from its camera button.
                showAvatarPicker("dolog");
                break;
        }

    }

}
