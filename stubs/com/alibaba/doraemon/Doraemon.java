// Stand-in for the Doraemon toolkit of the IM SDK (outside SDK): hands out its "artifacts" by name.
// Only AUDIO is used by the app; audio playback is a device, so it is a plain MediaPlayer wrapper.
package com.alibaba.doraemon;

import com.alibaba.doraemon.audio.AudioMagician;
import com.alibaba.doraemon.audio.MediaPlayerMagician;

public class Doraemon {

    public static final String ARTIFACT_AUDIO = "AUDIO";

    private static AudioMagician audio;

    public static synchronized Object getArtifact(String name) {
        if (ARTIFACT_AUDIO.equals(name)) {
            if (audio == null) {
                audio = new MediaPlayerMagician();
            }
            return audio;
        }
        throw new IllegalArgumentException("no artifact " + name);
    }
}
