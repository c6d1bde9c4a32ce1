/*
 * Reads device identifiers and the model name, and validates date strings. getDeviceFingerprint
 * builds a string from the telephony device ID, one digit per build property and the secure
 * Android ID, then returns its MD5 digest as 32 uppercase hex characters. The three date checks
 * share one scheme: split on "-", demand the right part count and a four-digit year of at least
 * 1000, then confirm with a strict SimpleDateFormat parse; any exception means false.
 */
package com.zenmeza.cn.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;

/**
 * 手机信息
 */

public class DeviceUtils {


    /**
     * 获取当前手机IMEI号
     *
     * @param context
     * @return
     */
    public static String getDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // TelephonyManager.getDeviceId requires the READ_PHONE_STATE permission.
        return tm.getDeviceId();
    }

    /**
     * 获取设备具有唯一性的设备ID
     *
     * @param context
     * @return
     */
    public static String getDeviceFingerprint(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceID = tm.getDeviceId();

        // Concatenating with "" turns a null device ID into the text "null", so the string is
        // still built.
        String fingerPrint = "" + deviceID;
        // Each property adds only the last digit of its length, e.g. a 12-character value adds
        // "2".
        fingerPrint += Build.BOARD.length() % 10;
        fingerPrint += Build.BRAND.length() % 10;
        fingerPrint += Build.CPU_ABI.length() % 10;
        fingerPrint += Build.DEVICE.length() % 10;
        fingerPrint += Build.DISPLAY.length() % 10;
        fingerPrint += Build.HOST.length() % 10;
        fingerPrint += Build.ID.length() % 10;
        fingerPrint += Build.MANUFACTURER.length() % 10;
        fingerPrint += Build.MODEL.length() % 10;
        fingerPrint += Build.PRODUCT.length() % 10;
        fingerPrint += Build.TAGS.length() % 10;
        fingerPrint += Build.TYPE.length() % 10;
        fingerPrint += Build.USER.length() % 10;
        fingerPrint += Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        messageDigest.update(fingerPrint.getBytes(), 0, fingerPrint.length());
        byte[] bt = messageDigest.digest();
        String strDevicesn = new String();

        // Each digest byte becomes two hex digits: 0x0A gives b = 10, which is at most 0xF, so "0"
        // is prepended to "a" to make "0a", later uppercased to "0A".
        for (int i = 0; i < bt.length; ++i) {
            int b = bt[i] & 0xFF;
            if (b <= 0xF) {
                strDevicesn += "0";
            }
            strDevicesn += Integer.toHexString(b);
        }
        return strDevicesn.toUpperCase();

    }

    /**
     * 验证yyyy-mm-dd(必须存在)
     *
     * @param s
     * @return
     */
    public static boolean isFullDate(String s) {
        String[] dates = s.split("-");
        try {
            // A non-numeric first part throws here, and the catch returns false.
            int y = Integer.valueOf(dates[0]);

            if (dates.length != 3) return false;
            if (dates[0].length() != 4) return false;
            // Together with the four-character check, this rejects zero-padded values such as
            // "0999", which parse to 999.
            if (y < 1000) return false;
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
            // Non-lenient parsing rejects out-of-range fields such as month 13 or a 30th of
            // February instead of rolling them over.
            fmt.setLenient(false);
            fmt.parse(s);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 验证yyyy-mm(必须存在)
     *
     * @param s
     * @return
     */
    public static boolean isYearMonth(String s) {
        String[] dates = s.split("-");
        try {
            int y = Integer.valueOf(dates[0]);
            if (dates.length != 2) return false;
            if (dates[0].length() != 4) return false;
            if (y < 1000) return false;
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM");
            fmt.setLenient(false);
            fmt.parse(s);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 验证yyyy(必须存在)
     *
     * @param s
     * @return
     */
    public static boolean isYear(String s) {
        String[] dates = s.split("-");
        try {
            int y = Integer.valueOf(dates[0]);
            if (dates.length != 1) return false;
            if (dates[0].length() != 4) return false;
            if (y < 1000) return false;
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy");
            fmt.setLenient(false);
            fmt.parse(s);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 获取手机型号
     *
     * @return
     */
    public static String getDeviceModel() {
        // Falls back to "Android" when MODEL is null, empty or reading it throws.
        String model = "Android";
        try {
            model = Build.MODEL;
            if (model == null || model.equals("")) {
                model = "Android";
            }
        } catch (Exception e) {
            model = "Android";
        }
        return model;
    }


}
