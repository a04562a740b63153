/*
 * Mutable holder for one reminder's vehicle type, registration number, reminder date and
 * description, all strings. The fields are public and also reachable through getters and setters,
 * and the constructor is package-private.
 */
package com.peldera.tatatouch;

public class ReminderItem {
	
	public String vehicleType , registrationNumber , reminderDate, description;
	
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	ReminderItem(){
		
	}

	public String getVehicleType() {
		return vehicleType;
	}

	public void setVehicleType(String vehicleType) {
		this.vehicleType = vehicleType;
	}

	public String getRegistrationNumber() {
		return registrationNumber;
	}

	public void setRegistrationNumber(String registrationNumber) {
		this.registrationNumber = registrationNumber;
	}

	public String getReminderDate() {
		return reminderDate;
	}

	public void setReminderDate(String reminderDate) {
		this.reminderDate = reminderDate;
	}
}
