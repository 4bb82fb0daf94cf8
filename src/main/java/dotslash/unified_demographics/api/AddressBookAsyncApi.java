/*
 * Wraps the generated address book client so each request runs off the calling thread and reports
 * back through an ICallBack instead of returning a value or throwing. Every method follows the
 * same steps: it builds a BaseResult tagged with the request name and makes the blocking call
 * inside a Runnable handed to AsyncTask.execute. It then fills in the success data, or the
 * ApiException's code and message, and passes the result to onResponse. All methods go through the
 * one client held in addressBookApi, so setApiClient affects any request that runs after the swap.
 */
package dotslash.unified_demographics.api;

import android.os.AsyncTask;

import dotslash.unified_demographics.interfaces.ICallBack;
import dotslash.unified_demographics.models.Suburb;
import dotslash.unified_demographics.results.BaseResult;
import dotslash.unified_demographics.results.CallState;

import io.swagger.client.ApiClient;
import io.swagger.client.ApiException;
import io.swagger.client.Configuration;
import io.swagger.client.api.AddressBookApi;
import io.swagger.client.model.Address;

import java.util.List;

public class AddressBookAsyncApi {
    private AddressBookApi addressBookApi;

    public AddressBookAsyncApi() {
        this(Configuration.getDefaultApiClient());
        // The field is reassigned here, so the object every request uses is this one built by
        // AddressBookApi's own no-argument constructor, not the one the chained constructor
        // created.
        addressBookApi = new AddressBookApi();
    }

    public AddressBookAsyncApi(ApiClient apiClient) {
        addressBookApi = new AddressBookApi(apiClient);
    }

    public ApiClient getApiClient() {
        return addressBookApi.getApiClient();
    }

    /**
     * Replaces the client, so every later call made through this wrapper uses the new one.
     */
    public void setApiClient(ApiClient apiClient) {
        addressBookApi.setApiClient(apiClient);
    }

    // Get the address book of a user
    public void getAddressBookAsync(final ICallBack callBack, final Long userId) {

        // AsyncTask.execute queues the Runnable on AsyncTask's shared serial executor, so requests
        // run one at a time, in submission order, on a background thread. This method returns
        // before the request is even sent.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                BaseResult res  = new BaseResult();
                // The tag is the only field that says which request produced the result, because
                // every method hands its result to the same onResponse.
                res.invocationMethod = "getAddressBook";

                try {
                    // This is a blocking network call; on success the list goes in listData and
                    // data is left untouched.
                    List<Address> addresses = addressBookApi.getAddressBook(userId);
                    res.state = CallState.Success;
                    res.listData = addresses;
                } catch (ApiException e) {
                    res.state = CallState.Failure;
                    res.statusCode = e.getCode();
                    res.errorMessage = e.getMessage();
                }

                // The callback runs on the background thread, not the main thread, so a callback
                // that touches views must post that work to the main thread first.
                callBack.onResponse(res);
            }
        });
    }

    public void saveAddressAsync(final ICallBack callBack, final Long userId,  final Address body) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                BaseResult res  = new BaseResult();
                res.invocationMethod = "saveAddress";

                try {
                    Address address = addressBookApi.saveAddress(userId, body);
                    res.state = CallState.Success;
                    // Single-object results go in data rather than listData, so a callback must
                    // pick the field by the tag.
                    res.data = address;
                } catch (ApiException e) {
                    res.state = CallState.Failure;
                    res.statusCode = e.getCode();
                    res.errorMessage = e.getMessage();
                }

                callBack.onResponse(res);
            }
        });
    }

    public void updateAddressAsync(final ICallBack callBack, final Long userId,  final Address body) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                BaseResult res  = new BaseResult();
                res.invocationMethod = "updateAddress";

                try {
                    Address address = addressBookApi.updateAddress(userId, body);
                    res.state = CallState.Success;
                    res.data = address;
                } catch (ApiException e) {
                    res.state = CallState.Failure;
                    res.statusCode = e.getCode();
                    res.errorMessage = e.getMessage();
                }

                callBack.onResponse(res);
            }
        });
    }

    public void deleteAddressAsync(final ICallBack callBack, final Long userId, final Long addressId) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                BaseResult res  = new BaseResult();
                res.invocationMethod = "deleteAddress";

                try {
                    // Delete returns nothing, so a success result carries only its state and tag.
                    addressBookApi.deleteAddress(userId, addressId);
                    res.state = CallState.Success;
                } catch (ApiException e) {
                    res.state = CallState.Failure;
                    res.statusCode = e.getCode();
                    res.errorMessage = e.getMessage();
                }

                callBack.onResponse(res);
            }
        });
    }

    public void getPostalCodeForAreaAsync(final ICallBack callBack, final String query) {

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                BaseResult res  = new BaseResult();
                res.invocationMethod = "getPostalCodeForArea";

                try {
                    // Results here are Suburb objects from the app's own models package, not a
                    // generated model, and they are stored as the list.
                    List<Suburb> suburbs = addressBookApi.getPostalCodeForArea(query);
                    res.state = CallState.Success;
                    res.listData = suburbs;
                } catch (ApiException e) {
                    res.state = CallState.Failure;
                    res.statusCode = e.getCode();
                    res.errorMessage = e.getMessage();
                }

                callBack.onResponse(res);
            }
        });
    }
}
