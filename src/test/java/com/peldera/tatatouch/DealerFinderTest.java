/*
 * Drives the dealer finder, opened from the Locate Dealer tile of a home screen set to Nepal, with
 * the GPS provider, its last fix, the permissions and the network set through Robolectric shadows.
 * Helpers open the screen, read its map fragment and take the next started intent while skipping
 * permission-request intents. The tests cover the nearest dealer's markers and text, calling
 * through the permission prompt, routing from the fix to a dealer, refusals without a fix or a
 * network, and the end of location updates when the screen is destroyed.
 */
package com.peldera.tatatouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class DealerFinderTest extends AppTest {

	/**
	 * One grant result for the single permission passed to each onRequestPermissionsResult call.
	 */
	private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED};

	/**
	 * Set by openFinder so the lifecycle test can take this same instance through pause, stop and
	 * destroy.
	 */
	private ActivityController<DealerFinderActivity> finderScreen;

	/**
	 * The application's location manager, whose shadow holds the provider state and last fixes for
	 * the tests.
	 */
	private static LocationManager locations() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * With 28.20 and 83.97 the route's saddr reads 28.2,83.97, because the doubles print without a
	 * trailing zero.
	 */
	private static void setFix(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		shadowOf(locations()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** Opens the finder from Locate Dealer in Nepal, with location permission and the given fix. */
	private DealerFinderActivity openFinder(boolean gpsOn, double latitude, double longitude) {
		// Location is granted before the screen opens, so no location explanation alert is shown;
		// locationGrantedFromThePromptFindsTheNearestDealer covers the case without it.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
		// With GPS off no fix is set, so the finder has no position to place a user marker or pick
		// a nearest dealer.
		if (gpsOn) {
			setFix(latitude, longitude);
		}
		return openFinder();
	}

	/**
	 * Touches neither permissions nor provider state, so the caller must set them first. homeIn
	 * waits for Nepal's data before the tile is clicked.
	 */
	private DealerFinderActivity openFinder() {
		MainActivity main = homeIn("Nepal");
		main.findViewById(R.id.relativeLayout2).performClick();
		finderScreen = openedController(main, DealerFinderActivity.class);
		return finderScreen.get();
	}

	/**
	 * Returns the map of the fragment laid out as R.id.map, whose markers and marker click
	 * listener the tests read.
	 */
	static GoogleMap map(DealerFinderActivity finder) {
		return ((SupportMapFragment) finder.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	/**
	 * Idles the main looper first so posted work has started its intents. It then recurses past
	 * each permission-request intent and returns null once none is left.
	 */
	private static Intent next(android.app.Activity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// a permission request is started as an activity too
		return intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()) ? next(activity) : intent;
	}

	@Test
	public void nearestDealerIsShownCalledAndRouted() {
		DealerFinderActivity finder = openFinder(true, 28.20, 83.97);

		// Three markers: the two dealers plus the user at index 2, titled You. With GPS off only
		// the two dealers remain.
		assertEquals(3, map(finder).markers.size());
		assertEquals("You", map(finder).markers.get(2).getTitle());
		assertEquals("Lakeside, Pokhara", ((TextView) finder.findViewById(R.id.txtNearestDealer)).getText().toString());

		// Without CALL_PHONE the call first shows an explanation alert. Its positive button leads
		// to the request, and the test grants the permission and then delivers the result by hand
		// with code 12.
		finder.findViewById(R.id.txtCall).performClick();
		assertEquals("Please enable calling from app", shadowOf(latestAlert()).getMessage().toString());
		latestAlert().getButton(Dialog.BUTTON_POSITIVE).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		finder.onRequestPermissionsResult(12, new String[] {Manifest.permission.CALL_PHONE}, GRANTED);
		Intent call = next(finder);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+97761460202", call.getData().toString());

		finder.findViewById(R.id.btn_find).performClick();
		Intent route = next(finder);
		// The route runs from the fix to the nearest dealer as saddr and daddr coordinates, and is
		// aimed at the maps app package.
		assertEquals("http://maps.google.com/maps?saddr=28.2,83.97&daddr=28.2096,83.9856", route.getData().toString());
		assertEquals("com.google.android.apps.maps", route.getComponent().getPackageName());
	}

	@Test
	public void markerOpensTheDealerDialogWithCallAndRoute() {
		DealerFinderActivity finder = openFinder(true, 28.20, 83.97);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		Marker kathmandu = map(finder).markers.get(0);
		// The listener is invoked directly with the first marker, the Kathmandu dealer, instead of
		// a tap on the map.
		map(finder).markerClickListener.onMarkerClick(kathmandu);

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("+97714250101", ((TextView) dialog.findViewById(R.id.txtCDPhoneValue)).getText().toString());
		assertEquals("service.kathmandu@dealers.example", ((TextView) dialog.findViewById(R.id.txtCDEmailValue)).getText().toString());
		dialog.findViewById(R.id.imgCDCallDealer).performClick();
		assertEquals("tel:+97714250101", next(finder).getData().toString());

		// The dialog's positive button routes to this marker's dealer rather than to the nearest
		// one.
		dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
		assertEquals("http://maps.google.com/maps?saddr=28.2,83.97&daddr=27.6939,85.3157", next(finder).getData().toString());
	}

	@Test
	public void markerCallAfterThePromptDialsThatDealer() {
		DealerFinderActivity finder = openFinder(true, 28.20, 83.97);
		// Call permission is not granted here, so the dialog's call goes through the same prompt
		// and code 12 as the nearest-dealer call, yet still dials the marker's dealer.
		map(finder).markerClickListener.onMarkerClick(map(finder).markers.get(0));
		ShadowDialog.getLatestDialog().findViewById(R.id.imgCDCallDealer).performClick();
		assertEquals("Please enable calling from app", shadowOf(latestAlert()).getMessage().toString());
		latestAlert().getButton(Dialog.BUTTON_POSITIVE).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		finder.onRequestPermissionsResult(12, new String[] {Manifest.permission.CALL_PHONE}, GRANTED);
		assertEquals("tel:+97714250101", next(finder).getData().toString());
	}

	@Test
	public void refusalsWithoutAFixOrANetwork() {
		// GPS off gives the enable-GPS alert and no user marker. With no fix there is no nearest
		// dealer to call or route to, hence the two refusal toasts.
		DealerFinderActivity finder = openFinder(false, 0, 0);
		assertEquals("Your GPS seems to be disabled, do you want to enable it?", shadowOf(latestAlert()).getMessage().toString());
		assertEquals(2, map(finder).markers.size());

		finder.findViewById(R.id.txtCall).performClick();
		assertEquals("Phone Number Not Available !", latestToast());
		finder.findViewById(R.id.btn_find).performClick();
		assertEquals(" Something went wrong ! Please try again later.", latestToast());

		ConnectivityManager connectivity = (ConnectivityManager) finder.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the find button refuse before any routing, so no intent is
		// started.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		finder.findViewById(R.id.btn_find).performClick();
		assertEquals("Please check your internet connection !", latestToast());
		assertTrue(next(finder) == null);
	}

	@Test
	public void locationGrantedFromThePromptFindsTheNearestDealer() {
		// Location permission is not granted in this test, so opening the finder shows the
		// location explanation alert.
		shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		DealerFinderActivity finder = openFinder();
		assertEquals("Please enable location updates for this feature to work accurately.", shadowOf(latestAlert()).getMessage().toString());
		latestAlert().getButton(Dialog.BUTTON_POSITIVE).performClick();
		// the phone's fix can be read only once location is granted
		setFix(28.20, 83.97);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// Granting, then delivering code 11 by hand, makes the finder read the fix set just above
		// and name the nearest dealer.
		finder.onRequestPermissionsResult(11, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, GRANTED);

		assertEquals("Lakeside, Pokhara", ((TextView) finder.findViewById(R.id.txtNearestDealer)).getText().toString());
	}

	@Test
	public void leavingTheScreenEndsItsLocationUpdates() {
		DealerFinderActivity finder = openFinder(true, 28.20, 83.97);
		// While the screen is open, the activity itself is registered as a location update
		// listener.
		assertTrue(shadowOf(locations()).getLocationUpdateListeners().contains(finder));
		// Destroying through the stored controller must remove that registration.
		finderScreen.pause().stop().destroy();
		assertFalse(shadowOf(locations()).getLocationUpdateListeners().contains(finder));
	}
}
