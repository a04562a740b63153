/*
 * Shows the emergency contact screen for a country and lets the user call one of two numbers,
 * email the support address or open the dealer finder. onCreate reads the country extra and the
 * static VehicleData fields, wires the click handlers and registers a call-state listener that
 * stays until onDestroy. A call goes through callNumber, which checks the CALL_PHONE permission,
 * then makeCall, which registers a one-shot listener and fires the dial intent. If the permission
 * is still pending, onRequestPermissionsResult retries with the number kept in dialedNumber. Both
 * listeners start the app's launch activity once a call goes from off-hook back to idle.
 */
package com.peldera.tatatouch;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

public class EmergencyActivity extends FragmentActivity {

    /**
     * Static, so the index set through setSelectedIndex is shared by every instance of this
     * activity rather than held per screen.
     */
    private static int selectedIndex;
    /**
     * Number picked in the call dialog, kept so onRequestPermissionsResult can dial it after the
     * permission prompt. Empty means nothing was chosen, and onCreate resets it to empty.
     */
    public String dialedNumber = "";
    String[] emailRecipients = {"feedback@carmaker.example"};
    TextView emailText;
    TextView countryText;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    Button dealerButton;
    String savedNumber;
    /**
     * Request code for the CALL_PHONE prompt that onRequestPermissionsResult matches on; being a
     * compile-time constant lets it serve as a switch case label.
     */
    private final int callPermissionRequest = 13;
    /**
     * Held in a field so onDestroy can unregister the same instance that onCreate registered.
     */
    PhoneStateListener callStateListener;

    @Override
    protected void onStop() {
        // The activity finishes once it is hidden, so leaving for the dialer or mail app ends it.
        // The permission prompt only pauses it, so the result comes back to this instance.
        finish();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency);
        // Declared final so the dealer and mail click handlers can check connectivity at the
        // moment they fire, not when the screen is created.
        final ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        dialedNumber = "";

        TextView txtDescriptionEC = (TextView) findViewById(R.id.txtECNote);
        // getExtras and the country string are used without a null check, so the launching intent
        // must carry a country extra; its value controls the note's visibility and is the
        // preference key read below.
        Bundle bundle = getIntent().getExtras();
        String country = bundle.getString("country");
        // Only Nepal shows the note; INVISIBLE rather than GONE keeps the note's space in the
        // layout for every other country.
        if (country.equalsIgnoreCase("Nepal")) {
            txtDescriptionEC.setVisibility(View.VISIBLE);
        } else {
            txtDescriptionEC.setVisibility(View.INVISIBLE);
        }

        ImageView imggoHome = (ImageView) findViewById(R.id.imgECHome);
        imggoHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the main screen and finishes this one, so back does not return here.
                Intent i = new Intent(EmergencyActivity.this, MainActivity.class);
                startActivity(i);
                finish();
            }
        });
        emailText = (TextView) findViewById(R.id.txtEmergencyEmail);
        emailText.setText(VehicleData.supportEmail);
        String[] emailList = new String[]{VehicleData.supportEmail};
        // For a comma-separated list, the label shows only the first entry. For example, "a@x,b@y"
        // displays "a@x", while the mail handler later sends to both. The array built here is used
        // only for this label.
        if (VehicleData.supportEmail.trim().contains(",")) {
            emailList = VehicleData.supportEmail.split(",");
            emailText.setText(emailList[0]);
        }
        prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Looks up a number stored under the country name and uses "None" when nothing is stored.
        savedNumber = prefs.getString(country, "None");

        final ImageView callImage = (ImageView) findViewById(R.id.imagecall1);
        final ImageView mailImage = (ImageView) findViewById(R.id.imagemail);
        dealerButton = (Button) findViewById(R.id.btnNearestDealor);
        // Resets the shared static index to 1 each time the screen is created.
        EmergencyActivity.setSelectedIndex(1);

        dealerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked on every click. A null active network counts as offline,
                // and a connection that is still being set up counts as online.
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                boolean isOnline = (networkInfo != null && networkInfo.isConnectedOrConnecting());
                if (!isOnline) {
                    Toast.makeText(getApplicationContext(), "Please check your internet connection !", Toast.LENGTH_SHORT).show();
                } else {
                    // Uses the application context and finishes this activity, so back from the
                    // dealer finder does not land here.
                    Intent i = new Intent(getApplicationContext(), DealerFinderActivity.class);
                    startActivity(i);
                    finish();
                }
            }
        });
        callStateListener = new CallStateListener();
        TelephonyManager telephonyManager =
                (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // This listener stays registered while the screen lives; after a call in that time it
        // reopens the app's launch activity.
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        callImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each tap builds a new untitled dialog from the custom_call layout instead of
                // reusing an earlier one.
                final Dialog dialog = new Dialog(EmergencyActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.custom_call);
                final RadioButton emergencyOption = (RadioButton) dialog.findViewById(R.id.radio1);
                final RadioButton roadsideOption = (RadioButton) dialog.findViewById(R.id.radio2);
                countryText = (TextView) dialog.findViewById(R.id.textcntrysa);
                // countryText is a field, but each tap points it at the new dialog's view.
                countryText.setText(MainActivity.selectedCountry);
                emergencyOption.setText(VehicleData.emergencyNumber + " \n [ Emergency Contact Number ]");
                // A blank number hides its option with INVISIBLE, so the user can't pick it while
                // the layout keeps its slot. If both numbers are blank, the call button only
                // closes the dialog.
                if (VehicleData.emergencyNumber.trim().equalsIgnoreCase("")) {
                    emergencyOption.setVisibility(View.INVISIBLE);
                } else {
                    emergencyOption.setVisibility(View.VISIBLE);
                }
                roadsideOption.setText(VehicleData.roadsideNumber + "\n [ Roadsite Assistance Number ]");
                if ((VehicleData.roadsideNumber.trim().equalsIgnoreCase(""))) {
                    roadsideOption.setVisibility(View.INVISIBLE);
                } else {
                    roadsideOption.setVisibility(View.VISIBLE);
                }

                final Button button = (Button) dialog.findViewById(R.id.buttoncal);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The emergency option wins if both report checked, and with neither
                        // checked the dialog just closes. dialedNumber is set before callNumber so
                        // that a later permission grant can still dial the choice.
                        if (emergencyOption.isChecked()) {
                            dialedNumber = VehicleData.emergencyNumber;
                            callNumber(VehicleData.emergencyNumber);
                        } else if (roadsideOption.isChecked()) {
                            dialedNumber = VehicleData.roadsideNumber;
                            callNumber(VehicleData.roadsideNumber);
                        }
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        mailImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The recipient list is rebuilt on each tap from VehicleData.supportEmail, so
                // "a@x,b@y" becomes two recipients and an address with no comma becomes one.
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                boolean isOnline = (networkInfo != null && networkInfo.isConnectedOrConnecting());
                if (!isOnline) {
                    Toast.makeText(getApplicationContext(), "Please check your internet connection !", Toast.LENGTH_SHORT).show();
                } else {
                    String[] emailList = new String[]{VehicleData.supportEmail};
                    if (VehicleData.supportEmail.trim().contains(",")) {
                        emailList = VehicleData.supportEmail.split(",");
                    }
                    // ACTION_SEND with text/plain lets the user choose any app that accepts shared
                    // text; the subject and the start of the body are fixed.
                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.setType("text/plain");
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emailList);
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Emergency Contact");
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Emergency - ");
                    emailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(emailIntent);
                }
            }
        });
        TextView emergencyContactText = (TextView) findViewById(R.id.txtEmergencyContact1);
        // Shows the emergency number even when it is blank, unlike the dialog, which hides a blank
        // option.
        emergencyContactText.setText(VehicleData.emergencyNumber);
    }

    /**
     * Dials at once with ACTION_CALL, which needs CALL_PHONE granted, so it is reached through
     * callNumber or through the permission result. The value "none", in any letter case, means no
     * number and does nothing.
     */
    public void makeCall(String number) {
        if (!(number.equalsIgnoreCase("none"))) {
            // Each call registers its own listener, which unregisters itself once it has reopened
            // the app after the hang-up.
            PhoneStateListener phoneStateListener = new CallEndRestartListener();
            TelephonyManager telephonyManager =
                    (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            // Registered before the dial intent starts, so the listener is in place when this call
            // goes off-hook.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

            Intent intent1 = new Intent(Intent.ACTION_CALL);
            // The tel: URI is built by plain concatenation, so "112" becomes tel:112.
            intent1.setData(Uri.parse("tel:" + number));
            startActivity(intent1);
        }
    }

    /**
     * Gates dialing on CALL_PHONE. If the permission is granted it dials the argument at once.
     * Otherwise it asks for the permission, and the dial happens later in
     * onRequestPermissionsResult using dialedNumber rather than this argument.
     */
    public void callNumber(String number) {
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                android.Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {

            // shouldShowRequestPermissionRationale is false on a first request and after a
            // permanent denial, and in that case an OK/Cancel dialog comes first. After an earlier
            // plain denial it is true, and the system prompt opens directly.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.CALL_PHONE)) {
                showConfirmDialog("Please enable calling from app"
                        ,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Request the permission once the user has confirmed.
                                ActivityCompat.requestPermissions(EmergencyActivity.this,
                                        new String[]{android.Manifest.permission.CALL_PHONE},
                                        callPermissionRequest);
                            }
                        }
                );
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.CALL_PHONE},
                        callPermissionRequest);
            }
        } else {
            // call permission was granted
            makeCall(number);
        }
    }

    /**
     * Cancel has no listener, so declining closes the dialog and no permission request is made.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Request codes other than the call code are passed on to the superclass.
        switch (requestCode) {
            case callPermissionRequest: {
                // An empty grant array, as on an interrupted request, counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Dials the number stored by the call dialog; an empty dialedNumber skips the
                    // call even when the permission is granted.
                    if (!(dialedNumber.length() == 0)) {
                        makeCall(dialedNumber);
                    }
                } else {
                    Toast.makeText(this, "Permission to Call Denied",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("result", resultCode + " result ");
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    startActivity(new Intent(EmergencyActivity.this, MainActivity.class));
                } else if (resultCode == RESULT_CANCELED) {
                    startActivity(new Intent(EmergencyActivity.this, MainActivity.class));
                }
                break;
        }
        // Runs after the switch for every request code, so MainActivity is started whatever the
        // result.
        startActivity(new Intent(EmergencyActivity.this, MainActivity.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.emergency, menu);
        return true;
    }

    public static void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    /**
     * Back is consumed here and opens the main screen instead of the default back handling,
     * returning true. Other keys get the default handling and its result.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnToMain();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Goes through the application context and finishes this activity, so the main screen replaces
     * this one.
     */
    protected void returnToMain() {
        Intent myIntent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(myIntent);
        finish();
    }

    /**
     * Long-lived listener that tracks whether the phone went off-hook since the last idle, and on
     * the next idle starts the app's launch activity. It also shows toasts when the phone goes
     * off-hook and when a call rings, the ringing toast including the incoming number.
     */
    private class CallStateListener extends PhoneStateListener {

        /**
         * Set on OFFHOOK and cleared after the relaunch, so an idle report with no call before it,
         * such as the state delivered right after registration, does nothing.
         */
        private boolean wasOnCall = false;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Toast.makeText(EmergencyActivity.this, "on call...", Toast.LENGTH_SHORT)
                            .show();
                    wasOnCall = true;
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    // For example, RINGING then OFFHOOK then IDLE relaunches once, while RINGING
                    // straight to IDLE, an unanswered incoming call, does not.
                    if (wasOnCall) {
                        Context context = getBaseContext();
                        String packageName = context.getPackageName();
                        // getLaunchIntentForPackage gives the launcher entry of this app's own
                        // package, and the result is used without a null check.
                        Intent intent = context.getPackageManager()
                                .getLaunchIntentForPackage(packageName);
                        intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                        startActivity(intent);
                        wasOnCall = false;
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    Toast.makeText(EmergencyActivity.this, incomingNumber + " calls you",
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Registered per call from makeCall; the restart fires on the first OFFHOOK to IDLE transition,
     * then the listener unregisters itself.
     */
    private class CallEndRestartListener extends PhoneStateListener {

        /**
         * Only an OFFHOOK seen by this listener arms the restart, so the idle state reported
         * before the call begins is ignored.
         */
        private boolean wasOffHook = false;
        String logTag = "LOGGING 123";

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            if (TelephonyManager.CALL_STATE_RINGING == state) {
                Log.i(logTag, "RINGING, number: " + incomingNumber);
            }
            if (TelephonyManager.CALL_STATE_OFFHOOK == state) {
                Log.i(logTag, "OFFHOOK");
                wasOffHook = true;
            }
            if (TelephonyManager.CALL_STATE_IDLE == state) {
                Log.i(logTag, "IDLE");
                // Dialing, off-hook and then idle relaunches once, then the listener removes
                // itself; an idle with no off-hook before it leaves the listener registered.
                if (wasOffHook) {
                    Log.i(logTag, "restart app");
                    // restart app
                    Intent i = getBaseContext().getPackageManager()
                            .getLaunchIntentForPackage(getBaseContext().getPackageName());
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    wasOffHook = false;
                    ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(this, LISTEN_NONE);
                }
            }
        }
    }
}
