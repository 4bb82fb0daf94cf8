/*
 * Shows a practice's terms and conditions in a dialog that holds a WebView, either from a given
 * URL, from HTML fetched asynchronously through the practice API, or by downloading a PDF once
 * storage permission is granted. displayTerms(PracticeDTO) picks the path from the practice id and
 * terms type; HTML results return through onResponse, which hands the content to showTerms.
 * buildTerms must run before the WebView is used, because it creates the dialog, WebView and
 * progress bar fields. When no terms can be shown, a plain message dialog appears instead. The
 * context is cast to Activity for permission requests and UI-thread work.
 */
package dotslash.unified_demographics.uiextras;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import dotslash.unified_demographics.Application;
import dotslash.unified_demographics.R;
import dotslash.unified_demographics.api.PracticeAsyncApi;
import dotslash.unified_demographics.interfaces.ICallBack;
import dotslash.unified_demographics.results.BaseResult;
import dotslash.unified_demographics.screens.LoginScreen;
import dotslash.unified_demographics.tools.AnalyticsUtils;
import dotslash.unified_demographics.tools.DownloadFileFromURL;

import io.swagger.client.model.PracticeDTO;
import io.swagger.client.model.TermsAndConditions;
import io.swagger.client.model.TermsTypeEnum;
import io.swagger.client.model.User;

import java.io.IOException;
import java.util.Hashtable;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.wordpress.passcodelock.AppLockManager;

public class TermsPopup implements ICallBack {

    /**
     * Request code attached to each storage permission request made here.
     */
    private static final int FILE_PERMISSION_CODE = 6;
    /**
     * Only HTTP auth challenges from this host are answered with the stored user credentials.
     */
    private static final String HTTP_AUTH_HOST = "medifile.example";
    private Context m_context;
    private AlertDialog m_termsDialog;
    private WebView m_webTerms;
    private ProgressBar m_progressbarWebView;
    /**
     * Set by displayTerms(PracticeDTO) and read by downloadPDF to build the download URL.
     */
    private Long practiceID;
    private ProgressDialog m_progressDialog;
    private Long m_downloadReference;

    public TermsPopup(Context context) {
        m_context = context;
    }

    /**
     * Loads the URL in a freshly built dialog, routing requests through handleRequestViaOkHttp so
     * each carries the client_type header; the progress bar hides when a page finishes.
     */
    public void displayTerms(String url) {
        buildTerms();

        m_webTerms.getSettings().setLoadsImagesAutomatically(true);
        m_webTerms.getSettings().setJavaScriptEnabled(true);
        m_webTerms.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        m_webTerms.getSettings().setSupportMultipleWindows(true);
        m_progressbarWebView.setVisibility(ProgressBar.VISIBLE);

        m_webTerms.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(@NonNull WebView view, @NonNull String url) {
                return handleRequestViaOkHttp(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                m_progressbarWebView.setVisibility(ProgressBar.GONE);
            }
        });

        m_webTerms.loadUrl(url);
    }

    public void displayTerms(PracticeDTO practice) {
        // Starting at 0 sends a null practice to the no-terms dialog.
        practiceID = 0L;

        if (practice != null) {
            practiceID = practice.getId();
        }

        if (practiceID == 0) {
            showNoTermsDialog();
            return;
        }

        TermsTypeEnum termType = practice.getTermsType();

        if (termType == null) {
            showNoTermsDialog();
            return;
        }

        // The dialog is built before the async call so onResponse can fill its WebView or dismiss
        // it on failure.
        buildTerms();

        if (termType == TermsTypeEnum.HTML) {
            new PracticeAsyncApi().getPracticeTermsAndConditionsAsync(this, practiceID);
        } else if (termType == TermsTypeEnum.PDF) {
            // downloadPDF dismisses the dialog just built, so the PDF path shows no terms dialog.
            downloadPDF();
        } else {
            showNoTermsDialog();
        }
    }

    /**
     * Positive action of the explanation popup: asks for storage permission again and passes the
     * login screen's class name to the app lock's disabled activities.
     */
    DialogInterface.OnClickListener m_retryPermission = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            ActivityCompat.requestPermissions(
                    (Activity) m_context, new String[]
                            {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    FILE_PERMISSION_CODE
            );
            AppLockManager.getInstance().getCurrentAppLock().setDisabledActivities(new String[]{LoginScreen.class.getName()});
        }
    };

    private void showExplanationPopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        builder.setTitle("Permission to save file?");
        builder.setMessage("In order to save a file, Medifile requires access to the device's file storage. Would you like to allow access to this feature?");
        builder.setPositiveButton("YES, CONTINUE", m_retryPermission);
        builder.setNegativeButton("NO, DON'T OPEN", null);
        builder.show();
    }

    /**
     * Without storage permission this explains or requests it and returns without downloading, so
     * the download needs a later call after the grant.
     */
    public void downloadPDF() {
        if (m_termsDialog != null) {
            m_termsDialog.dismiss();
        }

        Boolean fileAccessAllowed =
                (ContextCompat.checkSelfPermission(m_context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED);

        if (!fileAccessAllowed) {
            if (m_progressDialog != null) {
                m_progressDialog.dismiss();
            }

            // Android returns true here after the user has denied the permission once without
            // choosing not to be asked again, so the explanation comes before a new request.
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) m_context,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                //If we should show the request permission rationale we must give an explanation
                showExplanationPopup();
                Log.i("", "");
            } else {
                //else we just request for permissions
                ActivityCompat.requestPermissions((Activity) m_context,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        FILE_PERMISSION_CODE);
                AppLockManager.getInstance().getCurrentAppLock().setDisabledActivities(new String[]{LoginScreen.class.getName()});
            }
        } else {

            // The URL uses practiceID, so this branch relies on displayTerms(PracticeDTO) having
            // set it.
            String url = DownloadFileFromURL.createUrlForTermsDownload(practiceID);
            new DownloadFileFromURL(m_context).execute(url);
        }
    }

    /**
     * Each call inflates a new layout and shows a new dialog, replacing the stored dialog, WebView
     * and progress bar; a max of 100 matches the 0 to 100 progress the WebChromeClient reports.
     */
    private void buildTerms() {
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        View termsView = View.inflate(m_context, R.layout.terms_popup, null);

        m_webTerms = termsView.findViewById(R.id.webTerms);
        m_progressbarWebView = termsView.findViewById(R.id.progWebview);

        m_progressbarWebView.setMax(100);

        builder.setView(termsView);
        builder.setPositiveButton("CANCEL", null);

        m_termsDialog = builder.create();
        m_termsDialog.show();
    }

    @Override
    public void onResponse(final BaseResult result) {
        // Dialog and WebView calls are posted to the activity's UI thread, whatever thread
        // delivers the result.
        final Activity activity = (Activity) m_context;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Results from any other invocation are ignored.
                if (result.invocationMethod.equalsIgnoreCase("getPracticeTermsAndConditions")) {

                    if (result.callSuccessful("getPracticeTermsAndConditions")) {
                        AnalyticsUtils.sendAction((dotslash.unified_demographics.Application) activity.getApplication(), "SelectPatientScreen", "Get terms successful");

                        TermsAndConditions termsUpdate = (TermsAndConditions) result.data;
                        String content = termsUpdate.getContent();
                        String mimeType = termsUpdate.getMimeType();

                        showTerms(null, content, mimeType);
                    } else {
                        // The no-terms message replaces the dialog only while it is still open, so
                        // a dialog the user already closed stays closed.
                        if (m_termsDialog != null && m_termsDialog.isShowing()) {
                            m_termsDialog.dismiss();
                            showNoTermsDialog();
                        }
                    }
                }
            }
        });
    }

    /**
     * An empty or null url loads content inline with no base URL; otherwise the url is appended to
     * an external document viewer address.
     */
    private void showTerms(String url, String content, String mimeType) {
        m_webTerms.getSettings().setLoadsImagesAutomatically(true);
        m_webTerms.getSettings().setJavaScriptEnabled(true);
        m_webTerms.getSettings().setDomStorageEnabled(true);
        m_webTerms.getSettings().setUseWideViewPort(true);
        m_webTerms.getSettings().setLoadWithOverviewMode(true);
        m_webTerms.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        m_webTerms.getSettings().setSupportMultipleWindows(true);
        m_progressbarWebView.setVisibility(ProgressBar.VISIBLE);

        m_webTerms.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                m_progressbarWebView.setProgress(progress);
                // WebChromeClient progress runs 0 to 100, so the bar hides once loading completes.
                if (progress == 100) {
                    m_progressbarWebView.setVisibility(ProgressBar.GONE);
                }

                super.onProgressChanged(view, progress);
            }

            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                // A page titled with "Error report" counts as a failed load: loading stops and, if
                // the dialog is still open, the no-terms message replaces it.
                if (title.contains("Error report")) {
                    m_webTerms.stopLoading();

                    if (m_termsDialog != null && m_termsDialog.isShowing()) {
                        m_termsDialog.dismiss();
                        showNoTermsDialog();
                    }
                }
            }

        });

        m_webTerms.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links open inside the same WebView instead of going to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                // Challenges with a null or different host get the default WebViewClient handling.
                if (host == null || !HTTP_AUTH_HOST.equalsIgnoreCase(host)) {
                    super.onReceivedHttpAuthRequest(view, handler, host, realm);
                    return;
                }
                Hashtable<String, String> userNamePassword = User.getUserNamePassword();
                if (userNamePassword != null && userNamePassword.containsKey("username") && userNamePassword.containsKey("password")) {
                    handler.proceed(userNamePassword.get("username"), userNamePassword.get("password"));
                }
            }
        });

        if (TextUtils.isEmpty(url)) {
            m_webTerms.loadDataWithBaseURL(null, content, mimeType, "UTF-8", null);
        } else {
            Hashtable<String, String> userNamePassword = User.getUserNamePassword();
            if (userNamePassword != null && userNamePassword.containsKey("username") && userNamePassword.containsKey("password")) {
                String username = userNamePassword.get("username");
                String password = userNamePassword.get("password");

                // Stores the credentials for the auth host so the WebView can reuse them when that
                // host challenges.
                m_webTerms.setHttpAuthUsernamePassword(HTTP_AUTH_HOST, "", username, password);
            }

            m_webTerms.loadUrl("http://drive.google.com/viewerng/viewer?url=" + url);
            m_webTerms.measure(100, 100);
        }
    }

    @NonNull
    private WebResourceResponse handleRequestViaOkHttp(@NonNull String url) {
        try {
            Interceptor interceptor = new Interceptor() {
                @Override
                public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {

                    Request original = chain.request();
                    Request.Builder requestBuilder = original.newBuilder()
                            .header("client_type", "android")
                            .method(original.method(), original.body());

                    Request request = requestBuilder.build();
                    return chain.proceed(request);
                }
            };

            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(interceptor)
                    .build();

            Request.Builder builder = new Request.Builder()
                    .url(url);

            Request request = builder.build();

            Response response = client.newCall(request).execute();
            return new WebResourceResponse("text/html", "UTF-8", response.body().byteStream());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The message text comes from the no_terms_and_conditions string resource.
     */
    private void showNoTermsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        builder.setTitle("Terms and Conditions");
        builder.setMessage(m_context.getResources().getString(R.string.no_terms_and_conditions));
        builder.setPositiveButton("OK", null);
        builder.show();
    }
}
