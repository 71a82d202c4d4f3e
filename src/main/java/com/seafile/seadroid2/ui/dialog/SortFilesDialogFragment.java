/*
 * Builds a single-choice dialog over filter_gender_options. The host activity supplies the row to
 * preselect and receives the row tapped, after which the dialog closes.
 */
package com.seafile.seadroid2.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.ixvobex.linedatetaiwan.R;

/**
 * A single-choice list of the filter options; the host activity gives the checked option and
 * receives the one picked.
 */
public class SortFilesDialogFragment extends DialogFragment {

    public interface SortItemClickListener {
        void onSortFileItemClick(DialogFragment dialog, int position);

        int calculateCheckedListOption();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The host activity must implement the listener, or this cast throws when the dialog is
        // built.
        final SortItemClickListener listener = (SortItemClickListener) getActivity();
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.action_filter)
                .setSingleChoiceItems(R.array.filter_gender_options, listener.calculateCheckedListOption(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the 0-based row. The listener is told before dismiss,
                                // while the fragment is still showing.
                                listener.onSortFileItemClick(SortFilesDialogFragment.this, which);
                                dismiss();
                            }
                        })
                .create();
    }
}
