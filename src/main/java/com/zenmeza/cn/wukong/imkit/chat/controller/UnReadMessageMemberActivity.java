/*
 * Screen listing who has not read a message. The message arrives as a Serializable intent extra,
 * and the SDK fetches the ids of its unread members. Each id becomes a display name from the local
 * UserDao, and the names are appended to a simple list. If the SDK reports an error, its reason is
 * shown as a toast.
 */
package com.zenmeza.cn.wukong.imkit.chat.controller;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.im.Message;
import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.database.UserDao;
import com.zenmeza.cn.entity.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the group members who have not read a sent message yet (extra "message").
 */
public class UnReadMessageMemberActivity extends BaseActivity {

    private ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unread_member);
        initBackButton();
        setTitleText(getString(R.string.unread_member_title));
        // Starts from a growable ArrayList, because ArrayAdapter.addAll needs a backing list that
        // can take new entries.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) findViewById(R.id.unread_member_list)).setAdapter(adapter);
        Message message = (Message) getIntent().getSerializableExtra("message");
        message.listUnreadMembers(new Callback<List<Long>>() {
            @Override
            public void onSuccess(List<Long> ids) {
                List<String> names = new ArrayList<String>();
                for (Long id : ids) {
                    User user = UserDao.getInstance(UnReadMessageMemberActivity.this).getByUserId(String.valueOf(id));
                    // An id with no local user record is shown as the raw number, so every unread
                    // member still gets a row.
                    names.add(user != null ? user.getUserName() : String.valueOf(id));
                }
                // addAll refreshes the list itself, because ArrayAdapter notifies on change by
                // default.
                adapter.addAll(names);
            }

            @Override
            public void onException(String code, String reason) {
                showToast(reason);
            }

            @Override
            public void onProgress(List<Long> data, int progress) {
            }
        });
    }
}
