// Stand-in for Doraemon's playback listener (outside SDK). States: 1 started, 2 finished, 3 stopped.
package com.alibaba.doraemon.audio;

public interface OnPlayListener {

    void onRequestStart(String url);

    void onPlayStateListener(String url, int state);

    void onRequestFinsh(String url, int code);

    void onProgressListener(String url, int current, int total);

    void onPlayErrorListener(String url, int errCode, String errDesc);
}
