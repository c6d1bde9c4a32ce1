/*
 * Copies view references from an inflated reminder row into the fields of a
 * RemindOfficeAdater.ViewHolder, and can clear them again. ButterKnife.bind is called from the
 * holder's constructor; it finds this class by its name and calls bind with the row view as
 * source. Each field is filled by looking up a view by resource id and then casting it to the
 * field's declared type. unbind sets the same 27 fields back to null.
 */
package com.zenmeza.cn.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

/**
 * The bound on T lets this binding serve the holder or any subclass of it, because every
 * assignment goes through fields that the holder declares.
 */
public class RemindOfficeAdater$ViewHolder$$ViewBinder<T extends RemindOfficeAdater.ViewHolder>
        implements ButterKnife.ViewBinder<T> {
    /**
     * Each pair of calls finds one view under source by its id and casts it to the target field's
     * type. The quoted field description only appears in the error raised when the row layout
     * lacks that id or the view has another type. A row missing any of these ids therefore fails
     * here at bind time, not later when the field is used.
     */
    @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target,
            Object source) {
        // One local is reused for every lookup; its value only matters between a find and the cast
        // that follows it.
        View view;
        // The pairs do not depend on each other, so their order can change as long as the find and
        // cast of one pair stay together and use the same id.
        view = finder.findRequiredView(source, R.id.time_tv, "field 'timeTv'");
        target.timeTv = finder.castView(view, R.id.time_tv, "field 'timeTv'");
        view = finder.findRequiredView(source, R.id.icon_iv, "field 'iconIv'");
        target.iconIv = finder.castView(view, R.id.icon_iv, "field 'iconIv'");
        view = finder.findRequiredView(source, R.id.circle, "field 'circle'");
        target.circle = finder.castView(view, R.id.circle, "field 'circle'");
        view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
        target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
        view = finder.findRequiredView(source, R.id.title_tv_co, "field 'titleTvCo'");
        target.titleTvCo = finder.castView(view, R.id.title_tv_co, "field 'titleTvCo'");
        view = finder.findRequiredView(source, R.id.one_title, "field 'oneTitle'");
        target.oneTitle = finder.castView(view, R.id.one_title, "field 'oneTitle'");
        view = finder.findRequiredView(source, R.id.one_content, "field 'oneContent'");
        target.oneContent = finder.castView(view, R.id.one_content, "field 'oneContent'");
        view = finder.findRequiredView(source, R.id.two_title, "field 'twoTitle'");
        target.twoTitle = finder.castView(view, R.id.two_title, "field 'twoTitle'");
        view = finder.findRequiredView(source, R.id.two_content, "field 'twoContent'");
        target.twoContent = finder.castView(view, R.id.two_content, "field 'twoContent'");
        view = finder.findRequiredView(source, R.id.three_title, "field 'threeTitle'");
        target.threeTitle = finder.castView(view, R.id.three_title, "field 'threeTitle'");
        view = finder.findRequiredView(source, R.id.three_content, "field 'threeContent'");
        target.threeContent = finder.castView(view, R.id.three_content, "field 'threeContent'");
        view = finder.findRequiredView(source, R.id.four_title, "field 'fourTitle'");
        target.fourTitle = finder.castView(view, R.id.four_title, "field 'fourTitle'");
        view = finder.findRequiredView(source, R.id.four_content, "field 'fourContent'");
        target.fourContent = finder.castView(view, R.id.four_content, "field 'fourContent'");
        view = finder.findRequiredView(source, R.id.two_layout, "field 'twoLayout'");
        target.twoLayout = finder.castView(view, R.id.two_layout, "field 'twoLayout'");
        view = finder.findRequiredView(source, R.id.three_layout, "field 'threeLayout'");
        target.threeLayout = finder.castView(view, R.id.three_layout, "field 'threeLayout'");
        view = finder.findRequiredView(source, R.id.four_layout, "field 'fourLayout'");
        target.fourLayout = finder.castView(view, R.id.four_layout, "field 'fourLayout'");
        view = finder.findRequiredView(source, R.id.state_tv, "field 'stateTv'");
        target.stateTv = finder.castView(view, R.id.state_tv, "field 'stateTv'");
        view = finder.findRequiredView(source, R.id.item_click, "field 'itemClick'");
        target.itemClick = finder.castView(view, R.id.item_click, "field 'itemClick'");
        view = finder.findRequiredView(source, R.id.work_report_layout, "field 'workReportLayout'");
        target.workReportLayout =
                finder.castView(view, R.id.work_report_layout, "field 'workReportLayout'");
        view = finder.findRequiredView(source, R.id.audit_state, "field 'auditState'");
        target.auditState = finder.castView(view, R.id.audit_state, "field 'auditState'");
        view = finder.findRequiredView(source, R.id.content, "field 'content'");
        target.content = finder.castView(view, R.id.content, "field 'content'");
        view = finder.findRequiredView(source, R.id.audit_content, "field 'auditContent'");
        target.auditContent = finder.castView(view, R.id.audit_content, "field 'auditContent'");
        view = finder.findRequiredView(source, R.id.audit_state_tv, "field 'auditStateTv'");
        target.auditStateTv = finder.castView(view, R.id.audit_state_tv, "field 'auditStateTv'");
        // ratingbar is the only field cast to RatingBar; a row whose ratingbar id belongs to
        // another view type fails at this cast.
        view = finder.findRequiredView(source, R.id.ratingbar, "field 'ratingbar'");
        target.ratingbar = finder.castView(view, R.id.ratingbar, "field 'ratingbar'");
        // The three extra views are bound like all the others, even though the adapter only shows
        // them for relationType 14, so they must exist in the inflated row.
        view = finder.findRequiredView(source, R.id.extra_layout, "field 'extraLayout'");
        target.extraLayout = finder.castView(view, R.id.extra_layout, "field 'extraLayout'");
        view = finder.findRequiredView(source, R.id.extra_title, "field 'extraTitle'");
        target.extraTitle = finder.castView(view, R.id.extra_title, "field 'extraTitle'");
        view = finder.findRequiredView(source, R.id.extra_content, "field 'extraContent'");
        target.extraContent = finder.castView(view, R.id.extra_content, "field 'extraContent'");
    }

    /**
     * Sets every field bound above to null, which drops the holder's references to the row's
     * views; any later use of a field through this holder throws NullPointerException until bind
     * runs again.
     */
    @Override public void unbind(T target) {
        target.timeTv = null;
        target.iconIv = null;
        target.circle = null;
        target.titleTv = null;
        target.titleTvCo = null;
        target.oneTitle = null;
        target.oneContent = null;
        target.twoTitle = null;
        target.twoContent = null;
        target.threeTitle = null;
        target.threeContent = null;
        target.fourTitle = null;
        target.fourContent = null;
        target.twoLayout = null;
        target.threeLayout = null;
        target.fourLayout = null;
        target.stateTv = null;
        target.itemClick = null;
        target.workReportLayout = null;
        target.auditState = null;
        target.content = null;
        target.auditContent = null;
        target.auditStateTv = null;
        target.ratingbar = null;
        target.extraLayout = null;
        target.extraTitle = null;
        target.extraContent = null;
    }
}
