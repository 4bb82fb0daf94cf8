package io.swagger.client.api;

import com.fasterxml.jackson.core.type.TypeReference;

import dotslash.unified_demographics.models.SendVersion;

import io.swagger.client.ApiClient;
import io.swagger.client.ApiException;
import io.swagger.client.Configuration;
import io.swagger.client.model.ContactUs;
import io.swagger.client.model.Version;

import java.io.IOException;

/**
 * The version check and the contact form.
 * Each method blocks and calls one route under ApiClient.getBasePath(), written as VERB + path.
 */
public class VersionApi {
    private ApiClient apiClient;

    public VersionApi() {
        this(Configuration.getDefaultApiClient());
    }

    public VersionApi(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    public ApiClient getApiClient() {
        return apiClient;
    }

    public void setApiClient(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    /** Network failures (ConnectException, UnknownHostException...) reach the caller as they are. */
    public Version getVersion(SendVersion body) throws ApiException, IOException {
        return apiClient.send("POST", "/version", body, new TypeReference<Version>() {});
    }

    public void postContactUsForm(ContactUs body) throws ApiException {
        apiClient.invoke("POST", "/contactus", body, null);
    }
}
