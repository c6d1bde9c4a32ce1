/*
 * Switches the colleague directory between search results and the checked tab's list as the search
 * text changes. It acts only once each edit is complete.
 */
package com.zenmeza.cn.activity.contact;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Search box of the colleague directory: text shows the search results, an empty box goes back to
 * the tab that is checked.
 */
public class ContactSearchWatcher implements TextWatcher {

    private final ContactActivity activity;

    public ContactSearchWatcher(ContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The text is trimmed, so a box holding only spaces counts as empty and shows the tab list
        // instead of searching.
        String text = s.toString().trim();
        if (text.length() > 0) {
            activity.showSearchResult(text);
        } else if (activity.departRadio.isChecked()) {
            activity.showDepartList();
        } else {
            activity.showUserList();
        }
    }
}
