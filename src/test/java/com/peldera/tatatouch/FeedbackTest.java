/*
 * Walks the two-step feedback flow: the FeedbackDetails form with dealer, service date and
 * comments, then FeedbackActivity with six rating groups. It checks the fields the service
 * receives. The email comes from a device account when GET_ACCOUNTS is granted and an account
 * exists, otherwise from a typed field; declining the permission sends the comments with no email
 * line. Refusals cover today and future dates, an unrated group and a stopped service.
 */
package com.peldera.tatatouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class FeedbackTest extends AppTest {

	/**
	 * The six rating groups, in the order rate() fills them.
	 */
	private static final int[] RATINGS = {R.id.radioOptions, R.id.radioGroup1, R.id.radioGroup2, R.id.radiogroup4, R.id.radiogroup5, R.id.radiogroup6};

	private FeedbackDetails openForm(boolean withAccount) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
		if (withAccount) {
			// This account's name becomes the email appended to the comments.
			shadowOf(AccountManager.get(app)).addAccount(new Account("asha@mail.example", "com.google"));
		}
		MainActivity main = homeIn("Nepal");
		main.findViewById(R.id.feedback).performClick();
		return opened(main, FeedbackDetails.class);
	}

	private static void fill(FeedbackDetails form, int daysFromToday, String comments) {
		Calendar day = day(daysFromToday);
		((DatePicker) form.findViewById(R.id.datePicker1)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		((EditText) form.findViewById(R.id.edttext_cmnt)).setText(comments);
		// done checks the date and starts the ratings screen only for a past day.
		form.findViewById(R.id.done).performClick();
	}

	private static void rate(FeedbackActivity ratings, int groups) {
		for (int i = 0; i < groups; i++) {
			RadioGroup group = ratings.findViewById(RATINGS[i]);
			// Group i takes child i % 5, so groups 0 to 4 take children 0 to 4 and the sixth group
			// wraps to child 0. With fewer than six groups, the rest stay unchecked.
			group.check(group.getChildAt(i % 5).getId());
		}
		ratings.findViewById(R.id.button_rating).performClick();
	}

	@Test
	public void feedbackReachesTheService() {
		FeedbackDetails form = openForm(true);
		Spinner dealers = form.findViewById(R.id.spinner_service);
		assertEquals("Kathmandu Motors", dealers.getItemAtPosition(0));
		// Position 1 is the second dealer, which is sent as service_center.
		dealers.setSelection(1);
		fill(form, -3, "Quick and clean");
		FeedbackActivity ratings = opened(form, FeedbackActivity.class);
		rate(ratings, 6);

		// Submission finishes off the main thread, so the test idles until the success toast
		// appears.
		idleUntil(() -> "Feedback Submitted Successfully...".equals(latestToast()));
		Map<String, String> sent = service.feedback.get(0);
		assertEquals("Nepal", sent.get("country"));
		assertEquals("Pokhara Auto", sent.get("service_center"));
		// The account email follows the comments on a new line, after a label.
		assertEquals("Quick and clean\nUser Email Address - asha@mail.example", sent.get("comments"));
		assertEquals("1", sent.get("ease_of_service_booking"));
		assertEquals("2", sent.get("attitude_of_service_staff"));
		assertEquals("1", sent.get("overall_satisfaction"));
		assertEquals(dayText(-3), sent.get("date_of_service"));
		// A successful send returns to the home screen.
		assertEquals(MainActivity.class.getName(), shadowOf(ratings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutAnAccountTheTypedEmailIsSent() {
		FeedbackDetails form = openForm(false);
		// With no account, the email field is shown so the user can type one.
		assertEquals(View.VISIBLE, form.findViewById(R.id.edttext_email).getVisibility());
		((EditText) form.findViewById(R.id.edttext_email)).setText("ravi@mail.example");
		fill(form, -1, "Fine");
		rate(opened(form, FeedbackActivity.class), 6);

		idleUntil(() -> !service.feedback.isEmpty());
		assertEquals("Fine\nUser Email Address - ravi@mail.example", service.feedback.get(0).get("comments"));
	}

	@Test
	public void declinedEmailAccessKeepsTheFormAndTheComments() {
		// GET_ACCOUNTS is not granted here, so opening the form asks for email access.
		MainActivity main = homeIn("Nepal");
		main.findViewById(R.id.feedback).performClick();
		FeedbackDetails form = opened(main, FeedbackDetails.class);
		declineEmailAccess(form);
		// the form stays open to be filled
		assertEquals(null, shadowOf(form).getNextStartedActivity());

		// The decline asked again at done still lets the ratings open, and the comments are then
		// sent with no email line.
		fill(form, -3, "Quick and clean");
		declineEmailAccess(form);
		rate(opened(form, FeedbackActivity.class), 6);
		idleUntil(() -> !service.feedback.isEmpty());
		assertEquals("Quick and clean", service.feedback.get(0).get("comments"));
		assertEquals(dayText(-3), service.feedback.get(0).get("date_of_service"));
	}

	private static void declineEmailAccess(FeedbackDetails form) {
		assertEquals("Please Enable Access To Your Email Id", shadowOf(latestAlert()).getMessage().toString());
		latestAlert().getButton(Dialog.BUTTON_POSITIVE).performClick();
		// Uses the form's own request code, so the result reaches the branch that handles the
		// decline.
		form.onRequestPermissionsResult(FeedbackDetails.permissionRequestCode, new String[] {Manifest.permission.GET_ACCOUNTS}, new int[] {PackageManager.PERMISSION_DENIED});
	}

	@Test
	public void refusals() {
		FeedbackDetails form = openForm(true);
		// Today and a future day are both refused, so the service date must be strictly in the
		// past.
		fill(form, 0, "Today");
		assertEquals("Please Select Past Service Date", latestToast());
		fill(form, 2, "Tomorrow");
		assertEquals("Please Select Past Service Date", latestToast());
		assertEquals(null, shadowOf(form).getNextStartedActivity());

		fill(form, -2, "Unrated");
		FeedbackActivity ratings = opened(form, FeedbackActivity.class);
		// Rating five groups leaves one unchecked, so nothing is sent and no screen starts.
		rate(ratings, 5);
		assertEquals(null, shadowOf(ratings).getNextStartedActivity());

		// With the service stopped, the send fails with the error toast and no feedback is
		// recorded.
		service.stop();
		rate(ratings, 6);
		idleUntil(() -> "Something went wrong ! ".equals(latestToast()));
		assertTrue(service.feedback.isEmpty());
	}
}
