/*
 * Process-wide singleton that builds the connection stack once and keeps it alive with a repeating
 * alarm. init creates one TaskExecutor shared by VipServerCache, ConnectionManager, LogController,
 * ErrorLog and the command handlers. It also registers a receiver that forwards connectivity
 * changes to the ConnectionManager and schedules an alarm every Config.keepAliveInterval. The
 * alarm goes either to tickReceiver, which calls heartbeat, when no service class was given, or to
 * the given LWPService as an intent with action tickAction. destroy undoes receivers and alarm and
 * drops the singleton; core and logController stay null until init has run.
 */
package com.selrovel.protocol;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;

import com.selrovel.protocol.android.Extension;
import com.selrovel.protocol.android.Foreground;
import com.selrovel.protocol.android.LWP;
import com.selrovel.protocol.android.LWPService;
import com.selrovel.protocol.config.ConfigCommandHandler;
import com.selrovel.protocol.log.ErrorLog;
import com.selrovel.protocol.log.LogController;
import com.selrovel.protocol.log.LogPrinter;
import com.selrovel.protocol.log.Logger;
import com.selrovel.protocol.log.LoggerFactory;
import com.selrovel.protocol.push.CommandHandler;
import com.selrovel.protocol.schedule.VipServerCache;
import com.selrovel.protocol.thread.TaskExecutor;
import com.selrovel.protocol.util.DeviceUtil;

import java.util.concurrent.atomic.AtomicBoolean;

@TargetApi(Build.VERSION_CODES.FROYO)
public class LwpManager {

    /**
     * The same action is used for the alarm intent and tickReceiver's filter, and startKeepAlive
     * and stopKeepAlive build identical intents from it so cancel matches the scheduled alarm.
     */
    public static String tickAction = "tick";

    private static LwpManager instance;

    private LwpManager() {
    }

    /**
     * Synchronized so concurrent first calls create a single instance.
     */
    public static synchronized LwpManager getInstance() {
        if (instance == null) {
            instance = new LwpManager();
        }
        return instance;
    }

    private LogController logController;

    private ConnectionManager core;

    private Context appContext;

    private Application application;

    private Class<? extends LWPService> serviceClass;

    private AlarmManager alarmManager;

    /**
     * Guards init per instance; a manager created after destroy starts with false again.
     */
    private volatile AtomicBoolean initialized = new AtomicBoolean(false);

    private Logger logger = LoggerFactory.getLogger();

    /**
     * Uses a service class as alarm target and loads the extension from manifest meta-data.
     */
    public void init(Application app, Context context,
                     Class<? extends LWPService> serviceClass) {
        init(app, context, serviceClass, null);
    }

    /**
     * No service class, so ticks arrive through tickReceiver.
     */
    public void init(Application app, Context context,
                     Extension extension) {
        init(app, context, null, extension);
    }

    public void init(Application app, Context context,
                     Class<? extends LWPService> serviceClass, Extension extension) {
        // Only the first call on this instance proceeds; later calls log and return without
        // changing anything, even with different arguments.
        if (!initialized.compareAndSet(false, true)) {
            logger.info("[Init] LWP has initialized");
            return;
        }
        DeviceUtil.init(context);
        appContext = context;
        application = app;
        this.serviceClass = serviceClass;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        LoggerFactory.setPrinter(new LogPrinter());
        try {
            // A failure here is logged and init continues.
            LoggerFactory.setLogDir(context.getExternalFilesDir("logs"));
        } catch (Throwable throwable) {
            logger.info("[Init] lwp logs getExternalFilesDir error " + throwable.getMessage());
        }
        TaskExecutor executor = new TaskExecutor();
        logger = LoggerFactory.getLogger();
        // Falls back to the class named in meta-data; if that also yields null, Config.vhost keeps
        // its value and null is passed on as the extension.
        if (extension == null) {
            extension = createExtension(context);
        }
        if (extension != null) {
            Config.vhost = extension.vhost();
        }
        VipServerCache cache = new VipServerCache(executor, extension);
        core = new ConnectionManager(executor, extension, cache);
        logController = new LogController(executor, core);
        logController.addLogger(logger);
        logController.addLogger(LoggerFactory.getFileLogger());
        ErrorLog.init(executor);
        try {
            context.registerReceiver(connectivityReceiver, new IntentFilter(
                    ConnectivityManager.CONNECTIVITY_ACTION));
            // tickReceiver is registered only when ticks are not routed to a service; on Android
            // 13 and later it is not exported, so broadcasts from other apps do not reach it.
            if (this.serviceClass == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.registerReceiver(tickReceiver, new IntentFilter(tickAction),
                            Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.registerReceiver(tickReceiver, new IntentFilter(tickAction));
                }
            }
        } catch (Exception e) {
            logger.error("[init] init receiver error", e);
        }
        // Runs after the receivers are registered, so the first tick, one keepAliveInterval from
        // now, already has a handler.
        startKeepAlive();
        LWP.subscribe("/push/lwp", new CommandHandler(executor));
        CommandHandler.register("log", logController);
        CommandHandler.register("aladdin", cache);
        CommandHandler.register("conf", new ConfigCommandHandler(executor));
        // Foreground needs the Application and API level 14 or higher.
        if (this.application != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Foreground.init(app);
        }
        logger.info("[Init] LWP initialized done");
    }

    BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            core.onNetworkChange(DeviceUtil.getNetworkType(context));
        }
    };

    // Receives the alarm tick when no service class handles it
    BroadcastReceiver tickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            heartbeat();
        }
    };

    /**
     * Any Throwable, including a NullPointerException when init has not run, is logged instead of
     * escaping into the receiver.
     */
    public void heartbeat() {
        try {
            core.keepAlive();
            logController.onHeartbeat();
        } catch (Throwable e) {
            logger.error("[heartbeat] LWP heartbeat ", e);
        }
    }

    /**
     * Expects the meta-data class to have a public constructor taking a Context; any failure is
     * logged and null returned.
     */
    private Extension createExtension(Context context) {
        try {
            String className = readMetaData("lwp.extension");
            if (className != null) {
                return (Extension) Class.forName(className).getConstructor(
                        Context.class).newInstance(context);
            }
        } catch (Exception e) {
            if (logger != null)
                logger.error("[Init] get extension error", e);
        }
        return null;
    }

    /**
     * Returns null when the key is absent; a missing package is ignored, while other exceptions
     * reach the caller's catch.
     */
    private String readMetaData(final String key) {
        String value = null;
        try {
            value = appContext
                    .getPackageManager()
                    .getApplicationInfo(appContext.getPackageName(),
                            PackageManager.GET_META_DATA).metaData
                    .getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            /* ignore */
        }
        return value;
    }

    /**
     * With the default keepAliveInterval of 300000 ms, the first tick fires five minutes from now
     * and then every five minutes; RTC_WAKEUP wakes the device for it.
     */
    private void startKeepAlive() {
        try {
            PendingIntent pendingIntent;
            if (serviceClass == null) {
                Intent i = new Intent(tickAction);
                i.setPackage(appContext.getPackageName());
                // FLAG_IMMUTABLE is required from Android 6 on; earlier versions pass 0.
                pendingIntent = PendingIntent
                        .getBroadcast(appContext, 0, i, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                ? PendingIntent.FLAG_IMMUTABLE : 0);
            } else {
                Intent i = new Intent(appContext, serviceClass);
                i.setAction(tickAction);
                pendingIntent = PendingIntent
                        .getService(appContext, 0, i, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                ? PendingIntent.FLAG_IMMUTABLE : 0);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis() + Config.keepAliveInterval,
                        Config.keepAliveInterval, pendingIntent);
            } else {
                alarmManager.setInexactRepeating(
                        AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis() + Config.keepAliveInterval,
                        Config.keepAliveInterval, pendingIntent);
            }
        } catch (Exception e) {
            if (logger != null)
                logger.error("[KeepAlive] start error", e);
        }

    }

    /**
     * Rebuilds the same PendingIntent as startKeepAlive, with request code 0 and the same target
     * and action, so cancel removes the scheduled alarm.
     */
    private void stopKeepAlive() {
        try {
            PendingIntent pendingIntent;
            if (serviceClass == null) {
                Intent i = new Intent(tickAction);
                i.setPackage(appContext.getPackageName());
                pendingIntent = PendingIntent
                        .getBroadcast(appContext, 0, i, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                ? PendingIntent.FLAG_IMMUTABLE : 0);
            } else {
                Intent i = new Intent(appContext, serviceClass);
                i.setAction(tickAction);
                pendingIntent = PendingIntent
                        .getService(appContext, 0, i, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                ? PendingIntent.FLAG_IMMUTABLE : 0);
            }
            alarmManager.cancel(pendingIntent);
        } catch (Exception e) {
            if (logger != null)
                logger.error("[KeepAlive] stop error", e);
        }
    }

    /**
     * Unregisters exactly what init registered: the connectivity receiver always, tickReceiver or
     * the service depending on serviceClass.
     */
    public void destroy() {
        if (core != null)
            core.disconnect();
        if (appContext != null) {
            stopKeepAlive();
            appContext.unregisterReceiver(connectivityReceiver);
            if (serviceClass == null) {
                appContext.unregisterReceiver(tickReceiver);
            } else {
                appContext.stopService(new Intent(appContext, serviceClass));
            }
        }
        // The next getInstance builds a fresh manager whose init can run again.
        instance = null;
    }

    /**
     * Does nothing before init, when logController is still null.
     */
    public void deleteLogs() {
        if (logController != null) {
            logger.warn("[logs] delete all logs");
            logController.deleteLogs();
        }
    }

    /**
     * Null until init has run.
     */
    public ConnectionManager getCore() {
        return core;
    }
}
