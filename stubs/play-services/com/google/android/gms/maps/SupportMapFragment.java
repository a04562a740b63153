package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for Google Maps' SupportMapFragment: a fragment that holds one stand-in map, shown as
 * a plain land-coloured area.
 */
public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View area = new View(inflater.getContext());
		area.setBackgroundColor(0xFFE0EED8);
		return area;
	}

	public GoogleMap getMap() {
		return map;
	}
}
