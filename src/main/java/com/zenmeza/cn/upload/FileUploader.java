/*
 * Posts local files to the server's upload endpoint as multipart requests and turns the response
 * into a path or data string. Every method sends the same accessToken and clientId headers and the
 * parts file and fileName, and only HTTP 200 counts as success. The methods differ in how they
 * parse the response body, whether failures are thrown or swallowed, and whether they set
 * AppConstants.NONE_VALUE to 1 or 0 as a shared success flag.
 */
package com.zenmeza.cn.upload;

import android.os.Handler;

import com.zenmeza.cn.MainApplication;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.DeviceUtils;
import com.zenmeza.cn.util.FileUtils2;
import com.zenmeza.cn.util.Logger;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class FileUploader {

	/**
	 * Catches every exception itself and returns null on those or on a non-200 status; on 200 the
	 * body goes through FileUtils2.getJsonData.
	 */
	public static String uploadWithName(String fileName, File f) {
		String serverstr = null;

		try {
			HttpPost httpPost = new HttpPost("https://www.app.example:9999/service//android/file/upload2.do");
			// The session token and device fingerprint are read from the application context on
			// every call.
			httpPost.setHeader("accessToken", AppPrefs.getSession(MainApplication.getInstance().getApplicationContext()));
			httpPost.setHeader("clientId", DeviceUtils.getDeviceFingerprint(MainApplication.getInstance().getApplicationContext()));
			FileBody fb = new FileBody(f);
			// fileName is the name the server receives, independent of f's own name.
			StringBody sb = new StringBody(fileName);
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("file", fb);
			entity.addPart("fileName", sb);

			httpPost.setEntity(entity);

			HttpClient httpClient = new DefaultHttpClient();

			// Blocks until the server answers, so this must be called off the main thread.
			HttpResponse res = httpClient.execute(httpPost);

			if (res.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {

				serverstr = EntityUtils.toString(res.getEntity());
				Logger.logError("FileUploader", "上传完成+c===" + fileName +"---serverstr=="+serverstr);
				return FileUtils2.getJsonData(serverstr);
			} else {
				Logger.logError("FileUploader", "上传失败");
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 图片上传
	 * 
	 * @param fileName
	 * @param f
	 *            需要上传的文件
	 * @return 返回图片路径
	 * @throws Exception
	 */
	public static String uploadImage(String fileName, File f) throws Exception {

		String serverstr = null;
		// Errors while building or sending the request reach the caller, since only the response
		// handling sits inside the try.
		HttpPost httpPost = new HttpPost("https://www.app.example:9999/service//android/file/upload2.do");
		httpPost.setHeader("accessToken", AppPrefs.getSession(MainApplication.getInstance().getApplicationContext()));
		httpPost.setHeader("clientId", DeviceUtils.getDeviceFingerprint(MainApplication.getInstance().getApplicationContext()));
		FileBody fb = new FileBody(f);
		StringBody sb = new StringBody(fileName);
		MultipartEntity entity = new MultipartEntity();
		entity.addPart("file", fb);
		entity.addPart("fileName", sb);

		httpPost.setEntity(entity);

		HttpClient httpClient = new DefaultHttpClient();

		HttpResponse res = httpClient.execute(httpPost);
		try {
			if (res.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {

				serverstr = EntityUtils.toString(res.getEntity());
				Logger.logError("FileUploader", "图片上传成功" + serverstr);
				// Set to 1 on success and 0 on a non-200 status; a request that throws leaves the
				// previous value.
				AppConstants.NONE_VALUE = "1";
				httpClient.getConnectionManager().shutdown();
				// Parses the body with extractFilePath, unlike uploadWithName, which uses
				// getJsonData.
				return FileUtils2.extractFilePath(serverstr);
			} else {
				Logger.logError("FileUploader", "图片上传失败");
				httpClient.getConnectionManager().shutdown();
				AppConstants.NONE_VALUE = "0";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 录音上传
	 * 
	 * @param fileName
	 * @param f
	 * @return 返回录音路径
	 * @throws Exception
	 */
	public static String uploadRecording(String fileName, File f) throws Exception {

		String serverstr = null;
		HttpPost httpPost = new HttpPost("https://www.app.example:9999/service//android/file/upload2.do");
		httpPost.setHeader("accessToken", AppPrefs.getSession(MainApplication.getInstance().getApplicationContext()));
		httpPost.setHeader("clientId", DeviceUtils.getDeviceFingerprint(MainApplication.getInstance().getApplicationContext()));
		FileBody fb = new FileBody(f);
		StringBody sb = new StringBody(fileName);
		MultipartEntity entity = new MultipartEntity();
		entity.addPart("file", fb);
		entity.addPart("fileName", sb);

		httpPost.setEntity(entity);

		HttpClient httpClient = new DefaultHttpClient();

		HttpResponse res = httpClient.execute(httpPost);
		try {
			if (res.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {

				serverstr = EntityUtils.toString(res.getEntity());
				Logger.logError("FileUploader", "录音上传成功" + serverstr);
				AppConstants.NONE_VALUE = "1";
				httpClient.getConnectionManager().shutdown();
				// Success parses the body with getJsonData, like uploadWithName.
				return FileUtils2.getJsonData(serverstr);
			} else {
				Logger.logError("FileUploader", "录音上传失败");
				httpClient.getConnectionManager().shutdown();
				AppConstants.NONE_VALUE = "0";
				// A non-200 status passes null to extractFilePath and returns whatever that gives
				// back.
				return FileUtils2.extractFilePath(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 图片上传，以文件名作为上传名称
	 * 
	 * @param f
	 *            需要上传的文件
	 * @return 返回图片路径
	 * @throws Exception
	 */
	public static String uploadImageFile(File f) throws Exception {

		String serverstr = null;
		HttpPost httpPost = new HttpPost("https://www.app.example:9999/service//android/file/upload2.do");
		httpPost.setHeader("accessToken", AppPrefs.getSession(MainApplication.getInstance().getApplicationContext()));
		httpPost.setHeader("clientId", DeviceUtils.getDeviceFingerprint(MainApplication.getInstance().getApplicationContext()));
		FileBody fb = new FileBody(f);
		// The upload name is the file's own name, for example a.jpg for /sdcard/x/a.jpg.
		StringBody sb = new StringBody(f.getName());
		MultipartEntity entity = new MultipartEntity();
		entity.addPart("file", fb);
		entity.addPart("fileName", sb);

		httpPost.setEntity(entity);

		HttpClient httpClient = new DefaultHttpClient();

		HttpResponse res = httpClient.execute(httpPost);
		try {
			if (res.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {

				serverstr = EntityUtils.toString(res.getEntity());
				Logger.logError("FileUploader", "图片上传成功" + serverstr);
				AppConstants.NONE_VALUE = "1";
				httpClient.getConnectionManager().shutdown();
				return FileUtils2.extractFilePath(serverstr);
			} else {
				Logger.logError("FileUploader", "图片上传失败");
				httpClient.getConnectionManager().shutdown();
				AppConstants.NONE_VALUE = "0";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 图片上传
	 * 
	 * @param fileName
	 * @param f
	 *            需要上传的文件
	 * @return 返回图片路径
	 * @throws Exception
	 */
	public static String uploadImageWithHandler(String fileName, File f, Handler handler) throws Exception {

		// Sends the same request as uploadImage but leaves AppConstants.NONE_VALUE untouched.
		String serverstr = null;
		HttpPost httpPost = new HttpPost("https://www.app.example:9999/service//android/file/upload2.do");
		httpPost.setHeader("accessToken", AppPrefs.getSession(MainApplication.getInstance().getApplicationContext()));
		httpPost.setHeader("clientId", DeviceUtils.getDeviceFingerprint(MainApplication.getInstance().getApplicationContext()));
		FileBody fb = new FileBody(f);
		StringBody sb = new StringBody(fileName);
		MultipartEntity entity = new MultipartEntity();
		entity.addPart("file", fb);
		entity.addPart("fileName", sb);

		httpPost.setEntity(entity);

		HttpClient httpClient = new DefaultHttpClient();

		HttpResponse res = httpClient.execute(httpPost);
		try {
			if (res.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {

				serverstr = EntityUtils.toString(res.getEntity());
				Logger.logError("FileUploader", "图片上传成功" + serverstr);
				httpClient.getConnectionManager().shutdown();
				return FileUtils2.extractFilePath(serverstr);
			} else {
				Logger.logError("FileUploader", "图片上传失败");
				httpClient.getConnectionManager().shutdown();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
}
