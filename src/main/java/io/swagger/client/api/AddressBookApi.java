/*
 * Wraps the user's saved addresses and the suburb search as blocking calls through one ApiClient.
 * The client adds the auth headers, turns a non-2xx answer or a network failure into ApiException,
 * and maps the JSON answer to the TypeReference given. An empty answer comes back as null rather
 * than as an empty list.
 */
package io.swagger.client.api;

import com.fasterxml.jackson.core.type.TypeReference;

import dotslash.unified_demographics.models.Suburb;

import io.swagger.client.ApiClient;
import io.swagger.client.ApiException;
import io.swagger.client.Configuration;
import io.swagger.client.model.Address;

import java.util.List;

/**
 * The user's address book and the suburb search.
 * Each method blocks and calls one route under ApiClient.getBasePath(), written as VERB + path.
 */
public class AddressBookApi {
    private ApiClient apiClient;

    public AddressBookApi() {
        this(Configuration.getDefaultApiClient());
    }

    public AddressBookApi(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    public ApiClient getApiClient() {
        return apiClient;
    }

    public void setApiClient(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    public List<Address> getAddressBook(Long userId) throws ApiException {
        // userId is joined in as text, so a null id yields the path /user/null/addresses.
        return apiClient.invoke("GET", "/user/" + userId + "/addresses", null, new TypeReference<List<Address>>() {});
    }

    public Address saveAddress(Long userId, Address body) throws ApiException {
        return apiClient.invoke("POST", "/user/" + userId + "/addresses", body, new TypeReference<Address>() {});
    }

    public Address updateAddress(Long userId, Address body) throws ApiException {
        // The address id is read from body, so body must not be null.
        return apiClient.invoke("PUT", "/user/" + userId + "/addresses/" + body.getaddressId(), body, new TypeReference<Address>() {});
    }

    public void deleteAddress(Long userId, Long addressId) throws ApiException {
        // With a null answer type, whatever the server sends back is discarded.
        apiClient.invoke("DELETE", "/user/" + userId + "/addresses/" + addressId, null, null);
    }

    public List<Suburb> getPostalCodeForArea(String query) throws ApiException {
        // A null query leaves out the query string; otherwise the value is URL-encoded, so "Sea
        // Point" becomes /suburbs?query=Sea%20Point.
        return apiClient.invoke("GET", "/suburbs" + ApiClient.query("query", query), null, new TypeReference<List<Suburb>>() {});
    }
}
