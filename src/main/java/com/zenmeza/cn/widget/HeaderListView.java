/*
 * A ListView subclass with no behaviour of its own. Its three constructors pass straight through,
 * so it can be built in code or inflated from XML with or without a style.
 */
package com.zenmeza.cn.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** The ListView of the detail screens, carrying a CustomHeaderView header and a loading footer. */
public class HeaderListView extends ListView {

    public HeaderListView(Context context) {
        super(context);
    }

    public HeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
