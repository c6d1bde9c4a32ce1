// Stand-in for the IM SDK's engine (outside SDK): hands out the services of the in-process IM
// server (standin.ImServer) and the first-commit MessageBuilderImpl.
package com.alibaba.wukong.im;

import android.content.Context;

import com.alibaba.wukong.auth.AuthService;
import com.alibaba.wukong.im.standin.ImServer;

public class IMEngine {

    /** Starts the IM engine for the application: restores the kept login. */
    public static void launch(Context context) {
        AuthService.getInstance().init(context.getApplicationContext());
    }

    @SuppressWarnings("unchecked")
    public static <T> T getIMService(Class<T> clazz) {
        if (clazz == MessageBuilder.class) {
            return (T) MessageBuilderImpl.getInstance();
        }
        if (clazz == ConversationService.class) {
            return (T) ImServer.getInstance().conversationService();
        }
        if (clazz == MessageService.class) {
            return (T) ImServer.getInstance().messageService();
        }
        throw new IllegalArgumentException("no IM service " + clazz.getName());
    }
}
