/*
 * Connects the announcement-publishing screen's layout to its activity: bind looks up nine views
 * by id, casts each to its field type and stores it on the target, then attaches one click
 * listener to each of four views, and every listener forwards to the target's single onClick.
 * unbind nulls the same nine fields so the target stops holding those views, while the click
 * listeners stay on the views. bind needs a source whose view hierarchy already contains all of
 * these ids.
 */
package com.zenmeza.cn.activity.affiche;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;
import com.zenmeza.cn.emoji.EmojiEditText;

/**
 * T is bounded to PublishAfficheActivity so that activity's package-private fields and its onClick
 * can be assigned and called directly.
 */
public class PublishAfficheActivity$$ViewBinder<T extends PublishAfficheActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView throws an exception naming the field when the id is absent, and
        // castView does the same when the view has a different type, so a layout mismatch shows up
        // at bind time rather than as a later null.
        target.etAfficheTitle = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.et_affiche_title, "field 'etAfficheTitle'"), R.id.et_affiche_title, "field 'etAfficheTitle'");
        target.etInput = (EmojiEditText) finder.castView((View) finder.findRequiredView(source, R.id.et_input, "field 'etInput'"), R.id.et_input, "field 'etInput'");
        target.inputNum = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.input_num, "field 'inputNum'"), R.id.input_num, "field 'inputNum'");
        target.tvAfficheType = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_affiche_type, "field 'tvAfficheType'"), R.id.tv_affiche_type, "field 'tvAfficheType'");
        target.tvAffichePermission = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_affiche_permission, "field 'tvAffichePermission'"), R.id.tv_affiche_permission, "field 'tvAffichePermission'");
        target.tvAfficheFile = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_affiche_file, "field 'tvAfficheFile'"), R.id.tv_affiche_file, "field 'tvAfficheFile'");
        target.settingCustomSource = (CheckBox) finder.castView((View) finder.findRequiredView(source, R.id.setting_custom_source, "field 'settingCustomSource'"), R.id.setting_custom_source, "field 'settingCustomSource'");
        target.ivFileIcon = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.iv_icon, "field 'ivFileIcon'"), R.id.iv_icon, "field 'ivFileIcon'");
        target.ivGo = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.iv_go, "field 'ivGo'"), R.id.iv_go, "field 'ivGo'");
        ((View) finder.findRequiredView(source, R.id.btn_publish, "method 'onClick'")).setOnClickListener(new DebouncingOnClickListener() {
            // DebouncingOnClickListener drops clicks that arrive before the re-enable it posts to
            // the main thread has run, which keeps rapid repeated taps from reaching onClick twice
            // in that window.
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        ((View) finder.findRequiredView(source, R.id.layout_affiche_type, "method 'onClick'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        ((View) finder.findRequiredView(source, R.id.layout_affiche_permission, "method 'onClick'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        ((View) finder.findRequiredView(source, R.id.layout_affiche_file, "method 'onClick'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the view fields are cleared; any code on the target that touches these views after
        // unbind sees null.
        target.etAfficheTitle = null;
        target.etInput = null;
        target.inputNum = null;
        target.tvAfficheType = null;
        target.tvAffichePermission = null;
        target.tvAfficheFile = null;
        target.settingCustomSource = null;
        target.ivFileIcon = null;
        target.ivGo = null;
    }
}
