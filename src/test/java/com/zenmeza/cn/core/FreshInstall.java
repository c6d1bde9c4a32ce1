package com.zenmeza.cn.core;

import com.zenmeza.cn.upload.UserCache;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Robolectric gives every test a new application and data directory, but the app's DAO
 * singletons are plain statics that outlive a test and would keep the previous test's database.
 * Call reset() in @Before so each test starts as a fresh install (and taps are taken again).
 */
public final class FreshInstall {

    private static final String[] HOLDERS = {
            "DatabaseHelper", "ContactDao", "CustomDao", "DepartDao", "DynamicActionDao", "DynamicDao",
            "MenuControlDao", "MenuInfoDao", "OfficeSettingDao", "StatisticalSettingDao", "UserDao",
            "UserLoginDao", "WelcomePageDao"};

    private FreshInstall() {
    }

    public static void reset() {
        // a phone stops an app that targets Android 7 or later from handing a file:// URI to another app (the
        // camera, a viewer, the installer); Robolectric leaves this rule off
        try {
            android.os.StrictMode.class.getMethod("enableDeathOnFileUriExposure").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        for (String name : HOLDERS) {
            try {
                Class<?> c = Class.forName("com.zenmeza.cn.database." + name);
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                            && !f.getType().isPrimitive()) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            } catch (ClassNotFoundException e) {
                // not in the build yet
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        UserCache.clearUser();
        // ButterKnife takes no click until a runnable it posted has run; a test that ended right after a click
        // left it unrun (the looper is reset between tests), so the next test's screens would ignore every tap
        try {
            Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
