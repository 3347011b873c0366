/*
 * Hosts a WebView and a progress bar. It loads a page URL with the API client's default headers,
 * the app's user agent and an extra query parameter, and every link navigation stays inside the
 * view. While a page loads, the web view is hidden by zero alpha and the progress bar is shown.
 * The page becomes visible once content is committed or finished, and the bar hides on finish or
 * error. pauseWeb and resumeWeb pass pause and resume through to the WebView.
 */
package app.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import app.api.WatchvilleApiClient;
import app.util.AppInfo;

import com.draleren.watchville.R;

import java.util.Map;

public class WebContentView extends FrameLayout {

    public interface OnWebNavigationListener {
    }

    private WebView webView;
    private ProgressBar progressBar;
    private String url;
    /**
     * Fetched once at construction and sent with every loadUrl call from this view. Links followed
     * inside the page are loaded by the WebView itself.
     */
    private Map<String, String> headers;

    private @Nullable
    OnWebNavigationListener navigationListener;

    public WebContentView(Context context) {
        this(context, null);
    }

    public WebContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebContentView(Context context, AttributeSet attrs, int styleId) {
        super(context, attrs, styleId);
        headers = WatchvilleApiClient.defaultHeaders(context);

        LayoutInflater.from(context).inflate(R.layout.view_internal_web, this);
        webView = findViewById(R.id.web_view);
        progressBar = findViewById(R.id.progress);

        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);
        settings.setUserAgentString(AppInfo.getUserAgent());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop, the compatibility mode lets the WebView load some HTTP content on
            // HTTPS pages.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // load urls internally
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Hides the content rather than the view, so the layout is kept while the page is
                // masked until the next commit or finish.
                webView.setAlpha(0);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
                // Reveals the page as soon as its first content can be drawn (API 23 onward),
                // ahead of onPageFinished.
                webView.setAlpha(1);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                webView.setAlpha(1);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Two overloads cover the older error callback and the API 23 request-based one;
                // each one hides the progress bar.
                progressBar.setVisibility(View.GONE);
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                progressBar.setVisibility(View.GONE);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
            }
        });
    }

    public void setURL(String url) {
        this.url = url;
        // Stores the URL even when it is empty, so getURL returns it, but only a non-empty URL
        // starts a load.
        if (!TextUtils.isEmpty(url)) {
            loadUrl();
        }
    }

    public String getURL() {
        return url;
    }

    public void pauseWeb() {
        webView.onPause();
    }

    public void resumeWeb() {
        webView.onResume();
    }

    public void setOnWebNavigationListener(@Nullable OnWebNavigationListener listener) {
        navigationListener = listener;
    }

    private void loadUrl() {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            Uri.Builder builder = uri.buildUpon();
            // Appends wv_source=android to any existing query; for example, a query of x=1 becomes
            // x=1&wv_source=android.
            builder.appendQueryParameter("wv_source", "android");
            webView.loadUrl(builder.build().toString(), headers);
        }
    }
}
