/*
 * Drives the insurance reminder screens through their views under Robolectric. Each test reaches
 * the reminders list from the home screen through the storage permission prompt, then opens the
 * details form with the Add button. The tests check that a submitted reminder shows again in a
 * newly built list with its model, expiry text and picture, and that a long press deletes it. They
 * also check that each empty or past field is refused with its own message, and that a country
 * without car models leads back home.
 */
package com.peldera.tatatouch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class InsuranceReminderTest extends AppTest {

	/** Opens the reminders from the home screen, granting storage in the permission flow. */
	private static InsuranceReminderActivity openReminders(MainActivity main) {
		main.findViewById(R.id.insuranceReminder).performClick();
		// The tile first shows an explanation dialog, and its positive button leads on to the
		// permission request.
		latestAlert().getButton(Dialog.BUTTON_POSITIVE).performClick();
		// Robolectric shows no system permission dialog, so the grant is recorded on the
		// application and the result is handed to MainActivity by hand with request code 15.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		main.onRequestPermissionsResult(15, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
		return opened(main, InsuranceReminderActivity.class);
	}

	/** Fills the form (the date from the picker unless daysFromToday is null) and taps Submit. */
	private static void submit(InsuranceDetails form, String registration, Integer daysFromToday, String description) {
		((EditText) form.findViewById(R.id.edtEnterInsuraceDescription)).setText(registration);
		// A null day count leaves the date field untouched, which lets a test submit with no date.
		if (daysFromToday != null) {
			pickDate(form.findViewById(R.id.edtDateValue), daysFromToday);
		}
		((EditText) form.findViewById(R.id.edtRemDescription)).setText(description);
		form.findViewById(R.id.btnSubmit).performClick();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void reminderIsAddedListedAndDeleted() {
		InsuranceReminderActivity reminders = openReminders(homeIn("Nepal"));
		assertEquals(0, ((ListView) reminders.findViewById(R.id.list)).getAdapter().getCount());
		reminders.findViewById(R.id.btnAddReminder).performClick();
		InsuranceDetails form = opened(reminders, InsuranceDetails.class);
		Spinner models = form.findViewById(R.id.sprVehicleList);
		// Nepal offers four models, and position 1 is the one whose name, Tiago, shows in the
		// saved row below.
		assertEquals(4, models.getAdapter().getCount());
		models.setSelection(1);
		submit(form, "BA 1 JA 2345", 30, "Third party cover");
		assertEquals("Reminder Added Successfully.", latestToast());
		// A successful submit returns to the reminders list.
		opened(form, InsuranceReminderActivity.class);

		// A new instance has to load the reminder again, so its row shows what was stored.
		InsuranceReminderActivity restarted = Robolectric.buildActivity(InsuranceReminderActivity.class).setup().get();
		ListView list = restarted.findViewById(R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Third party cover", text(row, R.id.title));
		// The detail line is the model name, then " - ", then the registration, for example "Tiago
		// - BA 1 JA 2345".
		assertEquals("Tiago - BA 1 JA 2345", text(row, R.id.detail));
		assertEquals("Expiry Date - " + dayText(30), text(row, R.id.txtRemDesc));
		assertEquals(R.drawable.tiago, shadowOf(((android.widget.ImageView) row.findViewById(R.id.img)).getDrawable()).getCreatedFromResId());

		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
		assertEquals("Delete Reminder ?", shadowOf(latestAlert()).getTitle().toString());
		latestAlert().getButton(Dialog.BUTTON_POSITIVE).performClick();
		// The deletion's toast and list refresh show only after the main looper runs what the
		// click posted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Reminder deleted !", latestToast());
		assertEquals(0, ((ListView) restarted.findViewById(R.id.list)).getAdapter().getCount());
	}

	@Test
	public void refusals() {
		InsuranceReminderActivity reminders = openReminders(homeIn("Nepal"));
		reminders.findViewById(R.id.btnAddReminder).performClick();
		InsuranceDetails form = opened(reminders, InsuranceDetails.class);
		// Typed fields stay between calls, so each step fixes the last fault and leaves the next
		// one: blank registration, no date, blank description, then a date one day in the past.
		submit(form, "", null, "Cover");
		assertEquals("Please enter vehicle registration number.", latestToast());
		submit(form, "BA 1 JA 2345", null, "Cover");
		assertEquals("Please enter expiry date.", latestToast());
		submit(form, "BA 1 JA 2345", 10, "");
		assertEquals("Please enter reminder description.", latestToast());
		submit(form, "BA 1 JA 2345", -1, "Cover");
		assertEquals("Please select future date.", latestToast());
		// Reloading into the static list shows that none of the refused submits was saved.
		ReminderDbHelper.loadReminders(form);
		assertEquals(0, InsuranceReminderActivity.reminders.size());
	}

	@Test
	public void addWithoutTheCountrysModelsGoesBackHome() {
		// Stores "Atlantis" under "None" before start, and the home screen then asks for a
		// country; the wait below checks that before the reminders are opened.
		RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", 0).edit().putString("None", "Atlantis").commit();
		MainActivity main = startMain().get();
		idleUntil(() -> "Please Select Country.".equals(latestToast()));
		InsuranceReminderActivity reminders = openReminders(main);
		reminders.findViewById(R.id.btnAddReminder).performClick();
		assertEquals("Car Models Information Not Available ! Please Re-select Country ", latestToast());
		// Besides the toast, Add starts MainActivity.
		assertEquals(MainActivity.class.getName(), shadowOf(reminders).getNextStartedActivity().getComponent().getClassName());
	}
}
