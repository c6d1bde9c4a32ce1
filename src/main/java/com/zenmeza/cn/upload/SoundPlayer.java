/*
 * Plays one sound resource at a time, stopping and releasing the previous player first.
 */
package com.zenmeza.cn.upload;

import android.content.Context;
import android.media.MediaPlayer;

@SuppressWarnings({ "deprecation", "unused" })
public class SoundPlayer {

	private static MediaPlayer player = null;

	public static void play(Context context, int audioId) {

		if (player != null) {
			player.stop();
			player.release();
		}

		// create returns null on failure; then nothing plays and the next call skips the release.
		player = MediaPlayer.create(context, audioId);
		if (player != null) {
			player.start();
		}
	}
}
