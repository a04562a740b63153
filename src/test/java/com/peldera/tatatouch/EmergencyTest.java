/*
 * Opens the emergency screen from the home screen's Emergency button and checks its contacts, the
 * call dialog with its radio choices, the mail intent and the note shown only for Nepal. It also
 * checks the nearest-dealer and home routes, the call permission prompt and the single return to
 * the app after a call hangs up. The home screen asks for CALL_PHONE before starting this screen,
 * and every test answers that request by hand with code 13.
 */
package com.peldera.tatatouch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class EmergencyTest extends AppTest {

	/** Opens the screen from the Emergency button, granting or denying calls in the permission flow. */
	private static ActivityController<EmergencyActivity> openEmergency(String country, boolean callsAllowed) {
		Application app = RuntimeEnvironment.getApplication();
		MainActivity main = homeIn(country);
		main.findViewById(R.id.emergency).performClick();
		// The positive button of the home screen's alert leads to the permission request. The test
		// grants or denies it and delivers code 13 itself, and the emergency screen is started in
		// both cases.
		latestAlert().getButton(Dialog.BUTTON_POSITIVE).performClick();
		if (callsAllowed) {
			shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
		}
		main.onRequestPermissionsResult(13, new String[] {Manifest.permission.CALL_PHONE}, new int[] {callsAllowed ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
		return openedController(main, EmergencyActivity.class);
	}

	/** Checks the emergency number in the call dialog and taps its call button. */
	private static void callEmergencyNumber(EmergencyActivity emergency) {
		// imagecall1 opens the call dialog, where radio1 holds the emergency number, so checking
		// it and pressing buttoncal calls that number.
		emergency.findViewById(R.id.imagecall1).performClick();
		Dialog call = ShadowDialog.getLatestDialog();
		((RadioButton) call.findViewById(R.id.radio1)).setChecked(true);
		call.findViewById(R.id.buttoncal).performClick();
	}

	/** A call that goes off hook and hangs up; returns how many screens were started meanwhile. */
	private static int startsAfterACall(EmergencyActivity emergency) {
		TelephonyManager phone = (TelephonyManager) emergency.getSystemService(Context.TELEPHONY_SERVICE);
		// This empty loop drains the queue: each getNextStartedActivity call removes one intent,
		// so the intents started earlier are discarded before the call.
		while (shadowOf(emergency).getNextStartedActivity() != null) {
		}
		// Off hook followed by idle, in this order, makes one call that is answered and then hung
		// up.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		int started = 0;
		// Counts the screens started in reaction to that hang-up.
		while (shadowOf(emergency).getNextStartedActivity() != null) {
			started++;
		}
		return started;
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	@Test
	public void contactsAreShownCalledAndMailed() {
		EmergencyActivity emergency = openEmergency("Nepal", true).get();
		assertEquals("+9771660999", text(emergency.findViewById(R.id.txtEmergencyContact1)));
		assertEquals("help.np@carmaker.example", text(emergency.findViewById(R.id.txtEmergencyEmail)));
		assertEquals(View.VISIBLE, emergency.findViewById(R.id.txtECNote).getVisibility());

		emergency.findViewById(R.id.imagecall1).performClick();
		Dialog call = ShadowDialog.getLatestDialog();
		assertEquals("Nepal", text(call.findViewById(R.id.textcntrysa)));
		// radio1's text begins with the first number. Checking radio2 instead dials the second
		// number.
		assertTrue(text(call.findViewById(R.id.radio1)).startsWith("+9771660999"));
		((RadioButton) call.findViewById(R.id.radio2)).setChecked(true);
		call.findViewById(R.id.buttoncal).performClick();
		Intent dial = shadowOf(emergency).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:+9771660888", dial.getData().toString());

		emergency.findViewById(R.id.imagemail).performClick();
		Intent mail = shadowOf(emergency).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The send intent carries both the emergency and support addresses, in that order.
		assertArrayEquals(new String[] {"help.np@carmaker.example", "support.np@carmaker.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		emergency.findViewById(R.id.imgECHome).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(emergency).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noteOnlyForNepalNearestDealerAndBack() {
		EmergencyActivity emergency = openEmergency("Sri Lanka", true).get();
		// The note is INVISIBLE rather than GONE for Sri Lanka, so it keeps its space in the
		// layout.
		assertEquals(View.INVISIBLE, emergency.findViewById(R.id.txtECNote).getVisibility());
		assertEquals("+94117555999", text(emergency.findViewById(R.id.txtEmergencyContact1)));

		emergency.findViewById(R.id.btnNearestDealor).performClick();
		DealerFinderActivity finder = opened(emergency, DealerFinderActivity.class);
		// Only the two dealer markers are placed on this map.
		assertEquals(2, DealerFinderTest.map(finder).markers.size());

		emergency.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainActivity.class.getName(), shadowOf(emergency).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void callPermissionPromptKeepsTheScreenAndPlacesTheCall() {
		// Calls were denied during the home screen's request, so the first call from this screen
		// shows the explanation alert.
		ActivityController<EmergencyActivity> screen = openEmergency("Nepal", false);
		EmergencyActivity emergency = screen.get();
		callEmergencyNumber(emergency);
		assertEquals("Please enable calling from app", shadowOf(latestAlert()).getMessage().toString());
		latestAlert().getButton(Dialog.BUTTON_POSITIVE).performClick();
		// the system prompt pauses the screen while it asks
		screen.pause();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		emergency.onRequestPermissionsResult(13, new String[] {Manifest.permission.CALL_PHONE}, new int[] {PackageManager.PERMISSION_GRANTED});
		// After the pause and the granted result, resuming must leave the screen open and place
		// the pending call to the first number.
		screen.resume();

		assertFalse(emergency.isFinishing());
		Intent dial = shadowOf(emergency).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:+9771660999", dial.getData().toString());
	}

	@Test
	public void hangingUpReopensTheAppOnce() {
		ActivityController<EmergencyActivity> screen = openEmergency("Nepal", true);
		EmergencyActivity emergency = screen.get();
		callEmergencyNumber(emergency);
		// the dialer covers the screen, which closes
		screen.pause().stop().destroy();

		// Exactly one screen starts after the first hang-up, and zero after a second one, so the
		// app is reopened only for the call it placed.
		assertEquals(1, startsAfterACall(emergency));
		// a later call has nothing to do with the app
		assertEquals(0, startsAfterACall(emergency));
	}
}
