/*
 * Bundles the nine parts of the in-app message display in final public fields that are set once
 * and never reassigned. The constructor is package-private, so code outside the display package
 * gets instances through DisplayControllerFactory. layouts maps a string key to a provider of
 * layout settings.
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

/** Holds what the in-app message display is wired from. */
public class DisplayController {
  public final DataStore store;
  public final Map<String, Provider<InAppMessage>> layouts;
  public final InAppFactory imageLoader;
  public final NoOpFactory impressionTimer;
  public final NoOpFactory dismissTimer;
  public final MessageDisplay window;
  public final Application application;
  public final Analytics analytics;
  public final FiamAnimator animator;

  /**
   * impressionTimer and dismissTimer share the NoOpFactory type, so swapping them still compiles;
   * only the argument order tells them apart.
   */
  DisplayController(DataStore store, Map<String, Provider<InAppMessage>> layouts,
      InAppFactory imageLoader, NoOpFactory impressionTimer, NoOpFactory dismissTimer,
      MessageDisplay window, Application application, Analytics analytics, FiamAnimator animator) {
    this.store = store;
    this.layouts = layouts;
    this.imageLoader = imageLoader;
    this.impressionTimer = impressionTimer;
    this.dismissTimer = dismissTimer;
    this.window = window;
    this.application = application;
    this.analytics = analytics;
    this.animator = animator;
  }
}
