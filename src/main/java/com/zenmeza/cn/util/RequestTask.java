package com.zenmeza.cn.util;

import android.os.AsyncTask;

import com.zenmeza.cn.net.ApiRequests;

public class RequestTask extends AsyncTask{


    @Override
    protected Object doInBackground(Object[] params) {

        // The cast succeeds only when the array object itself is a String[].
        return requestWithParams((String[]) params);
    }

    /**
     * Needs at least three parameters, passed in order to queryRelationRecords.
     */
    protected String requestWithParams(String... params) {

        return ApiRequests.queryRelationRecords(params[0],params[1],params[2]);

    }
}
