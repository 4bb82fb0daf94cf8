/*
 * Loads a URL passed as the "path" extra into an in-app WebView, optionally with an Authorization
 * header, and goes back when the page closes its window. JavaScript and DOM storage are enabled,
 * and universal access from file URLs is turned off.
 */
package dotslash.unified_demographics.screens;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import dotslash.unified_demographics.R;

import io.swagger.client.model.User;

import java.util.HashMap;

public class WebViewScreen extends BaseDrawerActivity {

    private WebView m_webView;

    boolean m_closeWindowCalled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initView(R.layout.activity_webview_screen, false);

        m_webView = findViewById(R.id.webView);

        // Without a WebViewClient, followed links would open outside the app.
        m_webView.setWebViewClient(new WebViewClient());

        WebChromeClient client = new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
                //this part is to prevent the method from running more than once
                if (m_closeWindowCalled)
                    return;

                // Set before going back so any further close requests return early.
                m_closeWindowCalled = true;

                super.onCloseWindow(window);
                onBackPressed();
            }
        };

        m_webView.setWebChromeClient(client);

        m_webView.getSettings().setLoadsImagesAutomatically(true);
        m_webView.getSettings().setJavaScriptEnabled(true);

        m_webView.getSettings().setDomStorageEnabled(true);
        m_webView.getSettings().setAllowUniversalAccessFromFileURLs(false);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            boolean useAuth = extras.getBoolean("useAuth", false);

            String path = extras.getString("path", "");

            // A missing or empty path loads nothing and leaves the title unchanged.
            if (path.length() > 0) {
                HashMap<String, String> headers = new HashMap<>();

                // The header is added only when the "useAuth" extra is true.
                if (useAuth)
                    headers.put("Authorization", User.getAuthorizationHeader());

                super.setTitle("Form");

                m_webView.loadUrl(path, headers);

            }
        }
    }


    public void back(View view) {
        super.onBackPressed();
    }

}
