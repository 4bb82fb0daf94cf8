/*
 * Runs PatientImageApi calls that send a File in the background through AsyncTask.execute and
 * reports each outcome to ICallBack as a BaseResult tagged with an invocationMethod string.
 * Besides ApiException, each wrapper also catches SocketTimeoutException and reports it as a
 * Failure with statusCode 0. Listeners can therefore tell a timeout from a status taken from an
 * ApiException.
 */
package dotslash.unified_demographics.api;

import android.os.AsyncTask;

import dotslash.unified_demographics.interfaces.ICallBack;
import dotslash.unified_demographics.results.BaseResult;
import dotslash.unified_demographics.results.CallState;

import io.swagger.client.ApiException;
import io.swagger.client.api.PatientImageApi;

import java.io.File;
import java.net.SocketTimeoutException;

public class PatientImageAsyncApi {
    private PatientImageApi patientImageApi;

    /**
     * Uses a PatientImageApi from its no-argument constructor; this class offers no way to supply
     * a different ApiClient.
     */
    public PatientImageAsyncApi() {
        patientImageApi = new PatientImageApi();
    }

    /**
     * The upload result is discarded, so a success sets only state.
     */
    public void addPatientImageAsync(final ICallBack callBack, final Long patientID, final File file, final String timestamp) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                BaseResult baseResult = new BaseResult();
                baseResult.invocationMethod = "addPatientImage";
                try {
                    patientImageApi.addPatientImage(patientID, file, timestamp);
                    baseResult.state = CallState.Success;
                } catch (ApiException ex) {
                    baseResult.state = CallState.Failure;
                    baseResult.statusCode = ex.getCode();
                    baseResult.errorMessage = ex.getMessage();
                } catch (SocketTimeoutException ex) {
                    baseResult.state = CallState.Failure;
                    // 0 is not an HTTP status, so it marks that no response arrived before the
                    // socket timed out.
                    baseResult.statusCode = 0;
                    baseResult.errorMessage = ex.getMessage();
                }
                // Reached after success or either catch, so each caught outcome produces one
                // callback; any other exception escapes run without one.
                callBack.onResponse(baseResult);
            }
        });
    }

    /**
     * This is the only upload whose return value is kept, placed in data. Here practiceID is a
     * Long, while the link-to-practice variant takes a String.
     */
    public void addPatientAttachmentAsync(final ICallBack callBack, final Long patientID, final Long practiceID, final File file, final String timestamp, final String type) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                BaseResult baseResult = new BaseResult();
                baseResult.invocationMethod = "addPatientAttachment";
                try {
                    baseResult.data = patientImageApi.addPatientAttachment(patientID, practiceID, file, timestamp, type);
                    baseResult.state = CallState.Success;
                } catch (ApiException ex) {
                    baseResult.state = CallState.Failure;
                    baseResult.statusCode = ex.getCode();
                    baseResult.errorMessage = ex.getMessage();
                } catch (SocketTimeoutException ex) {
                    baseResult.state = CallState.Failure;
                    baseResult.statusCode = 0;
                    baseResult.errorMessage = ex.getMessage();
                }
                callBack.onResponse(baseResult);
            }
        });
    }

    /**
     * The argument order differs from addPatientAttachmentAsync: practiceId, a String, comes first
     * and patientID second. The result is discarded.
     */
    public void addPatientAttachmentAndLinkToPracticeAsync(final ICallBack callBack, final String practiceId, final Long patientID, final File file, final String timestamp, final String type) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                BaseResult baseResult = new BaseResult();
                baseResult.invocationMethod = "addPatientAttachmentAndLinkToPractice";
                try {
                    patientImageApi.addPatientAttachmentAndLinkToPractice(practiceId, patientID, file, timestamp, type);
                    baseResult.state = CallState.Success;
                } catch (ApiException ex) {
                    baseResult.state = CallState.Failure;
                    baseResult.statusCode = ex.getCode();
                    baseResult.errorMessage = ex.getMessage();
                } catch (SocketTimeoutException ex) {
                    baseResult.state = CallState.Failure;
                    baseResult.statusCode = 0;
                    baseResult.errorMessage = ex.getMessage();
                }
                callBack.onResponse(baseResult);
            }
        });
    }
}
