/*
 * Checks that MainTab2015Activity starts on the Online tab with that button disabled, and that the
 * Category and Setting buttons each swap the container's fragment.
 */
package com.ixvobex.linedatetaiwan;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainTab2015ActivityTest extends ServerTestBase {

    @Test
    public void opensOnOnlineAndSwitchesTabs() {
        MainTab2015Activity activity = Robolectric.setupActivity(MainTab2015Activity.class);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.tab_container) instanceof FragmentOnline);
        assertFalse(activity.findViewById(R.id.tab_online).isEnabled());

        activity.findViewById(R.id.tab_category).performClick();
        // commit() only queues the replace; idling the main looper runs it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.tab_container) instanceof FragmentCategory);

        activity.findViewById(R.id.tab_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.tab_container) instanceof FragmentSetting);
        // The Setting fragment's view holds the nested preferences.
        assertNotNull(activity.findViewById(R.id.setting_preferences));
    }
}
