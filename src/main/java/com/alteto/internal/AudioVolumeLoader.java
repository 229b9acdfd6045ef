/*
 * Gets the audio service from the current Unity activity and hands the actual volume read to a
 * VolumeReader on Audio.executor. When the service is missing or any step throws, it writes 0 to
 * Audio.volume under Audio.lock instead.
 */
package com.alteto.internal;

import android.content.Context;
import android.media.AudioManager;

import com.alteto.nativeplugin.Audio;
import com.unity3d.player.UnityPlayer;

public final class AudioVolumeLoader implements Runnable {
    @Override
    public void run() {
        try {
            AudioManager audioManager = (AudioManager)UnityPlayer.currentActivity.getSystemService(Context.AUDIO_SERVICE);
            if ( audioManager == null ) {
                synchronized (Audio.lock) {
                    Audio.volume = 0;
                }
                return;
            }
            // The read happens later on the executor, so Audio.volume keeps its previous value
            // until that task runs.
            Audio.executor.execute(new VolumeReader(audioManager));
        } catch (Throwable ignored) {
            synchronized (Audio.lock) {
                Audio.volume = 0;
            }
        }
    }
}
