/*
 * Applies cloud-setting pushes. When the pushed latestVersion differs from the version held in
 * CloudSettingPref, the pushed settings are converted and merged on the SDK executor. The stored
 * version is advanced only if the merge returns true, and the push is then acknowledged. Equal
 * versions are acknowledged at once without touching the preferences, and the trace ends as soon
 * as the task has been handed to the executor.
 */
package com.alibaba.wukong.im;

import android.util.Log;

import com.alibaba.wukong.base.AckUtils;
import com.alibaba.wukong.idl.setting.models.CloudSettingModel;
import com.alibaba.wukong.idl.setting.models.CloudSettingPushModel;
import com.alibaba.wukong.im.utils.Utils;
import com.alibaba.wukong.settings.CloudSetting;
import com.alibaba.wukong.settings.CloudSettingImpl;
import com.alibaba.wukong.settings.CloudSettingPref;
import com.selrovel.idl.client.push.ReceiverMessageHandler;

import java.util.ArrayList;
import java.util.List;

public class CloudSettingHandler extends ReceiverMessageHandler {
    private static final String TAG = "CloudSettingHandler";

    public CloudSettingHandler() {
        // The base handler is given the key "setting" and CloudSettingPushModel.class, and
        // onReceived casts each message to that class.
        super("setting", CloudSettingPushModel.class);
    }

    @Override
    public void onReceived(Object message, AckCallback ack) {
        handleSettingPush((CloudSettingPushModel)message, ack);
    }

    public void handleSettingPush(final CloudSettingPushModel pushModel, final AckCallback ack) {
        Log.v(TAG, "receive CloudSettingPushModel");

        // A null push or a null settings list returns without acknowledging.
        if (pushModel == null || pushModel.cloudSettings == null) {
            return;
        }
        TraceLogger tracer = null;
        try {
            tracer = LogUploader.startTrace("[TAG] CloudSet start");
            final CloudSettingPref pref = CloudSettingPref.getInstance();
            final long version = pref.getVersion();
            final long latestVersion = Utils.longValue(pushModel.latestVersion);

            tracer.infoWithTag("[Push] Recv cloudset ver=" + latestVersion + " current=" + version, ack != null ? ack.getMid() : "");
            Log.v(TAG, "setting version=" + latestVersion);

            // Example: stored version 5 and pushed 5 acks at once. Pushed 7, or 3, goes on to the
            // merge, since only inequality is tested.
            if (version == latestVersion) {
                AckUtils.ackSuccess(ack);
                return;
            }

            SdkContext.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    List<CloudSettingModel> settingModels = pushModel.cloudSettings;
                    ArrayList<CloudSetting> cloudSettings = new ArrayList<CloudSetting>();
                    for (CloudSettingModel model : settingModels) {
                        cloudSettings.add(CloudSettingImpl.fromModel(model));
                    }
                    // If bulkMerge returns false the old version stays, so a later push with the
                    // same latestVersion is merged again instead of being skipped.
                    boolean found = pref.bulkMerge(cloudSettings);

                    if(found){
                        pref.updateVersion(latestVersion);
                    }

                    // Acknowledged on both outcomes of the merge.
                    AckUtils.ackSuccess(ack);
                }
            });
        } finally {
            LogUploader.endTraceSafely(tracer);
        }
    }
}
