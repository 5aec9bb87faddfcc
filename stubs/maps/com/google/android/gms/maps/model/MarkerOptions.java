// Stand-in for Google Play services' maps API (its renderer is absent here): a marker's position,
// title and icon.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class MarkerOptions {
    private LatLng position;
    private String title;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng latlng) {
        position = latlng;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The icon's bitmap, or null for the plain dot.
     */
    public Bitmap getIconBitmap() {
        return (icon == null) ? null : icon.bitmap;
    }
}
