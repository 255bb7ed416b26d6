// Stand-in for the Google Maps Android API's map settings; it only keeps them.
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean myLocationButtonEnabled;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
