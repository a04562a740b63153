package android.support.v4.app;

/**
 * Stand-in for the support library's FragmentManager, wrapping the framework's.
 */
public class FragmentManager {

	private final android.app.FragmentManager manager;

	FragmentManager(android.app.FragmentManager manager) {
		this.manager = manager;
	}

	public Fragment findFragmentById(int id) {
		// The framework fragment is cast, so one that is not this Fragment throws
		// ClassCastException.
		return (Fragment) manager.findFragmentById(id);
	}
}
