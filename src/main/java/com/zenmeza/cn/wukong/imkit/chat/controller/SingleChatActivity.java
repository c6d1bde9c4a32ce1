/*
 * Hosts a one-to-one chat built from two fragments declared in the layout. ChatFragment shows the
 * messages and ChatMessageTransmitter sends them, and both receive the conversation from the
 * "session_conversation" extra. The title comes from the "title" extra. A touch on the message
 * area hides the transmitter's panels, and activity results are forwarded to the transmitter.
 */
package com.zenmeza.cn.wukong.imkit.chat.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.audio.AudioMagician;
import com.alibaba.wukong.Callback;
import com.alibaba.wukong.im.Conversation;
import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.util.CommonUtil;
import com.zenmeza.cn.wukong.imkit.chat.item.BaseMessageItem;

public class SingleChatActivity extends BaseActivity {
    private Conversation conversation;
    private ChatFragment chatFragment;
    public ChatMessageTransmitter transmitter;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.single_chat_layout);
        initBackButton();
        conversation = (Conversation) getIntent().getSerializableExtra("session_conversation");
        conversation.sync();
        initTitle();
        chatFragment = (ChatFragment) getSupportFragmentManager().findFragmentById(R.id.chat_fragment);
        chatFragment.setConversation(conversation);
        // Marks this conversation as the current chat target.
        ChatTargetHolder.getInstance().setTargetId(conversation.conversationId());
        transmitter = (ChatMessageTransmitter) getSupportFragmentManager().findFragmentById(R.id.chat_transmitter);
        transmitter.setConversation(conversation);
        // The callback bodies are empty, so send progress, success and failure cause no action in
        // this activity.
        transmitter.setCallback(new Callback<BaseMessageItem>() {
            @Override
            public void onProgress(BaseMessageItem data, int progress) {

            }

            @Override
            public void onSuccess(BaseMessageItem data) {
            }

            @Override
            public void onException(String code, String message) {

            }
        });

        if (!CommonUtil.isNetworkAvailable(this)) {
            CommonUtil.showToast(this, getString(R.string.network_error));
        }

        // Touching the message area tells the transmitter to hide all of its panels.
        chatFragment.setTouchListener(new ChatFragment.TouchListener() {
            @Override
            public void onTouch() {
                transmitter.postHideAll(true);
            }
        });
    }

    private void initTitle() {
        String name = getIntent().getStringExtra("title");
        setTitleText(name);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded whatever its request code, so results for requests the
        // transmitter started reach it.
        transmitter.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each pause asks the "AUDIO" artifact to play the entry keyed "1122".
        AudioMagician audioM = (AudioMagician) Doraemon.getArtifact("AUDIO");
        audioM.play("1122", null);
    }
}
