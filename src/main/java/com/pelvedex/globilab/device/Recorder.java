/*
 * Captures 16-bit mono microphone audio on a background thread and measures each buffer. The RMS
 * level in dB is stored in lastAmp, the strongest FFT frequency in lastPitch, and a sound-pressure
 * figure is returned. The caller sets isRecording through setRecording(true) before running it on
 * a thread. Clearing that flag, or GlobiLab.isPaused, ends the loop, and threadRunning is true
 * while run is active.
 */
package com.pelvedex.globilab.device;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

import com.pelvedex.fft.FFT;
import com.pelvedex.globilab.GlobiLab;

import java.math.BigDecimal;

public class Recorder implements Runnable {
	
	private static final int MY_MSG = 1;
	private static final int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
	private int frequency, channelConfiguration;
	/**
	 * The field is volatile, so setRecording(false) from another thread is seen by the recording
	 * loop.
	 */
	private volatile boolean isRecording = false;
	/**
	 * These are allocated in run with the buffer size, so measure cannot be called before
	 * recording starts.
	 */
	double [] real, imag, fftResult;
	public double lastPitch = 0, lastAmp = 0;
	
	Handler handle;
	
	public Recorder(Handler handle) {

		setFrequency(8000);
		setChannelConfiguration( AudioFormat.CHANNEL_IN_MONO );
		this.handle = handle;
	}

	public int getChannelConfiguration() {
		return channelConfiguration;
	}

	public int getFrequency() {
		return frequency;
	}

	public boolean isRecording() {
		return isRecording;
	}

	// Functionality that gets invoked by the background thread belongs to this
	// method
	public double measure(int samples) {
		
		//sum of squares for the RMS level
		double sumSquared = 0.0;
		// samples must not exceed the buffer lengths. The loop fills the real part and zeroes the
		// imaginary part for the FFT.
		for (int i = 0; i < samples; i++) {
			sumSquared += tempBuffer[i]*tempBuffer[i];
			real[i] = tempBuffer[i];
			imag[i] = 0;
		}
		double avg2 = sumSquared/samples;
		// This is RMS scaled by 0.1 * 20, then 20·log10. For an RMS of 1000: 2000, then 20 * 3.301
		// ≈ 66.0 dB. A silent buffer gives log10(0) = -Infinity.
		double dB = (0.09999999999999998 * Math.sqrt(avg2) + 0.0) * 20.0;
		dB = Math.log10(dB) * 20.0;	//In dB
		
		// perform FFT analysis
		fftResult = FFT.fft(real, imag, true);
		
		int imax = 0;
		double max = 0;
		// Bin 0 (DC) is skipped and only bins below samples/2 are scanned. Bin i is read from
		// fftResult[2i] and fftResult[2i+1].
		for (int i=1; i<samples/2; i++) {
			double x = Math.hypot(fftResult[2*i], fftResult[2*i+1]);

			if (x > max) {
				max = x;
				imax = i;
			}
		}
		
		// The arithmetic is integer until assignment: bin 100 at 8000 Hz over 4096 samples gives
		// 800000 / 4096 = 195, not 195.3.
		double pitch = imax * getFrequency() / samples;
		double amp = max * 2.0 / samples;

		/*
		* Calculating the sound pressure from the dominant frequency and its amplitude.
		*/
		double VRMS = 16036.13323088999 * pitch * pitch * amp * amp;
		double PA = Math.sqrt(406.2 * VRMS);

		double soundPa = 0;
		// If there is no peak, the result stays 0. Otherwise it is dB relative to 20 µPa, divided
		// by 10 and rounded to three places.
		if (PA != 0) {
			/*
			* Ratio of the measured sound to the reference sound of 20 micro pascals.
			*/
			soundPa = Math.log10(PA / 0.00002) * 20;
			soundPa = round(soundPa / 10, 3);
		}
		
		lastPitch = pitch;
		lastAmp = dB;
		
		return soundPa;
	}
	
	public double round(double value, int places) {
	    // The decimal string is rounded half up: 2.3455 becomes 2.346.
	    BigDecimal bd = new BigDecimal(Double.toString(value));
	    bd = bd.setScale(places, BigDecimal.ROUND_HALF_UP);
	    return bd.doubleValue();
	}
	
	short tempBuffer[];
	@Override
	public void run() {
		threadRunning = true;
		Log.d("LabTrace", String.format("Recorder thread start"));
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

		int minBufferSize = android.media.AudioRecord.getMinBufferSize(
				getFrequency(),
				getChannelConfiguration(), 
				getAudioEncoding());
		int bufferRecordSize;
		
		// The minimum size is taken at 8000 Hz; a buffer above 4096 switches to 16000 Hz and uses
		// the minimum size at that rate.
		if (minBufferSize > 4096) {
			setFrequency(16000);
			bufferRecordSize = android.media.AudioRecord.getMinBufferSize(
					getFrequency(), getChannelConfiguration(), getAudioEncoding());
		}
		else
			bufferRecordSize = 4096;

		Log.d("LabTrace", String.format("min buf size = %d", minBufferSize));
		
		android.media.AudioRecord audioRecord = null;
		
		try {
			// The thread waits 300 ms before the first attempt to create the recorder.
			Thread.sleep(300);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		
		int tryNum = 0;
		boolean bInited = false;
		// There are up to ten attempts, 200 ms apart, and each uninitialised instance is released
		// before the next.
		while (bInited == false && tryNum < 10) {
			try {
				audioRecord = new android.media.AudioRecord(
						MediaRecorder.AudioSource.MIC, getFrequency(),
						getChannelConfiguration(), getAudioEncoding(),
						bufferRecordSize);
			} catch (IllegalArgumentException e) {
				Log.d("LabTrace", String.format("caught recorder exception: %s", e.getMessage()));
			}
			if (audioRecord == null || audioRecord.getState() == android.media.AudioRecord.STATE_UNINITIALIZED) {
				if (audioRecord != null) audioRecord.release();
				tryNum++;
				Log.d("LabTrace", String.format("Init of recorder, try %d failed, sleep 200ms", tryNum));
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			else
				bInited = true;
		}
		// On failure both flags are cleared, so callers see the thread as stopped.
		if (bInited == false) {
			Log.d("LabTrace", String.format("Init of recorder failed!!"));
			isRecording = false;
			threadRunning = false;
			return;
		}
		else
			Log.d("LabTrace", String.format("Init of recorder succeeded!! " + audioRecord.toString()));
			
		tempBuffer = new short[bufferRecordSize];

		real = new double[bufferRecordSize];
		imag = new double[bufferRecordSize];
		fftResult = new double[bufferRecordSize];
		
		audioRecord.startRecording();

		while (isRecording) {
			// The buffer is cleared on every pass, so samples not filled by read stay zero.
			for (int i = 0; i < tempBuffer.length; i++)
				tempBuffer[i] = 0;

			// Only half the buffer length is read, but measure runs over all bufferRecordSize
			// samples, including the zeroed tail.
			audioRecord.read(tempBuffer, 0, bufferRecordSize / 2);
			
			// Stop when the app is paused
			if (GlobiLab.isPaused) {
				Log.d("LabTrace", String.format("Detected thread running while app paused!"));
				isRecording = false;
			}
			measure(bufferRecordSize);
		}
		
		// The recorder is stopped and released only once the loop has ended, and only then is
		// threadRunning cleared.
		audioRecord.stop();
		audioRecord.release();
		Log.d("LabTrace", String.format("leaving thread. set to null " + audioRecord.toString()));
		threadRunning = false;
	}

	public void setChannelConfiguration(int ch) {
		channelConfiguration = ch;
	}

	public void setFrequency(int f) {
		frequency = f;
	}

	public void setRecording(boolean r) {
		isRecording = r;
	}
	
	public int getAudioEncoding() {
		return audioEncoding;
	}
	
	public boolean threadRunning = false;
}
