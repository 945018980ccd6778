/*
 * Declares the four objects that AppComponentImpl draws from outside its own modules: keyed
 * message bindings, a message display, the application and analytics.
 */
package app.di;

import android.app.Application;

import java.util.Map;

import messaging.Analytics;
import display.InAppMessage;
import messaging.MessageDisplay;

import javax.inject.Provider;

public interface AppComponentDependencies {
  Map<String, Provider<InAppMessage>> getBindingsMap();

  MessageDisplay getDisplayFactory();

  Application getApplication();

  Analytics getAnalyticsFactory();
}
