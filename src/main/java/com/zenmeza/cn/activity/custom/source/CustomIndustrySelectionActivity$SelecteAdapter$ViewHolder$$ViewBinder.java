/*
 * Fills a SelecteAdapter row holder's check box and text fields from the inflated row view when
 * ButterKnife.bind runs in the holder's constructor, and clears both on unbind. Each lookup is
 * required, so a row layout lacking either id fails at bind time with the quoted field name in the
 * message.
 */
package com.zenmeza.cn.activity.custom.source;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class CustomIndustrySelectionActivity$SelecteAdapter$ViewHolder$$ViewBinder<T extends CustomIndustrySelectionActivity.SelecteAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {

        View view;
        view = finder.findRequiredView(source, R.id.checkBox_muti, "field 'checkBox_muti'");
        target.checkBox_muti = finder.castView(view, R.id.checkBox_muti, "field 'checkBox_muti'");
        view = finder.findRequiredView(source, R.id.tv_text, "field 'tv_text'");
        target.tv_text = finder.castView(view, R.id.tv_text, "field 'tv_text'");
    }

    @Override
    public void unbind(T target) {
        target.checkBox_muti = null;
        target.tv_text = null;
    }
}
