package zendesk.messaging.android.internal.rest;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;

/**
 * Joins the base URL, HTTP client and Moshi converter into a Retrofit through
 * restModule.createRetrofit.
 */
public final class RetrofitFactory implements Factory<Retrofit> {
  private final NetworkFactory restModule;
  private final Provider<String> baseUrl;
  private final Provider<OkHttpClient> okHttpClient;
  private final Provider<MoshiConverterFactory> converterFactory;

  /**
   * The providers are stored unresolved. Nothing is fetched until get() runs.
   */
  public RetrofitFactory(
      NetworkFactory restModule,
      Provider<String> baseUrl,
      Provider<OkHttpClient> okHttpClient,
      Provider<MoshiConverterFactory> converterFactory) {
    this.restModule = restModule;
    this.baseUrl = baseUrl;
    this.okHttpClient = okHttpClient;
    this.converterFactory = converterFactory;
  }

  public static RetrofitFactory create(
      NetworkFactory restModule,
      Provider<String> baseUrl,
      Provider<OkHttpClient> okHttpClient,
      Provider<MoshiConverterFactory> converterFactory) {
    return new RetrofitFactory(restModule, baseUrl, okHttpClient, converterFactory);
  }

  public static Retrofit provideRetrofit(
      NetworkFactory restModule,
      String baseUrl,
      OkHttpClient okHttpClient,
      MoshiConverterFactory converterFactory) {
    return Preconditions.checkNotNullFromProvides(restModule.createRetrofit(baseUrl, okHttpClient, converterFactory));
  }

  @Override
  public Retrofit get() {
    // Java evaluates arguments left to right, so baseUrl is resolved before the client and the
    // converter. Each call resolves all three again and builds another Retrofit.
    return provideRetrofit(
        restModule, baseUrl.get(), okHttpClient.get(), converterFactory.get());
  }
}
