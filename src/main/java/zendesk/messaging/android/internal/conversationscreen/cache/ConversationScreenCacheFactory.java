/*
 * Builds ConversationScreenCache objects for Dagger, taking a Moshi from the injected provider
 * each time one is requested.
 */
package zendesk.messaging.android.internal.conversationscreen.cache;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConversationScreenCacheFactory implements Factory<ConversationScreenCache> {
  private final Provider<Moshi> moshiProvider;

  public ConversationScreenCacheFactory(Provider<Moshi> moshiProvider) {
    this.moshiProvider = moshiProvider;
  }

  public static ConversationScreenCacheFactory create(Provider<Moshi> moshiProvider) {
    return new ConversationScreenCacheFactory(moshiProvider);
  }

  public static ConversationScreenCache newInstance(Moshi moshi) {
    return new ConversationScreenCache(moshi);
  }

  @Override
  public ConversationScreenCache get() {
    // Each call fetches Moshi again and constructs a fresh cache, so two get() calls return two
    // distinct ConversationScreenCache objects.
    return newInstance(moshiProvider.get());
  }
}
