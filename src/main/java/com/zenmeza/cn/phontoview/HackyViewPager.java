/*
 * Adds no behaviour to ViewPagerFixed; it only passes the code and layout-inflation constructors
 * straight to the superclass.
 */
package com.zenmeza.cn.phontoview;

import android.content.Context;
import android.util.AttributeSet;

import com.zenmeza.cn.photo.ViewPagerFixed;

/** The photo pager under the name most screens use; the touch fix is ViewPagerFixed's. */
public class HackyViewPager extends ViewPagerFixed {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
