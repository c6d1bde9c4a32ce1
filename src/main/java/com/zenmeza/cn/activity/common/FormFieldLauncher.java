/*
 * Opens the matching editor for one dynamic form field, then writes that editor's answer back into
 * the same field. launchInputForm chooses by the field's input type. Some types show an in-place
 * picker or dialog whose listener only redraws the adapter. The others start an activity for a
 * result under request code 20, 48 or 49. applyFormResult is later given that request code and the
 * field being edited, and stores the returned value as both the field's value and its display
 * name. Nothing here remembers the field between the two calls, so the caller must keep it.
 */
package com.zenmeza.cn.activity.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.zenmeza.cn.activity.ExpandMultiFormActivity;
import com.zenmeza.cn.adapter.DynamicFormAdapter;
import com.zenmeza.cn.entity.DynimacFormBean;
import com.zenmeza.cn.photo.PhotoItem;
import com.zenmeza.cn.util.BitmapUtil;
import com.zenmeza.cn.util.FileUtils2;
import com.zenmeza.cn.util.FormUtils;
import com.zenmeza.cn.util.ImageUtils2;
import com.zenmeza.cn.util.StringUtil;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class FormFieldLauncher {

    /**
     * Branches on getInputType, and an input type with no case does nothing. Pickers and dialogs
     * set the bean themselves and only need the list redrawn; activity launches leave the update
     * to applyFormResult.
     */
    public static void launchInputForm(Activity activity, final DynamicFormAdapter adapter, DynimacFormBean dynimacFormBean) {

        final int type = dynimacFormBean.getInputType();
        switch (type) {
            case 1:
                // Within input type 1 the data type decides the editor. Data type 4 gets a time
                // picker. Data types 2 and 3 add a flag_onlyNum extra equal to the data type, and
                // 2 also sends "type". Any other data type gets the plain editor with a limit of
                // "30".
                if (dynimacFormBean.getDataType() == 4) {
                    FormUtils.showTimePicker(activity, dynimacFormBean, new FormUtils.ValueChangeListener() {
                        @Override
                        public void onValueChanged(DynimacFormBean dynimacFormBean) {
                            // The picker has already written the new value into the bean, so
                            // redrawing the list is all that is left.
                            adapter.notifyDataSetChanged();
                        }
                    });

                } else if (dynimacFormBean.getDataType() == 2) {  //跳转到edittextActivity
                    // The current display name goes out as "flag", and applyFormResult reads the
                    // edited text back from the same "flag" key under code 20.
                    Intent intent = new Intent(activity, EditInputActivity.class);
                    intent.putExtra("title", dynimacFormBean.getLabel());
                    intent.putExtra("limit", "30");
                    intent.putExtra("type", "30");
                    intent.putExtra("flag_onlyNum", 2);
                    intent.putExtra("flag", dynimacFormBean.getFieldNameVal());
                    activity.startActivityForResult(intent, 20);
                } else if (dynimacFormBean.getDataType() == 3) {  //跳转到edittextActivity
                    Intent intent = new Intent(activity, EditInputActivity.class);
                    intent.putExtra("title", dynimacFormBean.getLabel());
                    intent.putExtra("limit", "30");
                    intent.putExtra("flag_onlyNum", 3);
                    intent.putExtra("flag", dynimacFormBean.getFieldNameVal());
                    activity.startActivityForResult(intent, 20);
                } else {
                    Intent intent = new Intent(activity, EditInputActivity.class);
                    intent.putExtra("title", dynimacFormBean.getLabel());
                    intent.putExtra("limit", "30");
                    intent.putExtra("flag", dynimacFormBean.getFieldNameVal());
                    activity.startActivityForResult(intent, 20);
                }

                break;
            case 2: //跳转到edittextActivity
                // Same editor as input type 1, but with a "200" limit and an expandField marker.
                Intent intent = new Intent(activity, EditInputActivity.class);
                intent.putExtra("title", dynimacFormBean.getLabel());
                intent.putExtra("limit", "200");
                intent.putExtra("expandField", "expandField");
                intent.putExtra("flag", dynimacFormBean.getFieldNameVal());
                activity.startActivityForResult(intent, 20);

                break;
            case 3:
            case 5:
                // Input types 3 and 5 share one selection dialog, titled with the field label.
                FormUtils.showSelectDialog(activity, dynimacFormBean, dynimacFormBean.getLabel(), new FormUtils.ValueChangeListener() {
                    @Override
                    public void onValueChanged(DynimacFormBean dynimacFormBean) {
                        adapter.notifyDataSetChanged();
                    }
                });

                break;
            case 4:
                // The whole bean is passed along. Its answer returns under code 20, where
                // applyFormResult reads either "flag" or "selectList".
                Intent intent2 = new Intent(activity, ExpandMultiFormActivity.class);
                intent2.putExtra("title", dynimacFormBean.getLabel());
                intent2.putExtra("dynimacFormBean", dynimacFormBean);
                activity.startActivityForResult(intent2, 20);


                break;
            case 6:
                // The file picker gets no extras, and its chosen path comes back as "file" under
                // code 48.
                Intent intent3 = new Intent(activity, NativeFileActivity.class);
                activity.startActivityForResult(intent3, 48);
                break;

            case 7:

                //跳转到图片选择

                String[] items = StringUtil.splitByComma(dynimacFormBean.getFieldVal());

                Intent intent1 = new Intent(activity, ExpandItemImageSelecteActivity.class);
                intent1.putExtra("imagelist", (Serializable) Arrays.asList(items));
                activity.startActivityForResult(intent1, 49);
                break;
        }

    }

    /**
     * Returns null only when no field is given; otherwise it returns the same bean, updated or
     * not. resultCode is never read here, and a request code with no case leaves the bean
     * unchanged.
     */
    public static DynimacFormBean applyFormResult(int requestCode, int resultCode, Intent data, DynimacFormBean dynimacFormBean) {

        if (dynimacFormBean == null) {
            return null;
        }

        switch (requestCode) {
            case 48:
                // The chosen path is made absolute and stored as both value and display name.
                String path = data.getStringExtra("file");
                File file = new File(path);

                if (dynimacFormBean != null) {
                    dynimacFormBean.setFieldVal(file.getAbsolutePath());
                    dynimacFormBean.setFieldNameVal(file.getAbsolutePath());
                }
                break;
            case 46:
                // The photo is read from the cache directory as <fieldId>.jpg, so whatever
                // captured it must have saved it under that name.
                String imagePath = FileUtils2.cacheDir + "/" + dynimacFormBean.getFieldId()
                        + ".jpg";
                File f = new File(imagePath);

                BitmapFactory.Options opts = new BitmapFactory.Options();
                // A sample size of 4 decodes at a quarter of the width and height, which is 1/16
                // of the pixels.
                opts.inSampleSize = 4;
                int rotate = BitmapUtil.readExifRotation(f.getAbsolutePath());
                Bitmap bitmap = BitmapFactory.decodeFile(f.getPath().toString(), opts);
                BitmapUtil.rotateBitmap(rotate, bitmap);
                // The field keeps the path of the compressed copy returned by ImageUtils2, not the
                // path of the captured file.
                File compressImageFile = ImageUtils2.compressImageFile(f);

                if (dynimacFormBean != null) {
                    dynimacFormBean.setFieldVal(compressImageFile.getAbsolutePath());
                    dynimacFormBean.setFieldNameVal(compressImageFile.getAbsolutePath());
                }

                break;


            case 20:
                String flag = data
                        .getStringExtra("flag");
                List<DynimacFormBean.ItemFormField> selectList = (List<DynimacFormBean.ItemFormField>) data.getSerializableExtra("selectList");

                // An empty or missing "flag" together with a list counts as a multi-select answer.
                // Otherwise the "flag" text, which may be null, is stored as both value and name.
                if (TextUtils.isEmpty(flag) && selectList != null) {

                    StringBuilder sbvalue = new StringBuilder();
                    StringBuilder sbname = new StringBuilder();

                    // Each id and each label is followed by a comma, so ids 7 and 9 build "7,9,".
                    // StringUtil.removeLastChar is then applied to both strings.
                    for (DynimacFormBean.ItemFormField fieldBean : selectList) {

                        sbvalue.append(fieldBean.getItemId()).append(",");
                        sbname.append(fieldBean.getItemLabel()).append(",");
                    }

                    if (dynimacFormBean != null) {
                        dynimacFormBean.setFieldVal(StringUtil.removeLastChar(sbvalue.toString()));
                        dynimacFormBean.setFieldNameVal(StringUtil.removeLastChar(sbname.toString()));
                    }

                    return dynimacFormBean;

                } else {
                    if (dynimacFormBean != null) {
                        dynimacFormBean.setFieldNameVal(flag);
                        dynimacFormBean.setFieldVal(flag);
                    }
                }


                break;

            case 47:
                // Code 47 only affects fields of input type 7; any other field is returned
                // unchanged.
                if (dynimacFormBean.getInputType() == 7) {
                    //选择图片
                    List<PhotoItem> listExtra = (List<PhotoItem>) data.getSerializableExtra("pics");
                    // An empty "pics" list keeps the old value.
                    if (listExtra.size() > 0) {
                        StringBuilder sbvalue = new StringBuilder();
                        for (PhotoItem fileBean : listExtra) {
                            // Each photo is compressed, and a photo that yields no file or an
                            // empty path is skipped. The trailing comma is kept here, so two
                            // photos give "p1,p2,".
                            File compressedPhoto = ImageUtils2.compressImageFile(new File(fileBean.getPath()));
                            if (compressedPhoto != null) {
                                if (StringUtil.isNotEmpty((Object) compressedPhoto.getPath())) {
                                    sbvalue.append(compressedPhoto.getPath()).append(",");
                                }
                            }
                        }

                        if (dynimacFormBean != null) {
                            dynimacFormBean.setFieldVal(sbvalue.toString());
                            dynimacFormBean.setFieldNameVal(sbvalue.toString());
                        }
                    }
                }


                break;

            case 49:
                // The edited list comes back under the same "imagelist" key it was sent with. It
                // is joined with a trailing comma, as under code 47.
                List<String> imageList = (List<String>) data.getSerializableExtra("imagelist");
                System.out.println(imageList.toString());
                StringBuilder sbImages = new StringBuilder();
                for (String image : imageList) {
                    sbImages.append(image).append(",");
                }

                if (dynimacFormBean != null) {
                    dynimacFormBean.setFieldVal(sbImages.toString());
                    dynimacFormBean.setFieldNameVal(sbImages.toString());
                }
                break;
        }

        return dynimacFormBean;

    }

}
