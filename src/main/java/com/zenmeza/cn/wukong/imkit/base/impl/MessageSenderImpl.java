/*
 * Single process-wide sender that builds media messages through the IM engine's MessageBuilder. An
 * image is sent at once, with its pixel size read from the file header. Voice is a two-step
 * session whose recorder, file, target conversation and start time live in fields, so begin, end
 * and cancel are synchronized on the one instance. Starting a new recording cancels any unfinished
 * one, and a failed start leaves no file, so end then does nothing.
 */
package com.zenmeza.cn.wukong.imkit.base.impl;

import android.graphics.BitmapFactory;
import android.media.MediaRecorder;

import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.IMEngine;
import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.MessageBuilder;
import com.zenmeza.cn.MainApplication;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.wukong.imkit.base.MessageSender;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends image and voice messages. An image keeps its local path in the message extension
 * "local_image_path" (SentImageMessage shows it from there). Voice is recorded to an AMR file in
 * the app's cache folder and sent with its duration when the recording ends.
 */
public class MessageSenderImpl implements MessageSender {

    /**
     * Created eagerly; all callers share these recording fields.
     */
    private static final MessageSenderImpl INSTANCE = new MessageSenderImpl();

    private MediaRecorder recorder;
    private File audioFile;
    private Conversation audioConversation;
    /**
     * Wall-clock milliseconds at the moment recording started; endAudioSend subtracts this from
     * the current time.
     */
    private long recordStart;

    public static MessageSenderImpl getInstance() {
        return INSTANCE;
    }

    private MessageBuilder builder() {
        return IMEngine.getIMService(MessageBuilder.class);
    }

    @Override
    public void sendAlbumImage(String path, Conversation conversation, boolean original) {
        File file = new File(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only width and height without allocating pixels; if the file cannot be decoded,
        // outWidth and outHeight are set to -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // file.length() is 0 for a missing file.
        Message message = builder().buildImageMessage(path, file.length(), options.outWidth, options.outHeight);
        Map<String, String> ext = new HashMap<String, String>();
        ext.put("local_image_path", path);
        builder().appendAttributes(message, 0L, ext);
        message.sendTo(conversation, null);
    }

    @Override
    public synchronized void benginAudioRecordAndSend(Conversation conversation) {
        // Discards any recording still running and deletes its file, so only one session exists at
        // a time.
        cancelAudioSend();
        audioConversation = conversation;
        File dir = new File(MainApplication.getInstance().getCacheDir(), "audio");
        // The mkdirs result is not checked; when the folder already exists the call changes
        // nothing.
        dir.mkdirs();
        // The file name is the current time in milliseconds plus ".amr".
        audioFile = new File(dir, System.currentTimeMillis() + ".amr");
        recorder = new MediaRecorder();
        try {
            // MediaRecorder needs these calls in this order (source, format, encoder, file,
            // prepare, start); any other order throws IllegalStateException, which the catch below
            // handles.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(audioFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            recordStart = System.currentTimeMillis();
        } catch (IOException | RuntimeException e) {
            Logger.logError("MessageSenderImpl", "record failed: " + e);
            releaseRecorder();
            audioFile = null;
        }
    }

    @Override
    public synchronized void endAudioSend() {
        if (recorder == null || audioFile == null) {
            return;
        }
        // Duration is in milliseconds and is taken before the recorder stops: a press held from
        // 1000 to 4200 sends 3200.
        long duration = System.currentTimeMillis() - recordStart;
        // The recorder is stopped and released before the file goes to the builder, so the AMR
        // file is complete when it is read.
        releaseRecorder();
        Message message = builder().buildAudioMessage(audioFile.getAbsolutePath(), duration, null);
        message.sendTo(audioConversation, null);
        // The file is forgotten but not deleted, so a later cancelAudioSend cannot remove the file
        // of a sent message.
        audioFile = null;
        audioConversation = null;
    }

    @Override
    public synchronized void cancelAudioSend() {
        releaseRecorder();
        if (audioFile != null) {
            audioFile.delete();
            audioFile = null;
        }
        audioConversation = null;
    }

    private void releaseRecorder() {
        if (recorder != null) {
            try {
                // release still has to run when stop throws; otherwise the recorder would keep
                // holding the microphone.
                recorder.stop();
            } catch (RuntimeException e) {
                // stopped before any data was recorded
            }
            recorder.release();
            recorder = null;
        }
    }
}
