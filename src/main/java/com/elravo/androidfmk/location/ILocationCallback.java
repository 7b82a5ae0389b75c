/*
 * Callback given each accepted location fix, with a flag for initial delivery.
 */
package com.elravo.androidfmk.location;

public interface ILocationCallback {

	public void onNewLocationReceived(NoahLocation location, boolean isFirst);
}
