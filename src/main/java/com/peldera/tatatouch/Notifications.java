/*
 * On creation copies the text of each MainActivity.notificationItems entry into the static
 * notificationTexts array, gives that array to the inner BaseAdapter behind the list view, and
 * sets SessionFlags.notificationsViewed. The clear button nulls the shared items, empties the
 * array and binds a fresh adapter. Leaving through the home icon or the back key starts
 * MainActivity and finishes this activity.
 */
package com.peldera.tatatouch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Shows the texts of MainActivity.notificationItems as a list, and routes both the home icon and
 * the back key to MainActivity instead of the default back behaviour.
 */
public class Notifications extends Activity {

	/**
	 * Always replaced by a new array on load and on clear, never edited in place; an adapter keeps
	 * a reference to whichever array it was given.
	 */
	public static String[] notificationTexts = new String[0];
	public static String[] allTexts = new String[0];

	ListView notificationList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_notifications);
		
		ImageView imgNLHome = (ImageView) findViewById(R.id.imgNLHome);

		imgNLHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Notifications.this, MainActivity.class);
				Notifications.this.startActivity(intent);
				Notifications.this.finish();
			}
		});
		
		Button btnClear = (Button) findViewById(R.id.btnClear);
		
		btnClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// clear the notifications
				MainActivity.notificationItems = null;
				// A new adapter is built because the current one still references the previous
				// array.
				notificationTexts = new String[0];
				NotificationAdapter notificationAdapter = new NotificationAdapter(getApplicationContext(), notificationTexts);
				notificationList.setAdapter(notificationAdapter);
			}
		});

		// When notificationItems is null the previous static notificationTexts are shown
		// unchanged.
		if (MainActivity.notificationItems != null) {
			notificationTexts = new String[MainActivity.notificationItems.length];
			for (int i = 0; i < notificationTexts.length; i++) {
				notificationTexts[i] = MainActivity.notificationItems[i].getText();
			}
		}

		// Assigned after the clear listener is registered, which works because that listener reads
		// the field only when clicked, after onCreate has finished.
		notificationList = (ListView) findViewById(R.id.lstNotifications);

		NotificationAdapter notificationAdapter = new NotificationAdapter(this, notificationTexts);

		notificationList.setAdapter(notificationAdapter);

		// Set on every creation, even when the list is empty.
		SessionFlags.notificationsViewed = true;
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.notifications, menu);
		return true;
	}

	class NotificationAdapter extends BaseAdapter {

		private LayoutInflater inflater = null;
		Context context;
		String[] texts;

		public NotificationAdapter(Context context, String[] txts) {
			this.context = context;
			this.texts = txts;

			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return texts.length;
		}

		public Object getItem(int arg0) {
			return this.texts[arg0];
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Inflates custom_notification only when the list gives no recycled row to reuse.
			if (convertView == null) {
				convertView = inflater
						.inflate(R.layout.custom_notification, null);
			}

			TextView txt = (TextView) convertView
					.findViewById(R.id.txtNotificationText);

			// Rewrites one fixed phrase in each text at display time only; the stored array keeps
			// the original text.
			txt.setText(texts[position].replace("EXAMPLE CO APP!!!", "EXAMPLE CO LINK !!!"));


			return convertView;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back is consumed by returning true and takes the same path as the home icon; every other
		// key falls through to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			returnToHome();
			return true;
		}
		return super.onKeyDown(keyCode,event);
	}

	protected void returnToHome(){
		Intent returnToHome = new Intent(getApplicationContext(), MainActivity.class);
		startActivity(returnToHome);
		finish();
	}


}
