package com.ixvobex.linedatetaiwan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import server.ReplacementServer;

/** Runs each test against a fresh replacement server holding the posts of stubs/server/posts.json. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    protected final Context context = RuntimeEnvironment.getApplication();
    protected ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        // The server gets the app's own block token and password, so block calls are accepted.
        server = new ReplacementServer(context.getString(R.string.SERVER_BLOCK_TOKEN),
                context.getString(R.string.SERVER_BLOCK_PASSWORD));
        // Every test starts from the same posts; the tests count four.
        server.loadPosts("stubs/server/posts.json");
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Lets background tasks run and the main looper post their results until done holds. */
    protected static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // This allows 10 seconds in 20 ms steps, about 500 rounds at most.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            // Background results arrive as posts to the main looper, and those run only when the
            // test idles it.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs start, then waits until the task that it starts has posted its result, without running it. */
    protected static void startAndWaitForPostedResult(Runnable start) throws InterruptedException {
        // The cast holds for the platform's AsyncTask pool, the one ConcurrentAsyncTask uses.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // The count is taken before start, so only a task finishing after it ends the wait.
        long done = pool.getCompletedTaskCount();
        start.run();
        long end = System.currentTimeMillis() + 10000;
        // The main looper is not idled here, so the task's onPostExecute stays queued.
        while (pool.getCompletedTaskCount() == done) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    protected void networkOff() {
        // A null active network is what Utils.isNetworkOn treats as off.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    /** The card at that position of a card list. */
    protected static View card(ViewGroup list, int position) {
        // The list's first child holds the cards.
        return ((ViewGroup) list.getChildAt(0)).getChildAt(position);
    }

    /** The text of the card's view with that id. */
    protected static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /** The titles of the cards that a card list shows, top first. */
    protected static List<String> cardTitles(ViewGroup list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) list.getChildAt(0)).getChildCount(); i++) {
            titles.add(text(card(list, i), R.id.card_main_inner_simple_title));
        }
        return titles;
    }
}
