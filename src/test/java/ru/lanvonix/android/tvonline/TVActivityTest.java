/*
 * Drives TVActivity's web player by calling its WebViewClient callbacks directly. The player stays
 * hidden until a page load finishes, a sub-frame failure leaves it showing, and a main-frame
 * failure hides it for good with a toast. The two stub builders at the end supply the request and
 * error objects those callbacks take. The test also checks the title taken from the intent, the
 * channel event logged to FirebaseAnalytics and the back button.
 */
package ru.lanvonix.android.tvonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import ru.lanvonix.android.tvonline.activities.TVActivity;

/** The web player screen; Robolectric's WebView loads nothing, so the test reports the page's load as its engine would. */
@RunWith(RobolectricTestRunner.class)
public class TVActivityTest {
    private static final String STREAM = "http://tvapi.example/web/tv.html";

    @Before
    public void start() throws Exception {
        Device.newProcess();
    }

    @Test
    public void loadsStreamShowsItAfterCleanLoadHidesItOnPageErrorAndLogsChannel() {
        // The activity reads the title it shows and the URL it loads from the "title" and "stream"
        // extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TVActivity.class)
                .putExtra("title", "Web TV").putExtra("stream", STREAM);
        TVActivity tv = Robolectric.buildActivity(TVActivity.class, intent).setup().get();
        assertEquals("Web TV", ((TextView) tv.findViewById(R.id.title)).getText().toString());
        // The first analytics line is the channel event logged at launch, and it carries the title
        // as name_channel.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.startsWith("event Channel"));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.contains("name_channel=Web TV"));

        WebView player = tv.findViewById(R.id.player);
        assertEquals(STREAM, shadowOf(player).getLastLoadedUrl());
        // Before any load finishes, the player stays hidden.
        assertEquals(View.GONE, player.getVisibility());
        WebViewClient client = shadowOf(player).getWebViewClient();
        client.onPageFinished(player, STREAM);
        assertEquals(View.VISIBLE, player.getVisibility());
        // request(false) is a sub-resource failure: it does not hide the player, and the finish
        // that follows keeps it shown.
        client.onReceivedError(player, request(false), error());
        client.onPageFinished(player, STREAM);
        assertEquals(View.VISIBLE, player.getVisibility());

        // A main-frame failure hides the player and shows the error toast, and the finish that
        // follows does not bring the player back.
        client.onReceivedError(player, request(true), error());
        assertEquals(View.GONE, player.getVisibility());
        assertEquals("Ошибка при загрузке", ShadowToast.getTextOfLatestToast());
        client.onPageFinished(player, STREAM);
        assertEquals(View.GONE, player.getVisibility());

        tv.findViewById(R.id.btn_back).performClick();
        assertTrue(tv.isFinishing());
    }

    /**
     * Only isForMainFrame varies; the other fields describe a plain GET of the stream page.
     */
    private static WebResourceRequest request(boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(STREAM); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /**
     * A host lookup failure, as when the stream's server name does not resolve.
     */
    private static WebResourceError error() {
        return new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
    }
}
