package io.telrovio.sdk.internal.session;

import android.os.Bundle;
import android.os.Handler;

import io.telrovio.sdk.config.DefaultSdkConfig;
import io.telrovio.sdk.config.SdkConfig;
import io.telrovio.sdk.internal.dispatch.MessageDispatcher;

import java.util.List;

/**
 * Holds the active sessions; createSession builds a session from a dispatcher, duration,
 * both configs, labels and journey id.
 */
public interface SessionManager {
  public abstract int publishBundles(Handler handler);

  public abstract void add(Session session);

  public abstract void onEvent(int event, Object obj, Bundle args);

  public abstract void closeSessions();

  public abstract void destroy();

  public abstract List<Session> getSessions();

  int endSession(Session session);

  Session createSession(MessageDispatcher dispatcher, long duration, SdkConfig config, DefaultSdkConfig sessionConfig, List<String> labels, String journeyId);

}
