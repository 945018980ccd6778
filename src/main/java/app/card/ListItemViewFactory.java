/*
 * Provider that creates a fresh AttivitaCardFactory per get() call, resolving the config, inflater
 * and message providers anew each time in constructor argument order. create() only wraps the
 * three providers, while newInstance() takes already-resolved dependencies, so injected and manual
 * construction end up calling the same constructor.
 */
package app.card;

import android.view.LayoutInflater;

import display.InAppMessage;
import javax.inject.Provider;
import model.ParticipantsAdapter;

public final class ListItemViewFactory implements Provider {
  private final Provider<InAppMessage> configProvider;

  private final Provider<LayoutInflater> inflaterProvider;

  private final Provider<ParticipantsAdapter> messageProvider;

  public ListItemViewFactory(
      Provider<InAppMessage> configProvider,
      Provider<LayoutInflater> inflaterProvider,
      Provider<ParticipantsAdapter> messageProvider) {
    this.configProvider = configProvider;
    this.inflaterProvider = inflaterProvider;
    this.messageProvider = messageProvider;
  }

  /**
   * No instance is kept between calls, so two get() calls yield two distinct AttivitaCardFactory
   * objects.
   */
  @Override
  public AttivitaCardFactory get() {
    return newInstance(configProvider.get(), inflaterProvider.get(), messageProvider.get());
  }

  public static ListItemViewFactory create(
      Provider<InAppMessage> configProvider,
      Provider<LayoutInflater> inflaterProvider,
      Provider<ParticipantsAdapter> messageProvider) {
    return new ListItemViewFactory(configProvider, inflaterProvider, messageProvider);
  }

  public static AttivitaCardFactory newInstance(
      InAppMessage config, LayoutInflater inflater, ParticipantsAdapter message) {
    return new AttivitaCardFactory(config, inflater, message);
  }
}
