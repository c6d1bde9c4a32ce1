/*
 * Keeps an ordered list of server URIs fetched over HTTP from a lookup URI, hands out its head,
 * and demotes or drops entries as failures are reported. The live list vipUris is filled by a
 * background task (lookupFromServer, fetchVipList, parseVipStream, toVipUris) or, on first use,
 * from a copy persisted under the DeviceUtil keys "sc_h" and "sc_e". updateUris reorders that
 * persisted copy, savedUris, and rewrites it to storage. When the extension supplies a fixed
 * server URI, pickUri returns it and skips all of this. doExecute also accepts "refresh" and "uris
 * ..." commands.
 */
package com.selrovel.protocol.schedule;

import android.os.SystemClock;
import android.text.TextUtils;

import com.selrovel.protocol.Config;
import com.selrovel.protocol.android.Extension;
import com.selrovel.protocol.lang.Callback;
import com.selrovel.protocol.log.ErrorLog;
import com.selrovel.protocol.log.Logger;
import com.selrovel.protocol.log.LoggerFactory;
import com.selrovel.protocol.log.PerfLogger;
import com.selrovel.protocol.push.CommandHandler;
import com.selrovel.protocol.thread.TaskExecutor2;
import com.selrovel.protocol.util.DeviceUtil;
import com.selrovel.protocol.util.StringUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

public class VipServerCache implements CommandHandler.Command {

    /**
     * Per-URI failure count, raised by recordFailure and reset to zero by addPreferredUri; once a
     * URI reaches 3 it is removed from vipUris instead of being moved to the end.
     */
    Map<URI, AtomicInteger> failureCounts;

    private Logger logger = LoggerFactory.getLogger();
    private TaskExecutor2 executor;
    /**
     * Live candidates, whose first element is what selectVip hands out; it is a synchronized list
     * because the lookup task adds to it while holding lock rather than this object's monitor.
     */
    List<VipUri> vipUris;
    /**
     * Persisted order of URIs; updateUris and loadSavedUris replace the whole list instead of
     * editing it in place.
     */
    LinkedList<VipUri> savedUris;
    private URI vipServerUri;
    private Extension extension;
    private URI fallbackUri = null;
    /**
     * Taken by the lookup task so that only one fetch at a time can fill vipUris; it is separate
     * from the monitor used by the synchronized methods.
     */
    final ReentrantLock lock = new ReentrantLock();

    static {
        // Weired code to allow: 'content-length','host','connection'
        System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
    }

    public VipServerCache(TaskExecutor2 executor, Extension extension) {
        this.executor = executor;
        this.vipUris = Collections.synchronizedList(new ArrayList<VipUri>());
        this.savedUris = new LinkedList<VipUri>();
        this.failureCounts = new ConcurrentHashMap<URI, AtomicInteger>();
        this.extension = extension;
        this.vipServerUri = extension.vipServerUri();
    }


    /**
     * Moves preferredUri to the front of savedUris and clears its failure count unless it equals
     * the fixed server URI; because the update is not forced, a URI that is not already saved is
     * ignored.
     */
    public synchronized void addPreferredUri(URI preferredUri) {
        if (extension == null || extension.fixedServerURI() == null || !extension.fixedServerURI().equals(preferredUri)) {
            updateUris(Arrays.asList(new VipUri(preferredUri, 0)), true, false);
            if (failureCounts.containsKey(preferredUri)) {
                failureCounts.get(preferredUri).set(0);
            }
        }
    }

    /**
     * Counts the failure and demotes the URI in vipUris, then moves it to the end of the persisted
     * order if it is one of the saved URIs.
     */
    public synchronized void reportFailure(URI uri) {
        if (uri != null) {
            this.recordFailure(uri);
            VipUri vip = new VipUri(uri, 0);
            if (this.savedUris.indexOf(vip) >= 0) {
                updateUris(Arrays.asList(new VipUri(uri, 0)), false, false);
            }
        }
    }

    private void recordFailure(URI uri) {
        AtomicInteger integer = failureCounts.get(uri);
        if (integer == null) {
            integer = new AtomicInteger();
            failureCounts.put(uri, integer);
        }
        // Example: the first and second failures move the URI to the end of vipUris, and the third
        // (result 3) removes it; a URI not in vipUris is only counted.
        int result = integer.incrementAndGet();
        int idx = vipUris.indexOf(new VipUri(uri, 0));
        if (idx >= 0) {
            VipUri uri1 = vipUris.remove(idx);
            if (result < 3)
                vipUris.add(uri1);
        }
    }

    /**
     * Retries up to three times because selectVip can return null while a lookup is still pending
     * or after it drops an expired head.
     */
    public URI pickUri() {
        if (this.extension == null || this.extension.fixedServerURI() == null) {
            VipUri uri = null;
            for (int i = 0; i < 3; i++) {
                uri = selectVip();
                if (uri != null)
                    break;
            }
            return (uri == null ? fallbackUri : uri.uri);
        }

        return this.extension.fixedServerURI();
    }

    /**
     * With vipUris empty it first restores the saved list; if nothing is saved it blocks for up to
     * Config.requestTimeout on a lookup. Otherwise it returns the head, dropping it when expired,
     * and schedules a lookup when one or no candidates remain.
     */
    private synchronized VipUri selectVip() {
        VipUri uri = null;
        if (vipUris.isEmpty()) {
            loadSavedUris();
            // first query, load from saved
            if (!savedUris.isEmpty()) {
                uri = savedUris.get(0);
                // All restored entries share one expiry, so an expired head means the whole saved
                // list is stale; vipUris stays empty so the refresh task will fetch.
                if (uri.isExpired()) {
                    // refresh vip server
                    this.lookupFromServer(false);
                } else {
                    vipUris.addAll(savedUris);
                }
                // The saved head is returned even when expired, and this early return skips the
                // expiry and refill checks below.
                return uri;
            } else {
                this.lookupFromServer(true);
            }
        } else {
            uri = vipUris.get(0);
        }
        // After a blocking lookup vipUris may now hold the fetched list.
        if (uri == null) {
            uri = (vipUris.isEmpty() ? null : vipUris.get(0));
        }
        // Example: with [A expired, B], A is removed and null is returned, so pickUri retries and
        // gets B; with only [A expired], A is still returned because nothing else is left.
        if (uri != null && uri.isExpired()) {
            vipUris.remove(uri);
            // keep the expired uri only when nothing else is left
            uri = vipUris.isEmpty() ? uri : null;
        }
        // The scheduled task fetches only if vipUris is empty by the time it holds lock.
        if (vipUris.size() <= 1) {
            this.lookupFromServer(false);
        }
        return uri;
    }

    /**
     * "refresh" clears vipUris and schedules a lookup; "uris a;b" replaces vipUris with the parsed
     * URIs (expiry 0) and moves them to the front of savedUris only if all are already saved. The
     * reply lists the current candidates.
     */
    @Override
    public synchronized void doExecute(String cmd, Callback<String> cb) {
        if ("refresh".equals(cmd)) {
            vipUris.clear();
            lookupFromServer(false);
        } else if (!TextUtils.isEmpty(cmd) && cmd.startsWith("uris ")) {
            String str = cmd.replace("uris ", "");
            List<VipUri> uris = toVipUris(Arrays.asList(str.split(";")), 0);
            if (!uris.isEmpty()) {
                vipUris.clear();
                vipUris.addAll(uris);
                updateUris(uris, true, false);
            }
        }
        cb.apply("Result " + vipUris);
    }

    public synchronized void forceRefresh() {
        logger.info("[Aladdin] before refresh caches " + vipUris);
        vipUris.clear();
        lookupFromServer(false);
        logger.info("[Aladdin] after refresh caches " + vipUris);
    }

    /**
     * Runs the fetch on the executor; with await the caller waits up to Config.requestTimeout. If
     * the task returns early because vipUris is already filled, the latch is not counted down and
     * an awaiting caller waits the full timeout.
     */
    private void lookupFromServer(boolean await) {
        if (vipServerUri != null) {
            try {
                final CountDownLatch latch = new CountDownLatch(1);
                this.executor.execute(new TaskExecutor2.Task("lookup", 0L, true) {
                    @Override
                    public void run() {
                        try {
                            lock.lock();
                            if (!vipUris.isEmpty()) {
                                // other threads has init the collection
                                return;
                            }
                            logger.info("[Aladdin] url " + vipServerUri);
                            List<VipUri> uris = fetchVipList(vipServerUri, Config.requestTimeout);
                            logger.info("[Aladdin] result  " + uris);
                            vipUris.addAll(uris);
                            // Counted down before updateUris, which needs this object's monitor;
                            // selectVip holds that monitor while awaiting, so the waiter must be
                            // released first.
                            latch.countDown();

                            // A forced update replaces savedUris with the fresh list as a whole,
                            // without the four-entry cap.
                            updateUris(uris, true, true);
                        } catch (Throwable e) {
                            latch.countDown();
                            logger.error("[Aladdin] load from server error", e);
                            ErrorLog.report("Aladdin", e);
                        } finally {
                            lock.unlock();
                        }
                    }
                });

                if (await) {
                    latch.await(Config.requestTimeout, TimeUnit.MILLISECONDS);
                }
            } catch (Exception e) {
                logger.error("[Aladdin] failed to lookup lws uri", e);
            }
        }
    }

    /**
     * When the extension provides HTTP DNS, the host in the URL is swapped for the resolved
     * address and the original sent as the Host header, which the static allowRestrictedHeaders
     * setting permits. A connect timeout or a 408 status is reported to the DNS provider for that
     * host and address, and any status other than 200 throws.
     */
    protected List<VipUri> fetchVipList(URI vipServerUri, int timeout) throws Throwable {
        HttpURLConnection conn = null;
        long requestTime = SystemClock.elapsedRealtime();
        long responseTime = 0;
        boolean success = true;
        try {
            String dns = null;
            String host = null;
            if (extension != null && extension.getDNSForHttp() != null) {
                host = vipServerUri.getHost();
                dns = extension.getDNSForHttp().lookup(host);
                logger.debug("[Aladdin] use http dns " + host + ", " + dns);
                if (dns != null && dns.length() > 0) {
                    URI uri = URI.create(vipServerUri.toString().replaceFirst(host, dns));
                    conn = (HttpURLConnection) uri.toURL().openConnection();
                    conn.setRequestProperty("Host", host);
                }
            }

            if (conn == null) {
                conn = (HttpURLConnection) vipServerUri.toURL().openConnection();
                logger.debug("[Aladdin] use local dns " + vipServerUri);
            }
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setUseCaches(false);
            // Redirects are not followed, so a 3xx response reaches the non-200 branch and throws.
            conn.setInstanceFollowRedirects(false);
            try {
                conn.connect();
            } catch (SocketTimeoutException e) {
                if (extension != null && extension.getDNSForHttp() != null &&
                        host != null && dns != null) {
                    extension.getDNSForHttp().requestTimeout(host, dns);
                }
                throw e;
            } finally {
                // time when the connect attempt finished
                responseTime = SystemClock.elapsedRealtime();
            }
            int statusCode = conn.getResponseCode();
            if (statusCode == HttpURLConnection.HTTP_OK) {
                long expireAt = 0;
                // A non-positive Max-Age leaves expireAt at 0, which is still stored and makes
                // every parsed entry count as expired.
                String maxAge = conn.getHeaderField("Max-Age");
                if (maxAge != null) {
                    try {
                        int age = Integer.valueOf(maxAge);
                        if (age > 0) {
                            // Max-Age has a floor of one hour. For example, Max-Age 60 becomes
                            // 3600 and gives expireAt = now + 3,600,000 ms, counted in
                            // wall-clock milliseconds.
                            if (age < 3600) {
                                age = 3600;
                            }
                            expireAt = System.currentTimeMillis() + age * 1000L;
                        }
                        // loadSavedUris later applies this one expiry to every restored URI.
                        DeviceUtil.putString("sc_e", expireAt + "");
                    } catch (NumberFormatException e) {
                    }
                }

                InputStream stream = conn.getInputStream();
                try {
                    return parseVipStream(stream, expireAt);
                } finally {
                    stream.close();
                }
            } else {
                if (statusCode == 408 && extension != null && extension.getDNSForHttp() != null
                        && host != null && dns != null) {
                    extension.getDNSForHttp().requestTimeout(host, dns);
                }
                throw new IllegalStateException("Status code is " + statusCode);
            }
        } catch (Throwable e) {
            success = false;
            throw e;
        } finally {
            // Records connect time and total time; if an exception comes before the connect
            // attempt, responseTime is still 0 and the first figure is negative.
            PerfLogger.recordLookup(responseTime - requestTime, SystemClock.elapsedRealtime() - requestTime, success);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * One URI per line, trimmed, with blank and repeated lines dropped while first-seen order is
     * kept: "a", "", " a", "b" gives [a, b]. Bytes are read with the platform default charset.
     */
    private List<VipUri> parseVipStream(InputStream stream, long expireAt) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        List<String> uriString = new ArrayList<String>();
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (!StringUtils.isEmpty(line)) {
                if (!uriString.contains(line)) {
                    uriString.add(line);
                }
            }
        }

        return toVipUris(new ArrayList<String>(uriString), expireAt);
    }

    /**
     * Entries that URI.create rejects are logged and skipped, so the result can be shorter than
     * the input or empty.
     */
    private List<VipUri> toVipUris(List<String> uriString, long expireAt) {
        List<VipUri> result = new ArrayList<VipUri>();
        for (String uri : uriString) {
            try {
                if (!StringUtils.isEmpty(uri)) {
                    // 用户在VIP Server上放的连接网址
                    VipUri vipUri = new VipUri(URI.create(uri.trim()), expireAt);
                    result.add(vipUri);
                }
            } catch (Exception e) {
                logger.error("[Aladdin] URI.create " + uri, e);
            }
        }

        return result;
    }

    /**
     * A forced update replaces the saved list. Otherwise every given URI must already be saved, or
     * nothing changes; each is then removed and re-added at the front or back, and the list is cut
     * to four. Example with prepend: [x, y] applied to [a, x, b, y] gives [x, a, b, y], then [y,
     * x, a, b]. The result is stored as one URI per line.
     */
    private synchronized void updateUris(List<VipUri> uris, boolean prepend, boolean force) {
        if (uris == null || uris.isEmpty()) {
            return;
        }
        if (force) {
            savedUris = new LinkedList<VipUri>(uris);
        } else {
            if (!savedUris.containsAll(uris)) {
                return;
            }
            LinkedList<VipUri> newSaved = new LinkedList<VipUri>(savedUris);
            for (VipUri uri : uris) {
                int idx = newSaved.indexOf(uri);
                while (idx != -1) {
                    newSaved.remove(idx);
                    idx = newSaved.indexOf(uri);
                }
                if (prepend) {
                    newSaved.addFirst(uri);
                } else {
                    newSaved.addLast(uri);
                }
            }
            // Truncation keeps the first four, so the entries at the back are the ones lost.
            savedUris = (newSaved.size() > 4 ? new LinkedList<VipUri>(newSaved.subList(0, 4)) : newSaved);
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(bos);
        for (VipUri uri : savedUris) {
            ps.println(uri.uri);
        }
        DeviceUtil.putString("sc_h", new String(bos.toByteArray()));
    }

    private void loadSavedUris() {
        try {
            if (savedUris.isEmpty()) {
                // The stored value is the newline-separated text written by updateUris and is
                // parsed directly as lines.
                String base64 = DeviceUtil.getString("sc_h");
                if (base64 != null) {
                    long expireAt = DeviceUtil.getLong("sc_e");
                    ByteArrayInputStream bis = new ByteArrayInputStream(base64.getBytes());
                    List<VipUri> uris = parseVipStream(bis, expireAt);
                    savedUris = new LinkedList<VipUri>(uris);
                }
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Equality and hash use only the URI, so new VipUri(uri, 0) serves as a search key for
     * indexOf, remove and containsAll regardless of expiry.
     */
    class VipUri {
        URI uri;
        long expiredAt;

        VipUri(URI uri, long expiredAt) {
            this.uri = uri;
            this.expiredAt = expiredAt;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (!(obj instanceof VipUri)) return false;

            VipUri vipUri = (VipUri) obj;
            return uri.equals(vipUri.uri);
        }

        /**
         * Compared against wall-clock time; an expiredAt of 0, used for command-supplied and
         * preferred URIs and when Max-Age is missing or non-positive, is always already expired.
         */
        public boolean isExpired() {
            return expiredAt < System.currentTimeMillis();
        }

        @Override
        public int hashCode() {
            return uri.hashCode();
        }

        @Override
        public String toString() {
            return "Vip{" +
                    "uri=" + uri +
                    ", expiredAt=" + expiredAt +
                    '}';
        }
    }
}
