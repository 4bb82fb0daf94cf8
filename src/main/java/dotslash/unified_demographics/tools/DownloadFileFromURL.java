/*
 * Downloads a PDF on a background thread and opens it in a viewer app. onPreExecute shows a
 * blocking progress dialog on the UI thread. doInBackground copies the response of the first URL
 * into Terms-and-Conditions.pdf in the public Downloads folder and deletes the file if anything
 * fails. onPostExecute then opens the file through a FileProvider URI, or shows a toast if the
 * file is missing or no app can show PDFs.
 */
package dotslash.unified_demographics.tools;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import io.swagger.client.ApiClient;
import io.swagger.client.model.User;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadFileFromURL extends AsyncTask<String, String, String> {

    Context m_context;
    private ProgressDialog m_progressDialog;
    /**
     * Set in doInBackground and read in onPostExecute; AsyncTask runs these in order, so the file
     * is final by then.
     */
    private File pdfFile;

    public DownloadFileFromURL(Context context) {
        this.m_context = context;
    }

    /**
     * Builds the terms endpoint from the API base path: practice id 42 gives the base path
     * followed by "/pdfterms/practice/42".
     */
    public static String createUrlForTermsDownload(Long practiceId){
        return ApiClient.getBasePath() + "/pdfterms/practice/" + practiceId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        m_progressDialog = new ProgressDialog(m_context);
        m_progressDialog.setMessage("Please Wait...");
        // Not cancelable, so the dialog stays until onPostExecute dismisses it.
        m_progressDialog.setCancelable(false);
        m_progressDialog.show();
    }

    @Override
    protected String doInBackground(String... f_url) {
        int count;
        try {
            // Only the first argument is used; any further URLs are ignored.
            URL url = new URL(f_url[0]);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // The same authorization header the API client uses, so the endpoint accepts the
            // request.
            connection.setRequestProperty("Authorization", User.getAuthorizationHeader());

            connection.connect();


            InputStream input = new BufferedInputStream(connection.getInputStream(), 8192);

            String PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
            // A fixed name, so each download replaces the previous copy.
            pdfFile = new File(PATH, "Terms-and-Conditions.pdf");


            OutputStream output = new FileOutputStream(pdfFile);

            byte data[] = new byte[1024];


            // read returns -1 at end of stream; each pass writes only the count bytes actually
            // read.
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }

            // flushing output
            output.flush();

            // closing streams
            output.close();
            input.close();

        } catch (Exception e) {
            // a partly written file is not kept, so it is not opened as the terms
            if (pdfFile != null)
                pdfFile.delete();
        }

        // onPostExecute judges the outcome only by whether pdfFile exists.
        return null;
    }

    @Override
    protected void onPostExecute(String file_url) {
        if (m_progressDialog != null && m_progressDialog.isShowing())
            m_progressDialog.dismiss();
        // Success is judged only by the file existing; if the failure happened before pdfFile was
        // assigned, it is null and the failure toast appears.
        if (pdfFile != null && pdfFile.isFile()) {
            Intent target = new Intent(Intent.ACTION_VIEW);
            target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // The authority must match a FileProvider declared by the app for this folder, or
            // getUriForFile throws IllegalArgumentException.
            Uri file = FileProvider.getUriForFile(m_context, m_context.getPackageName() + ".provider",
                    pdfFile);

            target.setDataAndType(file, "application/pdf");
            // Lets the viewer app read the content URI without storage permission of its own.
            target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


            // Checked first because starting an intent no activity can handle would throw
            // ActivityNotFoundException.
            if (target.resolveActivity(m_context.getPackageManager()) != null) {
                m_context.startActivity(target);
            } else {
                Toast.makeText(m_context, "No PDF reader available to view the terms and conditions. Please install a PDF reader app", Toast.LENGTH_LONG).show();
            }

        } else {
            Toast.makeText(m_context, "We were unable to download the terms and conditions. Please try again later", Toast.LENGTH_LONG).show();
        }
    }
}
