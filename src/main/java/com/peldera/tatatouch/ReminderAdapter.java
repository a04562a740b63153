/*
 * Binds list rows to the static InsuranceReminderActivity.reminders vector, read afresh on every
 * call rather than copied, so the count and rows follow whatever was last stored there, for
 * example by ReminderDbHelper.loadReminders. Each row shows a reminder's description, its vehicle
 * type with registration number, its expiry date, and an icon from the caller-supplied icons array
 * chosen by matching the vehicle type text.
 */
package com.peldera.tatatouch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

class ReminderAdapter extends BaseAdapter {
	Context context;
	/**
	 * Must hold at least 17 resource ids: indexes 0 to 15 match the vehicle-type names tested in
	 * getView, and index 16 is the fallback.
	 */
	int[] icons;
	/**
	 * Static, so each new adapter overwrites the inflater that every instance shares with one from
	 * its own context.
	 */
	private static LayoutInflater inflater = null;

	public ReminderAdapter(Context context, int[] icons) {
		this.context = context;
		this.icons = icons;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public int getCount() {
		return InsuranceReminderActivity.reminders.size();
	}

	public Object getItem(int position) {
		return InsuranceReminderActivity.reminders.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView,
			ViewGroup parent) {
		View vi = convertView;


		// Inflates custom only when there is no recycled row to reuse.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.custom, null);
		}
		TextView txtTitle = (TextView) vi.findViewById(R.id.title);
		txtTitle.setText(InsuranceReminderActivity.reminders.get(position).getDescription());

		TextView txtDetail = (TextView) vi.findViewById(R.id.detail);
		// Joins type and registration with " - "; string concatenation renders a null value as the
		// text null.
		txtDetail.setText(InsuranceReminderActivity.reminders.get(position).getVehicleType() +" - "+InsuranceReminderActivity.reminders.get(position).getRegistrationNumber() );
		TextView txtRemDesc = (TextView) vi.findViewById(R.id.txtRemDesc);
		txtRemDesc.setText("Expiry Date - "+InsuranceReminderActivity.reminders.get(position).getReminderDate());
		ImageView imgView = (ImageView) vi.findViewById(R.id.img);

		// The tests run in order and the first contains match wins, so a name that contains
		// another tested name must come first: the two-word name at index 0 is checked before the
		// one-word name at index 1, which it contains. A type matching nothing gets icons[16], and
		// a null vehicle type throws NullPointerException here.
		if(InsuranceReminderActivity.reminders.get(position).getVehicleType().contains("Safari Storme")){
			imgView.setImageResource(icons[0]);
		}else if(InsuranceReminderActivity.reminders.get(position).getVehicleType().contains("Safari")){
			imgView.setImageResource(icons[1]);
		}else if(InsuranceReminderActivity.reminders.get(position).getVehicleType().contains("Aria")){
			imgView.setImageResource(icons[2]);
		}else if(InsuranceReminderActivity.reminders.get(position).getVehicleType().contains("Vista")){
			imgView.setImageResource(icons[3]);
		}else if(InsuranceReminderActivity.reminders.get(position).getVehicleType().contains("Manza")){
			imgView.setImageResource(icons[4]);
		}else if(InsuranceReminderActivity.reminders.get(position).getVehicleType().contains("Nano")){
			imgView.setImageResource(icons[5]);
		}else if(InsuranceReminderActivity.reminders.get(position).getVehicleType().contains("Indica")){
			imgView.setImageResource(icons[6]);
		}else if(InsuranceReminderActivity.reminders.get(position).getVehicleType().contains("Indigo")){
			imgView.setImageResource(icons[7]);
		}else if(InsuranceReminderActivity.reminders.get(position).getVehicleType().contains("Sumo")){
			imgView.setImageResource(icons[8]);
		}else if(InsuranceReminderActivity.reminders.get(position).getVehicleType().contains("Zest")){
			imgView.setImageResource(icons[9]);
		}else if(InsuranceReminderActivity.reminders.get(position).getVehicleType().contains("207")){
			imgView.setImageResource(icons[10]);
		}else if(InsuranceReminderActivity.reminders.get(position).getVehicleType().contains("Grande")){
			imgView.setImageResource(icons[11]);
		}else if(InsuranceReminderActivity.reminders.get(position).getVehicleType().contains("Ace")){
			imgView.setImageResource(icons[12]);
		}else if(InsuranceReminderActivity.reminders.get(position).getVehicleType().contains("Xenon")){
			imgView.setImageResource(icons[13]);
		}else if(InsuranceReminderActivity.reminders.get(position).getVehicleType().contains("Tiago")){
			imgView.setImageResource(icons[14]);
		}else if(InsuranceReminderActivity.reminders.get(position).getVehicleType().contains("Bolt")){
			imgView.setImageResource(icons[15]);
		}else{
			imgView.setImageResource(icons[16]);
		}





		return vi;
	}
}
