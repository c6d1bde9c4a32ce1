/*
 * Subclasses the photoview library's PhotoView so layouts and code can use this package's name;
 * all three constructors pass their arguments straight to the library class.
 */
package com.zenmeza.cn.phontoview;

import android.content.Context;
import android.util.AttributeSet;

/** A zoomable image view: pinch, double tap and drag come from the served photoview library. */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
