/*
 * Single-method factory; implementations decide how the looper is used, since
 * DefaultSessionManager's constructor takes no looper.
 */
package io.telrovio.sdk.internal.session;

import android.content.Context;
import android.os.Looper;

import io.telrovio.sdk.internal.consumer.ConsumerPool;

/**
 * Builds a DefaultSessionManager from a context, consumer pool, looper and tracker.
 */
public interface SessionManagerFactory {
  DefaultSessionManager create(Context context, ConsumerPool consumers, Looper looper, SessionListener tracker);
}
