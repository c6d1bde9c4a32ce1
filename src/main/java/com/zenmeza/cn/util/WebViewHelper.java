package com.zenmeza.cn.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Small helpers the screens share: web view set-up for the chart pages, the app's version and
 * user agent, version comparison, input checks, distances and map zoom, and opening files.
 */
public class WebViewHelper {

	private static final Pattern NUMBER = Pattern.compile("\\d+(\\.\\d+)?");
	private static final Pattern DIGITS = Pattern.compile("\\d+");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/** JavaScript on, pages fit the view and load inside it (the chart pages call back through JS). */
	@SuppressLint("SetJavaScriptEnabled")
	public static void configure(WebView webView) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("utf-8");
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		webView.setWebViewClient(new WebViewClient());
	}

	public static void setup(WebView webView) {
		configure(webView);
	}

	public static void setupWebView(WebView webView) {
		configure(webView);
	}

	public static void initWebView(WebView webView) {
		configure(webView);
	}

	private static PackageInfo packageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** versionName of the installed app, "" if unknown. */
	public static String getVersionName(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	public static String getAppVersion(Context context) {
		return getVersionName(context);
	}

	/** versionCode of the installed app, 0 if unknown. */
	public static int getVersionCode(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	/** What the login request sends as the client's agent: app version and device. */
	public static String getUserAgent(Context context) {
		return getVersionName(context) + ";" + android.os.Build.MODEL + ";Android " + android.os.Build.VERSION.RELEASE;
	}

	/** The stored "data loaded" flag of the dashboard ("0" when unset). */
	public static String getYbp(Context context) {
		SharedPreferences sp = context.getSharedPreferences("loading", Context.MODE_PRIVATE);
		return sp.getString("isloadYBP", "0");
	}

	/** True when version (dotted numbers, e.g. "2.1.3") is newer than installed. */
	public static boolean hasNewVersion(String installed, String version) {
		if (version == null || version.trim().length() == 0) {
			return false;
		}
		String[] a = (installed == null ? "" : installed.trim()).split("\\.");
		String[] b = version.trim().split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? StringUtil.parseIntSafe(a[i]) : 0;
			int y = i < b.length ? StringUtil.parseIntSafe(b[i]) : 0;
			if (x != y) {
				return y > x;
			}
		}
		return false;
	}

	public static boolean isNewerVersion(String installed, String version) {
		return hasNewVersion(installed, version);
	}

	/** A non-negative number, whole or with decimals. */
	public static boolean isNumber(String s) {
		return s != null && NUMBER.matcher(s).matches();
	}

	public static boolean isValidNumber(String s) {
		return isNumber(s);
	}

	/** Digits only. */
	public static boolean isNumeric(String s) {
		return s != null && DIGITS.matcher(s).matches();
	}

	public static boolean isNumericChar(String s) {
		return isNumeric(s);
	}

	public static boolean isEmail(String s) {
		return s != null && EMAIL.matcher(s.trim()).matches();
	}

	public static boolean isValidEmail(String s) {
		return isEmail(s);
	}

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Metres as shown in the lists: "850m", "1.2km". */
	public static String formatDistance(double metres) {
		if (metres < 1000) {
			return (int) metres + "m";
		}
		return String.format(Locale.CHINA, "%.1fkm", metres / 1000);
	}

	/** Metres as kilometres with two decimals (the caller appends "km"). */
	public static String formatKilometers(double metres) {
		return String.format(Locale.CHINA, "%.2f", metres / 1000);
	}

	/**
	 * Map zoom level that shows about the given distance in metres around the centre; larger
	 * distances zoom out. wholeDistance: the distance is the full width rather than the radius.
	 */
	public static int getMapZoomLevel(double metres, boolean wholeDistance) {
		double radius = wholeDistance ? metres / 2 : metres;
		// Level 19 shows about 50 m around the centre; every level out doubles it.
		int level = 19;
		double shown = 50;
		while (shown < radius && level > 3) {
			shown *= 2;
			level--;
		}
		return level;
	}

	public static int getZoomLevel(double metres, boolean wholeDistance) {
		return getMapZoomLevel(metres, wholeDistance);
	}

	public static int computeZoomLevel(double metres, boolean wholeDistance) {
		return getMapZoomLevel(metres, wholeDistance);
	}

	/** Opens the package installer for a downloaded APK. */
	public static void installApk(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(FileProvider.getUriForFile(context, FileOpener.AUTHORITY, file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(intent);
	}

	/** Opens a file with the app that handles its type. */
	public static void openFile(Context context, File file) {
		String name = file.getName();
		String ext = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
		String type = "apk".equals(ext) ? "application/vnd.android.package-archive"
				: MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(FileProvider.getUriForFile(context, FileOpener.AUTHORITY, file), type == null ? "*/*" : type);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(intent);
	}
}
