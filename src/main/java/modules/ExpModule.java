package modules;

import android.view.LayoutInflater;

import display.InAppMessage;
import model.ParticipantsAdapter;

/** The layout config, inflater and message that the card binders are built from. */
public final class ExpModule {
  final InAppMessage config;
  final LayoutInflater inflater;
  final ParticipantsAdapter message;

  public ExpModule(InAppMessage config, LayoutInflater inflater, ParticipantsAdapter message) {
    this.config = config;
    this.inflater = inflater;
    this.message = message;
  }
}
