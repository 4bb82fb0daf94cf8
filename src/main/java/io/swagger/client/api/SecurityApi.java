/*
 * Wraps the authentication, reset and reminder routes, each as one call on apiClient. authenticate
 * and getUser answer with a CustomUser carrying the token for later calls. The reset steps are a
 * request, then a process (or the OTP variant in PatientApi).
 */
package io.swagger.client.api;

import com.fasterxml.jackson.core.type.TypeReference;

import io.swagger.client.ApiClient;
import io.swagger.client.ApiException;
import io.swagger.client.Configuration;
import io.swagger.client.model.Credentials;
import io.swagger.client.model.CustomUser;
import io.swagger.client.model.Pin;
import io.swagger.client.model.ResetPasswordAction;
import io.swagger.client.model.ResetPasswordRequest;
import io.swagger.client.model.User;
import io.swagger.client.model.UsernameReminderRequest;

/**
 * Authentication, password resets and username reminders.
 * Each method blocks and calls one route under ApiClient.getBasePath(), written as VERB + path.
 */
public class SecurityApi {
    /**
     * Shared by every call on this instance; setApiClient redirects all later calls.
     */
    private ApiClient apiClient;

    public SecurityApi() {
        this(Configuration.getDefaultApiClient());
    }

    public SecurityApi(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    public ApiClient getApiClient() {
        return apiClient;
    }

    public void setApiClient(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    public CustomUser getUser(String token) throws ApiException {
        // The token is passed through ApiClient.esc before it becomes a path segment.
        return apiClient.invoke("GET", "/security/token/" + ApiClient.esc(token), null, new TypeReference<CustomUser>() {});
    }

    public CustomUser authenticate(Credentials body) throws ApiException {
        return apiClient.invoke("POST", "/security/authenticate", body, new TypeReference<CustomUser>() {});
    }

    public User authenticatePin(Pin body) throws ApiException {
        // Answers with a plain User rather than the CustomUser that authenticate returns.
        return apiClient.invoke("POST", "/security/authenticate/pin", body, new TypeReference<User>() {});
    }

    public void processReset(ResetPasswordAction body) throws ApiException {
        apiClient.invoke("POST", "/security/reset/process", body, null);
    }

    public void requestReset(ResetPasswordRequest body) throws ApiException {
        apiClient.invoke("POST", "/security/reset/request", body, null);
    }

    public void updateUser(Long id, User body) throws ApiException {
        // Unlike RegistrationApi.updateUser, which PUTs to /user and returns the User, this one
        // names the user by id in the path and drops the reply.
        apiClient.invoke("PUT", "/user/" + id, body, null);
    }

    public void requestUsernameReminder(UsernameReminderRequest body) throws ApiException {
        apiClient.invoke("POST", "/security/username/reminder", body, null);
    }
}
