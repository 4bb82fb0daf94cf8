/*
 * Wraps each blocking PatientApi call in a Runnable passed to AsyncTask.execute, so the network
 * request runs off the calling thread, and reports the outcome through ICallBack. Every wrapper
 * builds a fresh BaseResult and tags it with an invocationMethod string so one listener can tell
 * responses apart. On success it fills state and then either data (a single object) or listData (a
 * list); on failure it fills statusCode and errorMessage from the ApiException. All wrappers share
 * the one patientApi field, and AsyncTask's default executor is serial unless changed, so queued
 * calls run one after another in submission order.
 */
package dotslash.unified_demographics.api;

import android.os.AsyncTask;

import dotslash.unified_demographics.interfaces.ICallBack;
import dotslash.unified_demographics.models.DestinationOTP;
import dotslash.unified_demographics.models.InboxItem;
import dotslash.unified_demographics.models.QuestionnaireShortAnswer;
import dotslash.unified_demographics.models.dto.PatientDTO;
import dotslash.unified_demographics.models.dto.PatientPublicDTO;
import dotslash.unified_demographics.results.BaseResult;
import dotslash.unified_demographics.results.CallState;

import io.swagger.client.ApiClient;
import io.swagger.client.ApiException;
import io.swagger.client.Configuration;
import io.swagger.client.api.PatientApi;
import io.swagger.client.model.ChangePasswordOTP;
import io.swagger.client.model.Consent;
import io.swagger.client.model.InviteAcceptance;
import io.swagger.client.model.Patient;
import io.swagger.client.model.PatientInviteDTO;
import io.swagger.client.model.Person;
import io.swagger.client.model.QuestionnaireAnswers;
import io.swagger.client.model.VerificationAnwer;
import io.swagger.client.model.VerificationQuestion;
import io.swagger.client.model.VerificationToken;

import java.util.List;

/**
 * Holds no per-call state; each method captures its arguments as final locals for its anonymous
 * Runnable, so one instance can serve any number of requests.
 */
public class PatientAsyncApi {
    /**
     * Generated client that performs the real blocking HTTP calls; each Runnable reads this field
     * when it executes, not when the request is submitted.
     */
    private PatientApi patientApi;

    /**
     * After this constructor returns, patientApi holds a PatientApi built by its no-argument
     * constructor, because the assignment after this(...) replaces the one made from the default
     * ApiClient.
     */
    public PatientAsyncApi() {
        this(Configuration.getDefaultApiClient());
        patientApi = new PatientApi();
    }

    /**
     * Lets the caller choose the ApiClient, such as one configured with its own base path, before
     * any request is queued.
     */
    public PatientAsyncApi(ApiClient client) {
        patientApi = new PatientApi(client);
    }

    /**
     * Returns the client actually used for requests, so callers can configure it in place instead
     * of replacing it.
     */
    public ApiClient getApiClient() {
        return patientApi.getApiClient();
    }

    /**
     * Swaps the client on the existing PatientApi rather than rebuilding the wrapper; requests
     * whose Runnable has not yet reached its patientApi call will use the new client.
     */
    public void setApiClient(ApiClient client) {
        patientApi.setApiClient(client);
    }

    /**
     * The result of identifyPatient is discarded, so a success sets only state and leaves data and
     * listData untouched. Unlike the other wrappers, the failure text here comes from
     * getLocalizedMessage.
     */
    public void identifyPatientAsync(final ICallBack callBack, final Patient body) {
        // The Runnable runs on a background thread and onResponse is called from that same worker
        // thread, so a callback that touches views must switch to the main thread itself.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                BaseResult baseResult = new BaseResult();
                // Listeners dispatch on this exact string, so renaming it changes what every
                // listener comparing against the old value will see.
                baseResult.invocationMethod = "identifyPatient";

                // Only ApiException is caught; any runtime exception thrown inside the try escapes
                // run, and no onResponse follows for that request.
                try {
                    patientApi.identifyPatient(body);
                    baseResult.state = CallState.Success;
                } catch (ApiException ex) {
                    baseResult.state = CallState.Failure;
                    // statusCode is set only on failure; on success it keeps BaseResult's default,
                    // so check state before reading it.
                    baseResult.statusCode = ex.getCode();
                    baseResult.errorMessage = ex.getLocalizedMessage();
                }

                // Reached after both the success and the caught-failure paths, once state is
                // final, so each caught outcome produces exactly one response.
                callBack.onResponse(baseResult);
            }
        });
    }

    /**
     * The Patient returned by patientAdd goes into data; when state is Failure, data was never
     * assigned by this method.
     */
    public void patientAddAsync(final ICallBack callBack, final Patient body) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                BaseResult baseResult = new BaseResult();
                baseResult.invocationMethod = "patientAdd";
                try {
                    Patient result = patientApi.patientAdd(body);
                    baseResult.state = CallState.Success;
                    baseResult.data = result;
                } catch (ApiException ex) {
                    baseResult.state = CallState.Failure;
                    baseResult.statusCode = ex.getCode();
                    baseResult.errorMessage = ex.getMessage();
                }
                callBack.onResponse(baseResult);
            }
        });
    }

    /**
     * The four strings are forwarded unchanged and in this order, so null or empty handling is
     * left to PatientApi and the server. Matches arrive as a PatientPublicDTO list in listData.
     */
    public void findPatientPublicAsync(final ICallBack callBack, final String lastname, final String firstname, final String id, final String dob) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                BaseResult baseResult = new BaseResult();
                baseResult.invocationMethod = "findPatientPublic";
                try {
                    List<PatientPublicDTO> result = patientApi.findPatientPublic(lastname, firstname, id, dob);
                    baseResult.state = CallState.Success;
                    baseResult.listData = result;
                } catch (ApiException ex) {
                    baseResult.state = CallState.Failure;
                    baseResult.statusCode = ex.getCode();
                    baseResult.errorMessage = ex.getMessage();
                }
                callBack.onResponse(baseResult);
            }
        });
    }

    /**
     * Runs the same search as the string overload, taking the fields from a Person. The fields are
     * read when the Runnable runs, not when this method is called, so edits made to person in
     * between are picked up.
     */
    public void findPatientPublicAsync(final ICallBack callBack, final Person person) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                BaseResult baseResult = new BaseResult();
                baseResult.invocationMethod = "findPatientPublic";
                try {

                    // A null person throws NullPointerException here, which is not caught, so the
                    // callback is never invoked.
                    List<PatientPublicDTO> result = patientApi.findPatientPublic(person.getLastname(), person.getFirstname(), person.getIdNumber(), person.getDob());
                    baseResult.state = CallState.Success;
                    baseResult.listData = result;
                } catch (ApiException ex) {
                    baseResult.state = CallState.Failure;
                    baseResult.statusCode = ex.getCode();
                    baseResult.errorMessage = ex.getMessage();
                }
                callBack.onResponse(baseResult);
            }
        });
    }

    /**
     * Sends id and body as given and returns the updated Patient in data; nothing here checks that
     * id matches any id inside body.
     */
    public void patientUpdateAsync(final ICallBack callBack, final Long id, final Patient body) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                BaseResult baseResult = new BaseResult();
                baseResult.invocationMethod = "patientUpdate";
                try {
                    Patient result = patientApi.patientUpdate(id, body);
                    baseResult.state = CallState.Success;
                    baseResult.data = result;
                } catch (ApiException ex) {
                    baseResult.state = CallState.Failure;
                    baseResult.statusCode = ex.getCode();
                    baseResult.errorMessage = ex.getMessage();
                }
                callBack.onResponse(baseResult);
            }
        });
    }

    /**
     * Takes patientId as Integer, whereas getPatientAsync and others take Long, so callers holding
     * a Long must narrow it. No payload is returned on success.
     */
    public void linkPatientToPracticeAsync(final ICallBack callBack, final Integer patientId) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                BaseResult baseResult = new BaseResult();
                baseResult.invocationMethod = "linkPatientToPractice";
                try {
                    patientApi.linkPatientToPractice(patientId);
                    baseResult.state = CallState.Success;
                } catch (ApiException ex) {
                    baseResult.state = CallState.Failure;
                    baseResult.statusCode = ex.getCode();
                    baseResult.errorMessage = ex.getMessage();
                }
                callBack.onResponse(baseResult);
            }
        });
    }


    /**
     * Although its name has no Async suffix, it runs in the background like the rest. Success
     * carries no payload, so the callback learns only whether the OTP-based reset call completed
     * without an ApiException.
     */
    public void processResetWithOtp(final ICallBack callBack, final ChangePasswordOTP changePasswordOTP) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                BaseResult baseResult = new BaseResult();
                baseResult.invocationMethod = "processResetWithOtp";
                try {
                    patientApi.processResetWithOtp(changePasswordOTP);
                    baseResult.state = CallState.Success;
                } catch (ApiException ex) {
                    baseResult.state = CallState.Failure;
                    baseResult.statusCode = ex.getCode();
                    baseResult.errorMessage = ex.getMessage();
                }
                callBack.onResponse(baseResult);
            }
        });
    }

    /**
     * Submits a Consent and discards the response. Only state reaches the callback, plus
     * statusCode and errorMessage on failure.
     */
    public void linkPatientAsync(final ICallBack callBack, final Consent consent) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                BaseResult baseResult = new BaseResult();
                baseResult.invocationMethod = "linkPatient";
                try {
                    patientApi.linkPatient(consent);
                    baseResult.state = CallState.Success;
                } catch (ApiException ex) {
                    baseResult.state = CallState.Failure;
                    baseResult.statusCode = ex.getCode();
                    baseResult.errorMessage = ex.getMessage();
                }
                callBack.onResponse(baseResult);
            }
        });
    }


    /**
     * data holds a PatientDTO, not a full Patient, so a listener casting data must expect that
     * type for this tag.
     */
    public void getPatientMinimalDetailsAsync(final ICallBack callBack, final Integer patientId) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                BaseResult baseResult = new BaseResult();
                baseResult.invocationMethod = "getPatientMinimalDetails";
                try {
                    PatientDTO result = patientApi.getPatientMinimalDetails(patientId);
                    baseResult.state = CallState.Success;
                    baseResult.data = result;
                } catch (ApiException ex) {
                    baseResult.state = CallState.Failure;
                    baseResult.statusCode = ex.getCode();
                    baseResult.errorMessage = ex.getMessage();
                }
                callBack.onResponse(baseResult);
            }
        });
    }

    /**
     * Sends the answers for patientId and returns a VerificationToken in data.
     * linkPatientToUserAsync sends a body of that same token type.
     */
    public void processPatientVerificationQuestionsAsync(final ICallBack callBack, final Integer patientId, final List<VerificationAnwer> body) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                BaseResult baseResult = new BaseResult();
                baseResult.invocationMethod = "processPatientVerificationQuestions";
                try {
                    VerificationToken result = patientApi.processPatientVerificationQuestions(patientId, body);
                    baseResult.state = CallState.Success;
                    baseResult.data = result;
                } catch (ApiException ex) {
                    baseResult.state = CallState.Failure;
                    baseResult.statusCode = ex.getCode();
                    baseResult.errorMessage = ex.getMessage();
                }
                callBack.onResponse(baseResult);
            }
        });
    }

    /**
     * Questions arrive in listData as VerificationQuestion items;
     * processPatientVerificationQuestionsAsync sends answers back as a VerificationAnwer list.
     */
    public void getPatientVerificationQuestionsAsync(final ICallBack callBack, final Integer patientId) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                BaseResult baseResult = new BaseResult();
                baseResult.invocationMethod = "getPatientVerificationQuestions";
                try {
                    List<VerificationQuestion> results = patientApi.getPatientVerificationQuestions(patientId);
                    baseResult.state = CallState.Success;
                    baseResult.listData = results;
                } catch (ApiException ex) {
                    baseResult.state = CallState.Failure;
                    baseResult.statusCode = ex.getCode();
                    baseResult.errorMessage = ex.getMessage();
                }
                callBack.onResponse(baseResult);
            }
        });
    }

    /**
     * Three Integer ids are forwarded in the order practiceId, patientId, questionnaireId. Because
     * they share a type, swapping two of them still compiles and is not caught here. Success
     * carries no payload.
     */
    public void processPatientQuestionnaireAnswersAsync(final ICallBack callBack, final Integer practiceId, final Integer patientId, final Integer questionnaireId, final List<QuestionnaireShortAnswer> body) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                BaseResult baseResult = new BaseResult();
                baseResult.invocationMethod = "processPatientQuestionnaireAnswers";
                try {
                    patientApi.processPatientQuestionnaireAnswers(practiceId, patientId, questionnaireId, body);
                    baseResult.state = CallState.Success;
                } catch (ApiException ex) {
                    baseResult.state = CallState.Failure;
                    baseResult.statusCode = ex.getCode();
                    baseResult.errorMessage = ex.getMessage();
                }
                callBack.onResponse(baseResult);
            }
        });
    }

    /**
     * Returns the same shape as patientInvitesAsync, a PatientInviteDTO list in listData, but
     * fetched through invitePatientArchive. The two are told apart only by their tags.
     */
    public void invitePatientArchiveAsync(final ICallBack callBack, final Long userId) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                BaseResult baseResult = new BaseResult();
                baseResult.invocationMethod = "invitePatientArchive";
                try {
                    List<PatientInviteDTO> result = patientApi.invitePatientArchive(userId);
                    baseResult.state = CallState.Success;
                    baseResult.listData = result;
                } catch (ApiException ex) {
                    baseResult.state = CallState.Failure;
                    baseResult.statusCode = ex.getCode();
                    baseResult.errorMessage = ex.getMessage();
                }
                callBack.onResponse(baseResult);
            }
        });
    }

    /**
     * Returns the user's invites as a PatientInviteDTO list in listData; a failure leaves listData
     * unassigned.
     */
    public void patientInvitesAsync(final ICallBack callBack, final Long userId) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                BaseResult baseResult = new BaseResult();
                baseResult.invocationMethod = "patientInvites";
                try {
                    List<PatientInviteDTO> result = patientApi.patientInvites(userId);
                    baseResult.state = CallState.Success;
                    baseResult.listData = result;
                } catch (ApiException ex) {
                    baseResult.state = CallState.Failure;
                    baseResult.statusCode = ex.getCode();
                    baseResult.errorMessage = ex.getMessage();
                }
                callBack.onResponse(baseResult);
            }
        });
    }

    /**
     * InboxItem entries for userId are placed in listData; its archived counterpart below uses the
     * same shape under a different tag.
     */
    public void getUserInboxItemsAsync(final ICallBack callBack, final Long userId) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                BaseResult baseResult = new BaseResult();
                baseResult.invocationMethod = "getUserInboxItems";
                try {
                    List<InboxItem> result = patientApi.getUserInboxItems(userId);
                    baseResult.state = CallState.Success;
                    baseResult.listData = result;
                } catch (ApiException ex) {
                    baseResult.state = CallState.Failure;
                    baseResult.statusCode = ex.getCode();
                    baseResult.errorMessage = ex.getMessage();
                }
                callBack.onResponse(baseResult);
            }
        });
    }

    /**
     * Same element type as getUserInboxItemsAsync, so listeners must check invocationMethod to
     * know which list they received.
     */
    public void getUserArchivedInboxItemsAsync(final ICallBack callBack, final Long userId) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                BaseResult baseResult = new BaseResult();
                baseResult.invocationMethod = "getUserArchivedInboxItems";
                try {
                    List<InboxItem> result = patientApi.getUserArchivedInboxItems(userId);
                    baseResult.state = CallState.Success;
                    baseResult.listData = result;
                } catch (ApiException ex) {
                    baseResult.state = CallState.Failure;
                    baseResult.statusCode = ex.getCode();
                    baseResult.errorMessage = ex.getMessage();
                }
                callBack.onResponse(baseResult);
            }
        });
    }

    /**
     * Sends a VerificationToken, the type processPatientVerificationQuestionsAsync returns, for
     * userId. Nothing is returned on success.
     */
    public void linkPatientToUserAsync(final ICallBack callBack, final Long userId, final VerificationToken body) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                BaseResult baseResult = new BaseResult();
                baseResult.invocationMethod = "linkPatientToUser";
                try {
                    patientApi.linkPatientToUser(userId, body);
                    baseResult.state = CallState.Success;
                } catch (ApiException ex) {
                    baseResult.state = CallState.Failure;
                    baseResult.statusCode = ex.getCode();
                    baseResult.errorMessage = ex.getMessage();
                }
                callBack.onResponse(baseResult);
            }
        });
    }

    /**
     * listData is assigned straight from the call, so its element type is whatever PatientApi
     * returns; no local variable here fixes it.
     */
    public void getPatientUsersQuestionnaireInboxItemsAsync(final ICallBack callBack,final Long userId){
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                BaseResult baseResult = new BaseResult();
                baseResult.invocationMethod = "getPatientUsersQuestionnaireInboxItems";
                try {
                    // If the call throws, this assignment never happens and listData stays as
                    // BaseResult left it.
                    baseResult.listData = patientApi.getPatientUsersQuestionnaireInboxItems(userId);
                    baseResult.state = CallState.Success;
                } catch (ApiException ex) {
                    baseResult.state = CallState.Failure;
                    baseResult.statusCode = ex.getCode();
                    baseResult.errorMessage = ex.getMessage();
                }
                callBack.onResponse(baseResult);
            }
        });
    }

    public void getPatientInviteAsync(final ICallBack callBack, final Long userId, final Long inviteId) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                BaseResult baseResult = new BaseResult();
                // This tag ends in Async, unlike most tags in this class, so listeners must match
                // this exact spelling.
                baseResult.invocationMethod = "getPatientInviteAsync";
                try {
                    baseResult.data = patientApi.getPatientInvite(userId, inviteId);
                    baseResult.state = CallState.Success;
                } catch (ApiException ex) {
                    baseResult.state = CallState.Failure;
                    baseResult.statusCode = ex.getCode();
                    baseResult.errorMessage = ex.getMessage();
                }
                callBack.onResponse(baseResult);
            }
        });
    }

    /**
     * Returns the screening invite for patientId in data; the tag again carries the Async suffix.
     */
    public void getPatientScreeningInviteAsync(final ICallBack callBack,final Long patientId){
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                BaseResult baseResult = new BaseResult();
                baseResult.invocationMethod = "getPatientScreeningInviteAsync";
                try {
                    baseResult.data = patientApi.getPatientScreeningInvite(patientId);
                    baseResult.state = CallState.Success;
                } catch (ApiException ex) {
                    baseResult.state = CallState.Failure;
                    baseResult.statusCode = ex.getCode();
                    baseResult.errorMessage = ex.getMessage();
                }
                callBack.onResponse(baseResult);
            }
        });
    }

    /**
     * Only the invite code is sent, with no user or patient id. The fetched invite is placed in
     * data.
     */
    public void getDeeplinkPatientInviteAsync(final ICallBack callBack,final String inviteCode){
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                BaseResult baseResult = new BaseResult();
                baseResult.invocationMethod = "getDeeplinkPatientInviteAsync";
                try {
                    baseResult.data = patientApi.getDeeplinkPatientInvite(inviteCode);
                    baseResult.state = CallState.Success;
                } catch (ApiException ex) {
                    baseResult.state = CallState.Failure;
                    baseResult.statusCode = ex.getCode();
                    baseResult.errorMessage = ex.getMessage();
                }
                callBack.onResponse(baseResult);
            }
        });
    }

    /**
     * The order is userId then patientId, both Long, so the compiler does not catch swapped
     * arguments. No payload on success.
     */
    public void removePatientFromUserAsync(final ICallBack callBack,final Long userId, final Long patientId) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                BaseResult baseResult = new BaseResult();
                baseResult.invocationMethod = "removePatientFromUser";
                try {
                    patientApi.removePatientFromUser(userId, patientId);
                    baseResult.state = CallState.Success;
                } catch (ApiException ex) {
                    baseResult.state = CallState.Failure;
                    baseResult.statusCode = ex.getCode();
                    baseResult.errorMessage = ex.getMessage();
                }
                callBack.onResponse(baseResult);
            }
        });
    }

    /**
     * Three Long ids are passed in the order patientId, userId, inviteId, followed by the
     * acceptance body. Whatever acceptPatientInvite returns lands in data.
     */
    public void acceptPatientInviteAsync(final ICallBack callBack, final Long patientId, final Long userId, final Long inviteId, final InviteAcceptance body) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                BaseResult baseResult = new BaseResult();
                baseResult.invocationMethod = "acceptPatientInvite";
                try {
                    baseResult.data = patientApi.acceptPatientInvite(patientId, userId, inviteId, body);
                    baseResult.state = CallState.Success;
                } catch (ApiException ex) {
                    baseResult.state = CallState.Failure;
                    baseResult.statusCode = ex.getCode();
                    baseResult.errorMessage = ex.getMessage();
                }
                callBack.onResponse(baseResult);
            }
        });
    }

    /**
     * Unlike acceptPatientInviteAsync, this needs no patientId or body, and it returns nothing on
     * success.
     */
    public void rejectPatientInviteAsync(final ICallBack callBack, final Long userId, final Long inviteId) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                BaseResult baseResult = new BaseResult();
                baseResult.invocationMethod = "rejectPatientInvite";
                try {
                    patientApi.rejectPatientInvite(userId, inviteId);
                    baseResult.state = CallState.Success;
                } catch (ApiException ex) {
                    baseResult.state = CallState.Failure;
                    baseResult.statusCode = ex.getCode();
                    baseResult.errorMessage = ex.getMessage();
                }
                callBack.onResponse(baseResult);
            }
        });
    }

    /**
     * All three ids are Long and are forwarded in the order userId, patientId,
     * questionnaireItemId. The QuestionnaireAnswers result goes into data.
     */
    public void getQuestionnaireQuestionsAndAnswersAsync(final ICallBack callBack, final Long userId, final Long patientId, final Long questionnaireItemId) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                BaseResult baseResult = new BaseResult();
                baseResult.invocationMethod = "getQuestionnaireQuestionsAndAnswers";
                try {
                    QuestionnaireAnswers result = patientApi.getQuestionnaireQuestionsAndAnswers(userId, patientId, questionnaireItemId);
                    baseResult.state = CallState.Success;
                    baseResult.data = result;
                } catch (ApiException ex) {
                    baseResult.state = CallState.Failure;
                    baseResult.statusCode = ex.getCode();
                    baseResult.errorMessage = ex.getMessage();
                }
                callBack.onResponse(baseResult);
            }
        });
    }

    /**
     * The Patient entries linked to userId arrive in listData, in contrast to getPatientAsync,
     * which returns one Patient in data.
     */
    public void getUserPatientListAsync(final ICallBack callBack, final Long userId) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                BaseResult baseResult = new BaseResult();
                baseResult.invocationMethod = "getUserPatientList";
                try {
                    List<Patient> result = patientApi.getUserPatientList(userId);
                    baseResult.state = CallState.Success;
                    baseResult.listData = result;
                } catch (ApiException ex) {
                    baseResult.state = CallState.Failure;
                    baseResult.statusCode = ex.getCode();
                    baseResult.errorMessage = ex.getMessage();
                }
                callBack.onResponse(baseResult);
            }
        });
    }

    /**
     * Fetches one Patient by a Long id and stores it in data; on failure data is left unassigned.
     */
    public void getPatientAsync(final ICallBack callBack, final Long patientId) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                BaseResult baseResult = new BaseResult();
                baseResult.invocationMethod = "getPatient";
                try {
                    Patient result = patientApi.getPatient(patientId);
                    baseResult.state = CallState.Success;
                    baseResult.data = result;
                } catch (ApiException ex) {
                    baseResult.state = CallState.Failure;
                    baseResult.statusCode = ex.getCode();
                    baseResult.errorMessage = ex.getMessage();
                }
                callBack.onResponse(baseResult);
            }
        });
    }

    /**
     * Destinations for this patient come back as DestinationOTP items in listData.
     */
    public void getPatientOTPNumbersAsync(final ICallBack callBack, final Long patientId) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                BaseResult baseResult = new BaseResult();
                baseResult.invocationMethod = "getPatientOTPNumbers";
                try {
                    List<DestinationOTP> result = patientApi.getPatientOTPNumbers(patientId);
                    baseResult.state = CallState.Success;
                    baseResult.listData = result;
                } catch (ApiException ex) {
                    baseResult.state = CallState.Failure;
                    baseResult.statusCode = ex.getCode();
                    baseResult.errorMessage = ex.getMessage();
                }
                callBack.onResponse(baseResult);
            }
        });
    }

    /**
     * optionID is forwarded unchanged after patientId. Success only means no ApiException was
     * thrown; no code or payload comes back to the caller.
     */
    public void sendOTPAsync(final ICallBack callBack, final Long patientId, final Long optionID) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                BaseResult baseResult = new BaseResult();
                baseResult.invocationMethod = "sendOTP";
                try {
                    patientApi.sendOTP(patientId, optionID);
                    baseResult.state = CallState.Success;
                } catch (ApiException ex) {
                    baseResult.state = CallState.Failure;
                    baseResult.statusCode = ex.getCode();
                    baseResult.errorMessage = ex.getMessage();
                }
                callBack.onResponse(baseResult);
            }
        });
    }
}
