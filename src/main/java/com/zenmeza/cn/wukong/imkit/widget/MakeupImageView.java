/*
 * An ImageView that defines only the three standard constructors, so it can be created in code or
 * inflated from layout XML with attributes and a default style. It adds no drawing or behaviour of
 * its own.
 */
package com.zenmeza.cn.wukong.imkit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The picture of a location bubble.
 */
public class MakeupImageView extends ImageView {

    public MakeupImageView(Context context) {
        super(context);
    }

    public MakeupImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MakeupImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
