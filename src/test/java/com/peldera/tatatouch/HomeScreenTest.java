/*
 * Checks the home screen against the local service: the sorted country picker on first start, the
 * picked country saved and its dealers, numbers and models loaded, the alert popup, the
 * notifications screen with clear and return, and the disclaimer and exit prompt. It also covers
 * failures from a stopped service, a stalled one, an unknown saved country and no network.
 */
package com.peldera.tatatouch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeScreenTest extends AppTest {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Calls onKeyDown directly, so only the activity's own back handling is exercised.
	 */
	private static void back(Activity activity) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void firstStartShowsTheSortedCountriesOfTheService() {
		startMain();
		// The country list loads asynchronously, so the test idles until the picker alert has its
		// items.
		idleUntil(() -> latestAlert() != null && shadowOf(latestAlert()).getItems() != null);

		// The countries arrive sorted alphabetically.
		assertArrayEquals(new CharSequence[] {"Bangladesh", "Nepal", "Philippines", "South Africa", "Sri Lanka", "Uruguay"},
				shadowOf(latestAlert()).getItems());
		// with no country picked, no dealers are asked for
		assertFalse(ShadowToast.showedToast("Please Select Country."));
	}

	@Test
	public void pickedCountryIsSavedLoadedAndRestored() {
		MainActivity main = startMain().get();
		pickCountry("South Africa");

		assertEquals("South Africa", text(main, R.id.textcon));
		assertEquals(3, VehicleData.dealerNames.length);
		assertEquals("Johannesburg Motors", VehicleData.dealerNames[0]);
		assertEquals("+27800555999", VehicleData.emergencyNumber);
		assertArrayEquals(new String[] {"Bolt", "Indica", "Xenon", "Super Ace"}, VehicleData.availableModels);
		// Picking the country leaves one notification counted on the badge.
		assertEquals("1", text(main, R.id.txtNotificationsCount));

		// A new MainActivity reads the saved country back, so the choice outlives the screen that
		// made it.
		MainActivity restarted = startMain().get();
		assertEquals("South Africa", text(restarted, R.id.textcon));
		assertEquals("South Africa", MainActivity.selectedCountry);
	}

	@Test
	public void alertPopupShowsTheMessageAndCloses() {
		startMain();
		Dialog popup = pickCountry("Sri Lanka");

		assertEquals("New Zest in showrooms", ((TextView) popup.findViewById(R.id.txtMessage)).getText().toString());
		popup.findViewById(R.id.imageclose).performClick();
		assertFalse(popup.isShowing());
	}

	@Test
	public void notificationsScreenListsClearsAndReturns() {
		MainActivity main = startMain().get();
		pickCountry("Nepal");
		// The texts are replaced after loading, so the list shows exactly these two.
		Notifications.notificationTexts = new String[] {"Road safety week", "Free brake check at every dealer"};

		main.findViewById(R.id.imgNotifications).performClick();
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(Notifications.class.getName(), opened.getComponent().getClassName());
		Notifications screen = Robolectric.buildActivity(Notifications.class, opened).setup().get();
		ListView list = screen.findViewById(R.id.lstNotifications);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Free brake check at every dealer", list.getAdapter().getItem(1));

		screen.findViewById(R.id.btnClear).performClick();
		// Clear empties the shown list and the stored texts, so a fresh home screen counts 0.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("0", text(startMain().get(), R.id.txtNotificationsCount));

		screen.findViewById(R.id.imgNLHome).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// Built without an intent, yet back must still finish it and start MainActivity.
		Notifications again = Robolectric.buildActivity(Notifications.class).setup().get();
		back(again);
		assertTrue(again.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void disclaimerOpensAndClosesAndBackAsksToExit() {
		MainActivity main = startMain().get();
		main.findViewById(R.id.txtDisclaimer).performClick();
		Dialog disclaimer = ShadowDialog.getLatestDialog();
		assertTrue(disclaimer.isShowing());
		disclaimer.findViewById(R.id.btnOk).performClick();
		assertFalse(disclaimer.isShowing());

		back(main);
		assertEquals("Do you want to exit application?", shadowOf(latestAlert()).getMessage().toString());
		latestAlert().getButton(Dialog.BUTTON_POSITIVE).performClick();
		// The exit completes only after the main looper runs, so the test waits for the finishing
		// state.
		idleUntil(main::isFinishing);
	}

	@Test
	public void serviceDownShowsUnableToFetch() {
		service.stop();
		startMain();
		idleUntil(() -> latestToast() != null && latestToast().startsWith("Unable to fetch Country List"));
	}

	@Test
	public void stalledServiceTimesOut() throws Exception {
		// a service that takes the connection and never answers
		try (ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// The URL points at a socket that takes the connection but never replies, so the
			// request can end only by timing out. The try block keeps the socket open until the
			// slow-connection toast appears.
			ApiConfig.baseUrl = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + stalled.getLocalPort() + "/app/rest/";
			startMain();
			idleUntil(() -> "Unable to fetch Country List due to Slow Internet Connection".equals(latestToast()));
		}
	}

	@Test
	public void unknownCountryAsksToSelectOne() {
		// MyPrefs under key None holds the saved country. A name missing from the country list
		// leaves the dealers unloaded and brings up the prompt to select a country.
		RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", 0).edit().putString("None", "Atlantis").commit();
		MainActivity main = startMain().get();
		idleUntil(() -> "Please Select Country.".equals(latestToast()));
		assertEquals("Atlantis", text(main, R.id.textcon));
		assertFalse(VehicleData.dealersLoaded);
	}

	@Test
	public void noNetworkAsksToCheckTheConnection() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network reports no connection. Both the start and the country icon then
		// refuse, and the country list stays null.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		MainActivity main = startMain().get();
		assertEquals("Please check your internet connection !", latestToast());

		main.findViewById(R.id.imgcntry).performClick();
		assertEquals("Please check your internet connection !", latestToast());
		assertEquals(null, VehicleData.countries);
	}
}
