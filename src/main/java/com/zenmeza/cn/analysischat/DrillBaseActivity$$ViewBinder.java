/*
 * Butter Knife binder that ButterKnife.bind in DrillBaseActivity.onCreate uses to fill its three
 * view fields from the inflated layout. Each view is required, so findRequiredView fails when the
 * id is absent, and castView converts it to the declared field type.
 */
package com.zenmeza.cn.analysischat;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;

public class DrillBaseActivity$$ViewBinder<T extends com.zenmeza.cn.analysischat.DrillBaseActivity>
  implements ButterKnife.ViewBinder<T>
{
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source)
  {
    target.mTvOrderAgreementHint = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.tv_error, "field 'mTvOrderAgreementHint'"), R.id.tv_error, "field 'mTvOrderAgreementHint'"));
    target.mPullRefreshListView = ((PullToRefreshListView)finder.castView((View)finder.findRequiredView(source, R.id.base_listview, "field 'mPullRefreshListView'"), R.id.base_listview, "field 'mPullRefreshListView'"));
    target.map = ((ImageView)finder.castView((View)finder.findRequiredView(source, R.id.map, "field 'map'"), R.id.map, "field 'map'"));
  }

  @Override
  public void unbind(T target)
  {
    // Clearing the fields stops the activity from holding on to the views after unbinding.
    target.mTvOrderAgreementHint = null;
    target.mPullRefreshListView = null;
    target.map = null;
  }
}
