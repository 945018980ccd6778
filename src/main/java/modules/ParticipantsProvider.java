/*
 * Provides the message an ExpModule holds, read from it on every get.
 */
package modules;

import javax.inject.Provider;

import model.ParticipantsAdapter;

public final class ParticipantsProvider {
  public static Provider<ParticipantsAdapter> create(ExpModule module) {
    return () -> module.message;
  }
}
