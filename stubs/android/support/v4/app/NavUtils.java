package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;

/** Stand-in for the support library's NavUtils, on the platform call. */
public final class NavUtils {
    private NavUtils() {
    }

    public static boolean shouldUpRecreateTask(Activity sourceActivity, Intent targetIntent) {
        return sourceActivity.shouldUpRecreateTask(targetIntent);
    }
}
