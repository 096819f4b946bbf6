// Stand-in for Play services' GoogleApiAvailability. Play services cannot be installed from here, so
// the offer to make them available does nothing.
package com.google.android.gms.common;

import android.app.Activity;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public void makeGooglePlayServicesAvailable(Activity activity) {
    }
}
