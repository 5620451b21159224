/*
 * A full-screen page viewer: the title bar follows the page title, the progress bar the load
 * progress. The back button and the back key both step back through the WebView's history before
 * closing the activity.
 */
package renranex.mini.cp.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import renranex.mini.cp.R;

/**
 * Shows the page named by the "url" extra (user protocol, privacy policy, feedback form), with
 * its title, a progress bar and a back button that goes back in the page history first.
 */
public class WebViewActivity extends Activity {
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kp_activity_webview);
        final TextView title = findViewById(R.id.title);
        final ProgressBar progressBar = findViewById(R.id.progressBar1);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mWebView = findViewById(R.id.webview);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing each
        // link to another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar is shown while the load is below 100 and hidden once it reaches 100.
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String text) {
                title.setText(text);
            }
        });
        String url = getIntent().getStringExtra("url");
        // Without a "url" extra the view stays blank.
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Once there is no page history left, back closes the activity.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // Destroyed before super.onDestroy to release the WebView's resources with the
            // activity.
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
