/*
 * Starts MainActivity and checks that the running Application is the app's singleton, and that the
 * home screen shows the country prompt and a zero notification count.
 */
package com.peldera.tatatouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {

	@Test
	public void appStartsOnTheHomeScreen() {
		MainActivity main = startMain().get();

		assertSame(TMCApplication.getInstance(), RuntimeEnvironment.getApplication());
		assertEquals("Select Country", ((TextView) main.findViewById(R.id.textcon)).getText().toString());
		assertEquals("0", ((TextView) main.findViewById(R.id.txtNotificationsCount)).getText().toString());
	}
}
