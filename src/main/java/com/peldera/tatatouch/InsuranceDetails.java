/*
 * Lets the user pick one of the loaded vehicle models, type a registration number, choose an
 * expiry date and write a description, then stores them as a reminder through
 * ReminderDbHelper.insertReminder. Touching the date field opens a managed DatePickerDialog whose
 * listener writes the chosen date back as day/month/year text. The Submit button runs
 * submitReminder, which checks the three fields in order and rejects a date before today, using
 * getCurrentDate and isDateAfter with the same dd/MM/yyyy pattern. On a successful insert, and on
 * Back, control returns to InsuranceReminderActivity; leaving the screen any other way finishes it
 * in onPause.
 */
package com.peldera.tatatouch;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Activity to add Insurance details shown in InsuranceReminderActivity
 */
public class InsuranceDetails extends FragmentActivity {
    private static int requestCode;
    EditText dateInput;
    String expiryDate;
    Spinner spinnerView;
    EditText registrationInput;
    EditText reminderDescriptionInput;
    String registrationNumber;
    String reminderDescription;
    Button submitButton;
    Spinner vehicleSpinner;
    Context context;
    int expiryDialogId = 1;
    int reminderDialogId = 2;
    private final int permissionRequestCode=15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_details);
        // Keeps the soft keyboard hidden when the screen opens, so the form is shown first.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        submitButton=(Button)findViewById(R.id.btnSubmit);
        reminderDescriptionInput = (EditText)findViewById(R.id.edtRemDescription);

        // Stores 1 in the static requestCode through the setter; this local variable shadows that
        // field only inside onCreate.
        int requestCode= 1;
        setRequestCode(requestCode);
        registrationInput = (EditText)findViewById(R.id.edtEnterInsuraceDescription);
        ImageView imgIRNHome=(ImageView)findViewById(R.id.imgIRNHome);
        imgIRNHome.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {

                Intent i = new Intent(InsuranceDetails.this, MainActivity.class);
                startActivity(i);

                finish();
            }

        });

        dateInput = (EditText)findViewById(R.id.edtDateValue);
        context=this;
        vehicleSpinner = (Spinner)findViewById(R.id.sprVehicleList);
        // The spinner rows come from VehicleData.availableModels through the adapter below, so
        // that array has to be filled before this screen opens, which InsuranceReminderActivity
        // checks through VehicleData.modelsLoaded before starting it.
        VehicleSpinnerAdapter vehicleSpinnerAdapter = new VehicleSpinnerAdapter(this);
        vehicleSpinner.setAdapter(vehicleSpinnerAdapter);
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0)
            {
                submitReminder();
            }
        });
        dateInput.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the date field, down or up, calls showDialog(0); returning false
                // lets the EditText handle the same touch as well.
                if(v==dateInput)
                {
                    // Id 0 is the only id onCreateDialog builds; the first call creates the dialog
                    // and later calls show that same dialog, which keeps the last picked date.
                    showDialog(0);
                }
                return false;
            }
        });

    }

    @Override
    protected void onPause() {
        // Finishing in onPause means any move away from this screen, such as switching apps,
        // discards the typed form.
        finish();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // For request code 15, a grant retries submitReminder with the current field values,
            // while a refusal or an empty result array only shows a toast.
            case permissionRequestCode: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    Toast.makeText(this, "Permission to write to external storage granted", Toast.LENGTH_SHORT).show();
                    submitReminder();
                } else {
                    Toast.makeText(this, "Permission to write to external storage denied", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;

        }
    }

    /**
     * Method used to validate the reminder details and insert them in the database if valid.
     */
    public void submitReminder(){
        // All three values are read fresh on each submit, so a retry after a permission grant uses
        // whatever is in the fields at that moment.
        expiryDate= dateInput.getText().toString();
        registrationNumber= registrationInput.getText().toString();
        reminderDescription = reminderDescriptionInput.getText().toString();
        // Checks run in a fixed order and only the first failing one shows a toast: registration
        // number, expiry date, description, then the date range.
        if (registrationNumber != null && registrationNumber.length() == 0) {
            Toast.makeText(getApplicationContext(), "Please enter vehicle registration number.",
                    Toast.LENGTH_LONG).show();
        }
        else if(expiryDate != null && expiryDate.length() == 0)
        {
            Toast.makeText(getApplicationContext(), "Please enter expiry date.",
                    Toast.LENGTH_LONG).show();
        }
        else if(reminderDescription != null && reminderDescription.length() == 0)
        {
            Toast.makeText(getApplicationContext(), "Please enter reminder description.",
                    Toast.LENGTH_LONG).show();
        }



        else if (isDateAfter(getCurrentDate(), expiryDate)) {
            Toast.makeText(getApplicationContext(), "Please select future date.", Toast.LENGTH_LONG).show();
        }
        else
        {
            spinnerView = (Spinner)findViewById(R.id.sprVehicleList);
            // The position in the spinner maps straight to the index in
            // VehicleData.availableModels, and the adapter below lists them in that same order.
            int reminderTag = ReminderDbHelper.insertReminder(VehicleData.availableModels[spinnerView.getSelectedItemPosition()], registrationNumber, expiryDate, reminderDescription, context);
            // A result above zero from insertReminder is read as success; zero or below keeps the
            // user on the form with the fields as typed.
            if(reminderTag > 0)
            {
                Toast.makeText(getApplicationContext(), "Reminder Added Successfully.", Toast.LENGTH_LONG).show();
                Intent reminderView = new Intent(this,InsuranceReminderActivity.class);
                startActivity(reminderView);
                this.finish();
            }
            else
            {
                Toast.makeText(getApplicationContext(), "Something Went Wrong. Please try again.", Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Holds the text view of a spinner row
     */
    static class ViewHolder {
        TextView modelText;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The dialog stays null for any id other than 0, so nothing is shown for such an id.
        Dialog dialog = null;
        // The picker opens on today's date when the dialog is first built; Calendar.MONTH is
        // zero-based, which is what DatePickerDialog expects.
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        switch(id)
        {
            case 0:
                dialog = new DatePickerDialog(this, dateSetListener, year, month, day);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.insurance_reminder, menu);
        return true;
    }

    /**
     * Writes the static field, so the value is shared by every instance of this activity.
     */
    public static void setRequestCode(int requestCode){
        InsuranceDetails.requestCode = requestCode;
	}

    //Operation performed when back button is pressed
    @Override
    public void onBackPressed() {
        // The reminder list is started before super.onBackPressed finishes this activity, so Back
        // lands on the list even when this screen was opened from elsewhere.
        Intent i = new Intent(this, InsuranceReminderActivity.class);
        startActivity(i);

        super.onBackPressed();
    }

    // check if the first date is after the second date

    public boolean isDateAfter(String startDate,String endDate)
    {
        try
        {
            // SimpleDateFormat ignores the count of pattern letters when parsing fields separated
            // by slashes, so the unpadded day and month written by the picker listener parse like
            // padded ones.
            String myFormatString = "dd/MM/yyyy";
            SimpleDateFormat df = new SimpleDateFormat(myFormatString);
            Date startingDate = df.parse(startDate);
            Date endingDate = df.parse(endDate);

            // Equal dates give false, because after is strict.
            if (startingDate.after(endingDate))
            {
                return true;
            }
            else
            {
                return false;
            }
        } catch (ParseException e)
        {
            // A ParseException from either string is printed and falls through to the final false.
            e.printStackTrace();
        }
        return false;
    }


    // get current date
    public String getCurrentDate()
    {
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.toString());

        // Formatting drops the time of day, so once parsed, today compares at midnight and the
        // check works on whole days.
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        String formattedDate = df.format(c.getTime());
        return formattedDate;
    }

    /**
     * Custom Adapter That will generate custom way to provide data to spinner.
     */
    private class VehicleSpinnerAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        public VehicleSpinnerAdapter(InsuranceDetails context) {
            inflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            // One row per entry of VehicleData.availableModels, in array order.
            return VehicleData.availableModels.length;
        }
        @Override
        public Object getItem(int position) {
            // The position itself serves as the item, so the selected item reads as its index.
            return position;
        }
        @Override
        public long getItemId(int position) {
            // Ids equal positions, just as getItem returns the position.
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            // A null convertView means a new row: it is inflated and its TextView cached in a
            // ViewHolder tag; a recycled row reuses that tag, so findViewById runs once per row
            // view.
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.my_spinner_style, null);
                holder = new InsuranceDetails.ViewHolder();
                holder.modelText = (TextView) convertView
                        .findViewById(R.id.txtDateValue);
                convertView.setTag(holder);

            } else {
                holder = (InsuranceDetails.ViewHolder) convertView
                        .getTag();
            }
            // Concatenating with an empty string turns the model entry into text whatever its
            // type.
            holder.modelText.setText("" + VehicleData.availableModels[position]);

            return convertView;
        }

    }


    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // monthOfYear is zero-based, so 1 is added; for example, a picked month arriving as 2
            // is written as 3, and day and month are not zero-padded.
            String date = String.valueOf(dayOfMonth) + "/" + String.valueOf(monthOfYear + 1) + "/" + String.valueOf(year);
            dateInput.setText(date);

        }

    };

}
