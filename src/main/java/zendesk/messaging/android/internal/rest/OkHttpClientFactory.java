/*
 * Supplies the OkHttpClient by handing a HeaderFactory, fetched from its provider, to
 * NetworkFactory.createOkHttpClient. A null client makes checkNotNullFromProvides throw
 * NullPointerException.
 */
package zendesk.messaging.android.internal.rest;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class OkHttpClientFactory implements Factory<OkHttpClient> {
  private final NetworkFactory restModule;
  private final Provider<HeaderFactory> interceptorProvider;

  public OkHttpClientFactory(
      NetworkFactory restModule, Provider<HeaderFactory> interceptorProvider) {
    this.restModule = restModule;
    this.interceptorProvider = interceptorProvider;
  }

  public static OkHttpClientFactory create(
      NetworkFactory restModule, Provider<HeaderFactory> interceptorProvider) {
    return new OkHttpClientFactory(restModule, interceptorProvider);
  }

  public static OkHttpClient provideOkHttpClient(
      NetworkFactory restModule, HeaderFactory interceptor) {
    return Preconditions.checkNotNullFromProvides(restModule.createOkHttpClient(interceptor));
  }

  @Override
  public OkHttpClient get() {
    // The interceptor is pulled from its provider on each get() before the client is built, so
    // each client receives whatever instance that provider returns at that moment.
    return provideOkHttpClient(restModule, interceptorProvider.get());
  }
}
