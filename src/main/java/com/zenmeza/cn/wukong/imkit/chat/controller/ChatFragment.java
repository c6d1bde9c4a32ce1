/*
 * Shows the messages of one IM conversation in a list and keeps them current. When the activity is
 * created, it loads the latest 100 messages and registers a MessageListener that adds, updates or
 * removes items for this conversation only. Pull-to-refresh pages older messages in with the
 * oldest item shown as the anchor, and isRefreshing and noMoreHistory gate those loads.
 * setConversation must run before onActivityCreated, because the load, the listener and onDestroy
 * all read conversation. onDestroy unregisters the listener and clears the shared
 * current-conversation id.
 */
package com.zenmeza.cn.wukong.imkit.chat.controller;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.IMEngine;
import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.MessageListener;
import com.alibaba.wukong.im.MessageService;
import com.zenmeza.cn.R;
import com.zenmeza.cn.util.CommonUtil;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.wukong.screen.ConfirmDialog;
import com.zenmeza.cn.wukong.imkit.data.ChatCache;
import com.zenmeza.cn.wukong.imkit.data.MessageConverter;
import com.zenmeza.cn.wukong.imkit.base.ListAdapter;
import com.zenmeza.cn.wukong.imkit.base.ListFragment;
import com.zenmeza.cn.wukong.imkit.chat.item.BaseMessageItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChatFragment extends ListFragment implements SwipeRefreshLayout.OnRefreshListener {
    private MessageAdapter adapter;
    private Handler handler;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set when a pull-to-refresh starts and cleared on every finishing path, so a second pull
     * during a load does nothing.
     */
    private boolean isRefreshing = false;
    /**
     * Set once a history page comes back empty; while it is true, refreshes only stop the spinner.
     */
    private boolean noMoreHistory = false;
    private RelativeLayout newMessageLayout; //显示新消息
    private ImageView newMessageIcon; //关闭新消息

    interface TouchListener {
        void onTouch();
    }

    /**
     * Called on each ACTION_DOWN in the list, so it has to be set before the list can be touched.
     */
    private TouchListener touchListener;

    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    private Conversation conversation;
    /**
     * Turns SDK Message lists into BaseMessageItem rows; used for the initial load, history pages
     * and listener events alike.
     */
    MessageConverter messageConverter = new MessageConverter();
    MessageService messageService = IMEngine.getIMService(MessageService.class);
    private MessageListener messageListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Builds the swipe layout and Handler from the view the superclass inflated, before
        // anything else uses them.
        initViews(mFragmentView);
        return mFragmentView;
    }


    @Override
    public int getLayoutResId() {
        return R.layout.chat_list;
    }

    @Override
    public ListView findListView(View fragmentView) {
        ListView view = (ListView) fragmentView.findViewById(R.id.chat_list);
        newMessageLayout = (RelativeLayout) fragmentView.findViewById(R.id.ll_msg);
        newMessageIcon = (ImageView) fragmentView.findViewById(R.id.iv_msg);

        // Tapping the hint hides it and jumps to the newest message; the icon below only hides it.
        newMessageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newMessageLayout.setVisibility(View.GONE);
                scrollToBottom();
            }
        });

        newMessageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newMessageLayout.setVisibility(View.GONE);
            }
        });

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchListener.onTouch();
                }
                // Returning false lets the ListView still handle the touch and scroll normally.
                return false;
            }
        });

        return view;
    }

    @Override
    public ListAdapter buildAdapter(Activity activity) {
        adapter = new MessageAdapter(activity);
        return adapter;
    }

    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
        if (conversation != null) {
            // Records which conversation is open; onDestroy resets this to null.
            ChatCache.currentConversationId = conversation.conversationId();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This waiting dialog is dismissed in both the success and the exception callback of
        // loadRecentMessages.
        ConfirmDialog.show(getActivity(), getString(R.string.waiting));

        loadRecentMessages();

        registerMessageListener();
    }


    protected void initViews(View view) {
        handler = new Handler();
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(android.R.color.white,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    /**
     * 给itemView 设置ListView。
     */
    private void bindListView(List<BaseMessageItem> data) {
        // Each item gets a reference to the list; every path that adds items calls this.
        for (BaseMessageItem item : data) {
            item.setListView(mListView);
        }
    }


    private void registerMessageListener() {
        messageListener = new MessageListener() {
            // Messages from other conversations are dropped, so one listener can safely receive
            // everything the service reports.
            @Override
            public void onAdded(List<Message> msgList, DataType type) {
                List<BaseMessageItem> list = messageConverter.convert(msgList);
                List<BaseMessageItem> msgItemList = new ArrayList<BaseMessageItem>();
                for (BaseMessageItem item : list) {
                    if (item.getConversationId().equals(conversation.conversationId())) {
                        msgItemList.add(item);
                        Logger.logError("ChatFragment", "message onAdded");

                        System.out.println(mListView.getLastVisiblePosition());
                        // near the bottom: follow the new message, otherwise show the hint
                        if (mListView.getLastVisiblePosition() > adapter.getCount() - 5) {
                            scrollToBottom();
                        } else {
                            newMessageLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // Items are added in one batch after the loop, so the adapter sees each event
                // once.
                if (msgItemList.size() > 0) {
                    adapter.addItems(msgItemList);
                    bindListView(msgItemList);
                }
            }

            @Override
            public void onChanged(List<Message> msgList) {
                List<BaseMessageItem> list = messageConverter.convert(msgList);
                List<BaseMessageItem> msgItemList = new ArrayList<BaseMessageItem>();
                for (BaseMessageItem item : list) {
                    // Only the current user's own messages are refreshed in place. Another
                    // sender's message in this conversation with recallStatus 1 is deleted locally
                    // instead of updated.
                    if(item.getConversationId().equals(conversation.conversationId()) && item.getSenderId() == ConfirmDialog.getCurrentUserId()) {
                        msgItemList.add(item);
                    } else if (item.getConversationId().equals(conversation.conversationId()) && item.getMessage().recallStatus() == 1){
                        // A null callback means the result of the delete is ignored.
                        item.getMessage().delete(null);
                    }
                }
                if (msgItemList.size() > 0) {
                    adapter.updateItems(msgItemList);
                }
                Logger.logError("ChatFragment", "message onChanged");
            }

            @Override
            public void onRemoved(List<Message> msgList) {
                List<BaseMessageItem> list = messageConverter.convert(msgList);
                for (BaseMessageItem item : list) {
                    if(item.getConversationId().equals(conversation.conversationId())) {
                        // Items are matched by message id, so a removed message that is not in the
                        // adapter changes nothing.
                        adapter.removeById(item.getMessageId());
                    }
                }
                Logger.logError("ChatFragment", "message onRemoved");
            }
        };
        messageService.addMessageListener(messageListener);
    }

    private void loadRecentMessages() {
        // A null anchor asks for the newest messages; 100 is the page size, also used by
        // loadMessagesBefore.
        conversation.listPreviousMessages(null, 100, new Callback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> msgList) {
                ConfirmDialog.dismiss();
                handleRecentMessages(msgList);
            }

            @Override
            public void onException(String code, String reason) {
                ConfirmDialog.dismiss();
            }

            @Override
            public void onProgress(List<Message> msgList, int arg1) {
            }

            public void handleRecentMessages(List<Message> msgList) {
                // An empty or null result leaves the list as it is, with no scroll.
                if (msgList != null && msgList.size() > 0) {
                    // Sorts oldest first so the newest message ends up at the bottom, where
                    // scrollToBottom selects it.
                    Collections.sort(msgList, new Comparator<Message>() {
                        @Override
                        public int compare(Message message1, Message message2) {
                            return compareByCreatedAt(message1, message2);
                        }

                        public int compareByCreatedAt(Message message1, Message message2) {
                            return message1.createdAt() > message2.createdAt() ? 1 : -1;
                        }
                    });
                    List<BaseMessageItem> itemList = messageConverter.convert(msgList);
                    bindListView(itemList);
                    adapter.setList(itemList);
                    scrollToBottom();
                }
            }
        });
    }

    private void scrollToBottom() {
        // Selects the last index; the list scrolls so that row is visible.
        mListView.setSelection(adapter.getCount() - 1);
        Logger.logError("ChatFragment", "scrollToBottom");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared before the listener is removed, so the shared id never names a conversation no
        // longer on screen.
        ChatCache.currentConversationId = null;
        if (messageListener != null) {
            messageService.removeMessageListener(messageListener);
            messageListener = null;
        }
        ChatTargetHolder.getInstance().clearTargetId(conversation.conversationId());
    }

    @Override
    public void onRefresh() {
        if (!isRefreshing) {
            isRefreshing = true;
            // The load starts 3000 ms after the pull, and the spinner keeps showing during the
            // wait.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (noMoreHistory) {
                        isRefreshing = false;
                        refreshLayout.setRefreshing(false);
                    } else {
                        // Item 0 is the oldest message shown, so it anchors the next page of
                        // history.
                        BaseMessageItem adapterItem = (BaseMessageItem) adapter.getItem(0);
                        if (adapterItem != null) {
                            loadMessagesBefore(adapterItem.getMessage());
                        } else {
                            // An empty list has no anchor, so the refresh just ends.
                            isRefreshing = false;
                            refreshLayout.setRefreshing(false);
                        }
                    }
                }
            }, 3000);
        }
    }

    /**
     * 下拉刷新取更多消息
     */
    private void loadMessagesBefore(Message message) {
        // Transcript mode is turned off so prepending rows does not pull the list to the bottom;
        // every callback path turns it back to NORMAL.
        mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
        conversation.listPreviousMessages(message, 100, new Callback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> msgList) {
                handlePreviousMessages(msgList);
            }

            @Override
            public void onProgress(List<Message> msgList, int i) {

            }

            @Override
            public void onException(String code, String reason) {
                // A failed page leaves noMoreHistory as it was, so the next pull tries again.
                CommonUtil.showToast(getActivity(), "刷新失败");
                isRefreshing = false;
                refreshLayout.setRefreshing(false);
                mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
            }

            private void handlePreviousMessages(List<Message> msgList) {
                if (msgList != null && msgList.size() > 0) {
                    Collections.sort(msgList, new Comparator<Message>() {
                        @Override
                        public int compare(Message m1, Message m2) {
                            // Unlike the initial load's comparator, this one returns 0 for equal
                            // timestamps; both sort oldest first.
                            return m1.createdAt() > m2.createdAt() ? 1 : (m1.createdAt() < m2.createdAt() ? -1 : 0);
                        }
                    });
                    List<BaseMessageItem> list = messageConverter.convert(msgList);
                    bindListView(list);
                    adapter.prependItems(list);
                    // Selecting the first old row keeps the former top message in place: after
                    // prepending 100 items, the former first row is now at index 100.
                    mListView.setSelection(list.size());
                    noMoreHistory = false;
                } else {
                    // From now on onRefresh only stops the spinner; nothing in this class sets the
                    // flag back to false after this.
                    noMoreHistory = true;
                }
                isRefreshing = false;
                refreshLayout.setRefreshing(false);

                mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
            }
        });

    }
}
