/*
 * Passes the ImageView straight to the library attacher's constructor and adds nothing else.
 */
package com.zenmeza.cn.phontoview;

import android.widget.ImageView;

/** Zoom support attached to an ImageView, from the served photoview library (its listeners too). */
public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher {

    public PhotoViewAttacher(ImageView imageView) {
        super(imageView);
    }
}
