package android.support.v4.app;

import android.content.Context;
import android.content.Intent;

/** Stand-in for the support library's TaskStackBuilder, on the platform TaskStackBuilder. */
public final class TaskStackBuilder {
    private final android.app.TaskStackBuilder mBuilder;

    private TaskStackBuilder(Context context) {
        mBuilder = android.app.TaskStackBuilder.create(context);
    }

    public static TaskStackBuilder create(Context context) {
        return new TaskStackBuilder(context);
    }

    public TaskStackBuilder addNextIntentWithParentStack(Intent nextIntent) {
        // Parents come only from parentActivityName; the support class also reads
        // android.support.PARENT_ACTIVITY meta-data.
        mBuilder.addNextIntentWithParentStack(nextIntent);
        return this;
    }

    public void startActivities() {
        mBuilder.startActivities();
    }
}
