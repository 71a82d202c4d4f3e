/*
 * Sets up app-wide services at process start: it keeps the application context in a static field,
 * starts the Facebook SDK and its app-event logging, starts AdMob with the app ID from resources,
 * and records whether the package is debuggable. attachBaseContext runs before onCreate and
 * installs MultiDex.
 */
package com.ixvobex.linedatetaiwan;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDex;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.MobileAds;

public class InviteMoreApplication extends Application {
    /**
     * Stays false until onCreate reads the package flags, and also stays false if the package
     * lookup fails.
     */
    private boolean DEBUGGABLE = false;

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before any SDK starts; getAppContext returns null until this line has run.
        context = getApplicationContext();

        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        /**
         * AdMob init
         */
        MobileAds.initialize(this, getString(R.string.AdMob_app_ID));

        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            // True only when the FLAG_DEBUGGABLE bit is set in the application's flags.
            DEBUGGABLE = (0 != (info.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (PackageManager.NameNotFoundException e) {

        }

    }

    public static Context getAppContext() {
        return InviteMoreApplication.context;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // MultiDex must be installed in attachBaseContext, before any class in a secondary dex
        // is loaded.
        MultiDex.install(this);


    }
}
