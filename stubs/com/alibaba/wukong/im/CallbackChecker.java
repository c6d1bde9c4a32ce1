// Stand-in for the IM SDK's id generator used by MessageBuilderImpl (outside SDK).
package com.alibaba.wukong.im;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class CallbackChecker {

    private static final AtomicLong LOCAL_ID = new AtomicLong(System.currentTimeMillis());

    public static String generateMid() {
        return UUID.randomUUID().toString();
    }

    public static long generateLocalId() {
        return LOCAL_ID.incrementAndGet();
    }
}
