/*
 * Wraps VersionApi so that the version lookup and the contact form post run on AsyncTask's
 * background executor and report through an ICallBack. getVersionsAsync maps network failures to
 * fixed codes before calling back. postContactUsFormAsync handles only ApiException. Both call
 * callBack.onResponse from the background thread, and versionApi is their only shared state.
 */
package dotslash.unified_demographics.api;

import android.os.AsyncTask;

import dotslash.unified_demographics.interfaces.ICallBack;
import dotslash.unified_demographics.models.SendVersion;
import dotslash.unified_demographics.results.BaseResult;
import dotslash.unified_demographics.results.CallState;

import io.swagger.client.ApiClient;
import io.swagger.client.ApiException;
import io.swagger.client.Configuration;
import io.swagger.client.api.VersionApi;
import io.swagger.client.model.ContactUs;
import io.swagger.client.model.Version;

import java.net.ConnectException;
import java.net.UnknownHostException;

public class VersionAsyncApi {

    private VersionApi versionApi;

    /**
     * The object built by the delegated constructor is replaced by one from VersionApi's
     * no-argument constructor.
     */
    public VersionAsyncApi(){
        this(Configuration.getDefaultApiClient());
        this.versionApi = new VersionApi();
    }

    public VersionAsyncApi(ApiClient apiClient){
        this.versionApi = new VersionApi(apiClient);
    }

    public ApiClient getApiClient(){
        return this.versionApi.getApiClient();
    }

    public void setApiClient(ApiClient aClient){
        this.versionApi.setApiClient(aClient);
    }

    public void getVersionsAsync(final ICallBack callBack, final SendVersion sendVersion){
        AsyncTask.execute(new Runnable(){

            @Override
            public void run() {

                BaseResult result = new BaseResult();
                result.invocationMethod = "getVersion";

                try{
                    Version version = versionApi.getVersion(sendVersion);
                    result.state = CallState.Success;
                    result.data = version;
                }
                catch (ApiException e){
                    // Stack traces go to standard error before the failure is recorded.
                    e.printStackTrace();
                    result.state = CallState.Failure;
                    result.statusCode = e.getCode();
                    result.errorMessage = e.getMessage();
                } catch(ConnectException e){
                    e.printStackTrace();
                    result.state = CallState.Failure;
                    result.statusCode = 404;
                    result.errorMessage = "";
                }
                catch (Exception e){
                    e.printStackTrace();
                    result.state = CallState.Failure;
                    result.errorMessage = e.getMessage();
                    // An unresolved host becomes statusCode 0, and a fixed message replaces
                    // e.getMessage().
                    if(e instanceof UnknownHostException){
                        result.statusCode = 0;
                        result.errorMessage = "Please check your internet connection";
                    }
                }

                callBack.onResponse(result);
            }
        });
    }

    /**
     * Takes body before callBack, the reverse of the argument order in the other methods.
     */
    public void postContactUsFormAsync(final ContactUs body, final ICallBack callBack) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                BaseResult result = new BaseResult();
                result.invocationMethod = "postContactUsForm";

                try{
                    versionApi.postContactUsForm(body);
                    result.state = CallState.Success;
                }
                catch (ApiException e){
                    // Unlike getVersionsAsync, this catches only ApiException; other exceptions
                    // escape run and skip the callback.
                    result.state = CallState.Failure;
                    result.statusCode = e.getCode();
                    result.errorMessage = e.getMessage();
                }

                callBack.onResponse(result);
            }
        });
    }
}
