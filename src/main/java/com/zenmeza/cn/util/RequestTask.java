package com.zenmeza.cn.util;

import android.os.AsyncTask;

import com.zenmeza.cn.net.ApiRequests;

public class RequestTask extends AsyncTask{


    @Override
    protected Object doInBackground(Object[] params) {

        // The elements are copied into a String[], whatever the runtime type of the array.
        return requestWithParams(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    /**
     * Needs at least three parameters, passed in order to queryRelationRecords.
     */
    protected String requestWithParams(String... params) {

        return ApiRequests.queryRelationRecords(params[0],params[1],params[2]);

    }
}
