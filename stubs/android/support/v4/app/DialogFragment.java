package android.support.v4.app;

/**
 * Stand-in for the support library's DialogFragment: the platform DialogFragment does all the
 * work, so it shows on the platform fragment manager.
 */
public class DialogFragment extends android.app.DialogFragment {
}
