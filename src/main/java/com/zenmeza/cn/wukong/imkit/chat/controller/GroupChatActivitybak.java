/*
 * Shows one group conversation, passed in the intent, as a scrolling message list that loads older
 * history on pull-to-refresh. onCreate reads the conversation, builds the views and swipe layout,
 * and registers a conversation-change listener. It then loads the newest 100 messages and
 * registers a message listener, and onDestroy removes both listeners and clears the chat target.
 * Every callback compares ids against the shared conversation field, which a title change can
 * replace. Messages become BaseMessageItem rows through MessageConverter, and each batch is given
 * the ListView through attachListView.
 */
package com.zenmeza.cn.wukong.imkit.chat.controller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.audio.AudioMagician;
import com.alibaba.wukong.Callback;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.ConversationService;
import com.alibaba.wukong.im.IMEngine;
import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.MessageListener;
import com.alibaba.wukong.im.MessageService;
import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.util.CommonUtil;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.wukong.imkit.data.ChatCache;
import com.zenmeza.cn.wukong.imkit.data.MessageConverter;
import com.zenmeza.cn.wukong.imkit.listener.ConversationChangeListener;
import com.zenmeza.cn.wukong.imkit.base.ItemClick;
import com.zenmeza.cn.wukong.imkit.base.ItemMenuAdapter;
import com.zenmeza.cn.wukong.imkit.chat.item.BaseMessageItem;
import com.zenmeza.cn.wukong.screen.ConfirmDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GroupChatActivitybak extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private Conversation conversation;
    private TextView memberCountView;

    protected ListView messageList;

    private MessageAdapter chatAdapter;
    private ItemMenuAdapter itemMenuAdapter;

    MessageConverter converter = new MessageConverter();
    MessageService messageService = IMEngine.getIMService(MessageService.class);
    /**
     * True from the moment a pull is accepted until the history load succeeds or fails, so a
     * second pull in between starts no extra query.
     */
    private boolean refreshing = false;
    /**
     * Set when a history page comes back empty; later pulls then only stop the spinner and send no
     * request.
     */
    private boolean noMoreHistory = false;
    private Handler handler;
    private SwipeRefreshLayout swipeLayout;
    private ConversationChangeListener conversationChangeListener;
    private MessageListener messageListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.group_chat_layout_new);
        initBackButton();
        // The intent must carry a Conversation under "session_conversation", since sync and every
        // later id check dereference it.
        conversation = (Conversation) getIntent().getSerializableExtra("session_conversation");
        conversation.sync();
        initViews();
        initSwipeLayout();//刷新监听
        // Marks this conversation as the current chat target; onDestroy clears the same id.
        ChatTargetHolder.getInstance().setTargetId(conversation.conversationId());
        if (!CommonUtil.isNetworkAvailable(this)) {
            CommonUtil.showToast(this, getString(R.string.network_error));
        }
        // The held conversation is replaced on a title change of this conversation, so later id checks
        // and the settings screen get the updated object. Only the first entry of each list is used.
        conversationChangeListener = new ConversationChangeListener() {
            @Override
            public void onTitleChanged(List<Conversation> conversations) {
                super.onTitleChanged(conversations);
                if (conversations != null && conversations.size() > 0
                        && conversations.get(0).conversationId().equals(conversation.conversationId())) {
                    conversation = conversations.get(0);
                    setTitleText(conversations.get(0).title());
                }
            }

            @Override
            public void onMemberCountChanged(List<Conversation> conversations) {
                super.onMemberCountChanged(conversations);
                // A group of 12 members is shown as "(12)".
                memberCountView.setText("(" + conversations.get(0).totalMembers() + ")");
            }
        };
        IMEngine.getIMService(ConversationService.class).addConversationChangeListener(conversationChangeListener);

        loadRecentMessages();
        registerMessageListener();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context-menu picks on message rows go to the item menu adapter built in initViews.
        return itemMenuAdapter.onContextItemSelected(item);
    }

    /**
     * 下拉刷新布局初始化
     */
    protected void initSwipeLayout() {
        // Created during onCreate on the main thread, so the delayed refresh runnable also runs on
        // the UI thread and can touch views.
        handler = new Handler();
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorScheme(android.R.color.white, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
    }


    /**
     * Every item gets a reference to the list view; each batch goes through this whether it
     * replaces, appends or prepends.
     */
    private void attachListView(List<BaseMessageItem> list) {
        for (BaseMessageItem item : list) {
            item.setListView(messageList);
        }
    }

    /**
     * 拉取最近的消息
     */
    private void loadRecentMessages() {
        // A null start message asks for the newest page, capped at 100 messages.
        conversation.listPreviousMessages(null, 100, new Callback<List<Message>>() {
            @Override
            public void onProgress(List<Message> data, int progress) {

            }

            @Override
            public void onSuccess(List<Message> data) {
                if (data != null && data.size() > 0) {
                    // Sorts by createdAt ascending, so the oldest message is at the top and the
                    // newest at the bottom, where scrollToBottom lands.
                    Collections.sort(data, new Comparator<Message>() {
                        public int compare(Message o1, Message o2) {
                            if (o1.createdAt() > o2.createdAt()) {
                                return 1;
                            } else {
                                return -1;
                            }
                        }

                    });
                    // setList replaces the adapter contents with this page as a whole.
                    List<BaseMessageItem> list = converter.convert(data);
                    attachListView(list);
                    chatAdapter.setList(list);
                    scrollToBottom();
                }
            }

            @Override
            public void onException(String code, String message) {
                // On failure the shared dialog helper is told and the list is left as it was.
                ConfirmDialog.onRequestFailed();
            }
        });
    }

    /**
     * 定位listView最后位置
     */
    private void scrollToBottom() {
        // Selects position count - 1, the last and newest row.
        messageList.setSelection(chatAdapter.getCount() - 1);
        Logger.logError(tag, "scrollToBottom");
    }

    /**
     * 消息监听
     */
    private void registerMessageListener() {
        // The listener gets events for every conversation, so each handler keeps only items whose
        // conversation id matches the held conversation.
        messageListener = new MessageListener() {
            @Override
            public void onAdded(List<Message> list, DataType dataType) {
                List<BaseMessageItem> items = converter.convert(list);
                List<BaseMessageItem> newItems = new ArrayList<>();
                for (BaseMessageItem item : items) {

                    if (item.getConversationId().equals(conversation.conversationId())) {
                        newItems.add(item);
                        Logger.logError(tag, "message onAdded");
                        System.out.println(messageList.getLastVisiblePosition());
                        // Auto-scrolls only when the user is near the end: with 50 rows the last
                        // visible position must be 46 or more. The count and the scroll both use
                        // the list before addItems runs below.
                        if (messageList.getLastVisiblePosition() > chatAdapter.getCount() - 5) {
                            scrollToBottom();
                        }
                    }
                }
                if (newItems.size() > 0) {
                    chatAdapter.addItems(newItems);
                    attachListView(newItems);
                }
            }

            @Override
            public void onChanged(List<Message> list) {
                List<BaseMessageItem> items = converter.convert(list);
                List<BaseMessageItem> newItems = new ArrayList<>();
                for (BaseMessageItem item : items) {
                    // Changed messages sent by the current user in this conversation are updated
                    // in place; other changed messages here with recallStatus 1 are deleted
                    // locally instead.
                    if (item.getConversationId().equals(conversation.conversationId()) && item.getSenderId() == ConfirmDialog.getCurrentUserId())//修改消息自己的消息
                        newItems.add(item);
                    else if (item.getConversationId().equals(conversation.conversationId()) && item.getMessage().recallStatus() == 1)
                        item.getMessage().delete(null);
                }
                if (newItems.size() > 0) {
                    chatAdapter.updateItems(newItems);
                }
                Logger.logError("ChatFragment", "message onChanged");
            }

            @Override
            public void onRemoved(List<Message> list) {
                // Rows are removed by message id, one call per matching item.
                List<BaseMessageItem> items = converter.convert(list);
                for (BaseMessageItem item : items) {
                    if (item.getConversationId().equals(conversation.conversationId())) {
                        chatAdapter.removeItem(item.getMessageId());
                    }
                }
                Logger.logError("ChatFragment", "message onRemoved");
            }
        };
        messageService.addMessageListener(messageListener);
    }

    private void initViews() {
        memberCountView = (TextView) findViewById(R.id.title_count);
        messageList = (ListView) findViewById(R.id.chat_list);
        chatAdapter = new MessageAdapter(this);
        messageList.setAdapter(chatAdapter);

        // Kept in a field because onContextItemSelected forwards to it.
        itemMenuAdapter = ItemMenuAdapter.setItemMenu(this, messageList);
        ItemClick.bindItemClick(this, messageList);

        setTitleText(conversation.title());
        memberCountView.setText("(" + conversation.totalMembers() + ")");
        findViewById(R.id.add_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupChatActivitybak.this, ChatSettingActivity.class);
                // Passes the current conversation object; request code 1100 is matched in
                // onActivityResult.
                intent.putExtra("conversation", conversation);
                startActivityForResult(intent, 1100);
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both listeners are unregistered so the services stop calling into this destroyed
        // activity.
        IMEngine.getIMService(ConversationService.class).removeConversationChangeListener(conversationChangeListener);
        messageService.removeMessageListener(messageListener);
        // Clears the static ChatCache.current shared with other screens.
        ChatCache.current = null;
        ChatTargetHolder.getInstance().clearTargetId(conversation.conversationId());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings screen returning result code 100 for request 1100 closes this chat as well.
        if (requestCode == 1100 && resultCode == 100) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each pause asks the "AUDIO" artifact to play the entry keyed "1122".
        AudioMagician audioM = (AudioMagician) Doraemon.getArtifact("AUDIO");
        audioM.play("1122", null);
    }

    @Override
    public void onRefresh() {
        // Pulls that arrive while a load is running are ignored and the spinner keeps going.
        if (!refreshing) {
            refreshing = true;
            // The decision is deferred by 500 ms on the main-thread handler.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (noMoreHistory) {
                        refreshing = false;
                        swipeLayout.setRefreshing(false);
                    } else if (chatAdapter.getItem(0) != null) {

                        // The top row's message is the anchor, and history older than it is
                        // requested.
                        loadMessagesBefore(((BaseMessageItem) chatAdapter.getItem(0)).getMessage());
                    } else {
                        refreshing = false;
                        swipeLayout.setRefreshing(false);
                    }
                }
            }, 500);
        }
    }


    private void loadMessagesBefore(Message startMessage) {
        // Transcript mode is off while rows are inserted at the top, so the list does not jump to
        // the bottom; both callbacks turn it back on.
        messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
        conversation.listPreviousMessages(startMessage, 100, new Callback<List<Message>>() {
            @Override
            public void onProgress(List<Message> data, int progress) {

            }

            @Override
            public void onSuccess(List<Message> data) {
                if (data != null && data.size() > 0) {
                    List<BaseMessageItem> list = converter.convert(data);
                    attachListView(list);
                    // The page is inserted above the current rows in the order returned, without
                    // sorting.
                    chatAdapter.addItemsToTop(list);
                    // Selecting list.size() keeps the former top row in place: after 100 rows are
                    // prepended, position 100 is the old first row.
                    messageList.setSelection(list.size());
                    noMoreHistory = false;
                } else {
                    // An empty or null page marks history as exhausted; a later non-empty page
                    // resets the flag.
                    noMoreHistory = true;
                }
                // The flag and spinner are reset on every outcome so the next pull can proceed.
                refreshing = false;
                swipeLayout.setRefreshing(false);
                messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
            }

            @Override
            public void onException(String code, String message) {
                // The toast reads "刷新失败"; noMoreHistory is left unchanged, so the next pull
                // retries.
                CommonUtil.showToast(context, "刷新失败");
                refreshing = false;
                swipeLayout.setRefreshing(false);
                messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
            }
        });
    }
}
