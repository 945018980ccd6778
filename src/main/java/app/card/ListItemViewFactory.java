package app.card;

import android.view.LayoutInflater;

import display.InAppMessage;
import javax.inject.Provider;
import model.ParticipantsAdapter;

/**
 * Provider that builds a new AttivitaCardFactory on every get(); the three providers are queried
 * again on each call, and nothing is cached here.
 */
public final class ListItemViewFactory implements Provider {
  private final Provider<InAppMessage> configProvider;

  private final Provider<LayoutInflater> inflaterProvider;

  private final Provider<ParticipantsAdapter> storeProvider;

  public ListItemViewFactory(
      Provider<InAppMessage> configProvider,
      Provider<LayoutInflater> inflaterProvider,
      Provider<ParticipantsAdapter> storeProvider) {
    this.configProvider = configProvider;
    this.inflaterProvider = inflaterProvider;
    this.storeProvider = storeProvider;
  }

  @Override
  public AttivitaCardFactory get() {
    return newInstance(configProvider.get(), inflaterProvider.get(), storeProvider.get());
  }

  public static ListItemViewFactory create(
      Provider<InAppMessage> configProvider,
      Provider<LayoutInflater> inflaterProvider,
      Provider<ParticipantsAdapter> storeProvider) {
    return new ListItemViewFactory(configProvider, inflaterProvider, storeProvider);
  }

  /**
   * Used by get() and by callers that already hold the three dependencies, so both paths construct
   * AttivitaCardFactory the same way.
   */
  public static AttivitaCardFactory newInstance(
      InAppMessage config, LayoutInflater inflater, ParticipantsAdapter store) {
    return new AttivitaCardFactory(config, inflater, store);
  }
}
