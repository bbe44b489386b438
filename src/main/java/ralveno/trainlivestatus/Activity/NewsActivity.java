/*
 * Shows the page at Glob.news in a WebView with JavaScript on. Web links open inside the view, and
 * other schemes go to the system.
 */
package ralveno.trainlivestatus.Activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import ralveno.trainlivestatus.R;
import ralveno.trainlivestatus.TokanData.Glob;

public class NewsActivity extends AppCompatActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);


        webView = (WebView) findViewById(R.id.wvPrivacyPolicy);

        WebSettings webSettings = webView.getSettings();
        // Pages may run scripts and open windows without a user gesture.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {


               // http and https links stay inside the WebView. Any other scheme is handed to the
               // system as ACTION_VIEW; if no app handles it, the link does nothing.
               if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }



                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.toString();
                }
                // true stops the WebView from loading the non-web URL itself, whether or not an
                // app took it.
                return true;

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The WebView's error description is shown as a short toast, and the page stays as
                // the WebView left it.
                Toast.makeText(NewsActivity.this, description, Toast.LENGTH_SHORT).show();
            }
        });
        webView.loadUrl(Glob.news);
    }

    /**
     * Back closes the screen at once and does not step back through the WebView's history.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
    }
