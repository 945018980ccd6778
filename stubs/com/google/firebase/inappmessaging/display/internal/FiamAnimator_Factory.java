// Stand-in for Firebase In-App Messaging display's animator factory: a provider of a new FiamAnimator each get().
package com.google.firebase.inappmessaging.display.internal;

import javax.inject.Provider;

public final class FiamAnimator_Factory {
  public static Provider<FiamAnimator> create() {
    return FiamAnimator::new;
  }
}
