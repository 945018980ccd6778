/*
 * Builds four card view objects from a single ExpModule. initialize first derives the in-app
 * message, layout inflater and participants providers from the module, then passes those same
 * three into four view factories. Each factory is wrapped in DoubleCheck, so every accessor
 * returns one cached instance for the life of the component. The Builder must receive expModule
 * before build().
 */
package app.di;

import android.view.LayoutInflater;

import app.card.AttivitaCardFactory;
import app.card.BannerView;
import app.card.BannerViewFactory;
import app.card.CardRenderer;
import app.card.DiarioCardFactory;
import app.card.DialogViewFactory;
import app.card.ListItemViewFactory;
import app.card.TileViewFactory;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import display.InAppMessage;

import modules.ExpModule;
import modules.InAppMessageModule;
import modules.LayoutInflaterModule;
import modules.ParticipantsProvider;

import model.ParticipantsAdapter;

import javax.inject.Provider;

public final class ExpComponentImpl implements ExpComponent {
  /**
   * This is the only provider here without DoubleCheck, so this class keeps no single participants
   * instance of its own.
   */
  private Provider<ParticipantsAdapter> participantsProvider;

  private Provider<AttivitaCardFactory> attivitaCardFactoryProvider;

  private Provider<LayoutInflater> layoutInflaterProvider;

  private Provider<DiarioCardFactory> diarioCardFactoryProvider;

  private Provider<InAppMessage> inAppMessageProvider;

  private Provider<BannerView> bannerViewProvider;

  private Provider<CardRenderer> cardRendererProvider;

  /**
   * Private, so a component comes only from Builder.build().
   */
  private ExpComponentImpl(ExpModule expModuleParam) {

    initialize(expModuleParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final ExpModule expModuleParam) {

    // The three base providers must be set before the factories below capture them; a factory
    // created earlier would hold null.
    this.inAppMessageProvider = DoubleCheck.provider(InAppMessageModule.provideInAppMessage(expModuleParam));
    this.layoutInflaterProvider = DoubleCheck.provider(LayoutInflaterModule.provideLayoutInflater(expModuleParam));
    this.participantsProvider = ParticipantsProvider.create(expModuleParam);
    // This code pairs accessors with factories, and the pairs do not follow the names:
    // attivitaCardFactory uses ListItemViewFactory, cardRenderer uses TileViewFactory, bannerView
    // uses BannerViewFactory and diarioCardFactory uses DialogViewFactory.
    this.attivitaCardFactoryProvider = DoubleCheck.provider(ListItemViewFactory.create(inAppMessageProvider, layoutInflaterProvider, participantsProvider));
    this.cardRendererProvider = DoubleCheck.provider(TileViewFactory.create(inAppMessageProvider, layoutInflaterProvider, participantsProvider));
    this.bannerViewProvider = DoubleCheck.provider(BannerViewFactory.create(inAppMessageProvider, layoutInflaterProvider, participantsProvider));
    this.diarioCardFactoryProvider = DoubleCheck.provider(DialogViewFactory.create(inAppMessageProvider, layoutInflaterProvider, participantsProvider));
  }

  @Override
  public AttivitaCardFactory attivitaCardFactory() {
    // Built on the first call, then the same object each time.
    return attivitaCardFactoryProvider.get();
  }

  @Override
  public DiarioCardFactory diarioCardFactory() {
    return diarioCardFactoryProvider.get();
  }

  @Override
  public BannerView bannerView() {
    return bannerViewProvider.get();
  }

  @Override
  public CardRenderer cardRenderer () {
    return cardRendererProvider.get();
  }


  public static final class Builder {
    private ExpModule expModule;

    private Builder() {
    }

    public ExpComponent build() {
      // Throws when expModule() was never called. The setter already rejects null, so this check
      // only catches a missing call.
      Preconditions.checkBuilderRequirement(expModule, ExpModule.class);
      return new ExpComponentImpl(expModule);
    }

    public Builder expModule(ExpModule expModule) {
      this.expModule = Preconditions.checkNotNull(expModule);
      return this;
    }
  }
}
