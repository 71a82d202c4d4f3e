package android.support.multidex;

import android.content.Context;

/**
 * Stand-in for the support library's MultiDex: from API 21 on the platform loads every dex file
 * itself, so install has nothing to do, as in the real library.
 */
public final class MultiDex {
    private MultiDex() {
    }

    public static void install(Context context) {
    }
}
