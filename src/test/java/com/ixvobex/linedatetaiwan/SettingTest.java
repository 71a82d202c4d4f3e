/*
 * Drives the Setting tab as a user would. It covers the birthday picker, the stored birthday and
 * the picker's eighteen-year limit, and posting a LINE id, checked first through the toast and
 * then on the Online tab. Before each test, openSettingTab opens the tab and finds the preferences
 * fragment through FragmentSetting's child fragment manager.
 */
package com.ixvobex.linedatetaiwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.Period;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;

public class SettingTest extends ServerTestBase {
    private MainTab2015Activity activity;
    private PreferenceFragment settings;

    @Before
    public void openSettingTab() {
        activity = Robolectric.setupActivity(MainTab2015Activity.class);
        activity.findViewById(R.id.tab_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The preferences live in a child fragment of the tab's fragment, not in the activity's
        // manager.
        settings = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.tab_container)
                .getChildFragmentManager().findFragmentById(R.id.setting_preferences);
    }

    /** Taps the preference's row, as a user would. */
    private void tap(String key) {
        // Clicking a row of the list goes through onPreferenceTreeClick, as a real tap does.
        ListView list = settings.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
                // Every row whose key matches is clicked, so keys are expected to be unique.
                list.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DatePickerDialog openBirthday() {
        tap(DatePickerFragment.PREF_BIRTHDAY);
        return (DatePickerDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void pickedBirthdayIsStoredAndShownNextTime() {
        DatePickerDialog picker = openBirthday();
        // The month is 0-based: 4 is May, stored as "1990-05-20" with month int 4.
        picker.updateDate(1990, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        assertEquals("1990-05-20", prefs.getString(DatePickerFragment.PREF_BIRTHDAY, ""));
        assertEquals(4, prefs.getInt(DatePickerFragment.PREF_BIRTHDAY_MONTH, -1));
        // A reopened picker must start on the stored date.
        DatePickerDialog again = openBirthday();
        assertEquals(Arrays.asList(1990, 4, 20), Arrays.asList(again.getDatePicker().getYear(),
                again.getDatePicker().getMonth(), again.getDatePicker().getDayOfMonth()));
    }

    @Test
    public void storedBirthdayLaterInTheYearKeepsTheEighteenYearLimit() {
        // A stored 31 December birthday must not push the picker's latest date past today minus
        // eighteen years; the 1000 ms covers time passing between the two calls.
        activity.onDateItemClick(1990, 11, 31);
        DatePickerDialog picker = openBirthday();
        Calendar limit = Calendar.getInstance();
        limit.add(Calendar.YEAR, -18);
        assertTrue(picker.getDatePicker().getMaxDate() <= limit.getTimeInMillis() + 1000);
    }

    private void post(String lineId, String message) throws InterruptedException {
        ((EditTextPreference) settings.findPreference("pref_line_id_key")).setText(lineId);
        ((EditTextPreference) settings.findPreference("pref_message_key")).setText(message);
        ((MultiSelectListPreference) settings.findPreference("pref_game_tags_key"))
                .setValues(new HashSet<>(Arrays.asList("5", "3")));
        // Cleared so the wait below sees this post's toast and not an older one.
        ShadowToast.reset();
        tap("pref_post_key");
        // PostTask runs on the pool; waitUntil idles the looper until its toast appears.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void postedLineIdShowsOnTheOnlineTab() throws Exception {
        // 15 January 2001, with month 0, plus height 172, are stored before posting.
        activity.onDateItemClick(2001, 0, 15);
        ((EditTextPreference) settings.findPreference(InviteMoreConnection.PREF_HEIGHT)).setText("172");
        post("my_line", "Strategy anyone?");
        assertEquals(context.getString(R.string.post_done), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.tab_online).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup list = activity.findViewById(R.id.carddemo_list_base1);
        // Five cards: the four starting posts plus this one, newest first.
        waitUntil(() -> cardTitles(list).size() == 5);
        View card = card(list, 0);
        assertEquals("my_line", cardTitles(list).get(0));
        int age = Period.between(LocalDate.of(2001, 1, 15), LocalDate.now()).getYears();
        assertEquals(age + " yrs", text(card, R.id.card_main_inner_country_code));
        // Tags "5" and "3" go out sorted, and the test expects them shown as Shooter, then
        // Strategy.
        assertEquals("Shooter", text(card, R.id.card_main_inner_game_tag_1));
        assertEquals("Strategy", text(card, R.id.card_main_inner_game_tag_2));
    }

    @Test
    public void refusedWordIsToasted() throws Exception {
        // The server refuses the message, and the toast shows the app's adult-word string.
        post("my_line", "nude photos");
        assertEquals(context.getString(R.string.share_message_blocked_adult), ShadowToast.getTextOfLatestToast());
    }
}
