/*
 * Returns a provider that, on each get, takes the application from its own provider and returns
 * Glide's request manager for it.
 */
package modules;

import android.app.Application;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import javax.inject.Provider;

import messaging.TimeSource;

public final class GlideModule {
  public static Provider<RequestManager> provideGlide(DefaultModule module,
      Provider<Application> application, Provider<TimeSource> timeSource) {
    return () -> Glide.with(application.get());
  }
}
