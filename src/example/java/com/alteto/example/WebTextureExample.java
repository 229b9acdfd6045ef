/*
 * Plays one texture through a session as the Unity game would: load a page, boot the bridge,
 * record an impression, open a link inside and outside a tap's window, draw, read a frame and
 * destroy. It then asks for the advertising id, the user agent and the volume. The test thread is
 * the main looper thread, so runOnUiThread runs its work at once, and posted work waits until idle
 * advances Robolectric's clock.
 */
package com.alteto.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Looper;

import com.alteto.internal.JsBridge;
import com.alteto.nativeplugin.Audio;
import com.alteto.nativeplugin.Plugin;
import com.alteto.nativeplugin.UserAgent;
import com.alteto.nativeplugin.WebTexture;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

/**
 * Plays the Unity game's part against the plugin, with Robolectric as the Android host, and prints
 * each message that the game receives. Robolectric's web view runs no script, so the calls that the
 * page's script would make go to JsBridge directly.
 */
@RunWith(RobolectricTestRunner.class)
public class WebTextureExample {
    private static final String PAGE = "<html><head><title>Example</title></head><body>Example page</body></html>";
    private static final String OPEN_ARGS = "[\"url\", \"https://example.com/\"]";

    /**
     * Index of the first UnityPlayer log item not yet printed; it only grows, so idle prints each
     * message once.
     */
    private int printed;

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // WebTexture's constructor and methods run their work through this activity, so it must be
        // set before the texture is built.
        UnityPlayer.currentActivity = activity;
        WebTexture.injectedScript = "AltetoJsBridge.boot();";
        WebTexture.hostSdkName = "example-game";
        WebTexture.hostSdkVersion = "1.0";

        WebTexture texture = new WebTexture(1, 320, 200);
        texture.loadHtml(PAGE);
        idle(Duration.ZERO);
        System.out.println("page loaded into the view: " + shadowOf(texture.webView).getLastLoadDataWithBaseURL().data);
        // Fires the client's page callbacks, so LoadStateClient marks the page finished.
        shadowOf(texture.webView).performSuccessfulPageLoadClientCallbacks();

        JsBridge bridge = (JsBridge) shadowOf(texture.webView).getJavascriptInterface(WebTexture.BRIDGE_NAME);
        bridge.boot();
        idle(Duration.ZERO);
        System.out.println("bridge script run by the page: " + shadowOf(texture.webView).getLastEvaluatedJavascript());
        bridge.impression("{\"placement\":\"billboard\"}");
        texture.simulateTouch(20, 20);
        idle(Duration.ZERO);
        bridge.runCommand("open", OPEN_ARGS);
        System.out.println("browser opened: " + shadowOf(activity).getNextStartedActivity().getDataString());
        // 300 ms takes the clock past the tap's window, so the next open starts nothing and
        // getNextStartedActivity prints null.
        idle(Duration.ofMillis(300));
        bridge.runCommand("open", OPEN_ARGS);
        System.out.println("after the tap's window, browser opened: " + shadowOf(activity).getNextStartedActivity());
        // With the 300 ms above this brings the clock to 1000 ms after the load, when the
        // page-loaded report comes due.
        idle(Duration.ofMillis(700));

        // The window's draw pass, which draws the view into the texture's canvas.
        texture.webView.draw(new Canvas(Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888)));
        texture.show();
        idle(Duration.ZERO);
        byte[] frame = texture.readFrame();
        // After the draw, the frame is the 320 × 200 bitmap at 4 bytes a pixel: 256,000 bytes.
        System.out.println("frame read: " + (frame == null ? "none" : frame.length + " bytes"));
        texture.destroy();
        // Lets every delayed task of the texture come due after it is destroyed.
        idle(Duration.ofSeconds(2));

        Plugin.requestAdvertisingId(2);
        UserAgent.request(3);
        // The player sets the music volume to 5 steps.
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        Audio.getVolume();
        Audio.executor.submit(() -> {}).get();
        // The first getVolume starts a read, the empty task waits behind it on the single-thread
        // executor, and this call answers with that read's value.
        System.out.println("volume: " + Audio.getVolume());
        // Polls up to 100 × 20 ms, 2 s in all, for the advertising-id answer, running the main
        // looper on each pass.
        for (int i = 0; i < 100 && !received("AdvertisingIdentifier|2|"); i++) {
            Thread.sleep(20);
            idle(Duration.ZERO);
        }
        idle(Duration.ZERO);
    }

    private boolean received(String prefix) {
        // Log entries read "object.method: message", so ": " before the prefix anchors it at the
        // message's start.
        return ShadowLog.getLogsForTag("UnityPlayer").stream().anyMatch(item -> item.msg.contains(": " + prefix));
    }

    // Lets the main thread run what is due within the given time, then prints the new messages.
    private void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        List<ShadowLog.LogItem> received = ShadowLog.getLogsForTag("UnityPlayer");
        for (; printed < received.size(); printed++) {
            System.out.println("game received " + received.get(printed).msg);
        }
    }
}
