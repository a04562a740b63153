/*
 * Declares an empty fragment activity with no behaviour of its own.
 */
package com.peldera.tatatouch;

import android.support.v4.app.FragmentActivity;

public class DealerLocatorNewActivity extends FragmentActivity {

}
