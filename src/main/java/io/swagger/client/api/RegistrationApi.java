package io.swagger.client.api;

import com.fasterxml.jackson.core.type.TypeReference;

import io.swagger.client.ApiClient;
import io.swagger.client.ApiException;
import io.swagger.client.Configuration;
import io.swagger.client.model.Registration;
import io.swagger.client.model.User;

/**
 * Registration of new accounts and updates of the signed-in user.
 * Each method blocks and calls one route under ApiClient.getBasePath(), written as VERB + path.
 */
public class RegistrationApi {
    private ApiClient apiClient;

    public RegistrationApi() {
        this(Configuration.getDefaultApiClient());
    }

    public RegistrationApi(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    public ApiClient getApiClient() {
        return apiClient;
    }

    public void setApiClient(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    public User register(Registration body) throws ApiException {
        return apiClient.invoke("POST", "/registration", body, new TypeReference<User>() {});
    }

    public User updateUser(User body) throws ApiException {
        return apiClient.invoke("PUT", "/user", body, new TypeReference<User>() {});
    }
}
