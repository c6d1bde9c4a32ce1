/*
 * Handles pushed log-upload requests. Each PushTraceModel is turned into a date, a level and a
 * type and handed to LogUploader, which uploads either the trace log or the performance log. The
 * work runs on the SDK executor, and the push is acknowledged once the upload has been queued.
 */
package com.alibaba.wukong.im;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.wukong.base.AckUtils;
import com.alibaba.wukong.idl.trace.models.PushTraceModel;
import com.alibaba.wukong.im.utils.Utils;
import com.selrovel.idl.client.push.ReceiverMessageHandler;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogUploadHandler extends ReceiverMessageHandler {
    @Override
    public void onReceived(Object msg, AckCallback ackCallback) {
        uploadTrace((PushTraceModel) msg, ackCallback);
    }

    public LogUploadHandler() {
        // Registers for logup pushes with PushTraceModel as the payload class, which onReceived
        // then casts to.
        super("logup", PushTraceModel.class);
    }

    public void uploadTrace(final PushTraceModel traceModel, final AckCallback ack) {
        if (traceModel != null) {
            SdkContext.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    Date theDate;
                    // An empty day, or one that fails to parse as yyyyMMdd, falls back to the
                    // current date.
                    if (TextUtils.isEmpty(traceModel.day)) {
                        theDate = new Date();
                    } else {
                        try {
                            theDate = dateFormat.parse(traceModel.day);
                        } catch (ParseException e) {
                            theDate = new Date();
                            e.printStackTrace();
                        }
                    }

                    Log.d("TraceHandler", "start Upload trace log.");
                    // Any level other than 1 becomes 0; for example, 2 maps to 0.
                    int level = Utils.intValue(traceModel.level) == 1 ? 1 : 0;
                    int type = Utils.intValue(traceModel.type);
                    // Type 1 uploads the performance log: perfLogId is sent as the type string
                    // "4", and the tag "_perflog_" makes LogUploader read the PERFLOG artifact.
                    // Any other type uploads the trace log, tagged with the user id.
                    if (type == typePerf) {
                        LogUploader.uploadLogToServer("" + perfLogId, theDate,
                                level, "_perflog_");
                    } else {
                        LogUploader.uploadLog(theDate, level,
                                "" + SdkContext.getInstance().getUid());
                    }
                    // uploadLogToServer posts its own task, so this ack is sent without waiting
                    // for the HTTP request.
                    AckUtils.ackSuccess(ack);
                }
            });
        }
    }

    private static DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
    private static int typeTrace = 0;
    private static int typePerf = 1;
    private static int perfLogId = 4;

}
