package io.telrovio.sdk.internal.session;

import android.content.Context;
import android.os.Looper;

import io.telrovio.sdk.internal.consumer.ConsumerPool;

/**
 * Builds a DefaultSessionFactory from a context, consumer pool, looper and tracker.
 */
public interface SessionFactory {
  DefaultSessionFactory create(Context context, ConsumerPool consumers, Looper looper, SessionListener tracker);
}
