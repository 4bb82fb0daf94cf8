/*
 * Wraps the blocking PreadmissionApi client so that fetching, sending, listing questionnaires for
 * and declining a preadmission each run on AsyncTask's background executor and report through an
 * ICallBack. Each Async method builds a new BaseResult and makes one synchronous call. It then
 * records either success or the ApiException's code and message, and calls callBack.onResponse on
 * that background thread. The preadmissionApi field is the only shared state, and each task reads
 * it when it runs.
 */
package dotslash.unified_demographics.api;

import android.os.AsyncTask;

import dotslash.unified_demographics.interfaces.ICallBack;
import dotslash.unified_demographics.results.BaseResult;
import dotslash.unified_demographics.results.CallState;

import io.swagger.client.ApiClient;
import io.swagger.client.ApiException;
import io.swagger.client.Configuration;
import io.swagger.client.api.PreadmissionApi;
import io.swagger.client.model.PreadmissionRequest;

public class PreadmissionAsyncApi {

    /**
     * Reassigned by the no-argument constructor and changed in place by setApiClient, which also
     * reaches tasks queued but not yet run.
     */
    private PreadmissionApi preadmissionApi;

    /**
     * Delegates with the default client, then overwrites preadmissionApi with one from
     * PreadmissionApi's no-argument constructor, dropping the first.
     */
    public PreadmissionAsyncApi(){
        this(Configuration.getDefaultApiClient());
        this.preadmissionApi = new PreadmissionApi();
    }

    public PreadmissionAsyncApi(ApiClient apiClient){
        this.preadmissionApi = new PreadmissionApi(apiClient);
    }

    public ApiClient getApiClient(){
        return this.preadmissionApi.getApiClient();
    }

    public void setApiClient(ApiClient aClient){
        this.preadmissionApi.setApiClient(aClient);
    }

    /**
     * messageID is a primitive int, so unlike the Long ids in the other wrappers it can never
     * arrive as null.
     */
    public void getPreadmissionAsync(final ICallBack callBack, final int messageID){
        AsyncTask.execute(new Runnable(){

            @Override
            public void run() {

                BaseResult result = new BaseResult();
                result.invocationMethod = "getPreadmission";

                try{
                    result.data = preadmissionApi.getPreadmission(messageID);
                    result.state = CallState.Success;
                }
                catch (ApiException e){
                    // Only ApiException is handled. Other exceptions escape run without calling
                    // callBack, in every method of this class.
                    result.state = CallState.Failure;
                    result.statusCode = e.getCode();
                    result.errorMessage = e.getMessage();
                }

                callBack.onResponse(result);
            }
        });
    }

    public void sendPreadmissionAsync(final ICallBack callBack, final PreadmissionRequest preadmissionRequest){
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                BaseResult result = new BaseResult();
                result.invocationMethod = "sendPreadmission";

                try{
                    // The send response goes into data, so callers get the server's reply and not
                    // just a success flag.
                    result.data = preadmissionApi.sendPreadmission(preadmissionRequest);
                    result.state = CallState.Success;
                }
                catch (ApiException e){
                    result.state = CallState.Failure;
                    result.statusCode = e.getCode();
                    result.errorMessage = e.getMessage();
                }

                callBack.onResponse(result);
            }
        });
    }

    public void getPreadmissionQuestionnairesAsync(final ICallBack callBack, final int messageID){
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                BaseResult result = new BaseResult();
                result.invocationMethod = "getPreadmissionQuestionnaires";

                try{
                    // Questionnaires come back as a list and are stored in listData, leaving data
                    // unset.
                    result.listData = preadmissionApi.getPreadmissionQuestionnaires(messageID);
                    result.state = CallState.Success;
                }
                catch (ApiException e){
                    result.state = CallState.Failure;
                    result.statusCode = e.getCode();
                    result.errorMessage = e.getMessage();
                }

                callBack.onResponse(result);
            }
        });
    }

    /**
     * Takes preAdmissionId rather than the messageID used by the fetch calls.
     */
    public void declinePreadmissionAsync(final ICallBack callBack, final int preAdmissionId){
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                BaseResult result = new BaseResult();
                result.invocationMethod = "declinePreadmission";

                try{
                    // Void call: a successful result carries only state and the tag.
                    preadmissionApi.declinePreadmission(preAdmissionId);
                    result.state = CallState.Success;
                }
                catch (ApiException e){
                    result.state = CallState.Failure;
                    result.statusCode = e.getCode();
                    result.errorMessage = e.getMessage();
                }

                callBack.onResponse(result);
            }
        });
    }
}
