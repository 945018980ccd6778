package app.di;

import android.app.Application;

import java.util.Map;

import messaging.Analytics;
import messaging.InAppMessage;
import messaging.MessageDisplay;

import providers.Provider;

/**
 * Supplies the four objects AppComponentImpl takes from outside. Each getter's result is rejected
 * if null.
 */
public interface AppComponentDependencies {
  Map<String, Provider<InAppMessage>> getBindingsMap();

  MessageDisplay getDisplayFactory();

  Application getApplication();

  Analytics getAnalyticsFactory();
}
