/*
 * Binds the search screen's views to its activity. bind looks up each required view by resource id
 * in the source and casts it into the matching field on the target. For each clickable view it
 * installs a debouncing listener that forwards to the target's one onClick method, which tells
 * views apart by id. unbind clears the same fourteen fields, so bind has to run before the
 * activity reads any of them.
 */
package com.zenmeza.cn.activity.custom.source;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

/**
 * Generic over the activity type, so one binder also serves subclasses of the search activity. The
 * framework picks it by its name, which is the activity class name plus the $$ViewBinder suffix.
 */
public class CustomSourceSearchActivity$$ViewBinder<T extends CustomSourceSearchActivity> implements ButterKnife.ViewBinder<T> {
    public CustomSourceSearchActivity$$ViewBinder() {
    }

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // The description string names both the field and the click method, so if the view is
        // missing, the lookup error says which uses depend on it.
        View view = (View)finder.findRequiredView(source, R.id.industry_tv, "field \'industryTv\' and method \'onClick\'");
        target.industryTv = (TextView)finder.castView(view, R.id.industry_tv, "field \'industryTv\'");
        // The debouncing listener drops a tap that comes right after another, so a double tap does
        // not fire onClick twice. Every listener here forwards to the same onClick, with the
        // tapped view as its argument.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View)finder.findRequiredView(source, R.id.province_tv, "field \'provinceTv\' and method \'onClick\'");
        target.provinceTv = (TextView)finder.castView(view, R.id.province_tv, "field \'provinceTv\'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View)finder.findRequiredView(source, R.id.city_tv, "field \'cityTv\' and method \'onClick\'");
        target.cityTv = (TextView)finder.castView(view, R.id.city_tv, "field \'cityTv\'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The city row and the city value text both get listeners. The activity opens the city
        // dialog for the row and clears the city for the text.
        view = (View)finder.findRequiredView(source, R.id.city_layout, "field \'cityLayout\' and method \'onClick\'");
        target.cityLayout = (LinearLayout)finder.castView(view, R.id.city_layout, "field \'cityLayout\'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The company name field gets no listener of its own; a tap on its surrounding row is what
        // raises the keyboard.
        target.comNameEt = (EditText)finder.castView((View)finder.findRequiredView(source, R.id.comname_et, "field \'comNameEt\'"), R.id.comname_et, "field \'comNameEt\'");
        view = (View)finder.findRequiredView(source, R.id.comname_layout, "field \'comNameLayout\' and method \'onClick\'");
        target.comNameLayout = (LinearLayout)finder.castView(view, R.id.comname_layout, "field \'comNameLayout\'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The arrow views are bound only as fields. The activity sets or clears their hint text to
        // show whether a value has been chosen.
        target.tvArrow1 = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.tv_arrow1, "field \'tvArrow1\'"), R.id.tv_arrow1, "field \'tvArrow1\'");
        target.tvArrow2 = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.tv_arrow2, "field \'tvArrow2\'"), R.id.tv_arrow2, "field \'tvArrow2\'");
        target.tvArrow3 = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.tv_arrow3, "field \'tvArrow3\'"), R.id.tv_arrow3, "field \'tvArrow3\'");
        target.sortTv = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.sort_tv, "field \'sortTv\'"), R.id.sort_tv, "field \'sortTv\'");
        target.tvArrow5 = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.tv_arrow5, "field \'tvArrow5\'"), R.id.tv_arrow5, "field \'tvArrow5\'");
        // The address value text and the address row below it are both clickable. The activity
        // clears the address when the text is tapped and opens the map picker when the row is
        // tapped.
        view = (View)finder.findRequiredView(source, R.id.address_tv, "field \'addressTv\' and method \'onClick\'");
        target.addressTv = (TextView)finder.castView(view, R.id.address_tv, "field \'addressTv\'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.tvArrow4 = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.tv_arrow4, "field \'tvArrow4\'"), R.id.tv_arrow4, "field \'tvArrow4\'");
        view = (View)finder.findRequiredView(source, R.id.address_layout, "field \'addressLayout\' and method \'onClick\'");
        target.addressLayout = (LinearLayout)finder.castView(view, R.id.address_layout, "field \'addressLayout\'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        ((View)finder.findRequiredView(source, R.id.search, "method \'onClick\'")).setOnClickListener(new DebouncingOnClickListener() {
            // The search button and the industry, province and sort rows are looked up only to
            // attach a listener. No field holds them, so unbind has nothing to clear for them.
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        ((View)finder.findRequiredView(source, R.id.industry_layout, "method \'onClick\'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        ((View)finder.findRequiredView(source, R.id.province_layout, "method \'onClick\'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        ((View)finder.findRequiredView(source, R.id.sort_layout, "method \'onClick\'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    /**
     * Only the fields are set to null here. The click listeners stay attached to the views, which
     * are released together with the layout.
     */
    @Override
    public void unbind(T target) {
        target.industryTv = null;
        target.provinceTv = null;
        target.cityTv = null;
        target.cityLayout = null;
        target.comNameEt = null;
        target.comNameLayout = null;
        target.tvArrow1 = null;
        target.tvArrow2 = null;
        target.tvArrow3 = null;
        target.sortTv = null;
        target.tvArrow5 = null;
        target.addressTv = null;
        target.tvArrow4 = null;
        target.addressLayout = null;
    }
}
