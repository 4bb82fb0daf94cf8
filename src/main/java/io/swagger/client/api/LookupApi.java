/*
 * Fetches the app's look-up lists and its terms-and-conditions record as blocking GETs with no
 * request body, through the shared ApiClient or one passed in. Each answer is read with
 * ApiClient.JSON, so unknown keys are skipped and unknown enum names read as null. An empty answer
 * gives null. A non-2xx answer throws ApiException with the HTTP status, and an unreachable server
 * throws it with code 0.
 */
package io.swagger.client.api;

import com.fasterxml.jackson.core.type.TypeReference;

import io.swagger.client.ApiClient;
import io.swagger.client.ApiException;
import io.swagger.client.Configuration;
import io.swagger.client.model.Country;
import io.swagger.client.model.Discipline;
import io.swagger.client.model.EmploymentStatus;
import io.swagger.client.model.Relationship;
import io.swagger.client.model.Role;
import io.swagger.client.model.Speciality;
import io.swagger.client.model.TermsAndConditions;
import io.swagger.client.model.Title;

import java.util.List;

/**
 * Look-up lists.
 * Each method blocks and calls one route under ApiClient.getBasePath(), written as VERB + path.
 */
public class LookupApi {
    private ApiClient apiClient;

    /**
     * Uses the single client from Configuration, so the base path and headers match every other
     * API object built the same way.
     */
    public LookupApi() {
        this(Configuration.getDefaultApiClient());
    }

    public LookupApi(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    public ApiClient getApiClient() {
        return apiClient;
    }

    public void setApiClient(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    public List<Country> countries() throws ApiException {
        return apiClient.invoke("GET", "/lookup/countries", null, new TypeReference<List<Country>>() {});
    }

    public List<Speciality> specialities(Long id) throws ApiException {
        // The id is joined into the path as text, so a null id requests
        // /lookup/disciplines/null/specialities.
        return apiClient.invoke("GET", "/lookup/disciplines/" + id + "/specialities", null, new TypeReference<List<Speciality>>() {});
    }

    public List<Discipline> disciplines() throws ApiException {
        return apiClient.invoke("GET", "/lookup/disciplines", null, new TypeReference<List<Discipline>>() {});
    }

    public List<Relationship> relationships() throws ApiException {
        return apiClient.invoke("GET", "/lookup/relationships", null, new TypeReference<List<Relationship>>() {});
    }

    public List<Role> roles(Long id) throws ApiException {
        // Same pattern as specialities, with the id placed under /lookup/usertypes/.
        return apiClient.invoke("GET", "/lookup/usertypes/" + id + "/roles", null, new TypeReference<List<Role>>() {});
    }

    public TermsAndConditions termsAndConditions() throws ApiException {
        // Returns a single object, not a list; an empty answer gives null rather than an object.
        return apiClient.invoke("GET", "/lookup/termsandconditions", null, new TypeReference<TermsAndConditions>() {});
    }

    public List<Title> getTitles() throws ApiException {
        return apiClient.invoke("GET", "/lookup/titles", null, new TypeReference<List<Title>>() {});
    }

    public List<EmploymentStatus> getEmploymentStatuses() throws ApiException {
        return apiClient.invoke("GET", "/lookup/employmentstatuses", null, new TypeReference<List<EmploymentStatus>>() {});
    }
}
