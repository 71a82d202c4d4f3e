package com.facebook;

import android.content.Context;

/** Plain stand-in for the Facebook SDK, a sign-in service that is not rebuilt: nothing to set up. */
public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void sdkInitialize(Context applicationContext) {
    }
}
