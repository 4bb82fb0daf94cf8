/*
 * Links the user to a practice, either from a scanned QR code or from a typed practice number. The
 * camera view starts continuous decoding only when onResponse receives a result whose invocation
 * method is "Camera". A decoded code pauses scanning and asks PracticeAsyncApi for the practice's
 * public details, and the manual link button does the same. A successful lookup stores the
 * practice and its name and opens SelectPatientScreen with the code. A failed lookup shows a
 * message and resumes scanning. m_practiceCode is shared by the scan callback, the manual entry
 * and the lookup, so the latest source wins. Granting camera permission relaunches the screen.
 */
package dotslash.unified_demographics.screens;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import dotslash.unified_demographics.Application;
import dotslash.unified_demographics.R;
import dotslash.unified_demographics.api.PracticeAsyncApi;
import dotslash.unified_demographics.interfaces.ICallBack;
import dotslash.unified_demographics.results.BaseResult;
import dotslash.unified_demographics.tools.AnalyticsUtils;
import dotslash.unified_demographics.tools.Utilities;

import io.swagger.client.model.PracticeDTO;

import java.util.List;

public class QRCodeScreen extends BaseDrawerActivity implements ICallBack
{
    private static final String TAG = "QRCodeScreen";
    /**
     * Paused while a lookup runs, and resumed on onResume, on a failed lookup and on any other
     * failed call.
     */
    private CompoundBarcodeView barcodeView;

    private EditText m_edtScanNo;
    private ProgressDialog m_progDialog;
    /**
     * Holds the name of the looked-up practice. It is passed on as "prac_name" only when it is
     * non-empty.
     */
    private String m_doctorName;
    /**
     * Set either by a scan or by manual entry, and read by getPracDetails and goToSelectPatient.
     */
    private String m_practiceCode;
    private PracticeDTO m_practice;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.initView(R.layout.activity_qr_code_screen);

        AnalyticsUtils.sendScreenName((Application) getApplication(), "QRCodeScreen");

        addBottomBar(savedInstanceState, findViewById(R.id.relContent), 1);

        m_edtScanNo = findViewById(R.id.tvScanPracNo);

        barcodeView = findViewById(R.id.barcode_scanner);
        // Camera decoding is not started here. It begins when the "Camera" result reaches
        // onResponse.
        checkRuntimePermission(this);

    }

    private void goToNotificationScreen(String inviteCode, int preAdmissionId){

        Intent intent = new Intent(this, ProcessNotificationScreen.class);

        if(inviteCode != null){
            intent.putExtra("inviteCode", inviteCode);
            intent.putExtra("preAdmissionId", preAdmissionId);
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    private BarcodeCallback callback = new BarcodeCallback() {

        @Override
        public void barcodeResult(BarcodeResult result) {
            if (result.getText() != null){
                // The prefix check ignores case, so "HTTP" links match too. A link whose query
                // holds inviteCode=ABC gives "ABC". A link without that parameter gives null, and
                // the lookup still runs. Plain text is used whole as the practice code.
                if (result.getText().toLowerCase().startsWith("http")) {
                    // A scanned link carries the practice code in its inviteCode parameter
                    Uri base = Uri.parse(result.getText());
                    String inviteCode = base.getQueryParameter("inviteCode");

                    m_practiceCode = inviteCode;
                } else{
                    m_practiceCode = result.getText();
                }
                // Pausing stops further decodes, so one scan leads to one lookup until scanning is
                // resumed.
                barcodeView.pause();
                getPracDetails();
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
            Log.i("", "");
        }
    };

    private void setupCamera() {
        if (barcodeView != null) {
            // decodeContinuous calls the callback for every decoded code rather than only once.
            barcodeView.decodeContinuous(callback);
            restartScan();
        }
    }

    private void restartScan() {
        barcodeView.resume();
    }

    @Override
    protected void onResume() {
        super.onResume();
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The barcode view gets the first chance to handle a key, and the default handling is used
        // only if it declines.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    public void linkPractice(View view)
    {
        AnalyticsUtils.sendAction((Application) getApplication(), "QRCodeScreen", "Manual Link to Practice");

        String enteredScannedPracticeNumber = m_edtScanNo.getText().toString();
        // Typed text replaces a scanned code. An empty box keeps the last scanned code, and if
        // there is none the toast is shown.
        if (!enteredScannedPracticeNumber.equals("")) {
            m_practiceCode = enteredScannedPracticeNumber;
        }
        if (TextUtils.isEmpty(m_practiceCode)){
            makeToast("Invalid practice number", Gravity.NO_GRAVITY, false);
        } else {
            getPracDetails();
        }
    }

    private void getPracDetails() {
        // The dialog and the request are posted to the UI thread, so callers such as the barcode
        // callback can run on any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_progDialog = new ProgressDialog(QRCodeScreen.this);
                m_progDialog.setMessage("Please Wait...");
                // Not cancelable, so the user waits until onResponse dismisses it.
                m_progDialog.setCancelable(false);
                m_progDialog.show();

                PracticeAsyncApi practiceAsyncApi = new PracticeAsyncApi();
                practiceAsyncApi.getPracticePublicDetailsAsync(QRCodeScreen.this, m_practiceCode);
            }
        });
    }

    private void goToSelectPatient() {
        AnalyticsUtils.sendAction((Application) getApplication(), "QRCodeScreen", "Accept practice link");

        Bundle bundle = new Bundle();
        // String.valueOf turns a null code into the text "null" instead of failing.
        bundle.putString("code", String.valueOf(m_practiceCode));
        bundle.putString("SCREEN_ACTION", "ACTION_INVITE_CODE");

        if (!Utilities.stringIsNullOrEmpty(m_doctorName)) {
            bundle.putString("prac_name", m_doctorName);
        }

        // The PracticeDTO stored by the last successful lookup.
        bundle.putSerializable("practice", m_practice);

        Intent intent = new Intent(this, SelectPatientScreen.class);
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result array means the camera permission request was
        // interrupted and is ignored. On grant, the screen restarts so the camera is set up
        // afresh.
        if(requestCode == CAMERA_PERMISSION_CODE){
            if (grantResults.length == 0) {
                return;
            }

            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AnalyticsUtils.sendAction((Application) getApplication(), "QRCodeScreen", "Camera permission granted");
                startActivity(new Intent(this, QRCodeScreen.class));
                finish();
            } else {
                AnalyticsUtils.sendAction((Application) getApplication(), "QRCodeScreen", "Camera permission denied");
            }
        }
    }

    @Override
    public void onResponse(final BaseResult result)
    {
        // The "Camera" result comes from the permission check and sets up scanning. Every other
        // result is an API answer and is handled on the UI thread.
        if("Camera".equals(result.invocationMethod)){
            setupCamera();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (result.callSuccessful("getPracticePublicDetails")) {

                        AnalyticsUtils.sendAction((Application) getApplication(), "QRCodeScreen", "Practice scan successful");

                        if (m_progDialog != null && !isFinishing()) {
                            m_progDialog.dismiss();
                        }

                        m_practice = (PracticeDTO) result.data;
                        m_doctorName = m_practice.getName();
                        goToSelectPatient();

                    } else if (result.invocationMethod.equalsIgnoreCase("getPracticePublicDetails") && !result.callSuccessful("getPracticePublicDetails")){

                        AnalyticsUtils.sendAction((Application) getApplication(), "QRCodeScreen", "Practice scan unsuccessful");

                        // unable to find practice
                        if (m_progDialog != null && !isFinishing()) {
                            m_progDialog.dismiss();
                        }

                        makeToast("There was a problem and the practice could not be found. Please consult a member of staff.", false);

                        restartScan();
                    } else if (result.callSuccessful("getPracticeTermsAndConditions")) {
                        AnalyticsUtils.sendAction((Application) getApplication(), "QRCodeScreen", "Get terms successful");
                    }
                    else {
                        // Any other outcome logs the method name, dismisses the dialog and resumes
                        // scanning.
                        AnalyticsUtils.sendAction((Application) getApplication(), "QRCodeScreen", "Call: " + result.invocationMethod + " - unsuccessful");

                        if (m_progDialog != null && !isFinishing()) {
                            m_progDialog.dismiss();
                        }

                        barcodeView.resume();
                    }
                }
            });
        }
    }
}
