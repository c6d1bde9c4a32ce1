/*
 * Sends form-encoded POST requests and turns the reply into one string that callers pass to
 * SessionManager. postRequest adds auth and device headers, runs the request and hands a 200 body
 * to parseResponse. Any other status becomes its numeric string, and any exception gives null.
 * parseResponse unpacks the code/msg/data envelope and returns the data field, the marker "405",
 * or an empty string.
 */
package com.zenmeza.cn.net;

import android.os.Bundle;

import com.zenmeza.cn.MainApplication;
import com.zenmeza.cn.entity.BaseHttpPackage;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.BroadcastUtils;
import com.zenmeza.cn.util.DeviceUtils;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.util.WebViewHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {

	public static String postRequest(String url,
									 List<? extends NameValuePair> params) {
		String data = null;
		try {
			Logger.logDebug("request url + params--->", url + "  " + params.toString());
			HttpParams httpParameters = new BasicHttpParams();
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost request = new HttpPost(url);
			HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			request.setEntity(entity);

			// Set the timeout in milliseconds until a connection is established.
			// The default value is zero, that means the timeout is not used.
			int timeoutConnection = 30000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 30000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			// Every request except login carries the session stored in AppPrefs as accessToken.
			if (!url.contains("android/user/login.do")) {
				String session = AppPrefs.getSession(MainApplication.getInstance().getApplicationContext());
				request.setHeader("accessToken", session);
			}
			request.setHeader("clientId",DeviceUtils.getDeviceFingerprint(MainApplication.getInstance().getApplicationContext()));
			request.setHeader("version", WebViewHelper.getAppVersion(MainApplication.getInstance().getApplicationContext()));
			request.setHeader("channel", "android");

			// The 30-second connect and read timeouts are held in httpParameters and take effect
			// only once attached to the request here.
			request.setParams(httpParameters);
			// Retries up to three times on I/O failure, including requests that were already sent.
			httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(3, true));
			HttpResponse httpResponse = httpClient.execute(request);

			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(httpResponse.getEntity(),
						"UTF-8");
				Logger.logDebug("response json--->", strResult);
				// 解析响应结果
				strResult = parseResponse(strResult);
				data = strResult;
			} else {
				Logger.logError("response json--->" ,httpResponse.getStatusLine().getStatusCode() + "");
				// A non-200 status is returned as its number, such as "500", which SessionManager
				// maps to a toast.
				data = httpResponse.getStatusLine().getStatusCode() + "";
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stays null when any exception is thrown, which SessionManager reports as a connection
		// timeout.
		return data;
	}

	public static String parseResponse(String result) {
		BaseHttpPackage response = new BaseHttpPackage();
		String data = "";
		try {
			JSONObject jsonObject = new JSONObject(result);
			response.code = jsonObject.getInt("code");
			response.msg = jsonObject.getString("msg");
			response.data = jsonObject.getString("data");
			// Code 0 broadcasts msg and data under the Compatible action and returns "405".
			// handleResponseCode then stops the caller without showing anything further.
			if(response.code == 0){
				Bundle requestParams=new Bundle();
				requestParams.putString("msg", response.msg);
				requestParams.putString("data", response.data);;
				String requestAction= "com.zenmeza.cn.action.Compatible";
				BroadcastUtils.sendBroadcast(MainApplication.getInstance(),requestAction,requestParams);
				data = "405";
			}else if(1 == response.code){
				data = response.data;
			}else if(-1 == response.code){
				ToastUtil.showToast(response.msg);
				data = "405";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Codes other than 0, 1 and -1, and JSON lacking code, msg or data, leave data empty, so
		// the caller reports a timeout.
		return data;
	}

}
