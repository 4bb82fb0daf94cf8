/*
 * Registers devices for push notifications, and looks up or removes a user's device by playerId.
 * Each is a blocking call through one ApiClient.
 */
package io.swagger.client.api;

import com.fasterxml.jackson.core.type.TypeReference;

import dotslash.unified_demographics.models.SubscriberDevice;

import io.swagger.client.ApiClient;
import io.swagger.client.ApiException;
import io.swagger.client.Configuration;

/**
 * Devices registered for push notifications.
 * Each method blocks and calls one route under ApiClient.getBasePath(), written as VERB + path.
 */
public class NotificationApi {
    private ApiClient apiClient;

    public NotificationApi() {
        this(Configuration.getDefaultApiClient());
    }

    public NotificationApi(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    public ApiClient getApiClient() {
        return apiClient;
    }

    public void setApiClient(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    public SubscriberDevice registerDevice(SubscriberDevice body) throws ApiException {
        // The device is sent as JSON with null fields left out, and the answer is read back as a
        // SubscriberDevice.
        return apiClient.invoke("POST", "/devices", body, new TypeReference<SubscriberDevice>() {});
    }

    public SubscriberDevice deleteUserDevice(Long userId, String playerId) throws ApiException {
        // A null playerId drops the query string, leaving just /user/{userId}/devices; any other
        // value is URL-encoded.
        return apiClient.invoke("DELETE", "/user/" + userId + "/devices" + ApiClient.query("playerId", playerId), null, new TypeReference<SubscriberDevice>() {});
    }

    public SubscriberDevice getUserDevices(Long userId, String playerId) throws ApiException {
        return apiClient.invoke("GET", "/user/" + userId + "/devices" + ApiClient.query("playerId", playerId), null, new TypeReference<SubscriberDevice>() {});
    }
}
