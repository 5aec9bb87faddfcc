/*
 * Robolectric test of recording from the tablet's own sensors when no logger is connected. It
 * registers a light sensor with the shadow SensorManager and feeds every AudioRecord a 1000 Hz
 * sine. The test then starts and stops a run with the toolbar button and checks the recorded
 * ExperimentData. The @After method pauses the activity and removes the audio source so later
 * tests do not get the tone.
 */
package com.pelvedex.globilab;

import static com.pelvedex.globilab.GlobiLabHost.fragment;
import static com.pelvedex.globilab.GlobiLabHost.idle;
import static com.pelvedex.globilab.ViewsHelper.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.pelvedex.globilab.data.ExperimentData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class TabletSensorsTest {

    @After
    public void clearMicrophone() throws InterruptedException {
        GlobiLabHost.pauseLast();
        ShadowAudioRecord.clearSource();
    }

    /**
     * With no logger the run button records the tablet's light sensor and the microphone (a
     * 1000 Hz tone), until the button stops it.
     */
    @Test
    public void runRecordsLightAndMicrophonePitchUntilStopped() throws Exception {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        shadowOf(sm).addSensor(light);
        // Each read fills the whole buffer with a sine of amplitude 1000 at 1000 Hz; n carries the
        // phase across reads, so at a sample rate of 8000 Hz one period spans 8 samples.
        ShadowAudioRecord.setSourceProvider(rec -> new ShadowAudioRecord.AudioRecordSource() {
            long n = 0;

            @Override
            public int readInShortArray(short[] buf, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, n++)
                    buf[offset + i] = (short) (1000 * Math.sin(2 * Math.PI * 1000 * n / rec.getSampleRate()));
                return size;
            }
        });
        GlobiLab a = start();

        // The first click starts the run; the light event is sent only after the run has
        // registered its listener.
        a.findViewById(R.id.toolbar_run).performClick();
        idle(10);
        shadowOf(sm).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(light).setValues(new float[]{123f}).build());
        // About 2 s of real time lets the audio thread record, while each idle runs the work it
        // posted to the main looper.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            idle(100);
        }
        a.findViewById(R.id.toolbar_run).performClick();
        idle(100);

        ExperimentData d = fragment(a, LineGraphFragment.class).expData;
        int n = d.nSamp();
        assertTrue("samples " + n, n > 5);
        // Three sensor columns are expected: index 0 holds the light value, which must still be
        // exactly 123 in the last sample, and index 2 holds the measured pitch, which must be
        // within 10 of 1000.
        assertEquals(3, d.nSens);
        assertEquals(123, d.getY(0, n - 1), 0);
        assertEquals(1000, d.getY(2, n - 1), 10);
        // After 300 ms more, the sample count must not grow, which shows that the second click
        // stopped recording.
        Thread.sleep(300);
        idle(300);
        assertEquals(n, d.nSamp());
    }
}
