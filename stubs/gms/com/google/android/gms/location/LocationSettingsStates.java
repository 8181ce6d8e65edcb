// Stand-in for Google Play services (location): the settings states of a check (the app reads none of them).
package com.google.android.gms.location;

public final class LocationSettingsStates {
}
