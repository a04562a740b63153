/*
 * Shows the saved insurance reminders: onCreate reads every row of the reminder_master table into
 * the static reminders vector, then binds a ReminderAdapter built with the carLogos drawables to
 * the list. A long press asks for confirmation, deletes the matching rows by registration number
 * and description, then rebuilds the list with a fresh adapter. The Add button opens
 * InsuranceDetails only when VehicleData.modelsLoaded is set, and the home image and Back both
 * return to MainActivity and finish this screen. Storage permission is requested on each creation,
 * and its answer only produces a toast.
 */
package com.peldera.tatatouch;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.Vector;

/**
 * Activity to view saved reminder information added in InsuranceDetails
 */
public class InsuranceReminderActivity extends FragmentActivity {

    ListView reminderList;
    Context context;
    private final int permissionRequestCode = 15;
    ReminderAdapter reminderAdapter;
    /**
     * Seventeen drawable ids, the last being cardefault, handed to every ReminderAdapter this
     * activity creates.
     */
    int[] carLogos = {R.drawable.stormepng,R.drawable.tatasafari1, R.drawable.aria1,R.drawable.vista1,
            R.drawable.manza,R.drawable.nano,R.drawable.indica,R.drawable.tataindigo, R.drawable.sumo1,R.drawable.zest,
            R.drawable.tata207,R.drawable.grande,R.drawable.superace,R.drawable.tataxenon,R.drawable.tiago,R.drawable.bolt_new, R.drawable.cardefault};

    /**
     * Static, so the loaded list outlives this activity; each loadReminders call replaces it as a
     * whole, and confirmDelete indexes into it.
     */
    public static Vector<ReminderItem> reminders = new Vector<ReminderItem>();//Defines the class to hold the reminders

    /**
     * Interface method that Loads the reminder from the database
     */
    public static void loadReminders(Context appContext) {//Loads the reminders in Database

        ReminderDbHelper dbHelper= new ReminderDbHelper(appContext);

        SQLiteDatabase db= dbHelper.getReadableDatabase();


        // A new Vector is assigned before reading, so any code still holding the previous vector
        // keeps its old contents.
        reminders= new Vector<ReminderItem>();
        // SELECT * returns columns in table order; the reads below take columns 0 to 3 as vehicle
        // type, registration number, reminder date and description, so they rely on that order.
        Cursor crsr = db.rawQuery("SELECT * FROM reminder_master", null);

        reminders.removeAllElements();//Reminders is of type Vector<ReminderItem>


        // An empty table makes moveToFirst return false, which leaves reminders empty.
        if(crsr.moveToFirst()){
            while (crsr.isAfterLast() == false) {
                ReminderItem item=new ReminderItem();

                item.setVehicleType(crsr.getString(0));
                item.setRegistrationNumber(crsr.getString(1));
                item.setReminderDate(crsr.getString(2));
                item.setDescription(crsr.getString(3));


                reminders.add(item);

                crsr.moveToNext();
            }
        }
        // The cursor and the helper are closed once every row has been copied into a ReminderItem.
        crsr.close();
        dbHelper.close();

    }


    /**
     * Requests the permission to write to external storage if it is not granted
     */
    public void requestStoragePermission()
    {
        // Nothing happens when the permission is already granted.
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // When no rationale is due, which includes the very first request, the explaining
            // dialog is shown and the request is made only after Ok, while Cancel makes none; when
            // a rationale is due, the request goes out directly.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog("Please enable access to external storage to use this feature", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(InsuranceReminderActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                permissionRequestCode);
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionRequestCode);
            }
        }
    }
    /**
     * The Cancel button has no listener, so it only closes the dialog.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("Ok", listener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }
    /**  Method for handling result of permission dialog
      */

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Both outcomes only show a toast; nothing on this screen waits for the answer.
            case permissionRequestCode: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    Toast.makeText(this, "Permission to write to external storage granted", Toast.LENGTH_SHORT).show();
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_reminder);

        context=this;

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The data is loaded before the list and its adapter are set up below, so the first
        // display reflects the table as it is now.
        loadReminders(getApplicationContext());

        // Asked on every creation, including each return from InsuranceDetails, which starts a new
        // instance of this activity.
        requestStoragePermission();

        ImageView imgIRHome=(ImageView)findViewById(R.id.imgIRHome);
        imgIRHome.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {

                Intent i = new Intent(InsuranceReminderActivity.this, MainActivity.class);
                startActivity(i);

                finish();
            }

        });
        reminderList = (ListView) findViewById(R.id.list);
        reminderAdapter = new ReminderAdapter(this, carLogos);
        reminderList.setAdapter(reminderAdapter);
        reminderList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
            public boolean onItemLongClick(AdapterView<?> parentView, View childView, int position,
                                           long id) {

                // The id passed on is the adapter's item id, which confirmDelete uses as an index
                // into reminders; returning false leaves the long press unconsumed.
                confirmDelete(id);
                return false;
            }
        });
        reminderList.refreshDrawableState();
        Button btnAddReminder= (Button) findViewById(R.id.btnAddReminder);
        btnAddReminder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // modelsLoaded must be set for InsuranceDetails, whose spinner reads
                // VehicleData.availableModels; without it the user is sent back to MainActivity.
                if(VehicleData.modelsLoaded==false)
                {
                    Toast.makeText(getApplicationContext(), "Car Models Information Not Available ! Please Re-select Country ",
                            Toast.LENGTH_LONG).show();
                    Intent i = new Intent(InsuranceReminderActivity.this, MainActivity.class);
                    startActivity(i);

                    finish();
                }
                else
                {
                    Intent add = new Intent(InsuranceReminderActivity.this,InsuranceDetails.class);
                    startActivity(add);

                    // This screen finishes on the way out; InsuranceDetails starts a new instance
                    // of it on save or Back, which reloads reminders from the table.
                    finish();
                }

            }
        });


    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.insurance_reminder, menu);
        return true;
    }

    /**
     * interface method for capturing back press event
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back is consumed here and routed to MainActivity instead of the default handling, which
        // would only finish this activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnToMain();
            handled = true;
        }
        else
        {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Navigates back to the main screen and finishes this activity
     */
    protected void returnToMain() {

        Intent i = new Intent(this.getApplicationContext(), MainActivity.class);
        startActivity(i);
        this.finish();
    }

    /**
     *
     *Method loads reminders from the database to the listview on refresh.
     */
    public void refreshList()
    {
        reminderList = (ListView) findViewById(R.id.list);
        // A new adapter replaces the old one rather than notifying it, so the list is redrawn from
        // scratch.
        reminderAdapter = new ReminderAdapter(this, carLogos);
        reminderList.setAdapter(reminderAdapter);
    }

    /**
     *Method deletes single reminder based on vehicle registration number and reminder description.
     *@return int Returns '1' on successful deletion. Returns '0' if deletion fails.
     */
    public int deleteReminder(SQLiteDatabase db, String vehicleRegistrationNumber, String reminderDescription, int indexInList)
    {//Deletes reminders from database
        int deleteFlag = 0;
        try
        {
            // Both values must match, so every row sharing the registration number and description
            // is removed at once; for example, two identical reminders give rowsAffected 2 and
            // both disappear.
            String whereClause = "vehicle_registration_number =? AND " +
                    "vehicle_reminder_description =?";

            int rowsAffected = db.delete("reminder_master",whereClause,
                    new String[]{vehicleRegistrationNumber, reminderDescription});

            // Any positive count becomes 1; zero rows, or an exception thrown by delete, leave the
            // flag at 0.
            if(rowsAffected == 0)
            {
                deleteFlag = 0;
            }
            else
            {
                deleteFlag = 1;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return deleteFlag;
    }

    /**
     *Confirm delete Dialog box
     *Message to user delete ? proceed and cancel
     */
    private void confirmDelete(final long rowId) {


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Delete Reminder ?");

        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {



                // The database is opened for each delete and closed right after deleteReminder
                // returns.
                SQLiteDatabase db= new ReminderDbHelper(getApplicationContext()).getReadableDatabase();
                // rowId is cast to int and used as a position in reminders, so it must be below
                // the vector's current size.
                int flag = deleteReminder(db, reminders.get((int)rowId).getRegistrationNumber(),reminders.get((int) rowId).getDescription(), (int)rowId);
                db.close();
                // A flag of 0 leaves the list as it was and shows no message.
                if(flag == 1)
                {

                    // ReminderDbHelper's own loadReminders is called here, not the one in this
                    // class; refreshList then builds a new adapter.
                    ReminderDbHelper.loadReminders(getApplicationContext());

                    refreshList();
                    // The toast is shown only when a row was deleted.
                    Toast.makeText(getApplicationContext(), "Reminder deleted !",
                            Toast.LENGTH_SHORT).show();
                }

            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();

    }
}
