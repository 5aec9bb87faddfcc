package com.pelvedex.globilab.data;

import android.graphics.PointF;
import android.os.Bundle;
import android.util.Log;

import com.pelvedex.globilab.device.Sensors;

import java.util.ArrayList;

//Local Data Storage for one experiment, with information and methods
public class ExperimentData {
	public final static int FIT_LINEAR = 0, FIT_QUAD = 1, FIT_NONE = 2;
	public ArrayList<Number> _xVals = null;
   private ArrayList<OneSensorExpData> _sensDataList;
	public ArrayList<Integer> sensors=null; //The experiment sensors list
	public int nSens=0; //Number of experiment sensors (including virtual)
	public int appendIndex=0; //Number of times that sensors where appended to the experiment
	int axisSens=0;
	int posInBigBuf=0; //The current position in the bigbuffer
	private byte[] bigBuffer; //The buffer to copy the received readings
	public ArrayList<Integer> downloadSens=null; //The sensors which data was stored in the fram
	public int gpsLatSens=-1,gpsLongSens=-1; //IDs of gps location sensors, if any
	public boolean online=false; //If the data is online or from fram
	public double range=0; //Current range of data in graph
	public double dtForDownload=0; //Current Dt to download from fram

	private boolean useFahrenheit = false; // temperature mode

	public ExperimentData() {
		this._sensDataList = new ArrayList<>();
		this._xVals = new ArrayList<>();
	}

	private void updateTemperatureForAll(){
		for (OneSensorExpData d : this._sensDataList) {
			d.setTempMode(this.useFahrenheit);
		}
	}

	public boolean setTempUnitsToF(boolean state){
		// Returns true only when the mode changed and every sensor was updated.
		if (this.useFahrenheit == state){
			return false;
		}
		this.useFahrenheit = state;
		updateTemperatureForAll();
		return true;
	}

	public OneSensorExpData getSensData(int i){
		// An index past the end falls back to sensor 0. An empty list still throws.
		if (i >= this._sensDataList.size()){
			i = 0;
		}
		return this._sensDataList.get(i);
	}
	
	public void newDemoExp()
	{
		ArrayList<Integer> sensors=new ArrayList<>();
		// The demo uses three sensors with dt 1.0 and 500 samples each, where x is the sample
		// index.
		sensors.add(Sensors.MICROPHONE);
		sensors.add(Sensors.AMB_TEMP);
		sensors.add(Sensors.HUMIDITY);
		this.newExperiment(sensors);
      this._sensDataList.get(0).setDt(1.0);
      this._sensDataList.get(1).setDt(1.0);
      this._sensDataList.get(2).setDt(1.0);
		for(int i=0;i<500;i++)
		{
         this._sensDataList.get(0).addRealVal(i, 1.5+Math.sin((double) i/500*Math.PI*2));
         this._sensDataList.get(1).addRealVal(i, 20+10*Math.abs(Math.cos((double) i/500*Math.PI*10)));
         this._sensDataList.get(2).addRealVal(i, 50+20*Math.atan(Math.atan(((double) i-250)/(500*0.1))));
		}

      for (OneSensorExpData d : this._sensDataList) {
         d.setTempMode(this.useFahrenheit);
      }
	}
	
	public void appendSensors(ArrayList<Integer> newSensors)
	{
		// Incremented before the units are created, so new units carry the new index.
		// newExperiment resets it to 0.
		appendIndex++;
		// sensors must already be set by newExperiment.
		this.sensors.addAll(newSensors);
		int lastSens=this.nSens;
		this.nSens=sensors.size(); //Auto-refresh
		//Create storage units for one sensor:
		for(int i=lastSens;i<this.nSens;i++)
		{
			int sens=this.sensors.get(i);
         this._sensDataList.add(new OneSensorExpData(sens,appendIndex));
			// gpsLatSens and gpsLongSens store list positions, not sensor IDs.
			if(sens==Sensors.GPS_LAT) this.gpsLatSens=i; //GPS latitude sensor
			if(sens==Sensors.GPS_LONG) this.gpsLongSens=i; //GPS longitude sensor
		}

		//Log sensors for debugging
		for(int i=0;i<newSensors.size();i++) Log.d("LabData", "New Experiment, sensID=" + newSensors.get(i) + "\n");

      for (OneSensorExpData d : this._sensDataList) {
         d.setTempMode(this.useFahrenheit);
      }
	}
	public void newExperiment(ArrayList<Integer> newSensors)
	{
		Log.d("LabData", "New Experiment, clear all");
		appendIndex=0;
		this._xVals.clear();
      this.range=0;
      this.gpsLatSens=-1;
      this.gpsLongSens=-1;
		//Clear previous sensor data arrays:
		for(int i=0;i<this.nSens;i++)
		{
         this._sensDataList.get(i).clear();
		}
      this._sensDataList.clear();
		
		// The caller's list is kept by reference, so later appends and added curves also modify
		// it.
		this.sensors=newSensors;
		this.nSens=sensors.size(); //Auto-refresh
		//Create storage units for one sensor:
		for(int i=0;i<this.nSens;i++)
		{
			int sens=this.sensors.get(i);
         this._sensDataList.add(new OneSensorExpData(sens));
			if(sens==Sensors.GPS_LAT) this.gpsLatSens=i; //GPS latitude sensor
			if(sens==Sensors.GPS_LONG) this.gpsLongSens=i; //GPS longitude sensor
		}
		//Log the sensors for debugging:
		for(int i=0;i<newSensors.size();i++) Log.d("LabData", "New Experiment, sensID=" + newSensors.get(i) + "\n");

      for (OneSensorExpData d : this._sensDataList) {
         d.setTempMode(this.useFahrenheit);
      }
	}
	public boolean hasGPS()
	{
		return (gpsLatSens>=0);
	}
	
	//Add the data from one received sample:
	public void addOneSample(Bundle b, double dtEstimate)
	{
		this.online=true;
		//Get sample number (in the experiment), calculate x-axis value:
		int n=b.getInt("nsamp");
      // For example, n=10 with dtEstimate 0.05 gives x=0.5.
      double x=n; //Just take sample number when dt is not defined
      if (dtEstimate !=0) x = n*dtEstimate;
		
		//Translate readings to physical unit values:
		byte[] vals = b.getByteArray("sensVals");
		double[] androidVals = b.getDoubleArray("AndroidSensVals");
		// i is the byte offset into vals and advances by each non-Android sensor's width.
		// androidCount walks AndroidSensVals. Both rely on the sensor order matching the packing
		// order.
		int i=0;
		int androidCount=0;
		for(int s=0;s<this.nSens;s++)
		{
         OneSensorExpData sensData = this._sensDataList.get(s);
			// IDs of 0 or less consume no bytes and get no value.
			if(this.sensors.get(s)>0) //Skip virtual sensors ID<0
			{
				if(n==0)
				{
					sensData.setDt(dtEstimate);
					Log.d("LabData", "ExpData: dt=" + dtEstimate);
				}
				double y;
				int sensID=this.sensors.get(s);
				if(Sensors.isAndroid(sensID))
				{
					y=androidVals[androidCount];
					androidCount++;
				}
				else
				{
					y=Sensors.getPhysicalValue(vals,i,sensID);
					
					i+=Sensors.getNBytes(sensID);
				}
            sensData.addRealVal(x,y);
			}
		}
      // range is measured on sensor 0 only.
      this.range=this.lastX()-this.firstX();
	}
	
	public void addDymoSamples(Bundle b, int startIndex, double dtEstimate)
	{
		this.online=true;
		int length=b.getInt("length");
		int[] vals=b.getIntArray("dymoVals");
		for(int s=0;s<this.nSens;s++)
		{
         OneSensorExpData sensData = this._sensDataList.get(s);
			// dt is set only on the batch that starts at sample 0.
			if(startIndex==0) sensData.setDt(dtEstimate);
			for(int i=0;i<length;i++)
			{
				double x=(startIndex+i)*dtEstimate;
				// dymoVals holds 5 values per sample, and sensor IDs 250..254 pick columns 0..4.
				// Sample 3 of sensor 252 reads index 3*5+2 = 17.
				double y=Sensors.convert(vals[i*5+(sensData.sensID-250)],sensData.sensID);
            sensData.addRealVal(x, y);
			}
		}
      this.range=this.lastX()-this.firstX();
	}
	
	//Save a packet's data into a big array before computing values:
	public int collectDownloadBytes(Bundle b)
	{
		int packet=b.getInt("packNum");
		int bytesPerSamp=0;
		// Packet 0 must arrive first: it allocates bigBuffer, records downloadSens and resets the
		// write position.
		if(packet==0)
		{
			bytesPerSamp=b.getInt("bytesPerSamp");
			int samples=b.getInt("samples");
			this.downloadSens=b.getIntegerArrayList("sensorIDs");
			Log.d("LabData", "****" + "collect" + packet + ": " + this.downloadSens.toString());
			// The size is samples times bytesPerSamp, plus 6 bytes per sample when dtForDownload
			// is 0. For example, 100 samples at 4 bytes with dt 0 gives 1000 bytes.
			this.bigBuffer=new byte[samples*(this.dtForDownload==0 ? bytesPerSamp+6:bytesPerSamp)];
			this.posInBigBuf=0;
		}
		byte[] newBytes=b.getByteArray("downloadBytes");
		// Bytes past the allocated size are dropped, so posInBigBuf never exceeds
		// bigBuffer.length. The return value is the total collected so far.
		int bytesToCopy=Math.min(newBytes.length, this.bigBuffer.length-this.posInBigBuf);
		System.arraycopy(newBytes, 0, this.bigBuffer, this.posInBigBuf, bytesToCopy);
		this.posInBigBuf+=bytesToCopy;
		return this.posInBigBuf;
	}
	//Convert the stored fram bytes into actual physical values of sensors:
	public void useDownloadBytes()
	{
		this.online=false;
		boolean physicalDt=true;
		double dt=this.dtForDownload;
		if(dt==0) 
		{
			dt=1;
			physicalDt=false;
		}
      // This rebuilds nSens and the storage units from downloadSens, so it must run before
      // parsing.
      this.newExperiment(this.downloadSens);
		//Parse data sample by sample (all sensors):
		this.posInBigBuf=0;
		int samp=0;
		// Each pass of the for loop consumes one sample for every real sensor, in downloadSens
		// order. With dt forced to 1, x is the sample number.
		while(this.posInBigBuf<this.bigBuffer.length)
		{
			for(int s=0;s<this.nSens;s++)
			{
            OneSensorExpData sensData = this._sensDataList.get(s);
				if(samp==0) sensData.setDt(this.dtForDownload);
				if(this.sensors.get(s)>0) //Skip virtual sensors ID<0
				{
					// When dtForDownload is 0 (manual rate), each sample starts with a 6-byte time
					// stamp, skipped before its first reading.
					if(!physicalDt && s==0) this.posInBigBuf+=6; //Skip time stamp data, if it exists
					double y=Sensors.getPhysicalValue(this.bigBuffer, this.posInBigBuf, this.sensors.get(s));
					this.posInBigBuf+=Sensors.getNBytes(this.sensors.get(s));
					double x=samp*dt;
               sensData.addRealVal(x,y);
				}
			}
			samp++;
		}
	}
	
	//////////////Load data from gLab file/////////////////////////////////
	public void setDataFromFile(float[][] vals, ArrayList<Integer> sensors,
			int nSens, int nSamp, float x0, float dt) {
		this.online=false;
      newExperiment(sensors);

		Log.d("LabData", String.format("gps: %d %d", this.gpsLatSens, this.gpsLongSens));

		// vals is indexed [sensor][sample]. nSens must not exceed sensors.size().
		for(int s=0;s<nSens;s++)
		{
         OneSensorExpData sensData = this._sensDataList.get(s);
			for(int i=0;i<nSamp;i++)
			{
				if(i==0) sensData.setDt(dt);
				float x=i*dt+x0;
				// When dt is 0, x is the sample number and x0 is ignored.
				if(dt==0) x=i; //Just take sample number when not defined
				float y=vals[s][i];
				sensData.addRealVal(x, y);
			}
		}
	}

	//*****************************************************************
	//Append data from a sensor file
	public int appendDataFromFile(float[][] vals, ArrayList<Integer> sensors, int nSens, int nSamp, float x0, float dt) {
		double currentDt = this.getDt();
		// Exact comparison of dt, widened to double, with sensor 0's dt. On a mismatch it returns
		// -1 and changes nothing.
		if(currentDt!=dt) return -1; //Do nothing if new sensor file does not match dt
		int lastSens=this.nSens;
		this.appendSensors(sensors); //Append the new sensors

		for(int s=lastSens;s<this.nSens;s++)
		{
         OneSensorExpData sensData = this._sensDataList.get(s);
			for(int i=0;i<nSamp;i++)
			{
				if(i==0) sensData.setDt(dt);
				float x=i*dt+x0;
				if(dt==0) x=i; //Just take sample number when not defined
				// Row 0 of vals belongs to the first appended sensor.
				float y=vals[s-lastSens][i];
            sensData.addRealVal(x, y);
			}
		}

		this.online=false;
		return 0;
	}
	//*****************************************************************
	
	
	//////Regression ////////////////////////////////////////////
	
	public int createRegressionCurve(Bundle b, int source)
	{

      OneSensorExpData regSensor = this._sensDataList.get(source);
		int sens=regSensor.sensID;
		// The curve becomes a new entry at the end with the source's sensor ID. The returned value
		// is its index.
		this.sensors.add(sens); this.nSens++;
		Log.d("LabData", "add reg data: mode=" + b.getInt("mode"));
      this._sensDataList.add(new OneSensorExpData(regSensor,b));
		return (this.nSens-1);
	}
	/**
	 * n counts regression curves only, in list order. Returns the list index that was removed, or
	 * -1.
	 */
	public int removeRegCurve(int n)
	{
		int reg=0;
		for(int i=0;i<this._sensDataList.size();i++)
		{
         OneSensorExpData ans = this._sensDataList.get(i);
			if(ans.isReg())
			{
				if(reg==n)
				{
               this._sensDataList.remove(ans);
					this.sensors.remove(i);
					this.nSens--;
					return i;
				}
				reg++;
			}
		}
		Log.d("LabData", "ExpData: Couldn't find reg data to remove");
		return -1;
	}

	public void getNewRange(float newRange) {
		// Resampling happens only when the range value changes. Regression curves are never
		// resampled.
		if(this.range!=newRange) //Update interpolation data
		{
			this.range=newRange;
			for(int i=0;i<this._sensDataList.size();i++)
			{
            OneSensorExpData ans = this._sensDataList.get(i);
				if(!ans.isReg())
				{
					ans.checkResamp(this.range);
				}
			}
		}
	}
	public void noResamp()
	{
		for(int i=0;i<this._sensDataList.size();i++)
		{
         OneSensorExpData ans = this._sensDataList.get(i);
			if(!ans.isReg())
			{
				ans.checkResamp();
			}
		}	
	}
	public ArrayList<Bundle> getStats() 
	{
		ArrayList<Bundle> stats=new ArrayList<>();
		for(OneSensorExpData ans:this._sensDataList)
		{
			if(ans.isReg()) continue; //Skip regression curves
			Bundle b=new Bundle();
			// Uses the non-resampled points in alternate units. With nv 0 the average is NaN.
			int nv=ans.sizeNoResamp();
			//calculate average:
			double sum=0;
			for(int i=0;i<nv;i++) sum +=ans.getAltVal(i);
			double average=sum/nv;
			//calculate standard deviation:
			sum=0;
			for(int i=0;i<nv;i++) 
			{
				double v=ans.getAltVal(i);
				sum+=Math.pow(v-average, 2);
			}
			double stdv=Math.sqrt(sum/nv);
			//Add data to bundle:
			b.putString("sensor", ans.name);
			b.putFloat("min", (float) ans.getMinVal());
			b.putFloat("max", (float) ans.getMaxVal());
			b.putFloat("average", (float) average);
			b.putFloat("stdv", (float) stdv);
			b.putInt("num", nv);
			b.putDouble("rate", ans.getDt());
			b.putInt("prec", Math.min(ans.prec, 3));
			stats.add(b);
		}
		return stats;
	}
	public void addDerivative(int source, String deriv) {
		OneSensorExpData ans=this._sensDataList.get(source);
		int sens=ans.sensID;
		this.sensors.add(sens); this.nSens++;
		Log.d("LabData", "add derivative data");
		OneSensorExpData dans=new OneSensorExpData(sens);
		dans.derivLevel=ans.derivLevel+1;
		dans.setDt(ans.getDt());
		// The first point is 0. Later points are dy/dt when dt>0, otherwise plain dy. Raw values
		// 2.0 then 2.5 with dt 0.1 give 5.0.
		for(int i=0;i<this.nSamp(source);i++)
		{
			double t=ans.getT(i);
			if(i==0) dans.addRealVal(t, 0); //Zero for first point
			else
			{
				double v=ans.rawY(i)-ans.rawY(i-1); //dy
				if(ans.getDt()>0) //take dy/dt
					v/=ans.getDt(); //fixed dt
				dans.addRealVal(t, v);
			}
		}
		dans.updateDerivSensor(deriv);
      this._sensDataList.add(dans);
	}
	
	//Curve fitting to the points within the marked range, including its interpolated edges:
	public Bundle curveFit(int fitType, int sensor, double x1, double x2) 
	{
		// Ensures x1 <= x2 for the scans below.
		if(x1>x2) //Swap them!!
		{
			double a=x2;
			x2=x1;
			x1=a;
		}
		ArrayList<PointF> fitPoints=new ArrayList<>();
		OneSensorExpData ans=this._sensDataList.get(sensor);
		//First point is interpolated at the left edge:
		fitPoints.add(new PointF((float) x1, (float) ans.interpolateY(x1, false)));
		int i=0;
		//Skip data points up to the left edge:
		while(i<this.nSamp(sensor) && this.getT(sensor,i)<=x1) i++;
		//Add points within marked range
		while(i<this.nSamp(sensor) && this.getT(sensor,i)<x2)
		{
			fitPoints.add(new PointF((float) this.getT(sensor,i), (float) this.getAltY(sensor,i)));
			i++;
		}
		//Last point is interpolated at the right edge:
		fitPoints.add(new PointF((float) x2, (float) ans.interpolateY(x2, false)));
		Log.d("LabData", String.format("do reg: [%f,%f]",x1,x2));
		Bundle regData=null;
		// Any fitType other than FIT_LINEAR, including FIT_NONE, runs the quadratic fit.
		if(fitType==ExperimentData.FIT_LINEAR) regData=this.linearRegression(fitPoints);
		else 
			regData=this.quadRegression(fitPoints);
		regData.putInt("mode",fitType);
		regData.putDouble("x1",x1);
		regData.putDouble("x2",x2);
		return regData;
	}

	//Linear regression:
	public Bundle linearRegression(ArrayList<PointF> fitPoints)
	{
		//calculate averages:
		double xAve=0;
		double yAve=0;
		for(int i=0;i<fitPoints.size();i++)
		{
			xAve+=fitPoints.get(i).x;
			yAve+=fitPoints.get(i).y;
		}
		xAve/=fitPoints.size();
		yAve/=fitPoints.size();
		
		//caluclate sum squared differences, and product:
		double ssx=0;
		double ssy=0;
		double sxy=0;
		for(int i=0;i<fitPoints.size();i++)
		{
			ssx+=Math.pow(fitPoints.get(i).x-xAve,2);
			sxy+=(fitPoints.get(i).x-xAve)*(fitPoints.get(i).y-yAve);
			ssy+=Math.pow(fitPoints.get(i).y-yAve,2);
		}
		
		//Prepare coefficients to return in bundle:
		Bundle b=new Bundle();
		// If all x are equal, ssx is 0 and a is infinite or NaN.
		double a=sxy/ssx;
		b.putDouble("a", a); //slope
		b.putDouble("b", yAve-a*xAve); //Y-intercept
		
		//Correlation coefficient (absolute value):
		double r=Math.sqrt(sxy*sxy/(ssx*ssy));
		b.putDouble("r", r);
		return b;
	}
	//Quadratic regression with 3 paremeters (ax^2+bx+c)
	public Bundle quadRegression(ArrayList<PointF> fitPoints)
	{
		//subtract first x value as a constant to all the x values:
		int n=fitPoints.size();
		double x0=fitPoints.get(0).x;
		//Large sums needed for parameters calculation
		double sx=0, sx2=0, sx3=0, sx4=0;
		double sxy=0, sx2y=0;
		double sy=0;
		for(int i=0;i<fitPoints.size();i++) 
		{
			double x = fitPoints.get(i).x-x0; //reduce by constant
			double y = fitPoints.get(i).y;
			sx+=x;sx2+=Math.pow(x,2);sx3+=Math.pow(x,3);sx4+=Math.pow(x,4);
			sxy+=x*y;sx2y+=Math.pow(x,2)*y;
			sy+=y;

		}
		double sx2y_sx=sx2y*sx;
		double sx_sx = sx*sx;
		//Factored formulas for a,b,c parameters of quadratic function:
		double denom= n*sx2*sx4-sx_sx*sx4-n*sx3*sx3+2*sx*sx2*sx3-sx2*sx2*sx2;
		double a = (sy*sx*sx3 - n*sxy*sx3 - sy*sx2*sx2 + sxy*sx*sx2 + n*sx2y*sx2-sx2y_sx*sx)/denom;
		double b_2a = (n*sxy*sx4-sx*sy*sx4+sx2*sy*sx3-n*sx2y*sx3-sxy*sx2*sx2+sx2y_sx*sx2)/denom;
		double b = b_2a-2*a*x0;
		double c = a*x0*x0-b_2a*x0 + (sy*sx2*sx4 - sxy*sx*sx4 - sy*sx3*sx3 + sxy*sx2*sx3 + sx2y_sx*sx3 - sx2y*sx2*sx2)/denom;
		
		//calculate correlation coefficient:
		double sf=0,sy2=0,rn=0,rs1=0,rs2=0;
		for(int i=0;i<fitPoints.size();i++) 
		{
			double x = fitPoints.get(i).x;
			double y = fitPoints.get(i).y;
			double f = a*x*x+b*x+c;
			sf+=f;sy2+=y*y;rn+=y*f;rs1+=f*f;rs2+=y;
		}
		// r is the Pearson correlation between y and the fitted f. It is evaluated on the
		// original, unshifted x.
		double r = (rn*n-rs2*sf)/(Math.sqrt(sy2*n-rs2*rs2)*Math.sqrt(n*rs1-sf*sf));
		//return a,b,c and r in a bundle:
		Bundle regData=new Bundle();
		regData.putDouble("a", a);
		regData.putDouble("b", b);
		regData.putDouble("c", c);
		regData.putDouble("r", r);
		return regData;
	}
	
	//slope estimated from 3 points, with timing error
	public double getApproximateSlope(int sensor, double x, double timingError)
	{
		int i=0;
		while(i<this.nSamp(sensor)-1 && this.getT(sensor,i)<x) i++;
		if(i==0) i=1;
		double x1=this.getT(sensor,i-1);
		double y1=this.getY(sensor,i-1);
		if(x==this.getT(sensor,i)) i++;
		double x2=this.getT(sensor,i);
		double y2=this.getY(sensor,i);
		// This is the derivative at x of the parabola through (x1,y1), (x,timingError) and
		// (x2,y2), in Lagrange form. timingError takes the place of the middle y value.
		double approxSlope=
				y1*(x-x2)/((x1-x)*(x1-x2))+
				(2*x-x1-x2)*timingError/((x-x2)*(x-x1))+
				y2*(x-x1)/((x2-x1)*(x2-x));
		return approxSlope;
	}
  //slope of normalized Y from 3 points, with timing error
  public double getApproximateSlopeNorm(int sensor, double x, double timingError)
  {
    int i=0;
    while(i<this.nSamp(sensor)-1 && this.getT(sensor,i)<x) i++;
    if(i==0) i=1;
    double x1=this.getT(sensor,i-1);
    double y1=this.getNormY(sensor,i-1);
    if(x==this.getT(sensor,i)) i++;
    double x2=this.getT(sensor,i);
    double y2=this.getNormY(sensor,i);
    double approxSlope=
        y1*(x-x2)/((x1-x)*(x1-x2))+
            (2*x-x1-x2)*timingError/((x-x2)*(x-x1))+
            y2*(x-x1)/((x2-x1)*(x2-x));
    return approxSlope;
  }
	
	public double renormVal(double y, int sensor) {
      OneSensorExpData ans = this._sensDataList.get(sensor);
		return ans.renormVal(y);
	}
	//Raw value to normalized
	public double normValFromRaw(double y, int sensor)
	{
      OneSensorExpData ans = this._sensDataList.get(sensor);
		return ans.normVal(y, true);
	}
	//Alternate units value to normalized
	public double normValFromAltUnit(double y, int sensor)
	{
      OneSensorExpData ans = this._sensDataList.get(sensor);
		return ans.normVal(y, false);
	}
	
	//get x(t) array of sample# n for sensor "sensor"
	public double getT(int sensor, int n) {
		if(this._sensDataList.size()<=sensor) return 0;
      OneSensorExpData ans = this._sensDataList.get(sensor);
		return ans.getT(n);
	}
	public double getT(int n) { // t from sensor #0
		return getT(0,n);
	}
	public String getFormattedT(int n) { // t from sensor #0
		return getFormattedT(0,n);
	}
	public String getFormattedTForLongestExp(int n) {
		int longestSensor=0;

		for(int i=0;i<this.nSens;i++)
		{
			// On ties the lowest sensor index is kept.
			if (this.nSamp(i) > this.nSamp(longestSensor)){
				longestSensor = i;
			}
		}

		return getFormattedT(longestSensor,n);
	}
	//get x String item n, depending on sensor (due to different units)
	public String getFormattedT(int sensor, int n) { 
      OneSensorExpData ans = this._sensDataList.get(sensor);
		double dt=ans.getDt();
		if(dt==0) dt=1;
		// Number of decimals is ceil(-log10(dt)), never below 0. dt 0.05 gives 2, dt 0.1 gives 1,
		// dt 2 gives 0.
		int sig=(int) Math.ceil(-Math.log10(dt));
		if(sig<0) sig=0;
		String fmt="%."+sig+"f";
		return String.format(fmt, ans.getT(n));
	}

	//get y(n) of sample# n for sensor "sensor"
	public double getY(int sensor, int n) {
      OneSensorExpData ans = this._sensDataList.get(sensor);
		return ans.rawY(n);
	}
	public double getNormY(int sensor, int n) {
      OneSensorExpData ans = this._sensDataList.get(sensor);
		return ans.getY(n).doubleValue();
	}
	public double getAltY(int sensor, int n) {
      OneSensorExpData ans = this._sensDataList.get(sensor);
		return ans.getAltVal(n);
	}
	
	//Experiment vs time, String y sensor. Not linearly interpolated.
	//Precision is determined automatically
	public String getFormattedY(int sensor, int n) {
      OneSensorExpData ans = this._sensDataList.get(sensor);
		// Returns "---" past the last sample instead of throwing.
		if(n>=ans.size()) return "---";
		return Sensors.format(ans.sensID, ans.getAltVal(n));
	}

	public double firstX(int sensor) {
		// Returns 0 for a sensor index past the end.
		if(this._sensDataList.size()<=sensor) return 0;
      OneSensorExpData ans = this._sensDataList.get(sensor);
		return ans.getFirstT();
	}
	public double firstX() { // t from sensor #0
		return firstX(0);
	}
	public double lastX(int sensor) {
		if(this._sensDataList.size()<=sensor) return 0;
      OneSensorExpData ans = this._sensDataList.get(sensor);
		return ans.getLastT();
	}
	public double lastX() { // t from sensor #0
		return lastX(0);
	}
	public double getDt() {
		// Uses sensor 0. It throws when no sensors exist.
		OneSensorExpData ans = this._sensDataList.get(0);
		return ans.getDt();
	}
	public int nSamp(int sensor) {
		if(this._sensDataList.size()<=sensor) return 0;
      OneSensorExpData ans = this._sensDataList.get(sensor);
		return ans.sizeNoResamp();
	}
	public int nSamp() { // t from sensor #0
		return nSamp(0);
	}
	public int nSampLongest() {
		int longestSensor=0;

		for(int i=0;i<this.nSens;i++)
		{
			if (this.nSamp(i) > this.nSamp(longestSensor)){
				longestSensor = i;
			}
		}

		return nSamp(longestSensor);
	}
	public String[] sensorList() //String names of sensors
	{
		ArrayList<String> sensorList=new ArrayList<>();
		for(OneSensorExpData data:this._sensDataList)
			sensorList.add(data.name);
		return sensorList.toArray(new String[sensorList.size()]);
	}
}
