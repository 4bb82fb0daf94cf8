package io.swagger.client.model;

/**
 * Answer of SecurityApi.authenticate and getUser: the token that later calls carry (see
 * User.getAuthorizationHeader).
 */
public class CustomUser {
    private String token;

    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
}
