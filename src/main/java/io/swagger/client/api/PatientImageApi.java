package io.swagger.client.api;

import com.fasterxml.jackson.core.type.TypeReference;

import dotslash.unified_demographics.models.Attachment;

import io.swagger.client.ApiClient;
import io.swagger.client.ApiException;
import io.swagger.client.Configuration;

import java.io.File;
import java.net.SocketTimeoutException;

/**
 * Uploads of a patient's avatar and attachments (multipart forms with the file as part "file").
 * A timeout (SocketTimeoutException) reaches the caller as it is.
 * Each method blocks and calls one route under ApiClient.getBasePath(), written as VERB + path.
 */
public class PatientImageApi {
    private ApiClient apiClient;

    public PatientImageApi() {
        this(Configuration.getDefaultApiClient());
    }

    public PatientImageApi(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    public ApiClient getApiClient() {
        return apiClient;
    }

    public void setApiClient(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    public void addPatientImage(Long patientID, File file, String timestamp) throws ApiException, SocketTimeoutException {
        apiClient.upload("/patient/" + patientID + "/avatar", file, null, "timestamp", timestamp);
    }

    public Attachment addPatientAttachment(Long patientID, Long practiceID, File file, String timestamp, String type) throws ApiException, SocketTimeoutException {
        return apiClient.upload("/patient/" + patientID + "/attachments", file, new TypeReference<Attachment>() {},
                "timestamp", timestamp, "type", type, "practiceId", practiceID == null ? null : practiceID.toString());
    }

    public void addPatientAttachmentAndLinkToPractice(String practiceId, Long patientID, File file, String timestamp, String type) throws ApiException, SocketTimeoutException {
        apiClient.upload("/patient/" + patientID + "/attachments/practice/" + ApiClient.esc(practiceId), file, null, "timestamp", timestamp, "type", type);
    }
}
