/*
 * Adapts DisplayController's package-private constructor to a javax.inject Provider, so code in
 * other packages can obtain controllers.
 */
package display;

import android.app.Application;

import com.google.firebase.inappmessaging.display.internal.FiamAnimator;

import java.util.Map;

import javax.inject.Provider;

import messaging.Analytics;
import messaging.InAppFactory;
import messaging.MessageDisplay;
import messaging.NoOpFactory;
import storage.DataStore;

public final class DisplayControllerFactory {
  /** The returned provider builds a new DisplayController from the nine providers on each get(). */
  public static Provider<DisplayController> create(Provider<DataStore> store,
      Provider<Map<String, Provider<InAppMessage>>> layouts, Provider<InAppFactory> imageLoader,
      Provider<NoOpFactory> impressionTimer, Provider<NoOpFactory> dismissTimer,
      Provider<MessageDisplay> window, Provider<Application> application,
      Provider<Analytics> analytics, Provider<FiamAnimator> animator) {
    // Java evaluates arguments left to right, so the nine get() calls run in parameter order.
    // Nothing is cached here, so whether parts are shared depends on the input providers.
    return () -> new DisplayController(store.get(), layouts.get(), imageLoader.get(),
        impressionTimer.get(), dismissTimer.get(), window.get(), application.get(), analytics.get(),
        animator.get());
  }
}
