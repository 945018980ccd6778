package modules;

import javax.inject.Provider;

import storage.DataStore;

public final class ActivityTypeModule {
  public static Provider<DataStore> provideActivityType(AppModule module) {
    return () -> module.store;
  }
}
