package com.alteto.nativeplugin;

import com.alteto.internal.AudioVolumeLoader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The music volume as a fraction from 0 to 1, read off the calling thread.
 */
public final class Audio {
    public static final Object lock = new Object();
    public static float volume;
    /**
     * One thread, so reads finish in the order they were started.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private Audio() {}

    /**
     * Starts a new read and answers the volume of the last one that finished.
     */
    public static float getVolume() {
        // The read finishes later, so the first call answers 0, the float default, unless a read
        // has already finished.
        new AudioVolumeLoader().run();
        synchronized (lock) {
            return volume;
        }
    }
}
