/*
 * Declares the contract for starting a session from a duration, default config, labels and journey
 * id, ending sessions, stopping producers and shutting down, with hooks for foreground, background
 * and activity changes.
 */
package io.telrovio.sdk.internal;

import android.app.Activity;

import io.telrovio.sdk.config.DefaultSdkConfig;
import io.telrovio.sdk.internal.session.Session;

import java.util.List;

/**
 * Drives the session lifecycle and reacts to activity start and stop events.
 */
public interface SessionController {

  public void endSessions();

  public void onForeground();

  public Session startSession(
      long duration, DefaultSdkConfig sessionConfig, List<String> labels, String journeyId);

  public void onActivityStarted(Activity activity, boolean isChangingConfigurations);

  public void onBackground();

  public void shutdown();

  public void stopProducers();

  public void onActivityStopped(Activity activity);
}
