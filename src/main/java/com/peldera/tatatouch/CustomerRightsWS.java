/*
 * Shows a portrait screen whose list is built by RightsAdapter from two string-array resources,
 * one of titles and one of descriptions. The home image click and the back key both call
 * returnToHome, which starts MainActivity and then finishes this screen.
 */
package com.peldera.tatatouch;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * Lists the customer's rights, each title with its description, and routes both the home icon
 * and the back key to MainActivity like the other screens.
 */
public class CustomerRightsWS extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_customer_rights);

		ImageView imgCRHome = (ImageView) findViewById(R.id.imgCRHome);
		imgCRHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				returnToHome();
			}
		});

		ListView rightsList = (ListView) findViewById(R.id.lstRights);
		// The titles and descriptions come from separate arrays, so entry i of one must belong
		// with entry i of the other for a row to pair them.
		rightsList.setAdapter(new RightsAdapter(this, getResources().getStringArray(R.array.right_titles),
				getResources().getStringArray(R.array.right_descriptions)));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK){
			returnToHome();
			// Returning true consumes the back key, so the default back handling, which would not
			// start MainActivity, never runs. Any other key falls through to the superclass.
			return true;
		}
		return super.onKeyDown(keyCode,event);
	}

	protected void returnToHome(){
		startActivity(new Intent(getApplicationContext(), MainActivity.class));
		// Finishing after the start closes this screen, so the back stack does not keep a copy
		// under the new home screen.
		finish();
	}
}
