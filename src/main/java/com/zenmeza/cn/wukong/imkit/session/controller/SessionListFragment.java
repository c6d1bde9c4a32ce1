/*
 * The Home tab's list of conversations, built on ListFragment. While the fragment is resumed, it
 * listens for message and conversation changes. On each change, and on every resume, it asks
 * ConversationService for up to 200 conversations. It wraps them as group or single items,
 * replaces the whole adapter list, and shows the empty view when there are none. Listeners are
 * added in onResume and removed in onPause, so a paused screen does no reloads.
 */
package com.zenmeza.cn.wukong.imkit.session.controller;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.ConversationService;
import com.alibaba.wukong.im.IMEngine;
import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.MessageListener;
import com.alibaba.wukong.im.MessageService;
import com.zenmeza.cn.R;
import com.zenmeza.cn.wukong.imkit.base.ListAdapter;
import com.zenmeza.cn.wukong.imkit.base.ListFragment;
import com.zenmeza.cn.wukong.imkit.listener.ConversationChangeListener;
import com.zenmeza.cn.wukong.imkit.session.item.ConversationItem;
import com.zenmeza.cn.wukong.imkit.session.item.GroupConversationItem;
import com.zenmeza.cn.wukong.imkit.session.item.SingleConversationItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The Home tab's session list (R.id.session_fragment of home_activity): the user's conversations,
 * stayed-on-top first, then the latest active. It reloads when shown and when a message or a
 * conversation changes.
 */
public class SessionListFragment extends ListFragment {

    /**
     * Upper bound passed to listConversations.
     */
    private static final int MAX_SESSIONS = 200;

    /**
     * Set in findListView, which ListFragment calls during onCreateView, before any reload can
     * run.
     */
    private View emptyView;

    /**
     * Any added, changed or removed message reloads the whole list instead of patching rows; each
     * event in a burst causes its own reload.
     */
    private final MessageListener messageListener = new MessageListener() {
        @Override
        public void onAdded(List<Message> messages, DataType type) {
            loadSessions();
        }

        @Override
        public void onChanged(List<Message> messages) {
            loadSessions();
        }

        @Override
        public void onRemoved(List<Message> messages) {
            loadSessions();
        }
    };

    /**
     * Title, member count and status changes reload the list too; no other callbacks are
     * overridden.
     */
    private final ConversationChangeListener changeListener = new ConversationChangeListener() {
        @Override
        public void onTitleChanged(List<Conversation> conversations) {
            loadSessions();
        }

        @Override
        public void onMemberCountChanged(List<Conversation> conversations) {
            loadSessions();
        }

        @Override
        public void onStatusChanged(List<Conversation> conversations) {
            loadSessions();
        }
    };

    @Override
    public int getLayoutResId() {
        return R.layout.session_list;
    }

    @Override
    public ListView findListView(View fragmentView) {
        emptyView = fragmentView.findViewById(R.id.session_empty);
        return (ListView) fragmentView.findViewById(R.id.session_list);
    }

    @Override
    public ListAdapter buildAdapter(Activity activity) {
        // The group key "session_list" selects the conversation row types in ViewTypeRegistry.
        return new ListAdapter<ConversationItem>(activity, "session_list");
    }

    @Override
    public void onResume() {
        super.onResume();
        // These same listener objects are removed in onPause, so add and remove stay paired across
        // resume cycles.
        IMEngine.getIMService(MessageService.class).addMessageListener(messageListener);
        IMEngine.getIMService(ConversationService.class).addConversationChangeListener(changeListener);
        // Reloading on every resume picks up changes made while the listeners were removed.
        loadSessions();
    }

    @Override
    public void onPause() {
        super.onPause();
        IMEngine.getIMService(MessageService.class).removeMessageListener(messageListener);
        IMEngine.getIMService(ConversationService.class).removeConversationChangeListener(changeListener);
    }

    @SuppressWarnings("unchecked")
    private void loadSessions() {
        IMEngine.getIMService(ConversationService.class).listConversations(new Callback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                // The result can arrive after the fragment has lost its activity; in that case
                // nothing is updated.
                if (getActivity() == null) {
                    return;
                }
                List<ConversationItem> items = new ArrayList<ConversationItem>();
                for (Conversation conversation : conversations) {
                    // Type 2 becomes a GroupConversationItem, and every other type becomes a
                    // SingleConversationItem.
                    if (conversation.type() == 2) {
                        items.add(new GroupConversationItem(conversation));
                    } else {
                        items.add(new SingleConversationItem(conversation));
                    }
                }
                // setList replaces all rows and notifies the list, so removed conversations
                // disappear as well.
                mAdapter.setList(items);
                // The empty view is visible only when no conversation came back.
                emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            }

            // A failure leaves the current list unchanged.
            @Override
            public void onException(String code, String reason) {
            }

            @Override
            public void onProgress(List<Conversation> data, int progress) {
            }
        }, MAX_SESSIONS);
    }
}
