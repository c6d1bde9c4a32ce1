/*
 * ViewPager that catches IllegalArgumentException from its touch handling, prints it and reports
 * the event as unhandled instead of letting it propagate.
 */
package com.zenmeza.cn.photo;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerFixed extends ViewPager {
	
    public ViewPagerFixed(Context context) {
        super(context);
    }

    public ViewPagerFixed(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	boolean b;
        try
        {
        	b = super.onTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
        	b = false;
        	ex.printStackTrace();
        }
        return b;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
    	boolean b;
        try
        {
        	// On a caught failure the pager does not intercept, so the event stays with the child
        	// view.
        	b = super.onInterceptTouchEvent(ev);
        }
        catch (IllegalArgumentException ex)
        {
        	b = false;
        	ex.printStackTrace();
        }
        return b;
    }
}
