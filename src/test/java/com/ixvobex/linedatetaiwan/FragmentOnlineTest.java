/*
 * Checks the Online tab, which MainTab2015Activity shows first, against the four posts the
 * replacement server starts with. It covers card order and content, what tapping a card copies and
 * opens, pull-down reload, and what happens when the server stops or the network goes away.
 */
package com.ixvobex.linedatetaiwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.Period;
import java.util.Arrays;
import java.util.List;

public class FragmentOnlineTest extends ServerTestBase {
    /**
     * The server's starting posts as card titles, top first.
     */
    private static final List<String> POSTS = Arrays.asList("jason_lee", "yuki_chen", "kevin88", "mei_tw");

    /**
     * Waits until all four cards are shown, so every test starts from a loaded list.
     */
    private ViewGroup openOnlineList() throws InterruptedException {
        MainTab2015Activity activity = Robolectric.setupActivity(MainTab2015Activity.class);
        ViewGroup list = activity.findViewById(R.id.carddemo_list_base1);
        waitUntil(() -> cardTitles(list).size() == POSTS.size());
        return list;
    }

    /**
     * Sends one drag with the same timestamps: down at y 5, a move to y 400, and up there, all at
     * x 50, a 395-pixel pull downward.
     */
    private static void pullDown(View view) {
        long now = SystemClock.uptimeMillis();
        for (int[] event : new int[][] {{MotionEvent.ACTION_DOWN, 5}, {MotionEvent.ACTION_MOVE, 400},
                {MotionEvent.ACTION_UP, 400}}) {
            // The arguments are down time, event time, action, x, y and meta state.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, event[0], 50, event[1], 0));
        }
    }

    @Test
    public void showsServerPostsNewestFirstAsCards() throws Exception {
        ViewGroup list = openOnlineList();
        assertEquals(POSTS, cardTitles(list));

        View jason = card(list, 0);
        TextView badge = jason.findViewById(R.id.card_main_inner_country_code);
        // The age is worked out from today, so the check stays true as years pass; a November 1995
        // birthday shows whole years only.
        int age = Period.between(LocalDate.of(1995, 11, 2), LocalDate.now()).getYears();
        assertEquals(age + " yrs", badge.getText().toString());
        assertEquals(R.drawable.text_view_border_boy, shadowOf(badge.getBackground()).getCreatedFromResId());
        assertEquals("Sports", text(jason, R.id.card_main_inner_game_tag_1));
        assertEquals("RPG", text(jason, R.id.card_main_inner_game_tag_2));
        assertEquals(R.mipmap.ic_launcher_boy,
                shadowOf(((ImageView) jason.findViewById(R.id.card_thumbnail_img)).getDrawable())
                        .getCreatedFromResId());

        View yuki = card(list, 1);
        // A post with no age hides the badge and uses the plain launcher icon.
        assertEquals(View.GONE, yuki.findViewById(R.id.card_main_inner_country_code).getVisibility());
        assertEquals(R.mipmap.ic_launcher,
                shadowOf(((ImageView) yuki.findViewById(R.id.card_thumbnail_img)).getDrawable())
                        .getCreatedFromResId());
    }

    @Test
    public void tapCopiesLineIdAndOpensLine() throws Exception {
        ViewGroup list = openOnlineList();
        // The third card, kevin88, is tapped.
        card(list, 2).performClick();

        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("kevin88", clipboard.getText().toString());
        assertEquals("kevin88", ShadowToast.getTextOfLatestToast());
        Intent line = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, line.getAction());
        assertEquals("http://line.me/R/ti/p/~kevin88", line.getDataString());
    }

    @Test
    public void pullDownReloadsTheList() throws Exception {
        ViewGroup list = openOnlineList();
        // Added straight on the server; only a reload can show it, and it should come first.
        new InviteMoreConnection().addNewLineId("new_face", "", "hello", new String[0]);

        pullDown((View) list.getParent());
        waitUntil(() -> cardTitles(list).size() == POSTS.size() + 1);
        assertEquals("new_face", cardTitles(list).get(0));
    }

    @Test
    public void failedDownloadKeepsTheCachedList() throws Exception {
        ViewGroup list = openOnlineList();
        // With the server stopped, the reload fails and the test expects the download_list_fail
        // toast while the four cached cards stay.
        server.stop();

        pullDown((View) list.getParent());
        waitUntil(() -> context.getString(R.string.download_list_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(POSTS, cardTitles(list));
        // Started again so that stopServer in the base class ends a running server.
        server.start();
    }

    @Test
    public void networkLostAfterTheDownloadStillShowsTheNewList() throws Exception {
        ViewGroup list = openOnlineList();
        new InviteMoreConnection().addNewLineId("new_face", "", "hello", new String[0]);
        // As in CategoryTest, the result is held on the main looper until the network is off.
        startAndWaitForPostedResult(() -> pullDown((View) list.getParent()));
        networkOff();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, list.getRootView().findViewById(R.id.progressContainer).getVisibility());
        assertEquals("new_face", cardTitles(list).get(0));
    }

    @Test
    public void noNetworkSaysSo() {
        // The network is cut before the activity exists, so its very first check sees it down.
        networkOff();
        Robolectric.setupActivity(MainTab2015Activity.class);
        assertEquals(context.getString(R.string.network_down), ShadowToast.getTextOfLatestToast());
    }
}
