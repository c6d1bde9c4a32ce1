/*
 * Opens an image picker on click and hands the picked file to a subclass. onClick builds
 * PickerOptions carrying the multi-select choice and passes them to launchPicker, which subclasses
 * implement. The result comes back through onActivityResult, where a successful result that
 * carries EXTRA_FILE_PATH becomes the File given to onImageSelected.
 */
package com.zenmeza.cn.uikit.action;

import android.app.Activity;
import android.content.Intent;

import com.zenmeza.cn.uikit.media.picker.activity.PickImageActivity;

import java.io.File;

/**
 * An action that picks an image (album or camera) and hands the picked file to onImageSelected.
 */
public abstract class PickerAction extends BaseAction {

    private static final int PICK_IMAGE_REQUEST = 4;

    private final boolean multiSelect;

    protected PickerAction(Activity activity, int iconResId, int titleId, boolean multiSelect) {
        super(activity, iconResId, titleId);
        this.multiSelect = multiSelect;
    }

    protected abstract void onImageSelected(File file);

    public abstract void launchPicker(Activity activity, int requestCode, PickerOptions options);

    @Override
    public void onClick() {
        PickerOptions options = new PickerOptions();
        options.multiSelect = multiSelect;
        launchPicker(getActivity(), generateRequestCode(PICK_IMAGE_REQUEST), options);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and results with no data are dropped, so onImageSelected only ever
        // sees a path the picker returned.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        String path = data.getStringExtra(PickImageActivity.EXTRA_FILE_PATH);
        if (path != null) {
            onImageSelected(new File(path));
        }
    }
}
