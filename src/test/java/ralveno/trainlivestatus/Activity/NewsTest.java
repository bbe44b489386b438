/*
 * Checks NewsActivity. Its WebView loads Glob.news with JavaScript enabled and keeps web links
 * inside the view. Other schemes are handed to an ACTION_VIEW intent, and a load error's
 * description is shown as a toast.
 */
package ralveno.trainlivestatus.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ralveno.trainlivestatus.R;
import ralveno.trainlivestatus.TokanData.Glob;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @Test
    public void newsPageLoadsKeepsWebLinksAndHandsOthersOn() {
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.wvPrivacyPolicy);
        assertEquals(Glob.news, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // false means the WebView loads this link itself.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://indianrailways.gov.in/news"));
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:139"));
        // The tel: link is passed on unchanged as the intent's data.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("tel:139", next.getDataString());
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=none"));

        // The description argument is exactly what the toast shows.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", Glob.news);
        assertEquals("net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
    }
}
