/*
 * Runs a MediaRecorder on the microphone, with output discarded to /dev/null, only so
 * getMaxAmplitude has live input. Call start before reading getAmplitudeDecibel and stop
 * afterwards to free the microphone.
 */
package kr.re.etri.hywai.main.impl.sensor;

import android.media.MediaRecorder;
import android.util.Log;

/**
 * Samples the microphone through MediaRecorder and reports its maximum amplitude in decibels.
 */
public class SoundMeter {
    private static final String TAG = SoundMeter.class.getSimpleName();
    private MediaRecorder mRecorder = null;

    public void start() {
        // A second start keeps the running recorder. A failed start leaves mRecorder null, so
        // later reads return 0.
        if (mRecorder != null) {
            return;
        }
        try {
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile("/dev/null");
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            Log.e(TAG, "cannot start the recorder: " + e.getMessage());
            mRecorder = null;
        }
    }

    public void stop() {
        if (mRecorder != null) {
            try {
                // stop can throw a RuntimeException, for example when no audio has arrived yet;
                // release still runs so the microphone is freed.
                mRecorder.stop();
            } catch (RuntimeException e) {
                Log.e(TAG, "cannot stop the recorder: " + e.getMessage());
            }
            mRecorder.release();
            mRecorder = null;
        }
    }

    public double getAmplitudeDecibel() {
        // Uses the peak since the last call: 1000 gives 20·3 = 60. Zero, or no recorder, returns 0
        // instead of negative infinity.
        int amplitude = (mRecorder != null) ? mRecorder.getMaxAmplitude() : 0;
        if (amplitude <= 0) {
            return 0;
        }
        return 20 * Math.log10(amplitude);
    }
}
