/*
 * Receives read-status list pushes keyed "readstatus" and traces them, tagged with the push's
 * message id when an ack is present. It hands the status list and the ack to
 * ReadStatusSyncer.syncReadStatus with its flag set to true.
 */
package com.alibaba.wukong.im;

import android.util.Log;

import com.alibaba.wukong.idl.im.models.MessageReadStatusListModel;
import com.selrovel.idl.client.push.ReceiverMessageHandler;

public class ReadStatusHandler extends ReceiverMessageHandler {
    private static final String TAG = "MsgReceStatusHandler";

    public ReadStatusHandler() {
        super("readstatus", MessageReadStatusListModel.class);
    }

    @Override
    public void onReceived(Object message, AckCallback ack) {
        handleReadStatus((MessageReadStatusListModel)message, ack);
    }

    public void handleReadStatus(MessageReadStatusListModel noticeModel, AckCallback ack) {
        Log.v(TAG, "receive MessageReadStatusListModel");
        // A null model returns before tracing and sends no acknowledgement.
        if (noticeModel == null) {
            return;
        }

        TraceLogger tracer = null;
        try {
            tracer = LogUploader.startTrace("[TAG] MsgReceSts start");
            tracer.infoWithTag("[Push] MsgReceSts", ack != null ? ack.getMid() : "");
            ReadStatusSyncer.syncReadStatus(ack, noticeModel.readStatusList, true);
        } finally {
            LogUploader.endTraceSafely(tracer);
        }

    }
}
