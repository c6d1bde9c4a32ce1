/*
 * Fills the five TextView fields of a ProductAdapter.ViewHolder from a row view. bind requires
 * each id to exist in source and casts it to the field's type, so a layout missing any of them
 * fails at bind time. unbind nulls the same five fields, which must not be read afterwards.
 */
package com.zenmeza.cn.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class ProductAdapter$ViewHolder$$ViewBinder<T extends ProductAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.product_name, "field 'productName'");
    target.productName = finder.castView(view, R.id.product_name, "field 'productName'");
    view = finder.findRequiredView(source, R.id.tv_stock, "field 'tvStock'");
    target.tvStock = finder.castView(view, R.id.tv_stock, "field 'tvStock'");
    view = finder.findRequiredView(source, R.id.tv_number, "field 'tvNumber'");
    target.tvNumber = finder.castView(view, R.id.tv_number, "field 'tvNumber'");
    view = finder.findRequiredView(source, R.id.tv_price, "field 'tvPrice'");
    target.tvPrice = finder.castView(view, R.id.tv_price, "field 'tvPrice'");
    // tv_discount carries both discount styles that ProductAdapter writes, the currency amount and
    // the percentage.
    view = finder.findRequiredView(source, R.id.tv_discount, "field 'tvDiscount'");
    target.tvDiscount = finder.castView(view, R.id.tv_discount, "field 'tvDiscount'");
  }

  @Override public void unbind(T target) {
    target.productName = null;
    target.tvStock = null;
    target.tvNumber = null;
    target.tvPrice = null;
    target.tvDiscount = null;
  }
}
