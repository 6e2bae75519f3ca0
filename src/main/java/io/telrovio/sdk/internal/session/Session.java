/*
 * Joins the public session model with event consumption, adding stop, bundle publishing, recording
 * state and start time.
 */
package io.telrovio.sdk.internal.session;

import io.telrovio.sdk.internal.consumer.EventConsumer;

public interface Session extends io.telrovio.sdk.model.Session, EventConsumer {
    public void stop();

    public void publishBundle(boolean isFinal);

    public boolean isRecording();

    long getStartTime();

    void startRecording();
}
