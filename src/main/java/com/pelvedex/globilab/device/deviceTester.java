package com.pelvedex.globilab.device;

import android.os.Bundle;
import android.widget.TextView;

import com.pelvedex.globilab.communication.myBluetooth;
import com.pelvedex.globilab.data.ExperimentData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Drives a fixed logger check as a state machine: connect, sensor list, status, clear memory,
 * tests 1 and 2, an optional heart test 3, a download check, then cleanup. Each callback acts only
 * in its expected mode and ignores calls in any other.
 */
public class deviceTester {

    private int mode = STATE_NONE; //!< must be one of the STATE's below
    private TextView mText; //!< for output
    private GlobiDevice mDevice;
    private myBluetooth mBT;
    private ExperimentData mExpData;
    private String logText = "";

    private static int STATE_NONE = 0;
    private static int STATE_CONNECTED = 1;
    private static int STATE_GOT_SENS_ID = 2;
    private static int STATE_CLEAR_MEMORY = 3;
    private static int STATE_RUN_TESTS = 4;
    private static int STATE_WAITING_FOR_START_HEART_TEST = 5;
    private static int STATE_RUNNING_HEART_TEST = 6;
    private static int STATE_WAITING_FOR_FETCH = 7;
    private static int STATE_CLEANING = 8;
    private static int STATE_DISCONNECT = 9;

    private Integer finalSens = Sensors.AMB_TEMP_NTC_CALC; //!< for test-1 and final device status
    /**
     * Built from finalSens when the fields are initialized, so it holds 30; reassigning finalSens
     * later does not change this list.
     */
    private ArrayList<Integer> test1Sens = new ArrayList<Integer>(Arrays.asList(finalSens, Sensors.HUMIDITY, Sensors.AIRPRESSURE, Sensors.PH,
            Sensors.EXT_TEMP, Sensors.MINI_VOLTAGE));
    private ArrayList<Integer> test2Sens = new ArrayList<Integer>(Arrays.asList(Sensors.MINI_CURRENT, Sensors.BAROMETER));
    private ArrayList<Integer> test3Sens = new ArrayList<Integer>(Arrays.asList(Sensors.HEARTRATE));
    /**
     * testRates and testSetSamp are indexed by test number. Entry 0 is the normal setup restored
     * after testing, and entries 1 to 3 belong to the tests.
     */
    private ArrayList<Integer> testRates  = new ArrayList<Integer>(Arrays.asList(2,2,2,4));
    private ArrayList<Integer> testSetSamp  = new ArrayList<Integer>(Arrays.asList(2,0,0,2));
    /**
     * Indexed by test - 1 and read only while test is 1 or 2, so each of those runs stops after
     * exactly 5 samples.
     */
    private ArrayList<Integer> testStopSamp  = new ArrayList<Integer>(Arrays.asList(5,5,1000));
    private int test = 0;
    /**
     * Once any check fails this stays false until setConnected starts the next device's tests.
     */
    private boolean finalRes = true;
    private int nSampLastRun = 0;

    /**
     *
     * @param device  device to test on
     * @param expData experiment data for collecting sensor samples
     * @param mbt  bluetooth communication
     * @param text TextView for showing status to user
     */
    public deviceTester(GlobiDevice device, ExperimentData expData, myBluetooth mbt, TextView text) {
        mText = text;
        mDevice = device;
        mBT  = mbt;
        mExpData = expData;

    }

    /**
     * debugging test of the text window
     */
    public void toastest() {

        mText.setText("Test line 1\nTest line 2\nTest line 3");
        mText.setBackgroundColor(0xffff0000);

    }

    /**
     * sets text window background color
     */
    private void setColor(int col) {
        mText.setBackgroundColor(col);
    }

    /**
     * appends line to text window
     */
    private void appendLine(String s) {
        logText += s + "\n";
        mText.setText(logText);
    }

    /**
     * called when communication established to Minidisc
     */
    public void setConnected(String devName) {

        mode = STATE_CONNECTED;
        finalRes = true;
        // Starts a new log and drops any text from an earlier run.
        logText = "Minidisc tester\n";
        appendLine("---------------");
        appendLine("Connected to " + devName);
        setColor(0xFFCCCCCC);
    }

    /**
     * gotSensID - called when the sensor list was received
     */
    public void gotSensID() {

        mode = STATE_GOT_SENS_ID;
        appendLine("got sensor list");
    }

    /**
     * gotStatus - called when the device status arrives; advances the test flow
     */
    public void gotStatus() {

        // The first status after the sensor list triggers a memory clear. The next status is taken
        // as the sign that the clear finished, and it starts test 1. A status in any other mode is
        // ignored.
        if (mode == STATE_GOT_SENS_ID) {

            appendLine(String.format("got status. firmware=%s battery=%d",
                    mDevice.firmware, mDevice.battery));
            mode = STATE_CLEAR_MEMORY;
            mBT.sendCommand(mDevice.getType(), (byte) 0x99); //!< clear memory
        } else if (mode == STATE_CLEAR_MEMORY) {

            appendLine("memory cleared");
            appendLine("");
            mode = STATE_RUN_TESTS;
            doTest(1);
        }
    }

    /**
     * returns true if the logger has a heart sensor
     */
    private boolean loggerHasHeart() {

        ArrayList<Integer> sensorIDs = mDevice.sensorIDs;
        for (int i=0; i < sensorIDs.size(); i++) {

            if ((sensorIDs.get(i) == Sensors.HEARTRATE_WAVE) || (sensorIDs.get(i) == Sensors.HEARTRATE))
                return true;
        }
        return false;
    }
    /**
     * doTest: Send loop configuration and start measurement.
     *
     * Test 3 is different: it only configures the sensors and then
     * waits for a user tap to start the heart test.
     */
    public void doTest(int testNum) {

        test = testNum;

        // Any test number other than 1 or 2 selects the heart sensor set.
        ArrayList<Integer> tSens = (test == 1) ? test1Sens : ((test == 2) ? test2Sens : test3Sens);
        ArrayList<Integer> mySens = mDevice.sensorIDs;
        // Enables a sensor only if its id is in the chosen set. activeSensors is indexed in step
        // with sensorIDs.
        for (int i=0; i<mySens.size(); i++) {

            mDevice.activeSensors.set(i, tSens.contains(mySens.get(i)));
        }
        // Test 3 uses rate 4 with set-samp 2, while tests 1 and 2 use rate 2 with set-samp 0.
        mDevice.updateStateFromSetup(testRates.get(test), testSetSamp.get(test));

        if (testNum < 3) {
            // The start command is sent 100 ms later on a timer thread, after the new setup has
            // been applied.
            Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    mBT.sendCommand(mDevice.getType(), (byte)0x22); //!< start measurement
                    timer.cancel();
                }
            };
            timer.schedule(task, 100);
        } else {
            // Test 3 does not start here. Leaving STATE_RUN_TESTS also makes getOnline ignore
            // samples until a tap starts the test.
            mode = STATE_WAITING_FOR_START_HEART_TEST;
        }
    }


    /**
     * used to get logger back to normal measure mode
     */
    public void doNormalSetup() {

        ArrayList<Integer> mySens = mDevice.sensorIDs;
        for (int i=0; i<mySens.size(); i++) {

            // Leaves only the finalSens sensor active, with the entry-0 rate and set-samp.
            mDevice.activeSensors.set(i, (mySens.get(i) == finalSens));
        }
        mDevice.updateStateFromSetup(testRates.get(0), testSetSamp.get(0));
    }

    /**
     * user tap while waiting to start the heartbeat test starts it,
     * user tap while the heartbeat test runs stops it
     */
    public void doHeartTap() {
        if (mode == STATE_WAITING_FOR_START_HEART_TEST) {
            mBT.sendCommand(mDevice.getType(), (byte)0x22); //!< start measurement
            mode = STATE_RUNNING_HEART_TEST;
            appendLine("tap to stop heartbeat");
        }
        else if (mode == STATE_RUNNING_HEART_TEST) {
            // Mode stays unchanged until gotStop arrives, so a repeated tap sends the stop command
            // again.
            mBT.sendCommand(mDevice.getType(), (byte)0x33);
        }
    }
    /**
     * called when an online sample arrives
     * only cares about stop-samp when test <= 2
     * per test it reports pass/fail per sensor
     * after test 2 it either downloads the last run or asks the user
     * to connect the heart clip
     */
    public void getOnline(Bundle b) {

        if (mode != STATE_RUN_TESTS) return;
        if (test > 2) return;
        int nSamp = b.getInt("nsamp");
        // Requires an exact match, so the checks run once per test, on the sample that reaches the
        // stop count.
        if (nSamp != testStopSamp.get(test-1)) return;

        mBT.sendCommand(mDevice.getType(), (byte)0x33); //!< stop measurement
        ArrayList<Integer> currentSens = mDevice.activeSensorIDs();
        for (int i=0; i < currentSens.size(); i++) {

            String name = Sensors.getName(currentSens.get(i));
            // Takes the newest sample of each active sensor. Curve i in mExpData must match the
            // i-th active sensor id.
            double value = mExpData.getY(i, mExpData.nSamp(i) - 1);
            if (!testLimits(currentSens.get(i), value)) {

                appendLine(String.format("FAIL: %s = %.3f ******", name, value));
                finalRes = false;
                setColor(0xffff0000);
            } else {

                appendLine(String.format("PASS: %s = %.3f ", name, value));
            }
        }
        if (test == 2) {

            if (!loggerHasHeart()) {
                // This count is taken while online and is compared later with the downloaded
                // count.
                nSampLastRun = mExpData.nSamp();
                appendLine("\nLast run: " + nSampLastRun + " samples");
                Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        downloadLast();
                        timer.cancel();
                    }
                };
                timer.schedule(task, 200);
                // Returns so that test 3 is not scheduled when the logger has no heart sensor.
                return;
            } else {

                appendLine("\nConnect Heartbeat ear clip. tap here to continue");
            }
        }
        // Test 1 moves on to test 2. Test 2 with a heart sensor moves on to test 3, which then
        // waits for a tap. Either runs 200 ms after the stop command was sent.
        if (test < 3) {
            Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    doTest(test + 1);
                    timer.cancel();
                }
            };
            timer.schedule(task, 200);
        }
    }

    /**
     * used internally to request download of the last experiment
     */

    public void downloadLast() {

        // Mode is set before the request so that gotDownload accepts the reply.
        mode = STATE_WAITING_FOR_FETCH;
        Bundle b = new Bundle();
        b.putInt("expNum", mDevice.nExp);
        mBT.sendCommand(mDevice.getType(), (byte)0x44, b);
    }

    /**
     * called on stop -- only applies in STATE_RUNNING_HEART_TEST mode
     */
    public void gotStop() {

        if (mode == STATE_RUNNING_HEART_TEST) {

            // Captured before the download request, so the later comparison uses the count seen
            // online.
            nSampLastRun = mExpData.nSamp();
            downloadLast();
            appendLine("\nHeart wave: " + nSampLastRun + " samples");
        }
    }

    /**
     * gotDownload -- called when a download arrived
     * only applies in STATE_WAITING_FOR_FETCH mode
     */
    public void gotDownload() {

        if (mode == STATE_WAITING_FOR_FETCH) {
            int nSamp = mExpData.nSamp();
            // Passes when at least as many samples are present as were counted online. For
            // example, 5 online with 5 or more after download passes, and 4 fails.
            if (nSamp < nSampLastRun) {

                appendLine(String.format("\n*** Download test failed *** <---"));
                appendLine(String.format(nSampLastRun + "!=" + nSamp));
                finalRes = false;
                setColor(0xffff0000);
            } else {
                appendLine("Download test: PASS");
            }
            mode = STATE_CLEANING;
            doClean();
        }
    }

    /**
     * disconnect and clean after final test was collected.
     * sets a green background if all tests passed
     */
    public void doClean() {

        // Runs in two calls. The first, from gotDownload, restores the normal setup. The second,
        // in STATE_DISCONNECT, sends the clear-memory command again, disconnects and unpairs. A
        // red background from any failure is kept, and green is set only when everything passed.
        if (mode == STATE_CLEANING) {


            if (finalRes) {
                setColor(0xff00ff00);
            }
            mode = STATE_DISCONNECT;
            doNormalSetup();
        }
        else if (mode == STATE_DISCONNECT) {
            mode = STATE_NONE;
            mBT.sendCommand(mDevice.getType(), (byte) 0x99);
            mBT.disconnect();
            mBT.unpairAllDevices();
        }
    }

    /**
     * tests if value is within range for each of active sensors
     *
     * @param sensorId sensor id to check
     * @param value value to check
     * @return  false if out of range or the sensor is unknown
     */
    private boolean testLimits(int sensorId, double value) {

        double min,max;

        switch (sensorId) {

            case Sensors.AIRPRESSURE:
                min = 90;
                max = 110;
                break;

            case Sensors.PH:
                min = 3.5;
                max = 4.9;
                break;

            case Sensors.BAROMETER:
                min = 980;
                max = 1030;
                break;

            case Sensors.AMB_TEMP_NTC_CALC:
                min = 20;
                max = 35;
                break;

            case Sensors.HUMIDITY:
                min = 30;
                max = 80;
                break;

            case Sensors.EXT_TEMP:
                min = 24;
                max = 26;
                break;

            case Sensors.MINI_VOLTAGE:
                min = 5;
                max = 7;
                break;

            case Sensors.MINI_CURRENT:
                min = 0.5;
                max = 0.7;
                break;

            default:
                return false;
        }
        // Both bounds are inclusive: for id 26, 110.0 passes and 110.01 fails. Ids without a case
        // always fail. Id 22 has no case, but test 3 values are never checked here.
        if ((value >= min) && (value <= max))
            return true;
        return false;
    }

}
