/*
 * Binds the views of the business management screen to the fields of a BusinessManagementActivity
 * and routes clicks on six of those views to the activity's single onClick method. bind looks up
 * each view by resource id in the given source, casts it to the field's declared type and stores
 * it, and attaches a click listener where one is needed. Three ids get only a listener and no
 * field. unbind later nulls the 18 fields that bind assigned, so bind must run before the activity
 * touches any of them.
 */
package com.zenmeza.cn.activity.business;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;

public class BusinessManagementActivity$$ViewBinder<T extends BusinessManagementActivity> implements
        ButterKnife.ViewBinder<T> {
    /**
     * Uses a single local `view` for every lookup, so each listener must be attached before `view`
     * is reassigned. Otherwise the listener would land on the wrong widget.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails if the id is missing from the inflated layout. The quoted text
        // names the field for that error, and castView uses it if the view's type does not match
        // the field.
        view = finder.findRequiredView(source, R.id.add, "field 'add'");
        target.add = finder.castView(view, R.id.add, "field 'add'");
        // The description mentions both the field and the method, because this one view fills
        // titleHelp and also forwards its clicks to onClick.
        view = finder.findRequiredView(source, R.id.title_help, "field 'titleHelp' and method "
                + "'onClick'");
        target.titleHelp = finder.castView(view, R.id.title_help, "field 'titleHelp'");
        // ButterKnife's debouncing listener drops repeated clicks that arrive in quick succession
        // before passing the click to the activity. The target is final so the anonymous class can
        // capture it.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = finder.findRequiredView(source, R.id.xianShu_lv, "field 'xianShu_lv'");
        target.xianShu_lv = finder.castView(view, R.id.xianShu_lv, "field 'xianShu_lv'");
        view = finder.findRequiredView(source, R.id.content, "field 'content'");
        target.content = finder.castView(view, R.id.content, "field 'content'");
        view = finder.findRequiredView(source, R.id.mydownuser, "field 'mychildUser'");
        target.mychildUser = finder.castView(view, R.id.mydownuser, "field 'mychildUser'");
        view = finder.findRequiredView(source, R.id.secret_order_title, "field 'title'");
        target.title = finder.castView(view, R.id.secret_order_title, "field 'title'");
        view = finder.findRequiredView(source, R.id.user_title_tv, "field 'userTitleTV'");
        target.userTitleTV = finder.castView(view, R.id.user_title_tv, "field 'userTitleTV'");
        view = finder.findRequiredView(source, R.id.tv_error, "field 'tvError'");
        target.tvError = finder.castView(view, R.id.tv_error, "field 'tvError'");
        view = finder.findRequiredView(source, R.id.contact_content_error, "field 'errorHintLayout'");
        target.errorHintLayout = finder.castView(view, R.id.contact_content_error, "field 'errorHintLayout'");
        view = finder.findRequiredView(source, R.id.xiashu_order_title, "field 'xiashu_order_title'");
        target.xiashu_order_title = finder.castView(view, R.id.xiashu_order_title, "field 'xiashu_order_title'");
        view = finder.findRequiredView(source, R.id.tv_time, "field 'tvTime'");
        target.tvTime = finder.castView(view, R.id.tv_time, "field 'tvTime'");
        view = finder.findRequiredView(source, R.id.tv_sort, "field 'tvSort'");
        target.tvSort = finder.castView(view, R.id.tv_sort, "field 'tvSort'");
        view = finder.findRequiredView(source, R.id.search_image, "field 'searchImage'");
        target.searchImage = finder.castView(view, R.id.search_image, "field 'searchImage'");
        view = finder.findRequiredView(source, R.id.tv_search, "field 'tvSearch'");
        target.tvSearch = finder.castView(view, R.id.tv_search, "field 'tvSearch'");
        view = finder.findRequiredView(source, R.id.layout_sort, "field 'layoutSort' and method "
                + "'onClick'");
        target.layoutSort = finder.castView(view, R.id.layout_sort, "field 'layoutSort'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = finder.findRequiredView(source, R.id.drawer_layout, "field 'drawerLayout'");
        target.drawerLayout = finder.castView(view, R.id.drawer_layout, "field 'drawerLayout'");
        view = finder.findRequiredView(source, R.id.base_listview, "field 'mPullRefreshListView'");
        target.mPullRefreshListView = finder.castView(view, R.id.base_listview, "field 'mPullRefreshListView'");
        view = finder.findRequiredView(source, R.id.custom_filter, "field 'customFilter' and "
                + "method 'onClick'");
        target.customFilter = finder.castView(view, R.id.custom_filter, "field 'customFilter'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        // layout_time, layout_search and allchilduser have no matching fields, so each is looked
        // up only to receive a click listener, and unbind has nothing of theirs to clear.
        view = finder.findRequiredView(source, R.id.layout_time, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = finder.findRequiredView(source, R.id.layout_search, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = finder.findRequiredView(source, R.id.allchilduser, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    /**
     * Clears exactly the fields that bind assigned, in the same order. The click listeners stay on
     * the views, and each still holds the target until those views are discarded.
     */
    @Override public void unbind(T target) {
        target.add = null;
        target.titleHelp = null;
        target.xianShu_lv = null;
        target.content = null;
        target.mychildUser = null;
        target.title = null;
        target.userTitleTV = null;
        target.tvError = null;
        target.errorHintLayout = null;
        target.xiashu_order_title = null;
        target.tvTime = null;
        target.tvSort = null;
        target.searchImage = null;
        target.tvSearch = null;
        target.layoutSort = null;
        target.drawerLayout = null;
        target.mPullRefreshListView = null;
        target.customFilter = null;
    }
}
