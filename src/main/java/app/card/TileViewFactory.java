package app.card;

import android.view.LayoutInflater;

import display.InAppMessage;
import inject.InstanceProvider;
import model.ParticipantsAdapter;

/**
 * Provider that builds a new CardRenderer on every get(); the three providers are queried again on
 * each call, and nothing is cached here.
 */
public final class TileViewFactory implements InstanceProvider {
  private final InstanceProvider<InAppMessage> configProvider;

  private final InstanceProvider<LayoutInflater> inflaterProvider;

  private final InstanceProvider<ParticipantsAdapter> storeProvider;

  public TileViewFactory(
      InstanceProvider<InAppMessage> configProvider,
      InstanceProvider<LayoutInflater> inflaterProvider,
      InstanceProvider<ParticipantsAdapter> storeProvider) {
    this.configProvider = configProvider;
    this.inflaterProvider = inflaterProvider;
    this.storeProvider = storeProvider;
  }

  @Override
  public CardRenderer get() {
    return newInstance(
        configProvider.get(), inflaterProvider.get(), storeProvider.get());
  }

  public static TileViewFactory create(
      InstanceProvider<InAppMessage> configProvider,
      InstanceProvider<LayoutInflater> inflaterProvider,
      InstanceProvider<ParticipantsAdapter> storeProvider) {
    return new TileViewFactory(configProvider, inflaterProvider, storeProvider);
  }

  /**
   * Used by get() and by callers that already hold the three dependencies, so both paths construct
   * CardRenderer the same way.
   */
  public static CardRenderer newInstance(
      InAppMessage config, LayoutInflater inflater, ParticipantsAdapter store) {
    return new CardRenderer(config, inflater, store);
  }
}
