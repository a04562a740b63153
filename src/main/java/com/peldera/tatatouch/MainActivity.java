/*
 * Runs the app's home screen. It sizes three panels and six tiles from the display, restores the
 * chosen country from shared preferences, and sends each tile to its screen after checking for a
 * country, a network, cached data or a runtime permission. Country, dealer, emergency-contact and
 * notification data come from AsyncTask subclasses. These POST a form over an HttpClient whose
 * HTTPS scheme uses a KeyStore from CertificateLoader, parse the JSON reply on the worker thread
 * into static fields of VehicleData and Notifications, and report back through toasts on the UI
 * thread. The static selectedCountry and the VehicleData flags countriesLoaded, dealersLoaded and
 * modelsLoaded are shared by the tasks, the tile handlers and the country picker, and the picker
 * resets them whenever a new country is chosen. Each successful dealer fetch starts the
 * emergency-contact fetch, and service booking needs both before bookService runs.
 */
package com.peldera.tatatouch;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity {
	/**
	 * Static, so every task and any later instance of this activity in the same process see the
	 * same value. onCreate sets it from preferences and the picker sets it on each choice. The
	 * dealer, emergency and notification tasks send it as the name form field when their
	 * doInBackground runs.
	 */
	public static String selectedCountry = "";
	public static NotificationItem[] notificationItems = null;
	TextView countryText;
	ImageButton countryImageButton;
	TextView disclaimerText;
	RelativeLayout feedbackButton;
	RelativeLayout serviceBookingButton;
	RelativeLayout locateDealerButton;
	RelativeLayout topPanel;
	RelativeLayout middlePanel;
	RelativeLayout bottomPanel;
	RelativeLayout emergencyButton;
	RelativeLayout customerRightsButton;
	RelativeLayout insuranceReminderButton;
	/**
	 * Both are set up once in onCreate, and the picker reuses the editor. The key "None" holds the
	 * chosen country, and its default "None" stands for no saved country.
	 */
	SharedPreferences preferences;
	SharedPreferences.Editor preferencesEditor;
	TextView notificationsCountText;
	Boolean firstRun = true;
	/**
	 * Set to true only when onCreate starts the startup fetches, and set back to false by the
	 * picker. The dealer and emergency tasks show their success toasts only while it is true, so a
	 * fetch started by picking a country finishes without a success toast.
	 */
	Boolean loadingStarted = false;
	public Context appContext;

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Each case matches a request code that bookService, callEmergency or
		// openInsuranceReminder passed to ActivityCompat.requestPermissions. The navigation in
		// each granted branch repeats the already-granted path of that method, so a change to a
		// target screen or its extras has to be made in both places.
		switch(requestCode) {
		case callPermissionCode:
			// Both outcomes open the emergency screen with the selected country. Only the toast
			// differs, so the screen also works without call permission. An empty result, as on
			// an interrupted request, counts as a denial here and below.
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(getApplicationContext(), "Emergency Contact Information", Toast.LENGTH_SHORT).show();
				Intent callNumber = new Intent(MainActivity.this, EmergencyActivity.class);
				callNumber.putExtra("country", selectedCountry);
				startActivity(callNumber);
				// finish() closes the home screen right after the next screen starts, so the home
				// screen is not left underneath it. The same pattern follows every startActivity
				// in this class.
				finish();
			} else {
				//Permission to call denied; the emergency screen is still opened
				Toast.makeText(this, "Permission to Call Denied", Toast.LENGTH_SHORT).show();
				Toast.makeText(getApplicationContext(), "Emergency Contact Information", Toast.LENGTH_SHORT).show();
				Intent callNumber = new Intent(MainActivity.this, EmergencyActivity.class);
				callNumber.putExtra("country", selectedCountry);
				startActivity(callNumber);
				finish();
			}
		break;

		// Unlike the other two cases, a denial here starts nothing and leaves the user on this
		// screen. Booking stays out of reach until READ_PHONE_STATE is granted.
		case phoneStateRequestCode:
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(this, "Permission to access network state granted", Toast.LENGTH_SHORT).show();
				
				//Launching Service Booking Screen
				Toast.makeText(getApplicationContext(), "Book A Service !", Toast.LENGTH_SHORT).show();
				Intent serviceBookingIntent = new Intent(MainActivity.this, ServiceBookingActivity.class);
				Log.i("MainActivity country", selectedCountry);
				serviceBookingIntent.putExtra("country", selectedCountry);
				startActivity(serviceBookingIntent);
				finish();	
			} else {
				//Permission to access network state denied
				//Could not Book a service until permission granted to access network state
				Toast.makeText(this, "Permission to access network state Denied", Toast.LENGTH_SHORT).show();
			}
		break;
			
		// Both outcomes open the insurance reminder screen with no extras. The permission result
		// changes only the toast.
		case storageRequestCode:
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(this, "Permission to write to external storage granted", Toast.LENGTH_SHORT).show();
				Intent insuranceReminderIntent = new Intent(MainActivity.this, InsuranceReminderActivity.class);
				startActivity(insuranceReminderIntent);
				finish();
			} else {
				//Permission to write to external storage denied
				Toast.makeText(this, "Permission to write to external storage denied", Toast.LENGTH_SHORT).show();
				Intent insuranceReminderIntent = new Intent(MainActivity.this, InsuranceReminderActivity.class);
				startActivity(insuranceReminderIntent);
				finish();
			}
		break;

		// Request codes this class does not own are left to FragmentActivity's own handling.
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		
	}

	/**
	 * Service booking needs READ_PHONE_STATE at runtime. If it is already granted, the booking
	 * screen opens at once with the country extra and this activity finishes. If not, the request
	 * is made, straight away when shouldShowRequestPermissionRationale returns true, or from the
	 * Ok button of the explanation dialog when it returns false. The outcome then arrives in
	 * onRequestPermissionsResult under phoneStateRequestCode.
	 */
	public void bookService() {
        if(ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
        	//Permission is not granted yet!
        	
        	if(!ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.READ_PHONE_STATE)) {
        		//Show an explanation to the user asynchronously.
        		//The user can choose to Accept, Cancel.
        		showPermissionRationale("Please enable access to network state to use this feature", new DialogInterface.OnClickListener() {				
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ActivityCompat.requestPermissions(MainActivity.this, new String[] {Manifest.permission.READ_PHONE_STATE}, phoneStateRequestCode);					
					}
				});
        	} else {
        		//Request the permission directly
        		ActivityCompat.requestPermissions(MainActivity.this, new String[] {Manifest.permission.READ_PHONE_STATE}, phoneStateRequestCode);
        	}
        } else {
        	//Permission is already granted
        	Toast.makeText(getApplicationContext(), "Book A Service !", Toast.LENGTH_SHORT).show();
			Intent serviceBookingIntent = new Intent(MainActivity.this, ServiceBookingActivity.class);
			Log.i("MainActivity country", selectedCountry);
			serviceBookingIntent.putExtra("country", selectedCountry);
			startActivity(serviceBookingIntent);
			finish();	        	
        }
	}
	
	/**
	 * Follows the same three-way permission flow as bookService, here for WRITE_EXTERNAL_STORAGE
	 * under storageRequestCode. The reminder screen gets no extras, and onRequestPermissionsResult
	 * opens it even after a denial.
	 */
	public void openInsuranceReminder() {
		if(ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
        	//Permission is not granted yet!
        	if(!ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        		//Show an explanation to the user asynchronously.
        		//The user can choose to Accept, Cancel.
        		showPermissionRationale("Please enable access to external storage to use this feature", new DialogInterface.OnClickListener() {				
					@Override
					public void onClick(DialogInterface dialog, int which) {					
						ActivityCompat.requestPermissions(MainActivity.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, storageRequestCode);
					}
				});
        	} else {
        		//Request the permission directly
        		ActivityCompat.requestPermissions(MainActivity.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, storageRequestCode);
        	}
        } else {
        	//Permission is already granted
			Intent insuranceReminderIntent = new Intent(MainActivity.this, InsuranceReminderActivity.class);
			startActivity(insuranceReminderIntent);
			finish();
        }
	}
	
	/**
	 * Call button click event
	 * */
	public void callEmergency() {
        // Reached only after the emergency tile has checked the country label, the network and
        // both contact numbers. It runs the same permission flow for CALL_PHONE under
        // callPermissionCode, and EmergencyActivity always receives the country as the "country"
        // extra.
        if(ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
        	//Permission is not granted yet!
        	if(!ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.CALL_PHONE)) {
        		//Show an explanation to the user asynchronously.
        		//The user can choose to Accept, Cancel.
        		showPermissionRationale("Please enable calling from app to use this feature", new DialogInterface.OnClickListener() {				
					@Override
					public void onClick(DialogInterface dialog, int which) {					
						ActivityCompat.requestPermissions(MainActivity.this, new String[] {Manifest.permission.CALL_PHONE}, callPermissionCode);
					}
				});
        	} else {
        		//Request the permission directly
        		ActivityCompat.requestPermissions(MainActivity.this, new String[] {Manifest.permission.CALL_PHONE}, callPermissionCode);
        	}
        } else {
        	//Permission is already granted
        	Toast.makeText(getApplicationContext(), "Emergency Contact Information", Toast.LENGTH_SHORT).show();
			Intent callNumber = new Intent(MainActivity.this, EmergencyActivity.class);
			callNumber.putExtra("country", selectedCountry);
			startActivity(callNumber);
			finish();
        }
    }
	
	/**
	 * Only the Ok button carries the listener, and that listener is what sends the permission
	 * request. Cancel passes null, so it just closes the dialog: no request is made and the
	 * feature does not open.
	 */
	private void showPermissionRationale(String msg, DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(MainActivity.this)
		.setMessage(msg)
		.setPositiveButton("Ok", okListener)
		.setNegativeButton("Cancel", null)
		.create()
		.show();
	}

	/**
	 * These are compile-time constants because they are final with constant initializers. That is
	 * what lets onRequestPermissionsResult use them as case labels, so dropping final would break
	 * that switch. Each permission needs its own distinct code, or the results would reach the
	 * wrong case.
	 */
	private final int callPermissionCode = 13;
	private final int phoneStateRequestCode = 14;
	private final int storageRequestCode = 15;
	/**
	 * App entry point
	 * 
	 * */
	@SuppressLint("NewApi") @SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Sets up the screen in this order: the layout, portrait orientation and a hidden
		// keyboard, then sizes, view lookups, the saved country, the startup fetches, the click
		// handlers, and finally the App Indexing client. googleApiClient has to be built here
		// because onStart, which always follows onCreate, connects it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		WebView webView = new WebView(this);
		WebSettings webSettings = webView.getSettings();
		webSettings.setAllowFileAccess(false);
		appContext = getApplicationContext();
		
		/** Setting the orientation as portrait */
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View contentView = getWindow().getDecorView().findViewById(android.R.id.content);
		// Hides any soft keyboard, using the window token of the content view.
		imm.hideSoftInputFromWindow(contentView.getWindowToken(), 0);

		/** Initializing the screen with the presets */
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Every size is an integer percentage of the display in pixels, multiplied before dividing
		// so the whole-number division loses as little as possible. On a 1080 x 1920 display a
		// tile is 1920 * 48 / 100 = 921 px high (921.6 truncated) and 1080 * 40 / 100 = 432 px
		// wide, and each of the three panels is 1920 * 25 / 100 = 480 px high.
		int buttonHeight = ((metrics.heightPixels * 48) / 100);
		int buttonWidth = ((metrics.widthPixels * 40) / 100);
		int topPanelHeight = ((metrics.heightPixels * 25) / 100);

		middlePanel = (RelativeLayout) findViewById(R.id.relativeLayout3);
		topPanel = (RelativeLayout) findViewById(R.id.RelativeLayout02);
		bottomPanel = (RelativeLayout) findViewById(R.id.relativeLayout5);
		middlePanel.getLayoutParams().height = topPanelHeight;
		topPanel.getLayoutParams().height = topPanelHeight;
		bottomPanel.getLayoutParams().height = topPanelHeight;

		feedbackButton = (RelativeLayout) findViewById(R.id.feedback);
		serviceBookingButton = (RelativeLayout) findViewById(R.id.serviceBooking);
		locateDealerButton = (RelativeLayout) findViewById(R.id.relativeLayout2);
		emergencyButton = (RelativeLayout) findViewById(R.id.emergency);
		customerRightsButton = (RelativeLayout) findViewById(R.id.RelativeLayout01);
		insuranceReminderButton = (RelativeLayout) findViewById(R.id.insuranceReminder);

		// The layout params are changed in place before the first layout pass, so the new sizes
		// apply with no extra layout request.
		feedbackButton.getLayoutParams().height = buttonHeight;
		feedbackButton.getLayoutParams().width = buttonWidth;

		serviceBookingButton.getLayoutParams().height = buttonHeight;
		serviceBookingButton.getLayoutParams().width = buttonWidth;

		locateDealerButton.getLayoutParams().height = buttonHeight;
		locateDealerButton.getLayoutParams().width = buttonWidth;

		emergencyButton.getLayoutParams().height = buttonHeight;
		emergencyButton.getLayoutParams().width = buttonWidth;

		customerRightsButton.getLayoutParams().height = buttonHeight;
		customerRightsButton.getLayoutParams().width = buttonWidth;

		insuranceReminderButton.getLayoutParams().height = buttonHeight;
		insuranceReminderButton.getLayoutParams().width = buttonWidth;

		countryText = (TextView) findViewById(R.id.textcon);
		countryImageButton = (ImageButton) findViewById(R.id.imgcntry);
		disclaimerText = (TextView) findViewById(R.id.txtDisclaimer);
		disclaimerText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

		notificationsCountText = (TextView) findViewById(R.id.txtNotificationsCount);
		// Shows the size of whatever Notifications.notificationTexts holds at this moment, so that
		// array must be non-null here. NotificationListTask refreshes this label when it
		// completes.
		notificationsCountText.setText(Integer.toString(Notifications.notificationTexts.length));
		ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		boolean isConnectionAvaliable = networkInfo != null && networkInfo.isConnectedOrConnecting();
		if (isConnectionAvaliable) {
			if (Notifications.notificationTexts.length == 0) {
				if (!SessionFlags.active) {
				}
			}
		}

		ImageView notificationImage = (ImageView) findViewById(R.id.imgNotifications);
		notificationImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent notificationsIntent = new Intent(MainActivity.this, Notifications.class);
				startActivity(notificationsIntent);
				finish();
			}
		});

		preferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		preferencesEditor = preferences.edit();
		// The key and the default are both "None", so a missing entry and an unset country read
		// the same. Every check below compares with "None" ignoring case.
		selectedCountry = preferences.getString("None", "None");
		// dealersLoaded is set only by DealerListTask after a non-empty dealer list arrives. While it
		// is set, the startup fetches are skipped and the cached VehicleData is reused. With no
		// country picked there is nothing to fetch.
		if (!VehicleData.dealersLoaded && !selectedCountry.equalsIgnoreCase("None")) {
			if (isNetworkAvailable()) {
				// AsyncTask.execute runs these on one shared serial background thread, so dealers
				// are fetched first, then the notification list, then the notification image. Each
				// task's onPreExecute runs inside execute() and puts up its own non-cancelable
				// progress dialog straight away.
				DealerListTask dealerTask = new DealerListTask();
				dealerTask.execute();
				NotificationListTask notificationListTask = new NotificationListTask();
				notificationListTask.execute();
				NotificationImageTask notificationImageTask = new NotificationImageTask();
				notificationImageTask.execute();
				// Marks these as startup fetches, which turns on the success toasts of the dealer
				// and emergency tasks.
				loadingStarted = true;
			} else {
				Toast.makeText(getApplicationContext(), "Please check your internet connection !", Toast.LENGTH_LONG).show();
			}
		}

		// A saved country goes onto the label. With no saved country the picker opens at once,
		// either from the cached list or after CountryListTask finishes, because all six tiles
		// refuse to open until a country is chosen.
		if (selectedCountry.equalsIgnoreCase("None")) {
			if (isNetworkAvailable()) {
				// countriesLoaded is set only after CountryListTask has filled VehicleData.countries.
				// When it is set, the picker reuses the cached list instead of fetching it again.
				if (VehicleData.countriesLoaded) {
					showCountryPicker();
				} else {
					CountryListTask countryTask = new CountryListTask();
					countryTask.execute();
				}
			} else {
				Toast.makeText(getApplicationContext(), "Please check your internet connection !", Toast.LENGTH_LONG).show();
			}
		} else {
			countryText.setText(selectedCountry);
		}

		// Opens a dialog with no title built from custom_dialog, whose OK button only dismisses
		// it. dialog is final so the OK listener can capture it.
		disclaimerText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(MainActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.custom_dialog);
				Button btnOK = (Button) dialog.findViewById(R.id.btnOk);
				btnOK.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
				return;
			}
		});

		// Tapping the label, or the flag button below, reopens the picker. It uses the cached list
		// when countriesLoaded is set, and otherwise starts a CountryListTask that opens the
		// picker on success. Any exception is swallowed and leaves the screen unchanged.
		countryText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (isNetworkAvailable()) {
						if (VehicleData.countriesLoaded) {
							showCountryPicker();
						} else {
							CountryListTask countryListTask = new CountryListTask();
							countryListTask.execute();
						}
					} else {
						Toast.makeText(getApplicationContext(), "Please check your internet connection !", Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
				}
			}
		});

		// Behaves exactly like the country label's listener above.
		countryImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (isNetworkAvailable()) {
						if (VehicleData.countriesLoaded) {
							showCountryPicker();
						} else {
							CountryListTask countryListTask = new CountryListTask();
							countryListTask.execute();
						}
					} else {
						Toast.makeText(getApplicationContext(), "Please check your internet connection !", Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
				}
			}
		});

		// The checks run in order: network, country, then dealer names. Each failed check shows a
		// toast and keeps the user here, and any unexpected exception ends in the generic toast.
		feedbackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (!isNetworkAvailable()) {
						Toast.makeText(getApplicationContext(), "Please check your internet connection !", Toast.LENGTH_SHORT).show();
						return;
					}

					// The tiles judge whether a country is chosen from the label text, not from
					// selectedCountry. Within this class only onCreate and the picker write that
					// label.
					String loc = ((TextView) findViewById(R.id.textcon)).getText().toString();
					if (loc.equalsIgnoreCase("Select Country")) {
						Toast.makeText(getApplicationContext(), "Please select your country !", Toast.LENGTH_SHORT).show();
						return;
					}

					// DealerListTask sets dealerNames to null when it starts and fills it only on
					// success. This check therefore also refuses to open while a dealer fetch is
					// still running or after one has failed.
					if (VehicleData.dealerNames == null || VehicleData.dealerNames.length == 0) {
						Toast.makeText(getApplicationContext(), "Dealer Information Not Available ! Please try again later !", Toast.LENGTH_SHORT).show();
						return;
					}

					Toast.makeText(getApplicationContext(), "Feedback Form ", Toast.LENGTH_SHORT).show();
					Intent feedbackIntent = new Intent(MainActivity.this, FeedbackDetails.class);
					startActivity(feedbackIntent);
					finish();
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "Something went wrong !", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Checks the network, then the country label, then the cached stages. Any exception is
		// swallowed with no toast.
		serviceBookingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (!isNetworkAvailable()) {
						Toast.makeText(getApplicationContext(), "Please check your internet connection !", Toast.LENGTH_SHORT).show();
						return;
					}

					String loc = ((TextView) findViewById(R.id.textcon)).getText().toString();
					if (loc.equalsIgnoreCase("Select Country")) {
						Toast.makeText(getApplicationContext(), "Please select your country !", Toast.LENGTH_SHORT).show();
						return;
					}
					// dealersLoaded means dealers are loaded. modelsLoaded means the emergency
					// contact reply listed at least one model. Each missing stage is fetched on this tap,
					// and booking only opens on a later tap once both flags are set.
					if (VehicleData.dealersLoaded) {
						if (VehicleData.modelsLoaded) {
							bookService();
						} else {
							EmergencyContactTask emergencyContactTask = new EmergencyContactTask();
							emergencyContactTask.execute();
						}
					} else {
						// A dealer fetch that succeeds also starts the emergency-contact fetch
						// from its showResult. When both succeed, this one tap is enough for the
						// next tap to reach bookService.
						DealerListTask dealerListTask = new DealerListTask();
						dealerListTask.execute();
					}
				} catch (Exception e) {
				}
			}
		});

		/*
		 * Event handler of Emergency button
		 */
		emergencyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the other network tiles, this one checks the country label before the
				// network.
				try {
					String loc = ((TextView) findViewById(R.id.textcon)).getText().toString();
					if (loc.equalsIgnoreCase("Select Country")) {
						Toast.makeText(getApplicationContext(), "Please select your country !", Toast.LENGTH_SHORT).show();
						return;
					}

					if (!isNetworkAvailable()) {
						Toast.makeText(getApplicationContext(), "Please check your internet connection !", Toast.LENGTH_SHORT).show();
						return;
					}

					// Both numbers must be loaded and must not be the "none" marker that the
					// picker sets, compared ignoring case. A null number throws here, and the
					// catch below turns that into the same not-available toast.
					if (VehicleData.emergencyNumber.equalsIgnoreCase("none") || VehicleData.roadsideNumber.equalsIgnoreCase("none")) {
						Toast.makeText(getApplicationContext(), "Emergency Contact Information Not Available.", Toast.LENGTH_SHORT).show();

					} else {
						callEmergency();
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "Emergency Contact Information Not Available. ", Toast.LENGTH_SHORT).show();
				}
			}
		});

		/*
		 * Event handler of Customer Rights button
		 */
		customerRightsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This tile and the insurance reminder tile skip the network check. A chosen
				// country is their only precondition.
				String loc = ((TextView) findViewById(R.id.textcon)).getText().toString();
				if (loc.equalsIgnoreCase("Select Country")) {
					Toast.makeText(getApplicationContext(), "Please select your country !", Toast.LENGTH_SHORT).show();
					return;
				}

				Toast.makeText(getApplicationContext(), "Know Your Rights !", Toast.LENGTH_SHORT).show();
				Intent customerRightsIntent = new Intent(MainActivity.this, CustomerRightsWS.class);
				startActivity(customerRightsIntent);
				finish();
			}
		});

		/*
		 * Event handler of Insurance Reminder button
		 */
		insuranceReminderButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chosen country is checked before the storage permission flow in
				// openInsuranceReminder starts.
				try {
					String loc = ((TextView) findViewById(R.id.textcon)).getText().toString();
					if (loc.equalsIgnoreCase("Select Country")) {
						Toast.makeText(getApplicationContext(), "Please select your country !", Toast.LENGTH_SHORT).show();
						return;
					}

					openInsuranceReminder();
				} catch (Exception e) {
				}
			}
		});

		locateDealerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in order: country, network, Google Play services, then cached
				// dealers. Any result other than ConnectionResult.SUCCESS from
				// isGooglePlayServicesAvailable stops here with a toast.
				String loc = ((TextView) findViewById(R.id.textcon)).getText().toString();
				if (loc.equalsIgnoreCase("Select Country")) {
					Toast.makeText(getApplicationContext(), "Please select your country !", Toast.LENGTH_SHORT).show();
					return;
				}

				if (!isNetworkAvailable()) {
					Toast.makeText(getApplicationContext(), "Please check your internet connection !", Toast.LENGTH_SHORT).show();
					return;
				}

				int googleSerivcesAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());

				if (googleSerivcesAvailable != ConnectionResult.SUCCESS) {
					Toast.makeText(getApplicationContext(), "Google Play Services is Not available on your phone ! Please Install !", Toast.LENGTH_SHORT).show();
					return;
				}

				// With no cached dealers, this tap only starts DealerListTask. The dealer finder
				// opens on a later tap, once dealersLoaded is set.
				if (VehicleData.dealersLoaded) {
					Toast.makeText(getApplicationContext(), "Locate a Dealer !", Toast.LENGTH_SHORT).show();
					Intent locateDealerIntent = new Intent(MainActivity.this, DealerFinderActivity.class);
					startActivity(locateDealerIntent);
					finish();
				} else {
					DealerListTask dealerListTask = new DealerListTask();
					dealerListTask.execute();
				}
			}
		});

		// Client for Google's App Indexing API
		googleApiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
	}

	private GoogleApiClient googleApiClient;

	/**
	 * An HttpClient whose connection manager serves plain http on port 80 and https on port 443.
	 * The https socket factory is built on the KeyStore from CertificateLoader and checks host
	 * names strictly. Every task creates its own instance and shuts its connection manager down
	 * after reading a reply.
	 */
	@SuppressLint("NewApi")
	public class SslHttpClient extends DefaultHttpClient {

		final Context context;

		public SslHttpClient(Context context) {
			this.context = context;
		}

		@Override
		protected ClientConnectionManager createClientConnectionManager() {
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", createSslSocketFactory(), 443));
			return new SingleClientConnManager(getParams(), registry);
		}

		/**
		 * STRICT_HOSTNAME_VERIFIER needs the host to match the certificate, and a wildcard covers
		 * one label only: "*.a.b" matches "x.a.b" but not "x.y.a.b". Any failure while loading the
		 * certificate or building the factory is rethrown as AssertionError, which is an Error and
		 * not an Exception.
		 */
		private SSLSocketFactory createSslSocketFactory() {
			try {

				KeyStore trusted = CertificateLoader.loadCertificate(MainActivity.this, "cvcare_api_peldera.cer");
				SSLSocketFactory sslSocketFactory = new SSLSocketFactory(trusted);
				sslSocketFactory.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
				return sslSocketFactory;

			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Fetching Emergency contacts service call.
	 */

	private class EmergencyContactTask extends AsyncTask<Void, Void, String> {
		/**
		 * Fetches the emergency contacts for selectedCountry and copies the first row into
		 * VehicleData. flagNoCountries marks an empty reply array, flag marks any caught failure,
		 * and sExcep holds the toast text for that failure. AsyncTask runs showResult on the UI
		 * thread only after doInBackground has returned, so the worker's writes to these fields
		 * are seen there.
		 */
		String responseBody;
		ProgressDialog progressDialog;
		boolean flag = false;
		boolean flagNoCountries = false;
		String sExcep = "No Error ";

		/**
		 * The system calls this to perform work in a worker thread and delivers it the parameters given to AsyncTask.execute()
		 */
		protected String doInBackground(Void... args) {
			try {
				// Both timeouts are 10 seconds (10000 ms): one for opening the connection, one for
				// waiting between packets of data.
				int timeoutConnection = 10000;
				BasicHttpParams basicHttpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(basicHttpParams, timeoutConnection);
				int timeoutSocket = 10000;
				HttpConnectionParams.setSoTimeout(basicHttpParams, timeoutSocket);

				SslHttpClient httpClient = new SslHttpClient(MainActivity.this);

				HttpPost request = new HttpPost(emergencyContactUrl);
				List<NameValuePair> pairs = new ArrayList<NameValuePair>(1);
				// The country goes out as a URL-encoded form field called name, in a POST body.
				pairs.add(new BasicNameValuePair("name", selectedCountry));
				Log.i("FetchEClistByName url", "" + emergencyContactUrl);
				Log.i("FetchEClistByName req", "" + pairs.toString());
				request.setEntity(new UrlEncodedFormEntity(pairs));

				// The timeouts take effect through setParams, so this call has to come before
				// execute.
				httpClient.setParams(basicHttpParams);
				HttpResponse responseGet = httpClient.execute(request);
				HttpEntity resEntity = responseGet.getEntity();

				// The whole body is read before the connection manager is shut down, because
				// shutting it down first would close the stream.
				responseBody = readStream(resEntity.getContent()).toString();
				httpClient.getConnectionManager().shutdown();
				Log.i("FetchEClistByName res", "" + responseBody);

				// The reply has to be a JSON array. Anything else throws JSONException and ends in
				// the generic message.
				JSONArray jsonArray = new JSONArray(responseBody);
				if (jsonArray.length() == 0) {
					flagNoCountries = true;
				} else {
					// Only the first row is used and any later rows are ignored. getString throws
					// JSONException when a key is missing, and the fields already copied before
					// that key stay written, so one missing email_id still leaves both numbers
					// updated.
					JSONObject jSO = jsonArray.getJSONObject(0);
					// The contact fields are copied into VehicleData. The emergency button checks the
					// two numbers for "none".
					VehicleData.emergencyNumber = jSO.getString("contact_no");
					VehicleData.roadsideNumber = jSO.getString("contact_no_2");
					VehicleData.supportEmail = jSO.getString("email_id");
					VehicleData.availableModelsText = jSO.getString("available_model");

					// available_model is a "#"-separated list; for example, "A#B#C" gives
					// availableModels of length 3.
					VehicleData.availableModels = jSO.getString("available_model").split("#");					
					// An empty available_model still gives one element, because "".split("#") is
					// [""], so modelsLoaded becomes true. Trailing separators are dropped, so
					// "A#B#" gives 2.
					Log.i("FetchEClistByName", "Available models:" + VehicleData.availableModels.length);
					
					// modelsLoaded is what lets the service booking button go straight to
					// bookService.
					if (VehicleData.availableModels.length > 0)
						VehicleData.modelsLoaded = true;
				}

			}
			catch (SocketException e) {
				// SocketException, the two timeout exceptions, UnsupportedEncodingException and
				// ClientProtocolException are all IOExceptions. They must stay above the
				// IOException catch, because Java rejects a catch that an earlier one already
				// covers. The three network ones share the slow-connection text.
				e.printStackTrace();
				sExcep = "Unable to load Country Specific information due to Slow Internet Connection";
				flag = true;
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				sExcep = "Unable to load Country Specific information due to Slow Internet Connection";
				flag = true;
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
				sExcep = "Unable to load Country Specific information due to Slow Internet Connection";
				flag = true;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				sExcep = "Unable to load Country Specific information ! Please try again later";
				flag = true;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				sExcep = "Unable to load Country Specific information ! Please try again later";
				flag = true;
			} catch (IOException e) {
				e.printStackTrace();
				sExcep = "Unable to load Country Specific information ! Please try again later";
				flag = true;
			} catch (JSONException e) {
				e.printStackTrace();
				sExcep = "Unable to load Country Specific information ! Please try again later";
				flag = true;
			} catch (Exception e) {
				e.printStackTrace();
				sExcep = "Unable to load Country Specific information ! Please try again later";
				flag = true;
			}
			// The returned value is unused, since the outcome reaches showResult through the
			// fields.
			return null;
		}

		/**
		 * Joins the lines without their line breaks, which JSON parsing tolerates because valid
		 * JSON only has line breaks between tokens. The reader uses the platform default charset,
		 * which is UTF-8 on Android. A read error is logged and the partial text is returned, and
		 * that partial text then usually fails to parse.
		 */
		private StringBuilder readStream(InputStream inputStream) {
			StringBuilder stringBuilder = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					stringBuilder.append(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return stringBuilder;
		}

		/**
		 * 
		 * Runs on the UI thread before {@link #doInBackground}.
		 * 
		 * @see #onPostExecute
		 * @see #doInBackground
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread inside execute(), so this non-cancelable dialog is showing
			// before the request starts. It stays up until showResult dismisses it.
			progressDialog = new ProgressDialog(MainActivity.this);
			progressDialog.setMessage("Fetching  Country Specific Information ...");
			progressDialog.setTitle("Tata Motors Connect");
			progressDialog.setIcon(getApplicationContext().getResources().getDrawable(R.drawable.info32));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		/**
		 * 
		 * Runs on the UI thread after {@link #doInBackground}. The specified result is the value returned by {@link #doInBackground}.
		 * 
		 * @see #onPreExecute()
		 * @see #doInBackground
		 */
		@Override
		protected void onPostExecute(String result) {
			// onPostExecute runs on the UI thread, where the toasts and dialogs have to be
			// created.
			showResult(result);
		}

		protected void showResult(String result) {
			progressDialog.dismiss();
			// Exactly one outcome is reported: an empty reply, a caught failure, or stored
			// contacts. On the success path emergencyNumber holds the value just parsed, so a
			// parsed "none" in any case is reported as not available.
			if (flagNoCountries) {
				Toast.makeText(getApplicationContext(), "Unable to load Country Specific information ! Please try again later", Toast.LENGTH_LONG).show();
			} else if (flag) {
				Toast.makeText(getApplicationContext(), sExcep, Toast.LENGTH_LONG).show();
			} else {
				{
					if (VehicleData.emergencyNumber.equalsIgnoreCase("none"))
						Toast.makeText(getApplicationContext(), "Country Specific Information Not Available !", Toast.LENGTH_LONG).show();
					else if (loadingStarted)
						Toast.makeText(getApplicationContext(), "Country Specific Information Loaded Successfully !", Toast.LENGTH_LONG).show();
				}
			}
		}

	}

	/**
	 * Fetches every dealer for selectedCountry into VehicleData.dealers and dealerNames and sets
	 * dealersLoaded. On success it then starts EmergencyContactTask. onPreExecute nulls both
	 * arrays first, so while this task runs, and after it fails, the tiles see no dealers.
	 */
	private class DealerListTask extends AsyncTask<Void, Void, String> {
		String responseBody;
		ProgressDialog progressDialog;
		boolean flag = false;
		boolean flagNoCountries = false;
		String sExcep = "No Error ";

		/**
		 * The system calls this to perform work in a worker thread and delivers it the parameters given to AsyncTask.execute()
		 */
		protected String doInBackground(Void... args) {
			try {
				int timeoutConnection = 10000;
				BasicHttpParams basicHttpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(basicHttpParams, timeoutConnection);
				int timeoutSocket = 10000;
				HttpConnectionParams.setSoTimeout(basicHttpParams, timeoutSocket);

				SslHttpClient httpClient = new SslHttpClient(MainActivity.this);

				HttpPost request = new HttpPost(dealersUrl);
				List<NameValuePair> pairs = new ArrayList<NameValuePair>(1);
				pairs.add(new BasicNameValuePair("name", selectedCountry));
				Log.i("FetchDlistByName url", " " + dealersUrl);
				Log.i("FetchDlistByName req", " " + pairs.toString());
				request.setEntity(new UrlEncodedFormEntity(pairs));

				httpClient.setParams(basicHttpParams);
				HttpResponse responseGet = httpClient.execute(request);
				HttpEntity resEntity = responseGet.getEntity();

				responseBody = readStream(resEntity.getContent()).toString();
				httpClient.getConnectionManager().shutdown();
				Log.i("FetchDlistByName res", "" + responseBody);

				// Strip the HTML wrapper around the JSON payload
				responseBody = responseBody.replace("<html><body>", "");
				responseBody = responseBody.replace("</body></html>", "");

				// With the wrapper present, "<html><body>[...]</body></html>" becomes "[...]". A
				// reply without the wrapper passes through unchanged.
				JSONArray jsonArray = new JSONArray(responseBody);
				// An empty array means this country has no dealers. It sets flagNoCountries, which
				// showResult turns into the select-country toast.
				if (jsonArray.length() == 0) {
					flagNoCountries = true;
				} else {
					// Each row has six columns in a fixed order: address, latitude, longitude,
					// contact_no, mailTo, mailCc. dealerNames[i] holds the setup_name for the same
					// row i, so the two arrays must stay index-aligned.
					VehicleData.dealers = new String[jsonArray.length()][6];
					VehicleData.dealerNames = new String[jsonArray.length()];
					// *** Fetch Dealers list code below ***
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jSO = jsonArray.getJSONObject(i);
						VehicleData.dealers[i][0] = jSO.getString("address");
						VehicleData.dealers[i][1] = jSO.getString("latitude");
						VehicleData.dealers[i][2] = jSO.getString("longitude");
						VehicleData.dealers[i][3] = jSO.getString("contact_no");
						VehicleData.dealers[i][4] = jSO.getString("mailTo");
						VehicleData.dealers[i][5] = jSO.getString("mailCc");
						VehicleData.dealerNames[i] = jSO.getString("setup_name");
					}
					// This is set only after every row has parsed. A JSONException on any row
					// leaves dealersLoaded false and the arrays are cleared below.
					VehicleData.dealersLoaded = true;
				}

			} catch (SocketException e) {
				e.printStackTrace();
				sExcep = "Unable to load Country List due to Slow Internet Connection";
				flag = true;
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				sExcep = "Unable to load Country List due to Slow Internet Connection";
				flag = true;
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
				sExcep = "Unable to load dealer information due to Slow Internet Connection";
				flag = true;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				sExcep = "Unable to load dealer information ! Pleas try again later";
				flag = true;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				sExcep = "Unable to load dealer information ! Pleas try again later";
				flag = true;
			} catch (IOException e) {
				e.printStackTrace();
				sExcep = "Unable to load dealer information ! Pleas try again later";
				flag = true;
			} catch (JSONException e) {
				e.printStackTrace();
				sExcep = "Unable to load dealer information ! Pleas try again later";
				flag = true;
				// a row that failed to parse leaves no partial dealer list behind
				VehicleData.dealers = null;
				VehicleData.dealerNames = null;
			} catch (Exception e) {
				e.printStackTrace();
				sExcep = "Unable to load dealer information ! Pleas try again later";
				flag = true;
			}

			return null;
		}

		/**
		 * Joins the lines in the same way as EmergencyContactTask.readStream.
		 */
		private StringBuilder readStream(InputStream inputStream) {
			StringBuilder stringBuilder = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					stringBuilder.append(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return stringBuilder;
		}

		/**
		 * 
		 * Runs on the UI thread before {@link #doInBackground}.
		 * 
		 * @see #onPostExecute
		 * @see #doInBackground
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(MainActivity.this);
			progressDialog.setMessage("fetching  dealer list ...");
			progressDialog.setTitle("Tata Motors Connect");
			progressDialog.setIcon(getApplicationContext().getResources().getDrawable(R.drawable.info32));
			progressDialog.setCancelable(false);
			progressDialog.show();
			// *** clear old data
			VehicleData.dealers = null;
			VehicleData.dealerNames = null;
		}

		/**
		 * 
		 * Runs on the UI thread after {@link #doInBackground}. The specified result is the value returned by {@link #doInBackground}.
		 * 
		 * @see #onPreExecute()
		 * @see #doInBackground
		 */
		@Override
		protected void onPostExecute(String result) {
			showResult(result);
		}

		protected void showResult(String result) {
			// The emergency-contact fetch starts only on the success path. An empty list or a
			// failure leaves the contacts and modelsLoaded as they were, which after a country
			// pick means "none" and false.
			progressDialog.dismiss();
			if (flagNoCountries) {
				Toast.makeText(getApplicationContext(), "Please Select Country.", Toast.LENGTH_LONG).show();
			} else if (flag) {
				Toast.makeText(getApplicationContext(), sExcep, Toast.LENGTH_LONG).show();
			} else {
				// This branch is reached only when the reply array was non-empty and parsed
				// without error, so dealers was allocated in doInBackground.
				if (VehicleData.dealers.length == 0)
					Toast.makeText(getApplicationContext(), "Dealer Information Not Available!", Toast.LENGTH_LONG).show();
				else {
					if (loadingStarted)
						Toast.makeText(getApplicationContext(), "Dealer Information Loaded Successfully !", Toast.LENGTH_LONG).show();
					// fetch the emergency contacts once the dealers are loaded
					EmergencyContactTask emergencyTask = new EmergencyContactTask();
					emergencyTask.execute();
				}
			}
		}
	}

	/**
	 * Fetches every country name into VehicleData.countries and sets countriesLoaded. Its only
	 * form field is bid with a fixed value, so unlike the other fetches it does not depend on
	 * selectedCountry and can run before any country is chosen.
	 */
	private class CountryListTask extends AsyncTask<Void, Void, String> {
		String responseBody;
		ProgressDialog progressDialog;
		boolean flag = false;
		String sExcep = "No Error !";

		/**
		 * The system calls this to perform work in a worker thread and delivers it the parameters given to AsyncTask.execute()
		 */
		protected String doInBackground(Void... args) {
			try {
				// The timeouts are set on this params object further down. They still apply,
				// because setParams is called after both are set and before execute.
				BasicHttpParams basicHttpParams = new BasicHttpParams();

				SslHttpClient httpClient = new SslHttpClient(MainActivity.this);

				HttpPost request = new HttpPost(countriesUrl);
				List<NameValuePair> pairs = new ArrayList<NameValuePair>(1);
				pairs.add(new BasicNameValuePair("bid", "2"));
				Log.i("FetchClist url", "" + countriesUrl);
				Log.i("FetchClist request", " " + pairs.toString());
				int timeoutConnection = 10000;
				HttpConnectionParams.setConnectionTimeout(basicHttpParams, timeoutConnection);
				int timeoutSocket = 10000;
				HttpConnectionParams.setSoTimeout(basicHttpParams, timeoutSocket);
				request.setEntity(new UrlEncodedFormEntity(pairs));

				httpClient.setParams(basicHttpParams);
				HttpResponse responseGet = httpClient.execute(request);
				HttpEntity resEntity = responseGet.getEntity();

				responseBody = readStream(resEntity.getContent()).toString();
				httpClient.getConnectionManager().shutdown();
				Log.i("FetchClist response", " " + responseBody);

				JSONArray jsonArray = new JSONArray(responseBody);
				// The array is sized from the reply. An empty reply gives a zero-length array and
				// still sets countriesLoaded, and showResult then opens no picker.
				VehicleData.countries = new String[jsonArray.length()];
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jSO = jsonArray.getJSONObject(i);
					VehicleData.countries[i] = jSO.getString("country_name");
				}
				VehicleData.countriesLoaded = true;

			} catch (SocketException e) {
				e.printStackTrace();
				sExcep = "Unable to fetch Country List due to Slow Internet Connection";
				flag = true;
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				sExcep = "Unable to fetch Country List due to Slow Internet Connection";
				flag = true;
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
				sExcep = "Unable to fetch Country List due to Slow Internet Connection";
				flag = true;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				sExcep = "Unable to fetch Country List ! Please try again";
				flag = true;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				sExcep = "Unable to fetch Country List ! Please try again";
				flag = true;
			} catch (IOException e) {
				e.printStackTrace();
				sExcep = "Unable to fetch Country List ! Please try again";
				flag = true;
			} catch (JSONException e) {
				e.printStackTrace();
				sExcep = "Unable to fetch Country List ! Please try again";
				flag = true;
			}

			return null;
		}

		private StringBuilder readStream(InputStream inputStream) {
			StringBuilder stringBuilder = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					stringBuilder.append(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return stringBuilder;
		}

		/**
		 * 
		 * Runs on the UI thread before {@link #doInBackground}.
		 * 
		 * @see #onPostExecute
		 * @see #doInBackground
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(MainActivity.this);
			progressDialog.setMessage("fetching countries ...");
			progressDialog.setTitle("Tata Motors Connect");
			progressDialog.setIcon(getApplicationContext().getResources().getDrawable(R.drawable.info32));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		/**
		 * 
		 * Runs on the UI thread after {@link #doInBackground}. The specified result is the value returned by {@link #doInBackground}.
		 * 
		 * @see #onPreExecute()
		 * @see #doInBackground
		 */
		@Override
		protected void onPostExecute(String result) {
			showResult(result);
		}

		/**
		 * Sorting on the UI thread before the picker opens makes the picker's item indexes follow
		 * the sorted order. String sorting is by character code, so "Zed" comes before "abc". The
		 * picker check and the error toast are independent, so after a failure an earlier cached
		 * list still opens alongside the toast.
		 */
		protected void showResult(String result) {
			progressDialog.dismiss();
			if (VehicleData.countries != null && VehicleData.countries.length != 0) {
				Arrays.sort(VehicleData.countries);
				showCountryPicker();
			}
			if (flag) {
				Toast.makeText(getApplicationContext(), sExcep, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Show country picker
	 */
	public void showCountryPicker() {
		// This needs VehicleData.countries to be non-null. Callers reach it only after
		// countriesLoaded is set or after CountryListTask has found a non-empty list.
		final CharSequence[] countries = new CharSequence[VehicleData.countries.length];
		// setItems takes a CharSequence array. The item listener reads this final copy by index.
		for (int i = 0; i < VehicleData.countries.length; i++)
			countries[i] = VehicleData.countries[i];

		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setTitle("Select your country");
		builder.setItems(countries, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// item is the index into countries, which matches the sorted order of
				// VehicleData.countries.
				Toast.makeText(getApplicationContext(), countries[item] + " selected ", Toast.LENGTH_SHORT).show();

				// These resets clear the cached state of the previous country. dealersLoaded and
				// modelsLoaded force the dealer and emergency data to be fetched again.
				// emergencyNumber and roadsideNumber go back to "none", so the emergency button refuses
				// to open until EmergencyContactTask stores new contacts.
				VehicleData.dealersLoaded = false;
				VehicleData.modelsLoaded = false;
				VehicleData.emergencyNumber = "none";
				VehicleData.roadsideNumber = "none";
				

				// The label, the saved preference and selectedCountry are all updated before any
				// task starts, because each task reads selectedCountry when its doInBackground
				// runs.
				countryText.setText(countries[item]);
				preferencesEditor.putString("None", countries[item].toString());
				// commit writes synchronously and returns once the write is done, so the choice is
				// already saved when the fetches begin and survives a restart.
				preferencesEditor.commit();
				selectedCountry = countries[item].toString();
				loadingStarted = false;
				firstRun = false;
				/*
				 * Establishing the connection to the server to fetch the dealers list
				 */

				DealerListTask dealerListTask = new DealerListTask();
				dealerListTask.execute();
				/*
				 * Fetching the notifications for the selected country
				 */

				NotificationListTask notificationListTask = new NotificationListTask();
				notificationListTask.execute();
				NotificationImageTask notificationImageTask = new NotificationImageTask();
				notificationImageTask.execute();
			}
		});
		builder.create().show();
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the main menu resource. Returning true displays it.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * True only for an active network that is connected, not merely connecting.
	 * getActiveNetworkInfo returns null when there is no default network, which counts as
	 * unavailable.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Fetches the alert notifications for the country, sending the name field as selectedCountry
	 * with " Alert" appended, so "X" is sent as "X Alert". It shows a custom dialog with the last
	 * row's message and image once Picasso has loaded that image. The dialog views are inflated in
	 * onPreExecute so that doInBackground can post the message text to them.
	 */
	private class NotificationImageTask extends AsyncTask<Void, Void, String> {
		ArrayList<String> textsList = new ArrayList<String>();

		ImageView carImage;
		ImageView closeImage;

		AlertDialog.Builder builder;
		AlertDialog dialog;
		LayoutInflater inflater;
		View dialogLayout;
		TextView txtmessage;
		String responseBody;
		ProgressDialog progressDialog;
		boolean flag = false;
		String sExcep = "No error !";

		/**
		 * The system calls this to perform work in a worker thread and delivers it the parameters given to AsyncTask.execute()
		 */
		protected String doInBackground(Void... args) {
			try {

				// No timeout parameters are set on this client, so the client's default timeouts
				// apply.
				SslHttpClient httpClient = new SslHttpClient(MainActivity.this);

				HttpPost request = new HttpPost(ApiConfig.baseUrl + "notify/GetNotificationByCountry");
				List<NameValuePair> pairs = new ArrayList<NameValuePair>(1);
				pairs.add(new BasicNameValuePair("name", selectedCountry + " Alert"));
				Log.i("FetchCountries url", " " + ApiConfig.baseUrl + "notify/GetNotificationByCountry");
				Log.i("FetchCountries request", " " + pairs.toString());
				request.setEntity(new UrlEncodedFormEntity(pairs));

				HttpResponse responseGet = httpClient.execute(request);
				HttpEntity resEntity = responseGet.getEntity();

				responseBody = readStream(resEntity.getContent()).toString();
				httpClient.getConnectionManager().shutdown();
				Log.i("FetchCountries response", " " + responseBody);

				JSONArray jsonArray = new JSONArray(responseBody);

				String[] notificationTextsArray = new String[jsonArray.length()];
				Notifications.allTexts = new String[jsonArray.length()];
				// Cleared before the loop so that an empty reply leaves no image name from an
				// earlier run.
				notificationImageName = "";

				// Every row overwrites notificationMessage and notificationImageName, so after the
				// loop they hold the last row's values. notificationTexts is set to the same array
				// on each pass, and not at all when the reply is empty, which keeps whatever array
				// was there before.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jSO = jsonArray.getJSONObject(i);
					notificationMessage = jSO.getString("message");

					notificationImageName = jSO.getString("image_name");
					notificationTextsArray[i] = jSO.getString("message");
					Notifications.notificationTexts = notificationTextsArray;
				}

				// The TextView may only be touched on the UI thread, so the text is posted there.
				// The runnable reads the shared field when it runs, not when it is posted.
				MainActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						txtmessage.setText(notificationMessage);
					}
				});

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				sExcep = "Something went wrong !";
				flag = true;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				sExcep = "Something went wrong !";
				flag = true;
			} catch (IOException e) {
				e.printStackTrace();
				sExcep = "Something went wrong !";
				flag = true;
			} catch (JSONException e) {
				e.printStackTrace();
				sExcep = "Something went wrong !";
				flag = true;
			}

			return null;
		}

		private StringBuilder readStream(InputStream inputStream) {
			StringBuilder stringBuilder = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					stringBuilder.append(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return stringBuilder;
		}

		/**
		 * 
		 * Runs on the UI thread before {@link #doInBackground}.
		 * 
		 * @see #onPostExecute
		 * @see #doInBackground
		 */
		
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		protected void onPreExecute() {
			// Builds the dialog builder and inflates its layout here on the UI thread. txtmessage,
			// closeImage and carImage have to be found before doInBackground posts the message
			// text.
			super.onPreExecute();
			progressDialog = new ProgressDialog(MainActivity.this);
			progressDialog.setMessage("Loading image ...");
			progressDialog.setTitle("Tata Motors Connect");
			progressDialog.setIcon(getApplicationContext().getResources().getDrawable(R.drawable.info32));
			progressDialog.setCancelable(false);
			progressDialog.show();

			builder = new AlertDialog.Builder(MainActivity.this);
			inflater = getLayoutInflater();
			dialogLayout = inflater.inflate(R.layout.custom_dialog_layout, null);
			builder.setView(dialogLayout);
			txtmessage = (TextView) dialogLayout.findViewById(R.id.txtMessage);
			closeImage = (ImageView) dialogLayout.findViewById(R.id.imageclose);
			carImage = (ImageView) dialogLayout.findViewById(R.id.imagetiago);

		}

		/**
		 * 
		 * Runs on the UI thread after {@link #doInBackground}. The specified result is the value returned by {@link #doInBackground}.
		 * 
		 * @see #onPreExecute()
		 * @see #doInBackground
		 */
		@Override
		protected void onPostExecute(String result) {
			showResult(result);
		}

		protected void showResult(String result) {
			// The dialog is prepared whenever any notification texts exist. They may come from
			// NotificationListTask or an earlier run, not only from this reply.
			if (Notifications.notificationTexts != null && Notifications.notificationTexts.length > 0) {
			
				dialog = builder.create();
				// The layout is set again with all four spacing values at 0, so the custom view
				// gets no extra padding inside the dialog.
				dialog.setView(dialogLayout, 0, 0, 0, 0);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				Log.i("FetchNotsCountries imageurl", notificationImageName);

				// The image name is handed to Picasso as the load path. With no name the dialog is
				// never shown, and onError does nothing, so a failed load also leaves it hidden.
				if (notificationImageName != null && !notificationImageName.equals("")) {
					// the dialog is shown once the image has loaded
					Picasso.with(MainActivity.this).load(notificationImageName).into(carImage, new com.squareup.picasso.Callback() {
						
						@Override
						public void onError() {
						}
						
						@Override
						public void onSuccess() {
							dialog.show();
						}
					});
				}

				// Cleared right after the load is scheduled, because the message is already in
				// txtmessage from doInBackground.
				notificationMessage = "";
				closeImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

			}

			// Dismissed on every path, whether or not the notification dialog appears.
			progressDialog.dismiss();
		}
	}

	/**
	 * Fetches the notifications for selectedCountry and flattens them into
	 * Notifications.notificationTexts, where one message may hold several entries. onPostExecute
	 * then updates the count label on the home screen.
	 */
	private class NotificationListTask extends AsyncTask<Void, Void, String> {
		String responseBody;
		ProgressDialog progressDialog;
		boolean flag = false;
		String sExcep = "No error !";

		/**
		 * The system calls this to perform work in a worker thread and delivers it the parameters given to AsyncTask.execute()
		 */
		protected String doInBackground(Void... args) {
			try {

				SslHttpClient httpClient = new SslHttpClient(MainActivity.this);

				HttpPost request = new HttpPost(ApiConfig.baseUrl + "notify/GetNotificationByCountry");
				List<NameValuePair> pairs = new ArrayList<NameValuePair>(1);
				pairs.add(new BasicNameValuePair("name", selectedCountry));
				Log.i("FetchNots url", " " + ApiConfig.baseUrl + "notify/GetNotificationByCountry");
				Log.i("FetchNots request", " " + pairs.toString());
				request.setEntity(new UrlEncodedFormEntity(pairs));

				HttpResponse responseGet = httpClient.execute(request);
				HttpEntity resEntity = responseGet.getEntity();

				responseBody = readStream(resEntity.getContent()).toString();
				httpClient.getConnectionManager().shutdown();
				Log.i("FetchNots response", " " + responseBody);

				JSONArray jsonArray = new JSONArray(responseBody);

				List<String> tempNotTextsList = new ArrayList<String>();

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jSO = jsonArray.getJSONObject(i);
					notificationMessage = jSO.getString("message");
					String notificationsTemp = jSO.getString("message");
					// a single message may carry several notifications separated by "~%&"
					if (notificationsTemp.contains("~%&")) {
						// A message may pack several notifications. For example, "a~%&b" becomes
						// ["a", "b"], listed after the notifications of the earlier messages.
						tempNotTextsList.addAll(Arrays.asList(notificationsTemp.split("~%&")));
					} else {
						tempNotTextsList.add(notificationsTemp);
					}
					// Rebuilt from the list on every pass, so after the last pass it holds every
					// entry. An empty reply never assigns it, and the previous array stays.
					Notifications.notificationTexts = tempNotTextsList.toArray(new String[0]);
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				sExcep = "Something went wrong !";
				flag = true;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				sExcep = "Something went wrong !";
				flag = true;
			} catch (IOException e) {
				e.printStackTrace();
				sExcep = "Something went wrong !";
				flag = true;
			} catch (JSONException e) {
				e.printStackTrace();
				sExcep = "Something went wrong !";
				flag = true;
			}

			return null;
		}

		private StringBuilder readStream(InputStream inputStream) {
			StringBuilder stringBuilder = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					stringBuilder.append(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return stringBuilder;
		}

		/**
		 * 
		 * Runs on the UI thread before {@link #doInBackground}.
		 * 
		 * @see #onPostExecute
		 * @see #doInBackground
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(MainActivity.this);
			progressDialog.setMessage("fetching notifications ...");
			progressDialog.setTitle("Tata Motors Connect");
			progressDialog.setIcon(getApplicationContext().getResources().getDrawable(R.drawable.info32));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		/**
		 * 
		 * Runs on the UI thread after {@link #doInBackground}. The specified result is the value returned by {@link #doInBackground}.
		 * 
		 * @see #onPreExecute()
		 * @see #doInBackground
		 */
		@Override
		protected void onPostExecute(String result) {
			// The label is looked up again and set to the size of whatever array the loop left.
			// For two rows "a~%&b" and "c" the array is [a, b, c] and the label shows 3.
			notificationsCountText = (TextView) findViewById(R.id.txtNotificationsCount);
			notificationsCountText.setText(Integer.toString(Notifications.notificationTexts.length));

			progressDialog.dismiss();
			if (flag) {
			}
		}
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here and turned into the exit prompt, so the default back
		// handling never runs. Every other key goes to the superclass.
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			confirmExit();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Show exit dialog
	 */
	protected void confirmExit() {
		// Yes finishes this activity. No only lets the dialog close itself and changes nothing.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
		alertDialog.setMessage("Do you want to exit application?")
				.setTitle("Tata Motors Connect")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// cancel the dialog box
					}
				}).show();
	}

	@Override
	public boolean dispatchKeyShortcutEvent(KeyEvent event) {
		// Returning false without calling super means keyboard shortcut events are never passed on
		// to this screen's window or views.
		return false;
	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		// In the same way, generic motion events such as mouse, scroll-wheel or joystick input
		// never reach the views.
		return false;
	}

	@Override
	public boolean onSearchRequested(SearchEvent searchEvent) {
		// Returning false reports that no search was started for this search event. This overload,
		// which takes a SearchEvent, exists from API level 23.
		return false;
	}

	@Override
	public ActionMode onWindowStartingActionMode(android.view.ActionMode.Callback callback) {
		// Returning null tells the window that the activity started no action mode itself, so the
		// system presents its own.
		return null;
	}

	@Override
	public ActionMode onWindowStartingActionMode(android.view.ActionMode.Callback callback, int type) {
		// Same as the single-argument variant, for a typed action mode request.
		return null;
	}

	/**
	 * Action modes starting or finishing trigger no extra behaviour here.
	 */
	@Override
	public void onActionModeStarted(ActionMode mode) {

	}

	@Override
	public void onActionModeFinished(ActionMode mode) {

	}

	/**
	 * Describes this page as a completed view action on a Thing named "Main Page". A new Action is
	 * built on each call, so onStart and onStop send identical descriptions.
	 */
	public Action buildAppIndexAction() {
		Thing object = new Thing.Builder().setName("Main Page").setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]")).build();

		return new Action.Builder(Action.TYPE_VIEW).setObject(object).setActionStatus(Action.STATUS_TYPE_COMPLETED).build();
	}

	@Override
	public void onStart() {
		// connect() is requested before the view is reported. onStop ends the view before
		// disconnect(), so each start is paired with an end on the same client.
		super.onStart();
		googleApiClient.connect();
		AppIndex.AppIndexApi.start(googleApiClient, buildAppIndexAction());
	}

	@Override
	public void onStop() {
		super.onStop();
		AppIndex.AppIndexApi.end(googleApiClient, buildAppIndexAction());
		googleApiClient.disconnect();
	}

	/**
	 * Instance field initializers run when the activity object is created, before onCreate, so
	 * these URLs are fixed from ApiConfig.baseUrl at that moment.
	 */
	public String notificationUrl = ApiConfig.baseUrl + "notify/GetNotificationByDate";
	public String countriesUrl = ApiConfig.baseUrl + "country/GetCountriesByBid/";
	public String businessUnitUrl = ApiConfig.baseUrl + "BusinessUnit/GetBusinessUnitList";
	public String dealersUrl = ApiConfig.baseUrl + "dealerInfo/getDealerInfoByCountryName";
	public String emergencyContactUrl = ApiConfig.baseUrl + "emergencyContact/getEmergencyContactByCountryName";
	String noneMarker = "none";
	/**
	 * Shared by both notification tasks and written from their worker threads. The image task
	 * posts it to its dialog text and clears it in showResult.
	 */
	String notificationMessage = "";
	/**
	 * Holds the last row's image_name from NotificationImageTask, and is empty when that reply had
	 * no rows.
	 */
	private String notificationImageName = "";
}
