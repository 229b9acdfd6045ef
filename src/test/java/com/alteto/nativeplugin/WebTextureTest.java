/*
 * Tests WebTexture on Robolectric's main looper, whose clock moves only through idle, so each
 * delay the texture keeps is checked to the millisecond. Each test starts with a fresh activity,
 * fresh host statics and a 64 × 32 texture numbered 4. The test thread is the UI thread, so
 * runOnUiThread work runs at once, while posted and delayed tasks wait for idle.
 */
package com.alteto.nativeplugin;

import static com.alteto.nativeplugin.HostMessages.idle;
import static com.alteto.nativeplugin.HostMessages.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebResourceRequest;

import com.alteto.internal.JsBridge;
import com.alteto.internal.TextureWebView;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebTextureTest {
    /**
     * The head tag has an attribute, so indexOfHeadTag matches on the space after "<head".
     */
    private static final String PAGE = "<html><head lang=\"en\"><title>t</title></head></html>";
    private static final String SCRIPT_TAG = "<script type=\"text/javascript\">";
    private static final String OPEN_ARGS = "[\"url\", \"https://example.com/\"]";
    private static final String PAGE_LOADED = "WebTexture|4|pageLoaded";

    private Activity activity;
    private WebTexture texture;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        WebTexture.injectedScript = "bridge();";
        WebTexture.hostSdkName = "game";
        WebTexture.hostSdkVersion = "2.1";
        texture = new WebTexture(4, 64, 32);
    }

    private String load(WebTexture texture, String html) {
        texture.loadHtml(html);
        idle(0);
        // Answers the HTML that the view was last given, with any script already placed into it.
        return shadowOf(texture.webView).getLastLoadDataWithBaseURL().data;
    }

    private JsBridge bridge() {
        return (JsBridge) shadowOf(texture.webView).getJavascriptInterface(WebTexture.BRIDGE_NAME);
    }

    // The web view finishes the page after an error in the main frame or in a sub-frame.
    private void finishPage(boolean mainFrameError) {
        TextureWebView view = texture.webView;
        // The error is null because LoadStateClient reads only the request; the error is reported
        // before the page finishes.
        shadowOf(view).getWebViewClient().onReceivedError(view, request(mainFrameError), null);
        shadowOf(view).performSuccessfulPageLoadClientCallbacks();
    }

    private static WebResourceRequest request(boolean forMainFrame) {
        // Every method of the proxy answers the flag; LoadStateClient calls only isForMainFrame.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> forMainFrame);
    }

    @Test
    public void loadPlacesScriptShowsViewAndReportsPageLoaded() {
        texture.webView.setVisibility(View.INVISIBLE);

        assertEquals("<html><head lang=\"en\">" + SCRIPT_TAG
                + "window.hostSdkName = 'game'; window.hostSdkVersion = '2.1'; bridge();</script><title>t</title></head></html>",
                load(texture, PAGE));
        assertEquals(View.VISIBLE, texture.webView.getVisibility());
        idle(999);
        assertEquals(List.of(), received());
        // The page-loaded report comes exactly 1000 ms after the load: nothing at 999 ms, the
        // message at 1000 ms.
        idle(1);
        assertEquals(List.of(PAGE_LOADED), received());
    }

    @Test
    public void textureWithoutWebViewReportsPageErrorOnlyWhenAsked() {
        // A 0 × 0 bitmap can't be created, so createView leaves webView null.
        WebTexture noView = new WebTexture(5, 0, 0);
        noView.loadHtml(PAGE);
        idle(1000);
        noView.reportErrors = true;
        noView.loadHtml(PAGE);
        // With reportErrors false the first load reports nothing even after 1000 ms; with it true
        // the error comes at once.
        idle(0);

        assertNull(noView.webView);
        assertEquals(List.of("WebTexture|5|pageError"), received());
    }

    @Test
    public void scriptGoesAfterAHeadTagOncePerTexture() {
        // indexOfHeadTag ignores case and takes the newline as the whitespace after "<HEAD".
        assertTrue(load(texture, "<HEAD\n>").startsWith("<HEAD\n>" + SCRIPT_TAG));
        // A second page on the same texture gets no script.
        assertEquals(PAGE, load(texture, PAGE));
        // A fresh texture, so only the tag decides: in "<header>" the sixth character is 'e', no
        // head tag is found and the HTML stays as it was.
        assertEquals("<header></header>", load(new WebTexture(6, 8, 8), "<header></header>"));
    }

    @Test
    public void hostInfoOnlyWithNameAndVersion() {
        WebTexture.hostSdkVersion = "";

        // With an empty version the host-info line is left out and only the injected script is
        // placed.
        assertEquals("<head>" + SCRIPT_TAG + "bridge();</script></head>", load(texture, "<head></head>"));
    }

    @Test
    public void pageLoadedOnlyForTheLatestLoad() {
        load(texture, PAGE);
        idle(500);
        // The second load at 500 ms replaces the first, so the first load's report due at 1000 ms
        // is dropped and the only report comes at 1500 ms.
        load(texture, PAGE);
        idle(500);
        assertEquals(List.of(), received());
        idle(500);
        assertEquals(List.of(PAGE_LOADED), received());
    }

    @Test
    public void laterLoadsReportOnlyPagesFinishedWithoutMainFrameError() {
        load(texture, PAGE);
        idle(1000);
        load(texture, PAGE);
        idle(1000);
        load(texture, PAGE);
        finishPage(true);
        idle(1000);
        load(texture, PAGE);
        finishPage(false);
        idle(1000);

        // The first load reports without a finish; of the later three, only the fourth reports,
        // being finished without a main-frame error.
        assertEquals(List.of(PAGE_LOADED, PAGE_LOADED), received());
    }

    @Test
    public void bootTellsHostAndPageOnceALoad() {
        load(texture, PAGE);
        texture.viewable = true;
        bridge().boot();
        // A second boot in the same load sends no second message.
        bridge().boot();
        String script = shadowOf(texture.webView).getLastEvaluatedJavascript();
        load(texture, PAGE);
        // A new load resets the boot state, so this boot reports again.
        bridge().boot();

        assertTrue(script.contains(".setHostSDKVersion('2.1'); "));
        assertTrue(script.contains(".setState('default'); "));
        assertTrue(script.contains(".notifyReadyEvent(); "));
        assertTrue(script.endsWith(".setIsViewable(true);"));
        assertEquals(List.of("WebTexture|4|bridgeBooted", "WebTexture|4|bridgeBooted"), received());
    }

    @Test
    public void impressionReachesHost() {
        load(texture, PAGE);
        bridge().impression("{\"slot\":1}");

        // The impression goes out with id 0, not the texture's 4.
        assertEquals(List.of("Impression|0|{\"slot\":1}"), received());
    }

    @Test
    public void openCommandWorksInsideTapWindowAndVisitsOnceATap() {
        load(texture, PAGE);
        bridge().runCommand("open", OPEN_ARGS);
        texture.simulateTouch(3, 3);
        idle(0);
        bridge().runCommand("open", OPEN_ARGS);
        bridge().runCommand("open", OPEN_ARGS);
        // Inside the window each open starts the browser, but pageClickVisited goes out once per
        // tap; by 300 ms the window has ended.
        idle(300);
        bridge().runCommand("open", OPEN_ARGS);
        texture.simulateTouch(3, 3);
        idle(0);
        bridge().runCommand("open", OPEN_ARGS);

        List<String> opened = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            opened.add(intent.getAction() + " " + intent.getDataString());
        }
        // Three opens got through: two in the first window and one in the second.
        assertEquals(Collections.nCopies(3, Intent.ACTION_VIEW + " https://example.com/"), opened);
        assertEquals(List.of("WebTexture|4|pageClickVisited", "WebTexture|4|pageClickVisited"), received());
    }

    @Test
    public void showMakesViewVisibleAndRestartsActiveVisibilityCheck() {
        load(texture, PAGE);
        idle(600);
        texture.webView.setVisibility(View.INVISIBLE);
        texture.show();
        idle(0);

        assertEquals(View.VISIBLE, texture.webView.getVisibility());
        idle(500);
        // The assertion expects a main-thread task due exactly 500 ms on, so a check is pending
        // again after show.
        assertEquals(SystemClock.uptimeMillis() + 500, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis());
    }

    @Test
    public void visibilityCheckGoesOnUntilViewHasDrawn() {
        load(texture, PAGE);
        idle(1000);
        // Without a draw the check is still on after 1000 ms.
        assertTrue(texture.visibilityChecking);
        texture.webView.draw(new Canvas(Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888)));
        idle(1000);
        assertFalse(texture.visibilityChecking);
    }

    @Test
    public void drawnFrameIsReadFromTexture() {
        load(texture, PAGE);
        assertNull(texture.readFrame());
        texture.webView.draw(new Canvas(Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888)));

        // 64 × 32 pixels at 4 bytes each is 8192 bytes.
        assertEquals(64 * 32 * 4, texture.readFrame().length);
    }

    @Test
    public void destroyMakesQueuedTasksDoNothing() throws InterruptedException {
        String firstPage = load(texture, PAGE);
        JsBridge bridge = bridge();
        TextureWebView view = texture.webView;
        // Calls from another thread make runOnUiThread post, so these tasks are still queued when
        // destroy runs at once on the main thread.
        Thread host = new Thread(() -> {
            texture.loadHtml("<head></head>");
            texture.simulateTouch(3, 3);
            texture.show();
            bridge.boot();
            bridge.impression("{}");
        });
        host.start();
        host.join();
        texture.destroy();
        // The queued tasks find the texture destroyed, so nothing reaches the host and the view
        // keeps the first page.
        idle(2000);

        assertEquals(List.of(), received());
        assertEquals(firstPage, shadowOf(view).getLastLoadDataWithBaseURL().data);
        assertTrue(shadowOf(view).wasDestroyCalled());
    }
}
