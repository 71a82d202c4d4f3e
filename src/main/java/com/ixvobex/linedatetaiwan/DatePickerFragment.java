/*
 * Shows a birthday date picker and passes the picked date to the host activity, which must
 * implement DatePickerItemClickListener. onAttach casts the activity before the dialog exists, and
 * onDateSet later calls it. The picker starts on the stored birthday or on today minus 18 years.
 * It spans from 100 years before that start year up to today minus 18 years.
 */
package com.ixvobex.linedatetaiwan;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment  implements
        DatePickerDialog.OnDateSetListener{
    /**
     * A nonempty string under this key marks that the year, month and day ints were saved.
     */
    public static final String PREF_BIRTHDAY = "pref_birthday_key";
    public static final String PREF_BIRTHDAY_YEAR = "pref_birthday_year_key";
    public static final String PREF_BIRTHDAY_MONTH = "pref_birthday_month_key";
    public static final String PREF_BIRTHDAY_DAY = "pref_birthday_day_key";
    /**
     * Set in onAttach; onDateSet depends on it.
     */
    DatePickerItemClickListener mListener;
    private static final String DEBUG_TAG = "DatePickerFragment";
    public interface DatePickerItemClickListener{
        void onDateItemClick(int year, int month, int day);
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        try{
            // The host activity receives the picked date
            mListener = (DatePickerItemClickListener) activity;
        }catch (ClassCastException e){
            //The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement DatePickerItemClickListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){

        // Default to today's date 18 years ago, or the stored birthday
        int year, mo, d;
        final Calendar c = Calendar.getInstance();
        // If the current year is Y, the default start and the upper bound are both Y-18, with
        // today's month and day.
        year = c.get(Calendar.YEAR)- 18;
        int max_year = c.get(Calendar.YEAR) - 18;
        mo = c.get(Calendar.MONTH);
        d = c.get(Calendar.DAY_OF_MONTH);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // With no birthday stored, the defaults stay; each getInt also falls back to its default
        // on its own.
        if (sp.getString(PREF_BIRTHDAY, "").length() > 0){
            year = sp.getInt(PREF_BIRTHDAY_YEAR, year);
            mo = sp.getInt(PREF_BIRTHDAY_MONTH, mo);
            d = sp.getInt(PREF_BIRTHDAY_DAY, d);
        }

        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog dialog_date_picker = new DatePickerDialog(getActivity(), this, year, mo, d);
        // The max is today 18 years back, whatever birthday is stored.
        c.set(Calendar.YEAR, max_year);
        // c still holds today's month, day and time of day with the year set to max_year; the
        // extra 1000 ms puts the bound one second past that instant.
        dialog_date_picker.getDatePicker().setMaxDate(c.getTimeInMillis() + 1000);
        // The minimum is 100 years before the start year, with the start month and day; for
        // example, a start year of Y-18 gives Y-118.
        c.set(year - 100, mo, d);
        dialog_date_picker.getDatePicker().setMinDate(c.getTimeInMillis());
        return dialog_date_picker;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Log.d(DEBUG_TAG, "onDateSet");
        // The month is zero-based, as DatePicker reports it, which matches the Calendar.MONTH
        // defaults above.
        mListener.onDateItemClick(year, month, day);
    }
}
