package io.swagger.client;

/**
 * A call that the server answered outside 2xx (code is the HTTP status), whose answer could not be
 * read (code is the status, 2xx), or that could not reach the server (code 0). The message is the
 * server's own readable text when it sent one.
 */
public class ApiException extends Exception {
    private final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
