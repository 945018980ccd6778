/*
 * Provides the layout config an ExpModule holds, read from it on every get.
 */
package modules;

import javax.inject.Provider;

import display.InAppMessage;

public final class InAppMessageModule {
  public static Provider<InAppMessage> provideInAppMessage(ExpModule module) {
    return () -> module.config;
  }
}
