/*
 * Turns each patient-side server route into one Java method: the method builds the path from its
 * arguments and passes the verb, path, body and expected reply type to the ApiClient held in
 * apiClient. Methods that pass a TypeReference return the reply as that type, and those that pass
 * null return nothing. Some calls are steps of one flow. The verification questions are fetched
 * and answered to get a VerificationToken, and that token then links the patient to a user.
 * Likewise, the OTP destinations are listed, sendOTP is called for one of them, and the PIN goes
 * into a Consent for linkPatient.
 */
package io.swagger.client.api;

import com.fasterxml.jackson.core.type.TypeReference;

import dotslash.unified_demographics.models.DestinationOTP;
import dotslash.unified_demographics.models.InboxItem;
import dotslash.unified_demographics.models.InboxQuestionnaire;
import dotslash.unified_demographics.models.QuestionnaireShortAnswer;
import dotslash.unified_demographics.models.dto.PatientDTO;
import dotslash.unified_demographics.models.dto.PatientInviteTokenDTO;
import dotslash.unified_demographics.models.dto.PatientPublicDTO;

import io.swagger.client.ApiClient;
import io.swagger.client.ApiException;
import io.swagger.client.Configuration;
import io.swagger.client.model.ChangePasswordOTP;
import io.swagger.client.model.Consent;
import io.swagger.client.model.InviteAcceptance;
import io.swagger.client.model.Patient;
import io.swagger.client.model.PatientInviteDTO;
import io.swagger.client.model.QuestionnaireAnswers;
import io.swagger.client.model.VerificationAnwer;
import io.swagger.client.model.VerificationQuestion;
import io.swagger.client.model.VerificationToken;

import java.util.List;

/**
 * Patients, their links to users and practices, invites, inbox and verification.
 * Each method blocks and calls one route under ApiClient.getBasePath(), written as VERB + path.
 */
public class PatientApi {
    /**
     * Every call on this instance goes through this client, so replacing it with setApiClient
     * redirects all later calls.
     */
    private ApiClient apiClient;

    public PatientApi() {
        // Keeps the client that Configuration.getDefaultApiClient returns at construction time, so
        // a later replacement of that default does not reach this instance.
        this(Configuration.getDefaultApiClient());
    }

    public PatientApi(ApiClient apiClient) {
        // There is no null check, so a null client fails only at the first call, with a
        // NullPointerException.
        this.apiClient = apiClient;
    }

    public ApiClient getApiClient() {
        return apiClient;
    }

    public void setApiClient(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    public void identifyPatient(Patient body) throws ApiException {
        // The reply is dropped (null type), so success shows only as the absence of an exception.
        apiClient.invoke("POST", "/patient/identify", body, null);
    }

    public Patient patientAdd(Patient body) throws ApiException {
        // Returns the Patient the server answers with, not the object passed in.
        return apiClient.invoke("POST", "/patient", body, new TypeReference<Patient>() {});
    }

    public List<PatientPublicDTO> findPatientPublic(String lastname, String firstname, String id, String dob) throws ApiException {
        // The four filters go to ApiClient.query as name/value pairs in this order, which is the
        // same helper that leaves out a null patientId in acceptPatientInvite.
        return apiClient.invoke("GET", "/patient/public" + ApiClient.query("lastname", lastname, "firstname", firstname, "id", id, "dob", dob), null, new TypeReference<List<PatientPublicDTO>>() {});
    }

    public Patient patientUpdate(Long id, Patient body) throws ApiException {
        // id is appended as it is, so a null id becomes the path segment null instead of failing
        // here.
        return apiClient.invoke("PUT", "/patient/" + id, body, new TypeReference<Patient>() {});
    }

    public Patient getPatient(Long patientId) throws ApiException {
        return apiClient.invoke("GET", "/patient/" + patientId, null, new TypeReference<Patient>() {});
    }

    public PatientDTO getPatientMinimalDetails(Integer patientId) throws ApiException {
        // Takes an Integer where getPatient takes a Long, so a caller holding a Long id must
        // narrow it first.
        return apiClient.invoke("GET", "/patient/" + patientId + "/minimal", null, new TypeReference<PatientDTO>() {});
    }

    public void linkPatientToPractice(Integer patientId) throws ApiException {
        // Only the patient id is sent; no argument names the practice.
        apiClient.invoke("POST", "/patient/" + patientId + "/practice", null, null);
    }

    public void processResetWithOtp(ChangePasswordOTP body) throws ApiException {
        // Goes to a /security route even though it sits in this class, next to the reset calls in
        // SecurityApi.
        apiClient.invoke("POST", "/security/reset/otp", body, null);
    }

    public void linkPatient(Consent body) throws ApiException {
        // The Consent carries either the PIN requested through sendOTP or the answers to the
        // verification questions.
        apiClient.invoke("POST", "/patient/link", body, null);
    }

    public List<VerificationQuestion> getPatientVerificationQuestions(Integer patientId) throws ApiException {
        return apiClient.invoke("GET", "/patient/" + patientId + "/verification", null, new TypeReference<List<VerificationQuestion>>() {});
    }

    public VerificationToken processPatientVerificationQuestions(Integer patientId, List<VerificationAnwer> body) throws ApiException {
        // Posts the answers to the same path the questions came from; the returned token is the
        // body that linkPatientToUser later posts.
        return apiClient.invoke("POST", "/patient/" + patientId + "/verification", body, new TypeReference<VerificationToken>() {});
    }

    public void processPatientQuestionnaireAnswers(Integer practiceId, Integer patientId, Integer questionnaireId, List<QuestionnaireShortAnswer> body) throws ApiException {
        // The path runs patient, practice, questionnaire, while the arguments start with
        // practiceId. Both are Integer, so swapping them compiles and silently changes the route.
        apiClient.invoke("POST", "/patient/" + patientId + "/practice/" + practiceId + "/questionnaire/" + questionnaireId + "/answers", body, null);
    }

    public List<DestinationOTP> getPatientOTPNumbers(Long patientId) throws ApiException {
        return apiClient.invoke("GET", "/patient/" + patientId + "/otp", null, new TypeReference<List<DestinationOTP>>() {});
    }

    public void sendOTP(Long patientId, Long optionID) throws ApiException {
        // Pairs with getPatientOTPNumbers; optionID is written after /otp/ as it is, and the reply
        // is dropped.
        apiClient.invoke("POST", "/patient/" + patientId + "/otp/" + optionID, null, null);
    }

    public PatientInviteDTO getPatientScreeningInvite(Long patientId) throws ApiException {
        return apiClient.invoke("GET", "/patient/" + patientId + "/invites/screening", null, new TypeReference<PatientInviteDTO>() {});
    }

    public PatientInviteTokenDTO getDeeplinkPatientInvite(String inviteCode) throws ApiException {
        // Unlike the numeric ids elsewhere, the code string is passed through ApiClient.esc before
        // it joins the path.
        return apiClient.invoke("GET", "/invites/code/" + ApiClient.esc(inviteCode), null, new TypeReference<PatientInviteTokenDTO>() {});
    }

    public List<Patient> getUserPatientList(Long userId) throws ApiException {
        return apiClient.invoke("GET", "/user/" + userId + "/patients", null, new TypeReference<List<Patient>>() {});
    }

    public void linkPatientToUser(Long userId, VerificationToken body) throws ApiException {
        // Uses the same path as getUserPatientList and is told apart only by the verb.
        apiClient.invoke("POST", "/user/" + userId + "/patients", body, null);
    }

    public void removePatientFromUser(Long userId, Long patientId) throws ApiException {
        apiClient.invoke("DELETE", "/user/" + userId + "/patients/" + patientId, null, null);
    }

    public QuestionnaireAnswers getQuestionnaireQuestionsAndAnswers(Long userId, Long patientId, Long questionnaireItemId) throws ApiException {
        return apiClient.invoke("GET", "/user/" + userId + "/patients/" + patientId + "/questionnaires/" + questionnaireItemId, null, new TypeReference<QuestionnaireAnswers>() {});
    }

    public List<PatientInviteDTO> patientInvites(Long userId) throws ApiException {
        return apiClient.invoke("GET", "/user/" + userId + "/invites", null, new TypeReference<List<PatientInviteDTO>>() {});
    }

    public List<PatientInviteDTO> invitePatientArchive(Long userId) throws ApiException {
        return apiClient.invoke("GET", "/user/" + userId + "/invites/archive", null, new TypeReference<List<PatientInviteDTO>>() {});
    }

    public PatientInviteDTO getPatientInvite(Long userId, Long inviteId) throws ApiException {
        return apiClient.invoke("GET", "/user/" + userId + "/invites/" + inviteId, null, new TypeReference<PatientInviteDTO>() {});
    }

    /** patientId is left out when null (the invite makes a new patient). */
    public PatientInviteDTO acceptPatientInvite(Long patientId, Long userId, Long inviteId, InviteAcceptance body) throws ApiException {
        return apiClient.invoke("POST", "/user/" + userId + "/invites/" + inviteId + "/accept" + ApiClient.query("patientId", patientId), body, new TypeReference<PatientInviteDTO>() {});
    }

    public void rejectPatientInvite(Long userId, Long inviteId) throws ApiException {
        apiClient.invoke("POST", "/user/" + userId + "/invites/" + inviteId + "/reject", null, null);
    }

    public List<InboxItem> getUserInboxItems(Long userId) throws ApiException {
        return apiClient.invoke("GET", "/user/" + userId + "/inbox", null, new TypeReference<List<InboxItem>>() {});
    }

    public List<InboxItem> getUserArchivedInboxItems(Long userId) throws ApiException {
        return apiClient.invoke("GET", "/user/" + userId + "/inbox/archive", null, new TypeReference<List<InboxItem>>() {});
    }

    public List<InboxQuestionnaire> getPatientUsersQuestionnaireInboxItems(Long userId) throws ApiException {
        return apiClient.invoke("GET", "/user/" + userId + "/inbox/questionnaires", null, new TypeReference<List<InboxQuestionnaire>>() {});
    }
}
