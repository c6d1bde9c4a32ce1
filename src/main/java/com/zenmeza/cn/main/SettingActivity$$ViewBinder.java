/*
 * Connects the settings screen's layout views to the activity's fields and sends taps on eleven
 * views to the activity's one onClick method. bind looks up each id in source through the finder,
 * casts the view to the field's type and stores it. For each clickable view it also attaches a
 * listener that passes the tapped view on, so onClick can tell the views apart by id. unbind
 * clears the fifteen stored fields. It must mirror bind, so a field added to one needs the same
 * change in the other.
 */
package com.zenmeza.cn.main;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

/**
 * T is bounded to SettingActivity so that bind and unbind can assign its package-visible view
 * fields and call its onClick directly.
 */
public class SettingActivity$$ViewBinder<T extends com.zenmeza.cn.main.SettingActivity> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, so each view's listener must be attached right after
    // its own lookup and before the next one replaces it.
    View view;
    // The description names both the field and the method because this view is stored and also
    // gets a click listener; findRequiredView puts this text in the error it throws when the id is
    // missing from source.
    view = finder.findRequiredView(source, R.id.setting_info_pic, "field 'settingInfoPic' and method 'onClick'");
    target.settingInfoPic = finder.castView(view, R.id.setting_info_pic, "field 'settingInfoPic'");
    // DebouncingOnClickListener ignores a second tap that arrives before the first has been
    // handled, so a quick double tap does not open the same screen twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          // p0 is the tapped view itself, so onClick's switch on its id picks the action; every
          // clickable view here shares this one handler.
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.setting_name, "field 'settingName'");
    target.settingName = finder.castView(view, R.id.setting_name, "field 'settingName'");
    view = finder.findRequiredView(source, R.id.setting_compname, "field 'settingCompname'");
    target.settingCompname = finder.castView(view, R.id.setting_compname, "field 'settingCompname'");
    view = finder.findRequiredView(source, R.id.setting_up_down_layout, "field 'settingUpDownLayout' and method 'onClick'");
    target.settingUpDownLayout = finder.castView(view, R.id.setting_up_down_layout, "field 'settingUpDownLayout'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    // The field is declared as a plain View, so the found view is stored without castView.
    view = finder.findRequiredView(source, R.id.setting_up_down_view, "field 'settingUpDownView'");
    target.settingUpDownView = view;
    view = finder.findRequiredView(source, R.id.setting_shuju_zidian_layout, "field 'settingShujuZidianLayout' and method 'onClick'");
    target.settingShujuZidianLayout = finder.castView(view, R.id.setting_shuju_zidian_layout, "field 'settingShujuZidianLayout'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.setting_shuju_zidian_view, "field 'settingShujuZidianView'");
    target.settingShujuZidianView = view;
    view = finder.findRequiredView(source, R.id.setting_client_taste_opportunity, "field 'settingClientTasteOpportunity' and method 'onClick'");
    target.settingClientTasteOpportunity = finder.castView(view, R.id.setting_client_taste_opportunity, "field 'settingClientTasteOpportunity'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.setting_client_taste_view, "field 'settingClientTasteView'");
    target.settingClientTasteView = view;
    view = finder.findRequiredView(source, R.id.setting_push_notice, "field 'settingPushNotice' and method 'onClick'");
    target.settingPushNotice = finder.castView(view, R.id.setting_push_notice, "field 'settingPushNotice'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.setting_invite_friend_layout, "field 'settingInviteFriendLayout' and method 'onClick'");
    target.settingInviteFriendLayout = finder.castView(view, R.id.setting_invite_friend_layout, "field 'settingInviteFriendLayout'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.setting_font_black_chatmark2, "field 'settingFontBlackChatmark2'");
    target.settingFontBlackChatmark2 = finder.castView(view, R.id.setting_font_black_chatmark2, "field 'settingFontBlackChatmark2'");
    view = finder.findRequiredView(source, R.id.setting_system_setting_layout, "field 'settingSystemSettingLayout' and method 'onClick'");
    target.settingSystemSettingLayout = finder.castView(view, R.id.setting_system_setting_layout, "field 'settingSystemSettingLayout'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.setting_help_view, "field 'settingHelpView'");
    target.settingHelpView = view;
    view = finder.findRequiredView(source, R.id.setting_help, "field 'settingHelp' and method 'onClick'");
    target.settingHelp = finder.castView(view, R.id.setting_help, "field 'settingHelp'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    // These last three views only get a click listener and are never stored, which is why unbind
    // has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.setting_mycenter_layout, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.setting_system_layout, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.logout_btn, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Only the field references are cleared. The listeners set in bind stay on the views and still
   * point at target.
   */
  @Override public void unbind(T target) {
    target.settingInfoPic = null;
    target.settingName = null;
    target.settingCompname = null;
    target.settingUpDownLayout = null;
    target.settingUpDownView = null;
    target.settingShujuZidianLayout = null;
    target.settingShujuZidianView = null;
    target.settingClientTasteOpportunity = null;
    target.settingClientTasteView = null;
    target.settingPushNotice = null;
    target.settingInviteFriendLayout = null;
    target.settingFontBlackChatmark2 = null;
    target.settingSystemSettingLayout = null;
    target.settingHelpView = null;
    target.settingHelp = null;
  }
}
