/*
 * Provides the layout inflater an ExpModule holds, read from it on every get.
 */
package modules;

import android.view.LayoutInflater;

import javax.inject.Provider;

public final class LayoutInflaterModule {
  public static Provider<LayoutInflater> provideLayoutInflater(ExpModule module) {
    return () -> module.inflater;
  }
}
