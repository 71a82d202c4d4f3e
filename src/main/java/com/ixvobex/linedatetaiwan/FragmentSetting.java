/*
 * Settings screen that only inflates the fragment_setting layout and returns it, with no other
 * setup or state.
 */
package com.ixvobex.linedatetaiwan;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FragmentSetting extends Fragment{
    /**
     * Fragment argument representing the section number for a fragment.
     */
    public static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Fragment setting
     */
    private Fragment mFragment;

    /**
     * The view inflate
     */
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; passing true would add it a second time.
        rootView = inflater.inflate(R.layout.fragment_setting,
                container, false);

        return rootView;
    }
}
