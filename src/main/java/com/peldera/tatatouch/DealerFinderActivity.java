/*
 * Shows dealers from VehicleData on a map, follows the device location to pick the nearest dealer,
 * and lets the user call that dealer or open a route to it in the Maps app. onCreate and onResume
 * call initMap, which starts location updates once a map exists. Each fix reaches
 * onLocationChanged, which redraws the markers and calls showNearestDealer. That method sets
 * dealerLocation and dealerPhone, which the call and Find Route buttons read. Tapping a dealer
 * marker opens a details dialog with its own call and route actions, and permission answers come
 * back through onRequestPermissionsResult keyed by the two request codes.
 */
package com.peldera.tatatouch;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Arrays;

public class DealerFinderActivity extends FragmentActivity implements LocationListener,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
		GoogleMap.OnMarkerClickListener {
	/**
	 * Set to this in onCreate; onMarkerClick uses it to inflate and build the dealer details
	 * dialog.
	 */
	Context context;
	/**
	 * Holds the sentinel "none" until showNearestDealer stores column 3 of the nearest dealer's
	 * row, so the call button can tell whether a number exists yet.
	 */
	public String dealerPhone = "none";
	// the number of the call that asked for CALL_PHONE, dialled once it is granted
	String phoneToCall;
	
	// to get shared preferences
	SharedPreferences prefs;
	/**
	 * Created in onCreate from prefs; it holds no pending edits in the code shown.
	 */
	SharedPreferences.Editor prefsEditor;
	
	
	String savedCountry;

	
	/* Constants  for permissions */
	private final int locationRequestCode = 11;
	private final int callRequestCode = 12;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_dealer_finder);
		// Both stay null until a location fix and a nearest-dealer search fill them, and the Find
		// Route handler checks for that.
		userLocation = null;
		dealerLocation = null;

		initMap();

		context = this;
		
		
		prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		savedCountry = prefs.getString("None", "None");
		

		// Only the GPS provider is checked; if it is off a dialog is shown, but setup carries on
		// either way.
		checkGpsEnabled();

		ImageView goToHome = (ImageView) findViewById(R.id.imgDLHome);
		goToHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(DealerFinderActivity.this,
						MainActivity.class);
				startActivity(intent);
				// Finishing keeps this screen off the back stack, so back from MainActivity does
				// not return here.
				finish();
			}
		});

		
		
		
		TextView callDealer = (TextView) findViewById(R.id.txtCall);
		callDealer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The check is case-insensitive, so a dealer row whose phone column reads "None"
				// also counts as having no number.
				if (!dealerPhone.equalsIgnoreCase("none")) {
					callDealer(dealerPhone);
				} else {
					Toast.makeText(getApplicationContext(),
							"Phone Number Not Available !", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		
		Button findRoute = (Button) findViewById(R.id.btn_find);
		findRoute.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				// Find Route button.
				try{
					if (!isNetworkAvailable()) {
						Toast.makeText(
								DealerFinderActivity.this
										.getApplicationContext(),
								"Please check your internet connection !",
								Toast.LENGTH_SHORT).show();
					} else {

						TextView dealerName = (TextView) findViewById(R.id.txtNearestDealer);
						// If the label still shows this text, showNearestDealer has not yet
						// written a dealer name into it, so no route target exists.
						if (dealerName.getText().toString()
								.equalsIgnoreCase("Finding Nearest Dealer")) {
							
							Toast.makeText(
									getApplicationContext(),
									" Something went wrong ! Please try again later.",
									Toast.LENGTH_SHORT).show();

						} else {
							
							
							// The URL needs both ends; userLocation is set by the first fix and
							// dealerLocation by the first successful nearest-dealer search.
							if ((dealerLocation != null) && (userLocation != null)) {
								// Doubles are appended through their string form, e.g. user
								// 12.9,77.6 and dealer 13.0,77.5 give
								// ...?saddr=12.9,77.6&daddr=13.0,77.5.
								String url = "http://maps.google.com/maps" + "?saddr="
										+ userLocation.getLatitude()
										+ "," + userLocation.getLongitude()
										+ "&daddr="
										+ dealerLocation.getLatitude()
										+ "," + dealerLocation.getLongitude();

								Intent intent = new Intent(Intent.ACTION_VIEW,
										Uri.parse(url));

								// Fixing the class sends the route to the Maps app. If that app is
								// missing, the catch below shows the dealer dialog's failure toast.
								intent.setClassName("com.google.android.apps.maps",
										"com.google.android.maps.MapsActivity");
								
								startActivity(intent);
							}else{
								
								Toast toChkDir = Toast.makeText(getApplicationContext(), "Something went wrong ! Please try again later. Direction to or from is uninitialized. ", Toast.LENGTH_SHORT);
								toChkDir.show();
								
							}
						}
					}
				} catch (Exception ex) {
					Toast.makeText(getApplicationContext(),
							" Something went wrong ! Please try again later.",
							Toast.LENGTH_SHORT).show();
					ex.printStackTrace();
				}
				
			}
			
		});
		
		

		// Log null or non-null values for directionFrom and directionTo
		logDirections();
	}

	/**
	 * ACTION_CALL places the call without a confirmation screen, so it needs CALL_PHONE;
	 * callDealer and the call permission result are its only callers. The "none" sentinel is
	 * ignored here.
	 */
	public void dialNumber(String phoneNumber) {
		if (!phoneNumber.equalsIgnoreCase("none")) {
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:" + phoneNumber));
			startActivity(callIntent);
		}
	}

	/**
	 * Calling starts at once only if CALL_PHONE is already granted. Otherwise the number is kept
	 * and onRequestPermissionsResult dials it once the request is granted.
	 */
	public void callDealer(String phoneNumber) {
		// check for permissions
		if (ContextCompat.checkSelfPermission(
				getApplicationContext(),Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
			phoneToCall = phoneNumber;
			// When no rationale is due (the first request, or after the user chose not to be asked
			// again) an explanation dialog comes first and the request only fires on OK. Otherwise
			// the request is made straight away.
			if (!ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.CALL_PHONE)) {
				showPermissionDialog(
						"Please enable calling from app",
						new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) {
								//ask for permissions
								ActivityCompat.requestPermissions(DealerFinderActivity.this, new String[] { Manifest.permission.CALL_PHONE },
										callRequestCode);
							}
						});
			} else {
				//ask for permissions
				ActivityCompat.requestPermissions(DealerFinderActivity.this, new String[] { Manifest.permission.CALL_PHONE },
						callRequestCode);
			}
		} else{
			dialNumber(phoneNumber);
		}
	}

	public void checkGpsEnabled() {

		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean statusOfGPS = manager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);

		if (!statusOfGPS)
			showGpsDialog();
		else
			Log.d("LOG", "GPS is ON");
	}

	private void showGpsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog is not cancelable, so the user must answer Yes (open location settings) or
		// No.
		builder.setMessage(
				"Your GPS seems to be disabled, do you want to enable it?")
				.setCancelable(false).setTitle("Northwind Drive")
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								startActivity(new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS));
							}
						})
				.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	// Dealers setup
	public void showDealerMarkers(GoogleMap googleMap) {
		try {

			if ((VehicleData.dealers == null) || (VehicleData.dealers.length == 0)) {
				Toast.makeText(getApplicationContext(),
						"Dealer Data Not Available ! Please try again later ",
						Toast.LENGTH_LONG).show();
			} else {
				for (int i = 0; i < VehicleData.dealers.length; i++) {
					LatLng loc = new LatLng(Double
							.valueOf(VehicleData.dealers[i][1]), Double
							.valueOf(VehicleData.dealers[i][2]));
					googleMap.addMarker(new MarkerOptions().position(loc)
							.title(VehicleData.dealerNames[i])
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.locn))); 
					googleMap.moveCamera(CameraUpdateFactory
							.newLatLngZoom(loc, 5));

					// Setting the listener on each pass replaces the previous one with the same
					// object, so the effect equals setting it once.
					googleMap.setOnMarkerClickListener(this);

				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// Google Play Services connection
	public GoogleApiClient mGoogleApiClient;

	public Location mLastLocation;

	public void buildGoogleApiClient() {
		// The null check means repeated DealerSetupTask runs build the client only the first time.
		if (mGoogleApiClient == null) {
			mGoogleApiClient = new GoogleApiClient.Builder(this)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.addApi(LocationServices.API).build();
		}
	}

	protected void createLocationRequest() {
		LocationRequest locationRequest = new LocationRequest();
		// Intervals are in milliseconds: a 10 s target interval, accepting updates as often as
		// every 5 s.
		locationRequest.setInterval(10000);
		locationRequest.setFastestInterval(5000);
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Retries map setup when onCreate got no map yet; the guard in initMap makes this a no-op
		// once one exists.
		initMap();

	}

	@Override
	protected void onDestroy() {
		// initMap registers the updates once per screen, so they end with it
		((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
		super.onDestroy();
	}

	private GoogleMap map;

	private void initMap() {
		// onResume calls this too. The guard keeps dealer markers and location updates from being
		// registered again on each resume once a map exists.
		if (map == null) {

			SupportMapFragment mapFrag = (SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map);

			// getMap can return null while the map is not ready. map then stays null and the next
			// onResume tries again.
			map = mapFrag.getMap();

			if (map != null) {
				startLocationUpdates();
			}
		}
	}

	/**
	 * The order matters. The location layer and dealer markers are set up first, then the last
	 * known fix is fed to onLocationChanged so a nearest dealer shows before the first live
	 * update, and then updates are requested every 10 s with no minimum distance.
	 */
	private void startLocationUpdates() {
		new DealerSetupTask().execute();
		enableMyLocation(map);
		this.showDealerMarkers(map);

		// LocationManager used to update device's current location

		LocationManager mgr = (LocationManager) this
				.getSystemService(LOCATION_SERVICE);

		// An empty Criteria with enabledOnly true returns any enabled provider, or null if none is
		// enabled. A null provider then fails inside the try below.
		String bestProvider = mgr.getBestProvider(new Criteria(), true);

		// A missing location permission or a null provider lands in the catch, which only logs. A
		// later location grant calls this method again.
		try {
			Location lastKnown = mgr.getLastKnownLocation(bestProvider);
			if (lastKnown != null) {
				this.onLocationChanged(lastKnown);
			}

			mgr.requestLocationUpdates(bestProvider, 10000, 0, this);
		} catch (Exception ex) {
			Log.d("LOG", "Error while fetching location");
		}
	}

	public void enableMyLocation(GoogleMap map) {

		// check for permissions
		if (ContextCompat.checkSelfPermission(
				getApplicationContext(),Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) 
		{
			if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) 
			{
				// Show a dialog asking for the permission
				showPermissionDialog( "Please enable location updates for this feature to work accurately.",
						new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int which) 
							{
								//ask for permissions
								ActivityCompat.requestPermissions(DealerFinderActivity.this,new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
										locationRequestCode);
							}
						});
			} 
			else 
			{
				//ask for permissions
				ActivityCompat.requestPermissions(DealerFinderActivity.this,
						new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
						locationRequestCode);
			}
		} 
		else 
		{
			// Turns on the map's own location layer, which needs the fine location permission
			// checked above.
			map.setMyLocationEnabled(true);
		}

	}

	// UI function to show the permission dialogbox
	private void showPermissionDialog(String message, DialogInterface.OnClickListener listener) 
	{
		// Cancel has no listener, so it just closes the dialog and no permission request is made.
		new AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton("OK", listener).
				setNegativeButton("Cancel", null).create().show();
	}

	/*
	 * Finds the dealer nearest to the given location, moves the map to it and
	 * shows its name and phone number.
	 */

	public void showNearestDealer(Location loc, GoogleMap map) {
		// Stays -1 unless a dealer's distance matches the smallest one.
		int whichDealerIsNearest = -1;

		try {
			// Reset on each search; no code here reads it.
			totalDistance = 0.0;
			// Sorting reorders allDist, so the unsorted copy keeps distances aligned with dealer
			// row indices for the match below.
			float[] allDist = new float[VehicleData.dealers.length];
			float[] allDistCopy = new float[VehicleData.dealers.length];

			Location dealerLoc;
			for (int i = 0; i < allDist.length; i++) {

				dealerLoc = new Location("");
				dealerLoc.setLatitude(Double
						.parseDouble(VehicleData.dealers[i][1]));
				dealerLoc.setLongitude(Double
						.parseDouble(VehicleData.dealers[i][2]));

				// distanceTo returns metres along the ellipsoid between the fix and the dealer.
				allDist[i] = loc.distanceTo(dealerLoc);
			}

			// Copying alldist to allDistCopy
			for (int i = 0; i < VehicleData.dealers.length; i++) {
				allDistCopy[i] = allDist[i];
			}

			// Sorting allDist for nearest distance from user.
			Arrays.sort(allDist);

			for (int i = 0; i < VehicleData.dealers.length; i++) {
				Log.d("allDistCopy " + i, allDistCopy[i] + "");
			}
			for (int i = 0; i < VehicleData.dealers.length; i++) {
				Log.d("allDist " + i, allDist[i] + "");
			}

			// Iterate loop to match nearest value with allDistCopy list
			for (int i = 0; i < VehicleData.dealers.length; i++) {
				// Exact float equality holds because both arrays hold the same computed values. On
				// a tie the lowest index wins because of the break.
				if (allDistCopy[i] == allDist[0]) {

					dealerLocation = new Location("");
					dealerLocation.setLatitude(Double
							.parseDouble(VehicleData.dealers[i][1]));
					dealerLocation.setLongitude(Double
							.parseDouble(VehicleData.dealers[i][2]));
					// Copy constructor; the result carries the same latitude and longitude.
					dealerLocation = new Location(dealerLocation);
					logDirections();
					// Move the map to the nearest dealer
					map.moveCamera(CameraUpdateFactory
							.newLatLng(new LatLng(Double
									.parseDouble(VehicleData.dealers[i][1]),

							Double.parseDouble(VehicleData.dealers[i][2]))));

					// Zooms in to 10 after centring on the dealer, closer than the zoom 5 used
					// when drawing markers.
					map.animateCamera(CameraUpdateFactory.zoomTo(10));

					whichDealerIsNearest = i;

					break;

				} else {
					continue;
				}

			}

			Log.d("Nearest Dealer  >> ",
					VehicleData.dealers[whichDealerIsNearest][0]);

			if (!(whichDealerIsNearest == -1)) {

				TextView nearestDealer = (TextView) findViewById(R.id.txtNearestDealer);
				nearestDealer.setText(VehicleData.dealers[whichDealerIsNearest][0]);
				// Column 0 holds the display name and column 3 the phone number that the call
				// button dials.
				dealerPhone = VehicleData.dealers[whichDealerIsNearest][3];

				
				// Dealer location used for directions
				dealerLocation = new Location("");
				dealerLocation.setLatitude(Double
						.parseDouble(VehicleData.dealers[whichDealerIsNearest][1]));
				dealerLocation.setLongitude(Double
						.parseDouble(VehicleData.dealers[whichDealerIsNearest][2]));

				
				dealerLocation = new Location(dealerLocation);
				
			} else {
				Log.d("Nearest Dealer - XY ", "something went wrong.");
			}
		} catch (Exception Ex) {
			Toast.makeText(getApplicationContext(), "Something went wrong !",
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) 
	{
		switch (requestCode) 
		{
		case locationRequestCode: 
			// grantResults can be empty when the request is interrupted, hence the length check
			// before reading index 0.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) 
			{
				if (map != null) {
					// Without the permission the first registration failed, so the updates are
					// registered again; this also enables the map's location layer. The null check
					// covers a grant that arrives before initMap has obtained a map.
					startLocationUpdates();

				}
			} 
			else 
			{
				Toast.makeText(this, "Location Access Permission Denied",Toast.LENGTH_SHORT).show();
			}
			break;
		case callRequestCode: 
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) 
			{
				// phoneToCall was stored by callDealer just before it asked for the permission.
				dialNumber(phoneToCall);
			} 
			else 
			{
				Toast.makeText(this, "Permission to Call Denied",Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions,grantResults);
		}
	}

	/**
	 * Called by LocationManager and directly with the last known fix. Does nothing until a map
	 * exists.
	 */
	public void onLocationChanged(Location l) {

		if (map != null) {
			// clear removes every marker, including dealers, so they are drawn again before the
			// "You" marker.
			map.clear();

			this.showDealerMarkers(map);
			map.addMarker(new MarkerOptions().position(
					new LatLng(l.getLatitude(), l.getLongitude())).title("You"));
			try {
				double latitude = l.getLatitude();
				double longitude = l.getLongitude();
				LatLng latlong = new LatLng(latitude, longitude);
				map.moveCamera(CameraUpdateFactory.newLatLng(latlong));
				map.animateCamera(CameraUpdateFactory.zoomTo(12));

				// A fresh Location holding only latitude and longitude is enough for the
				// distanceTo calls in showNearestDealer.
				Location loc = new Location("");
				loc.setLatitude(latitude);
				loc.setLongitude(longitude);

				// Kept as a copy so the route buttons use the latest fix as the start point.
				userLocation = new Location(l);
				logDirections();
				this.showNearestDealer(loc, map);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

	}

	/**
	 * Writes the current route ends to the debug log, or NULL for an end not yet known.
	 */
	public void logDirections() {
		if (dealerLocation == null) {
			Log.d("LOG", "directionTo = NULL");
		} else
			Log.d("LOG",
					"directionTo <<lat, long>>" + dealerLocation.getLatitude()
							+ "," + dealerLocation.getLongitude());

		if (userLocation == null) {
			Log.d("LOG", "directionFrom = NULL");
		} else
			Log.d("LOG",
					"directionFrom <<lat, long>>" + userLocation.getLatitude()
							+ "," + userLocation.getLongitude());
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	/**
	 * Uses the fused provider's last fix to place a blue "You" marker with its info window open,
	 * zoom to 12 and run the nearest-dealer search. A null fix or a missing map skips all of it.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		mLastLocation = LocationServices.FusedLocationApi
				.getLastLocation(mGoogleApiClient);

		if (mLastLocation != null) {
			Log.d("LOG", String.valueOf(mLastLocation.getLatitude()) + " "
					+ String.valueOf(mLastLocation.getLongitude()));

		}
		try {
			if ((mLastLocation != null) && (map != null)) {
				latitude = mLastLocation.getLatitude();
				longitude = mLastLocation.getLongitude();

				MarkerOptions mp = new MarkerOptions().position(
						new LatLng(latitude, longitude)).title("You");
				mp.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));

				map.addMarker(mp).showInfoWindow();
				CameraPosition cameraPosition = new CameraPosition.Builder()
						.target(new LatLng(latitude, longitude)).zoom(12)
						.build();
				map.animateCamera(CameraUpdateFactory
						.newCameraPosition(cameraPosition));

				Location userLoc = new Location("");
				userLoc.setLatitude(latitude);
				userLoc.setLongitude(longitude);

				showNearestDealer(userLoc, map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Written by onConnected with the fused last fix.
	 */
	double latitude, longitude;

	@Override
	public void onConnectionSuspended(int arg0) {

	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {

	}

	// Builds the Google API client and location request off the UI thread
	class DealerSetupTask extends AsyncTask<Void, Void, Void> {

		protected Void doInBackground(Void... params) {
			return runSetup(params);
		}

		protected Void runSetup(Void... params) {
			buildGoogleApiClient();
			createLocationRequest();
			return null;
		}
	}

	// To check the network status

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	Location userLocation;
	Location dealerLocation;
	double totalDistance = 0.0f;

	/**
	 * Finds the tapped dealer by comparing the title, case-insensitively, with trimmed
	 * dealerNames. A title that matches none, such as "You", opens no dialog. Returning false
	 * keeps the map's default marker behaviour of centring and showing the info window.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {

		String markerTitle = marker.getTitle();
		int i = -1;
		int index = -1;
		for (i = 0; i < VehicleData.dealerNames.length; i++) {

			if (markerTitle
					.equalsIgnoreCase(VehicleData.dealerNames[i].trim())) {
				index = i;
				break;

			}
		}
		if (index != -1) {
			//Set details for different objects
			LayoutInflater dialogInflator;
			final Location location1;
			final String phone, dealerFormattedName, email;
			
			
			phone = VehicleData.dealers[index][3];
			dealerFormattedName = VehicleData.dealers[index][0];
			// Column 4 holds the dealer's email, shown as plain text.
			email = VehicleData.dealers[index][4];
			location1 = new Location("");
			location1.setLatitude(Double
					.valueOf(VehicleData.dealers[index][1]));
			location1.setLongitude(Double
					.valueOf(VehicleData.dealers[index][2]));
			
			
			// Custom dealer details dialog
			dialogInflator = LayoutInflater.from(context);
			final View confirm = dialogInflator.inflate(
					R.layout.custom_dealer_details, null);

			AlertDialog.Builder confirmDialogBuilder = new AlertDialog.Builder(
					context);
			confirmDialogBuilder.setView(confirm);
			
			TextView dealerNameInDL = (TextView) confirm
					.findViewById(R.id.txtCDDealerNameValue);
			dealerNameInDL.setText(dealerFormattedName);

			TextView phoneNumInDL = (TextView) confirm
					.findViewById(R.id.txtCDPhoneValue);
			// The underline across the whole number marks it as tappable; tapping goes through
			// callDealer and its permission check.
			SpannableString phoneNumSpan = new SpannableString(phone);
			phoneNumSpan.setSpan(new UnderlineSpan(), 0,
					phoneNumSpan.length(), 0);
			phoneNumInDL.setText(phoneNumSpan);

			phoneNumInDL.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					callDealer(phone);
				}
			});
			

			ImageView call = (ImageView) confirm
					.findViewById(R.id.imgCDCallDealer);
			
			call.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					callDealer(phone);
				}
			});

			TextView emailInDL = (TextView) confirm
					.findViewById(R.id.txtCDEmailValue);
			emailInDL.setText(email);


			confirmDialogBuilder
					.setTitle(markerTitle)
					.setCancelable(false)
					.setNegativeButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface, int i) {

									dialogInterface.cancel();

								}
							})

					.setPositiveButton("Find Route",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface, int i) {
									try {
										
										if (!isNetworkAvailable()) {
											Toast.makeText(
													DealerFinderActivity.this
															.getApplicationContext(),
													"Please check your internet connection !",
													Toast.LENGTH_SHORT).show();
											return;
										} else {

										// userLocation stays null until the first fix, so a route
										// from this dialog needs a location first.
										if(( location1 != null) && (userLocation!=null)){
											
											String url = "http://maps.google.com/maps"
													+ "?saddr="
													+ userLocation
															.getLatitude()
													+ ","
													+ userLocation
															.getLongitude()
													+ "&daddr="
													+ location1
															.getLatitude()
													+ ","
													+ location1
															.getLongitude();
											
											Intent intent = new Intent(
													Intent.ACTION_VIEW, Uri
															.parse(url));

											intent.setClassName(
													"com.google.android.apps.maps",
													"com.google.android.maps.MapsActivity");
											startActivity(intent);
										}else{
											// The toast does not close the dialog early; the
											// cancel after the try closes it in every path except
											// the offline return.
											Toast toChkDir = Toast.makeText(getApplicationContext(), " Something went wrong ! Please try again later.", Toast.LENGTH_SHORT);
											toChkDir.show();
											
										}
										}

									} catch (Exception ex) {
										Toast.makeText(
												DealerFinderActivity.this
														.getApplicationContext(),
												" Something went wrong ! Please try again later.",
												Toast.LENGTH_SHORT).show();
										ex.printStackTrace();
									}
									// Closes the dialog after a route attempt, whether or not the
									// Maps app started.
									dialogInterface.cancel();

								}
							});

			AlertDialog confirmDialog = confirmDialogBuilder.create();

			confirmDialog.show();	
		}

		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through goToMain, the same path as the home icon, instead of the default
		// finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goToMain();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void goToMain() {
		startActivity(new Intent(getApplicationContext(), MainActivity.class));
		finish();
	}

}
