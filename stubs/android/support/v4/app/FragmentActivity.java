/* Stand-in for the Android support library's FragmentActivity (see Fragment.java beside it). */
package android.support.v4.app;

import android.app.Activity;

/**
 * Adds nothing to Activity, unlike the support library's, which offers getSupportFragmentManager.
 */
public class FragmentActivity extends Activity {
}
