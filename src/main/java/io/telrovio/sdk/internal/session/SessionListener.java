package io.telrovio.sdk.internal.session;

import android.view.View;

import java.util.Map;

/**
 * Listener interface for receiving events from a session.
 */
public interface SessionListener {

  /**
   * Called when a new session is started.
   * @param session the new session
   */
  public void onSessionStarted(Session session);

  /**
   * Called when a session is stopped.
   * @param session the stopped session
   */
  public void onSessionStopped(Session session);

  /**
   * Called when an error occurs.
   * @param e the error
   */
  public void onError(Exception e);

  /**
   * Called for a target element.
   * @param targetElementId id of the target element
   * @param targetView Target view
   * @return map of element attributes
   */
  Map<String, String> onTargetElement(String targetElementId, View targetView);

}
