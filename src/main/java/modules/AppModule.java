/*
 * Carries the data store, set once at construction, that providers hand out.
 */
package modules;

import storage.DataStore;

public final class AppModule {
  final DataStore store;

  public AppModule(DataStore store) {
    this.store = store;
  }
}
