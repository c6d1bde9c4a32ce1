package com.alibaba.wukong.im;

import android.os.Build;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.trace.PerfLog;
import com.alibaba.doraemon.trace.Trace;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class LogUploader {
    public static TraceLogger startTrace(String traceName) {
        Trace trace = (Trace) Doraemon.getArtifact("TRACE");
        if (trace != null) {
            trace.startTrace(traceName, "" + SdkContext.getInstance().getUid());
        }
        return new TraceLogger(trace);
    }

    public static void logTagged(String tag, String traceName, String logs) {
        TraceLogger traceLogger = null;
        try {
            traceLogger = startTrace(traceName);
            traceLogger.infoWithTag(logs, tag);
        } finally {
            endTraceSafely(traceLogger);
        }
    }

    public static void uploadLog(Date date, int level, String uid) {
        uploadLogToServer("1", date, level, uid);
    }

    public static void uploadLogToServer(String type, Date date, int level, String tag) {
        SdkContext.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL("http://log.example/log");
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Connection", "Keep-Alive");
                    connection.setReadTimeout(10000);
                    connection.setConnectTimeout(20000);
                    connection.setUseCaches(false);
                    String boundary = randomBoundary();
                    String linePrefix = "\r\n--";
                    connection.setRequestProperty("Content-Type",
                            "multipart/form-data;boundary=" + boundary);
                    connection.connect();
                    DataOutputStream postOutputStream = new DataOutputStream(
                            new BufferedOutputStream(connection.getOutputStream()));
                    postOutputStream.writeBytes(linePrefix + boundary);
                    postOutputStream.writeBytes("\r\n");
                    postOutputStream.writeBytes(
                            "Content-Disposition:form-data;name=\"file\";filename=\""
                                    + date.getTime() + "\"" + "\r\n");
                    postOutputStream.writeBytes("Content-Type:application/octet-stream\r\n");
                    postOutputStream.writeBytes("Content-Transfer-Encoding:binary\r\n\r\n");
                    Calendar expiredDate = Calendar.getInstance();
                    expiredDate.setTime(date);
                    expiredDate.set(Calendar.HOUR_OF_DAY, 24);
                    if ("_perflog_".equals(tag)) {
                        PerfLog perfLog = (PerfLog) Doraemon.getArtifact("PERFLOG");
                        perfLog.fill2OutputStream(postOutputStream,
                                "" + SdkContext.getInstance().getUid(), date,
                                expiredDate.getTime());
                    } else {
                        Trace trace = (Trace) Doraemon.getArtifact("TRACE");
                        trace.fill2OutputStream(postOutputStream, tag, level, date,
                                expiredDate.getTime());
                    }
                    postOutputStream.writeBytes(linePrefix + boundary);
                    postOutputStream.writeBytes("\r\n");
                    postOutputStream.writeBytes("Content-Disposition:form-data;name=\"m\"\r\n");
                    postOutputStream.writeBytes("Content-Type:text/plain\r\n");
                    postOutputStream.writeBytes("Content-Transfer-Encoding:8bit\r\n\r\n");
                    postOutputStream.writeBytes(buildLogHeader(type, level,
                            SdkContext.getInstance().getUid() + "@" + SdkContext.getInstance().getDomain()));
                    postOutputStream.writeBytes(linePrefix + boundary);
                    postOutputStream.writeBytes("--\r\n");
                    postOutputStream.flush();
                    postOutputStream.close();
                    InputStream input;
                    input = connection.getInputStream();
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    private static String buildLogHeader(String type, int level, String uid) {
        StringBuilder sb = new StringBuilder();
        sb.append(type).append('\u0001');
        sb.append(uid).append('\u0001');//用户ID
        sb.append("wk").append('\u0001');
        sb.append("1.3.4.9").append('\u0001');
        sb.append('a').append('\u0001');
        sb.append(Build.VERSION.RELEASE).append('\u0001');//操作系统版本
        sb.append(Build.MANUFACTURER).append('\u0001');
        sb.append(Build.MODEL).append('\u0001');
        sb.append(level).append('\u0001');//日志级别
        return sb.toString();
    }

    private static String randomBoundary() {
        StringBuilder sb = new StringBuilder();
        Random rand = new Random();
        int count = 20 + rand.nextInt(11);
        for (int i = 0; i < count; i++) {
            sb.append(ALPHABET[rand.nextInt(ALPHABET.length)]);
        }
        return sb.toString();
    }

    private static final char[] ALPHABET =
            "_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    public static void endTraceSafely(TraceLogger trace) {
        if (trace != null) {
            trace.endTrace();
        }
    }

    public static void logInfo(String traceName, String logs) {
        TraceLogger traceLogger = null;
        try {
            traceLogger = startTrace(traceName);
            traceLogger.info(logs);
        } finally {
            endTraceSafely(traceLogger);
        }
    }

    public static void logError(String traceName, String logs) {
        TraceLogger traceLogger = null;
        try {
            traceLogger = startTrace(traceName);
            traceLogger.error(logs);
        } finally {
            endTraceSafely(traceLogger);
        }
    }
}
