/*
 * Stores vehicle reminders in one four-column text table in the SQLite database
 * InsuranceReminder.db, version 1. insertReminder and loadReminders each open their own helper on
 * the given context and close it before returning. loadReminders replaces
 * InsuranceReminderActivity.reminders with a new vector filled from every row. Raising the version
 * makes onUpgrade drop the table, which deletes all saved reminders.
 */
package com.peldera.tatatouch;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Vector;

@SuppressLint("NewApi")
public class ReminderDbHelper extends SQLiteOpenHelper {

	public ReminderDbHelper(Context context){
		super(context,"InsuranceReminder.db",null,1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// The table has no key or uniqueness constraint, so inserting the same values twice stores
		// two identical rows.
		db.execSQL("CREATE TABLE reminder_master(vehicle_type TEXT,vehicle_registration_number TEXT,vehicle_reminder_date TEXT,vehicle_reminder_description TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		db.execSQL("DROP TABLE IF EXISTS reminder_master");
		onCreate(db);
	}
	
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion){
		
		super.onDowngrade(db, oldVersion, newVersion);
	}

	public static int insertReminder(String vehicleType,String vehicleRegistrationNumber,String vehicleReminderDate,String reminderDescription,Context context ) {

		long rowInserted = -1;
		SQLiteDatabase database = null;
		ReminderDbHelper reminderDbHelper =null;
		int result = 0;
		ContentValues values = null;

		reminderDbHelper =  new ReminderDbHelper(context);
		// The insert works on this handle because getReadableDatabase returns a writable database
		// unless the database can only be opened read-only.
		database = reminderDbHelper.getReadableDatabase();
		values  = new ContentValues();

		values.put("vehicle_type", vehicleType);
		values.put("vehicle_registration_number", vehicleRegistrationNumber);
		values.put("vehicle_reminder_date", vehicleReminderDate);
		values.put("vehicle_reminder_description", reminderDescription);
		rowInserted = database.insert("reminder_master", null,values);

		// insert returns -1 on failure, which maps to 0; any real row id maps to 1.
		if(rowInserted != -1){
			result = 1;
		}
		reminderDbHelper.close();

		return result;

	}
	public static void loadReminders(Context context){
		
		ReminderDbHelper reminderDbHelper =null;
		SQLiteDatabase database = null;
		Cursor cursor = null;
		
		
		reminderDbHelper =  new ReminderDbHelper(context);
		database = reminderDbHelper.getReadableDatabase();
		InsuranceReminderActivity.reminders = new Vector<ReminderItem>();

		String query = "SELECT * FROM reminder_master";
		cursor = database.rawQuery(query, null);
		
		InsuranceReminderActivity.reminders.removeAllElements();
		ReminderItem reminder = null;
		if (cursor.moveToFirst()) {

			while (!cursor.isAfterLast()) {
				reminder = new ReminderItem();
				// Columns are read by position, which relies on SELECT * returning them in CREATE
				// TABLE order: type, registration, date, description.
				reminder.setVehicleType(cursor.getString(0));
				reminder.setRegistrationNumber(cursor.getString(1));
				reminder.setReminderDate(cursor.getString(2));
				reminder.setDescription(cursor.getString(3));
				
				InsuranceReminderActivity.reminders.add(reminder);
				
				
				cursor.moveToNext();
			}
		}
		cursor.close();
		reminderDbHelper.close();
	}

	
}
