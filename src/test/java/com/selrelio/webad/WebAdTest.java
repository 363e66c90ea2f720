/*
 * Drives WebAd over a Robolectric WebView and checks the last JavaScript the view evaluated, which
 * stays null until something runs. The tests cover enabling JavaScript, the exact event script,
 * the threshold cutoff from AdConfig, one-shot phase events and silence after release.
 */
package com.selrelio.webad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.selrelio.adconfig.AdConfig;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebAdTest {

    private WebView webView;
    private WebAd ad;
    private final double threshold = AdConfig.getThreshold();

    @Before
    public void setUp() {
        webView = new WebView(RuntimeEnvironment.getApplication());
        ad = new WebAd(webView);
    }

    private String lastScript() {
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    @Test
    public void switchesJavaScriptOnAndSendsEventsToTheView() throws Exception {
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        ad.sendEventWithData("click", new JSONObject().put("x", 3));
        // Events become a guarded call to window.adTracker.onEvent, with the name quoted and the
        // data as JSON.
        assertEquals("window.adTracker && window.adTracker.onEvent(\"click\", {\"x\":3});", lastScript());
    }

    @Test
    public void onlyValuesAboveThresholdCount() {
        // A value equal to the threshold sends nothing; one 0.01 above it sends the event.
        ad.sendThresholdEvent("seen", threshold);
        assertNull(lastScript());
        ad.sendThresholdEvent("seen", threshold + 0.01);
        assertTrue(lastScript().contains("\"seen\""));
    }

    @Test
    public void phaseEventFiresOnceUntilMovedOn() {
        ad.sendPhaseEvent("p1", 1);
        // After p1, a second phase event is suppressed. reset() allows p3, and a threshold event
        // in between is expected to allow p4.
        ad.sendPhaseEvent("p2", 1);
        assertTrue(lastScript().contains("\"p1\""));
        ad.reset();
        ad.sendPhaseEvent("p3", 1);
        assertTrue(lastScript().contains("\"p3\""));
        ad.sendThresholdEvent("seen", 1);
        ad.sendPhaseEvent("p4", 1);
        assertTrue(lastScript().contains("\"p4\""));
    }

    @Test
    public void releasedAdSendsNothing() {
        ad.release();
        // After release, neither a foreground notice nor a plain event runs any script.
        ad.notifyForeground(true);
        ad.sendEvent("late");
        assertNull(lastScript());
    }
}
