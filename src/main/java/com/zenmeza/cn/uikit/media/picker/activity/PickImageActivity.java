/*
 * Opens either the system camera or a content picker, and hands back the path of a JPEG file in
 * the app's cache directory. onCreate names the target file and starts the system screen once.
 * onSaveInstanceState keeps that file's path, so a recreated instance waits for the same result.
 * onActivityResult copies a returned content URI into the file when one is given, reports the path
 * only if the file exists, and always finishes.
 */
package com.zenmeza.cn.uikit.media.picker.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.zenmeza.cn.util.FileOpener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks one image from the album (from 1) or takes a photo (from 2) with the system's own screens,
 * copies it into the app's cache and returns its path as EXTRA_FILE_PATH.
 */
public class PickImageActivity extends Activity {

    public static final String EXTRA_FILE_PATH = "file_path";
    public static final int FROM_ALBUM = 1;
    public static final int FROM_CAMERA = 2;

    private static final String EXTRA_FROM = "from";
    private static final int REQUEST_SYSTEM = 1;

    private File photoFile;

    public static void start(Activity activity, int requestCode, int from, boolean multiSelect,
                             int maxSelectNum, int minSelectNum, boolean supportOriginal,
                             boolean crop, int cropWidth, int cropHeight) {
        Intent intent = new Intent(activity, PickImageActivity.class);
        // Only the source goes on the intent. onCreate reads it with album as the default, so any
        // value other than FROM_CAMERA opens the picker.
        intent.putExtra(EXTRA_FROM, from);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void start(Activity activity, int requestCode, int from, boolean multiSelect,
                             boolean supportOriginal, int minSelectNum, boolean showCamera,
                             boolean crop, int cropWidth, int cropHeight) {
        start(activity, requestCode, from, multiSelect, 1, minSelectNum, supportOriginal, crop, cropWidth, cropHeight);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photoFile = new File(getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
        if (savedInstanceState != null) {
            // recreated (turned, or the process restarted) while the system's screen is open: its answer comes here
            photoFile = new File(savedInstanceState.getString(EXTRA_FILE_PATH));
            // Returning here keeps a second system screen from being launched, since the pending
            // one still delivers to onActivityResult.
            return;
        }
        Intent intent;
        if (getIntent().getIntExtra(EXTRA_FROM, FROM_ALBUM) == FROM_CAMERA) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes straight into photoFile through a content URI from the app's
            // FileProvider. The write grant lets the camera app open that URI.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, FileOpener.AUTHORITY, photoFile));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        }
        startActivityForResult(intent, REQUEST_SYSTEM);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_FILE_PATH, photoFile.getAbsolutePath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker returns its image as data.getData(). A camera given EXTRA_OUTPUT may return no
        // data, and then the file it wrote is used as it is.
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                copy(data.getData(), photoFile);
            } catch (IOException e) {
                // Deleting a partly written copy makes the isFile check below fail, so the caller
                // gets RESULT_CANCELED instead of a broken image.
                photoFile.delete();
            }
        }
        if (resultCode == RESULT_OK && photoFile.isFile()) {
            Intent result = new Intent();
            result.putExtra(EXTRA_FILE_PATH, photoFile.getAbsolutePath());
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private void copy(Uri uri, File to) throws IOException {
        InputStream in = getContentResolver().openInputStream(uri);
        // openInputStream may return null; turning that into an IOException sends it down the same
        // delete-and-cancel path.
        if (in == null) {
            throw new IOException("no content");
        }
        OutputStream out = new FileOutputStream(to);
        try {
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
