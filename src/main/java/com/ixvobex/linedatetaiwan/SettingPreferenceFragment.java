/*
 * Shows the settings loaded from pref_setting and reacts to taps on two of its rows. The birthday
 * row opens DatePickerFragment. The post row starts PostTask on the thread pool, which reads the
 * LINE id, message and game tags from default shared preferences, sends them through
 * InviteMoreConnection, and toasts either a success string or the failure's message on the main
 * thread.
 */
package com.ixvobex.linedatetaiwan;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.seafile.seadroid2.SeafException;
import com.seafile.seadroid2.util.ConcurrentAsyncTask;

import java.util.Collections;
import java.util.TreeSet;

/**
 * The settings screen inside fragment_setting: gender, birthday and height, which
 * InviteMoreConnection sends with a post, the LINE login button, and the LINE id, message and
 * game tags to post.
 */
public class SettingPreferenceFragment extends PreferenceFragment {
    /**
     * Keys shared by the screen's rows and the stored values that PostTask reads; the tests find
     * rows by the same strings.
     */
    private static final String PREF_LINE_ID = "pref_line_id_key";
    private static final String PREF_MESSAGE = "pref_message_key";
    private static final String PREF_GAME_TAGS = "pref_game_tags_key";
    private static final String PREF_POST = "pref_post_key";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_setting);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen screen, Preference preference) {
        // The constant is on the left so that a row without a key gives false instead of a
        // NullPointerException.
        if (DatePickerFragment.PREF_BIRTHDAY.equals(preference.getKey())) {
            new DatePickerFragment().show(getActivity().getFragmentManager(), "DatePickerFragment");
        } else if (PREF_POST.equals(preference.getKey())) {
            // The pool executor keeps this network call from waiting behind other AsyncTasks.
            ConcurrentAsyncTask.execute(new PostTask());
        }
        // Every tap, including the two handled above, still goes to the default handling.
        return super.onPreferenceTreeClick(screen, preference);
    }

    /** Posts the entered LINE id, then toasts the result or the server's refusal. */
    private static class PostTask extends AsyncTask<Void, Void, String> {
        /**
         * The application context rather than the fragment's, so this static task holds no
         * reference to the screen and can still toast after the screen closes.
         */
        private final Context context = InviteMoreApplication.getAppContext();

        @Override
        protected String doInBackground(Void... params) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The TreeSet sorts the tags in string order, so {"5", "3"} is sent as ["3", "5"];
            // note that "10" would come before "3". With nothing saved, the array is empty.
            String[] tags = new TreeSet<>(prefs.getStringSet(PREF_GAME_TAGS,
                    Collections.<String>emptySet())).toArray(new String[0]);
            try {
                boolean posted = new InviteMoreConnection().addNewLineId(prefs.getString(PREF_LINE_ID, ""),
                        "", prefs.getString(PREF_MESSAGE, ""), tags);
                // A false return is reported with the ill-formatted message rather than as an
                // exception.
                return posted ? context.getString(R.string.post_done) : SeafException.illFormatException.getMessage();
            } catch (SeafException e) {
                // A server refusal arrives here, and its message becomes the toast text.
                return e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            Toast.makeText(context, result, Toast.LENGTH_LONG).show();
        }
    }
}
