/*
 * Builds MoshiStorageAdapter objects for Dagger from an injected Moshi provider, creating one new
 * adapter per get() call.
 */
package zendesk.messaging.android.internal.conversationslistscreen.conversation.cache;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConversationListStoreFactory implements Factory<MoshiStorageAdapter> {
  private final Provider<Moshi> moshiProvider;

  public ConversationListStoreFactory(Provider<Moshi> moshiProvider) {
    this.moshiProvider = moshiProvider;
  }

  public static ConversationListStoreFactory create(Provider<Moshi> moshiProvider) {
    return new ConversationListStoreFactory(moshiProvider);
  }

  public static MoshiStorageAdapter newInstance(Moshi moshi) {
    return new MoshiStorageAdapter(moshi);
  }

  @Override
  public MoshiStorageAdapter get() {
    // Moshi is resolved at call time, not in the constructor, so whether adapters share one Moshi
    // depends on what the provider returns.
    return newInstance(moshiProvider.get());
  }
}
