/*
 * Supports dynamic forms built from DynimacFormBean fields: checking required values, letting the
 * user pick a value from a list dialog or a date-time picker, and converting the fields to JSON.
 * The pickers write the chosen value straight into the passed bean and then call
 * ValueChangeListener so the caller can refresh. toJsonArray uploads local image files first, so
 * image fields carry returned URLs instead of local paths.
 */
package com.zenmeza.cn.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.dialog.FormFieldSearchDialog;
import com.zenmeza.cn.entity.DynimacFormBean;
import com.zenmeza.cn.upload.FileUploader;
import com.zenmeza.cn.timehandler.picker.DateTimePickerPopup;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 表单相关
 */

public class FormUtils {
    /**
     * 检查必填项
     *
     * @param list
     * @return
     */
    public static boolean checkRequiredFields(List<DynimacFormBean> list) {
        // Returns true when validation fails: true means a required field is empty and a toast
        // naming its label was shown. A null or empty list also returns false.
        if (list == null || list.size() == 0) return false;
        for (DynimacFormBean bean : list) {
            // A required value of 1 marks the field mandatory; only the first empty mandatory
            // field is reported.
            if (1 == bean.getRequired()
                    && TextUtils.isEmpty(bean.getFieldVal())) {
                ToastUtil.showToast(String.format("%s不能为空", bean.getLabel()));
                return true;
            }
        }
        return false;
    }

    /**
     * 选择框
     *
     * @param context
     * @param item
     * @param title
     * @param listener
     */
    public static void showSelectDialog(Context context, final DynimacFormBean item, String title, final ValueChangeListener listener) {
        final FormFieldSearchDialog dialog = new FormFieldSearchDialog(context,
                R.style.popup_dialog_style);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        window.setWindowManager(wm, null, null);

        dialog.setCanceledOnTouchOutside(true);
        window.setWindowAnimations(R.style.ContactAnimationPreview);
        dialog.show();
        // The click position below indexes this same list.
        dialog.setItems(item.getFormFieldItemList());
        dialog.setTitleText(title);
        dialog.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (item.getFormFieldItemList() != null
                        && item.getFormFieldItemList().size() > 0) {
                    DynimacFormBean.ItemFormField field = item.getFormFieldItemList().get(position);
                    // The item id is stored as text in fieldVal and its label in fieldNameVal.
                    item.setFieldVal(field.getItemId() + "");
                    item.setFieldNameVal(field.getItemLabel());
                    //刷新属性
                    listener.onValueChanged(item);
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * 时间选择
     *
     * @param context
     * @param item
     * @param listener
     */
    public static void showTimePicker(Context context, final DynimacFormBean item,
                                      final ValueChangeListener listener) {
        // The picker opens on the field's current display value, read in the field's own format.
        DateTimePickerPopup.create(context)
                .withDate(item.getFieldNameVal(), item.getFormat())
                .open(item.getFormat(), new DateTimePickerPopup.DateTimeListener() {
                    @Override
                    public void onDateTimeSelected(String year, String month, String day, String time) {
                        // Both fieldVal and fieldNameVal take the day string the picker reports.
                        item.setFieldVal(day);
                        item.setFieldNameVal(day);
                        listener.onValueChanged(item);
                    }
                });
    }

    /**
     * 将值改变后的数据装换成json对象
     *
     * @param list
     * @return
     */
    public static JSONArray toJsonArray(List<DynimacFormBean> list) {
        JSONArray jsonArray = new JSONArray();
        // An empty array, not null, comes back for a null or empty list.
        if (list == null || list.size() == 0) return jsonArray;
        // The catch sits outside the loop, so an exception in one field ends the loop and the
        // array holds only the fields before it.
        try {
            JSONObject allObj;
            for (DynimacFormBean bean : list) {
                allObj = new JSONObject();
                /**
                 * 单张图片
                 */
                if (bean.getInputType() == 6 && FileUtils2.isLocalFilePath(bean.getFieldVal())) {
                    File file = new File(bean.getFieldVal());
                    String imgUrl = FileUploader.uploadImage(file.getName(), file);
                    allObj.put("fieldId", bean.getFieldId());
                    // An upload that returns null leaves the value empty.
                    allObj.put("fieldVal", imgUrl == null ? "" : imgUrl);
                }
                /**
                 * 图片列表
                 */
                else if (bean.getInputType() == 7) {
                    String[] split = StringUtil.splitByComma(bean.getFieldVal());
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < split.length; i++) {
                        if (FileUtils2.isLocalFilePath(split[i])) {
                            File file = new File(split[i]);
                            String imgUrl = FileUploader.uploadImage(file.getName(), file);
                            if (imgUrl != null) {
                                sb.append(imgUrl).append(",");
                            }
                        } else {
                            sb.append(split[i]).append(",");
                        }
                    }
                    // Each kept entry is followed by a comma, so a kept URL u1 and a local file
                    // uploaded as u2 give "u1,u2," here.
                    String imageList = StringUtil.removeLastChar(sb.toString());
                    allObj.put("fieldId", bean.getFieldId());
                    allObj.put("fieldVal", sb == null ? "" : imageList);
                } else {
                    allObj.put("fieldId", bean.getFieldId());
                    // A null value is sent as an empty string.
                    allObj.put("fieldVal", bean.getFieldVal() == null ? "" : bean.getFieldVal());
                }
                jsonArray.put(allObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * 监听每个属性值改变
     */
    public interface ValueChangeListener {
        void onValueChanged(DynimacFormBean change);
    }
}
