/*
 * Fetches, submits and declines pre-admissions and lists the questionnaires attached to one, each
 * through one call on apiClient. The ids are primitive int, so no id can be null and every path
 * gets a number.
 */
package io.swagger.client.api;

import com.fasterxml.jackson.core.type.TypeReference;

import dotslash.unified_demographics.models.dto.QuestionnaireDTO;

import io.swagger.client.ApiClient;
import io.swagger.client.ApiException;
import io.swagger.client.Configuration;
import io.swagger.client.model.PreadmissionDTO;
import io.swagger.client.model.PreadmissionRequest;

import java.util.List;

/**
 * Hospital pre-admissions.
 * Each method blocks and calls one route under ApiClient.getBasePath(), written as VERB + path.
 */
public class PreadmissionApi {
    /**
     * Shared by every call on this instance; setApiClient redirects all later calls.
     */
    private ApiClient apiClient;

    public PreadmissionApi() {
        this(Configuration.getDefaultApiClient());
    }

    public PreadmissionApi(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    public ApiClient getApiClient() {
        return apiClient;
    }

    public void setApiClient(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    public PreadmissionDTO getPreadmission(int id) throws ApiException {
        return apiClient.invoke("GET", "/preadmission/" + id, null, new TypeReference<PreadmissionDTO>() {});
    }

    public PreadmissionDTO sendPreadmission(PreadmissionRequest body) throws ApiException {
        // Returns the pre-admission as the server records it, including anything it adds.
        return apiClient.invoke("POST", "/preadmission", body, new TypeReference<PreadmissionDTO>() {});
    }

    public List<QuestionnaireDTO> getPreadmissionQuestionnaires(int id) throws ApiException {
        return apiClient.invoke("GET", "/preadmission/" + id + "/questionnaires", null, new TypeReference<List<QuestionnaireDTO>>() {});
    }

    public void declinePreadmission(int preAdmissionId) throws ApiException {
        // Sends no body and drops the reply, so success shows only as the absence of an exception.
        apiClient.invoke("POST", "/preadmission/" + preAdmissionId + "/decline", null, null);
    }
}
