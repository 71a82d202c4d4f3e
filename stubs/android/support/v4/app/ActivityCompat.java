package android.support.v4.app;

import android.app.Activity;

/** Stand-in for the support library's ActivityCompat, on the platform call. */
public final class ActivityCompat {
    private ActivityCompat() {
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
