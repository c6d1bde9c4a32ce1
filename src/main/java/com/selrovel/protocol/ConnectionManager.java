/*
 * Keeps one master connection, an optional backup connection and up to two slaver connections, and
 * routes outgoing messages, responses and server pushes between them and the caller. send
 * registers each Request in pendingRequests by id, schedules a timeout task and puts the message
 * on masterQueue or slaverQueue. The IO driver's connections take work back out through
 * pollMessage, and onReceive matches each response to its pending request by id. Connection
 * lifecycle callbacks (onConnected, onAuthed, onDisconnected, onConnectFailed) drive
 * authentication, queue pause and resume, requeueing through retryPending, and reconnect
 * scheduling. Most closing, connecting and auth work runs as tasks on the shared TaskExecutor2
 * rather than on the caller's thread. updateExtension must have run before any connection is
 * opened, because buildHeaders, switchIoMode and the auth tasks read the extension.
 */
package com.selrovel.protocol;

import android.content.Context;
import android.os.SystemClock;

import com.selrovel.protocol.android.DeviceListener;
import com.selrovel.protocol.android.Extension;
import com.selrovel.protocol.android.ExtensionWrap;
import com.selrovel.protocol.android.LWP;
import com.selrovel.protocol.android.NetworkListener;
import com.selrovel.protocol.android.Reply;
import com.selrovel.protocol.android.TokenListener;
import com.selrovel.protocol.attribute.Attributes;
import com.selrovel.protocol.connection.BioIoDriver;
import com.selrovel.protocol.connection.Connection;
import com.selrovel.protocol.connection.IoDriver;
import com.selrovel.protocol.connection.NioIoDriver;
import com.selrovel.protocol.connection.Reconnector;
import com.selrovel.protocol.connection.Session;
import com.selrovel.protocol.core.Constants;
import com.selrovel.protocol.core.Message;
import com.selrovel.protocol.core.MessageID;
import com.selrovel.protocol.core.MessageQueue;
import com.selrovel.protocol.core.Request;
import com.selrovel.protocol.core.Response;
import com.selrovel.protocol.lang.Callback;
import com.selrovel.protocol.log.ErrorLog;
import com.selrovel.protocol.log.Logger;
import com.selrovel.protocol.log.LoggerFactory;
import com.selrovel.protocol.log.PerfLogger;
import com.selrovel.protocol.network.NetworkMonitor;
import com.selrovel.protocol.push.CommandHandler;
import com.selrovel.protocol.push.PushDispatch;
import com.selrovel.protocol.schedule.VipServerCache;
import com.selrovel.protocol.thread.TaskExecutor2;
import com.selrovel.protocol.util.DeviceUtil;
import com.selrovel.protocol.util.KeyStore;
import com.selrovel.protocol.util.SignUtil;
import com.selrovel.protocol.util.StringUtils;

import java.io.IOException;
import java.net.SocketException;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

/**
 * Acts as listener and callback for every connection it creates, as reconnect listener for its
 * Reconnector and as a push CommandHandler. Connections call pollMessage, putBack and markSendTime
 * to drain the two queues, and they report back through onConnected, onReceive, onDisconnected and
 * onConnectFailed.
 */
public class ConnectionManager implements Attributes, Connection.ConnectionListener, Connection.ConnectionCallback, Reconnector.ReconnectListener, CommandHandler.Command {
    /**
     * Written from several executor and IO threads. It is set in openConnection, swapped with the
     * backup in onAuthed and set to null in resetMasterRequests, so readers should copy it to a
     * local before using it more than once.
     */
    volatile Connection masterConnection;
    /**
     * Created only by BackupTask, and it shares the master's session. When it authenticates,
     * onAuthed swaps it with the master; otherwise it is set back to null on its failure, its
     * disconnect or a non-408 heartbeat reply.
     */
    volatile Connection backupConnection;
    /**
     * Limited to ConnectType.SLAVER.value entries by openConnection. It is a copy-on-write list,
     * so closeSlavers and PingTask can iterate it while onDisconnected and onConnectFailed remove
     * entries.
     */
    volatile List<Connection> slaverConnections;
    Session session;
    /**
     * Master connections poll this queue through pollMaster. It is paused when the master
     * disconnects and resumed once a master-type connection authenticates.
     */
    MessageQueue masterQueue;
    /**
     * Holds messages marked SLAVER. It is paused when the last slaver connection goes away and
     * resumed in onAuthed for a slaver.
     */
    MessageQueue slaverQueue;
    Extension extension;
    NetworkMonitor.NetworkInfo2 networkInfo;
    IoDriver ioDriver;
    VipServerCache scheduler;
    Logger logger = LoggerFactory.getLogger();
    Reconnector reconnector;

    /**
     * Maps message id to Request from the moment of sending until a response, a timeout or
     * failRequest removes it. A response whose id is missing here is logged as late and dropped,
     * so removing an entry is how a request is abandoned.
     */
    final Map<String, Request> pendingRequests = Collections.synchronizedMap(new HashMap<String, Request>());
    TaskExecutor2 taskExecutor;
    List<NetworkListener> networkListeners;
    /**
     * Set at construction, so sendPing sends no heartbeat during the first 120000 ms of this
     * object's life, even when keepAlive is called. For example, a keepAlive at 60 s is skipped
     * and one at 130 s sends.
     */
    private long lastHeartbeatTime = SystemClock.elapsedRealtime();
    private Request deviceAuthRequest = null;
    private Request authRequest = null;
    private IdleTask idleTimer = null;
    private PingTask pingTimer = null;
    private ReentrantLock timerLock = new ReentrantLock();
    /**
     * send adds non-SLAVER requests that carry ABANDON_NETWORK_FAILED. When the master
     * disconnects, these are taken out of pendingRequests and their timers are cancelled, so their
     * callers get no reply and no timeout.
     */
    private List<Request> retryRequests = new CopyOnWriteArrayList<Request>(); //master断开时放弃的请求
    /**
     * Holds the user token most recently given to authenticate. When it is null,
     * ConnectionAuthTask falls back to device registration and asks the extension for a token.
     */
    volatile String authToken = null;

    /**
     * The SLAVER value 2 also serves as the maximum number of slaver connections in openConnection
     * and send.
     */
    public enum ConnectType {
        MASTER(1),
        SLAVER(2);
        int value;

        ConnectType(int v) {
            this.value = v;
        }
    }

    /**
     * Both queues and the listener list must exist before updateExtension runs, because
     * updateExtension configures the queues. A null extension leaves the queues unconfigured, and
     * this.extension stays null until updateExtension is called.
     */
    public ConnectionManager(TaskExecutor2 taskExecutor, Extension extension, VipServerCache scheduler) {
        this.masterQueue = new MessageQueue();
        this.slaverQueue = new MessageQueue();
        this.extension = extension;
        this.slaverConnections = new CopyOnWriteArrayList<Connection>();
        this.taskExecutor = taskExecutor;
        this.networkListeners = new CopyOnWriteArrayList<NetworkListener>();
        this.reconnector = new Reconnector(taskExecutor, this);
        this.scheduler = scheduler;
        if (extension != null) {
            updateExtension(extension);
        }
        this.session = new Session();
    }

    /**
     * Wraps the extension and copies its no-auth URIs and vhost into both queues, so already
     * queued messages are checked against the new rules. The public keys go into the static
     * KeyStore field, which makes them process-wide rather than per instance.
     */
    public void updateExtension(Extension extension) {
        this.extension = new ExtensionWrap(extension);
        masterQueue.setNoAuthUris(extension.noAuthUris());
        masterQueue.setVhost(extension.vhost());
        slaverQueue.setNoAuthUris(extension.noAuthUris());
        slaverQueue.setVhost(extension.vhost());
        KeyStore.pubkeys = extension.pubkeys();
    }

    public void disconnect() {
        resetState(Connection.CLOSE_DISCONNECT);
    }

    /**
     * Resets the reconnector's state first, then drops queued and pending work the same way
     * disconnect does, but with CLOSE_RECONNECT as the close cause passed on to the connections.
     */
    public void reconnect() {
        reconnector.reset();
        resetState(Connection.CLOSE_RECONNECT);
    }

    /**
     * Queued messages and pending entries are discarded without replies. Their timeout tasks still
     * fire later, but RequestTimeoutTask finds no pending entry and does nothing. The connections
     * themselves are closed asynchronously through onDisconnect.
     */
    private void resetState(IOException e) {
        authToken = null;
        masterQueue.clear();
        slaverQueue.clear();
        pendingRequests.clear();
        session.clear();
        onDisconnect(e);
    }

    /**
     * Opens any missing connections before trying a heartbeat. On the call that creates the
     * master, the ping is skipped because the new connection is not yet connected.
     */
    public void keepAlive() {
        ensureConnections();
        sendPing();
    }

    private void sendPing() {
        try {
            if (masterConnection != null && masterConnection.connected) {
                // A fixed id means at most one heartbeat can be pending at a time. The containsKey
                // check below stops a second one while the first is still waiting for its reply.
                MessageID messageID = new MessageID("0", 0);
                if (pendingRequests.containsKey(messageID.getId())) {
                    logger.info("[Ping] master already sent heartbeat");
                    return;
                }

                long now = SystemClock.elapsedRealtime();
                //两分钟内已发送过心跳
                if (now - lastHeartbeatTime < 120000L) {
                    logger.info("[Ping] master last heartbeat less than 2 minutes");
                    return;
                }

                // The ping uses Config.ackTimeout (cast to int) rather than a default timeout, and
                // it is marked HEART_BEAT.
                Request ping = Request.request("/!", messageID, (int)Config.ackTimeout);
                ping.attr(HEART_BEAT).set(true);

                ping.setReply(new Reply() {
                    @Override
                    public void on(Object response) {
                        handleResponse((Response) response);
                    }
                    public void handleResponse(Response response) {
                        int code = response.status().code;
                        logger.info("[Ping] response " + code);
                        //心跳超时
                        if (code == 408) {
                            // A 408 status tears down both the master and all slavers through
                            // onDisconnect. Reconnection then depends on onDisconnected scheduling
                            // it.
                            onDisconnect(new Connection.HeartbeatTimeoutException());
                        }
                    }
                });
                send(ping);
                // Updated only after send returns without throwing. If send throws, the catch
                // below logs it and the next keepAlive tries again without waiting two minutes.
                lastHeartbeatTime = now;
            } else {
                logger.info("[Ping] master not connected");
            }
        } catch (Exception e) {
            logger.debug("[Ping] error", e);
        }
    }

    /**
     * Always ensures a master. A slaver is opened only when slaver work is waiting, and
     * openConnection enforces the slaver cap.
     */
    private void ensureConnections() {
        if (masterConnection == null) {
            openConnection(Config.connectionMode, ConnectType.MASTER);
        }
        if (!slaverQueue.isEmpty()) {
            openConnection(Config.connectionMode, ConnectType.SLAVER);
        }
    }

    /**
     * Synchronized so that concurrent callers (send, ensureConnections, onDisconnected) cannot
     * create two masters or go over the slaver cap between the check and the add.
     */
    synchronized void openConnection(Connection.ConnectionMode mode, ConnectType type) {
        // Makes sure ioDriver exists and matches the mode before createConnection is called on it.
        switchIoMode(mode);
        Map<String, String> headers = buildHeaders();

        Connection latest = null;
        if (type == ConnectType.MASTER) {
            if (masterConnection != null) {
                logger.info("[Connection] master connection already init %s", masterConnection.describe());
                return;
            }
            // The master receives the session so an earlier authentication can be reused; slavers
            // are created with null in its place.
            latest = masterConnection = ioDriver.createConnection(this, headers, session);
        } else {
            if (slaverConnections.size() < ConnectType.SLAVER.value) {
                latest = ioDriver.createConnection(this, headers, null);
                slaverConnections.add(latest);
            }
        }

        if (latest != null) {
            // CONNECT_TYPE decides which queue pollMessage, putBack and retryPending use for this
            // connection, and how onConnected and onAuthed treat it.
            latest.attr(Attributes.CONNECT_TYPE).set(type);
            logger.info("[Connection] init connection %s %s to %s", mode, type, latest.describe());
            startConnect(latest);
        }
    }

    /**
     * Extension cache headers are copied first, so they take precedence for ua, did and net-type.
     * vhost is the exception: it is written unconditionally and replaces any cached value.
     */
    Map<String, String> buildHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        if (this.extension.cacheHeaders() != null) {
            headers.putAll(this.extension.cacheHeaders());
        }

        if (!headers.containsKey("ua")) {
            headers.put("ua", DeviceUtil.getUserAgent());
        }
        if (!headers.containsKey("did")) {
            headers.put("did", DeviceUtil.getDeviceId());
        }
        if (this.extension != null && this.extension.vhost() != null) {
            headers.put("vhost", this.extension.vhost());
        }
        if (!headers.containsKey("net-type")) {
            headers.put("net-type", DeviceUtil.getNetworkInfo((Context) null).type.typeName);
        }
        return headers;
    }

    /**
     * Keeps the current driver when it already matches the mode; otherwise stops it and starts a
     * new one. A mode other than NIO or BIO leaves ioDriver unchanged, and a start failure is only
     * logged.
     */
    void switchIoMode(Connection.ConnectionMode mode) {
        if (mode == Connection.ConnectionMode.NIO) {
            try {
                if (ioDriver != null) {
                    if (ioDriver instanceof NioIoDriver) {
                        return;
                    }
                    ioDriver.stop();
                }
                ioDriver = new NioIoDriver(taskExecutor, this, extension.noAckPushUri(), extension.noAckRpcUri());
                ioDriver.start();
            } catch (Exception e) {
                logger.debug("[IO] nio poll error", e);
            }
        }

        if (mode == Connection.ConnectionMode.BIO) {
            try {
                if (ioDriver != null) {
                    if (ioDriver instanceof BioIoDriver) {
                        return;
                    }
                    ioDriver.stop();
                }
                ioDriver = new BioIoDriver(taskExecutor, this, extension.noAckPushUri(), extension.noAckRpcUri());
                ioDriver.start();
            } catch (Exception e) {
                logger.debug("[IO] bio poll error", e);
            }
        }

    }

    /**
     * Runs the connect on the executor, wakes the IO driver, and arms a 60000 ms guard that closes
     * the connection with ConnectTimeoutException if it is still neither connected nor closed. The
     * guard is stored under TIMEOUT_TASK so onAuthed and onConnectFailed can cancel it.
     */
    private void startConnect(final Connection connection) {
        taskExecutor.schedule(new TaskExecutor2.Task("connect") {
            @Override
            public void run() {
                if (connection != null) {
                    // The URI is chosen when the task runs, not when it is scheduled. A null URI
                    // is reported as a connect failure, which leads to retry scheduling for a
                    // master.
                    URI uri = scheduler.pickUri();
                    logger.info("[Connection] start connection %s to %s", uri, connection.describe());
                    if (uri != null) {
                        connection.connect(uri, extension.vhost());
                    } else {
                        onConnectFailed(connection, new SocketException("uri is null"));
                    }
                }
            }
        });

        // Wakes the driver so it picks up the new connection promptly instead of waiting out its
        // current poll.
        ioDriver.wakeUp();
        final TaskExecutor2.Task timeoutTask = new TaskExecutor2.Task("connect-timeout", 60000L) {
            @Override
            public void run() {
                if (connection != null && !connection.connected && !connection.closed) {
                    connection.close(new Connection.ConnectTimeoutException("connect timeout"));
                }
            }
        };
        taskExecutor.schedule(timeoutTask);
        if (connection != null) {
            connection.attr(TIMEOUT_TASK).set(timeoutTask);
        }
    }

    /**
     * Requests are registered and timed before they are queued, so a response can never arrive for
     * an id that is not yet in pendingRequests. Non-request messages, such as push acks, are only
     * queued.
     */
    public void send(Message message) {
        if (message instanceof Request) {
            Request request = (Request) message;
            if (request.getMessageID() == null) {
                request.setMessageID(MessageID.newMid());
            }
            request.setPendTime(SystemClock.elapsedRealtime());
            String id = request.getId();
            pendingRequests.put(id, request);
            // Only master-bound requests are tracked for abandonment. The contains check keeps a
            // request that is sent again from being listed twice.
            if (!message.hasAttr(SLAVER) && request.hasAttr(ABANDON_NETWORK_FAILED)
                    && !retryRequests.contains(request)) {
                retryRequests.add(request);
            }
            // While the network is down, requests not marked RETRY have their timeout shortened to
            // Config.retryInterval. For example, with a timeout of 30000 and a retryInterval of
            // 10000, the request fails after 10000 ms.
            if ((networkInfo == null || !networkInfo.available)
                    && !request.booleanAttr(RETRY) //重试的超时不覆盖
                    && request.getTimeout() > Config.retryInterval) {
                request.setTimeout(Config.retryInterval);
            }

            TaskExecutor2.Task timeoutTask;
            // For a RETRY request on an authenticated master with compression enabled, BackupTask
            // runs first after Config.readTimeout. If the request is still pending then, it probes
            // the link and schedules the ordinary RequestTimeoutTask, so the total wait is
            // readTimeout plus the request timeout.
            if (Config.compressionEnabled && masterConnection != null && masterConnection.authed && request.booleanAttr(RETRY)) {
                timeoutTask = new BackupTask(request, Config.readTimeout);
            } else {
                timeoutTask = new RequestTimeoutTask(request);
            }
            taskExecutor.schedule(timeoutTask);
        }

        // Slaver traffic cancels a pending idle shutdown and starts the periodic slaver ping. The
        // check is repeated under timerLock so that two senders cannot both create timers.
        if (message.hasAttr(SLAVER)) {
            if (idleTimer != null) {
                try {
                    timerLock.lock();
                    if (idleTimer != null) {
                        logger.info("[Connection] send again, remove idle timer");
                        idleTimer.stop();
                        taskExecutor.cancel(idleTimer);
                        idleTimer = null;
                    }
                    if (pingTimer == null) {
                        pingTimer = new PingTask("slaver-ping");
                        taskExecutor.schedule(pingTimer);
                        logger.info("[Connection] slave ping timer start");
                    }
                } finally {
                    timerLock.unlock();
                }
            }

            // Opens a slaver before queueing. Even when the cap is reached the message is still
            // queued and waits for an existing slaver.
            if (slaverConnections.size() < ConnectType.SLAVER.value) {
                openConnection(Config.connectionMode, ConnectType.SLAVER);
            }
            slaverQueue.offer(message);
        } else {
            // PRE_SLAVER opens a slaver ahead of time while this message itself still goes through
            // the master.
            if (message.hasAttr(PRE_SLAVER) && slaverConnections.size() < ConnectType.SLAVER.value) {
                openConnection(Config.connectionMode, ConnectType.SLAVER);
            }
            masterQueue.offer(message);
        }

        if (ioDriver != null) {
            ioDriver.wakeUp();
        }
    }

    @Override
    public void onReceive(Connection conn, Message message) {
        if (message instanceof Response) {
            String id = message.getId();
            // Removing before any other step means a duplicate or post-timeout response finds
            // nothing and is dropped. It also stops the timeout task from failing the same request
            // a second time.
            Request request = pendingRequests.remove(id);
            if (request == null) {
                logger.warn("[Request] Receive response after timeout %s %s", ((Response) message).startLine(), id);
                return;
            }
            retryRequests.remove(request);
            final TaskExecutor2.Task timerTask = (TaskExecutor2.Task) request.attr(TIMEOUT_TASK).get();
            if (timerTask != null) {
                taskExecutor.cancel(timerTask);
            }
            // Removing the id from the connection's inflight map keeps retryPending from resending
            // a request that has already been answered.
            conn.getInflight().remove(id);
            request.setEndTime(SystemClock.elapsedRealtime());
            Response response = (Response) message;

            // A finished slaver request may leave the slaver queue empty, which starts the idle
            // countdown.
            if (request.hasAttr(SLAVER)) {
                switchToIdle();
            }
            logAccess(request, response, networkListeners);

            if (request.booleanAttr(REMOTE)) {
                LWP.onRemoteMessage(response);
            } else if (request.getReply() == null) {
                logger.error("[Request] Reply is null " + request.startLine());
            } else {
                request.getReply().on(response);
            }
        } else {
            final Request push = (Request) message;
            // The driver must have set both size attributes on the push, since they are unboxed in
            // the sums below.
            Integer hSize = (Integer) push.attr(SIZE_OF_HEADER).get();
            Integer bSize = (Integer) push.attr(SIZE_OF_BODY).get();
            logger.info("[Push] receive %s %s %s", push.startLine(), push.getId(), hSize * 2 + bSize);
            logger.debug("[Push] size %s %s", hSize, bSize);
            for (NetworkListener listener : networkListeners) {
                listener.onRequest(0, hSize + bSize, push.startLine());
            }
            // The reply turns the handler's response into an ack written back on the master queue.
            // Pushes marked NO_ACK get no ack.
            push.setReply(new Reply() {
                @Override
                public void on(Object response) {
                    Response response1 = (Response) response;
                    handleResponse(response1);
                }
                public void handleResponse(Response response) {
                    //需要ack的推送，回写ack
                    Boolean noAck = (Boolean) push.attr(NO_ACK).get();
                    if (noAck == null || !noAck.booleanValue()) {
                        masterQueue.offer(response);
                    }
                    logger.info("[Push] callback %s %s %s", push.startLine(), push.getId(), response.startLine());
                }
            });

            // Pushes that no local handler accepts are marked REMOTE and forwarded through LWP.
            if (!PushDispatch.dispatch(push)) {
                push.attr(REMOTE).set(true);
                LWP.onRemoteMessage(push);
            }
        }
    }

    /**
     * Starts a single idle timer only when no slaver work is waiting, and stops the ping timer.
     * The null check is repeated under timerLock to guard against a concurrent send or another
     * completion.
     */
    private void switchToIdle() {
        if (idleTimer == null && slaverQueue.isEmpty()) {
            timerLock.lock();
            try {
                if (idleTimer == null) {
                    idleTimer = new IdleTask("slaver-idle");
                    taskExecutor.schedule(idleTimer);
                    logger.info("[Connection] slave idle timer start");
                }
                if (pingTimer != null) {
                    pingTimer.stop();
                    taskExecutor.cancel(pingTimer);
                    pingTimer = null;
                    logger.info("[Connection] slave ping timer stop");
                }
            } finally {
                timerLock.unlock();
            }
        }
    }

    @Override
    public Message pollMessage(Connection conn, long timeout) {
        Message message = null;
        try {
            if (conn.attr(Attributes.CONNECT_TYPE).get() == ConnectType.MASTER) {
                message = pollMaster(conn, timeout);
                if (message instanceof Request &&
                        message.booleanAttr(WIFI_ONLY) &&
                        networkInfo != null &&
                        networkInfo.type != NetworkMonitor.NetworkType.WIFI) {
                    failRequest((Request) message, Constants.Status.REQUEST_CANCELLED);
                    message = pollMessage(conn, timeout);
                }
            } else {
                message = slaverQueue.poll(timeout);
            }
        } catch (Exception e) {
            logger.debug("[IO] poll message error", e);
        }
        return message;
    }

    @Override
    public void putBack(Connection conn, Message message) {
        logger.info(String.format("[Request] put back %s %s", message.startLine(), message.getId()));
        if (conn.attr(Attributes.CONNECT_TYPE).get() == ConnectType.MASTER) {
            masterQueue.offer(message);
        } else {
            slaverQueue.offer(message);
        }
    }

    @Override
    public void flushQueues() {
        masterQueue.signal();
        if (!slaverQueue.isEmpty()) {
            slaverQueue.signal();
        }
    }

    @Override
    public void markSendTime(Message message, Connection connection) {
        if (message instanceof Request) {
            Request request = (Request) message;
            request.setSendTime(SystemClock.elapsedRealtime());
            message.attr(Attributes.SEND_BY).set(connection);
        }
    }

    /**
     * Synchronized so that the token switch and the choice of which connection to authenticate
     * happen together. Only the master's auth result, or an immediate status, reaches the
     * callback; backup and slaver auths run without one.
     */
    public synchronized void authenticate(String token, Reply<Response> callback) {
        if (callback == null) {
            logger.error("[Auth] callback empty");
            callback = new Reply() {
                @Override
                public void on(Object response) {
                    handleResponse((Response) response);
                }
                public void handleResponse(Response response) {
                }
            };
        }

        // A null token is answered at once with 400, and authToken stays as it was.
        if (token == null) {
            logger.error("[Auth] token is null");
            callback.on(new Response(400));
        } else if (token.equals(authToken)) {
            logger.info("[Auth] same auth token " + token.hashCode());
            callback.on(new Response(200));
        } else {
            logger.info("[Auth] new token " + token.hashCode() + " last token "
                    + (authToken != null ? authToken.hashCode() : "null"));
            //先切换token，认证流程可能较长
            authToken = token;
            // The callback gets 600 only when no master exists. A master that is not yet connected
            // still gets an auth task, which gives up in its not-connected branch.
            if (masterConnection != null && !masterConnection.authed) {
                startAuth(masterConnection, callback);
            } else if (masterConnection == null) {
                logger.info("[Auth] master is null");
                callback.on(new Response(600));
            } else if (!session.isAuthed() && masterConnection != null && masterConnection.authed) {
                masterConnection.authed = false;
                logger.info("[Auth] master not authed after backup refresh");
                startAuth(masterConnection, callback);
            } else {
                logger.info("[Auth] master has authed");
                callback.on(new Response(200));
            }
            if (backupConnection != null && !backupConnection.authed) {
                startAuth(backupConnection, null);
            }
            for (Connection connection : slaverConnections) {
                if (!connection.authed) {
                    startAuth(connection, null);
                }
            }
        }
    }

    private void startAuth(Connection connection, Reply<Response> reply) {
        taskExecutor.schedule(new ConnectionAuthTask(connection, reply));
    }

    /**
     * Empty keys and values are skipped, so an extension can leave a header unset by returning an
     * empty string.
     */
    private void applyAuthHeaders(Request request) {
        if (extension.authHeaders() != null && extension.authHeaders().size() >0) {
             for (Map.Entry<String, String> header : extension.authHeaders().entrySet()) {
                 String key = header.getKey();
                 String value = header.getValue();
                 if (StringUtils.isNotEmpty(key) && StringUtils.isNotEmpty(value)) {
                     request.header(header.getKey(), header.getValue());
                 }
             }
        }
    }

    /**
     * Builds the device registration request, or returns null when the app key, the device id or
     * the signing step is missing. RETRY is false, so retryPending fails it instead of resending
     * it. Its reply clears deviceAuthRequest, so the next auth pass can build a new one.
     */
    private Request buildDeviceAuthRequest() {
        Request request = Request.newRequest("/reg/init");
        request.attr(RETRY).set(false);
        applyAuthHeaders(request);
        final String appSecret = extension.appSecret();
        try {
            Map<String, String> connHeaders = buildHeaders();
            String appKey = connHeaders.get("app-key");
            String did = connHeaders.get("did");
            // buildHeaders never adds app-key itself, so device auth works only when the
            // extension's cache headers provide it.
            if (StringUtils.isEmpty(appKey) || StringUtils.isEmpty(did)) {
                logger.error("[Connection] device auth init appKey/did emtpy");
                return null;
            }

            long timestamp = System.currentTimeMillis();
            String signature = SignUtil.sign(appSecret, appKey, did, timestamp);
            JSONObject object = new JSONObject();
            object.put("signature", signature);
            object.put("timestamp", timestamp);
            request.payload(object.toString().getBytes());
        } catch (Throwable e) {
            logger.debug("[Connection] device auth init failed", e);
            return null;
        }

        request.setReply(new Reply() {
            @Override
            public void on(Object response) {
                handleResponse((Response) response);
            }
            public void handleResponse(Response response) {
                deviceAuthRequest = null;
                if (response.status() == Constants.Status.OK) {
                    extension.deviceAuthResult(DeviceListener.DeviceAuthResult.OK);
                } else {
                    extension.deviceAuthResult(DeviceListener.DeviceAuthResult.SERVER_ERROR);
                }
            }
        });

        return request;
    }

    /**
     * Returns null rather than a message the connection must not send. A message polled by a
     * closed connection, or one that needs auth on an unauthenticated connection, is offered back
     * to masterQueue for another poll.
     */
    private Message pollMaster(Connection conn, long timeout) throws InterruptedException {
        Message message = masterQueue.poll(timeout);
        if (message != null) {
            if (conn.closed) {
                logger.info("[Trace] " + conn.describe() + " " + message.startLine());
                //连接已关闭，放回等待队列，等待下一个连接使用
                masterQueue.offer(message);
            } else if (!conn.authed && masterQueue.requiresAuth(message)) {
                logger.debug("[Trace] " + conn.describe() + ", NotAuth yet " + message.startLine());
                //未鉴权时，拒绝发送业务Request
                masterQueue.offer(message);
            } else {
                return message;
            }
        }
        return null;
    }

    /**
     * When the network comes back, slavers are closed and reopened on demand. A connected master
     * gets a BackupTask with no request after 100 ms to probe the new network, and missing
     * connections are opened. When the network is lost, every connection is closed.
     */
    public void onNetworkChange(NetworkMonitor.NetworkInfo2 networkInfo) {
        try {
            logger.info("[Network] network change " + networkInfo);
            this.networkInfo = networkInfo;
            if (networkInfo.available) {
                closeSlavers(Connection.CLOSE_NETWORK_CHANGE);
                if (masterConnection != null && masterConnection.connected) {
                    //当前无请求时，后台探测网络
                    taskExecutor.schedule(new BackupTask(null, 100));
                }
                ensureConnections();
            } else {
                onDisconnect(Connection.CLOSE_NETWORK_CHANGE);
            }
        } catch (Throwable e) {
            logger.debug("[Network] change error", e);
        }
    }

    /**
     * The list is read when the task runs, so slavers added after scheduling are closed as well.
     */
    private void closeSlavers(final IOException error) {
        if (!slaverConnections.isEmpty()) {
            taskExecutor.schedule(new TaskExecutor2.Task("close") {
                @Override
                public void run() {
                    for (Connection connection : slaverConnections) {
                        closeConnection(connection, error);
                    }
                }
            });
        }
    }

    public void onDisconnect(IOException error) {
        closeMaster(error);
        closeSlavers(error);
    }

    /**
     * Reads masterConnection when the task runs, not when it is scheduled, so it closes whichever
     * master is current at that moment.
     */
    private void closeMaster(final IOException error) {
        taskExecutor.schedule(new TaskExecutor2.Task("close") {
            @Override
            public void run() {
                if (masterConnection != null) {
                    closeConnection(masterConnection, error);
                }
            }
        });
    }

    private void closeConnection(Connection connection, IOException cause) {
        if (connection != null) {
            connection.close(cause);
        }
    }

    public void checkMaster() {
        if (masterConnection != null) {
            masterConnection.check();
        }
    }

    public void refreshServers() {
        scheduler.forceRefresh();
    }

    @Override
    public void doExecute(String id, Callback<String> responseCallback) {

    }

    /**
     * Dispatches on which role the closed connection held. For a master, queued work is held by
     * pausing the queue, unanswered requests are requeued, and listeners and the reconnector are
     * told.
     */
    @Override
    public void onDisconnected(Connection conn, Throwable throwable) {
        if (conn == masterConnection) {
            masterQueue.pause();
            // Requeueing has to happen before resetMasterRequests sets masterConnection to null,
            // while the connection's inflight map still describes what was lost.
            retryPending(conn);
            resetMasterRequests();

            logger.debug("[Connection] master disconnect " + conn.describe(), throwable);
            notifyDisconnected(throwable);

            // With keep-alive disabled, an intentional close (ClosedException) does not trigger a
            // reconnect; any other cause does.
            if (Config.keepAliveEnabled || !(throwable instanceof Connection.ClosedException)) {
                reconnector.scheduleReconnect();
            }

            // Abandoned requests may already have been requeued by retryPending. With their
            // pending entries and timers gone, they are never answered or timed out, and any
            // response that still arrives is logged as late.
            for (Request request : retryRequests) {
                String id = request.getId();
                retryRequests.remove(request);
                pendingRequests.remove(id);

                TaskExecutor2.Task task = (TaskExecutor2.Task) request.attr(TIMEOUT_TASK).get();
                if (task != null) {
                    taskExecutor.cancel(task);
                }
            }
        } else if (conn == backupConnection) {
            // Backup requests go back to the master queue only when the backup was typed MASTER,
            // which BackupTask always does.
            retryPending(conn);
            backupConnection = null;
        } else {
            logger.debug("[Connection] slaver disconnect " + conn.describe(), throwable);
            slaverConnections.remove(conn);
            // Pausing stops further slaver polling until a new slaver authenticates and onAuthed
            // resumes the queue.
            if (slaverConnections.isEmpty()) {
                slaverQueue.pause();
            }

            retryPending(conn);
            // Reopens a slaver only when requeued or waiting work needs one.
            if (!slaverQueue.isEmpty()) {
                openConnection(Config.connectionMode, ConnectType.SLAVER);
            }
        }
        if (throwable != null) {
            ErrorLog.report("Disconnect", throwable);
        }
    }

    /**
     * Clearing the auth requests in flight lets the next master start device or token auth fresh.
     * Otherwise ConnectionAuthTask would treat the stale ones as still running and skip
     * authentication.
     */
    private void resetMasterRequests() {
        logger.info("[Connection] reset master "+masterConnection);
        masterConnection = null;
        if (deviceAuthRequest != null) {
            String authId = deviceAuthRequest.getId();
            pendingRequests.remove(authId);
            retryRequests.remove(deviceAuthRequest);
            masterQueue.remove(deviceAuthRequest);

            final TaskExecutor2.Task timerTask = (TaskExecutor2.Task) deviceAuthRequest.attr(TIMEOUT_TASK).get();
            if (timerTask != null) {
                taskExecutor.cancel(timerTask);
            }
            logger.warn("[Connection] reset master connection, auth " + deviceAuthRequest.startLine() + " " + authId);
            deviceAuthRequest = null;
        }
        if (authRequest != null) {
            String authId = authRequest.getId();
            pendingRequests.remove(authId);
            retryRequests.remove(authRequest);
            masterQueue.remove(authRequest);

            final TaskExecutor2.Task timerTask = (TaskExecutor2.Task) authRequest.attr(TIMEOUT_TASK).get();
            if (timerTask != null) {
                taskExecutor.cancel(timerTask);
            }
            logger.warn("[Connection] reset master connection, auth " + authRequest.startLine() + " " + authId);
            authRequest = null;
        }
    }

    @Override
    public void onConnectFailed(final Connection conn, Throwable throwable) {
        conn.stats.complete(false);
        retryPending(conn);
        ioDriver.remove(conn);
        if (conn == masterConnection) {
            // A network fail count above 3 also tells listeners the network is unavailable.
            if (networkInfo != null && networkInfo.getFailCount() > 3) {
                notifyUnavailable();
            }
            resetMasterRequests();

            if (Config.keepAliveEnabled || !(throwable instanceof Connection.ClosedException)) {
                reconnector.scheduleRetry();
            }
            notifyConnectFailed(throwable);
            logger.debug("[Connection] master connect failed " + conn.describe(), throwable);
        } else if (conn == backupConnection) {
            logger.debug("[Connection] backup connect failed " + conn.describe(), throwable);
            backupConnection = null;
        } else if (slaverConnections.remove(conn)) {
            logger.debug("[Connection] slaver connect failed " + conn.describe(), throwable);
        } else {
            logger.debug("[Connection] may master connect failed " + conn.describe(), throwable);
        }

        // An unreachable-network error is not reported against the server URI, so the scheduler
        // does not count a local outage as a server failure.
        if (throwable == null || throwable.getMessage() == null || !throwable.getMessage().contains("Network is unreachable")) {
            scheduler.reportFailure(conn.getUri());
        }
        TaskExecutor2.Task task = (TaskExecutor2.Task) conn.attr(TIMEOUT_TASK).get();
        if (task != null) {
            taskExecutor.cancel(task);
        }
        if (throwable != null) {
            ErrorLog.report("ConnectFailed", throwable);
        }
    }

    /**
     * Synchronized so that two connections failing together cannot requeue the same request twice.
     * First the connection's single pending message is requeued, then every inflight id still
     * awaiting a response. A request fails with NETWORK_BROKEN once the MessageID counter returned
     * by increment goes above 5, so the sixth requeue fails it.
     */
    private synchronized void retryPending(Connection conn) {
        try {
            //retry queue pending request
            Message message = conn.getPendingMessage();
            if (message != null) {
                Request request = pendingRequests.remove(message.getId());
                if (request != null) {
                    if (request.getMessageID().increment() > 5) {
                        logger.error("[Request] retry than 5 times , ignore");
                        failRequest(request, Constants.Status.NETWORK_BROKEN);
                        retryRequests.remove(request);
                    } else {
                        pendingRequests.put(message.getId(), request);
                        logger.info("[Request] request wait buffer " + message.getMessageID());
                        if (conn.attr(Attributes.CONNECT_TYPE).get() == ConnectType.MASTER) {
                            masterQueue.offer(message);
                        } else {
                            slaverQueue.offer(message);
                        }
                    }
                }
            }

            //retry none response request
            if (!conn.getInflight().isEmpty()) {
                // Iterates over a copy of the ids because the map is cleared afterwards, and ids
                // without a pending entry have already been answered or timed out.
                for (String msgID : new HashSet<String>(conn.getInflight().keySet())) {
                    if (!pendingRequests.isEmpty() && pendingRequests.containsKey(msgID)) {
                        Request request = pendingRequests.remove(msgID);
                        logger.info("[Request] retry none response request " + msgID +" "+conn.describe());
                        // Requests marked RETRY false, such as device auth and session-reuse
                        // pings, fail at once instead of being resent on another connection.
                        if (!request.booleanAttr(RETRY)) {
                            retryRequests.remove(request);
                            failRequest(request, Constants.Status.NETWORK_BROKEN);
                            continue;
                        }
                        if (request.getMessageID().increment() > 5) {
                            logger.error("[Request] retry than 5 times , ignore");
                            retryRequests.remove(request);
                            failRequest(request, Constants.Status.NETWORK_BROKEN);
                            continue;
                        }
                        pendingRequests.put(request.getId(), request);
                        if (conn.attr(Attributes.CONNECT_TYPE).get() == ConnectType.MASTER) {
                            masterQueue.offer(request);
                        } else {
                            slaverQueue.offer(request);
                        }
                    }
                }
                conn.getInflight().clear();
            }

        } catch (Throwable e) {
            logger.debug("[Retrieve] error", e);
        }
    }

    /**
     * Duration runs from pend time to end time, so it includes time spent waiting in the queue as
     * well as on the network. For example, header and body sizes of 100, 200, 50 and 300 give a
     * totalSize of 650.
     */
    public void logAccess(Request request, Response response, List<NetworkListener> listeners) {
        int reqHeaderSize = request.intAttr(SIZE_OF_HEADER);
        int reqPayloadSize = request.intAttr(SIZE_OF_BODY);
        int resHeaderSize = response.intAttr(SIZE_OF_HEADER);
        int resPayloadSize = response.intAttr(SIZE_OF_BODY);
        long duration = request.getEndTime() - request.getPendTime();
        int totalSize = (reqHeaderSize + reqPayloadSize + resPayloadSize + resHeaderSize);
        PerfLogger.logRequest((String) request.startLine(), duration, totalSize, response.status().code);

        Connection conn = (Connection) request.attr(SEND_BY).get();
        String connHost = "-";
        if (conn != null) {
            connHost = conn.getAddress();
        }

        logger.info(String.format("[Access] %s %s %s %s %s %s (%s %s %s %s)",
                connHost,
                request.startLine(),
                request.getId(),
                response.startLine(),
                duration,
                totalSize,
                reqHeaderSize,
                reqPayloadSize,
                resHeaderSize,
                resPayloadSize));

        if (listeners != null) {
            for (NetworkListener listener : listeners) {
                listener.onRequest(reqHeaderSize + reqPayloadSize, resHeaderSize + resPayloadSize, request.startLine());
            }
        }
    }


    /**
     * Completes a request locally with the given status. The pending entry is removed first, so a
     * real response arriving later is dropped as late. The timeout task is cancelled, and the
     * result goes through LWP or the reply just as a real response would. Exceptions are only
     * logged.
     */
    public void failRequest(Request request, Constants.Status status) {
        try {
            String id = request.getId();
            pendingRequests.remove(id);
            retryRequests.remove(request);

            TaskExecutor2.Task task = (TaskExecutor2.Task) request.attr(TIMEOUT_TASK).get();
            if (task != null) {
                taskExecutor.cancel(task);
            }

            Response response = Response.response(request, status).build();

            request.setEndTime(SystemClock.elapsedRealtime());
            logAccess(request, response, null);

            if (request.booleanAttr(REMOTE)) {
                LWP.onRemoteMessage(response);
            } else {
                if (request.getReply() != null) {
                    request.getReply().on(response);
                }
            }
            if (request.hasAttr(SLAVER)) {
                switchToIdle();
            }
        } catch (Exception e) {
            logger.debug("[Request] local response error ", e);
        }
    }

    @Override
    public void onConnected(Connection connection) {
        connection.connected = true;

        String netType = null, ssid = null;
        if (networkInfo != null) {
            netType = networkInfo.type.typeName;
            ssid = networkInfo.ssid;
            networkInfo.resetFailCount();
        }
        logger.info("[Connection] network connected " + connection.describe());
        // If the network type is unknown or marked unavailable, the network info is fetched again,
        // since a successful connect shows the network is up.
        if (netType == null || !networkInfo.available) {
            networkInfo = DeviceUtil.getNetworkInfo((Context) null);
            netType = networkInfo.type.typeName;
            ssid = networkInfo.ssid;
        }

        PerfLogger.logConnect(System.currentTimeMillis(), netType, ssid, extension.vhost(), Config.version);
        if (connection.attr(CONNECT_TYPE).get() == ConnectType.MASTER && session.isAuthed()) {
            // The ping checks the reused session on the new connection. RETRY false keeps it from
            // being resent after a disconnect.
            Request request = Request.request("/!", MessageID.newMid(), (int)Config.ackTimeout);
            request.attr(RETRY).set(false);
            request.setReply(new Reply() {
                @Override
                public void on(Object response) {
                    handleResponse((Response) response);
                }
                public void handleResponse(Response response) {
                    logger.info("[Connection] session reuse ping response " + response.status().code);
                }
            });
            send(request);
            onAuthed(connection);
        } else {
            startAuth(connection, null);
        }
    }

    /**
     * Marks the connection authenticated, cancels its connect timeout and records its URI as
     * preferred. The role decides which queue resumes, or whether a backup is promoted to master.
     */
    public void onAuthed(Connection connection) {
        connection.stats.complete(true);
        connection.authed = true;
        if (connection == masterConnection) {
            session.setAuthed(true);
            masterQueue.resume();
            reconnector.reset();
            logger.warn("[Connection] master connected" + connection.describe());
            notifyConnected();
        } else if (connection == backupConnection) {
            // The old master is kept as backupConnection while it closes. Its onDisconnected then
            // matches the backup branch, which requeues its unanswered requests and clears the
            // field.
            if (masterConnection != null) {
                //不置空，当前请求还需要继续使用
                Connection oldMaster = masterConnection;
                masterConnection = connection;
                backupConnection = oldMaster;
                logger.debug("[Connection] close old master "+ oldMaster.describe());
                logger.debug("[Connection] new backup "+ backupConnection.describe());
                logger.debug("[Connection] new master "+ masterConnection.describe());
                oldMaster.close(Connection.CLOSE_REPLACED);
            } else {
                masterConnection = connection;
                backupConnection = null;
            }
            logger.warn("[Connection] new master connected" + masterConnection.describe());
        } else if (connection.attr(CONNECT_TYPE).get() == ConnectType.MASTER) {
            masterQueue.resume();
        } else {
            slaverQueue.resume();
            logger.warn("[Connection] slaver connected" + connection.describe());
        }
        scheduler.addPreferredUri(connection.getUri());

        TaskExecutor2.Task task = (TaskExecutor2.Task) connection.attr(TIMEOUT_TASK).get();
        if (task != null) {
            taskExecutor.cancel(task);
        }
    }

    @Override
    public void onResume() {
        ensureConnections();
    }

    public void addListener(NetworkListener listener) {
        networkListeners.add(listener);
    }

    private void notifyConnected() {
        taskExecutor.schedule(new NotifyTask(NotifyType.CONNECTED, null));
    }

    private void notifyDisconnected(Throwable throwable) {
        taskExecutor.schedule(new NotifyTask(NotifyType.DISCONNECTED, throwable));
    }

    private void notifyConnectFailed(Throwable throwable) {
        taskExecutor.schedule(new NotifyTask(NotifyType.FAILED, throwable));
    }

    private void notifyUnavailable() {
        taskExecutor.schedule(new NotifyTask(NotifyType.UNAVAILABLE, null));
    }

    enum NotifyType {
        CONNECTED, DISCONNECTED, UNAVAILABLE, FAILED
    }

    /**
     * Runs on the executor so listener callbacks never run on the connection thread. Errors are
     * wrapped in a new Exception, and a null cause is wrapped as well.
     */
    class NotifyTask extends TaskExecutor2.Task {
        Throwable error;
        NotifyType type;
        NotifyTask(NotifyType notifyType, Throwable throwable) {
            super("notify");
            this.error = throwable;
            this.type = notifyType;
        }

        @Override
        public void run() {
            for (NetworkListener listener : networkListeners) {
                switch (type) {
                    case CONNECTED:
                        listener.onConnected();
                        break;
                    case DISCONNECTED:
                        listener.onDisconnected(new Exception(error));
                        break;
                    case FAILED:
                        listener.onConnectFailed(new Exception(error));
                        break;
                    case UNAVAILABLE:
                        listener.onNetworkUnavailable();
                        break;
                }
            }
        }
    }

    /**
     * Writes an auth request straight to its connection rather than through masterQueue, so it is
     * not held by a paused queue or by pollMaster's auth gate. Only NotReadyException is retried,
     * every 20 ms, until the count goes above 10; other IO errors leave the request to its
     * RequestTimeoutTask.
     */
    class AuthTask extends TaskExecutor2.Task {
        Request request;
        Connection connection;
        AtomicInteger retryCount;

        AuthTask(Request request, Connection connection) {
            super("auth-request");
            this.request = request;
            this.connection = connection;
            this.retryCount = new AtomicInteger(0);
        }

        @Override
        public void run() {
            try {
                logger.info("[Auth] auth task running " + connection);
                // Counted before the write, so the first attempt counts as 1 and the eleventh
                // failed attempt fails the request.
                retryCount.incrementAndGet();
                connection.write(request);
                markSendTime(request, connection);
                connection.flush();
                // Signalling the queues afterwards wakes any connection thread waiting on them.
                flushQueues();
            } catch (IOException e) {
                logger.debug("[Connection] auth error, retry "+ retryCount.get() +" times", e);
                if (e instanceof Connection.NotReadyException) {
                    if (retryCount.get() > 10) {
                        failRequest(request, Constants.Status.NETWORK_BROKEN);
                    } else {
                        delay = 20L;
                        taskExecutor.schedule(this);
                    }
                }
            }
        }
    }

    /**
     * Decides per connection whether to run device registration, reuse the session, or send a
     * token auth. The reply is passed on only for the master, and only when a token request is
     * actually sent.
     */
    class ConnectionAuthTask extends TaskExecutor2.Task {
        Connection connection;
        Reply<Response> reply;

        ConnectionAuthTask(Connection connection, Reply<Response> reply) {
            super("conn-auth");
            this.connection = connection;
            this.reply = reply;
        }

        @Override
        public void run() {
            logger.info("[Connection] auth task run");
            ConnectType type = (ConnectType) connection.attr(CONNECT_TYPE).get();
            final boolean isMaster = type == ConnectType.MASTER;
            // With no token, a connected, unauthenticated master on an unauthenticated session
            // registers the device when an app secret exists. In every case the extension is asked
            // for a token.
            if (authToken == null) {
                if (StringUtils.isEmpty(extension.appSecret())) {
                    logger.info("[connection] device push init, app secret empty");
                } else {
                    // 未认证时，自动认证设备
                    if (connection.connected && !connection.authed && !session.isAuthed() && isMaster) {
                        if (deviceAuthRequest != null) {
                            logger.info("[connection] device push already initial");
                        } else {
                            logger.info("[connection] device push init");
                            Request deviceAuthRequest = buildDeviceAuthRequest();
                            ConnectionManager.this.deviceAuthRequest = deviceAuthRequest;
                            if (deviceAuthRequest != null) {
                                deviceAuthRequest.setPendTime(SystemClock.elapsedRealtime());
                                pendingRequests.put(deviceAuthRequest.getId(), deviceAuthRequest);
                                RequestTimeoutTask timeoutTask = new RequestTimeoutTask(deviceAuthRequest);
                                taskExecutor.schedule(timeoutTask);
                                taskExecutor.schedule(new AuthTask(deviceAuthRequest, connection));
                            }
                        }
                    }
                }
                logger.info("[Connection] last auth token is null");
                extension.tokenRequired();
            } else if (connection.authed) {
                logger.info("[Connection] authed");
            } else if (!connection.connected) {
                logger.info("[Connection] not connected");
            } else if (isMaster && session.isAuthed()) {
                logger.info("[Connection] session authed");
                onAuthed(connection);
            } else if (isMaster && authRequest != null) {
                logger.info("[Connection] connection already authing");
            } else {
                logger.info("[Connection] start auth");
                Request authRequest = Request.newRequest(extension.authUri());
                ConnectionManager.this.authRequest = authRequest;
                authRequest.header("token", authToken);
                // Non-master connections send subscribe false.
                if (!isMaster) {
                    authRequest.header("subscribe", "false");
                }
                applyAuthHeaders(authRequest);

                authRequest.setReply(new Reply() {
                        @Override
                        public void on(Object response) {
                            handleResponse((Response) response);
                        }

                        public void handleResponse(Response response) {
                            try {
                                ConnectionManager.this.authRequest = null;
                                //更新UserID
                                if (response.contains("reg-uid")) {
                                    Config.serverHost = response.header("reg-uid");
                                    Config._UID = Config.serverHost;
                                    DeviceUtil.save("l_u", Config._UID);
                                }

                                PerfLogger.logAuth(Config.serverHost, response.header("real-ip"), connection.getUri().getHost());
                                connection.stats.authTimer.stop();
                                // Only OK marks the connection authenticated. UNAUTHORIZED asks
                                // the extension for a new token, and other statuses are reported
                                // as SERVER_ERROR.
                                if (response.status() == Constants.Status.OK) {
                                    onAuthed(connection);
                                    extension.tokenAuthResult(TokenListener.AuthResult.OK);
                                } else if (response.status() == Constants.Status.UNAUTHORIZED) {
                                    extension.tokenInvalid();
                                } else if (response.status() == Constants.Status.TRY_LATER) {
                                    //延迟递增后重试
                                    if (delay <= 30000L) {
                                        delay += 10000L;
                                        taskExecutor.schedule(ConnectionAuthTask.this);
                                    } else {
                                        extension.tokenAuthResult(TokenListener.AuthResult.SERVER_ERROR);
                                    }
                                } else {
                                    extension.tokenAuthResult(TokenListener.AuthResult.SERVER_ERROR);
                                }
                            } finally {
                                // Placed in finally so the caller of authenticate hears every
                                // outcome for the master, even if handling throws.
                                if (reply != null && isMaster) {
                                    reply.on(response);
                                }
                            }
                        }

                });

                // Registers the request by hand, as send would, because AuthTask bypasses send and
                // the queues.
                authRequest.setPendTime(SystemClock.elapsedRealtime());
                connection.stats.authTimer.start();
                pendingRequests.put(authRequest.getId(), authRequest);
                RequestTimeoutTask timeoutTask = new RequestTimeoutTask(authRequest);
                taskExecutor.schedule(timeoutTask);
                taskExecutor.schedule(new AuthTask(authRequest, connection));
            }
        }
    }

    /**
     * Reschedules itself after every run until switchToIdle cancels it. Slavers silent for more
     * than 11000 ms are closed with a heartbeat timeout; the others are pinged.
     */
    class PingTask extends TaskExecutor2.Task {
        protected PingTask(String name) {
            super(name, Config.minRetryInterval);
        }

        @Override
        public void run() {
            if (slaverQueue.isEmpty()) {
                logger.info("[Connection] slaver waiting empty, timer terminate");
            } else {
                logger.info("[Connection] slaver ping timer, " + slaverConnections.size() + " slavers");
                for (Connection connection : slaverConnections) {
                    if (SystemClock.elapsedRealtime() - connection.lastActiveTime > 11000L) {
                        closeConnection(connection, new Connection.HeartbeatTimeoutException());
                    } else {
                        connection.ping();
                    }
                }
            }

            taskExecutor.schedule(this);
        }
    }

    /**
     * A one-shot timer after Config.maxKeepAliveInterval that closes all slavers only if no slaver
     * work is waiting; it does not reschedule itself.
     */
    class IdleTask extends TaskExecutor2.Task {
        protected IdleTask(String name) {
            super(name, Config.maxKeepAliveInterval);
        }

        @Override
        public void run() {
            if (!slaverQueue.isEmpty()) {
                logger.info("[Connection] time up but slave waiting not empty");
            } else {
                logger.info("[Connection] slavers idle time up");
                closeSlavers(Connection.CLOSE_IDLE);
            }
        }
    }

    /**
     * The constructor stores the task under TIMEOUT_TASK, so a response, failRequest or a
     * disconnect can cancel it. Running does nothing once the request has left pendingRequests.
     */
    class RequestTimeoutTask extends TaskExecutor2.Task {
        Request request;

        RequestTimeoutTask(Request request) {
            super("timeout-"+request.getId(), request.getTimeout());
            this.request = request;
            request.attr(TIMEOUT_TASK).set(this);
        }

        @Override
        public void run() {
            String id = request.getId();
            Request peek = pendingRequests.remove(id);
            retryRequests.remove(request);
            if (peek != null) {
                // A request still in a queue was never written, so it is taken out before failing
                // it to keep a connection from sending it later.
                if (masterQueue.remove(request) || slaverQueue.remove(request)) {
                    logger.warn(String.format("[Request] not send and timeout %s %s", request.startLine(), request.getId()));
                }

                //移除对Task的引用
                request.attr(TIMEOUT_TASK).set(null);
                // Clearing the attribute just before keeps failRequest from cancelling the task
                // that is currently running.
                failRequest(request, Constants.Status.REQUEST_TIMEOUT);
            }
        }
    }

    /**
     * Probes a master that may have stalled. If the given request is still pending (or there is
     * none), a backup connection is prepared on the shared session and a heartbeat goes over the
     * master. Only a 408 heartbeat result connects the backup; any other result discards it. The
     * request's ordinary timeout is scheduled afterwards.
     */
    class BackupTask extends TaskExecutor2.Task {
        Request request;

        BackupTask(Request request, int delay) {
            super("backup", delay);
            this.request = request;
        }

        @Override
        public void run() {
            if (request == null || pendingRequests.containsKey(request.getId())) {
                if (masterConnection != null && masterConnection.authed && backupConnection == null && session.isAuthed()) {
                    logger.info("[Connection] backup timer run");
                    // The backup is only created here; it is typed MASTER so that, once connected,
                    // onConnected reuses the session and onAuthed promotes it.
                    backupConnection = ioDriver.createConnection(ConnectionManager.this, null, session);
                    backupConnection.attr(CONNECT_TYPE).set(ConnectType.MASTER);
                    Request heartBeat = Request.request("/!", MessageID.newMid(), (int)Config.ackTimeout);
                    heartBeat.attr(RETRY).set(false);
                    heartBeat.setReply(new Reply() {
                        @Override
                        public void on(Object response) {
                            handleResponse((Response) response);
                        }
                        public void handleResponse(Response response) {
                            logger.info("[Connection] backup response " + response.status().code);
                            if (backupConnection != null && response.status().code == 408) {
                                backupConnection.stats.connectTimer.start();
                                startConnect(backupConnection);
                            } else {
                                backupConnection = null;
                            }
                        }
                    });
                    send(heartBeat);
                    if (request != null) {
                        taskExecutor.schedule(new RequestTimeoutTask(request));
                    }
                } else if (request != null) {
                    // Without the conditions for a probe, the request still gets its ordinary
                    // timeout, so it cannot stay pending forever.
                    taskExecutor.schedule(new RequestTimeoutTask(request));
                }
            }
        }
    }
}
