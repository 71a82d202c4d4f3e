package android.support.v4.app;

/**
 * Stand-in for the support library's Fragment (no registry here serves it): the platform Fragment
 * does all the work.
 */
public class Fragment extends android.app.Fragment {
}
