/*
 * Array adapter for pairs of titles and descriptions. It passes the titles to ArrayAdapter, so the
 * row count equals cRTitles.length, and fills each row's two text views from the same index of
 * both arrays.
 */
package com.peldera.tatatouch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class RightsAdapter extends ArrayAdapter<String>{

	private final Context context;
	private final String[] rightTitles;
	private final String[] rightDescriptions;
	
	public RightsAdapter(Context context, String[] cRTitles, String[] cRDescs) {
		super(context, R.layout.customer_rights_item_layout,cRTitles);
		this.context = context;
		this.rightTitles = cRTitles;
		this.rightDescriptions = cRDescs;
	}
	
	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Inflates a fresh row on every call and ignores convertView. cRDescs must be at least as
		// long as cRTitles, or this throws ArrayIndexOutOfBoundsException.
		View rowView = inflater.inflate(R.layout.customer_rights_item_layout, parent, false);
		TextView txtRightTitle = (TextView) rowView.findViewById(R.id.txtCRTitle);
		TextView txtRightDesc = (TextView) rowView.findViewById(R.id.txtCRDescription);
		
		txtRightTitle.setText(rightTitles[position]);
		txtRightDesc.setText(rightDescriptions[position]);
		
		return rowView;
	}

}
