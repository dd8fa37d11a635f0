/*
 * Reports the loudness of an audio session to a SoundLevelUpdateable, in decibels. Start attaches
 * a Visualizer and an Equalizer to the given session id. Each captured waveform goes through
 * MeasureDecibels and then setSoundValue. When usingMeasurement_ is set, a Handler loop also polls
 * the visualizer's peak measurement every intervalMillis. Stop releases both effects and removes
 * the loop, and Start calls Stop first, so a new start replaces the previous effects.
 */
package com.talrolio.engine.library;

import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.util.Log;

public class SamplingSoundMeter {
	private final static String TAG = "SamplingSoundMeter";
	private Handler handler = new Handler();
	private SoundLevelUpdateable updateable;
	private Visualizer visualizer;
	private Equalizer equalizer;
	private Runnable sampler;
    private boolean usingMeasurement_;
	
	public SamplingSoundMeter(SoundLevelUpdateable updateableObject) {
		updateable = updateableObject;       
        usingMeasurement_ = false;		
	}
	
	public void Start(int mediaPlayerAudioSessionId, final int intervalMillis) {
        Stop();
		
		Log.v(TAG, "SamplingSoundMeter creating visualizer");
		// If the Equalizer constructor throws after the Visualizer succeeded, visualizer is set
		// but equalizer stays null, which is why equalizer is null-checked before it is enabled or
		// released.
		try {
			visualizer = new Visualizer(mediaPlayerAudioSessionId);
			equalizer = new Equalizer(0,mediaPlayerAudioSessionId);
		} catch (IllegalArgumentException ex) {
			Log.v(TAG, "Visualizer not found");
		} catch (UnsupportedOperationException ex) {
			Log.v(TAG, "Visualizer effect library not loaded");
		}
		
		if (visualizer != null) {
            visualizer.setScalingMode(Visualizer.SCALING_MODE_NORMALIZED);
            // Index 1 of getCaptureSizeRange is the largest capture size allowed.
            visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);

            // The two booleans request waveform capture only, not FFT, delivered at half the
            // maximum capture rate.
            visualizer.setDataCaptureListener(
                    new Visualizer.OnDataCaptureListener() {
                        public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes,
                            int samplingRate) {
                            updateVisualizer(bytes);
                        }
                        public void onFftDataCapture(Visualizer visualizer, byte[] bytes,
                       			int samplingRate) {
                        }
                    }, Visualizer.getMaxCaptureRate() / 2, true, false);

            if (usingMeasurement_)
            {
                // The runnable reposts itself after each sample, so it keeps running until Stop
                // removes it from the handler.
                sampler = new Runnable() {
                    @Override
                    public void run() {
                        updateMeasurement();
                        handler.postDelayed(sampler, intervalMillis);
                    }
                };
            }
		

			visualizer.setEnabled(true);
			if (equalizer != null) equalizer.setEnabled(true);
            if (usingMeasurement_)
            {
                // The first sample runs at once on the calling thread, and later ones come from
                // the handler.
                sampler.run();
            }
			Log.v(TAG, "Finished starting SamplingSoundMeter");
		}
	}
	
	public void Stop() {
		if (visualizer != null){
			Log.v(TAG, "Stop SampleSoundMeter");
            if (usingMeasurement_)
            {
                handler.removeCallbacks(sampler);
            }
			visualizer.release();
			visualizer = null;			
			if (equalizer != null) equalizer.release();
			equalizer = null;
		}
	}

	/**
	 * Reads the current peak level from the visualizer and reports it in decibels.
	 */
	private void updateMeasurement() {
		// Don't do anything if visualizer was stopped			
		if (visualizer != null ) {
			Visualizer.MeasurementPeakRms measurePeakRms = new Visualizer.MeasurementPeakRms();
			visualizer.getMeasurementPeakRms(measurePeakRms);
            // The peak is scaled by 32767 and made non-negative for log10. For example, -3276.7
            // gives 0.1 and then -20 dB, while zero gives negative infinity.
            double rmsScaled = measurePeakRms.mPeak / 32767.0;
            if (rmsScaled < 0) rmsScaled = -rmsScaled;
            double decibel =20 * Math.log10(rmsScaled);
			Log.v(TAG,"Rms "+measurePeakRms.mRms + "rmsScaled "+rmsScaled +" decibel "+ decibel);
			updateable.setSoundValue((float) decibel);
		}
	}
	
	/**
	 * Converts captured waveform bytes to decibels and reports them.
	 * @param dataCopy captured waveform bytes
	 */
	private void updateVisualizer(byte[] dataCopy) {
		// Don't do anything if visualizer was stopped			
		if (visualizer != null ) {
			Log.v(TAG,"UpdateVisualizer");
			// Waveform bytes are measured as 8-bit mono, so every byte is one frame.
			double db = MeasureDecibels(dataCopy, dataCopy.length,8,1);
			updateable.setSoundValue((float)db);
		}
	}

	public double MeasureDecibels(byte[] data, int len, int bitsPerSample, int channelCount)
	{
		double lastLevel = 0;
		// Null or empty data, a bit depth other than 8 or 16, or a length that is not a whole
		// number of frames all return 0.
		if(data == null || len == 0) {
			Log.v(TAG,"Missing samples to measure.");
			return lastLevel;
		}
		if(bitsPerSample != 8 && bitsPerSample != 16) {
			Log.v(TAG,"Only 8 and 16 bit samples allowed."); 
			return lastLevel;
		} else {
			int bytesPerSample = bitsPerSample / 8;
			int bytesPerSampleSet = bytesPerSample * channelCount;
			if(len % bytesPerSampleSet != 0) {
				Log.v(TAG,"Non-integral number of bytes passed for given audio format.");
				return lastLevel;
			}
			else {
				double sumRMS = 0.0;
				for(int sampleStart = 0; sampleStart < len; sampleStart += bytesPerSampleSet) {
				    double channelsRMS = 0.0;
				    for(int channelIndex = 0; channelIndex < channelCount; ++channelIndex) {
						int sampleAbsOffset = sampleStart + channelIndex * bytesPerSample;
						// 8-bit samples are centred on 127. Byte 0 maps to 1.0, 127 maps to 0, and
						// 255 maps to about -1.0.
						if(bitsPerSample == 8) {
							//8 bit samples are stored unsigned
							channelsRMS += (double)(Byte.MAX_VALUE - (data[sampleAbsOffset] & 0xff)) / Byte.MAX_VALUE;
						}
						else {
							//16 bit samples are stored signed
							int sample =  (data[sampleAbsOffset] & 0xff) + data[sampleAbsOffset + 1] * 256;
							// Little-endian: the unsigned low byte plus the signed high byte times
							// 256. For example, 0x00, 0x40 gives 16384, about 0.5.
							channelsRMS += (double) sample / Short.MAX_VALUE;
						}
					}
				    // Channels are averaged per frame before squaring, so opposite-phase channels
				    // cancel.
				    channelsRMS /= channelCount;
				    sumRMS += channelsRMS * channelsRMS;
				}
	
				// Count of frames, never zero here, since len is positive and a multiple of the
				// frame size.
				int nSamples = len / bytesPerSampleSet;				
				double rootMeanSqu = Math.sqrt(sumRMS / nSamples);
	
				// Silence returns 0 instead of log10(0). An RMS of 0.5 gives about -6.02 dB.
				if(rootMeanSqu == 0.0)
					lastLevel = 0;
				else 
					lastLevel = 20.0 * Math.log10(rootMeanSqu);
			}
		}
		return lastLevel;
	}    
}
