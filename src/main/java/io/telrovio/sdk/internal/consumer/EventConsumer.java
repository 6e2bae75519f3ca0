package io.telrovio.sdk.internal.consumer;

import android.os.Bundle;

import java.util.List;

/** A consumer (typically a session) of event messages. */
public interface EventConsumer {

  /**
   * Receives event data in the form of a message type, an object and a bundle.
   *
   * @param what the message type
   * @param obj data of the event
   * @param args extra arguments
   */
  public abstract void onEvent(int what, Object obj, Bundle args);

  /** Returns the list of events. */
  public List<Integer> getEvents();

  /** Returns the session id of the consumer. */
  public String getSessionId();
}
