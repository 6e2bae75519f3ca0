package io.telrovio.sdk.internal;

import android.app.Activity;

import io.telrovio.sdk.config.DefaultSdkConfig;
import io.telrovio.sdk.internal.session.Session;

import java.util.List;

/**
 * Drives the session lifecycle and reacts to activity visibility and stop events.
 */
public interface SessionController {

  public void start();

  public void stop();

  public Session startSession(
      long timestamp, DefaultSdkConfig config, List<String> sensors, String journey);

  public void onActivityVisibilityChanged(Activity activity, boolean visible);

  public void release();

  public void pause();

  public void resume();

  public void onActivityStopped(Activity activity);
}
