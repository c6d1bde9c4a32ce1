/*
 * Fills the eight view fields of StatisticalAdapter.ViewHolder from an inflated row, and clears
 * them again. bind looks up each layout id with findRequiredView and then castView, and assigns
 * the result to the field of the matching type. The quoted field name is used only to describe the
 * failure when an id is missing or its view has the wrong type. unbind sets the same eight fields
 * back to null so the holder stops referencing the row's views.
 */
package com.zenmeza.cn.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class StatisticalAdapter$ViewHolder$$ViewBinder<T extends StatisticalAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // Each find-and-cast pair stands alone, so their order does not matter; adding a holder field
    // takes one more pair here plus a matching null in unbind.
    view = finder.findRequiredView(source, R.id.item_analysis_iamge, "field 'itemAnalysisIamge'");
    target.itemAnalysisIamge = finder.castView(view, R.id.item_analysis_iamge, "field 'itemAnalysisIamge'");
    view = finder.findRequiredView(source, R.id.item_analysis_title, "field 'itemAnalysisTitle'");
    target.itemAnalysisTitle = finder.castView(view, R.id.item_analysis_title, "field 'itemAnalysisTitle'");
    view = finder.findRequiredView(source, R.id.item_analysis_tv_1, "field 'itemAnalysisTv1'");
    target.itemAnalysisTv1 = finder.castView(view, R.id.item_analysis_tv_1, "field 'itemAnalysisTv1'");
    view = finder.findRequiredView(source, R.id.num_1, "field 'num1'");
    target.num1 = finder.castView(view, R.id.num_1, "field 'num1'");
    view = finder.findRequiredView(source, R.id.item_analysis_tv_2, "field 'itemAnalysisTv2'");
    target.itemAnalysisTv2 = finder.castView(view, R.id.item_analysis_tv_2, "field 'itemAnalysisTv2'");
    view = finder.findRequiredView(source, R.id.num_2, "field 'num2'");
    target.num2 = finder.castView(view, R.id.num_2, "field 'num2'");
    view = finder.findRequiredView(source, R.id.num_3, "field 'num3'");
    target.num3 = finder.castView(view, R.id.num_3, "field 'num3'");
    view = finder.findRequiredView(source, R.id.item_analysis_tv_3, "field 'itemAnalysisTv3'");
    target.itemAnalysisTv3 = finder.castView(view, R.id.item_analysis_tv_3, "field 'itemAnalysisTv3'");
  }

  /**
   * Clears exactly the fields that bind set; any field added to bind must also be cleared here.
   */
  @Override public void unbind(T target) {
    target.itemAnalysisIamge = null;
    target.itemAnalysisTitle = null;
    target.itemAnalysisTv1 = null;
    target.num1 = null;
    target.itemAnalysisTv2 = null;
    target.num2 = null;
    target.num3 = null;
    target.itemAnalysisTv3 = null;
  }
}
