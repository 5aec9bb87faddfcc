// Stand-in for Google Play services' maps API (its renderer is absent here): the callback that
// getMapAsync hands the map to.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
