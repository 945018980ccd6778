/*
 * Supplies TimeSource objects, a new one from each get() call.
 */
package messaging;

import javax.inject.Provider;

public final class Clock {
  public static Provider<TimeSource> create() {
    return TimeSource::new;
  }
}
