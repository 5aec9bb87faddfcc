// Stand-in for Google Play services' maps API (its renderer is absent here): a map that keeps its
// type, markers and camera, and paints them plainly: a background colour for the type and each
// marker's icon (or a dot) placed linearly in latitude and longitude inside the camera's bounds.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_SATELLITE = 2;

    // 1 is the plain (normal) map
    private int mapType = 1;
    private final ArrayList<MarkerOptions> markers = new ArrayList<>();
    private LatLngBounds camera = null;
    private int cameraPadding = 0;
    final View view;

    GoogleMap(Context context) {
        view = new MapCanvas(context);
    }

    public void setMapType(int type) {
        mapType = type;
        view.invalidate();
    }

    public int getMapType() {
        return mapType;
    }

    public void clear() {
        markers.clear();
        view.invalidate();
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
        view.invalidate();
    }

    /**
     * Moves at once; there is no animation to show.
     */
    public void animateCamera(CameraUpdate update) {
        camera = update.bounds;
        cameraPadding = update.padding;
        view.invalidate();
    }

    /**
     * What the map holds, for reading its state.
     */
    public List<MarkerOptions> getMarkers() {
        return markers;
    }

    public LatLngBounds getCameraBounds() {
        return camera;
    }

    private class MapCanvas extends View {
        private final Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);

        MapCanvas(Context context) {
            super(context);
            dot.setColor(Color.RED);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(mapType == MAP_TYPE_SATELLITE ? 0xFF2F3D2A : 0xFFE8E4D8);
            // Without a camera the whole world is shown.
            double south = -85, north = 85, west = -180, east = 180;
            if (camera != null) {
                // a single point gets a box of about 100 m around it
                double m = 0.0005;
                south = camera.southwest.latitude - m;
                north = camera.northeast.latitude + m;
                west = camera.southwest.longitude - m;
                east = camera.northeast.longitude + m;
            }
            float w = getWidth() - 2 * cameraPadding, h = getHeight() - 2 * cameraPadding;
            for (MarkerOptions o : markers) {
                LatLng p = o.getPosition();
                float x = cameraPadding + (float) ((p.longitude - west) / (east - west)) * w;
                float y = cameraPadding + (float) ((north - p.latitude) / (north - south)) * h;
                Bitmap icon = o.getIconBitmap();
                if (icon != null)
                    canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight() / 2f, null);
                else
                    canvas.drawCircle(x, y, 6, dot);
            }
        }
    }
}
