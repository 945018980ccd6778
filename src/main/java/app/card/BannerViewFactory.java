package app.card;

import android.view.LayoutInflater;

import display.InAppMessage;
import inject.InstanceProvider;
import model.ParticipantsAdapter;

/**
 * Provider that builds a new AdManager on every get(); the three providers are queried again on
 * each call, and nothing is cached here.
 */
public final class BannerViewFactory implements InstanceProvider {
  private final InstanceProvider<InAppMessage> configProvider;

  private final InstanceProvider<LayoutInflater> inflaterProvider;

  private final InstanceProvider<ParticipantsAdapter> storeProvider;

  public BannerViewFactory(
      InstanceProvider<InAppMessage> configProvider,
      InstanceProvider<LayoutInflater> inflaterProvider,
      InstanceProvider<ParticipantsAdapter> storeProvider) {
    this.configProvider = configProvider;
    this.inflaterProvider = inflaterProvider;
    this.storeProvider = storeProvider;
  }

  @Override
  public AdManager get() {
    return newInstance(configProvider.get(), inflaterProvider.get(), storeProvider.get());
  }

  public static BannerViewFactory create(
      InstanceProvider<InAppMessage> configProvider,
      InstanceProvider<LayoutInflater> inflaterProvider,
      InstanceProvider<ParticipantsAdapter> storeProvider) {
    return new BannerViewFactory(configProvider, inflaterProvider, storeProvider);
  }

  /**
   * Used by get() and by callers that already hold the three dependencies, so both paths construct
   * AdManager the same way.
   */
  public static AdManager newInstance(
      InAppMessage config, LayoutInflater inflater, ParticipantsAdapter store) {
    return new AdManager(config, inflater, store);
  }
}
