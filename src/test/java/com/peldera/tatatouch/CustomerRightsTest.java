/*
 * Checks the rights screen opened from the home screen's rights tile. With a country picked, the
 * tile toasts and starts CustomerRightsWS, whose list has five rows of title and description, and
 * both the home icon and the back key start MainActivity. Without a country, only a refusal toast
 * appears and nothing starts.
 */
package com.peldera.tatatouch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class CustomerRightsTest extends AppTest {

	@Test
	public void rightsAreListedWithTheirDescriptionsAndHomeAndBackReturn() {
		MainActivity main = homeIn("Uruguay");
		main.findViewById(R.id.RelativeLayout01).performClick();
		assertEquals("Know Your Rights !", latestToast());
		CustomerRightsWS rights = opened(main, CustomerRightsWS.class);

		ListView list = rights.findViewById(R.id.lstRights);
		assertEquals(5, list.getAdapter().getCount());
		// Calling getView with a null convertView makes the adapter build a fresh row for position
		// 4, the last of the five rows.
		View row = list.getAdapter().getView(4, null, list);
		assertEquals("Right to Redress", ((TextView) row.findViewById(R.id.txtCRTitle)).getText().toString());
		assertEquals("Fair settlement of genuine grievances, including repair or replacement.", ((TextView) row.findViewById(R.id.txtCRDescription)).getText().toString());

		rights.findViewById(R.id.imgCRHome).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(rights).getNextStartedActivity().getComponent().getClassName());
		rights.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainActivity.class.getName(), shadowOf(rights).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rightsNeedACountry() {
		MainActivity main = startMain().get();
		main.findViewById(R.id.RelativeLayout01).performClick();
		assertEquals("Please select your country !", latestToast());
		// Null here shows the tile started no screen at all.
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}
}
