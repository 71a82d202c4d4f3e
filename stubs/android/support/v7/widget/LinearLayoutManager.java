package android.support.v7.widget;

import android.content.Context;
import android.widget.LinearLayout;

/** Stand-in for the support library's LinearLayoutManager: the orientation of a RecyclerView. */
public class LinearLayoutManager {
    public static final int VERTICAL = LinearLayout.VERTICAL;

    int mOrientation = VERTICAL;

    public LinearLayoutManager(Context context) {
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }
}
