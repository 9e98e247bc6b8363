/*
 * Opens a WebView with JavaScript on as the activity's only content and loads the "url" extra
 * once, at creation.
 */
package ir.fenronor;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/** Shows the page of its "url" extra: the embedded players that the app does not play itself. */
public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
