/*
 * Builds a new InAppFactory on each get(), wrapping whatever the RequestManager provider returns
 * at that moment.
 */
package messaging;

import com.bumptech.glide.RequestManager;

import javax.inject.Provider;

public final class InAppFactoryModule {
  public static Provider<InAppFactory> provideInAppFactory(Provider<RequestManager> requests) {
    return () -> new InAppFactory(requests.get());
  }
}
