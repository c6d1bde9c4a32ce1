// Stand-in for Doraemon's audio player interface (outside SDK).
package com.alibaba.doraemon.audio;

public interface AudioMagician {

    void play(String url, OnPlayListener listener);

    void stop(String url);
}
