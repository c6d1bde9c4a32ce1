/*
 * Rethrows a throwable unchanged when it is an Error or a RuntimeException, and otherwise wraps it
 * in a RuntimeException.
 */
package com.alibaba.wukong.im;

import com.alibaba.doraemon.utils.Preconditions;

public final class Throwables {
    private Throwables() {
    }

    public static <X extends Throwable> void propagateIfInstanceOf(Throwable throwable, Class<X> declaredType) throws X {
        if (throwable != null && declaredType.isInstance(throwable)) {
            throw declaredType.cast(throwable);
        }
    }

    public static void propagateIfPossible(Throwable throwable) {
        propagateIfInstanceOf(throwable, Error.class);
        propagateIfInstanceOf(throwable, RuntimeException.class);
    }

    /**
     * Never returns normally; the RuntimeException return type lets callers write throw
     * propagate(e), so the compiler sees that branch end.
     */
    public static RuntimeException propagate(Throwable throwable) {
        propagateIfPossible(Preconditions.checkNotNull(throwable));
        throw new RuntimeException(throwable);
    }
}
