package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' Marker: one marker on the stand-in map.
 */
public final class Marker {

	public final LatLng position;
	public final BitmapDescriptor icon;
	private final String title;
	public boolean infoWindowShown;

	public Marker(MarkerOptions options) {
		position = options.position;
		icon = options.icon;
		title = options.title;
	}

	public String getTitle() {
		return title;
	}

	public void showInfoWindow() {
		infoWindowShown = true;
	}
}
