package com.google.android.gms.ads;

import android.content.Context;

/** Plain stand-in for AdMob, an ad service that is not rebuilt: nothing to set up. */
public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
    }
}
