/*
 * Base for producers with a fixed id: ensureStarted calls start until it first returns true,
 * storing the result in started so a failure retries on the next call; by default start succeeds
 * and release does nothing.
 */
package io.telrovio.sdk.internal.producer;

import io.telrovio.sdk.exception.TelrovioException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public abstract class BaseProducer {
    public boolean started;
    public final int producerId;

    public BaseProducer(int producerId) {
        this.producerId = producerId;
    }

    public void release() {
    }

    public boolean start(Function1<? super TelrovioException, Unit> listener) {
        return true;
    }

    public final boolean ensureStarted(Function1<? super TelrovioException, Unit> listener) {
        if (this.started) {
            return true;
        }
        return this.started = start(listener);
    }
}
