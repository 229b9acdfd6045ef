/*
 * Tests the host requests that answer through Plugin.SendMessage: the advertising id with its
 * error and timeout answers, the cached user agent and the music volume. Each test installs a
 * fresh activity as UnityPlayer's current activity and reads the host's messages from the
 * UnityPlayer log through HostMessages. Answers made off the main thread are awaited by polling
 * while the main looper idles.
 */
package com.alteto.nativeplugin;

import static com.alteto.nativeplugin.HostMessages.idle;
import static com.alteto.nativeplugin.HostMessages.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;

import com.alteto.internal.AdvertisingIdTask;
import com.alteto.internal.AdvertisingIdTimeoutScheduler;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebSettings;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class HostRequestsTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        // The user agent cache is a static that the first request fills, so it is emptied before
        // each test.
        UserAgent.userAgent = null;
    }

    // The answer comes from another thread through the main thread.
    private static void awaitMessages(int count) throws InterruptedException {
        // 250 tries of 20 ms give 5 s, the same as Plugin's advertising-id timeout.
        for (int i = 0; i < 250 && received().size() < count; i++) {
            Thread.sleep(20);
            idle(0);
        }
    }

    private static float readVolume() throws Exception {
        Audio.getVolume();
        // getVolume answers with the last finished read, so the second call comes after an empty
        // task on the single-thread executor has waited out the read that the first call started.
        Audio.executor.submit(() -> {}).get();
        return Audio.getVolume();
    }

    @Test
    public void advertisingIdEndsInLimitTrackingState() throws InterruptedException {
        SharedPreferences storage = activity.getSharedPreferences(AdvertisingIdClient.PREFERENCES, Context.MODE_PRIVATE);
        Plugin.requestAdvertisingId(1);
        awaitMessages(1);
        // commit writes the limit flag before the second lookup starts; the answer's suffix after
        // '$' then changes from 3 to 2.
        storage.edit().putBoolean(AdvertisingIdClient.KEY_LIMIT_AD_TRACKING, true).commit();
        Plugin.requestAdvertisingId(2);
        awaitMessages(2);

        // Read after both lookups: both answers carry this one stored id.
        String id = storage.getString(AdvertisingIdClient.KEY_ID, null);
        assertEquals(List.of("AdvertisingIdentifier|1|" + id + "$3", "AdvertisingIdentifier|2|" + id + "$2"), received());
    }

    @Test
    public void errorAndTimeoutAnswerOnceAndNeverAfterAnotherAnswer() {
        AtomicBoolean failed = new AtomicBoolean(false);
        // On the main thread the id service refuses, so the lookup answers with its error.
        new AdvertisingIdTask(failed, 3, Executors.newSingleThreadExecutor()).run();
        // Shares the flag that the failed lookup set, so this timeout sends nothing.
        new AdvertisingIdTimeoutScheduler(failed, 3).run();
        AtomicBoolean timedOut = new AtomicBoolean(false);
        new AdvertisingIdTimeoutScheduler(timedOut, 4).run();
        new AdvertisingIdTimeoutScheduler(timedOut, 4).run();
        // Two timeouts and a lookup on one flag yield the single "$$timeout" answer, which the
        // size of 2 below checks.
        new AdvertisingIdTask(timedOut, 4, Executors.newSingleThreadExecutor()).run();
        idle(0);

        List<String> answers = received();
        assertEquals(2, answers.size());
        assertTrue(answers.get(0).startsWith("AdvertisingIdentifier|3|$$java.lang.IllegalStateException"));
        assertEquals("AdvertisingIdentifier|4|$$timeout", answers.get(1));
    }

    @Test
    public void userAgentIsReadOnceAndAnswered() {
        ShadowWebSettings.setDefaultUserAgent("agent/1");
        UserAgent.request(5);
        // Changing the default here still leaves both answers on agent/1, the cached value.
        ShadowWebSettings.setDefaultUserAgent("agent/2");
        UserAgent.request(6);
        idle(0);

        assertEquals(List.of("UserAgent|5|agent/1", "UserAgent|6|agent/1"), received());
    }

    @Test
    public void volumeIsFractionOfMaximum() throws Exception {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);

        assertEquals(5f / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), readVolume(), 1e-6f);
    }

    @Test
    public void volumeIsZeroWithoutMaximumOrActivity() throws Exception {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        readVolume();
        // With a maximum of 0 the volume is reported as 0.
        shadowOf(audioManager).setStreamMaxVolume(0);
        assertEquals(0f, readVolume(), 0f);

        shadowOf(audioManager).setStreamMaxVolume(15);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // Reads 5/15, about 0.333, first, so the 0 that follows without an activity can't be left
        // over from the zero-maximum case.
        readVolume();
        UnityPlayer.currentActivity = null;
        // There is no wait on the executor here: with no activity, this very call must already
        // answer 0.
        assertEquals(0f, Audio.getVolume(), 0f);
    }
}
