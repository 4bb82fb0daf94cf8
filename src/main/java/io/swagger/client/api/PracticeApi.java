/*
 * Wraps the practice routes, plus the user's attachment routes, as one blocking method each.
 * Free-text path parts (practice codes, attachment uuids) pass through ApiClient.esc, while
 * numeric ids are appended as they are. Optional filters go through ApiClient.query. Attachments
 * uploaded through PatientImageApi are listed, linked and deleted here.
 */
package io.swagger.client.api;

import com.fasterxml.jackson.core.type.TypeReference;

import dotslash.unified_demographics.models.Attachment;
import dotslash.unified_demographics.models.Condition;
import dotslash.unified_demographics.models.ConsentAttachment;

import io.swagger.client.ApiClient;
import io.swagger.client.ApiException;
import io.swagger.client.Configuration;
import io.swagger.client.model.Consent;
import io.swagger.client.model.PatientInviteRequest;
import io.swagger.client.model.PracticeDTO;
import io.swagger.client.model.ScanResponse;
import io.swagger.client.model.TermsAndConditions;

import java.util.List;

/**
 * Practices: their public details, terms, required documents, attachments and invites.
 * Each method blocks and calls one route under ApiClient.getBasePath(), written as VERB + path.
 */
public class PracticeApi {
    /**
     * Shared by every call on this instance; setApiClient redirects all later calls.
     */
    private ApiClient apiClient;

    public PracticeApi() {
        this(Configuration.getDefaultApiClient());
    }

    public PracticeApi(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    public ApiClient getApiClient() {
        return apiClient;
    }

    public void setApiClient(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    public PracticeDTO getPracticePublicDetails(String code) throws ApiException {
        // Looks the practice up by its code, not by its numeric id.
        return apiClient.invoke("GET", "/practice/public/" + ApiClient.esc(code), null, new TypeReference<PracticeDTO>() {});
    }

    public TermsAndConditions getPracticeTermsAndConditions(Long practiceId) throws ApiException {
        return apiClient.invoke("GET", "/practice/" + practiceId + "/terms", null, new TypeReference<TermsAndConditions>() {});
    }

    public List<Condition> getPracticeConditions(Long practiceId, Long patientId) throws ApiException {
        // patientId is a query filter on top of the practice path, not a path part.
        return apiClient.invoke("GET", "/practice/" + practiceId + "/conditions" + ApiClient.query("patientId", patientId), null, new TypeReference<List<Condition>>() {});
    }

    public List<Attachment> getAllAttachmentsForUser() throws ApiException {
        return apiClient.invoke("GET", "/attachments", null, new TypeReference<List<Attachment>>() {});
    }

    public List<Attachment> getTypeOfAttachmentsForUser(String type) throws ApiException {
        // The same route as getAllAttachmentsForUser, narrowed by the type query value.
        return apiClient.invoke("GET", "/attachments" + ApiClient.query("type", type), null, new TypeReference<List<Attachment>>() {});
    }

    public void linkPatientAttachmentToPractice(ConsentAttachment body) throws ApiException {
        apiClient.invoke("POST", "/attachments/link", body, null);
    }

    public void deletePatientAttachment(Long patientId, String uuid) throws ApiException {
        // uuid names the attachment within the patient's path; the reply is dropped.
        apiClient.invoke("DELETE", "/patient/" + patientId + "/attachments/" + ApiClient.esc(uuid), null, null);
    }

    /** The practice's terms as a PDF file (the route that DownloadFileFromURL also reads). */
    public byte[] getPracticePDFTermsAndConditions(Long practiceId) throws ApiException {
        return apiClient.invoke("GET", "/pdfterms/practice/" + practiceId, null, new TypeReference<byte[]>() {});
    }

    public ScanResponse invitePatientViaScan(String practiceCode, Long patientId) throws ApiException {
        // A POST with no body: the code goes in the path and the patient id in the query.
        return apiClient.invoke("POST", "/practice/code/" + ApiClient.esc(practiceCode) + "/invite" + ApiClient.query("patientId", patientId), null, new TypeReference<ScanResponse>() {});
    }

    public List<Consent> getPatientPracticeConsent(Long practiceId, Long userId) throws ApiException {
        // userId travels in the query, not in the path.
        return apiClient.invoke("GET", "/practice/" + practiceId + "/consent" + ApiClient.query("userId", userId), null, new TypeReference<List<Consent>>() {});
    }

    /** PRACTICE_ID_HEADER travels as the header PRACTICE_ID. */
    public void invitePatient(Long practiceId, Long PRACTICE_ID_HEADER, PatientInviteRequest body) throws ApiException {
        // String.valueOf on a null Long gives the text null, so a missing header id is sent as
        // that text instead of being left out. practiceId is passed separately in the path and may
        // differ.
        apiClient.invoke("POST", "/practice/" + practiceId + "/invite", body, null, "PRACTICE_ID", String.valueOf(PRACTICE_ID_HEADER));
    }
}
