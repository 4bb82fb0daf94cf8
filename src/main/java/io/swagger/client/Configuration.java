package io.swagger.client;

/**
 * Holds the ApiClient that every XxxApi built without one uses.
 */
public class Configuration {
    private static final ApiClient defaultApiClient = new ApiClient();

    public static ApiClient getDefaultApiClient() {
        return defaultApiClient;
    }
}
