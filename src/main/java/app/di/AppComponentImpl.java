/*
 * Assembles a DisplayController from modules and an outside dependencies object. The Builder
 * checks and collects the inputs, the private constructor runs initialize once, and initialize
 * wires every provider into the display factory. Four small nested classes adapt the
 * AppComponentDependencies getters to Provider and reject null results. The other providers come
 * from module and factory methods and are wrapped in DoubleCheck, which creates one instance on
 * the first get() and returns it afterwards. displayer() is the component's only accessor, and it
 * hands back that one shared controller.
 */
package app.di;

import android.app.Application;

import com.bumptech.glide.RequestManager;
import com.google.firebase.inappmessaging.display.internal.FiamAnimator;
import com.google.firebase.inappmessaging.display.internal.FiamAnimator_Factory;

import storage.DataStore;

import java.util.Map;

import display.DisplayController;
import display.DisplayControllerFactory;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import messaging.Analytics;
import messaging.Clock;
import messaging.InAppFactory;
import messaging.InAppFactoryModule;
import display.InAppMessage;
import messaging.MessageDisplay;
import messaging.NoOpFactory;
import messaging.TimeSource;

import modules.ActivityTypeModule;
import modules.AppModule;
import modules.DefaultModule;
import modules.GlideModule;

import javax.inject.Provider;

public final class AppComponentImpl implements AppComponent {
  /**
   * Wrapped in DoubleCheck, so it holds one controller for the life of this component.
   */
  private Provider<DisplayController> displayProvider;

  /**
   * Not cached: each get() calls getApplication() on the dependencies object again. Both the Glide
   * provider and the display factory read it.
   */
  private Provider<Application> applicationProvider;

  private Provider<Map<String, Provider<InAppMessage>>> bindingsProvider;

  /**
   * Built from requestProvider, so it can only be set after that field.
   */
  private Provider<InAppFactory> factoryProvider;

  private Provider<Analytics> analyticsProvider;

  private Provider<DataStore> dataProvider;

  private Provider<RequestManager> requestProvider;

  /**
   * One instance made by Clock.create() and passed into the Glide provider.
   */
  private Provider<TimeSource> timeSourceProvider;

  /**
   * Fed by getDisplayFactory(). The display factory receives it in the slot right after the two
   * empty arguments.
   */
  private Provider<MessageDisplay> windowProvider;

  private Provider<FiamAnimator> animatorProvider;

  /**
   * Private, so instances come only from Builder.build(), which has already checked that appModule
   * and the dependencies object are present.
   */
  private AppComponentImpl(AppModule appModuleParam, DefaultModule defaultModuleParam,
      AppComponentDependencies appComponentDependenciesParam) {

    initialize(appModuleParam, defaultModuleParam, appComponentDependenciesParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Assignment order matters. Each provider must be set before a later factory captures it, or
   * that factory receives null. For example, requestProvider is built from applicationProvider and
   * timeSourceProvider, and displayProvider takes seven earlier fields.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final AppModule appModuleParam, final DefaultModule defaultModuleParam,
      final AppComponentDependencies appComponentDependenciesParam) {

    // dataProvider, the four dependency adapters, timeSourceProvider and animatorProvider read no
    // other field, so their order among themselves is free. Only requestProvider, factoryProvider
    // and displayProvider read fields set above them.
    this.dataProvider = DoubleCheck.provider(ActivityTypeModule.provideDataStore(appModuleParam));
    this.bindingsProvider = new BindingsMapProvider(appComponentDependenciesParam);
    this.applicationProvider = new ApplicationProvider(appComponentDependenciesParam);
    this.timeSourceProvider = DoubleCheck.provider(Clock.create());
    this.requestProvider = DoubleCheck.provider(GlideModule.provideGlide(defaultModuleParam,
            applicationProvider, timeSourceProvider));
    // The factory receives the DoubleCheck-wrapped request provider, so every get() it makes
    // yields the same RequestManager.
    this.factoryProvider = DoubleCheck.provider(InAppFactoryModule.provideInAppFactory(requestProvider));
    this.windowProvider = new EventsProvider(appComponentDependenciesParam);
    this.analyticsProvider = new AnalyticsProvider(appComponentDependenciesParam);
    this.animatorProvider = DoubleCheck.provider(FiamAnimator_Factory.create());
    // The two NoOpFactory.empty() arguments sit between factoryProvider and windowProvider.
    // Argument position decides which dependency each provider fills, so this order must match the
    // factory's parameters.
    this.displayProvider = DoubleCheck.provider(DisplayControllerFactory.create(dataProvider,
            bindingsProvider,
            factoryProvider,
            NoOpFactory.empty(),
            NoOpFactory.empty(),
            windowProvider,
            applicationProvider,
            analyticsProvider,
                animatorProvider));
  }

  /**
   * The first call builds the controller and pulls what it needs through the providers; each later
   * call returns that same object.
   */
  @Override
  public DisplayController displayer() {
    return displayProvider.get();
  }

  /**
   * appModule() and appComponent() must both be called before build(). There is no setter for
   * DefaultModule, so build() creates one.
   */
  public static final class Builder {
    private AppComponentDependencies appComponentDependencies;

    private DefaultModule defaultModule;

    private AppModule appModule;

    private Builder() {
    }


    public AppComponent build() {
      // Throws when appModule() was never called, before any default is created or any object is
      // built.
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      // Fills the field only when it is empty, so calling build() twice reuses the same
      // DefaultModule for both components.
      if (defaultModule == null) {
        this.defaultModule = new DefaultModule();
      }
      Preconditions.checkBuilderRequirement(appComponentDependencies, AppComponentDependencies.class);
      // Each build() returns a new component with its own DoubleCheck caches, even when called
      // again on the same Builder.
      return new AppComponentImpl(appModule, defaultModule, appComponentDependencies);
    }

    public Builder appModule(AppModule appModule) {
      // Null is rejected here with an exception, so the check in build() only catches a setter
      // that was never called.
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder appComponent(AppComponentDependencies appComponentDependencies) {
      this.appComponentDependencies = Preconditions.checkNotNull(appComponentDependencies);
      return this;
    }
  }

  /**
   * Forwards to getAnalyticsFactory() on every get(). A null result throws with the given message
   * instead of reaching the controller.
   */
  private static class AnalyticsProvider implements Provider<Analytics> {
    private final AppComponentDependencies appComponentDependencies;

    AnalyticsProvider(AppComponentDependencies appComponentDependencies) {
      this.appComponentDependencies = appComponentDependencies;
    }

    @Override
    public Analytics get() {
      return Preconditions.checkNotNull(appComponentDependencies.getAnalyticsFactory(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Same pattern for getApplication(); the Glide provider and the display factory both read it
   * through this class.
   */
  private static class ApplicationProvider implements Provider<Application> {
    private final AppComponentDependencies appComponentDependencies;

    ApplicationProvider(AppComponentDependencies appComponentDependencies) {
      this.appComponentDependencies = appComponentDependencies;
    }

    @Override
    public Application get() {
      return Preconditions.checkNotNull(appComponentDependencies.getApplication(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Same pattern for getDisplayFactory(), which supplies windowProvider.
   */
  private static class EventsProvider implements Provider<MessageDisplay> {
    private final AppComponentDependencies appComponentDependencies;

    EventsProvider(AppComponentDependencies appComponentDependencies) {
      this.appComponentDependencies = appComponentDependencies;
    }

    @Override
    public MessageDisplay get() {
      return Preconditions.checkNotNull(appComponentDependencies.getDisplayFactory(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Same pattern for getBindingsMap(); the map is returned just as the dependencies object gives
   * it.
   */
  private static class BindingsMapProvider implements Provider<Map<String, Provider<InAppMessage>>> {
    private final AppComponentDependencies appComponentDependencies;

    BindingsMapProvider(AppComponentDependencies appComponentDependencies) {
      this.appComponentDependencies = appComponentDependencies;
    }

    @Override
    public Map<String, Provider<InAppMessage>> get() {
      return Preconditions.checkNotNull(appComponentDependencies.getBindingsMap(), "Cannot return null from a non-@Nullable component method");
    }
  }
}
