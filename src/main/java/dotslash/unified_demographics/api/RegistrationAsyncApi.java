/*
 * Runs registration and user updates from RegistrationApi off the caller's thread. Each task fills
 * a new BaseResult and passes it to callBack.onResponse on AsyncTask's background executor. On
 * success the User returned by the server goes into data; on ApiException the state, code and
 * message are recorded instead. registrationApi is the only shared state, and each task reads it
 * when it runs.
 */
package dotslash.unified_demographics.api;

import android.os.AsyncTask;

import dotslash.unified_demographics.interfaces.ICallBack;
import dotslash.unified_demographics.results.BaseResult;
import dotslash.unified_demographics.results.CallState;

import io.swagger.client.ApiClient;
import io.swagger.client.ApiException;
import io.swagger.client.Configuration;
import io.swagger.client.api.RegistrationApi;
import io.swagger.client.model.Registration;
import io.swagger.client.model.User;

public class RegistrationAsyncApi {

    private RegistrationApi registrationApi;

    /**
     * The object built by the delegated constructor is replaced by one from RegistrationApi's
     * no-argument constructor.
     */
    public RegistrationAsyncApi(){
        this(Configuration.getDefaultApiClient());
        this.registrationApi = new RegistrationApi();
    }

    public RegistrationAsyncApi(ApiClient apiClient){
        this.registrationApi = new RegistrationApi(apiClient);
    }

    public ApiClient getApiClient(){
        return this.registrationApi.getApiClient();
    }

    /**
     * Changes the client inside the existing registrationApi, so queued tasks that have not yet
     * run also use aClient.
     */
    public void setApiClient(ApiClient aClient){
        this.registrationApi.setApiClient(aClient);
    }

    public void registerAsync(final ICallBack callBack, final Registration body){
        AsyncTask.execute(new Runnable(){

            @Override
            public void run() {

                BaseResult result = new BaseResult();
                result.invocationMethod = "register";

                try{
                    // Only ApiException is caught; any other exception escapes run and the
                    // callback is skipped.
                    User user = registrationApi.register(body);
                    result.state = CallState.Success;
                    result.data = user;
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

    public void updateUserAsync(final ICallBack callBack, final User body){
        AsyncTask.execute(new Runnable(){

            @Override
            public void run() {

                BaseResult result = new BaseResult();
                // SecurityAsyncApi tags its user update with the same string, so a callback shared
                // by both cannot tell them apart by tag alone.
                result.invocationMethod = "updateUser";

                try{
                    User user = registrationApi.updateUser(body);
                    result.state = CallState.Success;
                    result.data = user;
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
