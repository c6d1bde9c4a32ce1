/*
 * Attaches the views of the contact detail layout to NewLinkManDetailActivity's fields, after the
 * parent binder has bound its own, and sends taps on six of those views to the activity's single
 * onClick(View). Each view is looked up by id in source through the ButterKnife finder, cast to
 * the field's type and stored on the target. The tap handlers use DebouncingOnClickListener, which
 * drops further clicks until the main thread has finished handling the current one. unbind nulls
 * the same ten fields after the parent's unbind, so bind must run before the activity reads any of
 * them.
 */
package com.zenmeza.cn.activity.contact;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BasePuToListActivity$$ViewBinder;

public class NewLinkManDetailActivity$$ViewBinder<T extends NewLinkManDetailActivity> extends BasePuToListActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The parent binder runs first, so the base class's bindings are in place before this
    // subclass's own.
    super.bind(finder, target, source);

    View view;
    // findRequiredView raises an error naming the field and method when the id is absent, rather
    // than leaving the field null; the same View is then cast and reused for the listener.
    view = finder.findRequiredView(source, R.id.add, "field 'add' and method 'onClick'");
    target.add = finder.castView(view, R.id.add, "field 'add'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.linkemanTitle = finder.castView(finder.findRequiredView(source, R.id.linkeman_title, "field 'linkemanTitle'"), R.id.linkeman_title, "field 'linkemanTitle'");
    view = finder.findRequiredView(source, R.id.iv_guanzhu_status, "field 'ivGuanzhuStatus' and method 'onClick'");
    target.ivGuanzhuStatus = finder.castView(view, R.id.iv_guanzhu_status, "field 'ivGuanzhuStatus'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvLinkmanCompany = finder.castView(finder.findRequiredView(source, R.id.tv_linkman_company, "field 'tvLinkmanCompany'"), R.id.tv_linkman_company, "field 'tvLinkmanCompany'");
    view = finder.findRequiredView(source, R.id.iv_icon_tele, "field 'ivIconTele' and method 'onClick'");
    target.ivIconTele = finder.castView(view, R.id.iv_icon_tele, "field 'ivIconTele'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    // blankView is stored as a plain View, so no cast is needed.
    target.blankView = finder.findRequiredView(source, R.id.blank_view, "field 'blankView'");
    view = finder.findRequiredView(source, R.id.tv_info, "field 'tvInfo' and method 'onClick'");
    target.tvInfo = finder.castView(view, R.id.tv_info, "field 'tvInfo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.linkmanDetailRecord = finder.castView(finder.findRequiredView(source, R.id.linkman_detail_record, "field 'linkmanDetailRecord'"), R.id.linkman_detail_record, "field 'linkmanDetailRecord'");
    view = finder.findRequiredView(source, R.id.linkman_detail_business, "field 'linkmanDetailBusiness' and method 'onClick'");
    target.linkmanDetailBusiness = finder.castView(view, R.id.linkman_detail_business, "field 'linkmanDetailBusiness'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.linkman_detail_schedule, "field 'linkmanDetailSchedule' and method 'onClick'");
    target.linkmanDetailSchedule = finder.castView(view, R.id.linkman_detail_schedule, "field 'linkmanDetailSchedule'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // Clearing the fields drops the activity's references to the view tree; any use of them before
    // another bind finds null.
    target.add = null;
    target.linkemanTitle = null;
    target.ivGuanzhuStatus = null;
    target.tvLinkmanCompany = null;
    target.ivIconTele = null;
    target.blankView = null;
    target.tvInfo = null;
    target.linkmanDetailRecord = null;
    target.linkmanDetailBusiness = null;
    target.linkmanDetailSchedule = null;
  }
}
