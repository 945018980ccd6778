/*
 * Hands out the four message binders: the image-only, card, banner and modal variants.
 */
package app.di;

import app.card.AttivitaCardFactory;
import app.card.BannerView;
import app.card.CardRenderer;
import app.card.DiarioCardFactory;

public interface ExpComponent {
  AttivitaCardFactory attivitaCardFactory();

  DiarioCardFactory diarioCardFactory();

  BannerView bannerView();

  CardRenderer cardRenderer();
}
