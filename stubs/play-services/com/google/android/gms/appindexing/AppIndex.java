package com.google.android.gms.appindexing;

import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for App Indexing: there is no index here, so the start and end of a view are logged.
 */
public final class AppIndex {

	public static final Api API = new Api("AppIndex.API");
	public static final AppIndexApi AppIndexApi = new AppIndexApi();

	public static class AppIndexApi {

		/**
		 * Returns nothing, where the real call returns a PendingResult.
		 */
		public void start(GoogleApiClient client, Action action) {
			Log.i("AppIndex", "start " + action.type + " " + action.object.name);
		}

		public void end(GoogleApiClient client, Action action) {
			Log.i("AppIndex", "end " + action.type + " " + action.object.name);
		}
	}
}
