/*
 * Collects a car service booking on one screen and sends it only after a one-time-password check.
 * onCreate fills the fuel, model, dealer and service-type spinners, then wires the book button and
 * the date field. A book click validates the registration number and date, builds bookingDetails,
 * and opens a contact dialog for a mobile number and, when no account email was read, an email
 * address. Valid contact input looks up the dealer's email row and starts SendOtpTask. A Success
 * reply opens an OTP dialog whose input VerifyOtpTask posts, and an accepted OTP starts
 * ServiceRequestTask, which posts the booking and returns to MainActivity whatever the outcome.
 * These steps pass their data through activity fields and SessionFlags.mobileNumber, which several
 * exits reset to blank.
 */
package com.peldera.tatatouch;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.security.KeyStore;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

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
import org.apache.http.params.HttpParams;
import org.apache.http.util.TextUtils;
import org.json.JSONObject;

/**
 * Service booking activity to click appointment for service booking
 */
public class ServiceBookingActivity extends Activity {

	Spinner dealerSpinner;
	Spinner variantSpinner;
	Spinner modelSpinner;
	Spinner serviceTypeSpinner;

	EditText registrationField;
	EditText dateField;
	EditText serviceDateField;
	Context context;
	LayoutInflater inflater;
	TextView dealersText;
	TextView carModelText;
	TextView csNameText;
	AlertDialog bookingDialog;
	ArrayAdapter<String> dealerAdapter;

	SharedPreferences prefs;
	/**
	 * Recomputed from the active network on every book click; when false the contact dialog is
	 * neither created nor shown.
	 */
	boolean isOnline = false;
	SharedPreferences.Editor prefsEditor;

	/**
	 * Static, so the value set through setPendingCode is shared by every instance of this
	 * activity.
	 */
	private static int pendingCode;
	private String countryName;
	/**
	 * Index 1, "Paid Service", is the spinner's default selection in onCreate.
	 */
	public final String[] serviceTypes = new String[] { "Free Service", "Paid Service",
			"Major Complaint - Aggregates", "Electrical Issue", "Washing",
			"Accident repair", "Other - Service", "Other - Non Service" };

	/**
	 * Index 1, "Diesel", is the default selection, both in onCreate and after resetSelections.
	 */
	public final String[] fuelTypes = new String[] { "Petrol", "Diesel"};

	int retryCount = 0;
	boolean otpRequested = false;

	/**
	 * Built on each valid book click, extended with the mobile number and a timestamp when the
	 * contact dialog's OK succeeds, then wrapped into messageBody.
	 */
	String bookingDetails;
	/**
	 * dealerEmail, ccEmail, subject and messageBody are filled by the contact dialog's OK handler
	 * and read by ServiceRequestTask after the OTP is accepted.
	 */
	String dealerEmail;
	String ccEmail;
	String subject;
	String messageBody;
	String response = "none";
	/**
	 * email starts as "" and holds either the account email from checkAccountPermission or the
	 * address typed into the contact dialog; SendOtpTask and VerifyOtpTask both post it as mailId.
	 */
	String mobileNumber, email = "";
	String dealerName;
	/**
	 * Set from the OTP dialog and posted by VerifyOtpTask as the "otp" parameter.
	 */
	String otpText;
	/**
	 * responseMessage and errorCode are written by VerifyOtpTask on its background thread and read
	 * in onVerifyOtpResult to pick the next step.
	 */
	String responseMessage;

	public String emailUrl = ApiConfig.baseUrl + "Email/sendEmailnew";
	public String otpUrl = ApiConfig.baseUrl + "util/sendOTPNew";
	private String verifyOtpUrl = ApiConfig.baseUrl + "util/verifyOTP";

	String errorCode;
	int otpValue;
	/**
	 * Reassigned each time an OTP prompt is built, so dismiss calls reach only the most recent
	 * prompt.
	 */
	AlertDialog otpDialog;
	/**
	 * Kept across verify rounds; onPause and each task's result handler dismiss it if it exists.
	 */
	AlertDialog resendDialog;
	
	
	boolean verifying = false;
	boolean otpSubmitted = false;
	// the email counts as missing until checkAccountPermission reads the account
	boolean isEmailMissing = true;
	/**
	 * Read once in onCreate and posted as "country" by SendOtpTask and ServiceRequestTask.
	 */
	String savedCountry;
	Boolean bookingFlag = false;
	/**
	 * Checked only here in onCreate; the booking click repeats its own connectivity check into
	 * isOnline.
	 */
	boolean hasConnection;

	ConnectivityManager connectivityManager;
	NetworkInfo networkInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_booking);
		context = this;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// These start non-null so that the trim() calls at the start of each task's background
		// method always have a value.
		dealerEmail = "none";
		subject = "none";
		messageBody = "none";
		ccEmail = "";

		/* Force portrait mode always */
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		/* Do not show keyboard until editbox is touched */
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		connectivityManager = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		networkInfo = connectivityManager.getActiveNetworkInfo();

		// Without a connection the screen still builds; the alert only informs.
		hasConnection = (networkInfo != null && networkInfo.isConnectedOrConnecting());

		if (!hasConnection) {
			showAlert(ServiceBookingActivity.this,
					"No Internet Connection",
					"Please switch on internet connection.", false);
		}
		prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
		prefsEditor = prefs.edit();
		// Reads the value stored under the key "None", defaulting to "None" when it is absent.
		savedCountry = prefs.getString("None", "None");

		setPendingCode(1);
		
		// code for fuel type

		ArrayAdapter<String> variantAdapter = new ArrayAdapter<String>(this,
				R.layout.custom_sppiner_item, fuelTypes);
		variantSpinner = (Spinner) findViewById(R.id.spnrVariant);
		variantSpinner.setAdapter(variantAdapter);
		// Position 1 picks "Diesel" from fuelTypes.
		variantSpinner.setSelection(1);

		Bundle extras = getIntent().getExtras();
		// The launching Intent must carry a non-null "country" string: it is logged here and
		// compared with equals when the contact dialog sets the phone prefix.
		countryName = extras.getString("country");

		Log.i("ServiceBookingActivity countryName", countryName);

		ImageView backView = (ImageView) findViewById(R.id.imgBKSerHome);

		// The back image and the hardware back key both start MainActivity and finish this
		// activity.
		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(ServiceBookingActivity.this,
						MainActivity.class);
				startActivity(intent);
				finish();

			}
		});
		// code for car models
		if (VehicleData.availableModels != null) {
			// Everything below, including the book button and date picker wiring, runs only when
			// VehicleData.availableModels is non-null; otherwise the spinners stay null and only a
			// toast is shown.
			ArrayAdapter<String> carsAdapter = new ArrayAdapter<String>(this,
					R.layout.custom_sppiner_item, VehicleData.availableModels);
			modelSpinner = (Spinner) findViewById(R.id.sprCarModels);
			modelSpinner.setAdapter(carsAdapter);
			modelSpinner.setSelection(1);
			// code for dealer spinner

			String[] dealerNames = new String[VehicleData.dealerNames.length];
			// Element-by-element copy into a new array, so the sort below reorders only this copy.
			for (int i = 0; i < VehicleData.dealerNames.length; i++) {
				dealerNames[i] = VehicleData.dealerNames[i];
			}
			// Sorting a copy keeps VehicleData.dealerNames in its original order, which the dealer
			// lookup in the booking click depends on.
			Arrays.sort(dealerNames);

			// The adapter holds the sorted copy, so spinner positions index sorted order rather
			// than VehicleData.dealerNames.
			dealerAdapter = new ArrayAdapter<String>(this,
					R.layout.custom_sppiner_item, dealerNames);
			dealerSpinner = (Spinner) findViewById(R.id.sprDealership);
			dealerSpinner.setAdapter(dealerAdapter);
			
			// code for service type
			
			ArrayAdapter<String> serviceAdapter = new ArrayAdapter<String>(this,
					R.layout.custom_sppiner_item, serviceTypes);
			serviceTypeSpinner = (Spinner) findViewById(R.id.spnrTypeOfService);
			serviceTypeSpinner.setAdapter(serviceAdapter);
			// Position 1 picks "Paid Service".
			serviceTypeSpinner.setSelection(1);
			
			dealersText = (TextView) findViewById(R.id.txtDealers);
			carModelText = (TextView) findViewById(R.id.txtCarModel);
			csNameText = (TextView) findViewById(R.id.txtCSName);

			Button bookCarButton = (Button) findViewById(R.id.btnBookCar);

			// Runs before any click so isEmailMissing is usually settled; if a permission request
			// is still pending, the value is updated later through onRequestPermissionsResult.
			checkAccountPermission();

			bookCarButton.setOnClickListener(new OnClickListener() {
				@Override
				@SuppressLint("InflateParams")
				public void onClick(View view) {
					try {
						// The registration number is read from the view with id edtCustomerName;
						// both fields are looked up again on every click and kept for
						// resetSelections.
						registrationField = (EditText) findViewById(R.id.edtCustomerName);
						serviceDateField = (EditText) findViewById(R.id.edtPrefServiceDate);
						String prefServiceDate = serviceDateField.getText()
								.toString();

						// Checks run in order: blank registration, empty date, then a date earlier
						// than today; the first failure shows a toast and ends the click.
						if (registrationField != null
								&& registrationField.getText().toString()
										.trim().equalsIgnoreCase("")) {
							Toast.makeText(getApplicationContext(),
									"Please Enter Registration Number",
									Toast.LENGTH_SHORT).show();
						} else if (prefServiceDate.length() == 0) {
							Toast.makeText(getApplicationContext(),
									"Please Select Preferred Service Booking Date",
									Toast.LENGTH_SHORT).show();
						} else if (isDateAfter(getTodayDate(), prefServiceDate)) {
							// Reached when today is strictly after the chosen date; a date equal
							// to today passes, and a date that fails to parse also passes because
							// isDateAfter returns false.
							Toast.makeText(getApplicationContext(),
									"Please Select Future Service Date",
									Toast.LENGTH_SHORT).show();
						} else {
							// Each line starts with a space and ends with a newline; the same text
							// later forms the body of the booking email.
							bookingDetails = " Car Model : "
									+ modelSpinner.getSelectedItem().toString()
									+ "\n Fuel Type : "
									+ variantSpinner.getSelectedItem().toString()
									+ "\n Registration Number : "
									+ registrationField.getText().toString()
									+ "\n Car Dealer : "
									+ dealerSpinner.getSelectedItem().toString()
									+ "\n Type of Service : "
									+ serviceTypeSpinner.getSelectedItem().toString()
									+ "\n Preferred Future Date : "
									+ (serviceDateField.getText().toString()
											.equalsIgnoreCase("") ? "-"
											: serviceDateField.getText()
													.toString());

							// The position is captured here and used below only as a fallback if
							// the selected name is not found in VehicleData.dealerNames.
							final int selectedPosition = dealerSpinner
									.getSelectedItemPosition();
							// The contact dialog opens only when SessionFlags.mobileNumber is
							// non-null and blank; the later failure paths reset it to "" so a new
							// click reopens the dialog.
							if (SessionFlags.mobileNumber != null
									&& SessionFlags.mobileNumber.trim().equalsIgnoreCase(
											"")) {
								LayoutInflater li = LayoutInflater.from(context);
								// The layout's email label and field become visible only when
								// isEmailMissing is true.
								View emailInputView = li.inflate(
										R.layout.custom_input_dialog, null);

								TextView txtEmail = (TextView) emailInputView
										.findViewById(R.id.txtEmail);
								final EditText userEmailInput = (EditText) emailInputView
										.findViewById(R.id.editTextDialogemailUserInput);

								// to find email id is available or not
								if (isEmailMissing == true) {
									txtEmail.setVisibility(View.VISIBLE);
									userEmailInput.setVisibility(View.VISIBLE);
								}

								AlertDialog.Builder emailAlertDialogBuilder = new AlertDialog.Builder(
										context);

								emailAlertDialogBuilder.setView(emailInputView);

								final EditText userInput = (EditText) emailInputView
										.findViewById(R.id.editTextDialogUserInput);

								// Numeric raw input type brings up a number keyboard while the
								// field still accepts a leading "+".
								userInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);

								// Below code is using for Phone number Prefix
								// based on the country selection
								String[] countryList = getResources()
										.getStringArray(R.array.countries);

								if (countryName
										.equals(countryList[0])) {
									userInput.setText("+880");
								} else if (countryName
										.equals(countryList[1])) {
									userInput.setText("+977");
								} else if (countryName
										.equals(countryList[2])) {
									userInput.setText("+63");
								} else if (countryName
										.equals(countryList[3])) {
									userInput.setText("+27");
								} else if (countryName
										.equals(countryList[4])) {
									userInput.setText("+94");
								} else if (countryName
										.equals(countryList[5])) {
									userInput.setText("+598");
								}

								// Puts the cursor after the prefix so typing continues the number.
								userInput.setSelection(userInput.getText()
										.length());

								// The builder's empty OK handler is replaced after show() below,
								// so the dialog stays open when validation fails.
								emailAlertDialogBuilder
										.setCancelable(false)
										.setPositiveButton(
												"OK",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int id) {
													}
												})
										.setNegativeButton(
												"Cancel",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int id) {
														dialog.cancel();
													}
												});

								final ConnectivityManager conMgr = (ConnectivityManager) getApplicationContext()
										.getSystemService(
												Context.CONNECTIVITY_SERVICE);
								final NetworkInfo netInfo = conMgr
										.getActiveNetworkInfo();

								// Recomputed here because connectivity may have changed since
								// onCreate.
								isOnline = netInfo != null
										&& netInfo.isConnectedOrConnecting();

								if (isOnline) {
									//Alert Dialog to type into the number and email id...
									bookingDialog = emailAlertDialogBuilder.create();
									bookingDialog.show();

									// A listener set on the button after show() replaces the
									// dialog's default handling, which would dismiss the dialog on
									// every press.
									bookingDialog
											.getButton(
													AlertDialog.BUTTON_POSITIVE)
											.setOnClickListener(
													new OnClickListener() {
														@Override
														public void onClick(
																View v) {

															// Hides the keyboard before any toast so the message
															// is visible.
															InputMethodManager mgr = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
															mgr.hideSoftInputFromWindow(
																	userInput.getWindowToken(),
																	0);

															// The number is stored both in SessionFlags, which
															// the dialog gate reads, and in mobileNumber, which
															// the OTP tasks post.
															SessionFlags.mobileNumber = userInput
																	.getText()
																	.toString();
															mobileNumber = userInput
																	.getText()
																	.toString();

															// When the account email was found, the field stays
															// hidden and email keeps the account address.
															if (isEmailMissing == true) {
																email = userEmailInput.getText().toString();
															}

															// Checks run in order: blank mobile, blank email,
															// then an email without both "@" and "."; each
															// failure keeps the dialog open.
															if (SessionFlags.mobileNumber != null
																	&& SessionFlags.mobileNumber
																			.trim()
																			.equalsIgnoreCase("")) {

																Toast.makeText(
																		getApplicationContext(),
																		"Please Enter Mobile Number",
																		Toast.LENGTH_SHORT)
																		.show();
															} else if (email != null
																	&& email.trim()
																			.equalsIgnoreCase("")) {
																Toast.makeText(
																		getApplicationContext(),
																		"Please Enter Email",
																		Toast.LENGTH_SHORT)
																		.show();
																// Reset so the gate at the book button still opens
																// the contact dialog on a later click.
																SessionFlags.mobileNumber = "";
															}

															else if (email
																	.trim()
																	.contains(
																			"@")
																	&& (email
																			.trim()
																			.contains(".") == true)) {

																bookingDetails += "\n ------------------------------ \n\nBooked from Mobile Number :  "
																		+ SessionFlags.mobileNumber;

																Calendar cal = Calendar
																		.getInstance();
																// Calendar.MONTH is zero-based, hence the +1; fields
																// are not zero-padded, so 9 hours, 5 minutes and 7
																// seconds give "9:5:7".
																String serviceDate = cal
																		.get(Calendar.DATE)
																		+ "/"
																		+ (cal.get(Calendar.MONTH) + 1)
																		+ "/"
																		+ cal.get(Calendar.YEAR)
																		+ " Time - "
																		+ cal.get(Calendar.HOUR_OF_DAY)
																		+ ":"
																		+ cal.get(Calendar.MINUTE)
																		+ ":"
																		+ cal.get(Calendar.SECOND);
																bookingDetails += "\n ------------------------------ \n Booking Date :  "
																		+ serviceDate;

																// The field was checked before the dialog opened,
																// but it may have been cleared while the dialog was
																// showing.
																if (registrationField
																		.getText()
																		.toString()
																		.length() == 0) {
																	Toast.makeText(
																			getApplicationContext(),
																			"Please Enter Registration Number",
																			Toast.LENGTH_SHORT)
																			.show();
																} else {
																	try {

																		// dealerName is also sent as the event label when
																		// the OTP is accepted.
																		dealerName = dealerSpinner
																				.getSelectedItem()
																				.toString();
																		// The spinner position points into the sorted copy
																		// dealerNames, not into VehicleData.dealerNames. The
																		// loop finds the selected name in the unsorted array
																		// so the VehicleData.dealers row belongs to the same
																		// dealer. The spinner position is kept only if no
																		// name matches.
																		int dealerIndex = selectedPosition;
																		for (int k1 = 0; k1 < VehicleData.dealerNames.length; k1++) {
																			if (dealerName
																					.equalsIgnoreCase(VehicleData.dealerNames[k1])) {
																				dealerIndex = k1;
																				break;
																			}
																		}
																		// column 4 holds the dealer's email, column 5 the cc address

																		dealerEmail = VehicleData.dealers[dealerIndex][4];

																		Log.i("service booking", "to:"
																				+ dealerEmail);
																		// Removes every ">" and every two-character sequence
																		// of a backslash followed by "n" (not a newline)
																		// from the address.
																		dealerEmail = dealerEmail
																				.replace(
																						">",
																						"");
																		dealerEmail = dealerEmail
																				.replace(
																						"\\n",
																						"");
																		// The cc address is taken as stored; it is trimmed
																		// later by the tasks.
																		ccEmail = VehicleData.dealers[dealerIndex][5];

																		// The dealer row may hold this placeholder instead
																		// of an address; the dialog then stays open so
																		// another dealer can be chosen.
																		if (dealerEmail == null
																				|| dealerEmail
																						.trim()
																						.equalsIgnoreCase(
																								"Email-Id not available")) {
																			Toast.makeText(
																					getApplicationContext(),
																					" Dealer Contact information not available ! Please Select Different Dealer ",
																					Toast.LENGTH_SHORT)
																					.show();

																		} else {

																			subject = "New Service Booking Request";

																			if (SessionFlags.mobileNumber != null
																					&& !SessionFlags.mobileNumber
																							.equalsIgnoreCase("none")) {
																				// For example, a number "+9991234" gives the subject
																				// "New Service Booking Request - +9991234".
																				subject += " - "
																						+ SessionFlags.mobileNumber;
																			}

																			messageBody = "Service Booking Details : \n-----------------------\n\n"
																					+ bookingDetails;

																			// Only the OTP is requested here; the booking itself
																			// is posted by ServiceRequestTask after
																			// VerifyOtpTask accepts the OTP.
																			new SendOtpTask()
																					.execute();
																		}

																	} catch (Exception e) {
																		e.printStackTrace();
																	}

																}

															} else {
																Toast.makeText(
																		getApplicationContext(),
																		"Please Enter Valid Email",
																		Toast.LENGTH_SHORT)
																		.show();
																SessionFlags.mobileNumber = "";
															}

														}
													});

								}

								// Offline, bookingDialog was never created in this click, so only
								// the alert is shown.
								if (!isOnline) {
									showAlert(
											ServiceBookingActivity.this,
											"No Internet Connection",
											"Please switch on internet connection.",
											false);
								} else if ((isEmailMissing == true)
										&& isOnline) {
									bookingDialog.show();
								} else {
									bookingDialog.show();
								}

							}

						}

					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});

			// to open calender
			dateField = (EditText) findViewById(R.id.edtPrefServiceDate);
			// Returns false so the EditText still processes the touch itself after the date picker
			// is requested.
			dateField.setOnTouchListener(new OnTouchListener() {
				@Override
				@SuppressWarnings("deprecation")
				@SuppressLint("ClickableViewAccessibility")
				public boolean onTouch(final View v, MotionEvent event) {
					if (v == dateField) {
						showDialog(999);
					}
					return false;
				}
			});
		}
		else{
			Toast.makeText(getApplicationContext(), "Car Models List Not Available ! Please re select country and try again", Toast.LENGTH_LONG).show();
		}

	}

	@Override
	@SuppressWarnings("deprecation")
	protected Dialog onCreateDialog(int id) {
		// Managed dialogs are created once per id and then reused, so today's date is the starting
		// value only the first time the picker opens.
		final Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		switch (id) {
		case 999:
			return new DatePickerDialog(this, dateSetListener, year, month, day);
		}
		return null;
	}

	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// DatePicker months are zero-based: day 5 with month index 2 gives "5/3/" followed by
			// the year, which the dd/MM/yyyy parser in isDateAfter still reads.
			String date = String.valueOf(day) + "/" + String.valueOf(month + 1)
					+ "/" + String.valueOf(year);
			dateField.setText(date);
		}
	};

	/**
	 * status chooses the success or fail icon; the empty OK handler relies on the dialog closing
	 * itself when its button is pressed.
	 */
	public void showAlert(Context currentContext, String title, String message,
			Boolean status) {
		AlertDialog alertDialog = new AlertDialog.Builder(currentContext)
				.create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);

		alertDialog.setIcon((status) ? R.drawable.success : R.drawable.fail);

		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		alertDialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.service_booking, menu);
		return true;
	}

	/**
	 * Stores the code in the static pendingCode field; onCreate passes 1.
	 */
	public static void setPendingCode(int code){
		pendingCode = code;
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
	    // Consumes the back key and opens MainActivity instead of just closing this screen.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	returnToMain();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Starts MainActivity from the application context and finishes this activity.
	 */
	protected void returnToMain(){
		startActivity(new Intent(getApplicationContext(), MainActivity.class));
		finish();
	}

	/**
	 * Returns true only when date1 is strictly later than date2 under dd/MM/yyyy; if either string
	 * fails to parse, the result is false.
	 */
	public boolean isDateAfter(String date1, String date2) {

		boolean choosedCorrectly = false;
		try {
			SimpleDateFormat myFormat = new SimpleDateFormat("dd/MM/yyyy");

			if (myFormat.parse(date1).after(myFormat.parse(date2))) {
				choosedCorrectly = true;
			}

		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		catch (Exception e2) {
			e2.printStackTrace();
		}
		return choosedCorrectly;
	}

	/**
	 * Zero-padded, for example "05/03/" followed by the year, which is the format isDateAfter
	 * expects.
	 */
	public String getTodayDate() {
		Calendar myCalendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		return sdf.format(myCalendar.getTime());
	}

	// reads the account email, asking for the GET_ACCOUNTS permission first
	public void checkAccountPermission() {
		if (ContextCompat.checkSelfPermission(getApplicationContext(),
				Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
			// When no rationale is needed (first request or "don't ask again"), this still
			// explains first and requests only after Ok. Cancel leaves email unread, so the
			// contact dialog asks for it.
			if (!ActivityCompat.shouldShowRequestPermissionRationale(
					ServiceBookingActivity.this, Manifest.permission.GET_ACCOUNTS)) {
				showPermissionRationale("Please Enable Access To Your Email Id",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								ActivityCompat
										.requestPermissions(
												ServiceBookingActivity.this,
												new String[]{Manifest.permission.GET_ACCOUNTS},
												FeedbackDetails.permissionRequestCode);
							}
						});
			} else {
				ActivityCompat.requestPermissions(
						ServiceBookingActivity.this,
						new String[]{Manifest.permission.GET_ACCOUNTS},
						FeedbackDetails.permissionRequestCode);
			}
		} else {
			// email is read once the permission is granted: at onCreate, or from the request above
			// through onRequestPermissionsResult.
			email = AccountHelper.getAccountEmail(getApplicationContext());
			// AccountHelper signals a missing address with text containing "Email Not Found";
			// email is then cleared so the dialog collects one.
			if (email.contains("Email Not Found")) {
				isEmailMissing = true;
				email = "";
			} else {
				isEmailMissing = false;
			}
		}
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only a grant re-runs checkAccountPermission; a denial or an empty result leaves
		// isEmailMissing true.
		if (requestCode == FeedbackDetails.permissionRequestCode && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			checkAccountPermission();
		}
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		// TMCApplication.isEnabled is checked before the resend dialog is created in
		// onVerifyOtpResult.
		TMCApplication.enable();
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		// Pausing clears the OTP flags, dismisses any resend prompt and disables TMCApplication,
		// so a verify result arriving in the background builds no new resend dialog.
		otpRequested = false;
		verifying = false;
		if (resendDialog != null)
			resendDialog.dismiss();		
		TMCApplication.disable();
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		TMCApplication.disable();		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		otpRequested = false;
		verifying = false;
		TMCApplication.disable();		
	}	
	
	/**
	 * Cancel has no listener, so it only closes the rationale without requesting the permission.
	 */
	private void showPermissionRationale(String message, DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(ServiceBookingActivity.this)
				.setMessage(message)
				.setPositiveButton("Ok", okListener)
				.setNegativeButton("Cancel", null).create().show();
	}

	/**
	 * Requests an OTP for mobileNumber and email; the outcome is carried in the status field, not
	 * in the AsyncTask result.
	 */
	public class SendOtpTask extends AsyncTask<Void, Void, String> {

		String status = "none";
		ProgressDialog progressDialog;

		@Override
		protected String doInBackground(Void... arg0) {
			// Runs off the UI thread; onPostExecute then hands over to the UI-thread handler.
			return postOtpRequest(arg0);

		}

		@Override
		protected void onPostExecute(String result) {
			onOtpRequestResult(result);
		}

		/**
		 * Always returns null: status holds the joined response body on success or a fixed failure
		 * text on any exception.
		 */
		protected String postOtpRequest(Void... voids) {

			HttpParams httpParameters = new BasicHttpParams();

			// Set the timeout in milliseconds until a connection is established

			int timeoutConnection = 10000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);

			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 10000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			SslHttpClient client = new SslHttpClient(ServiceBookingActivity.this);
			client.setParams(httpParameters);
			HttpPost request = new HttpPost(otpUrl);

			// The capacity 4 is only an initial size; the list grows as needed.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
			dealerEmail = dealerEmail.trim();
			ccEmail = ccEmail.trim();

			nameValuePairs.add(new BasicNameValuePair("mobNo", mobileNumber));
			// The environment value is fixed; only the mobile number, email and country vary
			// between requests.
			nameValuePairs.add(new BasicNameValuePair("env", "Production"));
			nameValuePairs.add(new BasicNameValuePair("mailId", email));
			nameValuePairs.add(new BasicNameValuePair("country",savedCountry));

			try {
				request.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				HttpResponse response = client.execute(request);

				InputStream in = response.getEntity().getContent();
				this.status = readStream(in).toString();
				// The connection manager is shut down only after a body was read; the exception
				// paths leave it to the discarded client.
				client.getConnectionManager().shutdown();

			} catch (SocketException e) {
				// The specific network exceptions are caught before IOException because Java
				// rejects a catch of a subclass placed after its superclass.
				e.printStackTrace();
				this.status = "Unable to Send Service Booking Request due to Slow Internet Connection";

			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				this.status = "Unable to Send Service Booking Request due to Slow Internet Connection";

			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
				this.status = "Unable to Send Service Booking Request due to Slow Internet Connection";

			} catch (UnsupportedEncodingException e) {
				this.status = "Unable to Send Service Booking Request, Please try again later !";
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				this.status = "Unable to Send Service Booking Request, Please try again later !";
				e.printStackTrace();
			} catch (IOException e) {

				this.status = "Unable to Send Service Booking Request, Please try again later !";
				e.printStackTrace();
			} catch (Exception e) {
				this.status = "Unable to Send Service Booking Request, Please try again later !";
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * Concatenates lines without separators using the platform default charset; an IOException
		 * midway keeps the lines read so far.
		 */
		private StringBuilder readStream(InputStream inputStream) {

			String line;
			StringBuilder total = new StringBuilder();

			BufferedReader r = new BufferedReader(new InputStreamReader(
					inputStream));
			try {
				while ((line = r.readLine()) != null) {
					total.append(line);
				}

			} catch (IOException e) {
				e.printStackTrace();
			}

			return total;

		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			// Not cancelable, so the user cannot interact with the screen until the result handler
			// dismisses it.
			progressDialog = new ProgressDialog(ServiceBookingActivity.this);

			progressDialog.setMessage("Sending OTP Request ...");

			progressDialog.setTitle("Tata Motors Connect");

			progressDialog.setIcon(getApplicationContext().getResources()
					.getDrawable(R.drawable.info32));

			progressDialog.setCancelable(false);

			progressDialog.show();

			// Dismisses the contact dialog and any earlier OTP prompt, which also covers a resend
			// started from the resend dialog.
			if (bookingDialog != null) {
				bookingDialog.dismiss();
			}
			if (otpDialog != null) {
				otpDialog.dismiss();
			}

		}

		/**
		 * The comparison is with the whole body: a reply of "success" passes, while any extra text
		 * such as a JSON wrapper fails.
		 */
		protected void onOtpRequestResult(String result) {

			progressDialog.dismiss();
			if (resendDialog != null) {
				resendDialog.dismiss();
			}
			if (status.equalsIgnoreCase("Success")) {
				Toast.makeText(getApplicationContext(),
						"OTP  Request Sent Successfully !", Toast.LENGTH_SHORT)
						.show();

				if (bookingDialog != null) {
					bookingDialog.dismiss();
				}

				// A new OTP prompt is built on each successful request, replacing otpDialog.
				otpRequested = true;

				LayoutInflater li = LayoutInflater.from(context);
				View otpInputView = li.inflate(
						R.layout.custom_dialog_input_otpdialog, null);

				AlertDialog.Builder otpAlertDialogBuilder = new AlertDialog.Builder(
						context);
				otpAlertDialogBuilder.setView(otpInputView);

				final EditText otpInput = (EditText) otpInputView
						.findViewById(R.id.editTextDialogOTP);
				// Numeric raw input type for the OTP digits.
				otpInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);

				// The Verify handler here is empty and replaced after show() so that invalid input
				// leaves the prompt open.
				otpAlertDialogBuilder
						.setCancelable(false)
						.setPositiveButton("Verify OTP",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int id) {

									}
								})

						.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										// Cancel abandons the booking: the mobile number is
										// cleared so the next book click shows the contact dialog
										// again.
										dialog.cancel();
										SessionFlags.mobileNumber = "";
										progressDialog.dismiss();
										bookingDialog.cancel();
									}
								});

				otpDialog = otpAlertDialogBuilder.create();
				otpDialog.show();

				// Reads the OTP, validates it, and starts VerifyOtpTask, whose onPreExecute
				// dismisses this prompt.
				otpDialog.getButton(AlertDialog.BUTTON_POSITIVE)
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {

								bookingDialog.cancel();

								otpText = otpInput.getText().toString();

								// Non-blank text must parse as an int: "12a" shows "Enter valid
								// otp." and returns with the prompt still open.
								if (!otpText.trim()
										.equalsIgnoreCase("")) {
									try {
										otpValue = Integer.parseInt(otpText);

									} catch (NumberFormatException e) {
										e.printStackTrace();
										Toast.makeText(
												ServiceBookingActivity.this,
												"Enter valid otp.",
												Toast.LENGTH_SHORT).show();
										return;
									}
								}

								// Empty text gets a toast and the prompt stays open.
								if (TextUtils
										.isEmpty(otpText)) {
									Toast.makeText(
											getApplicationContext(),
											"Please Enter OTP",
											Toast.LENGTH_SHORT).show();
								} else {
									if (bookingDialog != null) {
										bookingDialog.dismiss();
									}

									otpSubmitted = true;
									new VerifyOtpTask()
											.execute();
								}
							}
						});

			} else {
				// Any other body, including the failure texts from postOtpRequest, ends the flow
				// and clears the mobile number.
				Toast.makeText(ServiceBookingActivity.this, "Failure",
						Toast.LENGTH_SHORT).show();
				otpRequested = false;
				verifying = false;
				SessionFlags.mobileNumber = "";
			}
		}

	}

	/**
	 * Posts the entered OTP for verification and picks the next dialog from the reply's "msg" and
	 * "error_code" fields.
	 */
	public class VerifyOtpTask extends AsyncTask<Void, Void, String> {

		String status = "none";
		ProgressDialog progressDialog;

		@Override
		protected String doInBackground(Void... arg0) {
			return postVerifyOtp(arg0);
		}

		@Override
		protected void onPostExecute(String result) {
			onVerifyOtpResult(result);

		}

		protected String postVerifyOtp(Void... voids) {

			HttpParams httpParameters = new BasicHttpParams();

			// Set the timeout in milliseconds until a connection is established

			int timeoutConnection = 10000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);

			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 10000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			SslHttpClient client = new SslHttpClient(ServiceBookingActivity.this);
			client.setParams(httpParameters);
			HttpPost request = new HttpPost(verifyOtpUrl);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
			dealerEmail = dealerEmail.trim();
			ccEmail = ccEmail.trim();

			// Posts the same mobileNumber and email as SendOtpTask, with otpText as typed.
			nameValuePairs.add(new BasicNameValuePair("mobNo", mobileNumber));
			nameValuePairs.add(new BasicNameValuePair("mailId", email));
			nameValuePairs.add(new BasicNameValuePair("otp", otpText));

			try {
				request.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				HttpResponse response = client.execute(request);

				InputStream in = response.getEntity().getContent();

				this.status = readStream(in).toString();
				client.getConnectionManager().shutdown();

				// JSONObject and getString throw when the body is not JSON or a key is missing;
				// the catch below then replaces status with the generic failure text.
				JSONObject jsonResponse = new JSONObject(status);

				responseMessage = jsonResponse.getString("msg");

				errorCode = jsonResponse.getString("error_code");

				// The early return keeps the parsed msg and error_code from being overwritten by
				// the fallback below.
				return null;

			} catch (SocketException e) {
				e.printStackTrace();
				this.status = "Unable to Send Service Booking Request due to Slow Internet Connection";

			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				this.status = "Unable to Send Service Booking Request due to Slow Internet Connection";

			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
				this.status = "Unable to Send Service Booking Request due to Slow Internet Connection";

			} catch (UnsupportedEncodingException e) {
				this.status = "Unable to Send Service Booking Request, Please try again later !";
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				this.status = "Unable to Send Service Booking Request, Please try again later !";
				e.printStackTrace();
			} catch (IOException e) {
				this.status = "Unable to Send Service Booking Request, Please try again later !";
				e.printStackTrace();
			} catch (Exception e) {
				this.status = "Unable to Send Service Booking Request, Please try again later !";
				e.printStackTrace();
			}

			// Like SendOtpTask, the outcome is left in fields: responseMessage and errorCode on a
			// parsed reply, status otherwise. A failed request ends the round with status as the
			// message, rather than a missing or earlier reply's.
			responseMessage = status;
			errorCode = "";
			return null;
		}

		private StringBuilder readStream(InputStream inputStream) {

			String line;
			StringBuilder total = new StringBuilder();

			// Create a buffered reader and read from the string until null is
			// returned
			BufferedReader r = new BufferedReader(new InputStreamReader(
					inputStream));

			try {
				while ((line = r.readLine()) != null) {
					total.append(line);
				}

			} catch (IOException e) {
				e.printStackTrace();
			}

			return total;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = new ProgressDialog(ServiceBookingActivity.this);

			progressDialog.setMessage("Sending Verify OTP Request ...");

			progressDialog.setTitle("Tata Motors Connect");

			progressDialog.setIcon(getApplicationContext().getResources()
					.getDrawable(R.drawable.info32));

			progressDialog.setCancelable(false);

			progressDialog.show();

			if (otpDialog != null) {
				otpDialog.dismiss();
			}

		}

		/**
		 * Result handler on the UI thread: closes the progress dialog and any resend prompt before
		 * choosing a path.
		 */
		protected void onVerifyOtpResult(String result) {

			progressDialog.dismiss();
			if (resendDialog != null) {
				resendDialog.dismiss();
			}

			// The server's "msg" text is checked first, and a match means the OTP is accepted.
			// Otherwise "error_code" picks the path: "1" offers a resend, "2" asks for the OTP
			// again, and anything else ends the flow. Both fields come from the reply when it
			// parses as JSON with both keys; otherwise postVerifyOtp sets its failure text and no
			// code.
			if (responseMessage.equalsIgnoreCase("OTP verified successfully")) {

				Toast.makeText(getApplicationContext(), responseMessage,
						Toast.LENGTH_SHORT).show();

				if (otpDialog != null)
					otpDialog.dismiss();

				// Records an analytics event with the dealer name before the booking request
				// starts.
				TMCApplication.getInstance().sendEvent("Service Booking",
						"Sending Service Request", dealerName);

				// The booking email is posted only on this path.
				new ServiceRequestTask().execute();

			} else if (errorCode.equalsIgnoreCase("1")) {
				if (otpDialog != null) {
					otpDialog.dismiss();
				}

				Toast.makeText(ServiceBookingActivity.this, responseMessage,
						Toast.LENGTH_SHORT).show();

				// Error code 1 replaces the OTP prompt with a prompt offering RESEND OTP.
				LayoutInflater li = LayoutInflater.from(context);
				View otpInputView = li.inflate(
						R.layout.custom_input_dialog_latest, null);

				AlertDialog.Builder otpAlertDialogBuilder = new AlertDialog.Builder(
						context);
				otpAlertDialogBuilder.setView(otpInputView);

				otpAlertDialogBuilder.setCancelable(false);

				otpAlertDialogBuilder.setNegativeButton("cancel",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						});
				otpAlertDialogBuilder.setPositiveButton("RESEND OTP",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
							}
						});

				// The resend prompt is created only while TMCApplication is enabled, which onStart
				// sets and onPause and onStop clear.
				if (TMCApplication.isEnabled()) {
					resendDialog = otpAlertDialogBuilder.create();
				}

				if (resendDialog != null) {
					if (TMCApplication.isEnabled())
						resendDialog.show();

					// The listeners are replaced after show() so that RESEND OTP starts a new
					// SendOtpTask without first passing through the builder's empty handler. A
					// resendDialog left over from an earlier round is reused if none was created
					// this time; with neither, there are no buttons to wire.
					resendDialog.getButton(AlertDialog.BUTTON_POSITIVE)
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									new SendOtpTask().execute();
								}
							});

					resendDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
							.setOnClickListener(new OnClickListener() {
								public void onClick(View arg0) {

									resendDialog.dismiss();

								}
							});
				}
				// Cleared so a later book click can open the contact dialog; a resend still posts
				// the mobileNumber field.
				SessionFlags.mobileNumber = "";

			} else if (errorCode.equalsIgnoreCase("2")) {
				if (otpDialog != null) {
					otpDialog.dismiss();
				}
				// Error code 2 shows an incorrect-OTP prompt that accepts a new code and verifies
				// it again.
				LayoutInflater incorrectOtpDialog = LayoutInflater
						.from(context);
				View otpInputView = incorrectOtpDialog.inflate(
						R.layout.custom_dialog_input_otpdialog_incorrect, null);

				AlertDialog.Builder otpAlertDialogBuilder = new AlertDialog.Builder(
						context);
				otpAlertDialogBuilder.setView(otpInputView);

				final EditText otpInput = (EditText) otpInputView
						.findViewById(R.id.editTextDialogicorrectOTP);
				otpInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);

				otpAlertDialogBuilder.setCancelable(false);

				otpAlertDialogBuilder
						.setPositiveButton("Verify OTP",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int id) {
									}
								})
						.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										dialog.cancel();
										SessionFlags.mobileNumber = "";
										progressDialog.dismiss();
										bookingDialog.cancel();
									}
								});

				otpDialog = otpAlertDialogBuilder.create();
				otpDialog.show();

				otpDialog.getButton(AlertDialog.BUTTON_POSITIVE)
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Same validation and submission as the first OTP prompt, but here
								// VerifyOtpTask's onPreExecute alone dismisses this prompt.
								bookingDialog.cancel();

								otpText = otpInput.getText().toString();

								if (!otpText.trim()
										.equalsIgnoreCase("")) {
									try {
										otpValue = Integer.parseInt(otpText);

									} catch (NumberFormatException e) {
										e.printStackTrace();
										Toast.makeText(
												ServiceBookingActivity.this,
												"Enter valid otp.",
												Toast.LENGTH_SHORT).show();
										return;
									}
								}

								if (TextUtils.isEmpty(otpText)) {
									Toast.makeText(
											getApplicationContext(),
											"Please Enter OTP",
											Toast.LENGTH_SHORT).show();
								} else {
									otpSubmitted = true;
									new VerifyOtpTask()
											.execute();

								}
							}
						});

			}

			else {
				// Any other reply, including a failure text with an empty errorCode, ends the flow
				// with the server or failure message as a toast.
				Toast.makeText(ServiceBookingActivity.this, responseMessage,
						Toast.LENGTH_SHORT).show();
				otpRequested = false;
				verifying = false;

				if (otpDialog != null)
					otpDialog.dismiss();

				SessionFlags.mobileNumber = "";

			}
		}

	}

	/**
	 * Posts the booking email built from dealerEmail, ccEmail, subject and messageBody, then
	 * returns to MainActivity.
	 */
	public class ServiceRequestTask extends AsyncTask<Void, Void, String> {
		String status = "none";
		ProgressDialog progressDialog;

		@Override
		protected String doInBackground(Void... arg0) {
			return postServiceRequest(arg0);
		}

		@Override
		protected void onPostExecute(String result) {
			onServiceRequestResult(result);

		}

		protected String postServiceRequest(Void... voids) {
			// Set on the background thread before the request is made.
			otpSubmitted = true;

			HttpParams httpParameters = new BasicHttpParams();

			// Set the timeout in milliseconds until a connection is established

			int timeoutConnection = 10000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);

			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 10000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			SslHttpClient client = new SslHttpClient(ServiceBookingActivity.this);
			client.setParams(httpParameters);
			HttpPost request = new HttpPost(emailUrl);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
			dealerEmail = dealerEmail.trim();
			ccEmail = ccEmail.trim();

			// "to" and "cc" carry the trimmed dealer addresses, and messageBody carries the full
			// bookingDetails text.
			nameValuePairs.add(new BasicNameValuePair("to", dealerEmail));
			nameValuePairs.add(new BasicNameValuePair("subject", subject));
			nameValuePairs.add(new BasicNameValuePair("messageBody",
					messageBody));
			nameValuePairs.add(new BasicNameValuePair("cc", ccEmail));
			nameValuePairs.add(new BasicNameValuePair("country",
					savedCountry));

			try {
				request.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				HttpResponse response = client.execute(request);

				
				InputStream in = response.getEntity().getContent();

				this.status = readStream(in).toString();
				client.getConnectionManager().shutdown();

			} catch (SocketException e) {
				e.printStackTrace();
				this.status = "Unable to Send Service Booking Request due to Slow Internet Connection";

			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				this.status = "Unable to Send Service Booking Request due to Slow Internet Connection";

			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
				this.status = "Unable to Send Service Booking Request due to Slow Internet Connection";

			} catch (UnsupportedEncodingException e) {
				this.status = "Unable to Send Service Booking Request, Please try again later !";
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				this.status = "Unable to Send Service Booking Request, Please try again later !";
				e.printStackTrace();
			} catch (IOException e) {
				this.status = "Unable to Send Service Booking Request, Please try again later !";
				e.printStackTrace();
			} catch (Exception e) {
				this.status = "Unable to Send Service Booking Request, Please try again later !";
				e.printStackTrace();
			}

			// Like the other tasks, the outcome is left in status and the returned value is null.
			return null;
		}

		private StringBuilder readStream(InputStream inputStream) {

			String line;
			StringBuilder total = new StringBuilder();

			// Create a buffered reader and read from the string until null is
			// returned
			BufferedReader r = new BufferedReader(new InputStreamReader(
					inputStream));

			try {
				while ((line = r.readLine()) != null) {
					total.append(line);
				}

			} catch (IOException e) {
				e.printStackTrace();
			}

			return total;

		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			progressDialog = new ProgressDialog(ServiceBookingActivity.this);

			progressDialog.setMessage("Sending Service Request ...");

			progressDialog.setTitle("Tata Motors Connect");

			progressDialog.setIcon(getApplicationContext().getResources()
					.getDrawable(R.drawable.info32));

			progressDialog.setCancelable(false);

			progressDialog.show();

		}

		protected void onServiceRequestResult(String result) {

			progressDialog.dismiss();
			// Clears the form before either outcome; the activity then finishes anyway.
			resetSelections();

			if (otpDialog != null)
				otpDialog.dismiss();

			if (resendDialog != null)
				resendDialog.dismiss();

			// Success and failure differ only in the toast; both disable TMCApplication, clear the
			// mobile number and return to MainActivity.
			if (status.equalsIgnoreCase("Success")) {
				Toast.makeText(getApplicationContext(),
						"Service Request Sent Successfully !",
						Toast.LENGTH_SHORT).show();

				TMCApplication.disable();

				Intent intent = new Intent(getApplicationContext(),
						MainActivity.class);

				startActivity(intent);
				finish();
				SessionFlags.mobileNumber = "";

			}

			else {
				Toast.makeText(getApplicationContext(), "Failure",
						Toast.LENGTH_SHORT).show();
				TMCApplication.disable();

				Intent intent = new Intent(getApplicationContext(),
						MainActivity.class);

				startActivity(intent);
				finish();
				SessionFlags.mobileNumber = "";

			}
		}
	}

	/**
	 * HTTP client whose HTTPS scheme trusts the certificate loaded by CertificateLoader; each task
	 * creates and discards its own instance.
	 */
	public class SslHttpClient extends DefaultHttpClient {
		final Context context;

		public SslHttpClient(Context context) {
			this.context = context;
		}

		@Override
		protected ClientConnectionManager createClientConnectionManager() {
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			// HTTPS uses port 443 with the keystore-backed factory; plain HTTP on port 80 uses the
			// default socket factory.
			registry.register(new Scheme("https", createSslSocketFactory(), 443));
			return new SingleClientConnManager(getParams(), registry);
		}

		/**
		 * Builds the factory from a keystore holding the named certificate file, as loaded by
		 * CertificateLoader.
		 */
		private SSLSocketFactory createSslSocketFactory() {
			try {
				KeyStore keyStore = CertificateLoader
						.loadCertificate(ServiceBookingActivity.this,
								"cvcare_api_peldera.cer");

				SSLSocketFactory factory = new SSLSocketFactory(keyStore);

				// Strict hostname verification requires the server name to match the certificate,
				// wildcards included.
				factory.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
				return factory;
			} catch (Exception e) {
				// An AssertionError is an Error, not an Exception, so it passes through the tasks'
				// catch (Exception) blocks.
				throw new AssertionError(e);
			}

		}
	}

	/**
	 * Must run only after onCreate has wired the spinners and a booking click has looked up
	 * registrationField and serviceDateField. Otherwise these fields are null.
	 */
	public void resetSelections() {
 
		// Restores the defaults from onCreate: Diesel, the second model, Paid Service, and empty
		// registration and date fields.
		variantSpinner.setSelection(1);
		modelSpinner.setSelection(1);
		serviceTypeSpinner.setSelection(1);
		registrationField.setText("");
		serviceDateField.setText("");


	}
	
}
