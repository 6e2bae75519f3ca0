/*
 * Supplies ConversationsListCache objects through one shared factory that holds no state; create()
 * always hands out that single factory, while get() builds a new cache on every call.
 */
package zendesk.messaging.android.internal.conversationslistscreen.conversation.cache;

import dagger.internal.Factory;

public final class ConversationListCacheFactory implements Factory<ConversationsListCache> {

  public static ConversationListCacheFactory create() {
    return ConversationCacheHolder.getInstance();
  }

  public static ConversationsListCache newInstance() {
    return new ConversationsListCache();
  }

  @Override
  public ConversationsListCache get() {
    return newInstance();
  }

  /**
   * The JVM initializes this holder class on first access, so INSTANCE is built lazily and exactly
   * once.
   */
  private static final class ConversationCacheHolder {
    private static final ConversationListCacheFactory INSTANCE = new ConversationListCacheFactory();

    static ConversationListCacheFactory getInstance() {
      return INSTANCE;
    }
  }
}
