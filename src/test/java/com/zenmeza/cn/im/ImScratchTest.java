package com.zenmeza.cn.im;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.auth.ALoginParam;
import com.alibaba.wukong.auth.AuthService;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.ConversationService;
import com.alibaba.wukong.im.IMEngine;
import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.MessageBuilder;
import com.alibaba.wukong.im.MessageListener;
import com.alibaba.wukong.im.MessageService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ImScratchTest {
    static <T> Callback<T> cb(final List<Object> out) {
        return new Callback<T>() {
            public void onSuccess(T t) { out.add(t); }
            public void onException(String c, String r) { out.add("ERR " + r); }
            public void onProgress(T t, int p) { }
        };
    }
    static void login(long id) {
        ALoginParam p = new ALoginParam(); p.openId = id; p.signature = "s"; p.domain = "crm";
        AuthService.getInstance().login(p, null);
    }
    @Test
    public void flow() {
        login(91);
        final List<Object> events = new ArrayList<Object>();
        IMEngine.getIMService(MessageService.class).addMessageListener(new MessageListener() {
            public void onAdded(List<Message> m, DataType t) { events.add("added " + m.get(0).status()); }
            public void onChanged(List<Message> m) { events.add("changed " + m.get(0).status()); }
            public void onRemoved(List<Message> m) { events.add("removed"); }
        });
        List<Object> out = new ArrayList<Object>();
        MessageBuilder b = IMEngine.getIMService(MessageBuilder.class);
        IMEngine.getIMService(ConversationService.class).createConversation(ImScratchTest.<Conversation>cb(out), "g", "", b.buildTextMessage("created"), 2, 92L, 93L);
        Conversation c = (Conversation) out.get(0);
        Message m = b.buildTextMessage("hi");
        m.sendTo(c, ImScratchTest.<Message>cb(out));
        System.out.println(events + " " + out);
        assertEquals(2, m.unReadCount());
        login(92);
        m.read();
        assertEquals(1, m.unReadCount());
        login(91);
        m.recallMessage(ImScratchTest.<Void>cb(out));
        System.out.println(events + " " + out);
        List<Object> l = new ArrayList<Object>();
        c.listPreviousMessages(null, 10, ImScratchTest.<List<Message>>cb(l));
        System.out.println(l);
        assertEquals(1, ((List<?>) l.get(0)).size());
    }
}
