package io.swagger.client;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import dotslash.unified_demographics.Application;
import dotslash.unified_demographics.R;

import io.swagger.client.model.User;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The HTTP and JSON plumbing shared by every XxxApi: each call is a blocking request under
 * {@link #getBasePath()} with the headers {@code ClientType: android} and
 * {@code Authorization: User.getAuthorizationHeader()}; bodies and answers are JSON (Jackson).
 * An answer outside 2xx becomes an {@link ApiException} carrying the status and the server's
 * {@code {"message": "..."}} text.
 */
public class ApiClient {

    /** Connection types, the int kept under "type" in the easter preference file. */
    public static final int QA_CODE = 0, DEV_CODE = 1, LIVE_CODE = 2;

    /**
     * The one mapper of the client. Unknown keys are skipped and unknown enum names read as null,
     * nulls are not written, empty beans are allowed, and a java.util.Date is written as dd-MM-yyyy
     * like every other date of the app.
     */
    public static final ObjectMapper JSON = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
            .setSerializationInclusion(JsonInclude.Include.NON_NULL)
            .setDateFormat(new SimpleDateFormat("dd-MM-yyyy"))
            .setTimeZone(TimeZone.getDefault());

    private static final MediaType JSON_TYPE = MediaType.get("application/json; charset=utf-8");

    private final OkHttpClient http = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build();

    /** The connection type chosen in SettingsScreen; LIVE when none was chosen. */
    public static int getDefaultConnTypeSharedPrefCode() {
        Context context = Application.getAppContext();
        return context.getSharedPreferences(context.getString(R.string.easter_preference_file_key), Context.MODE_PRIVATE)
                .getInt("type", LIVE_CODE);
    }

    /** The server's base URL for the chosen connection type (res/values/api.xml), without a trailing slash. */
    public static String getBasePath() {
        int type = getDefaultConnTypeSharedPrefCode();
        return Application.getAppContext().getString(type == QA_CODE ? R.string.api_base_path_qa
                : type == DEV_CODE ? R.string.api_base_path_dev : R.string.api_base_path_live);
    }

    /** Sends a JSON request; a network failure is reported as an ApiException with code 0. */
    public <T> T invoke(String method, String path, Object body, TypeReference<T> answer, String... headers) throws ApiException {
        try {
            return send(method, path, body, answer, headers);
        } catch (IOException e) {
            throw unreachable();
        }
    }

    /** As {@link #invoke} but lets network failures (ConnectException, SocketTimeoutException...) through. */
    public <T> T send(String method, String path, Object body, TypeReference<T> answer, String... headers) throws ApiException, IOException {
        RequestBody requestBody = body == null ? (method.equals("GET") || method.equals("DELETE") ? null : RequestBody.create(null, new byte[0]))
                : RequestBody.create(JSON_TYPE, JSON.writeValueAsBytes(body));
        Request.Builder request = new Request.Builder().url(getBasePath() + path).method(method, requestBody);
        for (int i = 0; i + 1 < headers.length; i += 2)
            request.header(headers[i], headers[i + 1]);
        return execute(request, answer);
    }

    /**
     * POSTs a multipart form: the file as part "file", then the given name/value fields (null values
     * left out). A timeout reaches the caller as it is; other network failures as in {@link #invoke}.
     */
    public <T> T upload(String path, File file, TypeReference<T> answer, String... fields) throws ApiException, SocketTimeoutException {
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.get("application/octet-stream"), file));
        for (int i = 0; i + 1 < fields.length; i += 2)
            if (fields[i + 1] != null)
                form.addFormDataPart(fields[i], fields[i + 1]);
        try {
            return execute(new Request.Builder().url(getBasePath() + path).post(form.build()), answer);
        } catch (SocketTimeoutException e) {
            throw e;
        } catch (IOException e) {
            throw unreachable();
        }
    }

    private static ApiException unreachable() {
        return new ApiException(0, "Could not reach the server. Please check your internet connection.");
    }

    @SuppressWarnings("unchecked")
    private <T> T execute(Request.Builder request, TypeReference<T> answer) throws ApiException, IOException {
        request.header("ClientType", "android").header("Authorization", User.getAuthorizationHeader());
        try (Response response = http.newCall(request.build()).execute()) {
            ResponseBody responseBody = response.body();
            byte[] bytes = responseBody == null ? new byte[0] : responseBody.bytes();
            if (!response.isSuccessful())
                throw new ApiException(response.code(), errorText(bytes, response.message()));
            if (answer == null || bytes.length == 0)
                return null;
            if (answer.getType() == byte[].class)
                return (T) bytes;
            try {
                return JSON.readValue(bytes, answer);
            } catch (IOException e) {
                throw new ApiException(response.code(), "The server's answer could not be read: " + e.getMessage());
            }
        }
    }

    /** The "message" of a JSON error body, else the body's text, else the HTTP reason phrase. */
    private static String errorText(byte[] body, String reason) {
        try {
            JsonNode message = JSON.readTree(body).get("message");
            if (message != null && !message.isNull())
                return message.asText();
        } catch (IOException | RuntimeException ignored) {
            // not JSON: fall through to the raw text
        }
        String text = new String(body, StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? reason : text;
    }

    /** A path segment or query value, URL-encoded; null stays "null" in a path and is left out of a query. */
    public static String esc(Object value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    /** "?name=value&..." of the given name/value pairs whose value is not null ("" when none is). */
    public static String query(Object... pairs) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < pairs.length; i += 2)
            if (pairs[i + 1] != null)
                sb.append(sb.length() == 0 ? '?' : '&').append(pairs[i]).append('=').append(esc(pairs[i + 1]));
        return sb.toString();
    }
}
