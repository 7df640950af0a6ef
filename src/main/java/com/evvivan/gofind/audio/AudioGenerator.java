package com.evvivan.gofind.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

/**
 * Audio player that converts pitch to audio
 *
 */
public class AudioGenerator {

    private static final String TAG = "evvivan_" + AudioGenerator.class.getSimpleName();

    private AudioTrack audioTrack;
    private int sampleRate;

    /**
     * Constructor
     *
     * @param sampleRate sample rate in Hz
     */
    public AudioGenerator(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    /**
     * Generate the square wave
     *
     * @param numSamples
     * @param sampleRate
     * @param frequencyOfTone
     * @return double array of squarewave
     */
    public double[] getSquareWave(int numSamples, int sampleRate, double frequencyOfTone) {

        double sample[] = new double[numSamples];

        // Samples per cycle, e.g. 8000 / 500 Hz = 16, giving 8 samples at +1 then 8 at -1.
        // frequencyOfTone must not exceed sampleRate, or this is 0 and the modulo below throws
        // ArithmeticException.
        long periodSamples = (long) (sampleRate / frequencyOfTone);

        long sampleNumber = 0;

        for (int i = 0; i < numSamples; i++) {
            if (sampleNumber < periodSamples / 2)
                sample[i] = 1.0;
            else
                sample[i] = -1.0;

            // Wraps the position inside the cycle, so the phase carries on across the whole array.
            sampleNumber = (1 + sampleNumber) % periodSamples;
        }

        return sample;
    }

    /**
     * Convert to 16 bit pcm sound array
     *
     * @param sample squarewave from the pitch generator
     * @return byte array of the square wave forms
     */
    public byte[] get16BitPcm(double[] sample) {
        // Two bytes per sample, so the output is twice the input length.
        byte generatedSnd[] = new byte[2 * sample.length];
        int idx = 0;

        for (double dVal : sample) {
            // scale to maximum amplitude
            short val = (short) (dVal * Short.MAX_VALUE);
            // in 16 bit wav PCM, first byte is the low order byte
            generatedSnd[idx++] = (byte) (val & 0x00ff);
            // For example, 1.0 becomes 32767, which is written as bytes 0xFF, 0x7F, and -1.0
            // becomes -32767, written as 0x01, 0x80.
            generatedSnd[idx++] = (byte) ((val & 0xff00) >>> 8);
        }
        return generatedSnd;
    }

    /**
     * Create the media player.
     */
    public void createPlayer() {

        // The buffer is sampleRate bytes long. writeSound throws NullPointerException until this
        // has run.
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
                AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,
                sampleRate, AudioTrack.MODE_STREAM);

        //start to play so the subsequent write commands will give immediate pitch
        audioTrack.play();
    }

    /**
     * Write the sound samples to be played
     *
     * @param samples double array of squarewave
     */
    public void writeSound(double[] samples) {

        byte[] generatedSnd = get16BitPcm(samples);

        // In MODE_STREAM this call blocks until the data has been queued.
        audioTrack.write(generatedSnd, 0, generatedSnd.length);
    }

    /**
     * Stop and release the audio track
     */
    public void destroyAudioTrack() {

        audioTrack.stop();
        // A released track can't be reused; createPlayer must run again before the next
        // writeSound.
        audioTrack.release();

    }


    public void changeVolume(Context ctx, int audioVolume) {

        AudioManager audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);

        // logarithmic volume thresholds
        int volumeThresholds[] = new int[]{0, 622, 1037, 1729, 2881, 4805};

        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // index of the first threshold at or above the requested volume; above them all, the last
        int nLevel = volumeThresholds.length - 1;
        for (int i = 0; i < volumeThresholds.length; i++) {

            int lim = volumeThresholds[i];
            if (lim >= audioVolume) {
                nLevel = i;
                break;
            }
        }

        // Each threshold index maps to one fifth of the maximum stream volume. For example, with
        // maxVolume 15 the step is 3, so audioVolume 1000 picks 1037 at index 2 and sets the volume
        // to 6.
        int levelStep = maxVolume / 5;
        int volumeToSet = levelStep * nLevel;
        if (currentVolume != volumeToSet) {
            Log.i(TAG, "volume set to : " + volumeToSet);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeToSet, 0);
        } else {
            Log.i(TAG, "volume is the same: " + volumeToSet);
        }
    }
}
