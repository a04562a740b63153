package android.support.v4.app;

/**
 * Stand-in for the support library's Fragment: the framework's Fragment, so a layout's fragment
 * tag inflates it.
 */
public class Fragment extends android.app.Fragment {
}
