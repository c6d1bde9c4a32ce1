// Stand-in for the IM SDK's callback helpers (outside SDK): null-tolerant delivery.
package com.alibaba.wukong.im;

import com.alibaba.wukong.Callback;

public class CallbackUtils {

    public static <T> void onSuccess(Callback<T> callback, T result) {
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    public static void onException(Callback<?> callback, String code, String reason) {
        if (callback != null) {
            callback.onException(code, reason);
        }
    }
}
