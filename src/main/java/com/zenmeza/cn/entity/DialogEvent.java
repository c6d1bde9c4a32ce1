/*
 * Carries the three onActivityResult arguments unchanged in public mutable fields, so a receiver
 * can get a null data when the result came with no Intent.
 */
package com.zenmeza.cn.entity;

import android.content.Intent;

/**
 * An activity result forwarded on EventBus to a dialog (a Dialog receives no activity results of
 * its own): the host posts it from onActivityResult, the dialog handles it in onEventMainThread.
 */
public class DialogEvent {
    public int requestCode;
    public int resultCode;
    public Intent data;

    public DialogEvent(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }
}
