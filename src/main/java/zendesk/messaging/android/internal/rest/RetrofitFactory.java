/*
 * Assembles the Retrofit instance from three providers: a base URL string, the OkHttpClient and
 * the Moshi converter factory. get() resolves them and passes them through provideRetrofit to
 * NetworkFactory.createRetrofit, and provideRetrofit throws NullPointerException if the module
 * returns null.
 */
package zendesk.messaging.android.internal.rest;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;

public final class RetrofitFactory implements Factory<Retrofit> {
  private final NetworkFactory restModule;
  private final Provider<String> baseUrlProvider;
  private final Provider<OkHttpClient> okHttpClientProvider;
  private final Provider<MoshiConverterFactory> converterFactoryProvider;

  public RetrofitFactory(
      NetworkFactory restModule,
      Provider<String> baseUrlProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<MoshiConverterFactory> converterFactoryProvider) {
    this.restModule = restModule;
    this.baseUrlProvider = baseUrlProvider;
    this.okHttpClientProvider = okHttpClientProvider;
    this.converterFactoryProvider = converterFactoryProvider;
  }

  public static RetrofitFactory create(
      NetworkFactory restModule,
      Provider<String> baseUrlProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<MoshiConverterFactory> converterFactoryProvider) {
    return new RetrofitFactory(restModule, baseUrlProvider, okHttpClientProvider, converterFactoryProvider);
  }

  /**
   * Takes values that are already resolved, so it can be called directly without providers; the
   * null check applies here just as it does through get().
   */
  public static Retrofit provideRetrofit(
      NetworkFactory restModule,
      String baseUrl,
      OkHttpClient okHttpClient,
      MoshiConverterFactory converterFactory) {
    return Preconditions.checkNotNullFromProvides(restModule.createRetrofit(baseUrl, okHttpClient, converterFactory));
  }

  @Override
  public Retrofit get() {
    // Java evaluates the arguments left to right, so the URL is fetched first, then the client,
    // then the converter. An exception from one provider stops the later ones from being called.
    return provideRetrofit(
        restModule, baseUrlProvider.get(), okHttpClientProvider.get(), converterFactoryProvider.get());
  }
}
