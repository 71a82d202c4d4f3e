/*
 * Exercises the category screens against the replacement server. It covers the Category tab's tag
 * list and the Intent that list starts; the per-tag post list with its gender filter, reload and
 * empty state; the list surviving a network loss after a download; the Up button; and the ad
 * consent dialog with its effect on the banner. Most tests open activity_category directly, with
 * the tag number and title in the Intent as the tag list sends them.
 */
package com.ixvobex.linedatetaiwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.mopub.mobileads.MoPubView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

public class CategoryTest extends ServerTestBase {

    private activity_category openCategory(String tag, String title) {
        Intent intent = new Intent(context, activity_category.class)
                .putExtra(FragmentCategory.ARG_SECTION_NUMBER, tag)
                .putExtra(FragmentCategory.ARG_SECTION_TITLE, title);
        // setup() runs the activity through create, start and resume, so its first download has
        // already been started.
        return Robolectric.buildActivity(activity_category.class, intent).setup().get();
    }

    @Test
    public void categoryTabOpensTheTagsList() {
        MainTab2015Activity main = Robolectric.setupActivity(MainTab2015Activity.class);
        main.findViewById(R.id.tab_category).performClick();
        // The tab switch commits a fragment transaction, which only runs once the main looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup list = main.findViewById(R.id.carddemo_list_base1);
        assertEquals(Arrays.asList(context.getResources().getStringArray(R.array.pref_game_tag_titles)),
                cardTitles(list));

        // The card at index 1 starts tag "2" titled "RPG", so tag numbers are one more than the
        // card position.
        card(list, 1).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(activity_category.class.getName(), started.getComponent().getClassName());
        assertEquals("2", started.getStringExtra(FragmentCategory.ARG_SECTION_NUMBER));
        assertEquals("RPG", started.getStringExtra(FragmentCategory.ARG_SECTION_TITLE));
    }

    @Test
    public void listsOnlyTheTagsPostsAndFiltersByGender() throws Exception {
        activity_category activity = openCategory("4", "Sports");
        assertEquals("Sports", activity.getTitle().toString());
        ViewGroup list = activity.findViewById(R.id.carddemo_list_base1);
        // The posts load on a background thread, so the test polls until both Sports posts appear.
        waitUntil(() -> cardTitles(list).size() == 2);
        assertEquals(Arrays.asList("jason_lee", "mei_tw"), cardTitles(list));

        shadowOf(activity).clickMenuItem(R.id.action_filter);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog filter = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(0, filter.getListView().getCheckedItemPosition());
        // The test expects row 1 to store "0" as the gender option and the list to reload with one
        // post.
        shadowOf(filter).clickOnItem(1);
        assertEquals("0", PreferenceManager.getDefaultSharedPreferences(context)
                .getString(activity_category.PREF_CLIENT_OPTION_GENDER, ""));
        waitUntil(() -> cardTitles(list).size() == 1);
        assertEquals(Collections.singletonList("mei_tw"), cardTitles(list));

        shadowOf(activity).clickMenuItem(R.id.action_filter);
        shadowOf(Looper.getMainLooper()).idle();
        // Reopening the filter shows row 1 checked, so the checked row follows the stored option.
        assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
    }

    @Test
    public void reloadShowsNewPostsAndEmptyTagSaysNoData() throws Exception {
        activity_category activity = openCategory("1", "Puzzle");
        ViewGroup list = activity.findViewById(R.id.carddemo_list_base1);
        waitUntil(() -> cardTitles(list).size() == 1);

        // Blocking the only Puzzle post on the server leaves tag "1" empty for the reload.
        new InviteMoreConnection().setLineIdBlock("mei_tw");
        shadowOf(activity).clickMenuItem(R.id.action_reload);
        TextView empty = activity.findViewById(R.id.error_message);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(context.getString(R.string.no_data_yet), empty.getText().toString());
        assertTrue(cardTitles(list).isEmpty());
    }

    @Test
    public void networkLostAfterTheDownloadStillShowsTheList() throws Exception {
        activity_category activity = openCategory("1", "Puzzle");
        ViewGroup list = activity.findViewById(R.id.carddemo_list_base1);
        waitUntil(() -> cardTitles(list).size() == 1);
        // The reload's download finishes on the pool, but its result is still queued on the main
        // looper; the network is cut before that result runs, and the idle then delivers it.
        startAndWaitForPostedResult(() -> shadowOf(activity).clickMenuItem(R.id.action_reload));
        networkOff();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.progressContainer).getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void upGoesBackToTheTabs() {
        activity_category activity = openCategory("2", "RPG");
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void consentDialogStoresTheChoiceAndReloadsTheBanner() {
        activity_category activity = openCategory("2", "RPG");
        // The consent dialog shows as soon as the screen opens, and no "mopub second" log means
        // the banner has not loaded before a choice is made.
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(consent.isShowing());
        assertTrue(ShadowLog.getLogsForTag("mopub second").isEmpty());

        consent.findViewById(R.id.tv_eu_learn_more).performClick();
        AlertDialog privacy = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(consent, privacy);
        assertEquals(context.getString(R.string.privacy_policy), shadowOf(privacy).getTitle().toString());
        privacy.dismiss();

        // Refusing stores NON_PERSONALIZED, thanks the user, and loads the banner, which logs
        // NO_CONNECTION in the test, with npa set to "1".
        consent.findViewById(R.id.btn_eu_consent_no).performClick();
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(context).getConsentStatus());
        assertEquals(context.getString(R.string.thank_you), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowLog.getLogsForTag("mopub second").get(0).msg.contains("NO_CONNECTION"));
        assertEquals("1", ((MoPubView) activity.findViewById(R.id.adview_second)).getLocalExtras().get("npa"));

        // A second screen shows no new dialog, because the stored choice is reused, and its banner
        // again carries npa "1".
        int shown = ShadowDialog.getShownDialogs().size();
        activity_category again = openCategory("2", "RPG");
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertEquals("1", ((MoPubView) again.findViewById(R.id.adview_second)).getLocalExtras().get("npa"));
    }
}
