/*
 * Drives the service booking flow through its views against a service object that sends OTPs by
 * SMS and keeps the mails it is given. openForm reaches the form through the home screen's
 * phone-state prompt and answers the form's request for email access. book submits the form,
 * contact answers the mobile and email dialog, and enterOtp answers an OTP dialog. A good run ends
 * with one mail to the chosen dealer, one analytics hit and a return home. Other tests cover a
 * wrong OTP, an OTP dropped after too many wrong entries, a lost service, declined email access
 * and refused input.
 */
package com.peldera.tatatouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.ServiceStandIn;

public class ServiceBookingTest extends AppTest {

	/**
	 * Starts with +977, the prefix the contact dialog fills in for Nepal, and ends the mail
	 * subject.
	 */
	private static final String MOBILE = "+9779812345678";
	private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED};

	/**
	 * Set by openForm so that a test can pause the form.
	 */
	private ActivityController<ServiceBookingActivity> formScreen;

	/** Opens the form from the home screen, granting the phone state and then, on the form, the accounts unless declined. */
	private ServiceBookingActivity openForm(boolean withAccount, boolean accountsAllowed) {
		Application app = RuntimeEnvironment.getApplication();
		if (withAccount) {
			// With an account and access granted the app has an email, so the contact dialog hides
			// the email field; refusals opens without one and sees the field shown.
			shadowOf(AccountManager.get(app)).addAccount(new Account("asha@mail.example", "com.google"));
		}
		MainActivity main = homeIn("Nepal");
		main.findViewById(R.id.serviceBooking).performClick();
		confirm(latestAlert());
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// Robolectric shows no system permission dialog, so the grant is recorded and request code
		// 14 is handed to MainActivity by hand.
		main.onRequestPermissionsResult(14, new String[] {Manifest.permission.READ_PHONE_STATE}, GRANTED);
		formScreen = openedController(main, ServiceBookingActivity.class);
		ServiceBookingActivity form = formScreen.get();

		assertEquals("Please Enable Access To Your Email Id", shadowOf(latestAlert()).getMessage().toString());
		if (!accountsAllowed) {
			// Declining leaves GET_ACCOUNTS ungranted, so the contact dialog asks for the email.
			latestAlert().getButton(Dialog.BUTTON_NEGATIVE).performClick();
			return form;
		}
		confirm(latestAlert());
		shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
		form.onRequestPermissionsResult(FeedbackDetails.permissionRequestCode, new String[] {Manifest.permission.GET_ACCOUNTS}, GRANTED);
		return form;
	}

	private static void confirm(AlertDialog dialog) {
		dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
		// Idling runs what the click posted, such as the permission request or the next screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Fills the form, the date from the picker unless daysFromToday is null, and taps Book. */
	private static void book(ServiceBookingActivity form, String registration, Integer daysFromToday) {
		((EditText) form.findViewById(R.id.edtCustomerName)).setText(registration);
		if (daysFromToday != null) {
			pickDate(form.findViewById(R.id.edtPrefServiceDate), daysFromToday);
		}
		form.findViewById(R.id.btnBookCar).performClick();
	}

	/** Types the mobile number (and the email when asked for) into the contact dialog and taps OK. */
	private static void contact(String mobile, String email) {
		// After a refused entry the dialog stays shown, so contact can be called again.
		AlertDialog dialog = (AlertDialog) shownWith(R.id.editTextDialogUserInput);
		((EditText) dialog.findViewById(R.id.editTextDialogUserInput)).setText(mobile);
		if (email != null) {
			((EditText) dialog.findViewById(R.id.editTextDialogemailUserInput)).setText(email);
		}
		dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
	}

	/** Waits for the OTP dialog (first or "incorrect") and enters the OTP. */
	private static void enterOtp(int field, String otp) {
		// An OTP dialog appears only after the service replies.
		idleUntil(() -> shownWith(field) != null);
		AlertDialog dialog = (AlertDialog) shownWith(field);
		((EditText) dialog.findViewById(field)).setText(otp);
		dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
	}

	/** Enters wrong OTPs until the service drops the one it sent. */
	private static void enterWrongOtps() {
		enterOtp(R.id.editTextDialogOTP, "000000");
		// One wrong entry goes into the first dialog and the rest into the retry dialog,
		// MAX_WRONG_OTPS in all; a limit of 3 would give one and then two.
		for (int i = 1; i < ServiceStandIn.MAX_WRONG_OTPS; i++) {
			enterOtp(R.id.editTextDialogicorrectOTP, "000000");
		}
	}

	private ServiceBookingActivity bookUpToOtp() {
		ServiceBookingActivity form = openForm(true, true);
		Spinner dealers = form.findViewById(R.id.sprDealership);
		// Position 1 is Pokhara Auto, the dealer the booking mail must name and be addressed to.
		assertEquals("Kathmandu Motors", dealers.getItemAtPosition(0));
		dealers.setSelection(1);
		assertEquals("Nano", ((Spinner) form.findViewById(R.id.sprCarModels)).getItemAtPosition(0));
		book(form, "BA 2 PA 1234", 5);
		AlertDialog dialog = (AlertDialog) shownWith(R.id.editTextDialogUserInput);
		assertEquals("+977", ((EditText) dialog.findViewById(R.id.editTextDialogUserInput)).getText().toString());
		// Hidden because account access was granted in openForm(true, true).
		assertEquals(View.GONE, dialog.findViewById(R.id.editTextDialogemailUserInput).getVisibility());
		contact(MOBILE, null);
		// Returns with the first OTP sent and its dialog showing.
		idleUntil(() -> shownWith(R.id.editTextDialogOTP) != null);
		return form;
	}

	private void assertBookingSent(ServiceBookingActivity form) {
		idleUntil(() -> "Service Request Sent Successfully !".equals(latestToast()));
		// The first mail goes to the selected dealer's addresses, and its subject ends with the
		// mobile number.
		Map<String, String> mail = service.outbox.get(0);
		assertEquals("service.pokhara@dealers.example", mail.get("to"));
		assertEquals("manager.pokhara@dealers.example", mail.get("cc"));
		assertEquals("New Service Booking Request - " + MOBILE, mail.get("subject"));
		assertTrue(mail.get("messageBody").contains("Registration Number : BA 2 PA 1234"));
		assertTrue(mail.get("messageBody").contains("Car Dealer : Pokhara Auto"));
		assertEquals("Nepal", mail.get("country"));
		Map<String, String> hit = TMCApplication.getInstance().getTracker().hits.get(0);
		assertEquals("Service Booking", hit.get("category"));
		assertEquals("Pokhara Auto", hit.get("label"));
		assertEquals(MainActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void bookingIsVerifiedByOtpAndMailedToTheDealer() {
		ServiceBookingActivity form = bookUpToOtp();
		enterOtp(R.id.editTextDialogOTP, service.lastOtp(MOBILE));
		assertBookingSent(form);
	}

	@Test
	public void wrongOtpIsEnteredAgain() {
		ServiceBookingActivity form = bookUpToOtp();
		enterOtp(R.id.editTextDialogOTP, "000000");
		enterOtp(R.id.editTextDialogicorrectOTP, service.lastOtp(MOBILE));
		assertBookingSent(form);
	}

	@Test
	public void expiredOtpIsResent() {
		ServiceBookingActivity form = bookUpToOtp();
		// The first OTP is kept so it can be entered after the service has dropped it, which
		// brings the resend offer.
		String first = service.lastOtp(MOBILE);
		enterWrongOtps();
		enterOtp(R.id.editTextDialogicorrectOTP, first);
		idleUntil(() -> latestAlert().isShowing() && "RESEND OTP".equals(latestAlert().getButton(Dialog.BUTTON_POSITIVE).getText().toString()));
		latestAlert().getButton(Dialog.BUTTON_POSITIVE).performClick();
		// Tapping RESEND OTP sends a second SMS to the same number.
		idleUntil(() -> service.sms.get(MOBILE).size() == 2);
		enterOtp(R.id.editTextDialogOTP, service.lastOtp(MOBILE));
		assertBookingSent(form);
	}

	@Test
	public void resendOfferWhileAwayShowsNoDialog() {
		bookUpToOtp();
		String first = service.lastOtp(MOBILE);
		enterWrongOtps();
		enterOtp(R.id.editTextDialogicorrectOTP, first);
		// the user leaves the screen before the reply comes
		formScreen.pause();
		idleUntil(() -> "OTP expired, please request a new one".equals(latestToast()));
		assertNull(formScreen.get().resendDialog);
	}

	@Test
	public void failedVerifyEndsTheRound() {
		bookUpToOtp();
		// With the service stopped, verification fails even with the right OTP.
		service.stop();
		enterOtp(R.id.editTextDialogOTP, service.lastOtp(MOBILE));
		idleUntil(() -> "Unable to Send Service Booking Request due to Slow Internet Connection".equals(latestToast()));
		// A failed round clears the stored mobile number.
		assertEquals("", SessionFlags.mobileNumber);
	}

	@Test
	public void declinedEmailAccessAsksForTheEmail() {
		ServiceBookingActivity form = openForm(true, false);
		((Spinner) form.findViewById(R.id.sprDealership)).setSelection(1);
		book(form, "BA 2 PA 1234", 4);
		contact(MOBILE, "ram@mail.example");
		idleUntil(() -> shownWith(R.id.editTextDialogOTP) != null);
		// The typed email goes with the OTP request as mailId.
		assertEquals("ram@mail.example", service.otpRequests.get(0).get("mailId"));
		enterOtp(R.id.editTextDialogOTP, service.lastOtp(MOBILE));
		assertBookingSent(form);
	}

	@Test
	public void refusals() {
		ServiceBookingActivity form = openForm(false, true);
		// A registration of one space is refused like an empty one.
		book(form, " ", null);
		assertEquals("Please Enter Registration Number", latestToast());
		book(form, "BA 2 PA 1234", null);
		assertEquals("Please Select Preferred Service Booking Date", latestToast());
		book(form, "BA 2 PA 1234", -1);
		assertEquals("Please Select Future Service Date", latestToast());

		book(form, "BA 2 PA 1234", 3);
		// No account was added, so the email field shows.
		assertEquals(View.VISIBLE, shownWith(R.id.editTextDialogUserInput).findViewById(R.id.editTextDialogemailUserInput).getVisibility());
		// Clearing the prefilled +977 leaves the mobile number empty.
		contact("", "asha@mail.example");
		assertEquals("Please Enter Mobile Number", latestToast());
		contact(MOBILE, "asha-at-mail");
		assertEquals("Please Enter Valid Email", latestToast());
		assertNotNull(shownWith(R.id.editTextDialogUserInput));
		assertTrue(service.sms.isEmpty());
	}
}
