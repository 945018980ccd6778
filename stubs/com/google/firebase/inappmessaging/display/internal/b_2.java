// Stand-in for Firebase In-App Messaging display's animator factory: a provider of a new a_2 each get().
package com.google.firebase.inappmessaging.display.internal;

import javax.inject.Provider;

public final class b_2 {
  public static Provider<a_2> a() {
    return a_2::new;
  }
}
