/*
 * Supplies the Moshi-backed Retrofit converter factory by delegating to
 * NetworkFactory.createMoshiConverterFactory, with the Moshi drawn from an injected provider.
 * get() resolves the Moshi and passes it, with the stored module, to provideConverterFactory.
 */
package zendesk.messaging.android.internal.rest;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.converter.moshi.MoshiConverterFactory;

public final class ConverterFactoryProvider implements Factory<MoshiConverterFactory> {
  private final NetworkFactory restModule;
  private final Provider<Moshi> moshiProvider;

  public ConverterFactoryProvider(NetworkFactory restModule, Provider<Moshi> moshiProvider) {
    this.restModule = restModule;
    this.moshiProvider = moshiProvider;
  }

  public static ConverterFactoryProvider create(
      NetworkFactory restModule, Provider<Moshi> moshiProvider) {
    return new ConverterFactoryProvider(restModule, moshiProvider);
  }

  /**
   * If createMoshiConverterFactory returns null, checkNotNullFromProvides throws
   * NullPointerException rather than passing null on.
   */
  public static MoshiConverterFactory provideConverterFactory(
      NetworkFactory restModule, Moshi moshi) {
    // The converter from restModule goes through Preconditions.checkNotNullFromProvides before it
    // is returned.
    return Preconditions.checkNotNullFromProvides(restModule.createMoshiConverterFactory(moshi));
  }

  @Override
  public MoshiConverterFactory get() {
    // moshiProvider is read on every call, while restModule is fixed at construction and reused by
    // each call.
    return provideConverterFactory(restModule, moshiProvider.get());
  }
}
