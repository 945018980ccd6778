package com.talbeto.bfffriendshiptest;

import androidx.lifecycle.k_2;

public class AppLifecycleListener implements androidx.lifecycle.c_2 {

    private final MyApplication application;

    public AppLifecycleListener(MyApplication application) {
        this.application = application;
    }

    @Override
    public void a(k_2 owner) {
        androidx.lifecycle.b_2.d(this, owner);
    }

    @Override
    public void b(k_2 owner) {
        androidx.lifecycle.b_2.a(this, owner);
    }

    @Override
    public void d(k_2 owner) {
        androidx.lifecycle.b_2.c(this, owner);
    }

    @Override
    public void e(k_2 owner) {
        androidx.lifecycle.b_2.f(this, owner);
    }

    @Override
    public void f(k_2 owner) {
        androidx.lifecycle.b_2.b(this, owner);
    }

    @Override
    public void g(k_2 owner) {
        androidx.lifecycle.b_2.e(this, owner);
        // Only g does more than its b_2 call. It asks for an app-open ad after that call, every
        // time g runs. Both callbacks are empty, so nothing follows a dismissed or failed ad.
        application.showAppOpenAd(new AdManager.AdVideoCallback() {
            @Override
            public void onDismissed() {

            }

            @Override
            public void onFailed() {

            }
        });
    }
}
