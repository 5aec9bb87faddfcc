package com.pelvedex.globilab.data;

import android.os.Bundle;
import android.util.Log;

import com.androidplot.xy.XYSeries;
import com.pelvedex.globilab.device.Sensors;

import java.util.ArrayList;

/**
 * Plot series for one sensor. With regType FIT_NONE it holds raw samples; otherwise it is a fit
 * with no samples, drawn as REGRESSION_MAX points from its coefficients and scaled by regOrig's
 * normalization.
 */
public class OneSensorExpData implements XYSeries {
	private ArrayList<Double> realVals = null;
	private ArrayList<Double> normVals = null;
	private ArrayList<Double> xVals = null;
	private double minY; //min Real Y
	private double maxY;
	private double sensMinY; //min possible Y for this sensor
	private double sensMaxY;
	private double minRangeVal;
	private double minBound; //min Bound to plot
	private double maxBound;
	private double dt = 0.1;
	// regType: FIT_LINEAR, FIT_QUAD, or FIT_NONE = no regression (raw data)
	public int regType = ExperimentData.FIT_NONE;
	public double regA, regB, regC; // {*x^2, *x} + {*} or, {*x + *}
	public double regX1, regX2;
	private double normSlope, normShift;
	private OneSensorExpData regOrig = null;
	private boolean isTemperature = false;
	private boolean useFahrenheit = false;


	public int resampFactor = 1;
	private final int resampThreshold = 1000;

	public int derivLevel = 0;

	public int sensID;
	public String name, unit, nameAndUnit;
	public int prec;
	public final int REGRESSION_MAX = 500;

	public OneSensorExpData(int id, int idx) {
		sensID = id;
		Bundle sensData = Sensors.getSensorData(id);
		xVals = new ArrayList<Double>();
		realVals = new ArrayList<Double>();
		normVals = new ArrayList<Double>();
		sensMinY = sensData.getDouble("min");
		sensMaxY = sensData.getDouble("max");
		minRangeVal = (sensMaxY - sensMinY) * 0.05; //half-width of the initial plot range
		name = sensData.getString("name") + "[" + (idx+1) + "]";
		unit = sensData.getString("unit");
		nameAndUnit = name + "\n[" + unit + "]";
		prec = sensData.getInt("prec");
		isTemperature = sensData.getBoolean("isTemperature");
	}
	public OneSensorExpData(int id) {
		sensID = id;
		Bundle sensData = Sensors.getSensorData(id);
		xVals = new ArrayList<Double>();
		realVals = new ArrayList<Double>();
		normVals = new ArrayList<Double>();
		sensMinY = sensData.getDouble("min");
		sensMaxY = sensData.getDouble("max");
		minRangeVal = (sensMaxY - sensMinY) * 0.05; //half-width of the initial plot range
		name = sensData.getString("name");
		unit = sensData.getString("unit");
		nameAndUnit = sensData.getString("name<nl>[unit]");
		prec = sensData.getInt("prec");
		isTemperature = sensData.getBoolean("isTemperature");
	}

	//the first argument is the non-derivative original. This object is for regression, derivative, etc, WITHOUT RAW DATA
	public OneSensorExpData(OneSensorExpData oneSensDataOrig, Bundle regBundle) {
		name = oneSensDataOrig.name + " <fit>";
		unit = oneSensDataOrig.unit;
		nameAndUnit = oneSensDataOrig.nameAndUnit;
		dt = oneSensDataOrig.dt;
		isTemperature = oneSensDataOrig.isTemperature;
		useFahrenheit = oneSensDataOrig.useFahrenheit;
		
		regType = regBundle.getInt("mode");
		regA = regBundle.getDouble("a");
		regB = regBundle.getDouble("b");
		regC = regBundle.getDouble("c");
		regX1 = regBundle.getDouble("x1");
		regX2 = regBundle.getDouble("x2");
		regOrig = oneSensDataOrig;
		Log.d("SensorData", String.format("One: regType=%d name=%s", regType, name));
	}

	public void updateDerivSensor(String derivNameTxt) {
		//recalc min and max from values
		double lowerY = minY;
		double upperY = maxY;
		// Example: minY -2 and maxY 8 give a margin of 1 and bounds -3..9; the observed range then
		// replaces the sensor range.
		double dYRange = (upperY - lowerY) * 0.1; //10% margin above and below
		minBound = lowerY - dYRange;
		maxBound = upperY + dYRange;
		sensMinY = minY;
		sensMaxY = maxY;
		name = name + derivNameTxt;
		unit = unit + "/s";
		nameAndUnit = name + "\n[" + unit + "]";
		minRangeVal = (maxY - minY) * 0.05;
	}

	public void clear() {
		// Fit series hold no samples, so only raw series clear their lists.
		if (regType == ExperimentData.FIT_NONE) {
			xVals.clear();
			realVals.clear();
			normVals.clear();
		}
	}

	public void setTempMode(boolean changeToF) {
		// Fahrenheit is only allowed for temperature sensors; stored values stay in the base unit
		// and are converted on read.
		useFahrenheit = isTemperature ? changeToF : false;
		Bundle sensData = Sensors.getSensorData(sensID);
		if (useFahrenheit) {
			unit = sensData.getString("altunit");
			nameAndUnit = sensData.getString("name<nl>[altunit]");
		}
		else {
			unit = sensData.getString("unit");
			nameAndUnit = sensData.getString("name<nl>[unit]");
		}
	}
	
	private void updateNormVals(Boolean isCleared) {
		if (isCleared) {
			normVals.clear();
			// Maps minBound to 0 and maxBound to 1. Example: bounds 20..30 give slope 0.1 and
			// shift -2, so 25 becomes 0.5. Equal bounds would make the slope infinite.
			normSlope = 1 / (maxBound - minBound); //scale length to val length
			normShift = (- minBound * normSlope) ; //adjust difference
			Log.d("SensorData", "upNorm: (restart) a=" + normSlope + ", b=" + normShift);
		}
		Log.d("SensorData", "upNorm: normSize=" + normVals.size() + ", realSize=" + realVals.size());
		// Without a restart only the samples added since the last call are converted, using the
		// current scale.
		for (int i = normVals.size(); i < realVals.size(); i++) {
			Log.d("SensorData", "upNorm: inloop. i=" + i);
			normVals.add(normSlope * realVals.get(i) + normShift);
		}
		if (realVals.size() != normVals.size()) Log.d("SensorData", "Sizes mismatch");
	}
	
	private void recalcNorm() {
		normSlope = 1 / (maxBound - minBound); //scale length to val length
		normShift = (- minBound * normSlope) ; //adjust difference
	}

	//AddRealVal widens the plot bounds (recalculating the normalization) and updates min and max when needed,
	//then stores the new sample
	public void addRealVal(double t, double newY) {
		// The first sample centers the bounds on itself, then clamps them into the sensor range
		// with width minRangeVal. Example: range 0..100 (minRangeVal 5), first value 2 gives
		// -3..7, clamped to 0..5.
		if (realVals.size() == 0) {
            minBound = newY - minRangeVal;
            maxBound = newY + minRangeVal;
			minY = newY;
			maxY = newY;
			if (minBound < sensMinY) {
				minBound = sensMinY;
				maxBound = minBound + minRangeVal;
			}
			if (maxBound > sensMaxY) {
				maxBound = sensMaxY;
				minBound = maxBound - minRangeVal;
			}
			recalcNorm();
		}
		else {
			// Bounds only ever widen, and each change moves the scale, so values already in
			// normVals are stale until updateNormVals(true) rebuilds them.
			if (newY < minBound) {
				minBound = newY;
				recalcNorm();
			}
			if (newY > maxBound) {
				maxBound = newY;
				recalcNorm();
			}
			// minY and maxY track the real extremes, apart from the padded plot bounds.
			if (newY < minY) {
				minY = newY;
			}
			if (newY > maxY) {
				maxY = newY;
			}

		}
		// xVals and realVals grow together and stay index-aligned.
		xVals.add(t);
		
		realVals.add(newY);
	}
	//t before the first or after the last sample uses the first or last value
	//NotNormalized = plain real Y values (in Fahrenheit if selected)
	//Nomalized == scaled 0-1 for plots
	public double interpolateY(double t, boolean isNormalized) throws IndexOutOfBoundsException {
		// A dt of 0 is treated as 1 so the index division stays finite.
		double dt_ = (dt == 0) ? 1 : dt;
		if (xVals.size() == 0) {
			Log.d("SensorData", String.format("Bad Inter. xVals of size 0"));
			return 0;
		}

		// Assumes samples are evenly spaced by dt from the first one; i is the first sample at or
		// after t. Example: x0=0, dt=0.1, t=0.25 gives i=ceil(2.5)=3, so samples 2 and 3 are
		// blended.
		int i = (int)Math.ceil((t - xVals.get(0))/dt_);
        double valNotNorm = 0;
		if (i <= 0) {
			//here means that the first poit in received is already after t
			//so we extrapolate and use first given
			Log.d("SensorData", String.format("Bad Inter. X=%f, X0=%f, dt=%f, i=%d==0", t, xVals.get(0), dt_, i));
			valNotNorm = realVals.get(0);
			return (isNormalized) ? valNotNorm * normSlope + normShift : (useFahrenheit ? c2f(valNotNorm) : valNotNorm);
		}
		if (i >= xVals.size()) {

			//here means that we need value of t that hasn't been received. we extrapolate and use last given
			Log.d("SensorData", String.format("Bad Inter. X=%f, X0=%f, dt=%f, i=%d > %d", t, xVals.get(0), dt_, i, xVals.size()));
			valNotNorm = realVals.get(xVals.size()-1);
			return (isNormalized) ? valNotNorm *  normSlope + normShift : (useFahrenheit ? c2f(valNotNorm) : valNotNorm);
		}
		double prevX = xVals.get(i-1);
		double prevY = realVals.get(i-1);
		valNotNorm =
				prevY + ((t - prevX)/(xVals.get(i) - prevX)) * (realVals.get(i) - prevY);
		return (isNormalized) ? valNotNorm*normSlope + normShift : (useFahrenheit ? c2f(valNotNorm) : valNotNorm);
	}


	public double regInterpolate(int i) {
		// Spreads the points evenly: i=0 gives regX1 and i=REGRESSION_MAX-1 gives regX2.
		return regX1 + (regX2 - regX1) * i / (REGRESSION_MAX - 1.0);
	}

	public double regYCalc(int i) {
		double t = regInterpolate(i);
		return regYCalc(t);
	}

	//reqY's t input is NOT first normalized with dt -- simply a given t, and unit is s
	public double regYCalc(double t) {
		double val = 0;
		// Any regType other than FIT_LINEAR is evaluated as quadratic.
		if (regType == ExperimentData.FIT_LINEAR) {
			val = regA * t + regB;

		}
		else {
			val = regA * t * t + regB * t + regC;
		}
		return useFahrenheit ? f2c(val) : val;
	}

	public void checkResamp(double latestTime) {
		//uses normalized dt and normal t vals
		double nt = dt > 0 ? latestTime/dt : latestTime ;
        int numPts = (int)Math.ceil(nt);
		// Resampling starts only when both the stored count and the expected count exceed the
		// threshold. Example: 250 s at dt 0.1 is 2500 points, so the factor is 3.
		if (Math.min(sizeNoResamp(), numPts) > resampThreshold) {
			resampFactor = (int)Math.ceil( (float)numPts/(float)resampThreshold);
		}
		else {
			resampFactor = 1;
		}
		Log.d("SensorData", String.format("resamp factor=%d", resampFactor));
	}

	public void checkResamp() {
		resampFactor = 1;
	}
	/**
	 * A fit borrows regOrig's scale so the curve lines up with the raw data; this needs regOrig,
	 * which only the fit constructor sets.
	 */
	public double renormVal(double normVal) {
		// this calculates the real value from the normalized
		if (regType != ExperimentData.FIT_NONE) {
			normSlope = regOrig.normSlope;
			normShift = regOrig.normShift;
		}
		double realVal = (normVal - normShift) / normSlope;
		return useFahrenheit ? c2f(realVal) : realVal;
	}
	
	public double normVal(double realVal, boolean fromCelsius) {
		//here it reverses the option of f//c
		realVal = fromCelsius || !useFahrenheit ? realVal : f2c(realVal);
		// this calculates the normal (0-1) based value from a real value (i.e., regressed one)
		if (regType != ExperimentData.FIT_NONE) {
			normSlope = regOrig.normSlope;
			normShift = regOrig.normShift;
		}
		return realVal * normSlope + normShift;
	}

	public double getAltVal(int i) {
		double val = rawY(i);
		return useFahrenheit ? c2f(val) : val;
	}
	
	public double rawY(int i) {
		return regType == ExperimentData.FIT_NONE ? realVals.get(i) : regYCalc(i);
	}

	public double getMinVal() {
        double minY1 = regType == ExperimentData.FIT_NONE ? minY : regOrig.minY;
        return useFahrenheit ? c2f(minY1) : minY1;
    }
	
	public double getMaxVal() {
        double maxY1 = regType == ExperimentData.FIT_NONE ? maxY : regOrig.maxY;
        return useFahrenheit ? c2f(maxY1) : maxY1;
    }
	
	public double getDt() {
		return dt;
	}
	
	public void setDt(double new_dt) {
		Log.d("SensorData", String.format("setting dt=%f->%f", (float)dt, (float)new_dt));
		dt = new_dt;
	}
	
	public double getT(int i) {
        return regType == ExperimentData.FIT_NONE ? xVals.get(i) : regInterpolate(i);
	}
	
	public double getFirstT() {
        return regType == ExperimentData.FIT_NONE ? xVals.get(0) : regX1;
	}
	public double getLastT() {
        return regType == ExperimentData.FIT_NONE ? xVals.get(xVals.size()-1) : regX2;
	}
	public boolean isReg() {
		return regType != ExperimentData.FIT_NONE;
	}
	public boolean isLinReg() {
        return regType == ExperimentData.FIT_LINEAR;
	}
	public boolean isQuadReg() {
        return regType == ExperimentData.FIT_QUAD;
	}
	public String coeff2Str(double v) {
		return coeff2Str(v, true);
	}
	public String coeff2Str(double v, boolean includeSign) {
		double val = Math.abs(v);
		// Decimals follow the magnitude, at least 1. Example: 0.0042 has floor(log10) -3, so 3
		// decimals; tiny values get 3.
		int prec = val < 0.0001 ? 3 : Math.max(1, (int)-Math.floor(Math.log10(val)));
		Log.d("SensorData", "coeff2Str: val="+v+"prec= "+prec);
		if (includeSign) {
			String format = "%s %." + prec + "f";
			Log.d("SensorData", "coeff2Str: format="+format);
			return String.format(format, (v > 0) ? "+" : "-", Math.abs(v));
		} else {
			String format = "%." + prec + "f";
			Log.d("SensorData", "coeff2Str: format="+format);
			return String.format(format, v);
		}
	}
	public String regFormula() {

		String strA = coeff2Str(regA, false);
		String strB = coeff2Str(regB);
		if (regType == ExperimentData.FIT_LINEAR) {

			return String.format("val=%s t %s", strA,  strB);
		} else {
			String strC = coeff2Str(regC);

			return String.format("val=%s t² %s t %s", strA,  strB, strC);
		}
	}
	
	public int sizeNoResamp() {
		return regType == ExperimentData.FIT_NONE ? xVals.size() : REGRESSION_MAX;
	}
	///   XYSeries overrides        /////
	@Override
	public String getTitle() {
		return name;
	}

	@Override
	public Number getX(int index) {
		return getT(index * resampFactor);
	}

	@Override
	public Number getY(int index) {
		double val = rawY(index * resampFactor);
		return normVal(val, true);
	}

	@Override
	public int size() {
		// Integer division keeps index*resampFactor inside the list. Example: 2500 samples with
		// factor 3 give 833 points, and the last index read is 2496.
		return regType == ExperimentData.FIT_NONE ? (xVals.size()/resampFactor) : REGRESSION_MAX;
	}

	private double c2f(double c) {
		return (1.8)*c + 32;
	}
	
	private double f2c(double f) {
		return (f - 32.0)/(1.8);
	}
}
