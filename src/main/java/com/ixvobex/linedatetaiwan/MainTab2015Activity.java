package com.ixvobex.linedatetaiwan;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import java.util.Locale;

/**
 * The launcher: three tab buttons over a container that holds the Online, Category or Setting
 * fragment. It also receives the birthday picked in DatePickerFragment.
 */
public class MainTab2015Activity extends AppCompatActivity
        implements DatePickerFragment.DatePickerItemClickListener {
    /**
     * The index in this array is the tab number that showTab takes: 0 is Online, 1 is Category and
     * 2 is Setting.
     */
    private static final int[] TAB_BUTTONS = {R.id.tab_online, R.id.tab_category, R.id.tab_setting};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        for (int i = 0; i < TAB_BUTTONS.length; i++) {
            // This is a final copy of the loop index, so each listener keeps its own tab number.
            final int tab = i;
            findViewById(TAB_BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(tab);
                }
            });
        }
        // The activity opens on Online. Each showTab call builds a new fragment, so a tab always
        // starts fresh.
        showTab(0);
    }

    private void showTab(int tab) {
        // Any tab number other than 0 or 1 shows Setting.
        Fragment fragment = tab == 0 ? new FragmentOnline()
                : tab == 1 ? new FragmentCategory() : new FragmentSetting();
        getSupportFragmentManager().beginTransaction().replace(R.id.tab_container, fragment).commit();
        // The shown tab's button is the one that can't be pressed.
        for (int i = 0; i < TAB_BUTTONS.length; i++) {
            findViewById(TAB_BUTTONS[i]).setEnabled(i != tab);
        }
    }

    /**
     * Stores the birthday as yyyy-MM-dd for the server, and its parts, with the month 0-based, for
     * DatePickerFragment to open on.
     */
    @Override
    public void onDateItemClick(int year, int month, int day) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString(DatePickerFragment.PREF_BIRTHDAY,
                String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
        editor.putInt(DatePickerFragment.PREF_BIRTHDAY_YEAR, year);
        editor.putInt(DatePickerFragment.PREF_BIRTHDAY_MONTH, month);
        editor.putInt(DatePickerFragment.PREF_BIRTHDAY_DAY, day);
        // commit writes synchronously, so the picker finds these values the next time it opens.
        editor.commit();
    }
}
