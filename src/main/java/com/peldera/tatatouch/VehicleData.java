/*
 * Public static arrays, strings and flags with no methods. The fixed lists are filled inline,
 * while dealerNames, countries, availableModels, dealers, vehicleItems and the cached arrays start
 * null and the three loaded flags start false.
 */
package com.peldera.tatatouch;

/**
 * Process-wide static data that the screens share; "none" marks a value not yet loaded, and
 * noneLabel is its display text.
 */
public class VehicleData {

	public static String[] fuelTypes = {"Petrol", "Diesel"};
	public static String[] vehicleModels = {"Nano", "Indica", "Indigo", "Vista", "Manza", "Sumo", "Safari", "Safari Storme", "Aria"};
	public static String[] serviceTypes = { "Free Service", "Paid Service", "Major Complaint - Aggregates", "Electrical Issue", "Washing", "Accident repair", "Other - Service", "Other - Non Service" }; 
	public static String[] helplineNumbers = { "000-555010" };
	public static String[] supportPhoneNumbers = { "5550 1000 00" };
	
	public static String[] dealerNames;
	public static String[] countries;
	
	public static String[] availableModels; 
	/**
	 * Declared without sizes, so each inner array may have its own length.
	 */
	public static String[][] dealers;
	public static String selectedCity = "";
	
	public static boolean countriesLoaded = false;
	public static boolean dealersLoaded = false;
	public static boolean modelsLoaded = false;
	
	public static Placeholder[] vehicleItems = null;
	public static String[] cachedUrls = null;
	public static String[] cachedNames = null;
	
	public static String emergencyNumber ="none",roadsideNumber = "none", supportEmail = "none", availableModelsText = "none", noneLabel = "None";
	
}
