package com.talbeto.bfffriendshiptest;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public class AppLifecycleListener implements DefaultLifecycleObserver {

    private final MyApplication application;

    public AppLifecycleListener(MyApplication application) {
        this.application = application;
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        // Runs each time the process comes to the foreground and asks for an app-open ad. Both
        // callbacks are empty, so nothing follows a dismissed or failed ad.
        application.showStarter(new AdManager.OpenAdListener() {
            @Override
            public void onDismissed() {

            }

            @Override
            public void onFailed() {

            }
        });
    }
}
