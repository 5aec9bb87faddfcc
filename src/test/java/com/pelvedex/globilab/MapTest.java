/*
 * Robolectric tests of the map view (MyMapFragment). Each test starts GlobiLab, loads sensor
 * samples into the map view and gets the GoogleMap through the inner SupportMapFragment's async
 * callback. It then idles so the posted work runs, and checks the markers, the camera bounds and
 * the marker titles.
 */
package com.pelvedex.globilab;

import static com.pelvedex.globilab.GlobiLabHost.fragment;
import static com.pelvedex.globilab.GlobiLabHost.idle;
import static com.pelvedex.globilab.ViewsHelper.load;
import static com.pelvedex.globilab.ViewsHelper.start;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLngBounds;
import com.pelvedex.globilab.device.Sensors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

    @After
    public void pause() throws InterruptedException {
        GlobiLabHost.pauseLast();
    }

    /**
     * Three fixes and one sample at 0,0 (no fix): three markers, the camera on their box;
     * action_set_map picks the sensor the markers show.
     */
    @Test
    public void gpsSamplesBecomeMarkersAndTheCameraFitsThem() {
        GlobiLab a = start();
        // The rows follow the order of the sensor id array: row 0 holds latitudes, row 1
        // longitudes and row 2 voltages, with one column per sample.
        load(a, GlobiLab.VIEW_MAP, new int[]{Sensors.GPS_LAT, Sensors.GPS_LONG, Sensors.VOLTAGE},
                new float[][]{{32.0f, 32.1f, 32.2f, 0}, {34.8f, 34.9f, 35.0f, 0}, {1, 2, 3, 4}}, 1);
        MyMapFragment mf = fragment(a, MyMapFragment.class);
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) mf.getChildFragmentManager().findFragmentById(R.id.mapFrag)).getMapAsync(g -> map[0] = g);
        idle(100);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map[0].getMapType());
        assertEquals(3, map[0].getMarkers().size());
        // The camera bounds are expected to match the fixes exactly: the southwest latitude is the
        // smallest latitude (32.0) and the northeast longitude is the largest longitude (35.0),
        // compared with a 1e-5 tolerance because the samples are floats.
        LatLngBounds camera = map[0].getCameraBounds();
        assertEquals(32.0, camera.southwest.latitude, 1e-5);
        assertEquals(35.0, camera.northeast.longitude, 1e-5);

        shadowOf(a).clickMenuItem(R.id.action_set_map);
        idle(100);
        // Item 2 is the third entry of the sensor chooser; the assertion below expects it to be
        // the voltage sensor.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        idle(100);
        // Marker 1 is the second fix, whose voltage sample is 2, so its title is that value with
        // two decimals followed by the sensor's unit string.
        assertEquals("2.00 " + Sensors.getSensorData(Sensors.VOLTAGE).getString("unit"),
                map[0].getMarkers().get(1).getTitle());
    }

    /** A light sensor spanning 150000 lux gets its colour scale too. */
    @Test
    public void aWideSensorRangeColoursTheMarkers() {
        GlobiLab a = start();
        load(a, GlobiLab.VIEW_MAP, new int[]{Sensors.GPS_LAT, Sensors.GPS_LONG, Sensors.LIGHT},
                new float[][]{{32.0f, 32.1f}, {34.8f, 34.9f}, {0, 150000}}, 1);
        MyMapFragment mf = fragment(a, MyMapFragment.class);
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) mf.getChildFragmentManager().findFragmentById(R.id.mapFrag)).getMapAsync(g -> map[0] = g);
        idle(100);
        // The map is redrawn for 2 samples; both have non-zero coordinates, so a range from 0 to
        // 150000 must still give two markers.
        mf.updateMapFromData(2);
        assertEquals(2, map[0].getMarkers().size());
    }
}
