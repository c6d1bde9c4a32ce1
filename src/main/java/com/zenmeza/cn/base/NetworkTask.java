/*
 * AsyncTask base whose background result is cast to String on the main thread and handed to
 * processResult; an exception there is sent to CrashReporter and printed rather than rethrown.
 */
package com.zenmeza.cn.base;

import android.os.AsyncTask;
import android.util.Log;

import com.zenmeza.cn.MainApplication;
import com.zenmeza.cn.util.CrashReporter;

public abstract class NetworkTask extends AsyncTask {

    protected final String tag = getClass().getSimpleName();

    @Override
    public void onPostExecute(Object result) {
        // A non-String result fails this cast before dispatchResult's catch is reached.
        dispatchResult((String) result);
    }

    public void dispatchResult(String result) {
        try {
            processResult(result);
        } catch (Exception o_O) {
            CrashReporter.sendErrorReport(MainApplication.getInstance(), "接口出现异常");
            o_O.printStackTrace();
        }
    }

    public void startRequest(String... params) {
        Log.e(tag, "检查网络状况");
        // An AsyncTask runs only once, so each request needs a new instance.
        execute(params);
    }

    protected abstract void processResult(String result) throws Exception;


}
