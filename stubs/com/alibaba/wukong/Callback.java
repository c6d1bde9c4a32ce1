// Stand-in for the IM SDK's callback type (outside SDK, no registry serves it): written from its callers.
package com.alibaba.wukong;

public interface Callback<T> {

    void onSuccess(T result);

    void onException(String code, String reason);

    void onProgress(T data, int progress);
}
