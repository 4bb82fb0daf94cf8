package io.swagger.client.model;

/**
 * Answer of SecurityApi.authenticate and getUser: the user with the token that later calls carry
 * (see User.getAuthorizationHeader).
 */
public class CustomUser extends User {
}
