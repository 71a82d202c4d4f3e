package com.facebook.appevents;

import android.app.Application;

/** Plain stand-in for the Facebook SDK's event logger: no events are sent anywhere. */
public final class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
    }
}
