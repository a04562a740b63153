package com.peldera.tatatouch;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

/**
 * Opens the app as a phone would, on the service stand-in, and prints what the screen shows:
 * mvn -q test -Dtest=StartApp [-Dcountry=NAME] picks that country in the picker as a user would.
 */
public class StartApp extends AppTest {

	@Test
	public void start() {
		MainActivity main = startMain().get();
		// Waits until the country list dialog has its items, since start-up fills them in later.
		idleUntil(() -> latestAlert() != null && latestAlert().isShowing() && shadowOf(latestAlert()).getItems() != null);
		System.out.println(describe(main));

		String country = System.getProperty("country");
		if (country != null) {
			pickCountry(country);
			System.out.println(describe(main));
		}
	}
}
