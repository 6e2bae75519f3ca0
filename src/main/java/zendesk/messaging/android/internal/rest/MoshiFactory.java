/*
 * Produces Moshi instances for Dagger by calling NetworkFactory.createMoshi on the stored module,
 * with no other dependencies.
 */
package zendesk.messaging.android.internal.rest;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MoshiFactory implements Factory<Moshi> {
  private final NetworkFactory restModule;

  public MoshiFactory(NetworkFactory restModule) {
    this.restModule = restModule;
  }

  public static MoshiFactory create(NetworkFactory restModule) {
    return new MoshiFactory(restModule);
  }

  public static Moshi provideMoshi(NetworkFactory restModule) {
    // checkNotNullFromProvides throws NullPointerException if createMoshi returns null.
    return Preconditions.checkNotNullFromProvides(restModule.createMoshi());
  }

  @Override
  public Moshi get() {
    return provideMoshi(restModule);
  }
}
