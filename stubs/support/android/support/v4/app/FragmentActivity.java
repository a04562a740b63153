package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the support library's FragmentActivity: a plain Activity whose support fragment
 * manager hands on to the framework's.
 */
public class FragmentActivity extends Activity {

	/**
	 * Makes a new wrapper on every call, where the support library keeps one manager per activity.
	 */
	public FragmentManager getSupportFragmentManager() {
		return new FragmentManager(getFragmentManager());
	}
}
