package com.selrovel.protocol;

import com.selrovel.protocol.connection.Connection;
import com.selrovel.protocol.log.FileLogger;
import com.selrovel.protocol.version.VersionInfo;

public class Config {
    
    /**
     * Read once when the class loads; later changes to the version source are not picked up.
     */
    public static final String version =VersionInfo.getVersion();;
    
    /**
     * Connection KeepAlive
     */
    public static long keepAliveInterval = 5 * 60 * 1000L;
    /**
     * 120000 ms, the same value as heartbeatTimeout.
     */
    public static long heartbeatInterval = 2 * 60 * 1000L;
    
    /**
     * Retry reconnect
     */
    public static long retryInterval = 10 * 1000L;
    /**
     * Kept as int, unlike the long intervals: 20000 ms.
     */
    public static int connectTimeout = 20 * 1000;
    public static long heartbeatTimeout = 2 * 60 * 1000L;
    public static long maxKeepAliveInterval = 300 * 1000L;
    public static long minRetryInterval = 10 * 1000L;

    public static int sessionTimeout = 10 * 60 * 1000;

    public static int requestTimeout = 10 * 1000;
    public static long ackTimeout = 5 * 1000L;
    
    public static int readTimeout = 20 * 1000;
    
    /**
     * Connection Mode
     */
    public static Connection.ConnectionMode connectionMode = Connection.ConnectionMode.BIO;
    
    /**
     * Flag of Connection KeepAlive, set false to disable
     */
    public static boolean keepAliveEnabled = true;
    
    /**
     * Flag of Connection Reconnect, set false to disable
     */
    public static boolean reconnectEnabled = true;
    
    /**
     * Logger Output Level
     */
    public static FileLogger.Level FILE_LOG_LEVEL = FileLogger.Level.INFO;
    
    /**
     * Whether recursive print the Exception Trace, default false
     */
    public static boolean FILE_LOG_PRINT_TRACE = false;
    
    /**
     * Flag of MessageID Ack, set false to disable
     */
    public static boolean ackEnabled = true;
    
    /**
     * message compression support
     */
    public static boolean compressionEnabled = true;
    
    //--------------push--------------
    /**
     * host and port for lwp connection
     */
    public static String serverHost  = "";
    public static String _UID        = "";
    public static String token       = "";
    public static String vhost       = "";
    /**
     * Default port; serverHost is left empty.
     */
    public static int    port        = 40000;
    
    /**
     * max size of process buffer
     */
    public static int maxBufferSize = 100000;
    /**
     * Connection debug tag
     */
    public static boolean debugEnabled = true;

    public static int maxRetryCount = 2;
    /**
     * 5 * 1024 * 1024 = 5242880.
     */
    public static int maxLogFileSize = 5 * 1024 * 1024;
}
