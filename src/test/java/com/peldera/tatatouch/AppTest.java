package com.peldera.tatatouch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ServiceStandIn;

/**
 * Runs the app against the service stand-in on loopback. The app's statics outlive each test, so
 * they are set back to their first values here, as in a new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected ServiceStandIn service;

	@Before
	public void startService() throws Exception {
		service = new ServiceStandIn(0);
		// Each test starts its own service on a free port and points the app's base URL at it.
		ApiConfig.baseUrl = service.baseUrl();
		// Every static the app reads is set back to its first value; a field left out here would
		// carry state from the previous test.
		MainActivity.selectedCountry = "";
		MainActivity.notificationItems = null;
		Notifications.notificationTexts = new String[0];
		VehicleData.countriesLoaded = VehicleData.dealersLoaded = VehicleData.modelsLoaded = false;
		VehicleData.emergencyNumber = VehicleData.roadsideNumber = VehicleData.supportEmail = VehicleData.availableModelsText = "none";
		VehicleData.countries = VehicleData.dealerNames = VehicleData.availableModels = null;
		VehicleData.dealers = null;
		SessionFlags.mobileNumber = "";
	}

	@After
	public void stopService() {
		service.stop();
	}

	/** Lets the main looper's clock run until the condition holds, as the tasks finish. */
	public static void idleUntil(BooleanSupplier condition) {
		// A wall-clock limit of 20 seconds, so a task that never finishes fails the test instead
		// of hanging it.
		long deadline = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting");
			}
			// Each step moves the looper clock 100 ms and runs what is due, so delayed posts run
			// too; the condition is checked again after every step.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	public static ActivityController<MainActivity> startMain() {
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** Touches the date field and sets that day in the date picker it opens. */
	public static void pickDate(View dateField, int daysFromToday) {
		// Only a touch down is sent; the field opens its picker on the touch, not on a click.
		dateField.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar day = day(daysFromToday);
		// Calendar months count from 0, the same way updateDate takes them, so no adjustment is
		// needed.
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
		// The button's handler runs through the main looper, so the field holds the date only
		// after this idle.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static Calendar day(int daysFromToday) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, daysFromToday);
		return day;
	}

	/** The day as the app's date fields write it, day/month/year. */
	public static String dayText(int daysFromToday) {
		Calendar day = day(daysFromToday);
		// MONTH counts from 0, so it gets 1 added; there are no leading zeros, so the fifth of
		// March is written 5/3 before the year.
		return day.get(Calendar.DAY_OF_MONTH) + "/" + (day.get(Calendar.MONTH) + 1) + "/" + day.get(Calendar.YEAR);
	}

	/** The screen that the activity started last, built as the system would. */
	public static <T extends Activity> T opened(Activity from, Class<T> screen) {
		return openedController(from, screen).get();
	}

	/** The same, with the controller that takes the screen through pause, stop and destroy. */
	public static <T extends Activity> ActivityController<T> openedController(Activity from, Class<T> screen) {
		// Each call removes the intent it returns, so two starts need two calls.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Checking the class first makes a wrong screen fail here rather than later as a cast
		// error.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/** A home screen on which the country has been picked and its data loaded. */
	public static MainActivity homeIn(String country) {
		MainActivity main = startMain().get();
		pickCountry(country);
		return main;
	}

	/** Picks the country in the picker, then waits for its data and its alert popup. */
	public static Dialog pickCountry(String country) {
		// The picker has items only once the country list has arrived from the service.
		idleUntil(() -> latestAlert() != null && latestAlert().isShowing() && shadowOf(latestAlert()).getItems() != null);
		CharSequence[] items = shadowOf(latestAlert()).getItems();
		// The name must match a list item exactly.
		shadowOf(latestAlert()).clickOnItem(java.util.Arrays.asList(items).indexOf(country));
		// Both are awaited because the popup shows only after its image loads, which can come
		// after the data.
		idleUntil(() -> VehicleData.modelsLoaded && alertPopup() != null);
		return alertPopup();
	}

	/** The alert popup of NotificationImageTask, once its image has loaded. */
	public static Dialog alertPopup() {
		return shownWith(R.id.txtMessage);
	}

	/** The showing dialog whose layout holds the view. */
	public static Dialog shownWith(int viewId) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Dismissed dialogs stay in the shown list, hence the isShowing check.
			if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
				return dialog;
			}
		}
		return null;
	}

	public static AlertDialog latestAlert() {
		// Throws ClassCastException if the latest dialog is not an AlertDialog.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	public static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The texts a user sees on a screen: its views, then the dialog on top and the last toast. */
	public static String describe(Activity activity) {
		StringBuilder screen = new StringBuilder("== " + activity.getClass().getSimpleName() + "\n");
		texts(activity.getWindow().getDecorView(), screen);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			screen.append("-- dialog\n");
			texts(dialog.getWindow().getDecorView(), screen);
		}
		if (ShadowToast.getLatestToast() != null) {
			screen.append("-- toast: ").append(latestToast()).append('\n');
		}
		return screen.toString();
	}

	private static void texts(View view, StringBuilder screen) {
		// Skips INVISIBLE and GONE views along with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts add no line.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			screen.append("  ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), screen);
			}
		}
	}
}
