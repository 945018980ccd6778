/*
 * Exposes the data store held by an AppModule through a provider.
 */
package modules;

import javax.inject.Provider;

import storage.DataStore;

public final class ActivityTypeModule {
  public static Provider<DataStore> provideDataStore(AppModule module) {
    return () -> module.store;
  }
}
