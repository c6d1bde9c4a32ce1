/*
 * A LinearLayout set to vertical orientation in both constructors, which also overrides any
 * orientation given in XML.
 */
package com.zenmeza.cn.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** Root of a detail screen's list header layout (added with HeaderListView.addHeaderView). */
public class CustomHeaderView extends LinearLayout {

    public CustomHeaderView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public CustomHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
