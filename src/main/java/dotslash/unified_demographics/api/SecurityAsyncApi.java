/*
 * Runs login, PIN check, user lookup, password reset, username reminder and user update calls from
 * SecurityApi on AsyncTask's background executor, reporting each through an ICallBack. Every Async
 * method creates a fresh BaseResult, tags it with the call name and makes one blocking SecurityApi
 * call. It then calls callBack.onResponse once from the background thread. Calls that return a
 * user put it in data. The reset, reminder and update calls return nothing, so their success
 * result carries only state. securityApi is the single shared field, and each task reads it when
 * it runs.
 */
package dotslash.unified_demographics.api;

import android.os.AsyncTask;

import dotslash.unified_demographics.interfaces.ICallBack;
import dotslash.unified_demographics.results.BaseResult;
import dotslash.unified_demographics.results.CallState;

import io.swagger.client.ApiClient;
import io.swagger.client.ApiException;
import io.swagger.client.Configuration;
import io.swagger.client.api.SecurityApi;
import io.swagger.client.model.Credentials;
import io.swagger.client.model.CustomUser;
import io.swagger.client.model.Pin;
import io.swagger.client.model.ResetPasswordAction;
import io.swagger.client.model.ResetPasswordRequest;
import io.swagger.client.model.User;
import io.swagger.client.model.UsernameReminderRequest;

public class SecurityAsyncApi {

    /**
     * Reassigned by the no-argument constructor and changed in place by setApiClient, which also
     * affects tasks queued but not yet run.
     */
    private SecurityApi securityApi;

    /**
     * The instance built by the delegated constructor is replaced by one from SecurityApi's
     * no-argument constructor.
     */
    public SecurityAsyncApi(){
        this(Configuration.getDefaultApiClient());
        this.securityApi = new SecurityApi();
    }

    public SecurityAsyncApi(ApiClient apiClient){
        this.securityApi = new SecurityApi(apiClient);
    }

    public ApiClient getApiClient(){
        return this.securityApi.getApiClient();
    }

    public void setApiClient(ApiClient aClient){
        this.securityApi.setApiClient(aClient);
    }

    /**
     * token is passed straight through to getUser; the returned CustomUser ends up in data.
     */
    public void getUserAsync(final ICallBack callBack, final String token){
        AsyncTask.execute(new Runnable(){

            @Override
            public void run() {

                BaseResult result = new BaseResult();
                result.invocationMethod = "getUser";

                try{
                    CustomUser customUser = securityApi.getUser(token);
                    result.state = CallState.Success;
                    result.data = customUser;
                }
                catch (ApiException e){
                    // Only ApiException reaches this branch. Other exceptions leave run and no
                    // callback is made, in every method here.
                    result.state = CallState.Failure;
                    result.statusCode = e.getCode();
                    result.errorMessage = e.getMessage();
                }

                callBack.onResponse(result);
            }
        });
    }

    public void authenticateAsync(final ICallBack callBack, final Credentials body){
        AsyncTask.execute(new Runnable(){

            @Override
            public void run() {

                BaseResult result = new BaseResult();
                result.invocationMethod = "authenticate";

                try{
                    // data holds a CustomUser here but a plain User after authenticatePin, so the
                    // callback must cast according to invocationMethod.
                    CustomUser customUser = securityApi.authenticate(body);
                    result.state = CallState.Success;
                    result.data = customUser;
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

    public void authenticatePinAsync(final ICallBack callBack, final Pin body){
        AsyncTask.execute(new Runnable(){

            @Override
            public void run() {

                BaseResult result = new BaseResult();
                result.invocationMethod = "authenticatePin";

                try{
                    // Unlike authenticate, this call returns a User, which lands in the same data
                    // field.
                    User user = securityApi.authenticatePin(body);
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

    public void processResetAsync(final ICallBack callBack, final ResetPasswordAction body){
        AsyncTask.execute(new Runnable(){

            @Override
            public void run() {

                BaseResult result = new BaseResult();
                result.invocationMethod = "processReset";

                try{
                    // Nothing is returned, so success here means only that no ApiException was
                    // thrown.
                    securityApi.processReset(body);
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

    public void requestResetAsync(final ICallBack callBack, final ResetPasswordRequest body){
        AsyncTask.execute(new Runnable(){

            @Override
            public void run() {

                BaseResult result = new BaseResult();
                result.invocationMethod = "requestReset";

                try{
                    // As with processReset, success sets only state and the tag.
                    securityApi.requestReset(body);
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
     * Unlike RegistrationAsyncApi.updateUserAsync, this method takes an id and returns no updated
     * User, yet it uses the same invocationMethod tag.
     */
    public void updateUserAsync(final ICallBack callBack, final Long id, final User body){
        AsyncTask.execute(new Runnable(){

            @Override
            public void run() {

                BaseResult result = new BaseResult();
                result.invocationMethod = "updateUser";

                try{
                    securityApi.updateUser(id, body);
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

    public void requestUsernameReminderAsync(final ICallBack callBack, final UsernameReminderRequest body){
        AsyncTask.execute(new Runnable(){

            @Override
            public void run() {

                BaseResult result = new BaseResult();
                result.invocationMethod = "requestUsernameReminder";

                try{
                    // Void call: success carries only state and the tag.
                    securityApi.requestUsernameReminder(body);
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
