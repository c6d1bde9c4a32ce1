/*
 * Handles device status pushes keyed "devSts". On the SDK executor the model is converted to a
 * DeviceStatusImpl, wrapped in a one-element list and passed to DeviceStatusDispatcher, after
 * which the push is acknowledged. The trace started here ends as soon as the task has been handed
 * to the executor.
 */
package com.alibaba.wukong.im;

import android.util.Log;

import com.alibaba.wukong.base.AckUtils;
import com.alibaba.wukong.idl.im.models.DevStatusModel;
import com.selrovel.idl.client.push.ReceiverMessageHandler;

import java.util.ArrayList;
import java.util.List;

public class DevStatusHandler extends ReceiverMessageHandler {
    private static final String TAG = "DevStatusHandler";

    public DevStatusHandler() {
        super("devSts", DevStatusModel.class);
    }

    @Override
    public void onReceived(Object message, AckCallback ack) {
        handleDevStatus((DevStatusModel)message, ack);
    }

    public void handleDevStatus(final DevStatusModel devStatusModel, final AckCallback ack) {
        Log.v(TAG, "receive DevStatusModel");
        // A null model returns without acknowledging.
        if (devStatusModel == null) {
            return;
        }
        TraceLogger tracer = null;
        try {
            tracer = LogUploader.startTrace("[TAG] DevStatus start");
            tracer.infoWithTag("[Push] DevStatus  dev=" + devStatusModel.deviceType + " status=" + devStatusModel.status, ack != null ? ack.getMid() : "");
            SdkContext.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    DeviceStatusImpl deviceStatus = DeviceStatusImpl.fromModel(devStatusModel);
                    // If conversion yields null, nothing is dispatched, but the push is still
                    // acknowledged as successful.
                    if (deviceStatus != null) {
                        // The dispatcher takes a list, so the single status is wrapped in one.
                        List<DeviceStatus> deviceStatuses = new ArrayList<DeviceStatus>();
                        deviceStatuses.add(deviceStatus);
                        DeviceStatusDispatcher.onDeviceStatusReceived(deviceStatuses);
                    }
                    AckUtils.ackSuccess(ack);
                }
            });

        } finally {
            LogUploader.endTraceSafely(tracer);
        }

    }
}
