package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the support library's FragmentActivity. The app has none, but Glide tests
 * "context instanceof FragmentActivity", so the class has to exist; AppCompatActivity does not
 * extend it, and Glide takes its platform Activity path.
 */
public class FragmentActivity extends Activity {
}
