/*
 * Hosts a group conversation screen made of a ChatFragment for the message list and a
 * ChatMessageTransmitter fragment for input, both given the Conversation passed in the intent.
 * onCreate syncs the conversation, records its id in ChatTargetHolder, fills the title and member
 * count, and registers a ConversationChangeListener that keeps them up to date; onDestroy
 * unregisters it. The settings button opens ChatSettingActivity with request code 1100; result
 * code 100 from it closes this screen, and results for other request codes go to the transmitter.
 */
package com.zenmeza.cn.wukong.imkit.chat.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.audio.AudioMagician;
import com.alibaba.wukong.Callback;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.ConversationService;
import com.alibaba.wukong.im.IMEngine;
import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.util.CommonUtil;
import com.zenmeza.cn.wukong.imkit.listener.ConversationChangeListener;
import com.zenmeza.cn.wukong.imkit.chat.item.BaseMessageItem;

import java.util.List;

public class GroupChatActivity extends BaseActivity {

    public ChatMessageTransmitter transmitter;

    private Conversation conversation;
    private ChatFragment chatFragment;
    private TextView titleCountView;
    private ConversationChangeListener conversationChangeListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.group_chat_layout);

        initBackButton();

        // This screen is opened with the extra "session_conversation", while the settings screen
        // reads the key "conversation", which initTitleView sets.
        conversation = (Conversation) getIntent().getSerializableExtra("session_conversation");
        conversation.sync();

        initTitleView();

        chatFragment = (ChatFragment) getSupportFragmentManager().findFragmentById(R.id.chat_fragment);
        chatFragment.setConversation(conversation);

        // Stores this conversation's id as the current target in the shared ChatTargetHolder
        // singleton.
        ChatTargetHolder.getInstance().setTargetId(conversation.conversationId());

        transmitter = (ChatMessageTransmitter) getSupportFragmentManager().findFragmentById(R.id.chat_transmitter);
        transmitter.setConversation(conversation);
        // All three callback methods are empty, so send results are not handled at this level.
        transmitter.setCallback(new Callback<BaseMessageItem>() {
            @Override
            public void onSuccess(BaseMessageItem result) {
            }

            @Override
            public void onException(String code, String reason) {
            }

            @Override
            public void onProgress(BaseMessageItem data, int progress) {

            }
        });

        if (!CommonUtil.isNetworkAvailable(this)) {
            CommonUtil.showToast(this, getString(R.string.network_error));
        }

        // Touching the message list asks the transmitter to hide all of its open panels.
        chatFragment.setTouchListener(new ChatFragment.TouchListener() {
            @Override
            public void onTouch() {
                transmitter.postHideAll(true);
            }
        });

        conversationChangeListener = new ConversationChangeListener() {
            @Override
            public void onTitleChanged(List<Conversation> conversations) {
                super.onTitleChanged(conversations);
                // Only a changed conversation whose id matches this one is used. It replaces the
                // held object, so the next settings launch passes the updated copy.
                if (conversations != null && conversations.size() > 0) {
                    for (Conversation changed : conversations) {
                        if (changed != null && changed.conversationId().equals(conversation.conversationId())) {
                            conversation = changed;
                            setTitleText(changed.title());
                        }
                    }
                }
            }

            @Override
            public void onMemberCountChanged(List<Conversation> conversations) {
                super.onMemberCountChanged(conversations);
                titleCountView.setText("(" + conversations.get(0).totalMembers() + ")");
            }
        };
        IMEngine.getIMService(ConversationService.class).addConversationChangeListener(conversationChangeListener);
    }

    private void initTitleView() {
        titleCountView = (TextView) findViewById(R.id.title_count);
        setTitleText(conversation.title());
        titleCountView.setText("(" + conversation.totalMembers() + ")");
        findViewById(R.id.add_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupChatActivity.this, ChatSettingActivity.class);
                // Sends the current conversation object, which onTitleChanged may have replaced
                // since onCreate.
                intent.putExtra("conversation", conversation);
                startActivityForResult(intent, 1100);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code other than 1100 belongs to pickers started by the transmitter, so it
        // gets the result.
        switch (requestCode) {
            case 1100:
                if (resultCode == 100) {
                    finish();
                }
                break;
            default:
                transmitter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((AudioMagician) Doraemon.getArtifact("AUDIO")).play("1122",
                null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener stops the conversation service from calling into this activity
        // after it has been destroyed.
        if (conversationChangeListener != null) {
            IMEngine.getIMService(ConversationService.class).removeConversationChangeListener(conversationChangeListener);
        }
    }

}
