/*
 * Fetches the app's terms and conditions when the screen opens and shows them once the
 * asynchronous lookup calls back into onResponse. A progress dialog covers the wait and is closed
 * before either outcome is handled. A PDF result is passed to DownloadFileFromURL as an address,
 * any other result is rendered in the WebView, and a failed call shows an alert instead.
 */
package dotslash.unified_demographics.screens;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import dotslash.unified_demographics.Application;
import dotslash.unified_demographics.R;
import dotslash.unified_demographics.api.LookupAsyncApi;
import dotslash.unified_demographics.interfaces.ICallBack;
import dotslash.unified_demographics.results.BaseResult;
import dotslash.unified_demographics.tools.AnalyticsUtils;
import dotslash.unified_demographics.tools.DownloadFileFromURL;

import io.swagger.client.model.TermsAndConditions;

/**
 * The app's own terms and conditions, opened from Settings. HTML is shown in the WebView as
 * TermsPopup shows a practice's; for a PDF the content is its address, and the file is downloaded
 * and opened as TermsPopup does.
 */
public class TermsAndConditionsScreen extends BaseActivity implements ICallBack
{
	private WebView m_webTerms;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms_and_conditions_screen);
		AnalyticsUtils.sendScreenName((Application) getApplication(), "TermsAndConditionsScreen");

		m_webTerms = findViewById(R.id.terms_webView);
		// Closed by dismissProgressDialog in onResponse, on success and on failure alike.
		m_progDialog = showProgressDialog(this, null);
		new LookupAsyncApi().termsAndConditionsAsync(this);
	}

	@Override
	public void onResponse(final BaseResult result)
	{
		// Views and dialogs must be touched on the UI thread, so all the handling is posted there,
		// whatever thread delivers the result.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				dismissProgressDialog();
				if (result.callSuccessful("termsAndConditions", false))
				{
					TermsAndConditions terms = (TermsAndConditions) result.data;
					// The literal comes first, so a null MIME type does not throw and the content
					// goes to the WebView branch.
					if ("application/pdf".equalsIgnoreCase(terms.getMimeType()))
						new DownloadFileFromURL(TermsAndConditionsScreen.this).execute(terms.getContent());
					else
						m_webTerms.loadDataWithBaseURL(null, terms.getContent(), terms.getMimeType(), "UTF-8", null);
				}
				else
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(TermsAndConditionsScreen.this);
					builder.setTitle("Terms and Conditions");
					builder.setMessage(getString(R.string.no_terms_and_conditions));
					builder.setPositiveButton("OK", null);
					builder.show();
				}
			}
		});
	}
}
