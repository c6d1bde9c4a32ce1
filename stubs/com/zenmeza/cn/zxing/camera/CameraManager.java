// Stand-in for the phone's camera (a device, not rebuilt here): the scanner screen opens it and
// receives preview frames from it. Without a device no frame arrives on its own; a frame is handed in
// with deliver(Bitmap) (e.g. a picture of a barcode) and goes to whoever has the camera open.
package com.zenmeza.cn.zxing.camera;

import android.graphics.Bitmap;

public class CameraManager {

    public interface PreviewCallback {
        void onPreviewFrame(int[] argb, int width, int height);
    }

    private static final CameraManager INSTANCE = new CameraManager();
    private PreviewCallback callback;

    public static CameraManager get() {
        return INSTANCE;
    }

    public synchronized void open(PreviewCallback callback) {
        this.callback = callback;
    }

    public synchronized void close() {
        callback = null;
    }

    public synchronized boolean isOpen() {
        return callback != null;
    }

    /** Hands one frame to the open camera user; false when nobody has the camera open. */
    public boolean deliver(Bitmap frame) {
        PreviewCallback target;
        synchronized (this) {
            target = callback;
        }
        if (target == null) {
            return false;
        }
        int w = frame.getWidth();
        int h = frame.getHeight();
        int[] argb = new int[w * h];
        frame.getPixels(argb, 0, w, 0, 0, w, h);
        target.onPreviewFrame(argb, w, h);
        return true;
    }
}
