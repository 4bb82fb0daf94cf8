/*
 * Wraps the blocking PracticeApi client so that each practice, attachment, consent and invite
 * request runs off the calling thread and reports back through an ICallBack. Every Async method
 * follows one pattern. It queues a Runnable with AsyncTask.execute, makes one synchronous
 * PracticeApi call, fills a fresh BaseResult and hands it to callBack.onResponse. The only shared
 * state is the practiceApi field, which each Runnable reads when it runs rather than when it is
 * queued. Each result is tagged with invocationMethod, so one callback serving several requests
 * can tell them apart.
 */
package dotslash.unified_demographics.api;

import android.os.AsyncTask;

import dotslash.unified_demographics.interfaces.ICallBack;
import dotslash.unified_demographics.models.ConsentAttachment;
import dotslash.unified_demographics.results.BaseResult;
import dotslash.unified_demographics.results.CallState;

import io.swagger.client.ApiClient;
import io.swagger.client.ApiException;
import io.swagger.client.Configuration;
import io.swagger.client.api.PracticeApi;
import io.swagger.client.model.Consent;
import io.swagger.client.model.PatientInviteRequest;
import io.swagger.client.model.ScanResponse;

import java.util.List;

public class PracticeAsyncApi {

    /**
     * Not final: the no-argument constructor assigns it twice, and setApiClient changes the client
     * inside it.
     */
    private PracticeApi practiceApi;

    /**
     * Runs the ApiClient constructor with the default client first, then overwrites practiceApi
     * with one built by PracticeApi's own no-argument constructor, so the object made in the
     * delegated call is dropped.
     */
    public PracticeAsyncApi(){
        this(Configuration.getDefaultApiClient());
        this.practiceApi = new PracticeApi();
    }

    /**
     * Binds every later request to the given client until setApiClient changes it.
     */
    public PracticeAsyncApi(ApiClient apiClient){
        this.practiceApi = new PracticeApi(apiClient);
    }

    public ApiClient getApiClient(){
        return this.practiceApi.getApiClient();
    }

    /**
     * Changes the client of the existing practiceApi instead of building a new one, so tasks
     * already queued but not yet run will also go through aClient.
     */
    public void setApiClient(ApiClient aClient){
        this.practiceApi.setApiClient(aClient);
    }

    /**
     * Returns at once. AsyncTask.execute puts the work on AsyncTask's default serial executor, so
     * requests from these wrappers run one at a time, and callBack.onResponse is called on that
     * background thread, not the main thread. The same holds for every method below.
     */
    public void getPracticePublicDetailsAsync(final ICallBack callBack, final String code){
        AsyncTask.execute(new Runnable(){

            @Override
            public void run() {

                // Each task gets a fresh BaseResult, so the results of overlapping calls never
                // share fields.
                BaseResult result = new BaseResult();
                result.invocationMethod = "getPracticePublicDetails";

                try{
                    result.data = practiceApi.getPracticePublicDetails(code);
                    result.state = CallState.Success;
                }
                catch (ApiException e){
                    result.state = CallState.Failure;
                    // statusCode and errorMessage are filled only on failure; on success they keep
                    // whatever value BaseResult starts with.
                    result.statusCode = e.getCode();
                    result.errorMessage = e.getMessage();
                }

                // Reached after both success and ApiException, so the callback fires once for
                // either outcome.
                callBack.onResponse(result);
            }
        });
    }

    public void getPracticeTermsAndConditionsAsync(final ICallBack callBack, final Long practiceId){
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                BaseResult result = new BaseResult();
                result.invocationMethod = "getPracticeTermsAndConditions";

                try{
                    result.data = practiceApi.getPracticeTermsAndConditions(practiceId);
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

    public void getPracticeConditionsAsync(final ICallBack callBack, final Long practiceId, final Long patientID){
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                BaseResult result = new BaseResult();
                result.invocationMethod = "getPracticeConditions";

                try{
                    // List responses go into listData, not data, so callers must read the field
                    // that matches the invocation tag.
                    result.listData = practiceApi.getPracticeConditions(practiceId, patientID);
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

    public void getAllAttachmentsForUserAsync(final ICallBack callBack){
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                BaseResult result = new BaseResult();
                result.invocationMethod = "getAllAttachmentsForUser";

                try{
                    result.data = practiceApi.getAllAttachmentsForUser();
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

    public void getTypeOfAttachmentsForUserAsync(final ICallBack callBack, final String type){
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                BaseResult result = new BaseResult();
                result.invocationMethod = "getTypeOfAttachmentsForUser";

                try{
                    result.data = practiceApi.getTypeOfAttachmentsForUser(type);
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

    public void linkPatientAttachmentToPracticeAsync(final ICallBack callBack, final ConsentAttachment consentAttachment){
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                BaseResult result = new BaseResult();
                result.invocationMethod = "linkPatientAttachmentToPractice";

                try{
                    // The call returns nothing, so a successful result carries only state and the
                    // tag, with data and listData left unset.
                    practiceApi.linkPatientAttachmentToPractice(consentAttachment);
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

    public void deletePatientAttachmentAsync(final ICallBack callBack, final Long patientID, final String uuid){
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                BaseResult result = new BaseResult();
                result.invocationMethod = "deletePatientAttachment";

                try{
                    // As with linking, success sets only state; nothing about the deleted item
                    // comes back.
                    practiceApi.deletePatientAttachment(patientID, uuid);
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

    public void getPracticePDFTermsAndConditionsAsync(final ICallBack callBack, final Long practiceId){
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                BaseResult result = new BaseResult();
                result.invocationMethod = "getPracticePDFTermsAndConditions";

                try{
                    result.data = practiceApi.getPracticePDFTermsAndConditions(practiceId);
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

    public void invitePatientViaScanAsync(final ICallBack callBack, final String practiceCode, final Long patientId) {
        AsyncTask.execute(new Runnable(){

            @Override
            public void run() {

                BaseResult result = new BaseResult();
                // Unlike the other tags, this one keeps the Async suffix, so a callback matching
                // on invocationMethod needs this exact string.
                result.invocationMethod = "invitePatientViaScanAsync";

                try{
                    // The ScanResponse is stored only after the call returns; on failure data
                    // stays unset.
                    ScanResponse scanResponse = practiceApi.invitePatientViaScan(practiceCode, patientId);
                    result.state = CallState.Success;
                    result.data = scanResponse;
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

    public void getPatientPracticeConsentAsync(final ICallBack callBack, final Long practiceCode,  final Long userId) {
        AsyncTask.execute(new Runnable(){

            @Override
            public void run() {

                BaseResult result = new BaseResult();
                result.invocationMethod = "getPatientPracticeConsent";

                try{
                    // The Long practiceCode and userId pass through unchanged, and the consents
                    // list goes into listData, not data.
                    List<Consent> consents = practiceApi.getPatientPracticeConsent(practiceCode, userId);
                    result.state = CallState.Success;
                    result.listData = consents;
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

    public void invitePatientAsync(final ICallBack callBack, final Long practiceId, final Long PRACTICE_ID_HEADER, final PatientInviteRequest body) {
        AsyncTask.execute(new Runnable(){

            @Override
            public void run() {

                BaseResult result = new BaseResult();
                result.invocationMethod = "invitePatient";

                try{
                    // practiceId, PRACTICE_ID_HEADER and body are forwarded as given; nothing is
                    // returned, so success sets only state.
                    practiceApi.invitePatient(practiceId, PRACTICE_ID_HEADER, body);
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
