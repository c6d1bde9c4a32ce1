/*
 * Base type for the chat input panel's extra actions, each carrying the owning activity, an icon
 * resource and a title resource, with subclasses implementing onClick. Actions that launch another
 * activity build their request codes with generateRequestCode, which packs a per-action base into
 * the bits above the low 8. Results come back through onActivityResult, which does nothing unless
 * a subclass overrides it.
 */
package com.zenmeza.cn.uikit.action;

import android.app.Activity;
import android.content.Intent;

import java.io.Serializable;

/**
 * 更多操作项
 */
public abstract class BaseAction implements Serializable {

    private Activity activity;
    private int iconRes;
    private int titleRes;
    /*
     * request code 的基数，生成的 request code 高位由它决定
     */
    private transient int requestCodeBase;

    protected BaseAction(Activity activity, int iconResId, int titleId) {
        this.activity = activity;
        this.iconRes = iconResId;

        this.titleRes = titleId;
    }

    public abstract void onClick();

    public Activity getActivity() {
        return activity;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * 生成 request code：高位为 (requestCodeBase + 1) 左移 8 位，低 8 位为传入的 requestCode
     */
    protected int generateRequestCode(int requestCode) {
        // Any bit above the low 8 set (a negative value or anything over 255) is rejected.
        if ((requestCode & 0xffffff00) != 0) {
            throw new IllegalArgumentException("Can only use lower 8 bits for requestCode");
        }
        System.out.println("0010010------------" + (requestCodeBase + 1 << 8) + (requestCode & 0xff));
        // Example: base 0 and code 3 give (1 << 8) + 3 = 259; base 2 and code 8 give 768 + 8 =
        // 776.
        return ((requestCodeBase + 1) << 8) + (requestCode & 0xff);
    }

    public void setRequestCodeBase(int requestCodeBase) {
        this.requestCodeBase = requestCodeBase;
    }

}
