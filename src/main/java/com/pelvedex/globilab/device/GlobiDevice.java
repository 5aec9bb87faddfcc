/*
 * Holds the connected logger's model and setup: its type, a list of sensor IDs with a parallel
 * list of active flags, rate and sample indexes, and firmware version. A sensor slot is identified
 * by its position in sensorIDs, and bit i of a short bitmask stands for slot i, both when flags
 * are decoded and when they are packed back. Rate indexes are turned into string resources, sample
 * intervals and back, and the answer depends on the type and the firmware version. setSensors must
 * run before setExtSensors, because it records which slots hold external sensors. Setup changes
 * and calibration requests leave through the Handler as messages.
 */
package com.pelvedex.globilab.device;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.pelvedex.globilab.GlobiLab;
import com.pelvedex.globilab.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GlobiDevice {
	public static final int DEMO					= 0;
	public static final int LABDISC				= 1;
	public static final int DYMO 					= 2;
	public static final int JUNIOR 				= 3;
	public static final int TABLET_ONLY 		= 4;
	public static final int MINIDISC 			= 5;

	/**
	 * The same rule is applied again by clear(true), so a full reset returns to this starting
	 * type.
	 */
	private int type = GlobiLab.internalSensorsEnabled ? TABLET_ONLY : DEMO;

	private final Handler mHandler;
	
	public String firmware;
	public short sensorBits;
	public int nExp;
	public double dT;
	public int rateIndex;
	public int samplesIndex;
	public int battery;
	public int nSamp;
	
	public int versionBig;
	public int versionSmall;
	public String devname;
	
	public int samplesNum;
	/**
	 * arraylist of all the sensors ID's
	 */
	public ArrayList<Integer> sensorIDs = new ArrayList<>(); //length varies depending on the device connected
	/**
	 * indicates whether a particular sensor is active or not
	 */
	public ArrayList<Boolean> activeSensors = new ArrayList<>();
	
	/**
	 * two indexes for the sensors in the external slots, in case a sensor is inserted into that slot
	 */
	int extPos1, extPos2;						
	
	/**
	 * constructor.
	 */
	public GlobiDevice(Handler mH) {
		// The handler receives the calibration and setup-change messages built further down.
		mHandler = mH;
		
		// This demo sensor list is only built when internal sensors are disabled; slots 4 and 9 of
		// sensorIDs are the ones flagged active.
		if (!GlobiLab.internalSensorsEnabled) {
			
			byte[] sensors = {
					Sensors.AIRPRESSURE,
					Sensors.DISTANCE,
					Sensors.VOLTAGE,
					Sensors.CURRENT,
					Sensors.LIGHT,
					Sensors.EXTERNAL, 
					Sensors.PH, 
					Sensors.AMB_TEMP, 
					Sensors.EXT_TEMP, 
					Sensors.HUMIDITY_ANALOG, 
					Sensors.GPS, 
					Sensors.SOUND, 
					Sensors.MICROPHONE 
			};
			
			setSensors(sensors);
			samplesIndex = 2;		//1000
			rateIndex = 3;
			for (int i=0; i<sensorIDs.size(); i++) {

				boolean b = (i == 4 || i == 9);
				activeSensors.add(b);
			}
			
		}

		// This runs in both branches, so rateIndex ends at 2 even after the demo setup set it to
		// 3.
		rateIndex = 2;
		// These values give ver = 4 + 3 * 0.01 = 4.03, which is above 4.02, so getRatesID and
		// rateId2Dt take their newest-firmware branch.
		versionBig = 4;			//simulating labdisc firmware version
		versionSmall = 3;

	}
	
	/**
	 * The match ignores case but rejects any name containing a space, so "LabDisc_12" passes and
	 * "labdisc_ 12" fails; a null name throws NullPointerException.
	 */
	public static boolean isValidDeviceName(String name) {
		if (name.contains(" "))
			return false;
		String low = name.toLowerCase();
		return low.contains("labdisc_")  || 
				low.contains("datahub_")  || 
				low.contains("forceacc_")  || 
				low.contains("minidisc_")  || 
				low.contains("mini_")  || 
				low.contains("globilab_");
	}
				
	/**
	 * devname keeps the original casing. The checks run in order, so a name containing both
	 * "labdisc_" and "mini_" becomes LABDISC, and a name that matches nothing also falls back to
	 * LABDISC.
	 */
	public void setTypeFromName(String name) {
		devname = name;
		name = name.toLowerCase();
		if (name.contains("labdisc_")  || name.contains("datahub_")
				|| name.contains("globilab_"))
			type = LABDISC;
		else if (name.contains("minidisc_")  || name.contains("mini_"))
			type = MINIDISC;
		else if (name.contains("forceacc_"))
			type = DYMO;
		else 
			type = LABDISC;

		Log.d("LabTrace", String.format("device type set to %d", type));
		
		// DYMO replaces the whole sensor list with five fixed sensors, all active; samplesIndex 1
		// makes getSamplesNum return 100, which is stored in nSamp.
		if (type == DYMO) {
			Integer[] sensIDs = { Sensors.FA_FORCE50, Sensors.FA_FORCE5, Sensors.FA_ACC_X, Sensors.FA_ACC_Y, Sensors.FA_ACC_Z };
			List<Integer> sensIDsList = Arrays.asList(sensIDs);
			sensorIDs = new ArrayList<>(sensIDsList);
			
			Boolean [] active = {
					true, true, true, true, true
			};
			List<Boolean> activeList = Arrays.asList(active);
			activeSensors = new ArrayList<>(activeList);
	
			rateIndex = 1; 
			samplesIndex = 1;		//100
			
			nSamp = getSamplesNum();
		}
		
	}
	

	/**
	 * The search runs over the expanded list, so a split sensor before the target shifts its
	 * position by its number of parts; -1 means the ID is absent.
	 */
	public int posOfSensID(int sensID,boolean expandSplits) {
		ArrayList<Integer> s = getSensors(true);
		int i = 0;
		while (i != s.size() && s.get(i) != sensID)
			i++;
		if (i < s.size())
			return i;
		else 
			return -1;
	}

	/**
	 * Reads a big-endian unsigned 16-bit value: bytes 0x01, 0x02 give 1 * 256 + 2 = 258. The masks
	 * make a byte 0xFF count as 255 rather than -1.
	 */
	public static int getWordFrom2Bytes(byte[] packet, int index) {
		return (packet[index] & 0xff) * 256 + (packet[index + 1] 
				& 0xff);
	}

	/**
	 * A rate's position in the returned list is its rate index, and each entry is a string
	 * resource ID.
	 */
	public ArrayList<Integer> getRatesID() {
		ArrayList<Integer> res = new ArrayList<>();
		
		float ver = versionBig + versionSmall * (float)0.01;
		
		int labdiscRates[] = {
				R.string.rate_manual,
				R.string.rate_1_per_min,
				R.string.rate_1_per_sec,
				R.string.rate_10_per_sec,
				R.string.rate_25_per_sec,
				R.string.rate_100_per_sec
		};
		
		int dymoRates[] = {
				R.string.rate_1_per_sec,
				R.string.rate_10_per_sec,
				R.string.rate_25_per_sec,
				R.string.rate_100_per_sec,
				R.string.rate_500_per_sec,
		};
		
		int miniRates[] = {
				R.string.rate_manual,
				R.string.rate_1_per_min,
				R.string.rate_1_per_sec,
				R.string.rate_10_per_sec,
				R.string.rate_25_per_sec,
				R.string.rate_100_per_sec,
				R.string.rate_1000_per_sec,
				R.string.rate_25K_per_sec
		};

		// JUNIOR has no case, so it gets an empty list.
		switch (type) {
		case LABDISC:

			for (int i = 0; i < labdiscRates.length; i++) {
				res.add(labdiscRates[i]);
			}

			//Firmware 4.0 and above support 100KHz
			if (ver < 4) {
				res.add(R.string.rate_1000_per_sec);
				res.add(R.string.rate_25K_per_sec);
			}
			else if (ver >= 4 && ver <= 4.02) {
				res.add(R.string.rate_1000_per_sec);
				res.add(R.string.rate_100K_per_sec);
			}
			else {
                res.add(R.string.rate_25K_per_sec);
				res.add(R.string.rate_100K_per_sec);
			}
			break;

		case DYMO:
			for (int i = 0; i < dymoRates.length; i++) {
				res.add(dymoRates[i]);
			}
			break;

		case TABLET_ONLY:
			res.add(R.string.rate_1_per_min);
			res.add(R.string.rate_1_per_sec);
			res.add(R.string.rate_10_per_sec);
			res.add(R.string.rate_25_per_sec);
			break;

		case DEMO:
		case MINIDISC:
			for (int i = 0; i < miniRates.length; i++) {
				res.add(miniRates[i]);
			}
			break;

		}
		
		return res;
	}

	public void setVersion(short maj, short min) {
		versionBig = maj;
		versionSmall = min;
	}
	
	/**
	 * Sample intervals in seconds, listed in the same order as the LABDISC rate list.
	 */
	static final double RATE_MANUAL			= 0.0;
	static final double RATE_1_PER_MIN		= 60.0;
	static final double RATE_1Hz				= 1.0;
	static final double RATE_10Hz				= 0.1024;
	static final double RATE_25Hz				= 0.04096;
	static final double RATE_100Hz			= 0.01024;
	static final double RATE_1000Hz			= 0.001024;
	static final double RATE_25KHz_old		= 0.000042;
	static final double RATE_100KHz			= 0.0000101745;
	static final double RATE_25KHz_new		= 0.00003944;
	
	/**
	 * For LABDISC the table is patched to match getRatesID's firmware branches; for example, at
	 * 4.03 index 6 gives 0.00003944. An index past the end is clamped to the last entry. MINIDISC
	 * uses the unpatched table, DYMO's last entry is 0.002048 s (500/s), and any other type
	 * returns 1.
	 */
	public double rateId2Dt(int rate) {
		double[] dt = { 
				RATE_MANUAL, RATE_1_PER_MIN, RATE_1Hz, RATE_10Hz, RATE_25Hz, RATE_100Hz, RATE_1000Hz, RATE_25KHz_old 
		};

		double[] dymoDt = { RATE_1Hz, RATE_10Hz, RATE_25Hz, RATE_100Hz , RATE_1000Hz * 2};
		
		float ver = versionBig + versionSmall * (float)0.01;
		
		double d = 1;
		switch (type) {
		case LABDISC:
			//Adding firmware 4.0 and above support
			if (ver >= 4.0 && ver <= 4.02)
				dt[7] = RATE_100KHz;
			
			if (ver > 4.02){
				dt[6] = RATE_25KHz_new;
				dt[7] = RATE_100KHz;
			}

			d = dt[Math.min(rate, dt.length - 1)];
			break;
			
		case DYMO:
			d = dymoDt[Math.min(rate, dymoDt.length - 1)];
			break;

		case MINIDISC:
			d = dt[Math.min(rate, dt.length - 1)];

			break;
		}
		return d;
	}
	
	/**
	 * Only TABLET_ONLY uses the table; indexes 0 to 3 give 60000, 1000, 100 and 40 ms, matching
	 * its four-entry rate list. Any other index throws ArrayIndexOutOfBoundsException, and every
	 * other type gets 1000.
	 */
	public int rate2ms(int rate) {
		int dt[] = { 60000, 1000, 100, 40 };
		if (type == TABLET_ONLY)
			return dt[rate];
		
		return 1000;
	}

	/**
	 * This is the reverse of rateId2Dt: it scans indexes until one's interval lies within d/1000
	 * of d. For LABDISC, d = 0.04096 stops at 4. LABDISC and MINIDISC map 0 straight to manual and
	 * start at 1, and when nothing matches the result is 10.
	 */
	public int dT2rateID(double d) {
		int i;
		if (type == LABDISC || type == MINIDISC) {
			
			if (d == 0)
				return 0;
			
			i = 1;
		}
		else
			i = 0;

		while (i < 10 && (Math.abs(rateId2Dt(i) - d) > d / 1000))
			i++;
		Log.d("LabTrace", String.format("convert: %f --> %d", (float) d, i));
		return i;
	}
	
	/**
	 * An unmatched interval gives index 10, which getRateStringRes turns into the 1-per-second
	 * string when the list is shorter.
	 */
	public int dT2RateStringRes(double d) {
		int rate = dT2rateID(d);
		return getRateStringRes(rate);
	}
	
	/**
	 * return all the sensors that are currently in the labdisc
	 * (split/composite sensors are expanded into their parts when bExpand is set)
	 */
	public ArrayList<Integer> getSensors(boolean bExpand) {
		// With expansion, a sensor with n splits is listed as ID+1 … ID+n instead of ID; for
		// example, three splits on ID 40 give 41, 42, 43.
		ArrayList<Integer> res = new ArrayList<>();

		for (int ID : sensorIDs) {
			int nSplits = Sensors.getSplitCount(ID);
			if (nSplits == 0 ||  bExpand == false) {
				res.add(ID);
			}
			else {
				for (int index = 1; index <= nSplits; index++) {
					res.add(ID + index);
				}
			}
		}
		return res;
	}

    public int getRateStringRes(int rate) {
        ArrayList<Integer> rates = getRatesID();
        // Any index past the end of the type's list falls back to the 1-per-second string.
        return rate < rates.size() ? rates.get(rate) : R.string.rate_1_per_sec;
    }

    public ArrayList<Integer> getSamplesID() {
        // A label's position is its samplesIndex, so these lists must stay aligned with
        // getSamplesNum; JUNIOR gets an empty list.
        ArrayList<Integer> res = new ArrayList<>();
        switch (type) {
            case LABDISC:
            case DEMO:
			case TABLET_ONLY:

                res.add(R.string.samples_10);
                res.add(R.string.samples_100);
                res.add(R.string.samples_1000);
                res.add(R.string.samples_10000);
                break;

            case DYMO:
                res.add(R.string.samples_10);
                res.add(R.string.samples_100);
                res.add(R.string.samples_1000);
                res.add(R.string.samples_10000);
                res.add(R.string.samples_30000);
                break;

            case MINIDISC:
				res.add(R.string.samples_10);
				res.add(R.string.samples_100);
				res.add(R.string.samples_1000);
				res.add(R.string.samples_3000);
				break;
		}
		return res;
	}

	/**
	 * wrapper function for the sample list
	 * @return the number of samples for the current samples index
     */
	public int getSamplesNum() {
		switch (samplesIndex) {
			case 0 :
				return 10;
			case 1 :
				return 100;
			case 2 :
				return 1000;
			case 3 :
				// Index 3 is the only one that depends on type, matching the 3000 entry in the
				// MINIDISC label list; any unknown index yields 100.
				return type == MINIDISC ? 3000 : 10000;
			case 4 :
				return 30000;
			default :
				return 100;
		}
	}
	
	/**
	 * Only the first sensorIDs.size() bits are read: 0b101 with three slots gives true, false,
	 * true.
	 */
	public ArrayList<Boolean> bitsToActiveList(short bits) {
		ArrayList<Boolean> res = new ArrayList<>();
		for (int i = 0; i < sensorIDs.size(); i++) {
            res.add((bits & (1 << i)) != 0);
		}
		return res;
	}
	
	public ArrayList<Integer> bitsToSensorIDs(short bits) {
		// Does the same split expansion as getSensors(true), but only for slots whose bit is set.
		ArrayList<Integer> res = new ArrayList<>();
		ArrayList<Boolean> activeList = bitsToActiveList(bits);
		
		for (int i = 0; i < activeList.size(); i++) {
			if (activeList.get(i)) {
				int ID = sensorIDs.get(i);
				int nSplit = Sensors.getSplitCount(ID);
				if (nSplit == 0)
					res.add(ID);
				else {
					for (int j = 1; j <= nSplit ; j++ ) {
						res.add(ID+j);
					}
				}
			}
		}
		return res;
	}
	
	public ArrayList<Integer> activeSensorIDs() {
		// Reads the stored flags instead of a bitmask and does not expand split sensors.
		ArrayList<Integer> res = new ArrayList<>();
		for (int i = 0; i < activeSensors.size(); i++) {
			if (activeSensors.get(i))
				res.add(sensorIDs.get(i));
		}
		return res;
	}
	
	public ArrayList<Integer> bitsToSensorIconsID(short bits)  {
		ArrayList<Boolean> activeList = bitsToActiveList(bits);
		ArrayList<Integer> res = new ArrayList<>();
		
		for (int i = 0; i < activeList.size(); i++) {
			if (activeList.get(i))
				res.add(Sensors.getIconID(sensorIDs.get(i)));
		}
		return res;		
	}

	/**
	 * The byte width of one sample record is the sum of getNBytes over the active unexpanded slot
	 * IDs.
	 */
	public int bytesPerSample(short bits) {
		ArrayList<Boolean> activeList = bitsToActiveList(bits);
		
		int count = 0;
		for (int i = 0; i < activeList.size(); i++) {
			if (activeList.get(i)) {
				count += Sensors.getNBytes(sensorIDs.get(i));
			}
		}
		return count;		
	}

	/**
	 * clear(false) keeps type, rateIndex and samplesIndex; -1 in extPos1 and extPos2 means no
	 * external slot.
	 */
	public void clear(boolean all) {
		sensorIDs.clear();
		activeSensors.clear();
		extPos1 = extPos2 = -1;
		if (all) {
			type = GlobiLab.internalSensorsEnabled ? TABLET_ONLY : DEMO;
			samplesIndex = 3;
			rateIndex = 2;
		}
	}

	public void setSensors(byte[] b) {
		// Every slot starts inactive. The first external sensor's index goes to extPos1, and each
		// later one overwrites extPos2.
		clear(false);
		for (int i = 0; i < b.length; i++) {
			// IDs stored as bytes are signed, so zero and values above 127 are skipped. extPos
			// keeps the index into sensorIDs, which differs from the index into b once a byte has
			// been skipped.
			if (b[i] > 0) {
				sensorIDs.add((int)b[i]);
				activeSensors.add(false);
				if (Sensors.isExternal(b[i])) {
					// track positions of external sensors
					if (extPos1 < 0)
						extPos1 = sensorIDs.size() - 1;
					else
						extPos2 = sensorIDs.size() - 1;
				}
			}
		}
	}
	
	/**
	 * For TABLET_ONLY this forces rateIndex 2, which is 10 per second in its rate list and 100 ms
	 * in rate2ms.
	 */
	public void setType(int newType) {
		type = newType;

		if (type == TABLET_ONLY)
			rateIndex = 2;
	}
	
	public int getType() {
		return type;
	}
	
	public boolean isTabletOnly() {
		return type == TABLET_ONLY;
	}
	
	public boolean isLogger() {
		// DEMO and TABLET_ONLY are the only types not counted as loggers.
		return type == LABDISC || type == DYMO || type == JUNIOR || type == MINIDISC;
	}
	public boolean isLabdiscOrMini() {
		return type == LABDISC || type == MINIDISC;
	}
	public boolean isMini() {
		return type == MINIDISC;
	}
	public boolean isDymo() {
		return type == DYMO;
	}

	public void setExtSensors(int ext1, int ext2) {

		// A zero external ID is replaced by EXTERNAL or EXTERNAL_B; an extPos of -1 means no external slot.
		ext1 = (ext1 != 0) ? ext1 : Sensors.EXTERNAL;
		ext2 = (ext2 != 0) ? ext2 : Sensors.EXTERNAL_B;

		// Change value of external sensors
		if (extPos1 >= 0)
			sensorIDs.set(extPos1, ext1);
		if (extPos2 >= 0)
			sensorIDs.set(extPos2, ext2);
	}
	
	public void calibrateSensor(int iSensor) {
		// arg1 carries the sensor index, and arg2 is -1.
		mHandler.obtainMessage(GlobiLab.MESSAGE_SEND_CALIBRATION_REQUEST_TO_LOGGER, iSensor, -1, null).sendToTarget();
	}
	
	/**
	 * A negative ri or si leaves that field unchanged, but the Bundle still carries the raw
	 * argument, which may be -1. The bitmask is rebuilt from the flags: with slots 0 and 2 active
	 * it is 1 + 4 = 5.
	 */
	public void updateStateFromSetup(int ri, int si) {

		if (si >= 0)
			samplesIndex = si;
		if (ri >= 0)
			rateIndex = ri;

		Log.d("LabTrace", "Got from setup: rate=" + rateIndex + " samples=" + si);
		sensorBits = 0;
		for (int i = 0; i < sensorIDs.size(); i++) {
			if (activeSensors.get(i)) {
				sensorBits += 1 << i;
			}
		}

		// Only LABDISC and MINIDISC notify the handler, DYMO only recomputes nSamp, and other
		// types do nothing more.
		if (isLabdiscOrMini()) {
			Bundle b = new Bundle();
			b.putInt("rateIndex", ri);
			b.putInt("samplesIndex", si);
			b.putShort("sensorBits", sensorBits);
			mHandler.obtainMessage(GlobiLab.MESSAGE_UPDATE_LOGGER_OF_SETUP_CHANGE, -1, -1, b).sendToTarget();
		}
		else if (isDymo())	 
		    nSamp = getSamplesNum();
			
	}

	/**
	 * Only LABDISC and MINIDISC are updated, with defaults of rate index 3 and samples index 2
	 * when keys are missing. The handler message is queued before the external sensors, firmware
	 * and battery are assigned.
	 */
	public void updateState(Bundle bundle) {

		if (!isLabdiscOrMini())
			return;
		
		nExp = bundle.getInt("nExp", 0);
		dT = bundle.getDouble("dT", 0.1);
		sensorBits = bundle.getShort("sensorBits");
		rateIndex = bundle.getInt("rateIndex", 3);	//10/sec
		samplesIndex = bundle.getInt("samplesIndex", 2);	//1000
		
		updateActiveSensors(bundle.getShort("sensorBits"));
		int mode = bundle.getInt("mode");
		mHandler.obtainMessage(GlobiLab.MESSAGE_UPDATE_SETUP_OF_CHANGE_FROM_LOGGER, mode, -1).sendToTarget();
		setExtSensors(bundle.getInt("ext1"), bundle.getInt("ext2"));
		firmware = bundle.getString("firmware");
		battery = bundle.getInt("battery");
	}

	public void updateActiveSensors(short bits) {
		// The list is replaced as a whole, and its length always equals sensorIDs.size().
		activeSensors = bitsToActiveList(bits);
		sensorBits = bits;
		for (int i = 0; i < activeSensors.size(); i++) {
			if (activeSensors.get(i))
				Log.d("LabTrace", "setup: sensor " + i +" is set");
		}
	}
	
	
	
	public void updateStateFromTester(ArrayList<Integer> activeSensorIndex, int mode, int rate) {
		
	}

	private double c2f(double celsius) {
		// For example, 100 °C gives 32 + 180 = 212 °F.
		return 32 + celsius * 1.8;
	}
	
	// Converts a snapshot packet into physical values for every sensor
	public double [] convertSnapValues(byte[] packet, boolean isFahrenheit) {
		
		// Values follow the expanded sensor list. The packet is read in sequence: each positive ID
		// consumes getNBytes bytes, and any other ID leaves 0 and consumes nothing. Temperatures
		// convert when isFahrenheit is set, so 25 °C becomes 77. Types without a case return all
		// zeros.
		ArrayList<Integer> activeSensIDs = getSensors(true);
		double[] values = new double [activeSensIDs.size()];
		double CtoF = 1.8;
		double fCorr = 32;
		int offset;
		
		switch (type) {
		
		case GlobiDevice.MINIDISC:
		case GlobiDevice.LABDISC:
			offset = 0;
			for (int i = 0; i < activeSensIDs.size(); i++) {
				if (activeSensIDs.get(i) > 0) {
					values[i] = Sensors.getPhysicalValue(packet, offset, activeSensIDs.get(i));
					if (isFahrenheit && Sensors.isTemperature(activeSensIDs.get(i)))
						values[i] = values[i] * CtoF + fCorr;
					offset += Sensors.getNBytes(activeSensIDs.get(i));
				}
			}
			break;

		case GlobiDevice.DYMO:
			
			offset = 0;
			int snapShotIdx = 8;
			
			// DYMO reads the bytes at positions 8 and 9, so its packet must hold at least ten
			// bytes.
			byte top = packet[snapShotIdx];
			byte err = packet[snapShotIdx + 1];
			
			for (int i = 0; i < activeSensIDs.size(); i++) {
				if (activeSensIDs.get(i) > 0) {
					values[i] = Sensors.getPhysicalValue(packet, offset, activeSensIDs.get(i));
					if (isFahrenheit && Sensors.isTemperature(activeSensIDs.get(i)))
						values[i] = values[i] * CtoF + fCorr;
					offset += Sensors.getNBytes(activeSensIDs.get(i));
				}
			}

			break;
		}
		return values;
	}


	

}
