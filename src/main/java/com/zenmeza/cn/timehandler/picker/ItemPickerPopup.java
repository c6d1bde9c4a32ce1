/*
 * Shows one non-cyclic wheel of week ranges from a DateItemAdapter built with 50, and on confirm
 * passes the DateRange at the wheel's current index to ItemListener when one is set.
 */
package com.zenmeza.cn.timehandler.picker;

import android.content.Context;

import com.zenmeza.cn.timehandler.adapter.DateItemAdapter;
import com.zenmeza.cn.util.DateUtils;

/**
 * 选项入口
 */
public class ItemPickerPopup extends BasePickerPopup {

    ItemListener listener;
    private DateItemAdapter adapter;

    public static ItemPickerPopup create(Context context) {
        return new ItemPickerPopup(context);
    }

    private ItemPickerPopup(Context context) {
        super(context);
    }

    @Override
    public void onConfirm() {
        if (listener != null) {
            listener.onItemSelected(adapter.getItems().get(yearWheel.getCurrentItem()));
        }
    }

    public interface ItemListener {
        void onItemSelected(DateUtils.DateRange item);
    }

    /**
     * 打开列表组件
     */
    public void open(ItemListener listener) {
        this.listener = listener;
        show();
    }

    @Override
    public void setupAdapters() {
        // Built anew on each show, so the ranges are recomputed whenever the popup opens; this
        // must run before onConfirm reads adapter.
        adapter = new DateItemAdapter(50);
        yearWheel.setAdapter(adapter);
        yearWheel.setCyclic(false);
    }
}
