package com.evvivan.gofind.audio;

import android.content.Context;
import android.util.Log;

public class AudioPlayer {

    private static final String TAG = "evvivan_" + AudioPlayer.class.getSimpleName();

    private Context context;

    /**
     * Starting at -1 forces the first play call to apply both volume and tone.
     */
    private int audioTone = -1;

    private int audioVolume = -1;

    /**
     * audioTone converted to Hz
     */
    int hz = 50;

    /**
     * Divisor used to convert the audio tone to hz
     */
    final double AUDIO_TONE_FORMULA = 0.43;

    /**
     * Also used as the sample count, so each tone change writes SAMPLE_RATE samples.
     */
    final int SAMPLE_RATE = 8000;

    AudioGenerator audio;

    public AudioPlayer(Context context) {

        this.context = context;

        audio = new AudioGenerator(SAMPLE_RATE);
        // Create the player
        audio.createPlayer();
    }

    public void play(int tone, int volume) {

        if (audio == null) {
            Log.w(TAG, "AudioGenerator is null, please destroy and recreate AudioPlayer");
        } else {

            // Volume is applied before the tone so that the audioVolume > 0 check sees the new
            // value.
            if (volume != audioVolume) {
                // Nothing was written at volume 0, so the tone is applied again after it.
                if (audioVolume == 0) {
                    audioTone = -1;
                }
                audioVolume = volume;
                audio.changeVolume(context, audioVolume);
            }

            if (tone != audioTone) {

                audioTone = tone;
                // For example, tone 215 / 0.43 gives 500 Hz.
                hz = (int) (audioTone / AUDIO_TONE_FORMULA);

                if (audioVolume == 0) {
                    Log.i(TAG, String.format("play audio, hz: %d, tone: %d, volume: %d", hz, audioTone, audioVolume));
                } else {
                    Log.d(TAG, String.format("play audio, hz: %d, tone: %d, volume: %d", hz, audioTone, audioVolume));
                }
                // At volume 0 the tone is recorded but nothing is written until the volume rises.
                if (audioVolume > 0) {
                    double freq = hz;
                    Log.i(TAG, "freq = " + freq);
                    audio.writeSound(audio.getSquareWave(SAMPLE_RATE, SAMPLE_RATE, freq));
                }
            }
        }
    }

    /**
     * Call this only once; after it, play logs a warning and does nothing.
     */
    public void destroy() {
        audio.destroyAudioTrack();
        audio = null;
        context = null;
    }
}
