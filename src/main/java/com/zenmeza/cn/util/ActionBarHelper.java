/*
 * Installs a custom view into the support action bar of a TActionBarActivity and returns the
 * inflated view so the caller can wire listeners to it. Both setting paths enable custom and title
 * display before setting the view, so the title stays visible beside it, and the view is placed to
 * the right and centred vertically. setCustomLayout and setRightClickableTextRes only supply
 * defaults to the other two methods.
 */
package com.zenmeza.cn.util;

import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.uikit.TActionBarActivity;

/**
 * actionBar帮助类
 */
public class ActionBarHelper {

    /**     
     * 自定义ActionBar Layout      
     * @param actionbar
     * @param layoutID    
     */
    public static View setCustomLayout(TActionBarActivity actionbar, int layoutID) {
        // Defaults to wrap-content width and match-parent height, so the custom view fills the bar
        // vertically.
        return setCustomLayoutWithSize(actionbar, layoutID, ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT);
    }
    
    public static View setCustomLayoutWithSize(TActionBarActivity actionbar, int layoutID, int width, int height) {
      
    	// The activity must have a support action bar, because ab is used without a null check.
    	ActionBar ab = actionbar.getSupportActionBar();
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        // Inflated with a null parent, so size attributes on the XML root are not applied; the
        // ActionBar.LayoutParams passed to setCustomView decide the size instead.
        View contentView = LayoutInflater.from(actionbar).inflate(layoutID, null);
        ab.setCustomView(contentView, new ActionBar.LayoutParams(width, height, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
		return contentView;
    }

    /**
     * actionBar右演示可点击文字
     * @param title
     */
    public static TextView setRightClickableText(TActionBarActivity actionbar,String title) {
        //自定义右边控件,样式参考Layout\nim_action_bar_right_clickable_tv
        ActionBar ab = actionbar.getSupportActionBar();
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        View contentView = LayoutInflater.from(actionbar).inflate(R.layout.nim_action_bar_right_clickable_tv, null);
        // Returns the TextView rather than its container so the caller can attach a click
        // listener; the layout must contain this id.
        TextView saveTv = (TextView)contentView.findViewById(R.id.action_bar_right_clickable_textview);
        saveTv.setText(title);
        ab.setCustomView(contentView, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        return saveTv;
    }
    
    /**
     * actionBar右演示可点击文字
     * @param titleid
     */
    public static TextView setRightClickableTextRes(TActionBarActivity actionbar,int titleid) {
    	// Resolves the string resource and delegates, so both entry points build the same view.
    	return setRightClickableText(actionbar,actionbar.getResources().getString(titleid));
    }
}
