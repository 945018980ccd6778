package messaging;

import javax.inject.Provider;

/** A timer slot of the display controller; each get() of empty() gives a new one. */
public final class NoOpFactory {
  public static Provider<NoOpFactory> empty() {
    return NoOpFactory::new;
  }
}
