/*
 * Reads the music stream volume and stores it in Audio.volume as a fraction of the maximum, under
 * Audio.lock. A maximum of zero or less, or any exception, stores 0 instead.
 */
package com.alteto.internal;

import android.media.AudioManager;

import androidx.annotation.NonNull;

import com.alteto.nativeplugin.Audio;

public final class VolumeReader implements Runnable {
    @NonNull
    public final AudioManager      audioManager;

    public VolumeReader(@NonNull AudioManager audioManager) {
        this.audioManager = audioManager;
    }

    @Override
    public void run() {
        try {
            int value = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxValue = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            synchronized (Audio.lock) {
                if (maxValue > 0) {
                    // The float cast avoids integer division, which would give 0 for any volume
                    // below the maximum. For example, 7 of a maximum of 15 gives about 0.467.
                    Audio.volume = (float) value / maxValue;
                } else {
                    Audio.volume = 0;
                }
            }
        } catch (Throwable ignored) {
            synchronized (Audio.lock) {
                Audio.volume = 0;
            }
        }
    }
}
