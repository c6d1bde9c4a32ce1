/*
 * Opens the camera while the screen is resumed and closes it on pause. In between, CameraManager
 * delivers each preview frame as ARGB pixels to onPreviewFrame. Each frame is decoded with ZXing.
 * Frames without a code are dropped and the next one is tried. The first frame that yields text
 * sets the result and finishes, and the done flag makes every later frame return at once.
 */
package com.zenmeza.cn.zxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zenmeza.cn.R;
import com.zenmeza.cn.zxing.camera.CameraManager;

/**
 * 扫一扫: reads a barcode or QR code from the camera's preview frames and returns its text to the
 * caller as the "result" extra (RESULT_OK). Back leaves without a result.
 */
public class CaptureActivity extends Activity implements CameraManager.PreviewCallback {

    /**
     * One reader serves every frame. It is reset after each attempt so that state kept by
     * decodeWithState does not carry into the next frame.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * Set when a code is read, so setResult and finish run only once even if more frames arrive.
     */
    private boolean done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        findViewById(R.id.capture_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        CameraManager.get().open(this);
    }

    @Override
    protected void onPause() {
        CameraManager.get().close();
        super.onPause();
    }

    @Override
    public void onPreviewFrame(int[] argb, int width, int height) {
        if (done) {
            return;
        }
        String text = decode(argb, width, height);
        if (text == null) {
            return;
        }
        done = true;
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("result", text);
        data.putExtras(bundle);
        setResult(RESULT_OK, data);
        finish();
    }

    private String decode(int[] argb, int width, int height) {
        // Luminance comes from the ARGB ints, and HybridBinarizer turns it into black and white
        // for the reader. width times height must equal the array length.
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, argb)));
        try {
            Result result = reader.decodeWithState(bitmap);
            return result.getText();
        } catch (NotFoundException e) {
            // No code was found in this frame; null makes onPreviewFrame wait for the next one.
            return null;
        } finally {
            reader.reset();
        }
    }
}
