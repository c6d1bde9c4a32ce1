/*
 * On click, clears the directory's search box; the text change then reaches ContactSearchWatcher,
 * which restores the checked tab's list.
 */
package com.zenmeza.cn.activity.contact;

import android.view.View;

/**
 * Cancel button of the colleague directory's search: empties the box, which brings back the
 * checked tab (see ContactSearchWatcher).
 */
public class ContactSearchCancelListener implements View.OnClickListener {

    private final ContactActivity activity;

    public ContactSearchCancelListener(ContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.searchInput.setText("");
    }
}
