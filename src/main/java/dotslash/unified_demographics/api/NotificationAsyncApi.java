/*
 * Runs the generated notification client's device requests on a background thread and reports each
 * outcome to an ICallBack as a BaseResult. Each method queues a Runnable with AsyncTask.execute
 * that tags the result and calls notificationApi. On success it stores the returned
 * SubscriberDevice in data; on failure it records the ApiException's code and message. It then
 * calls onResponse on that worker thread. All three methods put a single device in data and never
 * fill listData.
 */
package dotslash.unified_demographics.api;

import android.os.AsyncTask;

import dotslash.unified_demographics.interfaces.ICallBack;
import dotslash.unified_demographics.models.SubscriberDevice;
import dotslash.unified_demographics.results.BaseResult;
import dotslash.unified_demographics.results.CallState;

import io.swagger.client.ApiClient;
import io.swagger.client.ApiException;
import io.swagger.client.Configuration;
import io.swagger.client.api.NotificationApi;

public class NotificationAsyncApi {

    private NotificationApi notificationApi;

    public NotificationAsyncApi() {
        // Here the no-argument constructor only chains to the default-client one, so the field is
        // set once.
        this(Configuration.getDefaultApiClient());
    }

    public NotificationAsyncApi(ApiClient apiClient) {
        notificationApi = new NotificationApi(apiClient);
    }

    public ApiClient getApiClient() {
        return notificationApi.getApiClient();
    }

    /**
     * Replaces the client used by later device calls.
     */
    public void setApiClient(ApiClient apiClient) {
        notificationApi.setApiClient(apiClient);
    }

    // This method registers a device for user
    public void registerDeviceAsync(final ICallBack callBack, final SubscriberDevice subscriberDevice) {
        // The request is queued on AsyncTask's serial executor behind any earlier tasks, and the
        // method returns before registration happens.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                BaseResult res  = new BaseResult();
                res.invocationMethod = "registerDevice";

                try {
                    // The device returned by the client, not the argument passed in, is what goes
                    // into data.
                    SubscriberDevice res_device = notificationApi.registerDevice(subscriberDevice);
                    res.state = CallState.Success;
                    res.data = res_device;
                } catch (ApiException e) {
                    // Only ApiException is caught; on failure data stays unset and the code and
                    // message describe the error.
                    res.state = CallState.Failure;
                    res.statusCode = e.getCode();
                    res.errorMessage = e.getMessage();
                }

                callBack.onResponse(res);
            }
        });
    }

    // This method deletes a device for user
    public void deleteUserDeviceAsync(final ICallBack callBack, final Long userId, final String playerId) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                BaseResult res  = new BaseResult();
                res.invocationMethod = "deleteUserDevice";

                try {
                    // Deleting still returns a device object, which the callback receives in data.
                    SubscriberDevice res_device = notificationApi.deleteUserDevice(userId, playerId);
                    res.state = CallState.Success;
                    res.data = res_device;
                } catch (ApiException e) {
                    res.state = CallState.Failure;
                    res.statusCode = e.getCode();
                    res.errorMessage = e.getMessage();
                }

                callBack.onResponse(res);
            }
        });
    }

    // This method gets a device of a user
    public void getUserDevices(final ICallBack callBack, final Long userId, final String playerId) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                BaseResult res  = new BaseResult();
                // The tag is getDevices, not getUserDevices, so a callback matching on the name
                // must use this string.
                res.invocationMethod = "getDevices";

                try {
                    // The client returns one SubscriberDevice for the user and player id pair,
                    // stored in data rather than in listData.
                    SubscriberDevice res_device = notificationApi.getUserDevices(userId, playerId);
                    res.state = CallState.Success;
                    res.data = res_device;
                } catch (ApiException e) {
                    res.state = CallState.Failure;
                    res.statusCode = e.getCode();
                    res.errorMessage = e.getMessage();
                }

                // The callback runs on the worker thread, so any view updates must be posted to
                // the main thread.
                callBack.onResponse(res);
            }
        });
    }
}
