/*
 * Exposes the device's hardware sensors and two microphone-derived values as a list of sensor IDs
 * with parallel on/off flags, and streams their latest readings to a Handler. The constructor
 * finds which sensors exist and fills both lists in step. startPolling registers this object for
 * sensor events, which cache the newest values in fields, and starts a Recorder thread for the
 * microphone. startRun drives a Timer that calls doTimerTick at a fixed rate. Each tick packs
 * getAndroidSensorValues into a message until the tick count reaches nSamples, and then stop
 * unregisters everything and posts a stop message.
 */
package com.pelvedex.globilab.device;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.pelvedex.globilab.GlobiLab;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceSensors implements SensorEventListener {

    private Recorder recorderSensor;
    private Handler mHandler;

    /**
     * Parallel lists: activeSensors entry i is the flag for sensorIDs entry i. Entries are only
     * appended in the constructor, so both lists keep the same length.
     */
    public ArrayList<Integer> sensorIDs ;
    public ArrayList<Boolean> activeSensors ;


    private SensorManager mSensorManager = null;

    public Context context;

    private Sensor lightSensor;
    private Sensor temperatureSensor;
    private Sensor accSensor;

    /**
     * Written by onSensorChanged and read by getAndroidSensorValues; each stays 0 until its first
     * sensor event arrives.
     */
    private double lastLightValue = 0D;
    private double lastTemperatureValue = 0D;
    private double[] lastAccValue = new double[3];
    private double lastMicVolume = 0D;
    private double lastMicPitch = 0D;



    private java.util.Timer timer = null;
    /**
     * iSamp counts ticks sent in the current run; doTimerTick calls stop when it reaches nSamp.
     */
    private int iSamp = 0, nSamp = 0;
    private boolean isPolling = false;
    private Thread th;

    /**
     * True between startRun and stop; while set, getAndroidSensorValues reports only active
     * sensors.
     */
    private boolean isRunning = false;


    public DeviceSensors (Context context, Handler handler) {
        this.context = context;
        this.mHandler = handler;

        sensorIDs = new ArrayList<>() ;
        activeSensors = new ArrayList<>() ;


        mSensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> sens = mSensorManager.getSensorList(Sensor.TYPE_ALL);
        for (Sensor s: sens) {
            Log.d("DevTrace",
                    String.format("Sensor: %s; type=%d; minDelay=%d",
                            s.getName(), s.getType(), s.getMinDelay()));
        }
        // Append order is light if present, mic level, mic pitch, temperature if present, then the
        // three accelerometer axes. Example: with an accelerometer only, the list is MIC_LEVEL,
        // MIC_PITCH, ACC_X, ACC_Y, ACC_Z.
        lightSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        if (lightSensor != null) {
            Log.d("DevTrace", String.format("********** There is a light sensor"));
            sensorIDs.add(Sensors.ANDROID_LIGHT) ;
            activeSensors.add(true);
        }

        // sound energy and sound pitch are always available through the microphone
        sensorIDs.add(Sensors.ANDROID_MIC_LEVEL) ;
        activeSensors.add(true);

        sensorIDs.add(Sensors.ANDROID_MIC_PITCH) ;
        activeSensors.add(true);

        temperatureSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
        if (temperatureSensor != null) {
            Log.d("DevTrace", String.format("********** There is a temperature sensor"));
            sensorIDs.add(Sensors.ANDROID_TEMPERATURE) ;
            activeSensors.add(true);
        }

        accSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accSensor != null) {
            Log.d("DevTrace", String.format("********** There is an accelerometer sensor"));
            sensorIDs.add(Sensors.ANDROID_ACCELERATION_X) ;
            activeSensors.add(true);
            sensorIDs.add(Sensors.ANDROID_ACCELERATION_Y) ;
            activeSensors.add(true);
            sensorIDs.add(Sensors.ANDROID_ACCELERATION_Z) ;
            activeSensors.add(true);
        }

    }


    /**
     * The two microphone entries are always added, so this returns true for any constructed
     * instance.
     */
    public Boolean isUsed() {
        return (activeSensors.size() > 0 ) ;
    }


    public ArrayList<Integer> activeSensorList(){
        ArrayList<Integer>sensNums = new ArrayList<>() ;


        for ( int index =0 ; index < activeSensors.size() ; index ++ )
            if ( activeSensors.get(index) )
                sensNums.add(sensorIDs.get(index));

        return sensNums ;
    }


    public ArrayList<Integer> getSensors() {
        return sensorIDs;
    }

    /**
     * id is a position in the lists, not a sensor ID value; setActive(0, false) clears the first
     * entry, which is the light sensor when one exists.
     */
    public void setActive(int id, boolean isActive) {
        activeSensors.set(id, isActive) ;
    }


    public void disactivateAll() {
        for ( int index =0 ; index < activeSensors.size() ; index ++ )
            activeSensors.set(index, false);
    }

    /**
     * If every flag is off, entry 0 is switched back on so a run still reports one value.
     */
    public void verifyAtLeastOneActive() {
        int countActive = 0 ;
        for ( int index =0 ; index < activeSensors.size() ; index ++ )
            if (activeSensors.get(index) )
                countActive++;

        if ( countActive == 0 )
            activeSensors.set(0, true);
    }


    /**
     * Values are packed from slot 0 in list order, and unused slots stay 0. Example: during a run
     * with only ACC_Z active, slot 0 holds Z in g and slots 1 to 9 are 0. The first call starts
     * slow polling, so it may return zeros.
     */
    public double[] getAndroidSensorValues() {
        double[] AndroidSensors = new double[10];
        if (!isPolling)
            startPolling(false);
        int k = 0;
        for (int i = 0; i < sensorIDs.size(); i++) {
            // while running, only the active sensors are reported
            if (isRunning && (!(activeSensors.get(i)))  )
                continue;
            switch (sensorIDs.get(i)) {
                // accelerometer values are converted from m/s^2 to g
                case Sensors.ANDROID_ACCELERATION_X:
                    // Dividing by standard gravity makes a reading of 9.80665 m/s² come out as
                    // 1.0.
                    AndroidSensors[k++] = lastAccValue[0] / 9.80665;
                    break;
                case Sensors.ANDROID_ACCELERATION_Y:
                    AndroidSensors[k++] = lastAccValue[1] / 9.80665;
                    break;
                case Sensors.ANDROID_ACCELERATION_Z:
                    AndroidSensors[k++] = lastAccValue[2] / 9.80665;
                    break;
                case Sensors.ANDROID_LIGHT:
                    AndroidSensors[k++] = lastLightValue;
                    break;
                case Sensors.ANDROID_TEMPERATURE:
                    AndroidSensors[k++] = lastTemperatureValue;
                    break;
                case Sensors.ANDROID_MIC_PITCH:
                    if (recorderSensor != null) {
                        AndroidSensors[k++] = recorderSensor.lastPitch;
                    } else {
                        AndroidSensors[k++] = 0D;
                    }
                    break;
                case Sensors.ANDROID_MIC_LEVEL:
                    if (recorderSensor != null) {
                        AndroidSensors[k++] = recorderSensor.lastAmp;
                    } else {
                        AndroidSensors[k++] = 0D;
                    }
                    break;
            }
        }

        return AndroidSensors;
    }


    /**
     * mHighSpeed changes only the light sensor rate. The early return means a later startRun(true)
     * keeps the slow rate if polling was already started slowly.
     */
    public void startPolling(boolean mHighSpeed) {
        if (isPolling)
            return;
        Log.d("DevTrace", String.format("***** start polling *******"));
        if (temperatureSensor != null)
            mSensorManager.registerListener(this, temperatureSensor, SensorManager.SENSOR_DELAY_NORMAL);
        if (lightSensor != null)
            mSensorManager.registerListener(this, lightSensor, mHighSpeed ? SensorManager.SENSOR_DELAY_UI : SensorManager.SENSOR_DELAY_NORMAL);
        if (accSensor != null)
            mSensorManager.registerListener(this, accSensor, SensorManager.SENSOR_DELAY_GAME);
        Log.d("DevTrace", String.format("starting a new Recorder"));
        if (recorderSensor != null) {
            Log.d("DevTrace", String.format("********* previous isRecording=%b", recorderSensor.isRecording()));
            Log.d("DevTrace", String.format("********* threadRunning=%b", recorderSensor.threadRunning));
        }
        // A fresh Recorder and thread are made on every start; the old one is only told to stop
        // through setRecording(false).
        recorderSensor = new Recorder(mHandler);
        recorderSensor.setRecording(true);
        th = new Thread(recorderSensor);
        th.start();
        isPolling = true;
    }

    public void stopPolling() {
        if (!isPolling)
            return;
        Log.d("DevTrace", String.format("***** stop polling *******"));
        // Removes all of this listener's sensor registrations in one call.
        mSensorManager.unregisterListener(this);
        isPolling = false;
        recorderSensor.setRecording(false);
    }

    /**
     * Called on each sensor event; it only caches the value, and no message is sent from here.
     */
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_LIGHT:
                lastLightValue = event.values[0];
                break;
            case Sensor.TYPE_AMBIENT_TEMPERATURE:
                lastTemperatureValue = event.values[0];
                break;
            case Sensor.TYPE_ACCELEROMETER:
                for (int i = 0; i < 3; i++)
                    lastAccValue[i] = event.values[i];
                break;
        }
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Each tick sends the values and the tick index, which is also passed as arg1. Example:
     * nSamples 3 sends indices 0, 1 and 2, then calls stop after the third.
     */
    public void doTimerTick() {
        Bundle b = new Bundle();
        b.putDoubleArray("AndroidSensVals", getAndroidSensorValues());
        b.putInt("nsamp", iSamp);
        mHandler.obtainMessage(GlobiLab.MESSAGE_GOT_TABLET_ONLINE, iSamp, -1, b).sendToTarget();
        iSamp++;
        if (iSamp == nSamp) {
            stop();
        }
    }

    /**
     * Any running timer is cancelled first so two timers never tick together. isRunning is set
     * before the first tick, which fires at once and then every interval milliseconds.
     */
    public void startRun(int interval, int nSamples) {
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
        isRunning = true;
        nSamp = nSamples;
        iSamp = 0;
        startPolling(true);
        timer = new java.util.Timer();
        timer.scheduleAtFixedRate(
                new java.util.TimerTask() {
                    public void run() {
                        doTimerTick();
                    }
                },
                0, interval
        );
    }

    /**
     * Also reached from doTimerTick on the timer thread. The stop message is posted only after
     * polling has ended.
     */
    public void stop() {
        timer.cancel();
        timer = null;
        isRunning = false;
        Log.d("DevTrace", String.format("DeviceSensor.stop() - calling stopPolling()"));
        stopPolling();
        mHandler.obtainMessage(GlobiLab.MESSAGE_GOT_TABLET_STOP).sendToTarget();
    }

}
