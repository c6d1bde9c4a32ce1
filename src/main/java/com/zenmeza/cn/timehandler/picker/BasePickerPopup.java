/*
 * Builds a bottom popup from the common_date_picker layout, with five wheels and cancel and
 * confirm buttons, and seeds year, month, day, hour and minute from the current time. A subclass
 * may call parseDate to replace those values, then show, which runs its setupAdapters and then
 * toggles the popup. Confirm dismisses the popup and then runs the subclass's onConfirm.
 */
package com.zenmeza.cn.timehandler.picker;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.timehandler.WheelView;
import com.zenmeza.cn.wukong.screen.DensityUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期组件
 */
public abstract class BasePickerPopup extends PopupWindow {
    // 定义几个滚轮控件的变量
    public WheelView yearWheel;
    public WheelView monthWheel;
    public WheelView dayWheel;
    public WheelView hourWheel;
    public WheelView minuteWheel;

    /**
     * Subclasses map year-wheel index i to minYear + i, so this range spans 131 entries; these
     * fields are static, so changing them affects every picker.
     */
    public static int minYear = 1970;
    public static int maxYear = 2100;
    public static int minHour = 0;
    public static int maxHour = 23;
    public static int minMinute = 0;
    public static int maxMinute = 59;
    protected final String tag = getClass().getSimpleName();

    /**
     * Field initializers run right after super(context) and before initViews, so configureWheels
     * copies this value and not 0.
     */
    public int textSize = DensityUtil.dip2px(18.0F);

    public Calendar calendar;
    /**
     * month keeps the zero-based Calendar value, so January is 0.
     */
    public int year, month, day, hour, minute;

    public BasePickerPopup(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.common_date_picker, null);
        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setOutsideTouchable(false);
        ColorDrawable dw = new ColorDrawable(0);
        this.setBackgroundDrawable(dw);
        this.setAnimationStyle(R.style.popupBottomAnimation);
        initViews(view);

        // Defaults to the moment of construction; parseDate may replace these values before show.
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
    }

    /**
     * An empty date keeps the current values, and an empty format falls back to "yyyy-MM-dd
     * HH:mm". The fields are assigned only after parse succeeds, so a failed parse leaves them all
     * unchanged. Fields absent from the format take defaults; e.g. "2016-03" with "yyyy-MM" gives
     * day 1, hour 0, minute 0.
     */
    protected void parseDate(String date, String format) {
        if (!TextUtils.isEmpty(date)) {
            try {
                SimpleDateFormat defDef = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                SimpleDateFormat sdf = TextUtils.isEmpty(format) ? defDef : new SimpleDateFormat(format);
                Date d = sdf.parse(date);
                calendar = Calendar.getInstance();
                calendar.setTime(d);
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DAY_OF_MONTH);
                hour = calendar.get(Calendar.HOUR_OF_DAY);
                minute = calendar.get(Calendar.MINUTE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initViews(View contentView) {
        // Wheels one to five serve as year, month, day, hour and minute, though subclasses may
        // fill them with other data.
        yearWheel = (WheelView) contentView.findViewById(R.id.one);
        monthWheel = (WheelView) contentView.findViewById(R.id.two);
        dayWheel = (WheelView) contentView.findViewById(R.id.three);
        hourWheel = (WheelView) contentView.findViewById(R.id.four);
        minuteWheel = (WheelView) contentView.findViewById(R.id.five);

        TextView cancel = (TextView) contentView.findViewById(R.id.cancel);
        TextView sure = (TextView) contentView.findViewById(R.id.sure);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The wheels keep their positions after dismiss, so onConfirm can still read them.
                dismiss();
                onConfirm();
            }
        });
        configureWheels();
    }

    private void configureWheels() {
        yearWheel.textSize = textSize;
        monthWheel.textSize = textSize;
        dayWheel.textSize = textSize;
        hourWheel.textSize = textSize;
        minuteWheel.textSize = textSize;

        yearWheel.setCyclic(true);
        monthWheel.setCyclic(true);
        dayWheel.setCyclic(true);
        hourWheel.setCyclic(true);
        minuteWheel.setCyclic(true);
    }

    /**
     * 根据是否激活状态切换显示
     */
    private void togglePopup() {
        if (!this.isShowing()) {// 显示对话框
            // Because show always lands here, calling show while the popup is visible dismisses it
            // instead, after its adapters have been rebuilt.
            this.showAtLocation(getContentView(), Gravity.BOTTOM, 0, -2);
        } else {
            this.dismiss();
        }
    }

    /**
     * Adapters are rebuilt on every call, so values set by parseDate since the last show are used.
     */
    protected final void show() {
        setupAdapters();
        togglePopup();
    }

    /**
     * Called after dismiss when confirm is tapped; implementations read the wheels' current items.
     */
    public abstract void onConfirm();

    /**
     * Called by show before the popup appears; it must set the adapters and starting positions of
     * the wheels it uses.
     */
    public abstract void setupAdapters();
}
