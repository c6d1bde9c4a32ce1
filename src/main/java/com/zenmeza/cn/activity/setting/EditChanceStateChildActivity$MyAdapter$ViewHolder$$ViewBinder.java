/*
 * Fills a list row holder's ivJian, tvTitle and tvContent fields from the row view passed as
 * source, and unbind sets all three back to null. Each lookup is required, so a row layout that
 * lacks one of these ids makes bind fail, and the quoted field name appears in the error.
 */
package com.zenmeza.cn.activity.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class EditChanceStateChildActivity$MyAdapter$ViewHolder$$ViewBinder<T extends com.zenmeza.cn.activity.setting.EditChanceStateChildActivity.MyAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_jian, "field 'ivJian'");
    target.ivJian = finder.castView(view, R.id.iv_jian, "field 'ivJian'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tv_content, "field 'tvContent'");
    target.tvContent = finder.castView(view, R.id.tv_content, "field 'tvContent'");
  }

  @Override
  public void unbind(T target) {
    target.ivJian = null;
    target.tvTitle = null;
    target.tvContent = null;
  }
}
