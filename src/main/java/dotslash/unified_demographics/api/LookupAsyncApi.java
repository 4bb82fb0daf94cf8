/*
 * Turns the generated lookup client's reference-data requests into fire-and-forget calls that
 * deliver a BaseResult to an ICallBack. Each method queues a Runnable with AsyncTask.execute. The
 * Runnable tags the result with the client method's name and makes the blocking call through the
 * shared lookupApi. On success it stores a list in listData, or a single object in data; on
 * failure it records the ApiException's code and message. The callback is then invoked on that
 * worker thread in both cases, so one callback can serve every lookup by switching on the tag.
 */
package dotslash.unified_demographics.api;

import android.os.AsyncTask;

import dotslash.unified_demographics.interfaces.ICallBack;
import dotslash.unified_demographics.results.BaseResult;
import dotslash.unified_demographics.results.CallState;

import io.swagger.client.ApiClient;
import io.swagger.client.ApiException;
import io.swagger.client.Configuration;
import io.swagger.client.api.LookupApi;
import io.swagger.client.model.Country;
import io.swagger.client.model.Discipline;
import io.swagger.client.model.EmploymentStatus;
import io.swagger.client.model.Relationship;
import io.swagger.client.model.Role;
import io.swagger.client.model.Speciality;
import io.swagger.client.model.TermsAndConditions;
import io.swagger.client.model.Title;

import java.util.List;

public class LookupAsyncApi {
    private LookupApi lookupApi;

    public LookupAsyncApi() {
        this(Configuration.getDefaultApiClient());
        // The field is replaced with a LookupApi from its own no-argument constructor, so the
        // instance the chained constructor built is not the one later lookups use.
        lookupApi = new LookupApi();
    }

    public LookupAsyncApi(ApiClient apiClient) {
        lookupApi = new LookupApi(apiClient);
    }

    public ApiClient getApiClient() {
        return lookupApi.getApiClient();
    }

    /**
     * Swaps the client used by all following lookups.
     */
    public void setApiClient(ApiClient apiClient) {
        lookupApi.setApiClient(apiClient);
    }

    // This method returns col od countries
    public void countriesAsync(final ICallBack callBack) {

        // Queued on AsyncTask's serial executor, so lookups started together run one after another
        // rather than in parallel, and the call returns at once.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                BaseResult res  = new BaseResult();
                // Each tag repeats the client method name exactly, here countries, and is what the
                // callback uses to tell this result apart.
                res.invocationMethod = "countries";

                try {
                    List<Country> countries = lookupApi.countries();
                    res.state = CallState.Success;
                    res.listData = countries;
                } catch (ApiException e) {
                    res.state = CallState.Failure;
                    res.statusCode = e.getCode();
                    res.errorMessage = e.getMessage();
                }

                // The callback runs on the executor's thread, so UI work done in the callback has
                // to be moved to the main thread by the caller.
                callBack.onResponse(res);
            }
        });
    }

    // This method returns col od specialities
    public void specialitiesAsync(final ICallBack callBack, final Long id) {

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                BaseResult res  = new BaseResult();
                res.invocationMethod = "specialities";

                try {
                    // The id is passed straight through as a boxed Long, which may be null;
                    // nothing in this wrapper checks it before the request.
                    List<Speciality> specialities = lookupApi.specialities(id);
                    res.state = CallState.Success;
                    res.listData = specialities;
                } catch (ApiException e) {
                    res.state = CallState.Failure;
                    res.statusCode = e.getCode();
                    res.errorMessage = e.getMessage();
                }

                // Success and failure both reach this single call, so the callback always receives
                // exactly one result for the request unless an unchecked exception escapes.
                callBack.onResponse(res);
            }
        });
    }

    // This method returns col od disciplines
    public void disciplinesAsync(final ICallBack callBack) {

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                BaseResult res  = new BaseResult();
                res.invocationMethod = "disciplines";

                try {
                    // Unlike specialities and roles, disciplines takes no id, so the whole list
                    // comes back from one request.
                    List<Discipline> disciplines = lookupApi.disciplines();
                    res.state = CallState.Success;
                    res.listData = disciplines;
                } catch (ApiException e) {
                    res.state = CallState.Failure;
                    res.statusCode = e.getCode();
                    res.errorMessage = e.getMessage();
                }

                callBack.onResponse(res);
            }
        });
    }

    // This method returns col of relationships
    public void relationshipsAsync(final ICallBack callBack) {

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                BaseResult res  = new BaseResult();
                res.invocationMethod = "relationships";

                try {
                    // The list from the client is stored as is, with nothing checked for null or
                    // emptiness.
                    List<Relationship> relationships = lookupApi.relationships();
                    res.state = CallState.Success;
                    res.listData = relationships;
                } catch (ApiException e) {
                    res.state = CallState.Failure;
                    res.statusCode = e.getCode();
                    res.errorMessage = e.getMessage();
                }

                callBack.onResponse(res);
            }
        });
    }

    // This method returns col od roles
    public void rolesAsync(final ICallBack callBack, final Long id) {

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                BaseResult res  = new BaseResult();
                res.invocationMethod = "roles";

                try {
                    // Like specialities, roles is filtered by an id passed through unchecked.
                    List<Role> roles = lookupApi.roles(id);
                    res.state = CallState.Success;
                    res.listData = roles;
                } catch (ApiException e) {
                    res.state = CallState.Failure;
                    res.statusCode = e.getCode();
                    res.errorMessage = e.getMessage();
                }

                callBack.onResponse(res);
            }
        });
    }

    // This method returns terms and conditions
    public void termsAndConditionsAsync(final ICallBack callBack) {

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                BaseResult res  = new BaseResult();
                res.invocationMethod = "termsAndConditions";

                try {
                    // Terms and conditions come back as one object, not a list.
                    TermsAndConditions termsAndConditions = lookupApi.termsAndConditions();
                    res.state = CallState.Success;
                    // Because the result goes in data, this method leaves listData unset, and a
                    // callback handling this tag must read data instead.
                    res.data = termsAndConditions;
                } catch (ApiException e) {
                    res.state = CallState.Failure;
                    res.statusCode = e.getCode();
                    res.errorMessage = e.getMessage();
                }

                callBack.onResponse(res);
            }
        });
    }

    // This method returns col of titles
    public void getTitlesAsync(final ICallBack callBack) {

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                BaseResult res  = new BaseResult();
                // The tag keeps the get prefix because tags mirror the client method names, so
                // this one is getTitles while the countries lookup is just countries.
                res.invocationMethod = "getTitles";

                try {
                    List<Title> titles = lookupApi.getTitles();
                    res.state = CallState.Success;
                    res.listData = titles;
                } catch (ApiException e) {
                    res.state = CallState.Failure;
                    res.statusCode = e.getCode();
                    res.errorMessage = e.getMessage();
                }

                callBack.onResponse(res);
            }
        });
    }

    // This method returns col of employment statuses
    public void getEmploymentStatusesAsync(final ICallBack callBack) {

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                BaseResult res  = new BaseResult();
                res.invocationMethod = "getEmploymentStatuses";

                try {
                    // Employment statuses are stored in listData like the other list lookups, and
                    // a failure leaves listData unset.
                    List<EmploymentStatus> statuses = lookupApi.getEmploymentStatuses();
                    res.state = CallState.Success;
                    res.listData = statuses;
                } catch (ApiException e) {
                    res.state = CallState.Failure;
                    res.statusCode = e.getCode();
                    res.errorMessage = e.getMessage();
                }

                // The callback is reached only after the blocking call has finished or thrown
                // ApiException, so the result it receives is complete.
                callBack.onResponse(res);
            }
        });
    }
}
