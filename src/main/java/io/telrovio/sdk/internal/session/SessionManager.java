package io.telrovio.sdk.internal.session;

import android.os.Bundle;
import android.os.Handler;

import io.telrovio.sdk.config.DefaultSdkConfig;
import io.telrovio.sdk.config.SdkConfig;
import io.telrovio.sdk.internal.dispatch.MessageDispatcher;

import java.util.List;

/**
 * Holds the active sessions; createSession builds a ManagedSession from a dispatcher, start
 * timestamp, both configs, sensors and journey.
 */
public interface SessionManager {
  public abstract int attach(Handler handler);

  public abstract void add(Session session);

  public abstract void onEvent(int event, Object obj, Bundle args);

  public abstract void clear();

  public abstract void destroy();

  public abstract List<Session> getSessions();

  int indexOf(Session session);

  Session createSession(MessageDispatcher dispatcher, long timestamp, SdkConfig config, DefaultSdkConfig defaultConfig, List<String> sensors, String journey);

}
