package com.peldera.tatatouch;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * FeedbackDetails collects the service dealer, the date of service and the comments of customers.
 */

public class FeedbackDetails extends Activity {

    /**
     * These statics carry the feedback to FeedbackActivity, which is started with a bare Intent
     * and no extras; "none" is the value until Done succeeds, and they keep the last values across
     * later launches.
     */
    public static String selectedDealer = "none", serviceDate = "none", feedbackBody = "none";

    Spinner dealerSpinner;
    ArrayAdapter<String> dealerAdapter;
    Button doneButton;
    DatePicker datePicker;
    int year, day, month;
    EditText commentInput, emailField;
    SharedPreferences prefs;
    String savedCountry;
    SharedPreferences.Editor prefsEditor;
    public Context appContext;
    String summary, comments, emailComments, typedEmail;
    boolean dateValidated = false;

    /**
     * Requests access to the accounts if needed; otherwise appends the account email to the comments
     * and shows the Email field when no account email is found.
     */
    public void proceedWithEmail() {

        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.GET_ACCOUNTS)
                != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.GET_ACCOUNTS)) {
                showPermissionDialog("Please Enable Access To Your Email Id", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The request goes out only after the user taps Ok; Cancel leaves the
                        // permission unrequested and the screen stays open.
                        ActivityCompat.requestPermissions(FeedbackDetails.this,
                                new String[]{Manifest.permission.GET_ACCOUNTS},
                                permissionRequestCode);
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.GET_ACCOUNTS},
                        permissionRequestCode);
            }
        } else {
            // The email line is appended to the text read at Done; when this runs from onCreate,
            // comments is still null, so the body starts with "null" until Done sets it again.
            comments += "\nUser Email Address - " + AccountHelper.getAccountEmail(getApplicationContext());
            feedbackBody = comments;
            // The marker text comes back from AccountHelper when no account email exists; the user
            // must then type an email before moving on.
            if (feedbackBody.contains("Email Not Found")) {
                emailFeedbackLabel.setVisibility(View.VISIBLE);
                emailField.setVisibility(View.VISIBLE);
                typedEmail = emailField.getText().toString();
                // dateValidated stays false until Done passes the date check, so the call from
                // onCreate only reveals the field and shows no toast.
                if (typedEmail.equalsIgnoreCase("") && dateValidated) {
                    Toast.makeText(getApplicationContext(), "Please Enter Email", Toast.LENGTH_SHORT).show();
                } else if (!(typedEmail.contains("@") && typedEmail.contains(".")) && dateValidated) {
                    Toast.makeText(getApplicationContext(), "Please Enter Valid Email ", Toast.LENGTH_SHORT).show();
                } else if (dateValidated) {
                    // emailComments holds the plain comment text, so this body carries the typed
                    // address and not the "Email Not Found" line.
                    emailComments += "\nUser Email Address - " + typedEmail;
                    feedbackBody = emailComments;
                    Log.i("Feedback Email if ", feedbackBody);
                    Intent i = new Intent(this, FeedbackActivity.class);
                    startActivity(i);
                }
            } else if (dateValidated) {
                Intent i = new Intent(this, FeedbackActivity.class);
                Log.i("Feedback Email else", feedbackBody);
                startActivity(i);
            }
        }
    }

    private void showPermissionDialog(String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("Ok", listener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    static public int permissionRequestCode = 34;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Granted or denied, the flow moves on to FeedbackActivity and closes this screen, so a
        // denial never blocks sending feedback. The request that onCreate makes comes before the
        // form is filled, so only an answer after Done moves on; Done asks again if needed.
        if (requestCode == permissionRequestCode && dateValidated) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // permission was granted
                comments += "\nUser Email Address - " + AccountHelper.getAccountEmail(getApplicationContext());
                feedbackBody = comments;
                Intent i = new Intent(this, FeedbackActivity.class);
                startActivity(i);
                finish();
            } else {
                Toast.makeText(this, "Permission to get email id denied", Toast.LENGTH_SHORT).show();
                feedbackBody = comments;
                Intent i = new Intent(this, FeedbackActivity.class);
                startActivity(i);
                finish();
            }
        }
    }

    /**
     * onCreate() is used to make various references of UI elements
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_details);
        commentInput = (EditText) findViewById(R.id.edttext_cmnt);
        dealerSpinner = (Spinner) findViewById(R.id.spinner_service);
        doneButton = (Button) findViewById(R.id.done);
        emailField = (EditText) findViewById(R.id.edttext_email);
        emailFeedbackLabel = (TextView) findViewById(R.id.txtemailfeedback);

        // This runs before the Done button is wired up and before any date is checked, so the only
        // effects here are the permission request or showing the email field.
        proceedWithEmail();
        appContext = getApplicationContext();
        // sorted copy of the dealer names
        String[] sortedDealerNames = new String[VehicleData.dealerNames.length];
        for (int i = 0; i < VehicleData.dealerNames.length; i++) {
            sortedDealerNames[i] = VehicleData.dealerNames[i];
        }
        // The sort works on a copy, so the order of VehicleData.dealerNames stays the same for its
        // other users.
        Arrays.sort(sortedDealerNames);
        dealerAdapter = new ArrayAdapter<String>(this, R.layout.custom_sppiner_item, sortedDealerNames);

        prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // The key and the default value are both "None".
        savedCountry = prefs.getString("None", "None");

        ImageView imgFDHome = (ImageView) findViewById(R.id.imgFDHome);
        imgFDHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(FeedbackDetails.this, MainActivity.class);
                startActivity(i);

                finish();
            }

        });

        dealerSpinner.setAdapter(dealerAdapter);
        doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                datePicker = (DatePicker) findViewById(R.id.datePicker1);
                year = datePicker.getYear();
                month = datePicker.getMonth();
                day = datePicker.getDayOfMonth();
                comments = commentInput.getText().toString();
                emailComments = commentInput.getText().toString();
                // month is zero-based from DatePicker, so the summary shows March as 2;
                // serviceDate below adds 1 and shows 3.
                summary = " " + "Dealer Name" + " : " + dealerSpinner.getSelectedItem().toString()
                        + "\n" + " " + "Service Date" + " : " + String.valueOf(year) + "-" + String.valueOf(month) + "-" + String.valueOf(day)
                        + "\n" + " " + "Comments" + " : " + comments;
                selectedDealer = dealerSpinner.getSelectedItem().toString();
                // Example: picking 5 March 2024 gives "5/3/2024"; SimpleDateFormat "dd/MM/yyyy"
                // also parses single digits.
                serviceDate = String.valueOf(day) + "/" + String.valueOf(month + 1) + "/" + String.valueOf(year);

                // check if the date picked from the calendar is a past date
                String pickDate = String.valueOf(day) + "/" + String.valueOf(month + 1) + "/" + String.valueOf(year);

                // Today must come strictly after the chosen day, so choosing today is rejected
                // just like a future date.
                if (!isDateAfter(getCurrentDate(), pickDate)) {
                    Toast.makeText(getApplicationContext(), "Please Select Past Service Date", Toast.LENGTH_LONG).show();
                } else {
                    dateValidated = true;
                    proceedWithEmail();
                }
            }

        });
        dealerSpinner.setAdapter(dealerAdapter);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.feedback_details, menu);
        return true;
    }


    /**
     * interface method for capturing back press event
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back always returns to MainActivity and closes this screen, rather than going to
            // whatever screen came before it.
            goHome();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * These methods are used to navigate user to next relevent activity and
     * finish current Activity for capturing back press event
     */

    protected void goHome() {

        Intent i = new Intent(this.getApplicationContext(), MainActivity.class);
        startActivity(i);
        this.finish();
    }

    TextView emailFeedbackLabel;

    // check if the first date is after the second date

    public boolean isDateAfter(String startDate, String endDate) {
        try {
            String myFormatString = "dd/MM/yyyy";
            SimpleDateFormat df = new SimpleDateFormat(myFormatString);
            Date startingDate = df.parse(startDate);
            Date endingDate = df.parse(endDate);

            // Both strings hold whole days only, so a date equal to the other one returns false.
            if (startingDate.after(endingDate)) {
                return true;
            } else {
                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }


    // get current date
    public String getCurrentDate() {
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.toString());

        // This gives the same day-first pattern that isDateAfter parses, so the two always agree.
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        String formattedDate = df.format(c.getTime());
        return formattedDate;
    }
}
