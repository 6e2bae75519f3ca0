/*
 * Hands out HeaderFactory objects through a single factory, held in a lazily loaded holder class,
 * that keeps no state. Each get() builds a new HeaderFactory with no arguments.
 */
package zendesk.messaging.android.internal.rest;

import dagger.internal.Factory;

public final class RequestInterceptorFactory implements Factory<HeaderFactory> {

  public static RequestInterceptorFactory create() {
    // Every create() call returns the same factory instance.
    return RequestInterceptorHolder.getInstance();
  }

  public static HeaderFactory newInstance() {
    return new HeaderFactory();
  }

  @Override
  public HeaderFactory get() {
    return newInstance();
  }

  private static final class RequestInterceptorHolder {
    private static final RequestInterceptorFactory INSTANCE = new RequestInterceptorFactory();

    static RequestInterceptorFactory getInstance() {
      return INSTANCE;
    }
  }
}
