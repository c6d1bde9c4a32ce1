/*
 * Shows the department list when the department radio button is checked, and the user list for any
 * other checked id.
 */
package com.zenmeza.cn.activity.contact;

import android.widget.RadioGroup;

import com.zenmeza.cn.R;

/**
 * Tabs of the colleague directory: users or departments.
 */
public class ContactTabChangeListener implements RadioGroup.OnCheckedChangeListener {

    private final ContactActivity activity;

    public ContactTabChangeListener(ContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any other id, including -1 when the group's check is cleared, shows users.
        if (checkedId == R.id.contact_depart_rt) {
            activity.showDepartList();
        } else {
            activity.showUserList();
        }
    }
}
